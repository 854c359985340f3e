/*
 * Builds the settings popup over MainActivity, which shows either a main page of buttons and
 * switches or a container holding a StartFragment subclass tagged SETTINGS_FRAGMENT, and
 * cross-fades between the two. The constructor registers the dialog, inflates the layout and calls
 * setup(), which binds every control and picks the starting container from the DialogPage passed
 * in. The inner StartFragmentLoader presenter does the fragment work: onShown() makes it
 * create and commit the fragment for that page, and onBackPressed() brings back the main page
 * unless the fragment page is in front. Sub-pages are opened by writing the fragment's public
 * state field and calling showPage, so the fragment must already be committed under the tag before
 * the HC list, manage home or manage screen buttons do anything. Switch changes write straight to
 * the repository, sync manager or active HC system, with confirmation or info dialogs for
 * acceptance and SSID.
 */
package com.ralmefen.tablet.settings;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.addDevice.AddDevice.AddDeviceType;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.backend.fragments.FragmentVisibility;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.model.AlarmCommands;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.fingerprint.FingerprintHelper;
import com.ralmefen.logging.Logger;
import com.ralmefen.hc_wizard.common.RalmefenIdLoginBinder;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.hc_wizard.router.RalmefenIdSettingsRouterFromConfiguration;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.addDevice.AddDeviceController;
import com.ralmefen.tablet.dialogs.BaseDialogPresenter;
import com.ralmefen.tablet.dialogs.DialogController;
import com.ralmefen.tablet.dialogs.DialogInflater;
import com.ralmefen.tablet.dialogs.PopupSettings;
import com.ralmefen.tablet.hc_wizard.WizardFragmentRegistry;
import com.ralmefen.tablet.server.ManageServersFragment;
import com.ralmefen.tablet.server.StartFragment;

/**
 * Implements Contracts.ScreenController mostly by forwarding closing, hiding and showing to the
 * presenter; which page is visible is held only in the visibility of the two containers.
 */
public class SettingsDialog extends BaseDialog implements Contracts.ScreenController {

    private Button btnManageHome;
    /**
     * Created in the constructor before the layout is inflated; every ScreenController callback
     * below goes through it, so it is never null once construction finishes.
     */
    StartFragmentLoader presenter;
    private Button chooseCentralButton;
    private Button updateHcButton;
    private Button refreshDataButton;
    private Button turnOffButton;
    private Button wakeUpButton;
    /**
     * Only one of these two containers is meant to be shown at a time: setup() picks one by
     * dialogPage, and animateViewVisibility hides both before revealing its target.
     */
    View mainPageContainer = null;
    View manageCentralsContainer = null;
    View updateHcButtonContainer = null;
    View spareView = null;
    private TextView hcVersionView;
    private Button manageScreenButton;
    private CheckBox acceptanceCheckBox;
    /**
     * Kept as the MainActivity type passed to the constructor, for its fragment manager,
     * connection flags, dialog controller and wizard launchers.
     */
    private final MainActivity mainActivity;
    /**
     * Fixed at construction; decides which container setup() shows first and which fragment
     * StartFragmentLoader.onShown() commits.
     */
    DialogPage dialogPage;
    /**
     * These three are set through SettingsDialogInjector; setup() dereferences fingerprintHelper
     * and ralmefenIdClient, and refreshDevices() is the only call made before setup() in the
     * constructor.
     */
    protected HcWizardService hcWizardService;
    protected RalmefenIdClient ralmefenIdClient;
    private CheckBox pinCheckBox;
    protected FingerprintHelper fingerprintHelper;
    /**
     * MAIN and MANAGE_RODO_GAP_ACCEPTANCE open on the main page and load ManageServersFragment;
     * START loads StartFragment; NOT_CONNECTED loads ManageServersFragment with
     * setPendingScreen(7); MANAGE_HOME has no fragment case, so onShown() only logs a message and
     * commits nothing.
     */
    public enum DialogPage {
        MAIN,
        START,
        NOT_CONNECTED,
        MANAGE_HOME,
        MANAGE_RODO_GAP_ACCEPTANCE
    }

