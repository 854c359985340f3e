/*
 * Binds the child views of the tablet notification row into the fields of the shared
 * PopupViewHolder, plus a selection mark that only this subclass has.
 */
package com.ralmefen.tablet.popups;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.homeNotifications.PopupViewHolder;
import com.ralmefen.tablet.R;

public class PopupNotificationHolder extends PopupViewHolder {

    /**
     * Filled only by initViews, and PopupNotificationAdapter shows or hides it for each row. It
     * has no initializer, so a value set during super(parent) is not reset afterwards.
     */
    ImageView selectionIcon;

    public PopupNotificationHolder(ViewGroup parent) {
        super(parent);
    }

    @Override
    protected void initViews(ViewGroup parent) {
        root = parent.findViewById(R.id.homeNotificationRowBackground);
        iconView = (ImageView) parent.findViewById(R.id.homeNotificationRowImage);
        titleView = (TextView) parent.findViewById(R.id.homeNotificationRowTitle);
        timeView = (TextView) parent.findViewById(R.id.homeNotificationRowSubtitle);
        closeButton = (ImageView) parent.findViewById(R.id.homeNotificationRowButton);
        selectionIcon = (ImageView) parent.findViewById(R.id.homeNotificationRowSelection);
        infoButton = (ImageView) parent.findViewById(R.id.homeNotificationRowRemoveFromHistoryButton);
    }
}
