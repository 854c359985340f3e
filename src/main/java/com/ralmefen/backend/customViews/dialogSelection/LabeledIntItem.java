/*
 * Selection item that pairs an int value with a string resource. The label is looked up from
 * resources on every toString call, which is the text pickers display, while getValue returns the
 * number.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import com.ralmefen.backend.app.BaseApplication;

public class LabeledIntItem implements SelectionItem {
    private Integer value;
    private Integer stringResId;

    public LabeledIntItem(int value, int stringResId) {
        this.value = value;
        this.stringResId = stringResId;
    }

    @Override public String toString() {
        return BaseApplication.getInstance().getResources().getString(stringResId);
    }

    public int getValue() {
        return value;
    }
}