    public SettingsDialog(MainActivity activity, DialogController dialogController, DialogPage dialogPage) {
        super(activity);
        // Registration runs first so it is in place before the layout is inflated and setup()
        // reads the helper fields.
        refreshDevices();
        this.mainActivity = activity;
        this.dialogPage = dialogPage;
        // getSettings() later answers with these settings through the presenter: glow background,
        // no icon.
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder().setShowIcon(false).setType(PopupSettings.PopupType.BG_WITH_GLOW).build();
        presenter = new StartFragmentLoader(this, dialogController, settings);
        inflateDialogLayout();
        setup();
        // Any page other than MAIN starts with the inherited clickTarget invisible.
        if (this.dialogPage != DialogPage.MAIN) {
            clickTarget.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static so it can be called without a dialog reference; it acts only when a StartFragment is
     * attached under SETTINGS_FRAGMENT, and does nothing otherwise.
     */
    public static void resetSettingsFragment(MainActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        if (fragment != null && fragment instanceof StartFragment) {
            StartFragment startFragment = (StartFragment) fragment;
            startFragment.state = 6;
            startFragment.refreshView();
        }
    }

    public static void showDisconnectedDialog(MainActivity activity) {
        Logger.e("___ showDisconnected DialogConfiguration");
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        // With no StartFragment attached, the activity is asked to open a new settings dialog on
        // the START page later; otherwise the existing fragment switches page in place and no
        // dialog is opened.
        if (fragment == null || !((fragment instanceof StartFragment))) {
            activity.dialogsManager.showDialogDelayed(new SettingsDialog(activity, activity.dialogsManager, DialogPage.START));
            return;
        }
        StartFragment fr = (StartFragment) fragment;
        // Disconnected page
        fr.state = 7;
        fr.refreshView();
    }

    /**
     * Has the app's component fill the injected fields: the wizard service, the Ralmefen ID client
     * and the fingerprint helper.
     */
    private void refreshDevices() {
        App.getInstance().getAppComponent().inject(this);
    }

    /**
     * Protected so a subclass can use another layout; it runs before setup(), which looks every
     * view up in the inflated layout.
     */
    protected void inflateDialogLayout() {
        DialogInflater.inflateLayout(this, R.layout.dialog_configuration);
    }


    /**
     * Reads the outer dialog's fields directly, so its methods only work after setup() has found
     * the containers.
     */
    private class StartFragmentLoader extends BaseDialogPresenter {
        public StartFragmentLoader(Contracts.ScreenController screenController, DialogController dialogController, PopupSettings dialogSettings) {
            super(screenController, dialogController, dialogSettings);
        }

        @Override
        public void onBackPressed() {
            Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
            // Returns early while the fragment page is in front, so reopening never covers a
            // visible sub-page.
            if (isFragmentActive(fragment)) return;
            // From the fragment container it first returns to the main page; only when the main
            // page is already visible and activity.isConnectedToHc() is true does it call close().
            if (mainPageContainer.getVisibility() != View.VISIBLE) {
                showPage(R.id.settingsMainPageContainer);
            } else if (SettingsDialog.this.activity.isConnectedToHc()) {
                close();
            }
        }

        /**
         * Called from onShown(); on the dialog's first show it builds a fresh fragment for
         * dialogPage and commits it into the fragment container. replace() under the same tag
         * drops any earlier instance, so getStartFragment() finds the newest one.
         */
        @Override
        public void onShown() {
            if (((ViewGroup) manageCentralsContainer).getChildCount() > 0) return;
            StartFragment startFragment = null;
            FragmentManager sfm = mainActivity.getSupportFragmentManager();
            if (dialogPage == DialogPage.MAIN || (dialogPage == DialogPage.MANAGE_RODO_GAP_ACCEPTANCE)) {
                startFragment = new ManageServersFragment();
            }else if (dialogPage == DialogPage.START) {
                startFragment = new StartFragment();
            }
            else if (dialogPage == DialogPage.NOT_CONNECTED) {
                startFragment = new ManageServersFragment();
                ((ManageServersFragment) startFragment).setPendingScreen(7);
            } else {
                BaseApplication.ignoreMessage("Start fragment initialization error. Fragment is null, not supported page.");
                return;
            }

            // Both links are set before the transaction so they are in place whenever the fragment
            // begins using them.
            startFragment.setServerListener(SettingsDialog.this);
            startFragment.setOnManageHomeListener(createManageHomeListener());
            FragmentTransaction transaction = sfm.beginTransaction();
            transaction.replace(R.id.settingsManageCentralsContainer, startFragment, "SETTINGS_FRAGMENT");

            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state; any exception is logged and the method carries on.
            try {
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                BaseApplication.logException(e);
            }

            // Scrolling is deferred because the commit above runs later on the main thread and the
            // target views may not be laid out yet.
            if (dialogPage == DialogPage.MANAGE_RODO_GAP_ACCEPTANCE) scheduleScrollToRodoGap();
        }

        /**
         * Each callback logs an analytics action with a category and ADD or DELETE, then hands the
         * matching AddDeviceType to performAddDeviceAction, which checks permission and
         * connection.
         */
        private ManageHomeView.ManageHomeListener createManageHomeListener() {
            return new ManageHomeView.ManageHomeListener() {
                @Override
                public void onAddDevice() {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, Analytics.AnalyticsAction.ADD, "from settings");
                    SettingsDialog.this.performAddDeviceAction(AddDeviceType.ADD_DEVICE);
                }

                @Override
                public void onRemoveDevice() {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.DEVICE, Analytics.AnalyticsAction.DELETE, "from settings");
                    SettingsDialog.this.performAddDeviceAction(AddDeviceType.DELETE_DEVICE);
                }

                @Override
                public void onAddRoom() {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.ROOM, Analytics.AnalyticsAction.ADD, "from settings");
                    SettingsDialog.this.performAddDeviceAction(AddDeviceType.ADD_ROOM);
                }

                @Override
                public void onRemoveRoom() {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.ROOM, Analytics.AnalyticsAction.DELETE, "from settings");
                    SettingsDialog.this.performAddDeviceAction(AddDeviceType.DELETE_ROOM);
                }

                @Override
                public void onAddSection() {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.SECTION, Analytics.AnalyticsAction.ADD, "from settings");
                    SettingsDialog.this.performAddDeviceAction(AddDeviceType.ADD_SECTION);
                }

