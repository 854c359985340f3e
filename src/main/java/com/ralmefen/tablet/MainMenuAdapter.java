/*
 * Drives the top menu list: every row is bound in getView by its position to an icon, a title, a
 * subtitle and a click handler. Most handlers log an analytics click, close the top navigation
 * through TopNavigationFragment.tryHideFloating and then ask MainActivity to switch page. Some handlers first
 * check controller state and show a toast instead of switching. Row 5 has its own layout with a
 * notification image, so the adapter reports two view types and inflates each view by its type.
 * refreshBadges makes the list rebind its rows.
 */
package com.ralmefen.tablet;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.homeNotifications.HcNotificationImageView;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.settings.SettingsDialog;

public class MainMenuAdapter extends ArrayAdapter<String> {
    /**
     * Owning activity. It is the context for inflation, the target of every page switch and the
     * argument TopNavigationFragment.tryHideFloating needs.
     */
    private final MainActivity mainActivity;

    public MainMenuAdapter(final MainActivity mainActivity) {
        // This layout is never used for inflation because getView builds cells through
        // createCellView. Nothing is added to the backing list, so row content depends only on
        // position.
        super(mainActivity, R.layout.cell_toplist_home_main_menu);
        this.mainActivity = mainActivity;
    }

    @Override
    public int getViewTypeCount() {
        // There are two cell layouts: type 0 for plain rows and type 1 for the notifications row.
        // The list keeps a recycle pool per type, so a recycled view always has the layout its
        // position expects.
        return 2;
    }

    @Override
    public int getItemViewType(final int position) {

        // Only position 5 maps to the notifications layout. This must stay in step with the
        // position 5 branch in getView, which looks up a view that exists only in that layout.
        if (position == 5) return 1;

        return 0;

    }


    /**
     * The view argument is ignored; the parameter only lets this method serve as an
     * OnClickListener.
     */
    private static void showComingSoon(final View v) {
        BaseApplication.getInstance().showToast(R.string.will_be_available_soon).show();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A view is inflated only when there is none to recycle. A recycled view still holds the
        // texts, image and listener of its last row, so each branch below rebinds them.
        if (convertView == null) {
            convertView = this.createCellView(position, parent);
        }

        final View.OnClickListener comingSoon = MainMenuAdapter::showComingSoon;

        final ImageView leftImage = (ImageView) convertView.findViewById(R.id.leftImg);
        final TextView nameTextView = (TextView) convertView.findViewById(R.id.itemName);
        final TextView descriptionTextView = (TextView) convertView.findViewById(R.id.description);
        final TextView badge = (TextView) convertView.findViewById(R.id.badge);
        // The default listener is set first, so a position with no branch of its own shows the
        // coming-soon toast instead of keeping the listener of the row this view was recycled
        // from.
        convertView.setOnClickListener(comingSoon);
        if (position != 5) badge.setVisibility(View.GONE);


        if (position == 0) {
            leftImage.setImageResource(R.drawable.home_icon1_80);
            nameTextView.setText(R.string.home_lower_case);
            descriptionTextView.setText(R.string.go_to_main_pulpit);
            convertView.setOnClickListener(this::onHomeClicked);
        } else if (position == 1) {
            leftImage.setImageResource(R.drawable.rooms_icon2_80);
            nameTextView.setText(R.string.rooms);
            descriptionTextView.setText(R.string.manage_your_rooms);
            convertView.setOnClickListener(this::onRoomsClicked);
        } else if (position == 2) {
            leftImage.setImageResource(R.drawable.energy_icon3_80);
            nameTextView.setText(R.string.energy_title);
            descriptionTextView.setText(R.string.manage_energy);
            convertView.setOnClickListener(this::onEnergyClicked);
        } else if (position == 3) {
            leftImage.setImageResource(R.drawable.cameras_icon4_80);
            nameTextView.setText(R.string.cameras);
            descriptionTextView.setText(R.string.manage_cameras);
            convertView.setOnClickListener(this::onCamerasClicked);
        } else if (position == 4) {
            leftImage.setImageResource(R.drawable.alarm_red);
            nameTextView.setText(R.string.SECURITY_VIEW_ALARM);
            descriptionTextView.setText(R.string.alarm_panel);
            convertView.setOnClickListener(this::onAlarmClicked);
        } else if (position == 5) {
            bindNotificationsCell(convertView, nameTextView, descriptionTextView);
        } else if (position == 6) {
            // The badge state is read fresh on every bind; refreshBadges is what triggers a rebind
            // after the update flag changes.
            badge.setVisibility(ServiceLocator.getInstance().getHcSession().isUpdateAvailable() ? View.VISIBLE : View.GONE);
            leftImage.setImageResource(R.drawable.settings_icon6_80);
            nameTextView.setText(R.string.settings_title);
            descriptionTextView.setText(R.string.customize_interface);
            convertView.setOnClickListener(this::onSettingsClicked);
        }


        return convertView;
    }


