/*
 * Renders a control-panel device as rows of labels, button groups and sliders, built once from
 * virtualDevice.rows in the constructor. Each widget view is stored in valueViews under
 * ControlPanelDevice.uiValueKey of its element's key or name. refreshValues looks the same keys up
 * in virtualDevice.widgets to push fresh values into the views. It also lists pending values in an
 * animated error panel and queues the state icon so icon changes animate one at a time.
 * onDevicesUpdated refreshes only when this device's id is among the updated ids.
 */
package com.ralmefen.tablet.dialogs;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.ControlPanelDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VirtualDeviceDialog extends DeviceDialogBase implements Contracts.ScreenController {
    /**
     * The same object as the base class device, cast once. Construction fails with
     * ClassCastException if d is not a ControlPanelDevice.
     */
    private final ControlPanelDevice virtualDevice;
    private final ViewGroup rowsContainer;
    /**
     * Maps UI value keys to the view that shows each value. It is filled while rows are built and
     * read by refreshValues. A key registered twice keeps only the last view.
     */
    private final HashMap<String, View> valueViews = new HashMap<>();
    private final ImageView deviceIcon;

    public VirtualDeviceDialog(App2 context, DialogController controller, Device d) {
        super(context, controller, d);
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.VIRTUAL_DEVICE_VIEW_ENTERED, "");
        virtualDevice = (ControlPanelDevice) device;
        rowsContainer = container.findViewById(R.id.virtualRowsContainer);
        deviceIcon = container.findViewById(R.id.virtualDeviceImageView);
        TextView title = container.findViewById(R.id.dialogTitle);
        TextView smallTitle = container.findViewById(R.id.dialogTitleSideBar);
        title.setText(activity.getString(R.string.virtual_device) + " " + device.getName());
        smallTitle.setText(device.getName());
        // Both titles are filled in first; screen size only decides which one stays visible.
        if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG) {
            smallTitle.setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.dialogDeviceTopContainer).setVisibility(View.GONE);

        }

        Button mainButton = (Button) findViewById(R.id.virtualDeviceMainButton);

        // The main button appears only when the device defines mainEmptyButton. A click sends a
        // press with that button's id.
        if (virtualDevice.mainEmptyButton != null) {
            mainButton.setVisibility(View.VISIBLE);
            mainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    virtualDevice.sendButtonPress(virtualDevice.mainEmptyButton.id);
                }
            });
        } else {
            mainButton.setVisibility(View.GONE);
        }

        // Rows must be built before refreshValues, because refreshValues only walks views
        // registered during row building. In the other order the first refresh would find
        // valueViews empty.
        refreshDevices();
        refreshValues();
    }

    @Override
    protected void initViews() {
        setLayout(R.layout.dialog_device_virtual);
    }

    @Override
    public void onDevicesUpdated(List<Integer> updatedDevices) {
        // Updates for other devices are ignored; the id is matched by equals against the list
        // entries.
        if (updatedDevices.contains(device.getId())) {
            refreshValues();
        }
    }

    private void refreshDevices() {
        LayoutInflater inflater = LayoutInflater.from(activity);


        // Rows are appended in the order of virtualDevice.rows, and the type string selects which
        // builder inflates each row.
        for (int i = 0; i < virtualDevice.rows.size(); i++) {
            ControlPanelDevice.PanelRow row = virtualDevice.rows.get(i);
            ViewGroup rowView = null;

            if (row.type.equals("label")) {
                rowView = createLabelRow(row, inflater);
            } else if (row.type.equals("button")) {
                rowView = createButtonRow(row, inflater);
            } else if (row.type.equals("slider")) {
                rowView = createSliderRow(row, inflater);
            }

            if (rowView != null) {
                rowsContainer.addView(rowView, rowsContainer.getChildCount());
            }
        }
    }

    private ViewGroup createButtonRow(ControlPanelDevice.PanelRow row, LayoutInflater inflater) {
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.virtual_device_button, rowsContainer, false);

        // The button layout has five child buttons. Positions past row.elements are set to GONE,
        // so at most five buttons show. For example, with 3 elements children 0 to 2 are filled
        // and 3 and 4 are GONE.
        for (int j = 0; j < 5; j++) {
            if (j >= row.elements.size()) {
                rowView.getChildAt(j).setVisibility(View.GONE);
            } else {
                final ControlPanelDevice.EmptyButton item = (ControlPanelDevice.EmptyButton) row.elements.get(j);
                Button b = (Button) rowView.getChildAt(j);
                b.setText(item.caption);
                // An empty element keeps its slot with INVISIBLE, whereas unused positions are
                // GONE and take no space.
                b.setVisibility(item.empty ? View.INVISIBLE : View.VISIBLE);
                // Copied into a final local so each listener captures the id of its own element.
                final Integer id = item.id;

                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        virtualDevice.sendButtonPress(id);
                    }
                });

                // Buttons are registered by key, but refreshValues leaves Button views untouched,
                // so their text is set only here.
                valueViews.put(ControlPanelDevice.uiValueKey(item.name), b);
                UiUtils.applyFont(activity, b);
            }
        }
        return rowView;
    }

    private ViewGroup createLabelRow(ControlPanelDevice.PanelRow row, LayoutInflater inflater) {
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.virtual_device_label, rowsContainer, false);

        TextView title = rowView.findViewById(R.id.virtualDeviceCaptionTextView);
        TextView value = rowView.findViewById(R.id.virtualDeviceValueTextView);
        // Only the first element of a label row is used, so a label row needs at least one
        // element.
        ControlPanelDevice.PanelWidget label = (ControlPanelDevice.PanelWidget) row.elements.get(0);

        title.setText(label.caption);
        value.setText(label.getWidgetValue());
        valueViews.put(ControlPanelDevice.uiValueKey(label.name), value);

        return rowView;
    }

    private ViewGroup createSliderRow(ControlPanelDevice.PanelRow row, LayoutInflater inflater) {
        ViewGroup rowView = (ViewGroup) inflater.inflate(R.layout.virtual_device_slider, rowsContainer, false);
        final TextView title = rowView.findViewById(R.id.virtualDeviceTextView);
        SeekBar seekbar = rowView.findViewById(R.id.virtualDeviceSeekBar);
        final ControlPanelDevice.PanelWidget label = (ControlPanelDevice.PanelWidget) row.elements.get(0);

        title.setText(label.caption);
        UiUtils.applyFont(activity, title);

        final Integer id = label.id;
        // The initial position comes from the element cast to IconButton, so a slider element must
        // be an IconButton.
        seekbar.setProgress(((ControlPanelDevice.IconButton) label).getIntValue());

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar s) {
                // A value is sent only when the user releases the thumb, so one drag produces one
                // sendSlider call however far it moves. sendSlider takes the value first and the
                // slider's id second.
                virtualDevice.sendSlider(Integer.valueOf(s.getProgress()), id);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        // Registered by label.name. When refreshValues later sets the progress, no value is sent,
        // because sending happens only in onStopTrackingTouch.
        valueViews.put(ControlPanelDevice.uiValueKey(label.name), seekbar);

        return rowView;
    }


    /**
     * Pushes current widget values into the registered views, queues the current icon, and then
     * shows or hides the pending-values panel.
     */
    private void refreshValues() {
        ControlPanelDevice.PanelElement element;
        View view;

        for (String key : valueViews.keySet()) {
            element = virtualDevice.widgets.get(key);
            view = valueViews.get(key);
            // The order of the instanceof checks matters. Button is tested before TextView because
            // Button is a TextView subclass, and this keeps widget values from overwriting button
            // labels.
            if ((view instanceof SeekBar)) {
                ((SeekBar) view).setProgress(((ControlPanelDevice.IconButton) element).getIntValue());
            } else if ((view instanceof Button)) {
            } else if ((view instanceof TextView)) {
                ((TextView) view).setText(((ControlPanelDevice.PanelWidget) element).getWidgetValue());
            }
        }


        // The icon is queued on every refresh. showNextIcon drops it when it equals the icon last
        // shown, so repeated refreshes do not re-animate.
        enqueueIcon(virtualDevice.getCurrentIcon());


        // An empty pendingValues map hides the panel and cancels any toast still showing.
        if (virtualDevice.pendingValues.size() == 0) {
            setWrongValuesVisible(false);

            if (wrongValuesToast != null) {
                wrongValuesToast.cancel();
            }
        } else {

            // get the container for all the rows
            if(wrongValuesItems == null) {
                // Looked up once and cached in the field, so later refreshes reuse the same
                // container.
                wrongValuesItems = (ViewGroup) container.findViewById(R.id.fragment_virtual_wrong_values_items_container);
            }

            // remove all views from the container
            wrongValuesItems.removeAllViews();

            // set up variables
            HashMap<String, String> pendingValues = virtualDevice.pendingValues;
            LayoutInflater inflater = LayoutInflater.from(activity);
            String correctValueType;

            View inflated;

            // add everything to the container
            for (String name : pendingValues.keySet()) {
                // Each pending entry becomes one row reading "name:" and "'value' (message)". For
                // example, name x with value abc gives "x:" and "'abc' (…)".
                String value = pendingValues.get(name);
                // Inflated with attachToRoot false so the container's layout params apply, then
                // added explicitly on the next line.
                inflated = inflater.inflate(R.layout.virtual_fragment_wrong_value_item, wrongValuesItems, false);
                wrongValuesItems.addView(inflated);

                // set up specific row items
                ((TextView) inflated.findViewById(R.id.wrongValueNameTextView)).setText(name + ":");
                // The message is always the should_be_integer string, whatever the pending value
                // is.
                correctValueType = activity.getString(R.string.should_be_integer);
                ((TextView) inflated.findViewById(R.id.wrongValueMessageTextView)).setText("'" + value + "'" + " " + "(" + correctValueType + ")");
            }

            // set the container visible
            setWrongValuesVisible(true);

            // show a toast if the container is not visible in the scroll view
            ScrollView scrollView = (ScrollView) container.findViewById(R.id.fragmentVirtualScrollView);
            // getHitRect fills scrollBounds, but getLocalVisibleRect then overwrites the same
            // Rect. Only its boolean result is used, which is false when no part of the panel is
            // visible.
            Rect scrollBounds = new Rect();
            scrollView.getHitRect(scrollBounds);
            if (!getWrongValuesContainer().getLocalVisibleRect(scrollBounds)) {
                // The toast is created once and reused, so the empty-pending branch can later
                // cancel the same instance.
                if (wrongValuesToast == null)
                    wrongValuesToast = Toast.makeText(activity, R.string.scroll_down_to_see_info_about_errors, Toast.LENGTH_LONG);
                wrongValuesToast.show();
            }
        }
    }
    //region Wrong values
    ViewGroup wrongValuesItems = null;
    /**
     * Created lazily by refreshValues and kept so that a later refresh with no pending values can
     * cancel it.
     */
    Toast wrongValuesToast = null;
    View wrongValuesContainer = null;

    /**
     * Lazily finds and caches the panel. Every animation goes through this getter, so the view
     * lookup happens only once.
     */
    public View getWrongValuesContainer() {
        if (wrongValuesContainer == null) {
            wrongValuesContainer = container.findViewById(R.id.fragment_virtual_wrong_values_container);
        }

        return wrongValuesContainer;
    }

    /**
     * Holds the state last requested, not the state after the animation; it flips as soon as an
     * animation starts.
     */
    boolean wrongValuesShown = false;

    public void setWrongValuesVisible(boolean visible) {
        // Repeated calls with the same value return early, so refreshValues can call this on every
        // update without restarting the animation.
        if (visible == wrongValuesShown) {
            return;
        }

        if (visible) {
            // The panel starts transparent at 75% scale and is made VISIBLE before animating, so
            // it fades and grows in over 200 ms.
            ViewHelper.setAlpha(getWrongValuesContainer(), 0f);
            ViewHelper.setScaleX(getWrongValuesContainer(), 0.75f);
            ViewHelper.setScaleY(getWrongValuesContainer(), 0.75f);
            getWrongValuesContainer().setVisibility(View.VISIBLE);

            ViewPropertyAnimator.animate(getWrongValuesContainer()).
                    setDuration(200).
                    alpha(1f).
                    scaleX(1f).
                    scaleY(1f).setListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {

                }
            });
        } else {
            // Hiding animates to transparent at 75% scale and sets INVISIBLE only when the
            // animation ends, so the panel keeps its space in the layout.
            ViewPropertyAnimator.animate(getWrongValuesContainer()).
                    setDuration(200).
                    alpha(0f).
                    scaleX(0.75f).
                    scaleY(0.75f).setListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getWrongValuesContainer().setVisibility(View.INVISIBLE);
                }
            });
        }
        wrongValuesShown = visible;
    }
    //endregion

    //region Animate state icon
    Integer lastIcon = null;

    private void enqueueIcon(int icon) {
        // Adds the icon and tries to show it at once. While an animation is running the attempt
        // returns and the icon waits in the queue.
        iconQueue.add(icon);

        processIconQueue();
    }

    private void processIconQueue() {
        // Exceptions from starting an animation are logged instead of escaping into refreshValues
        // or an animation callback.
        try {
            showNextIcon();
        } catch (Exception e) {
            BaseApplication.logException(e);
        }
    }

    /**
     * Pending icon ids in arrival order. Only the newest is ever shown.
     */
    ArrayList<Integer> iconQueue = new ArrayList<>();
    /**
     * True from the start of a fade-out until the matching fade-in ends; it blocks overlapping
     * icon animations.
     */
    boolean iconAnimating = false;

    private void showNextIcon() {
        if (iconAnimating || iconQueue.size() <= 0) {
            return;
        }

        // Only the last entry is used and intermediate icons are skipped. For example, with a
        // queue of [3, 5, 7], 7 is animated and becomes lastIcon. After the fade-in the queue is
        // still non-empty, so the next pass sees 7 equal to lastIcon and clears it.
        Integer iconToProcess = iconQueue.get(iconQueue.size() - 1);

        // This is the only place the queue is emptied: the newest icon is already shown, so there
        // is nothing to animate.
        if (iconToProcess.equals(lastIcon)) {
            iconQueue.clear();
            return;
        }

        lastIcon = iconToProcess;
        iconAnimating = true;

        final int iconId = iconToProcess;

        // The change runs in two phases of 200 ms. The icon fades to 20% alpha and 75% scale, the
        // image is swapped at that midpoint, and the icon is then restored to full size and
        // opacity.
        ViewPropertyAnimator.animate(deviceIcon).
                setDuration(200).
                alpha(0.20f).
                scaleX(0.75f).
                scaleY(0.75f).setListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap is skipped when activity is null, because setIcon needs it.
                if (activity == null) {
                    return;
                }
                IconDevice.setIcon(iconId, device.getType(), device.getIconSet(), deviceIcon, activity, false);

                ViewPropertyAnimator.animate(deviceIcon).
                        setDuration(200).
                        alpha(1f).
                        scaleX(1f).
                        scaleY(1f).setListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The flag is cleared before reprocessing so showNextIcon does not return
                        // early, which lets icons queued during the animation be handled.
                        iconAnimating = false;
                        if (iconQueue.size() > 0)
                            processIconQueue();
                    }
                });
            }
        });
    }
    //endregion

    @Override
    protected String getReadableName() {
        return "Virtual Device";
    }
}
