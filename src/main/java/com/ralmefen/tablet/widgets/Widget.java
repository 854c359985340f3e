/*
 * Plain description of one board widget: its id or ids, control type, range and sortOrder.
 * Instances sort by sortOrder, highest first.
 */
package com.ralmefen.tablet.widgets;

import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;

import java.util.List;

public class Widget implements Comparable<Widget> {

    public Integer id;
    public List<Integer> ids;
    public ControlType deviceType;
    public ControlRange range;
    public Integer sortOrder = 0;

    public String toString() {
        return id + " " + deviceType.toString() + " " + range + " " + sortOrder;
    }

    /**
     * Reversed comparison: sortOrder 3 against 1 returns -1, so 3 comes first; equal orders return
     * 0.
     */
    public int compareTo(Widget parData) {
        if (sortOrder < parData.sortOrder)
            return 1;
        else if (sortOrder > parData.sortOrder)
            return -1;
        else
            return 0;
    }
}
