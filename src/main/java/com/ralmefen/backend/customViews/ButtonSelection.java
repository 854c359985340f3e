/*
 * Compound button that inflates its layout and shows an image and a label taken from the
 * ButtonSelection styled attributes read in the constructor.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.R;

public class ButtonSelection extends RelativeLayout {
    protected int iconResId;
    protected String text;

    protected TextView label;
    protected ImageView icon;

    private void initViews(){
        inflate(getContext(), R.layout.button_selection, this);
        this.label = (TextView) findViewById(R.id.text);
        this.icon = (ImageView) findViewById(R.id.backgroundButton);

        refresh();
    }

    /**
     * Reapplies the icon from iconResId and the text from XML; setText changes only the label, so
     * a later refresh brings back the XML text.
     */
    public void refresh(){
        icon.setImageDrawable(getResources().getDrawable(iconResId));

        if (this.text != null) setText(this.text);
    }

    public void setText(String text){
        this.label.setText(text);
    }

    public ButtonSelection(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes must be read and recycled before initViews, because refresh uses iconResId
        // and text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonSelection, 0, 0);

        this.iconResId = a.getResourceId(R.styleable.ButtonSelection_button_selection_background, 0);
        this.text = a.getString(R.styleable.ButtonSelection_button_selection_text);
        a.recycle();

        initViews();
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setText(Integer text) {
        this.label.setText(getResources().getText(text));
    }
}
