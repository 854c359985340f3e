/*
 * Models a virtual control panel built from a properties object. parseProperties reads the icons,
 * copies every "ui." property into uiValues, then builds rows of labels, sliders or buttons. Each
 * element reads its starting value from uiValues under "ui.<name>.value" and is indexed in widgets
 * under that key. Elements flagged main become mainWidget, mainButton or mainEmptyButton. Later
 * updates go through applyJsonUpdate using the same keys. Values that are not numbers wait in
 * pendingValues until a numeric value replaces them.
 */
package com.ralmefen.backend.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.JsonUtils;
import com.ralmefen.dispatch.requests.DeviceCommand;

public class ControlPanelDevice extends Device {
    private Integer deviceIcon;
    private int currentIcon;

    /**
     * Keyed by uiValueKey(name); for example, an element named "lamp" is stored under
     * "ui.lamp.value", which matches the update keys that applyJsonUpdate looks up.
     */
    public final HashMap<String, PanelElement> widgets = new HashMap<String, PanelElement>();
    public final ArrayList<PanelRow> rows = new ArrayList<PanelRow>();
    /**
     * This is filled before elements are constructed, because their constructors read their
     * initial values from it.
     */
    private final HashMap<String, String> uiValues = new HashMap<String, String>();
    public  PanelWidget mainWidget = null;
    public  EmptyButton mainEmptyButton = null;
    public  IconButton mainButton = null;
    /**
     * Holds the raw string for each key whose last value could not be parsed as a number; a later
     * numeric value removes the entry.
     */
    public HashMap<String, String> pendingValues = new HashMap<String, String>();