                @Override
                public void onRemoveSection() {
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.SECTION, Analytics.AnalyticsAction.DELETE, "from settings");
                    SettingsDialog.this.performAddDeviceAction(AddDeviceType.DELETE_SECTION);
                }
            };
        }

        private void scheduleScrollToRodoGap() {
            final ScrollView scrollView = (ScrollView) findViewById(R.id.configurationScrollView);
            final StartFragmentLoader presenter = this;
            // A 100 ms delay on the scroll view gives the pending layout pass time to finish;
            // before layout, getBottom() reads 0 and the scroll would not move.
            scrollView.postDelayed(() -> presenter.scrollToRodoGap(scrollView), 100);
        }

        private void scrollToRodoGap(ScrollView scrollView) {
            final View target = findViewById(R.id.rodoGapContainer);
            // Smooth-scrolls vertically to the bottom edge of rodoGapContainer as reported by
            // getBottom(), with no horizontal movement.
            scrollView.smoothScrollTo(0, target.getBottom());
        }
    }

    /**
     * The stored flag is applied before the listener is attached on the first call, so that
     * setChecked does not open the dialog. On the re-call after the dialog closes the old listener
     * is still attached: a box left checked while the flag is false is unchecked and
     * onAcceptanceChanged writes false once more.
     */
    private void setupAcceptanceCheckBox() {
        acceptanceCheckBox = findViewById(R.id.settingsWidgetAcceptance);
        final boolean isAcceptanceEnabled = ServiceLocator.getInstance().getSyncManager().isAcceptanceEnabled();
        acceptanceCheckBox.setChecked(isAcceptanceEnabled);

        acceptanceCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAcceptanceChanged(buttonView, isChecked));
    }

    /**
     * Checking only opens the confirmation dialog, and the flag becomes true just when its accept
     * button is pressed; unchecking writes false at once with no dialog.
     */
    private void onAcceptanceChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            showAcceptanceDialog();
        } else {
            ServiceLocator.getInstance().getSyncManager().setAcceptanceEnabled(false);
        }
    }

    /**
     * The two buttons and the cancel listener decide the stored value, and the dismiss listener
     * rereads it into the box, so a rejected or cancelled dialog leaves the box unchecked. A
     * DialogException from build() is only logged.
     */
    private void showAcceptanceDialog() {
        try {
            ConfirmDialog confirmDialog = new ConfirmDialog.AlertDialogBuilder(
                    mainActivity, R.style.hc_wizard_dialog, R.string.rodo_gap_fhud_widget_content_tablet)
                    .addButton(new DialogButton(
                            getResources().getString(R.string.rodo_gap_fhud_widget_cancel),
                            () -> rejectAcceptance()))
                    .addButton(new DialogButton(
                            getResources().getString(R.string.rodo_gap_fhud_widget_accept),
                            () -> acceptAcceptance()))
                    .build();

            confirmDialog.setOnCancelListener(dialog -> onAcceptanceDialogCancel(dialog));
            confirmDialog.setOnDismissListener(dialog -> onAcceptanceDialogDismiss(dialog));
            confirmDialog.show();
        } catch(DialogException e) {
            BaseApplication.logException(e);
        }
    }

    private static void rejectAcceptance() {
        ServiceLocator.getInstance().getSyncManager().setAcceptanceEnabled(false);
    }

    private static void acceptAcceptance() {
        ServiceLocator.getInstance().getSyncManager().setAcceptanceEnabled(true);
    }

    /**
     * Cancelling with back or an outside touch counts as a rejection.
     */
    private static void onAcceptanceDialogCancel(DialogInterface dialog) {
        ServiceLocator.getInstance().getSyncManager().setAcceptanceEnabled(false);
    }

    /**
     * Runs after every close path, button presses included, so the checkbox ends up matching the
     * stored flag.
     */
    private void onAcceptanceDialogDismiss(DialogInterface dialog) {
        setupAcceptanceCheckBox();
    }

    @Override
    protected void setup() {
        super.setup();

        updateHcButton = container.findViewById(R.id.updateHc);
        hcVersionView = container.findViewById(R.id.hcVersion);
        updateHcButtonContainer = container.findViewById(R.id.hcUpdateLayout);
        mainPageContainer = container.findViewById(R.id.settingsMainPageContainer);
        manageCentralsContainer = container.findViewById(R.id.settingsManageCentralsContainer);

        // MAIN and MANAGE_RODO_GAP_ACCEPTANCE start on the main page; START, NOT_CONNECTED and
        // MANAGE_HOME start on the fragment container.
        if (dialogPage == DialogPage.MAIN || dialogPage == DialogPage.MANAGE_RODO_GAP_ACCEPTANCE) {
            mainPageContainer.setVisibility(View.VISIBLE);
            manageCentralsContainer.setVisibility(View.GONE);
        } else {
            mainPageContainer.setVisibility(View.GONE);
            manageCentralsContainer.setVisibility(View.VISIBLE);
        }

        setupFingerprintCheckBox((ViewGroup) mainPageContainer);

        chooseCentralButton = container.findViewById(R.id.chooseCentralButton);
        // When activity.isConnectedToHc() is true the button shows the active HC system's serial, otherwise
        // the choose label; refreshMainPage() repeats this whenever the main page is shown again.
        if (activity.isConnectedToHc()) {
            chooseCentralButton.setText(HcSystemManager.getActiveHcSystem().getHcSerial());
        } else {
            chooseCentralButton.setText(R.string.choose);
        }
        chooseCentralButton.setOnClickListener(v -> SettingsDialog.this.onHcListClicked(v));

        refreshDataButton = container.findViewById(R.id.refreshDataButton);
        refreshDataButton.setOnClickListener(v -> onRefreshDataClicked(v));

        setupRalmefenIdLogin();

        turnOffButton = container.findViewById(R.id.turnOff);
        turnOffButton.setOnClickListener(v -> onTurnOffClicked(v));

        wakeUpButton = container.findViewById(R.id.wakeUp);
        wakeUpButton.setOnClickListener(v -> onWakeUpClicked(v));

        btnManageHome = container.findViewById(R.id.manageHome);
        btnManageHome.setOnClickListener(v -> onManageHomeClicked(v));

        manageScreenButton = (Button) container.findViewById(R.id.manageScreenButton);
        manageScreenButton.setOnClickListener(v -> onManageScreenClicked(v));

        // Only alpha is animated here, to fully transparent; visibility is left unchanged.
        if (!mainActivity.isConnectedToHc()) {
            clickTarget.animate().alpha(0f);
        }

        updateHcVersionText();
        updateHcUpdateVisibility();
        updateHcButton.setOnClickListener(v -> onUpdateHcClicked(v));

        setupSsidCheckBox();

        // Kept in a field because onShown() resets it from repository.isPinProtected() every
        // time content is shown.
        pinCheckBox = (CheckBox) container.findViewById(R.id.settingsAppPinSlide);
        setupPinCheckBox();

        setupAcceptanceCheckBox();
    }

    /**
     * Acts only when the settings fragment exists: it switches the fragment to the HC list page
     * and cross-fades to the fragment container, where showPage also asks the fragment to animate
     * the change.
     */
    private void onHcListClicked(View v) {
        StartFragment fragment = getStartFragment();
        if (fragment != null) {
            Analytics.getInstance().trackScreen("Settings (Home Center list)");
            // Home Center list page
            fragment.state = 8;
            showPage(R.id.settingsManageCentralsContainer);
        }
    }

    /**
     * Sets the repository's refresh-data flag, stops the API listener, schedules a restart and
     * ends the process with System.exit(2), so nothing after it runs and all state is rebuilt on
     * the next start.
     */
    private void onRefreshDataClicked(View v) {
        repository.setRefreshDataMode(true);
        ServiceLocator.getInstance().getApiListener().stopListening();
        // Restart the app so all data is loaded again
        ((BaseApplication) activity.getApplication()).scheduleRestart();
        System.exit(2);
    }

    /**
     * Sends the command unconditionally; refreshMainPage() disables this button and the wake-up
     * one while mainActivity.isConnectedToHc() is false.
     */
    private static void onTurnOffClicked(View v) {
        AlarmCommands.getInstance().turnOffAlarm();
    }

    private static void onWakeUpClicked(View v) {
        AlarmCommands.getInstance().wakeUpAllDevices();
    }

    /**
     * Same steps as onHcListClicked, opening the manage home page instead.
     */
    private void onManageHomeClicked(View v) {
        StartFragment fragment = getStartFragment();
        if (fragment != null) {
            Analytics.getInstance().trackScreen("Settings (Manage Home)");
            // Manage home page
            fragment.state = 10;
            showPage(R.id.settingsManageCentralsContainer);
        }
    }

    /**
     * Same steps as onHcListClicked, opening the manage screen page instead.
     */
    private void onManageScreenClicked(View v) {
        StartFragment fragment = getStartFragment();
        if (fragment != null) {
            Analytics.getInstance().trackScreen("Settings (Manage Screen)");
            // Manage screen page
            fragment.state = 11;
            showPage(R.id.settingsManageCentralsContainer);
        }
    }

    private void onUpdateHcClicked(View v) {
        mainActivity.showHcUpdateFlow();
    }

    /**
     * The checked state is set before any listener exists, so it raises no event. When fingerprint
     * is unavailable no listener is attached and the box is dimmed to half alpha and disabled;
     * availability is reported to analytics on each setup.
     */
    private void setupFingerprintCheckBox(ViewGroup mainPageContainer) {
        CheckBox fingerprintCheckBox = (CheckBox) mainPageContainer.findViewById(R.id.settingsFingerprint);

        setFingerprintChecked(fingerprintCheckBox, HcSystemManager.getActiveHcSystem());

        if (fingerprintHelper.isFingerprintAvailable()) {
            setupFingerprintControl(fingerprintCheckBox);
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.FINGERPRINT, Analytics.AnalyticsAction.AVAILABLE, String.valueOf(true));
        } else {
            setCheckBoxEnabled(fingerprintCheckBox, false);
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.FINGERPRINT, Analytics.AnalyticsAction.AVAILABLE, String.valueOf(false));
        }
    }

    /**
     * Returns null when mainActivity or its fragment manager is null, or when nothing is tagged
     * SETTINGS_FRAGMENT.
     */
    private StartFragment getStartFragment() {
        return mainActivity != null && mainActivity.getSupportFragmentManager() != null ? (StartFragment) mainActivity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT") : null;
    }

    /**
     * Takes a container view id: the main page id refreshes and fades in the main page; any other
     * id asks the fragment to animate its page change and fades in the fragment container. The
     * soft keyboard is hidden first in both cases.
     */
    public void showPage(int containerVisible) {
        UiUtils.hideKeyboard(activity, clickTarget);
        if (R.id.settingsMainPageContainer == containerVisible) {
            refreshMainPage();
            animateViewVisibility(mainPageContainer, true);
        } else {
            StartFragment fragment = getStartFragment();
            if (fragment != null) {
                fragment.animatePageChange(false);
            }
            animateViewVisibility(manageCentralsContainer, true);
        }
    }

    /**
     * The label is the hc_version string, a space and the settings version, plus " beta" when
     * getBeta() is true; without activity.isConnectedToHc() it is emptied.
     */
    private void updateHcVersionText() {
        if (activity.isConnectedToHc()) {
            String versionMessage = getResources().getString(R.string.hc_version);
            final String versionText = versionMessage + " " + HomeCenterState.getInstance().getSettings().getSoftVersion();
            String beta = HomeCenterState.getInstance().getSettings().getBeta() ? " beta" : "";
            hcVersionView.setText(versionText + beta);
        } else {
            hcVersionView.setText("");
        }
    }

    /**
     * Visible only while the HC session reports an available update; this is evaluated in setup()
     * only, not by refreshMainPage().
     */
    private void updateHcUpdateVisibility() {
        updateHcButtonContainer.setVisibility(ServiceLocator.getInstance().getHcSession().isUpdateAvailable() ? View.VISIBLE : View.GONE);
    }

    /**
     * The stored value is applied before the listener, so opening the dialog never shows the SSID
     * info alert.
     */
    private void setupSsidCheckBox() {
        CheckBox ssidCheckBox = (CheckBox) container.findViewById(R.id.settingsSSIDConnectingSlide);
        ssidCheckBox.setChecked(repository.getUseSsid());
        ssidCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsDialog.this.onSsidChanged(buttonView, isChecked));
    }

    /**
     * The repository is written on every change; turning the option on also shows an alert whose
     * OK button only closes it.
     */
    private void onSsidChanged(CompoundButton buttonView, boolean isChecked) {
        repository.setUseSsid(isChecked);
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.SSID_CONNECTION, Analytics.AnalyticsAction.CHANGE, String.valueOf(isChecked));
        if (isChecked) {
            showSsidInfoDialog();
        }
    }

    private void setupPinCheckBox() {
        pinCheckBox.setChecked(repository.isPinProtected());
        pinCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> SettingsDialog.this.onPinChanged(buttonView, isChecked));
    }

    /**
     * Turning on stores nothing here and leaves PIN setup to the dialog controller; onShown()
     * later resyncs the box from the repository. Turning off stores false at once.
     */
    private void onPinChanged(CompoundButton buttonView, boolean isChecked) {
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.PIN_SETTING, Analytics.AnalyticsAction.CHANGE, String.valueOf(isChecked));
        if (isChecked) {
            mainActivity.dialogsManager.showSetAppPin();
        } else {
            repository.setPinProtection(false);
        }
    }

    private void setFingerprintChecked(CheckBox fingerprintCheckBox, HcSystem hcSystem) {
        // True only when an HC serial is set, the active system has a PIN configured and
        // fingerprint is available; for example a set serial and configured PIN without a usable
        // sensor still gives false.
        boolean isChecked = !isHcSerialSet() || !hcSystem.isPinConfigured() ? false : fingerprintHelper.isFingerprintAvailable();
        fingerprintCheckBox.setChecked(isChecked);
    }

    private void setupFingerprintControl(CheckBox fingerprintCheck) {
        fingerprintCheck.setOnCheckedChangeListener((b, v) -> onFingerprintChanged(b, v));
    }

    /**
     * Checking opens fingerprint setup; unchecking calls setPin with an empty string on the active
     * HC system. Analytics gets the new value in both cases.
     */
    private void onFingerprintChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mainActivity.dialogsManager.showFingerprintScanner();
        } else {
            HcSystemManager.getActiveHcSystem().setPin("");
        }
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.FINGERPRINT, Analytics.AnalyticsAction.CHANGE, String.valueOf(isChecked));
    }

    private void setCheckBoxEnabled(CheckBox wakeUpAfterFailCheck, boolean enable) {
        // Disabled boxes are drawn at half alpha, enabled ones at full alpha.
        float alpha = enable ? 1 : 0.5f;
        wakeUpAfterFailCheck.setAlpha(alpha);
        wakeUpAfterFailCheck.setEnabled(enable);
    }

    /**
     * Runs each time the main page is shown. Row alpha (1 or 0.1) and the three action buttons both
     * follow isConnectedToHc().
     */
    private void refreshMainPage() {
        float alpha;
        if (activity.isConnectedToHc()) {
            chooseCentralButton.setText(HcSystemManager.getActiveHcSystem().getHcSerial());
            alpha = 1f;
        } else {
            chooseCentralButton.setText(R.string.choose);
            alpha = 0.1f;
        }
        updateHcVersionText();

        mainPageContainer.findViewById(R.id.settingsRefreshDataContainer).setAlpha(alpha);
        mainPageContainer.findViewById(R.id.hcNameAndVersion).setAlpha(alpha);
        mainPageContainer.findViewById(R.id.hcUpdateLayout).setAlpha(alpha);

        mainPageContainer.findViewById(R.id.settingsRefreshDataContainer).setEnabled(false);
        mainPageContainer.findViewById(R.id.settingsTurnOffAlarmContainer).setAlpha(alpha);
        mainPageContainer.findViewById(R.id.settingsWakeUpContainer).setAlpha(alpha);

        refreshDataButton.setEnabled(mainActivity.isConnectedToHc());
        turnOffButton.setEnabled(mainActivity.isConnectedToHc());
        wakeUpButton.setEnabled(mainActivity.isConnectedToHc());

    }

    /**
     * Fade-in brings v to the front at alpha 0, makes it visible and animates to 1; at the end
     * both containers go GONE and v is made VISIBLE again, leaving only v shown. Fade-out animates
     * to 0 and then hides v. setListener replaces any listener set earlier on v's animator.
     */
    public void animateViewVisibility(final View v, boolean isVisible) {
        if (isVisible) {
            v.bringToFront();
            v.setAlpha(0);
            v.setVisibility(View.VISIBLE);
            v.animate().alpha(1f).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    SettingsDialog.this.mainPageContainer.setVisibility(View.GONE);
                    SettingsDialog.this.manageCentralsContainer.setVisibility(View.GONE);
                    v.setVisibility(View.VISIBLE);
                }
            });
        } else {
            v.animate().alpha(0).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    v.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showSsidInfoDialog() {
        new AlertDialog.Builder(mainActivity, AlertDialog.THEME_HOLO_DARK)
                .setMessage(R.string.settings_ssid_info_alert_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> SettingsDialog.onSsidInfoOk(dialog, which)).show();
    }

    /**
     * True only when activity.isConnectedToHc() is true and the active system's serial is neither null nor
     * empty.
     */
    private boolean isHcSerialSet() {
        return activity.isConnectedToHc() && HcSystemManager.getActiveHcSystem().getHcSerial() != null && !HcSystemManager.getActiveHcSystem().getHcSerial().equals("");
    }

    private static void onSsidInfoOk(DialogInterface dialog, int which) {
    }

    /**
     * Registers again and resumes the tagged fragment whenever the dialog window attaches;
     * onDetachedFromWindow undoes both.
     */
    @Override
    protected void onAttachedToWindow() {
        BaseApplication.logCustom("DIALOG", "onAttachedToWindow");
        BaseApplication.getEventBus().register(this);
        super.onAttachedToWindow();
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        if (fragment != null) {
            fragment.onResume();
        }
    }

    /**
     * Reverse of attach: unregister and pause the fragment before the superclass detaches.
     */
    @Override
    protected void onDetachedFromWindow() {
        BaseApplication.logCustom("DIALOG", "onDetached");
        BaseApplication.getEventBus().unregister(this);
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAGMENT");
        if (fragment != null) {
            fragment.onPause();
        }
        super.onDetachedFromWindow();
    }

    /**
     * True while the fragment container is visible and either no fragment exists or the fragment
     * reports itself visible; onBackPressed() then leaves the dialog as it is.
     */
    protected boolean isFragmentActive(Fragment fragment) {
        boolean isFragmentActive = manageCentralsContainer.getVisibility() == View.VISIBLE && (fragment == null || ((FragmentVisibility) fragment).isFragmentVisible());
        return isFragmentActive;
    }


    @Override
    public PopupSettings getSettings() {
        return presenter.getSettings();
    }

    /**
     * Permission is checked before connection, so a user without permission gets that toast even
     * when offline. On success it prepares the add-device flow, activates the AddDeviceController
     * and closes this dialog.
     */
    private void performAddDeviceAction(AddDeviceType type) {
        if (!mainActivity.hasAddDevicePermission()) {
            BaseApplication.getInstance().showToast(R.string.add_device_no_permission).show();
        } else if (!mainActivity.isConnectedToHc()) {
            BaseApplication.getInstance().showToast(R.string.not_connected_to_hc).show();
        } else {
            mainActivity.prepareAddDevice(type);
            ((AddDeviceController) mainActivity.addDeviceController).setActive(true);
            close();
        }
    }

    @Override
    public void close() {
        UiUtils.hideKeyboard(activity, clickTarget);
        presenter.close();
    }

    /**
     * Event-bus handler, called while the dialog is registered: rebinds the login text for the
     * newly active HC and sets the configure button's listener again.
     */
    public void onEventMainThread(EventTypes.HcChangedEvent event) {
        setupRalmefenIdLogin();
    }

    /**
     * Called from setup() and on every HcChangedEvent; setting the click listener again replaces
     * the previous one.
     */
    private void setupRalmefenIdLogin() {
        Button configureRalmefenId = container.findViewById(R.id.ralmefenIdSettingsConfigure);
        configureRalmefenId.setOnClickListener(v -> onCloseClick(v));

        TextView loginText = container.findViewById(R.id.ralmefenIdLogin);
        RalmefenIdLoginBinder.bindLoginText(loginText, ralmefenIdClient.getLoginStatus());
    }

    /**
     * Starts the ID wizard with a router and callbacks built from this dialog's context,
     * hcWizardService and ralmefenIdClient, then hides this dialog's content so the wizard is in
     * front.
     */
    private void onCloseClick(View v) {
        mainActivity.showWizard(new RalmefenIdSettingsRouterFromConfiguration(new WizardFragmentRegistry(getContext())),
                new HcWizardCallbacks(hcWizardService, ralmefenIdClient));
        hide();
    }

    @Override
    public void hide() {
        UiUtils.hideKeyboard(activity, clickTarget);
        presenter.hide();
    }

    @Override
    public boolean isBeingClosed() {
        return presenter.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean isBeingClosed) {
        presenter.setIsBeingClosed(isBeingClosed);
    }

    @Override
    public void onBackPressed() {
        presenter.onBackPressed();
    }

    @Override
    public void onShown() {
        presenter.onShown();
        pinCheckBox.setChecked(repository.isPinProtected());
    }

    @Override
    protected String getReadableName() {
        return "Settings";
    }
}
