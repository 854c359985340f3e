/*
 * Inflates a popup layout directly into a BaseDialog and fills the dialog's container, background
 * and clickTarget fields from fixed ids. The layout must contain dialogContainer,
 * dialogInnerWindow and dialogX. inflateLayout is the variant without an inner layout.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.tablet.R;

public class DialogInflater {
    /**
     * Inflate the associated layout for the popup and add it to the dialog as a child.
     *
     * @param layout the layout resource to inflate
     */
    public static void inflateLayout(final BaseDialog dialog, int layout) {
        // -1 is not positive, so no inner layout is inflated.
        inflateLayoutWithInner(dialog, layout, -1);
    }

    /**
     * Inflate the associated layout for the popup and add it to the dialog as a child.
     *
     * @param layout      the layout resource to inflate
     * @param innerLayout a layout inflated into the inner window, if positive
     */
    public static void inflateLayoutWithInner(final BaseDialog dialog, int layout, int innerLayout) {
        // Inflates the given layout into the dialog.
        ViewGroup baseView = (ViewGroup) dialog.inflater.inflate(layout, dialog);

        // Only a positive id inflates an inner layout. It is attached into dialogInnerWindow
        // before the field lookups below.
        if (innerLayout > 0)
            dialog.inflater.inflate(innerLayout, (ViewGroup) baseView.findViewById(R.id.dialogInnerWindow));

        // Sets the dialog's members from the inflated layout.
        dialog.container = baseView.findViewById(R.id.dialogContainer);
        // Because inflate was given the dialog as root, these lookups search the whole dialog,
        // including any inner layout added above.
        dialog.background = baseView.findViewById(R.id.dialogInnerWindow);
        dialog.clickTarget = baseView.findViewById(R.id.dialogX);

        // Making the container clickable with a listener that only logs means taps on it are
        // consumed there instead of passing to its parent.
        dialog.container.setClickable(true);
        dialog.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.ignoreHcLog("this.mDialogContainer.setOnClickListener(new OnClickListener()");
            }
        });
    }
}
