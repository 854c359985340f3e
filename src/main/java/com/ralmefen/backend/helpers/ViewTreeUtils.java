/*
 * Flattens a view hierarchy depth-first into a list, repeating each group before every one of its
 * child branches. A group G with children A and B gives [G, A, G, B]. A group with no children
 * gives an empty list, and a plain view gives a list holding only itself.
 */
package com.ralmefen.backend.helpers;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewTreeUtils {
    public static List<View> flatten(View view) {
        if (!(view instanceof ViewGroup)) {
            ArrayList<View> ret = new ArrayList<View>();
            ret.add(view);
            return ret;
        }

        ArrayList<View> flat = new ArrayList<View>();
        ViewGroup cast = (ViewGroup) view;
        for (int i = 0; i < cast.getChildCount(); i++) {
            View child = cast.getChildAt(i);
            ArrayList<View> branchWithPrefix = new ArrayList<View>();
            branchWithPrefix.add(view);
            branchWithPrefix.addAll(flatten(child));
            flat.addAll(branchWithPrefix);
        }
        return flat;
    }
}