    /**
     * Wraps applyJsonUpdate, logging a JSONException and returning false instead of throwing.
     */
    public static boolean applyUpdate(ControlPanelDevice device, JSONObject updateProeprties) {
        try {
            return applyJsonUpdate(device, updateProeprties);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Applies a partial property update. currentIcon goes through setCurrentIcon, each "ui." key
     * is routed to the element registered under it, and other keys are ignored. Returns true once
     * every key is processed.
     */
    public static boolean applyJsonUpdate(ControlPanelDevice device, JSONObject updateProeprties) throws JSONException {
        Iterator<String> iter = updateProeprties.keys();
        while (iter.hasNext()) {
            String objKey = iter.next();
            boolean b, bajs;
            if (objKey.equals("currentIcon")) {
                device.setCurrentIcon(updateProeprties.getString(objKey));
                continue;
            } else if (objKey.startsWith("ui.")) {
                // Only elements built by parseProperties can be found. Sliders and buttons, both
                // IconButton, get a numeric value through setValue, while labels get the raw
                // string.
                PanelElement panelElement = device.widgets.get(objKey);
                if (panelElement == null) {
                    continue;
                }
                b = panelElement instanceof EmptyButton;
                if (panelElement instanceof IconButton) {
                    bajs = true;
                } else {
                    bajs = false;
                }
                if (bajs) {
                    ((IconButton) panelElement).setValue(updateProeprties.getString(objKey), objKey);
                } else {
                    ((PanelWidget) panelElement).setWidgetValue(updateProeprties.getString(objKey));
                }
            } else {
                continue;
            }
        }
        return true;
    }

    @Override
    public void parseProperties(JSONObject results) throws JSONException {
        JSONObject properties = results.getJSONObject("properties");
        deviceIcon = JsonUtils.getInteger("deviceIcon", properties);
        setCurrentIcon(properties.getString("currentIcon"));
        // Copied before the rows are parsed so the element constructors below can find their
        // values.
        copyUiValues(uiValues, properties);

        String rowType;
        JSONArray rows = properties.getJSONArray("rows");
        JSONObject row;
        JSONArray elements;
        JSONObject element;
        // Rows and widgets are appended, so parsing again adds to the existing ones rather than
        // replacing them.
        for (int r = 0; r < rows.length(); r++) {
            row = rows.getJSONObject(r);
            rowType = row.getString("type");
            elements = row.getJSONArray("elements");
            PanelRow currRow = new PanelRow();
            currRow.type = rowType;
            this.rows.add(currRow);
            PanelElement btn;
            for (int c = 0; c < elements.length(); c++) {
                btn = null;
                element = elements.getJSONObject(c);
                // The row type decides the element type: label gives PanelWidget, slider gives
                // IconButton and button gives EmptyButton. Elements of any other row type are
                // skipped.
                switch (rowType) {
                    case "label":
                        btn = new PanelWidget(element);
                        break;
                    case "slider":
                        btn = new IconButton(element);
                        break;
                    case "button":
                        btn = new EmptyButton(element);
                        break;
                }

                if (btn != null) {
                    currRow.elements.add(btn);
                    // A later element with the same name replaces the earlier one in widgets, but
                    // both stay in their rows.
                    this.widgets.put(uiValueKey(((PanelWidget) btn).name), (PanelWidget) btn);
                }
            }
        }
    }

    /**
     * A refresh changes one property; it goes through applyJsonUpdate, since parsing again would
     * add the rows a second time.
     */
    @Override
    protected void refreshProperties(String property, String newValue) throws JSONException {
        JSONObject change = new JSONObject();
        change.put(property, newValue);
        applyJsonUpdate(this, change);
    }

    /**
     * Copies each "ui."-prefixed property into the map as a string.
     */
    private static void copyUiValues(HashMap<String, String> map, JSONObject properties) throws JSONException {
        Iterator<String> iter = properties.keys();
        while (iter.hasNext()) {
            String objKey = iter.next();
            if (objKey.startsWith("ui.")) {
                map.put(objKey, properties.getString(objKey));
            }
        }
    }

    public abstract class PanelElement {
    }

    public class PanelWidget extends PanelElement {
        public Integer id;
        public String caption;
        public String name;
        public Boolean main;


        protected String widgetValue;

        /**
         * Fields are read in order; if one throws, the rest stay null and the exception is only
         * logged. The instanceof tests see the runtime subclass even though that subclass's
         * constructor has not run yet.
         */
        public PanelWidget(JSONObject element) {
            super();
            try {
                this.id = element.getInt("id");
                this.caption = element.getString("caption");
                this.name = element.getString("name");
                this.main = element.getBoolean("main");

                if (this.main) {
                    if (this instanceof EmptyButton) {
                        mainEmptyButton = (EmptyButton) this;
                    } else if (this instanceof IconButton) {
                        mainButton = (IconButton) this;
                    } else {
                        mainWidget = this;
                    }
                }
                // The initial value comes from the uiValues snapshot, or is null when the panel
                // has no value for this name.
                String time=getUiValue(this.name);
                this.setWidgetValue(time);
            } catch (JSONException e) {
                BaseApplication.logException(e);
            }
        }

        public String getWidgetValue() {
            return widgetValue;
        }

        public void setWidgetValue(String value) {
            this.widgetValue = value;
        }

    }

    public class EmptyButton extends IconButton {
        public Boolean empty;

        public EmptyButton(JSONObject element) {
            super(element);
            try {
                // empty defaults to true when the key is absent.
                empty = !element.has("empty") || element.getBoolean("empty");
                // A button always starts at 0, overriding the value IconButton loaded and clearing
                // any pending value for its key.
                setValue("0", uiValueKey(this.name));
            } catch (Exception e) {
                BaseApplication.logException(e);
            }
        }
    }

    public class IconButton extends PanelWidget {
        public Integer buttonIcon;
        protected int value;

        public IconButton(JSONObject element) {
            super(element);

            try {
                buttonIcon = element.getInt("buttonIcon");
                String time=getUiValue(this.name);
                setValue(time, uiValueKey(this.name));
            } catch (Exception e) {
                BaseApplication.logException(e);
            }
        }

        /**
         * Parses via Double, so "42.7" becomes 42 (truncated) and any pending entry for the key is
         * dropped. On failure, including a null value, the value becomes 0 and the raw string is
         * kept as pending.
         */
        public void setValue(String value, String uiValueKey) {
            try {
                this.value = Double.valueOf(value).intValue();
                pendingValues.remove(uiValueKey);
            } catch (Exception e) {
                this.value = 0;
                pendingValues.put(uiValueKey, value);
            }
        }

        public int getIntValue() {
            return value;
        }


    }

    public class PanelRow {
        public String type;
        public ArrayList<PanelElement> elements = new ArrayList<PanelElement>();
    }


    public int getCurrentIcon() {
        return currentIcon;
    }

    /**
     * Uses the same scheme as setValue with Integer parsing under the fixed key "currentIcon". For
     * example, "12" gives 12, while "12.5" or a non-number gives 0 and a pending entry.
     */
    public void setCurrentIcon(String param) {
        try {
            this.currentIcon = Integer.valueOf(param);
            pendingValues.remove("currentIcon");
        } catch (Exception e) {
            this.currentIcon = 0;
            pendingValues.put("currentIcon", param);
        }
    }

    public static String uiValueKey(String name) {
        return "ui." + name + ".value";
    }

    private String getUiValue(String name) {
        return uiValues.get(uiValueKey(name));
    }


    /**
     * Sends setSlider with the value and the element's call id as string arguments.
     */
    public void sendSlider(Integer value, Integer uiCallId) {

        hcCommunication.execute(new DeviceCommand(getDeviceId(), "setSlider", String.valueOf(value), String.valueOf(uiCallId)));
    }

    public void sendButtonPress(Integer uiCallId) {
        hcCommunication.execute(new DeviceCommand(getDeviceId(), "pressButton", String.valueOf(uiCallId)));

    }
}
