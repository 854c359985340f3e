/*
 * Drives the bottom menu bar of the main screen. It wires the home, energy, camera, settings and
 * notification buttons to one click handler, which opens a page or dialog on MainActivity and
 * records an analytics event. It also shows a badge when an update is available. When
 * UiUtils.shouldHideMenu is true, the container is hidden and no buttons are bound, so those
 * fields stay null; later code guards with the same check or a null test. As a backend lifecycle
 * listener, it forwards resume and pause to the notification button and refreshes the badge on
 * resume.
 */
package com.ralmefen.tablet.customViews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.homeNotifications.HcNotificationImageView;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.settings.SettingsDialog;

public class BottomMenuControl implements App2.BackendLifecycle {
    private HcNotificationImageView notificationImage;
    MainActivity activity;
    ViewGroup container;
    ImageButton homeButton;
    ImageButton energyButton;
    ImageButton cameraButton;
    ImageButton settingsButton;
    TextView badgeView;

    /**
     * clickListener is already set when handed to the buttons here, because Java runs field
     * initializers right after the superclass constructor and before this body.
     */
    public BottomMenuControl(MainActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;

        if (UiUtils.shouldHideMenu()) {
            container.setVisibility(View.GONE);
        } else {
            this.container.setVisibility(View.VISIBLE);
            homeButton = (ImageButton) container.findViewById(R.id.buttonHome);
            energyButton = (ImageButton) container.findViewById(R.id.buttonEnergy);
            cameraButton = (ImageButton) container.findViewById(R.id.buttonCamera);
            settingsButton = (ImageButton) container.findViewById(R.id.buttonSettings);

            badgeView = (TextView) container.findViewById(R.id.settingsBadge);

            homeButton.setOnClickListener(clickListener);
            energyButton.setOnClickListener(clickListener);
            cameraButton.setOnClickListener(clickListener);
            settingsButton.setOnClickListener(clickListener);

            setupNotificationButton(container);
            updateBadgeVisibility();
        }
    }

    /**
     * A single method reference shared by every menu button; onMenuButtonClick tells them apart by
     * view id.
     */
    View.OnClickListener clickListener = this::onMenuButtonClick;

    /**
     * Each branch first performs its action and then tracks a CLICK event under BOTTOM_MENU, using
     * the menu item's enum name as the label. An unrecognized id only shows the
     * will-be-available-soon toast and records nothing.
     */
    private void onMenuButtonClick(View view) {
        if (view.getId() == R.id.buttonHome) {
            activity.showAlarmPage();
            Analytics.getInstance().logEvent(
                    AnalyticsCategory.CLICK,
                    AnalyticsAction.BOTTOM_MENU,
                    Analytics.MenuItem.ROOMS.name());
        } else if (view.getId() == R.id.buttonSettings) {
            activity.dialogsManager.showSettings(SettingsDialog.DialogPage.MAIN);

            Analytics.getInstance().logEvent(
                    AnalyticsCategory.CLICK,
                    AnalyticsAction.BOTTOM_MENU,
                    Analytics.MenuItem.SETTINGS.name());
        } else if (view.getId() == R.id.buttonCamera) {
            openCameras();

            Analytics.getInstance().logEvent(
                    AnalyticsCategory.CLICK,
                    AnalyticsAction.BOTTOM_MENU,
                    Analytics.MenuItem.CAMERAS.name());
        } else if (view.getId() == R.id.buttonEnergy) {
            openEnergy();

            Analytics.getInstance().logEvent(
                    AnalyticsCategory.CLICK,
                    AnalyticsAction.BOTTOM_MENU,
                    Analytics.MenuItem.ENERGY.name());
        } else if (view.getId() == R.id.buttonHcNotification) {
            showNotificationsUnavailable();

            Analytics.getInstance().logEvent(
                    AnalyticsCategory.CLICK,
                    AnalyticsAction.BOTTOM_MENU,
                    Analytics.MenuItem.NOTIFICATIONS.name());
        } else {
            showSectionUnavailable();
        }
    }

    /**
     * The notification button must exist in the container layout. It gets the offline style when
     * isActive returns true and the two button backgrounds otherwise, and it shares the menu click
     * listener.
     */
    private void setupNotificationButton(ViewGroup container) {
        notificationImage = (HcNotificationImageView) container.findViewById(R.id.buttonHcNotification);
        if (notificationImage.isActive()) {
            notificationImage.applyOfflineStyle();
        } else {
            notificationImage.setBackgrounds(R.drawable.button7_0_10i, R.drawable.button7_1_10i);
        }

        notificationImage.setOnClickListener(clickListener);
    }

    private void updateBadgeVisibility() {
        // Repeats the hide check because badgeView is only bound when the menu is shown; without
        // it, a hidden menu would dereference a null badge.
        if (!UiUtils.shouldHideMenu()) {
            badgeView.setVisibility(ServiceLocator.getInstance().getHcSession().isUpdateAvailable()
                    ? View.VISIBLE : View.GONE);
        }
    }

    private void showSectionUnavailable() {
        BaseApplication.getInstance().showToast(R.string.will_be_available_soon).show();
    }

    private void showNotificationsUnavailable() {
        // When notifications are supported this opens the energy page; otherwise it shows the
        // notifications-unavailable toast.
        if (!Connectivity.isNotificationsSupported()) {
            BaseApplication.getInstance().showToast(R.string.notifications_unavailable_for_hc3).show();
        } else {
            activity.showEnergyPage();
        }
    }

    private void openEnergy() {
        // Opens the climate page only when Connectivity reports version 3907 or later; otherwise a
        // toast says the page is available from that version.
        if (Connectivity.isVersion3907OrLater()) {
            activity.showClimatePage();
        } else {
            BaseApplication.getInstance().showToast(R.string.available_from_3_907).show();
        }
    }

    private void openCameras() {
        // Reads the scene list from HomeCenterState: with at least one scene the scenery page
        // opens, and with an empty list the no-cameras toast shows.
        if (HomeCenterState.getInstance().getScenes().size() > 0) {
            activity.showSceneryPage();
        } else {
            BaseApplication.getInstance().showToast(R.string.no_cameras).show();
        }
    }

    @Override
    public void onResume() {
        // notificationImage is null when the menu is hidden, so the lifecycle calls are skipped in
        // that case.
        if (notificationImage != null) {
            notificationImage.onResume();
        }
        // The badge is re-read on each resume, so an update that became available while paused is
        // shown.
        refreshBadge();
    }

    public void refreshBadge() {
        updateBadgeVisibility();
    }

    @Override
    public void onPause() {
        if (notificationImage != null) {
            notificationImage.onPause();
        }

        Logger.info("ControlBottomMenu onPause");
    }
}
