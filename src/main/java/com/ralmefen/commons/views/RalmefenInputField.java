/*
 * A single-line text input of the wizard forms: an EditText inside a frame, taking android:hint
 * and android:inputType from its layout attributes (e.g. a password field). getText gives the
 * entered text as a String; setError shows a message on the field, which clears once the user
 * edits it again.
 */
package com.ralmefen.commons.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class RalmefenInputField extends FrameLayout {

    /**
     * Sorted by attribute id, as obtainStyledAttributes needs.
     */
    private static final int[] ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;

    public RalmefenInputField(Context context) {
        this(context, null);
    }

    public RalmefenInputField(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setSingleLine(true);
        TypedArray styled = context.obtainStyledAttributes(attrs, ATTRS);
        editText.setHint(styled.getText(0));
        editText.setInputType(styled.getInt(1, InputType.TYPE_CLASS_TEXT));
        styled.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setError(int messageRes) {
        setError(getContext().getString(messageRes));
    }

    public void setError(String message) {
        editText.setError(message);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }
}
