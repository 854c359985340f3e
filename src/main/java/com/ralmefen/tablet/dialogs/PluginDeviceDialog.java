/*
 * Builds the device dialog for a plugin profile. The constructor records an analytics event and
 * attaches a sidebar control and a main panel to views in the inflated layout. It also chooses
 * which title view the panel drives, based on screen size. Value updates are forwarded to both the
 * panel and the sidebar.
 */
package com.ralmefen.tablet.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.baseControls.BaseControl;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.model.Profile;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.customViews.PluginControl;
import com.ralmefen.tablet.theme.ControlButtonDialog;

import java.util.List;

public class PluginDeviceDialog extends DeviceDialogBase {
    private final Profile pluginDevice;
    private PluginControl sidebar;
    private final ControlButtonDialog pluginPanel;

    public PluginDeviceDialog(App2 context, DialogController controller, Profile profile) {
        super(context, controller, profile);
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, AnalyticsAction.PLUGIN_VIEW_ENTERED, "");
        pluginDevice = profile;
        // These lookups expect container to already hold the dialog_device_plugin layout chosen in
        // initViews once the base constructor has returned.
        ViewGroup sidebarContainer = container.findViewById(R.id.pluginSidebar);
        sidebar = new PluginControl(context, sidebarContainer, null, pluginDevice, BaseControl.Placement.OTHER);


        ViewGroup dialogContainer = container.findViewById(R.id.pluginContainer);
        ImageView img = container.findViewById(R.id.pluginDeviceImageView);

        TextView title = container.findViewById(R.id.dialogTitle);
        TextView smallTitle = container.findViewById(R.id.dialogTitleSideBar);

        // On big screens the sidebar title is hidden and the top title stays. On other sizes the
        // whole top container is hidden and the panel is given the sidebar title instead, so only
        // one title view is visible.
        if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG) {
            smallTitle.setVisibility(View.GONE);
        } else {
            container.findViewById(R.id.dialogDeviceTopContainer).setVisibility(View.GONE);
            title = smallTitle;
        }
        ScrollView scrollView = (ScrollView) container.findViewById(R.id.fragmentPluginScrollView);
        ProgressBar progressBar = (ProgressBar) container.findViewById(R.id.pluginProgressBar);

        // The panel receives whichever title view survived the screen-size check above, along with
        // the scroll view, progress bar and image from the same layout.
        pluginPanel = new ControlButtonDialog(context, dialogContainer, pluginDevice, title, null, scrollView, progressBar, img);
    }

    @Override
    protected void initViews() {
        setLayout(R.layout.dialog_device_plugin);
    }

    @Override
    public void onDevicesUpdated(List<Integer> updatedDevices) {
        // The panel gets the list of changed ids, while the sidebar refreshes on every call, even
        // when the list does not include this device.
        pluginPanel.update(updatedDevices);
        sidebar.refresh();
    }

    @Override
    protected String getReadableName() {
        return "Plugins (Dialog)";
    }
}
