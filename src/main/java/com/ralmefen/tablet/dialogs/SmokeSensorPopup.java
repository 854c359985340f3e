/*
 * Shows a smoke sensor's extended popup: a side panel with the device icon, a list of recent
 * events fetched through the API, and three sensitivity mode buttons. Picking a mode other than
 * the stored one opens a confirm overlay, and confirming sends a setSmokeSensitivityMode command.
 * The highlighted button follows the device's stored mode, so it changes only when an update for
 * this device arrives, which also refetches events and reloads the icon. The overlay views are
 * bound in refreshDevices and the side panel views in setSideView.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconItem;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.SmokeSensor;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.dispatch.commands.LastEventsCommand;
import com.ralmefen.tablet.R;

import java.util.ArrayList;
import java.util.List;

public class SmokeSensorPopup extends ChartDialog
{
    /**
     * The adapter is backed by the list passed at creation. Refreshes clear and refill the adapter
     * instead of swapping in another list.
     */
    private ArrayAdapter<String> eventsAdapter;
    private List<String>         events;
    private Button modeButton1;
    private Button modeButton2;
    private Button modeButton3;
    private ImageView      deviceIcon;
    private RelativeLayout dialogLayout;
    private Button     confirmButton;
    private Button     cancelButton;
    private TextView   titleView;

    public SmokeSensorPopup(App2 apiService, DialogController presenter, Device device)
    {
        super(apiService, presenter, device);

        // Logs that the smoke view was opened, once per popup created.
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.SMOKE_VIEW_ENTERED, "");
    }

    @Override
    public void setSideView(ViewGroup container)
    {
        inflate(getContext(), R.layout.smoke_side_view, container);
        deviceIcon = (ImageView) findViewById(R.id.deviceIcon);
        events = new ArrayList<String>();
        // handleEvents dereferences eventsAdapter, which is created only below, so this relies on
        // the reply arriving after that. Until then the list shows the empty events list.
        getEvents();

        ListView list = (ListView) findViewById(R.id.lastBreachedList);
        eventsAdapter = new ArrayAdapter<String>(getContext(), R.layout.last_breached_item, events);

        list.setAdapter(eventsAdapter);

        // Must run after deviceIcon is found, since it loads the icon into it.
        loadDefaultRange();
    }



    /**
     * Requests recent events for this device and, on success, replaces what the list shows.
     */
    public void getEvents()
    {
        apiService.execute(new LastEventsCommand(device.getId(), 5), new ApiCallback()
        {
            @Override
            public void onFailure(Object result)
            {
                handleError((ApiError) result);
            }

            @Override
            public void onSuccess(Object result)
            {
               // The cast is unchecked, so this assumes the command yields a List of String.
               handleEvents((List<String>) result);
            }

            public void handleError(ApiError result)
            {

            }

            public void handleEvents(List<String> result)
            {
                // events now points at the reply, but the adapter keeps its original list. clear
                // and addAll update that original list, which is what the ListView displays.
                events = result;
                eventsAdapter.clear();
                eventsAdapter.addAll(events);
                eventsAdapter.notifyDataSetChanged();
            }
        });
    }
    private void loadDefaultRange()
    {
        modeButton1 = (Button) findViewById(R.id.mode1);
        modeButton2 = (Button) findViewById(R.id.mode2);
        modeButton3 = (Button) findViewById(R.id.mode3);

        IconDevice.setIconFor(device, device.getIconSet(), device.getDeviceType(), device.getDeviceValue(), deviceIcon, getContext(), false, IconItem.IconSize.BIG);

        // One listener serves all three buttons, mapping each view id to mode 1, 2 or 3.
        OnClickListener modeClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.mode1:
                        showModeConfirm(1);
                        break;
                    case R.id.mode2:
                        showModeConfirm(2);
                        break;
                    case R.id.mode3:
                        showModeConfirm(3);
                        break;
                }
            }
        };

        modeButton1.setOnClickListener(modeClickListener);
        modeButton2.setOnClickListener(modeClickListener);
        modeButton3.setOnClickListener(modeClickListener);

        updateModeSelection();
    }

    /**
     * Tapping the mode already stored does nothing. Otherwise the overlay title shows the mode,
     * and new listeners replace earlier ones, so confirm sends only the latest choice. Example:
     * with stored mode 1, tapping mode3 formats the title with 3, and confirm sends "3" and hides
     * the overlay. The highlight is not changed here. dialogLayout, both buttons and titleView
     * come from refreshDevices, which must have run first.
     */
    private void showModeConfirm(final int mode)
    {
        SmokeSensor smokeSensor = (SmokeSensor) device;
        if (smokeSensor.getSmokeSensitivityMode() != mode)
        {
            titleView.setText(getContext().getResources().getString(R.string.smoke_sensor_mode, mode));
            dialogLayout.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    apiService.execute(new DeviceCommand(device.getId(), "setSmokeSensitivityMode", String.valueOf(mode)));
                    dialogLayout.setVisibility(View.GONE);
                }
            });
            cancelButton.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialogLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Clearing first keeps at most one button selected, and a stored mode outside 1 to 3 leaves
     * none selected. device must be a SmokeSensor, or the cast throws ClassCastException.
     */
    private void updateModeSelection()
    {
        clearModeSelection();
        SmokeSensor smokeSensor = (SmokeSensor) device;
        switch (smokeSensor.getSmokeSensitivityMode())
        {
            case 1:
                modeButton1.setSelected(true);
                break;
            case 2:
                modeButton2.setSelected(true);
                break;
            case 3:
                modeButton3.setSelected(true);
                break;
        }
    }

    private void clearModeSelection()
    {
        modeButton1.setSelected(false);
        modeButton2.setSelected(false);
        modeButton3.setSelected(false);
    }

    /**
     * Binds the confirm overlay's views from the container; showModeConfirm depends on them.
     */
    @Override
    protected void refreshDevices()
    {
        dialogLayout = (RelativeLayout) container.findViewById(R.id.device_popup_dialog);
        confirmButton = (Button) container.findViewById(R.id.confirmButton);
        cancelButton = (Button) container.findViewById(R.id.cancelButton);
        titleView = (TextView) container.findViewById(R.id.title);
    }


    @Override
    public void onDevicesUpdated(List<Integer> ids)
    {
        // Updates for other devices are ignored; for this one, events, selection and icon are all
        // refreshed.
        if(ids.contains(device.getId()))
        {
            getEvents();
            updateModeSelection();
            IconDevice.setIconFor(device, device.getIconSet(), device.getDeviceType(), device.getDeviceValue(), deviceIcon, getContext(), false, IconItem.IconSize.BIG);
        }
    }

    @Override
    public String getBaseUrl()
    {
        return "/ipad/smoke/device.html";
    }

    @Override
    protected String getReadableName()
    {
        return "Smoke Sensor Extended";
    }
}
