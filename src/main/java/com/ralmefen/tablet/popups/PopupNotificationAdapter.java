/*
 * Gives the tablet look to rows of the popup list. The shared PopupListAdapter base drives the
 * list, and this class picks the row layout and the holder type. By popup type it also picks the
 * icon, the normal and selected backgrounds and the selection mark. Each lookup tests Info,
 * Success and Warning in turn and sends every other type, Critical included, to the red variant.
 */
package com.ralmefen.tablet.popups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupListAdapter;
import com.ralmefen.backend.homeNotifications.PopupViewHolder;
import com.ralmefen.tablet.R;

import java.util.List;

public class PopupNotificationAdapter extends PopupListAdapter {
    public PopupNotificationAdapter(App2 context, List<Popup> popups, List<Popup> archivedPopups, List<Popup> visiblePopups, PopupSection layoutMode, ChangeNotifier changeNotifier, OnPopupClickListener listener) {
        super(context, R.layout.hc_notification_row, popups, archivedPopups, visiblePopups, layoutMode, listener);
    }

    @Override
    protected int getIconResource(Popup popup) {
        // popup.type is the receiver of equals, so a null type throws NullPointerException, while
        // an unknown string such as "Debug" falls through to notification_icon_2.
        if (popup.type.equals("Info")) {
            return R.drawable.notification_icon_4;
        } else if (popup.type.equals("Success")) {
            return R.drawable.notification_icon_3;
        } else if (popup.type.equals("Warning")) {
            return R.drawable.notification_icon_1;
        } else {
            return R.drawable.notification_icon_2;
        }
    }

    @Override
    protected int getBackground(Popup popup) {
        if (popup.type.equals("Info")) {
            return R.drawable.bg_notification_blue;
        } else if (popup.type.equals("Success")) {
            return R.drawable.bg_notification_green;
        } else if (popup.type.equals("Warning")) {
            return R.drawable.bg_notification_yellow;
        } else {
            return R.drawable.bg_notification_red;
        }
    }

    @Override
    protected int getSelectedBackground(Popup popup) {
        if (popup.type.equals("Info")) {
            return R.drawable.bg_notification_blue_selected;
        } else if (popup.type.equals("Success")) {
            return R.drawable.bg_notification_green_selected;
        } else if (popup.type.equals("Warning")) {
            return R.drawable.bg_notification_yellow_selected;
        } else {
            return R.drawable.bg_notification_red_selected;
        }
    }

    @Override
    protected void onBindItem(PopupViewHolder holder, boolean inSnapshot, Popup popup) {
        // In snapshot mode the mark shows the type-coloured selection drawable; otherwise it is
        // hidden with INVISIBLE, so the row keeps its layout space.
        if (inSnapshot) {
            // The cast relies on createViewHolder always returning a PopupNotificationHolder.
            PopupNotificationHolder notificationHolder = ((PopupNotificationHolder) holder);
            notificationHolder.selectionIcon.setImageResource(isSelected(popup));
            notificationHolder.selectionIcon.setVisibility(View.VISIBLE);
        } else {
            ((PopupNotificationHolder) holder).selectionIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns a drawable resource id, not a flag, with the same type order and red fallback as the
     * other lookups.
     */
    protected int isSelected(Popup popup) {
        if (popup.type.equals("Info")) {
            return R.drawable.blue_selected;
        } else if (popup.type.equals("Success")) {
            return R.drawable.green_selected;
        } else if (popup.type.equals("Warning")) {
            return R.drawable.yellow_selected;
        } else {
            return R.drawable.red_selected;
        }
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, which leaves it to the list to add the row to its container.
        return inflater.inflate(R.layout.hc_notification_row, container, false);
    }

    @Override
    protected PopupViewHolder createViewHolder(ViewGroup parent) {
        return new PopupNotificationHolder(parent);
    }
}
