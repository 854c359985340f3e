/*
 * Selection item holding exactly one of an int, a float or a special marker, chosen by the
 * constructor used; the other two stay null.
 */
package com.ralmefen.backend.customViews.dialogSelection;

import com.ralmefen.backend.model.ControllerInfo;

public class NumericItem implements SelectionItem {

    public enum SpecialValue {
        OFF, MAX
    }

    private Integer intValue;
    private Float floatValue;
    private SpecialValue specialValue;
    private String suffix;

    public NumericItem(int value, String suffix) {
        this.intValue = value;
        this.suffix = suffix;
    }

    public NumericItem(float value, String suffix) {
        this.floatValue = value;
        this.suffix = suffix;
    }

    public NumericItem(SpecialValue specialValue) {
        this.specialValue = specialValue;
    }

    public Integer getIntValue() {
        // Returns -1 when no int was set, for example for float or special items.
        return intValue == null ? -1 : intValue;
    }

    public Float getFloatValue() {
        // Likewise -1 when no float was set.
        return floatValue == null ? -1 : floatValue;
    }

    public boolean hasSpecialValue() {
        return specialValue != null;
    }

    public SpecialValue getSpecialValue() {
        return specialValue;
    }

    @Override public String toString() {
        // Precedence is special, then int, then float. OFF shows as "OFF"; a float of 2.5 with
        // suffix "s" shows in the one-decimal format followed by s.
        if (specialValue != null) return specialValue.name();
        if (intValue != null) return intValue + suffix;
        if (floatValue != null) return ControllerInfo.getOneDecimalFormat().format(floatValue) + suffix;
        return "";
    }
}
