/*
 * Compound view with a label and an optional right-hand icon, set up from the ButtonSelection
 * attributes for text, icon and bold. setLocked disables the view and hides the icon; unlocking
 * enables it again and shows the icon.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.backend.R;

public class ButtonSelectionLockable extends RelativeLayout {
    protected int iconResId;
    protected String text;
    protected boolean bold;

    protected TextView label;
    protected ImageView icon;
    protected boolean locked;

    /**
     * bold is read in the constructor before this runs, so the typeface is applied once, at
     * inflation.
     */
    private void initViews(){
        inflate(getContext(), R.layout.button_selection_lockable, this);
        this.label = (TextView) findViewById(R.id.text);
        this.icon = (ImageView) findViewById(R.id.rightIcon);
        if(bold){
            label.setTypeface(null, Typeface.BOLD);
        }

        refresh();
    }

    public void refresh(){
        if (this.text != null) setText(this.text);
        // An icon id of 0, the attribute default, leaves the layout's own image in place.
        if (this.iconResId > 0) icon.setImageResource(iconResId);
    }

    public void setText(String text){
        this.label.setText(text);
    }

    public ButtonSelectionLockable(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonSelection, 0, 0);

        this.text = a.getString(R.styleable.ButtonSelection_button_selection_text);
        this.iconResId = a.getResourceId(R.styleable.ButtonSelection_button_selection_icon, 0);
        this.bold = a.getBoolean(R.styleable.ButtonSelection_bold, false);
        a.recycle();

        initViews();
    }

    /**
     * Looks up a string resource; like the String overload, it does not change the stored text
     * that refresh reapplies.
     */
    public void setText(Integer text) {
        this.label.setText(getResources().getText(text));
    }

    /**
     * Uses GONE rather than INVISIBLE, so the icon takes no space while locked.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;

        setEnabled(!locked);
        if (locked) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.VISIBLE);
        }
    }
}
