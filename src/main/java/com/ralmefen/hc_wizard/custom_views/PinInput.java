/*
 * A four-digit PIN entry: the digits are typed into a number field and shown as dots. Each change
 * goes to the listener; once all digits are there the input is complete and the entry ends
 * (onInputCompleted). Typing on a complete PIN, or erasing it, clears the whole input, reported
 * with isResetting true.
 */
package com.ralmefen.hc_wizard.custom_views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class PinInput extends FrameLayout {

    /**
     * Number of digits in a complete PIN; the field's length filter below allows one more
     * character than this.
     */
    public static final int PIN_LENGTH = 4;

    private final EditText field;
    private PinInputListener listener;
    /**
     * The digits accepted so far. Only onPinText and reset change it, so isComplete and getPin
     * read it and not the field.
     */
    private String pin = "";
    /**
     * True only while reset empties the field, so the text change that setText("") fires is
     * ignored and not taken as new input.
     */
    private boolean resetting;

    public PinInput(Context context) {
        this(context, null);
    }

    public PinInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        field.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The fifth character the filter lets through is how typing on a complete PIN shows up in
        // onPinText: the length becomes 5, not 4.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH + 1)});
        field.setGravity(Gravity.CENTER);
        field.setLetterSpacing(1f);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onPinText(s.toString());
            }
        });
    }

    private void onPinText(String text) {
        if (resetting) {
            return;
        }
        boolean wasComplete = isComplete();
        // A complete PIN reacts to any change of length. Typing a fifth digit on "1234" gives
        // length 5, and erasing one gives 3. Either way the whole input is cleared and reported as
        // resetting.
        if (wasComplete && text.length() != PIN_LENGTH) {
            reset();
            return;
        }
        // Below four digits the text is taken as it is. For example, "12" is stored and reported
        // as onPinChanged("12", false).
        pin = text;
        // The PIN is stored even without a listener. Completion is reported only when a listener
        // is set, right after the change that made the PIN complete.
        if (listener != null) {
            listener.onPinChanged(pin, false);
            if (isComplete()) {
                listener.onInputCompleted();
            }
        }
    }

    /**
     * Clears the input.
     */
    public void reset() {
        resetting = true;
        field.setText("");
        resetting = false;
        pin = "";
        if (listener != null) {
            listener.onPinChanged(pin, true);
        }
    }

    public void setPinInputListener(PinInputListener listener) {
        this.listener = listener;
        if (listener != null) {
            // attach gives the listener this input, which its default onInputCompleted uses to
            // close the keyboard.
            listener.attach(this);
        }
    }

    public boolean isComplete() {
        return pin.length() == PIN_LENGTH;
    }

    public String getPin() {
        return pin;
    }

    void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input manager may be missing, in which case the keyboard is left as it is. The
        // window token comes from the field.
        if (manager != null) {
            manager.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }
}
