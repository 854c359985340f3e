/*
 * One notification of the controller's notification center, mapped by Gson from the JSON the
 * controller sends, or built in code for the app's own reminders (customPopupType 1 = Ralmefen ID
 * success info, 2 = Ralmefen ID reminder, 3 = privacy notice; 0 for the controller's popups). type
 * is "Info", "Warning", "Critical" or "Success"; created is in seconds.
 */
package com.ralmefen.backend.homeNotifications;

import java.util.ArrayList;
import java.util.List;

public class Popup {
    public int id;
    public String type;
    public String title;
    public String subtitle;
    public String contentTitle;
    public String contentBody;
    public String img;
    public int gravity;
    public int customPopupType;
    public long created;
    public boolean historyEntry;
    /**
     * Set when the popup was removed from the current list; countVisible skips such popups.
     */
    public boolean isRemoved;
    public List<PopupButton> buttons = new ArrayList<>();
}
