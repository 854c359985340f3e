/*
 * Holds views MainActivity makes once and lends to its fragments: the top navigation dialog,
 * inflated into the floating dialog container's layout, and the list views of the rooms page.
 * A fragment adds a borrowed view to its own layout, so each is first taken from the parent it
 * was last added to.
 */
package com.ralmefen.tablet;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewsHolder {

    private final Activity activity;
    private final ViewGroup floatingDialogContainer;
    private View topDialogView;
    private ListView roomsListView;
    private ListView devicesListView;

    public ListViewsHolder(Activity activity, ViewGroup floatingDialogContainer) {
        this.activity = activity;
        this.floatingDialogContainer = floatingDialogContainer;
    }

    public View getTopDialogView() {
        if (topDialogView == null) {
            topDialogView = activity.getLayoutInflater().inflate(R.layout.top_dialog, floatingDialogContainer, false);
        }
        return detach(topDialogView);
    }

    public ListView getRoomsListView() {
        if (roomsListView == null) {
            roomsListView = createListView();
        }
        return detach(roomsListView);
    }

    public ListView getDevicesListView() {
        if (devicesListView == null) {
            devicesListView = createListView();
        }
        return detach(devicesListView);
    }

    /**
     * A list without dividers or selector highlight, filling its parent; the rows draw their own.
     */
    public ListView createListView() {
        ListView listView = new ListView(activity);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setSelector(android.R.color.transparent);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setVerticalScrollBarEnabled(false);
        return listView;
    }

    private static <V extends View> V detach(V view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