    /**
     * Navigation handlers share one order: hide the top navigation, switch the activity page, then
     * record a TOP_DIALOG click labelled with the section name.
     */
    private void onHomeClicked(final View view) {
        TopNavigationFragment.tryHideFloating(this.mainActivity);
        mainActivity.showMainPage();
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.HOME.name());

    }

    private void onRoomsClicked(final View view) {
        TopNavigationFragment.tryHideFloating(this.mainActivity);
        mainActivity.showAlarmPage();
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.ROOMS.name());

    }

    /**
     * The click is logged before the version check, so it is counted even when only the toast
     * appears and the navigation stays open.
     */
    private void onEnergyClicked(final View view) {
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.ENERGY.name());

        final boolean isHcVersionSupportedForEnergy = Connectivity.isVersion3907OrLater();

        if (isHcVersionSupportedForEnergy) {
            TopNavigationFragment.tryHideFloating(this.mainActivity);
            mainActivity.showClimatePage();
        } else {

            BaseApplication.getInstance().showToast(R.string.available_from_3_907).show();
        }
    }

    private void onCamerasClicked(final View view) {
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.CAMERAS.name());

        // The page switches only when the scene list from HomeCenterState has at least one entry.
        // With an empty list, the top navigation stays open and a toast is shown.
        if (HomeCenterState.getInstance().getScenes().size() > 0) {
            TopNavigationFragment.tryHideFloating(this.mainActivity);
            mainActivity.showSceneryPage();
        } else {
            BaseApplication.getInstance().showToast(R.string.no_cameras).show();
        }
    }

    private void onAlarmClicked(final View view) {
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.ALARMS.name());
        TopNavigationFragment.tryHideFloating(this.mainActivity);
        mainActivity.showLightsPage();
    }

    private void onSettingsClicked(final View view) {
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.SETTINGS.name());
        TopNavigationFragment.tryHideFloating(this.mainActivity);
        // The no-argument Handler posts to the calling thread's looper, which is the UI thread for
        // click callbacks. The settings dialog therefore opens 300 ms after the hide call, not
        // within it.
        new Handler().postDelayed(() -> openSettings(), 300);

    }

    private void openSettings() {
        // Opens the settings dialog on its MAIN page through the activity's dialogsManager.
        this.mainActivity.dialogsManager.showSettings(SettingsDialog.DialogPage.MAIN);
    }

    private View createCellView(final int position, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) this.mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The layout is chosen through getItemViewType, so the type reported to the list and the
        // layout inflated always agree. Passing parent with attachToRoot false only supplies
        // layout params; the list attaches the view itself.
        return (this.getItemViewType(position) == 0) ? inflater.inflate(R.layout.cell_toplist_home_main_menu, parent, false) : inflater.inflate(R.layout.cell_toplist_home_main_menu_notifications, parent, false);

    }


    private void bindNotificationsCell(final View convertView, final TextView nameTextView, final TextView descriptionTextView) {
        // Precondition: convertView must come from the notifications layout. For a type 0 cell,
        // findViewById returns null and the call on the next line fails.
        final HcNotificationImageView notificationCenterImage = (HcNotificationImageView) convertView.findViewById(R.id.imgLeftHcNotification);

        //sets state for center
        if (notificationCenterImage.isActive()) {
            notificationCenterImage.applyOfflineStyle();
        } else {
            notificationCenterImage.setBackgrounds(R.drawable.settings_icon7_0_80, R.drawable.settings_icon7_1_80);
        }

        nameTextView.setText(R.string.main_notifications);
        descriptionTextView.setText(R.string.main_notifications_subtitle);
        convertView.setOnClickListener(this::onNotificationsClicked);
    }


    private void onNotificationsClicked(final View v) {
        Analytics.getInstance().logEvent(AnalyticsCategory.CLICK, AnalyticsAction.TOP_DIALOG, Analytics.Section.NOTIFICATIONS.name());


        // Same order as the energy handler: analytics first, then a Connectivity check that
        // chooses between a page switch and a toast.
        if (Connectivity.isNotificationsSupported()) {
            TopNavigationFragment.tryHideFloating(this.mainActivity);
            mainActivity.showEnergyPage();

        } else {
            BaseApplication.getInstance().showToast(R.string.notifications_unavailable_for_hc3).show();
        }
    }

    @Override
    public int getCount() {
        // The row count is fixed at 7 and ignores the backing list. The list therefore asks
        // getView for positions 0 to 6.
        return 7;
    }

    void refreshBadges() {
        Logger.info("update checked, setting badges updateSettingsIcon " + ServiceLocator.getInstance().getHcSession().isUpdateAvailable());
        // notifyDataSetChanged makes the list call getView again for visible rows, which re-reads
        // isUpdateAvailable. The log line reads the same flag once more.
        this.notifyDataSetChanged();
    }
}
