/*
 * Produces the widget layout for one widget type as a list of pages, each a list of widgets, and
 * stores it through WidgetHelper. load rebuilds widgetPages, getPage reads from it by index, and
 * updateFromPages replaces it with what the boards hold, so one of those two must run before
 * getPage.
 */
package com.ralmefen.tablet.widgets;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Room;

import java.util.ArrayList;
import java.util.List;

public class WidgetLoader {
    WidgetBoardListener owner;
    protected Room model;
    UiUtils.WidgetType type;
    /**
     * Items per page for the type, used only when a default layout is built.
     */
    int widgetLimit;
    List<List<Widget>> widgetPages;

    public WidgetLoader(WidgetBoardListener owner, UiUtils.WidgetType type, Room model) {
        this.owner = owner;
        this.type = type;
        this.model = model;
        widgetLimit = WidgetHelper.getItemsPerPage(type);
    }

    public void load(){
        widgetPages =loadWidgets();
    }

    /**
     * For types other than room cameras and room devices, stored pages are read and filtered to
     * widgets still available from the API client, keeping emptied pages as empty lists. If the
     * first page ends up empty, a default layout is built instead: stored [[a],[b]] with a
     * unavailable gives [[],[b]] and is rebuilt. The result is saved either way.
     */
    public List<List<Widget>> loadWidgets() {
        DeviceQuery query = HomeCenterState.getInstance().getApiClient();
        List<List<Widget>> result = new ArrayList<>();
        if (type != UiUtils.WidgetType.ROOM_CAMERAS && type != UiUtils.WidgetType.ROOM_DEVICES) {

            // widgetPages holds the unfiltered stored pages until load assigns the returned
            // result.
            widgetPages = WidgetHelper.getWidgetPages(type);
            for (List<Widget> portion : widgetPages) {
                List<Widget> r = new ArrayList<>();
                result.add(r);
                for (Widget widget : portion) {
                    if (WidgetHelper.isWidgetAvailable(widget, query)) {
                        r.add(widget);
                    }
                }
            }
        }
        if (result.size() == 0 || result.get(0).size() == 0) {
            result = WidgetHelper.buildPages(type, widgetLimit, model);
        }

        WidgetHelper.saveWidgetPages(type, result);
        return result;
    }

    public void updateFromPages(List<WidgetBoardListener> widgetBoardViews) {
        List<List<Widget>> result = new ArrayList<List<Widget>>();
        for (WidgetBoardListener v : widgetBoardViews) {
            // Only WidgetBoardView boards are collected; any other listener adds no page.
            if (v instanceof WidgetBoardView) {
                WidgetBoardView view = (WidgetBoardView) v;
                result.add(view.collectWidgets());
            }
        }
        widgetPages = result;
        WidgetHelper.saveWidgetPages(type, widgetPages);
    }
    public List<Widget> getPage(int position) {
        return widgetPages.get(position);
    }
}
