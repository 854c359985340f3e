/*
 * Hosts the tablet UI: a top bar with home, back and shortcut buttons, a page area where cached
 * fragments are swapped under one tag, and a second container where wizard flows run. Page
 * navigation uses the class's own back stack of BackStackEntry objects rather than the
 * FragmentManager's. At creation it wires the dialog controllers, power monitor and credentials
 * handler, then lets the startup checker choose a wizard or the main page. After the hub's JSON
 * loads, it rebuilds the fragment cache and picks wizard or app. Alarm state from the device
 * manager drives top bar colour fades, a blinking overlay and a countdown title.
 */
package com.ralmefen.tablet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.addDevice.flow.DeviceLocation;
import com.ralmefen.backend.api.ApiResponse;
import com.ralmefen.backend.api.AutoconnectResult;
import com.ralmefen.backend.api.DeviceApi;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.api.HubConnection;
import com.ralmefen.backend.api.auth.CredentialsHandler;
import com.ralmefen.backend.api.auth.UserCredentialsListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.flow.BackHandler;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.AnimationEndListener;
import com.ralmefen.backend.helpers.DeviceHelper;
import com.ralmefen.backend.helpers.DeviceLookup;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.ViewTreeUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.TrackedAction;
import com.ralmefen.backend.helpers.analytics.Analytics.NavigationAction;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.dispatch.requests.GetRequest;
import com.ralmefen.dispatch.results.HcStatusResult;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.flow.Condition;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.flow.FlowScreen;
import com.ralmefen.flow.FragmentWireframe;
import com.ralmefen.hc_wizard.HcSession;
import com.ralmefen.hc_wizard.StartupFlowChecker;
import com.ralmefen.hc_wizard.UpdateChecker;
import com.ralmefen.hc_wizard.controllers.AddDeviceCallbacks;
import com.ralmefen.hc_wizard.controllers.HcWizardCallbacks;
import com.ralmefen.hc_wizard.controllers.UpdateController;
import com.ralmefen.hc_wizard.controllers.WizardController;
import com.ralmefen.hc_wizard.reminder.ReminderScheduler;
import com.ralmefen.hc_wizard.results.AddDeviceResult;
import com.ralmefen.hc_wizard.results.CancelledResult;
import com.ralmefen.hc_wizard.results.ContinueResult;
import com.ralmefen.hc_wizard.results.RalmefenIdLoginResult;
import com.ralmefen.hc_wizard.results.HcChangedResult;
import com.ralmefen.hc_wizard.results.HcNotInNewRemoteResult;
import com.ralmefen.hc_wizard.router.RalmefenIdRouter;
import com.ralmefen.hc_wizard.router.RalmefenIdSettingsRouter;
import com.ralmefen.hc_wizard.router.GenericRouter;
import com.ralmefen.hc_wizard.router.HcUpdateRouter;
import com.ralmefen.hc_wizard.router.ResultFragmentResolver;
import com.ralmefen.hc_wizard.router.WelcomeRouter;
import com.ralmefen.hc_wizard.router.WizardRouter;
import com.ralmefen.hc_wizard.services.HcWizardService;
import com.ralmefen.logging.Logger;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.NetworkError;
import com.ralmefen.network.errors.UnauthorizedError;
import com.ralmefen.tablet.addDevice.AddDeviceBackgrounds;
import com.ralmefen.tablet.addDevice.AddDeviceController;
import com.ralmefen.tablet.apkExpansion.ApkExpansionUtils;
import com.ralmefen.tablet.customViews.FullscreenCameraDialog;
import com.ralmefen.tablet.customViews.SimpleTopBar;
import com.ralmefen.tablet.customViews.TopBarButton;
import com.ralmefen.tablet.dialogs.DialogController;
import com.ralmefen.tablet.settings.SettingsDialog;
import com.ralmefen.tablet.hc_wizard.WizardFragmentRegistry;
import com.ralmefen.tablet.hc_wizard.fid_reminder.RalmefenIdNotificationReceiver;
import com.ralmefen.tablet.home.AlarmFragment;
import com.ralmefen.tablet.home.HomeInfoFragment;
import com.ralmefen.tablet.home.CamerasFragment;
import com.ralmefen.tablet.home.EnergyFragment;
import com.ralmefen.tablet.home.EventsFragment;
import com.ralmefen.tablet.home.MainFragment;
import com.ralmefen.tablet.home.RoomFragment;
import com.ralmefen.tablet.home.HcNotificationsFragment;
import com.ralmefen.tablet.home.SecondaryMainFragment;
import com.ralmefen.tablet.home.RoomsFragment;
import com.ralmefen.tablet.popups.PopupNotifier;
import com.ralmefen.tablet.power.AlarmHelper;
import com.ralmefen.tablet.power.ArmDisarmSelector;
import com.ralmefen.tablet.power.LoggingHelper;
import com.ralmefen.tablet.power.NoOpHelper;
import com.ralmefen.tablet.power.PowerMonitor;
import com.ralmefen.tablet.power.Refreshable;
import com.ralmefen.tablet.power.SwipeListener;
import com.ralmefen.tablet.power.ViewUtils;
import com.ralmefen.tablet.services.SetupWizardService;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends App2 implements UserCredentialsListener,
    ChangeNotifier.ChangeListener, Contracts.StateQuery, Refreshable {

  /**
   * Top bar mode derived from DeviceQuery.AlarmState in updateAlarmState; setAlarmState compares
   * against the stored value so the same mode is never animated twice in a row.
   */
  public enum AlarmState {
    NONE, ALARM, ARM
  }

  /**
   * Created on the main thread in onCreate; used to post the credentials toast, the delayed
   * new-device dialog and the delayed top bar menu back onto the UI thread.
   */
  public Handler uiHandler;
  /**
   * Cached thread pool created in onCreate and exposed publicly; it grows and reuses threads on
   * demand.
   */
  public ExecutorService executor;
  /**
   * Built in onCreate over floatingDialogContainer.
   */
  public ListViewsHolder floatingDialogs;
  public LayoutInflater inflater;
  /**
   * Main dialog controller over dialogsContainer; the home button only hides its dialogs when one
   * is open, and back presses outside a wizard are offered to consumeBack before anything else.
   */
  public DialogController dialogsManager;
  public PowerMonitor powerMonitor;
  /**
   * Mode whose animations were last started; it is null until the first setAlarmState call, so
   * that first call always animates, because null equals no enum value.
   */
  public AlarmState alarmState;
  protected ArmDisarmSelector armDisarmSelector;
  protected HcWizardService hcWizardService;
  protected RalmefenIdClient ralmefenIdClient;
  protected SetupWizardService setupWizardService;
  View fragmentsOverlay;
  Button homeButton;
  Button backButton;

  /**
   * Cleared when both top bar buttons are pressed together, so releasing each button does not also
   * fire its click; the next release of that button re-enables it instead of clicking.
   */
  boolean homeClickEnabled = true;
  boolean backClickEnabled = true;

  /**
   * Number of fingers currently down across the home and back buttons, shared through
   * topBarTouchListener; reaching 2 fires the two-key gesture.
   */
  int touchDownCount = 0;

  // kept for layout tweaks of the top bar, currently not read
  float topBarScale = 1.0F;
  float topBarTranslationX = 0.0F;
  float topBarTranslationY = 0.0F;

  /**
   * One instance per page class, reused on every visit so pages keep their state; resetFragments
   * replaces every entry except MainFragment.
   */
  HashMap<Class, Fragment> fragmentCache = new HashMap<>();
  /**
   * App-managed navigation history: showFragment pushes, handleBackActions pops and reshows the
   * new top, or the main fragment once it is empty.
   */
  ArrayList<BackStackEntry> backStack = new ArrayList<>();

  /**
   * Pairs a page fragment with the marker it was first shown with, so going back can hand the same
   * marker to showFragment again.
   */
  public class BackStackEntry {
    Fragment fragment = null;
    Contracts.EventMarker marker = null;

    public BackStackEntry(Fragment f, Contracts.EventMarker m) {
      fragment = f;
      marker = m;
    }
  }

  View.OnClickListener homeClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
      onHomeButtonClick(arg0);
    }
  };

  /**
   * An open dialog turns the press into only hiding dialogs. Otherwise, if
   * TopNavigationFragment.hideIfVisible returns false and the page is not busy, the main page is shown
   * and the whole back stack is dropped. The going-back flag is false only when leaving
   * HomeInfoFragment, the same rule handleBackActions uses.
   */
  private void onHomeButtonClick(final View view) {
    if (dialogsManager.getTopDialog() != null) {
      dialogsManager.closeTopDialog();
    } else if (!TopNavigationFragment.hideIfVisible(this) && !isFragmentBusy()) {
      if (getCurrentFragment() instanceof HomeInfoFragment) {
        BaseFragment.setGoingBack(false);
      } else {
        BaseFragment.setGoingBack(true);
      }
      showMainPage();
      clearBackStack();
    }
  }

  View.OnClickListener backClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
      onBackButtonClick(arg0);
    }
  };

  private void onBackButtonClick(final View view) {
    goBack();
  }

  View.OnTouchListener topBarTouchListener = new View.OnTouchListener() {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
      return onTopBarTouch(v, event);
    }
  };

  /**
   * Shared by both buttons and returns false so they keep their default touch handling. Trace:
   * home down (count 1), back down (count 2) fires onTwoKeyGesture and clears both flags;
   * releasing home (count 1) re-enables home without clicking; releasing back (count 0) does the
   * same for back.
   */
  private boolean onTopBarTouch(final View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        touchDownCount++;
        BaseApplication.logVerbose("MotionEvent.ACTION_DOWN: " + touchDownCount);
        // both top bar buttons pressed at once
        if (touchDownCount == 2) {
          homeClickEnabled = false;
          backClickEnabled = false;
          onTwoKeyGesture();
        }
        break;
      }
      case MotionEvent.ACTION_UP: {
        touchDownCount--;
        BaseApplication.logVerbose("MotionEvent.ACTION_UP: " + touchDownCount);

        // A click is reported only when the finger is released inside the button's bounds, so
        // sliding off the button cancels it.
        if (v == homeButton) {
          if (homeClickEnabled && UiUtils.isPointInView(event.getX(), event.getY(), homeButton)) {
            trackNavigation(NavigationAction.HOME_BUTTON_CLICKED);
            homeClickListener.onClick(v);
          } else {
            homeClickEnabled = true;
          }
        } else if (v == backButton) {
          // Same rule as home: the click fires only when released inside the back button and its
          // flag was not cleared by a two-button press.
          if (backClickEnabled && UiUtils.isPointInView(event.getX(), event.getY(), backButton)) {
            trackNavigation(NavigationAction.TOP_BAR_BACK_BUTTON_PRESSED);
            backClickListener.onClick(v);
          } else {
            backClickEnabled = true;
          }
        }
        break;
      }
      default:
        break;
    }
    return false;
  }

  /**
   * Casts whatever App2.getInstance returns; if that is another App2 subclass the cast throws
   * ClassCastException.
   */
  public static MainActivity getInstance() {
    return (MainActivity) App2.getInstance();
  }

  /**
   * Shows a toast with custom text and image. A running AnimationDrawable is stopped before the
   * image is swapped, and the new drawable is started if it is an AnimationDrawable. Any exception
   * while building the view falls back to a plain toast with the same title.
   */
  public static void showToast(Activity act, int titleId, int imgId) {
    try {
      LayoutInflater inflater = act.getLayoutInflater();
      View layout = inflater.inflate(R.layout.toast_layout,
          (ViewGroup) act.findViewById(R.id.toast_layout_root));

      TextView text = (TextView) layout.findViewById(R.id.toastTextView);
      text.setText(titleId);
      ImageView imageView = (ImageView) layout.findViewById(R.id.toastImageView);
      if (imageView.getDrawable() != null && imageView.getDrawable() instanceof AnimationDrawable) {
        ((AnimationDrawable) imageView.getDrawable()).stop();
      }
      imageView.setImageResource(imgId);
      if (imageView.getDrawable() instanceof AnimationDrawable) {
        ((AnimationDrawable) imageView.getDrawable()).start();
      }

      // The stock toast from makeToast is kept for its placement and timing; its children are
      // removed and the inflated layout takes their place (a text toast without a view of its own
      // gets the layout as its view).
      Toast toast = BaseApplication.getInstance().makeToast("", Toast.LENGTH_SHORT);
      ViewGroup v = (ViewGroup) toast.getView();
      if (v == null) {
        toast.setView(layout);
      } else {
        v.removeAllViews();
        v.addView(layout);
      }
      toast.show();
    } catch (Exception e) {
      BaseApplication.logException(e);
      BaseApplication.getInstance().showToast(titleId).show();
    }
  }

  /**
   * Second dialog controller over pinDialogContainer; it shares the topOverlay view with
   * dialogsManager.
   */
  private DialogController pinDialogsManager;

  public DialogController getPinDialogs() {
    return pinDialogsManager;
  }

  /**
   * A "RODO" intent reaching the already running activity marks the flag and opens the settings
   * page at once, whereas onCreate only marks it and leaves showMainPage's checkRodoGapAcceptance
   * to open it later.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if ("RODO".equals(intent.getAction())) {
      setRodoPending(true);
      dialogsManager.showSettings(SettingsDialog.DialogPage.MANAGE_RODO_GAP_ACCEPTANCE);
    }
  }

  private ViewGroup dialogsContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null instead of savedInstanceState stops the framework from restoring old fragments,
    // so every page comes from the fresh fragment cache built below.
    super.onCreate(null);
    // Runs first because later steps in onCreate read the injected fields hcWizardService,
    // ralmefenIdClient and setupWizardService.
    App.getInstance().getAppComponent().inject(this);
    // the device queries of the pages and controls work on this activity and the HC's client
    HomeCenterState.getInstance().setApiClient(new DeviceQuery(this, ServiceLocator.getInstance().getApiClient()));

    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    setContentView(R.layout.activity_main);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    setCurrentActivity(this);
    loggingHelper = new LoggingHelper();

    inflater = getLayoutInflater();
    resetToplistFlags();
    floatingDialogs = new ListViewsHolder(this, (ViewGroup) findViewById(R.id.floatingDialogContainer));

    uiHandler = new Handler();
    noOpHelper = new NoOpHelper(this);
    // The handler gets an empty completion action; credential prompts reach this activity through
    // onUserCredentialsNeeded via the listener set on the next line.
    ServiceLocator.getInstance().setCredentialsHandler(new CredentialsHandler(noOpHelper, ralmefenIdClient, () -> { }));
    ServiceLocator.getInstance().getRalmefenIdClient().getSession().setCredentialsListener(this);
    powerMonitor = new PowerMonitor(uiHandler);

    dialogsContainer = (ViewGroup) findViewById(R.id.dialogsContainer);

    ViewGroup pinContainer = (ViewGroup) findViewById(R.id.pinDialogContainer);
    // Both controllers share the topOverlay view; only their dialog containers differ.
    dialogsManager = new DialogController(this, dialogsContainer, (ViewGroup) findViewById(R.id.topOverlay));
    pinDialogsManager = new DialogController(this, pinContainer, (ViewGroup) findViewById(R.id.topOverlay));
    popupNotifier = new PopupNotifier(setupWizardService);

    initTopBar();

    fragmentsOverlay = findViewById(R.id.fragmentsOverlay);
    // true creates a new MainFragment along with the other pages; later resets pass false to keep
    // the existing one.
    initFragmentCache(true);
    BaseFragment.skipAnimationCount = 1;

    final ViewGroup layout = (ViewGroup) findViewById(R.id.activityContainer);
    // One-shot listener: the container height is known only after the first layout, so it waits,
    // removes itself, then sets the list height. Example: a 800 px container and a 72 px top menu
    // give 728.
    layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_menu_height);
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        BaseFragment.setListHeight(layout.getHeight() - topBarHeight);
      }
    });

    executor = Executors.newCachedThreadPool();

    activityTracker.attach(this);

    Analytics.getInstance().stopTimer(Analytics.Timer.APP_LAUNCH_TIMER.name(), Analytics.Status.SUCCESS);
    // Runs after the top bar and fragment cache exist because the normal-start branch calls
    // showMainPage straight away.
    initWizardContainer();

    addDeviceController = new AddDeviceController(this, new AddDeviceBackgrounds(), new DeviceApi());

    // Cold start with a "RODO" intent only marks the flag; the settings page opens when
    // showMainPage runs.
    if ("RODO".equals(getIntent().getAction())) {
      setRodoPending(true);
    }
  }

  @Override
  protected HcWizardService getWizardService() {
    return hcWizardService;
  }

  /**
   * Power monitor and updates stop before super.onPause; unregistering from the event bus keeps
   * the onEventMainThread handlers from running while paused.
   */
  @Override
  protected void onPause() {
    powerMonitor.stop();
    pauseUpdates();
    super.onPause();
    BaseApplication.getEventBus().unregister(this);
    FullscreenCameraDialog.dismissInstance();
  }

  /**
   * Mirrors onPause in reverse: super first, then event bus registration, power monitor and
   * updates.
   */
  @Override
  protected void onResume() {
    super.onResume();
    BaseApplication.getEventBus().register(this);
    powerMonitor.start();
    resumeUpdates();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // The connection monitor stops only here; nothing in onStart or onResume in this class
    // restarts it.
    connectionMonitor.stop();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Posted through uiHandler so the toast is always built on the main thread, whichever thread
   * reports the need.
   */
  @Override
  public void onUserCredentialsNeeded() {
    uiHandler.post(new Runnable() {
      @Override
      public void run() {
        showCredentialsNeededToast();
      }
    });
  }

  private void showCredentialsNeededToast() {
    Toast.makeText(this, getResources().getString(R.string.user_credentials_needed_toast), Toast.LENGTH_LONG)
        .show();
  }

  View wizardContainerRoot;

  /**
   * The startup checker picks one of four paths. The ID-login, welcome and update branches call
   * startWizard, which shows its flow without the container-switch animation; the update branch
   * passes a null status. Only the normal start hides the wizard container and shows the main
   * page.
   */
  private void initWizardContainer() {
    wizardContainerRoot = findViewById(R.id.secondFragmentsContainerRoot);
    ServiceLocator.getInstance().getStartupFlowChecker().check(new StartupFlowChecker.StartupListener() {
      @Override
      public void onRalmefenIdFlow() {
        Logger.logEvent("Starting RalmefenID flow");
        startWizard(new RalmefenIdRouter(new WizardFragmentRegistry(MainActivity.this)),
            new HcWizardCallbacks(hcWizardService, ralmefenIdClient));
      }

      @Override
      public void onWelcomeFlow() {
        Logger.log("Starting Welcome flow");
        startWizard(new WelcomeRouter(new WizardFragmentRegistry(MainActivity.this)),
            new HcWizardCallbacks(hcWizardService, ralmefenIdClient));
      }

      @Override
      public void onUpdateFlow(UpdateInfo update, boolean canSkip) {
        Logger.log("Starting Update flow");
        UpdateController controller = createUpdateController(update, canSkip, null);
        startWizard(new HcUpdateRouter(new WizardFragmentRegistry(MainActivity.this)), controller);
      }

      @Override
      public void onNormalStart() {
        Logger.log("Starting app normally");
        wizardContainerRoot.setVisibility(View.GONE);
        wizardVisible = false;
        showMainPage();
      }
    });
  }

  /**
   * Animates the first view in from zero scale with an overshoot over 300 ms while the second
   * fades out, grows to 1.3 and ends GONE. It runs in both directions: with the wizard as the
   * first view the current page is paused once the body is gone; with the body first the page is
   * resumed.
   */
  protected void switchWizardAndBody(final View wizardContainer, final View mainContainer) {
    wizardContainer.setVisibility(View.VISIBLE);
    mainContainer.setVisibility(View.VISIBLE);

    ViewHelper.setScaleY(wizardContainer, .0f);
    ViewHelper.setScaleX(wizardContainer, .0f);
    ViewHelper.setAlpha(wizardContainer, .0f);

    ViewPropertyAnimator.animate(wizardContainer).alpha(1).scaleY(1).scaleX(1)
        .setInterpolator(new OvershootInterpolator(1.15f)).setDuration(300).setListener(new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        // Runs only when the body is the view coming in; MainFragment is left alone, any other
        // page gets onResume.
        if (!isWizardContainer(wizardContainer)) {
          Logger.log("resume current fragment");
          if (getCurrentFragment() != null && getCurrentFragment().getClass() != MainFragment.class) {
            getCurrentFragment().onResume();
          }
        }
      }
    });
    ViewPropertyAnimator.animate(mainContainer).alpha(.0f).scaleY(1.3f).scaleX(1.3f)
        .setInterpolator(new DecelerateInterpolator()).setDuration(300).setListener(new AnimationEndListener() {
      @Override
      public void onAnimationEnd(Animator animation) {
        mainContainer.setVisibility(View.GONE);
        // Pauses the current page only when the wizard is the view coming in, after the body has
        // been hidden.
        if (isWizardContainer(wizardContainer) && getCurrentFragment() != null) {
          Logger.log("pause current fragment");
          getCurrentFragment().onPause();
        }
      }
    });
  }

  private boolean isWizardContainer(View wizardContainer) {
    return wizardContainer == this.wizardContainerRoot;
  }

  /**
   * Set by showWizard, startWizard and showWizardContainer, cleared by hideWizard and at flow end;
   * routes back presses to the wizard branch.
   */
  private boolean wizardVisible;
  /**
   * Set when a wizard opens right after connecting, so the welcome animation runs when that wizard
   * is hidden instead of on connect.
   */
  private boolean welcomeAnimationPending;

  /**
   * Plays a pending welcome animation, animates the body back, empties the wizard fragment
   * container and posts HcChangedEvent before acting on the result. Results are checked in order:
   * HcNotInNewRemoteResult disconnects, ContinueResult resumes the flow, a result named
   * "RalmefenIDSettingsRouterFromConfiguration" opens settings, otherwise a pending add-device reset
   * is cleared and opens settings.
   */
  private void hideWizard(FlowResult result) {
    if (welcomeAnimationPending) {
      Logger.log("back actions wizard was loaded after connection but before mainfragment so show welcome animation");
      welcomeAnimationPending = false;
      playWelcomeAnimation();
    }
    wizardVisible = false;

    RelativeLayout bodyContainer = (RelativeLayout) findViewById(R.id.bodyContainer);
    switchWizardAndBody(bodyContainer, wizardContainerRoot);
    clearWizardContainer();
    BaseApplication.logCustom("dialog", "hideWizard()");
    BaseApplication.getEventBus().post(new EventTypes.HcChangedEvent());

    if (result instanceof HcNotInNewRemoteResult) {
      Logger.logEvent("MainActivity HcNotInNewRemote");
      onDisconnected();
    } else if (result instanceof ContinueResult) {
      getWizardController().continueFlow();
    } else if ("RalmefenIDSettingsRouterFromConfiguration".equals(result.getValue())) {
      Logger.logEvent("ShowSettings");
      dialogsManager.showSettings(SettingsDialog.DialogPage.MAIN);
    } else if (((AddDeviceController) addDeviceController).isResetRequired()) {
      ((AddDeviceController) addDeviceController).setResetRequired(false);
      dialogsManager.showSettings(SettingsDialog.DialogPage.MAIN);
    }
  }

  /**
   * Walks every view under the wizard root and empties each one with the secondFragmentsContainer
   * id; such a view is cast to FrameLayout.
   */
  private void clearWizardContainer() {
    for (View v : ViewTreeUtils.flatten(wizardContainerRoot)) {
      if (v.getId() == R.id.secondFragmentsContainer) {
        ((FrameLayout) v).removeAllViews();
      }
    }
  }

  /**
   * Marks the wizard visible, starts the flow, then plays the switch animation from body to
   * wizard.
   */
  public void showWizard(FlowScreen screen, Condition condition) {
    wizardVisible = true;

    RelativeLayout bodyContainer = (RelativeLayout) findViewById(R.id.bodyContainer);
    showWizardFlow(screen, condition);
    switchWizardAndBody(wizardContainerRoot, bodyContainer);
  }

  /**
   * Same as showWizard but without the switch animation; showWizardFlow itself makes the container
   * visible.
   */
  public void startWizard(FlowScreen screen, Condition condition) {
    wizardVisible = true;

    showWizardFlow(screen, condition);
  }

  /**
   * Only animates the wizard container in; no flow is started, so callers set up the controller or
   * add-device state first.
   */
  public void showWizardContainer() {
    wizardVisible = true;

    RelativeLayout bodyContainer = (RelativeLayout) findViewById(R.id.bodyContainer);
    switchWizardAndBody(wizardContainerRoot, bodyContainer);
  }

  private boolean simpleTopBarShown;

  public boolean isSimpleTopBarShown() {
    return simpleTopBarShown;
  }

  /**
   * Makes the wizard root visible and points the simple top bar's back at goBack, with the back
   * button shown.
   */
  private void showTopBar() {
    simpleTopBarShown = true;
    wizardContainerRoot.setVisibility(View.VISIBLE);
    SimpleTopBar top = (SimpleTopBar) findViewById(R.id.simpleTopBar);
    top.setOnBackClickListener(() -> onTopBarBackClick());
    top.setOnHomeClickListener(() -> onTopBarHomeClick());
    top.showBackButton();
  }

  private void onTopBarBackClick() {
    Logger.log("back button clicked");
    UiUtils.hideKeyboard(this, this.getCurrentFocus());
    goBack();
  }

  private static void onTopBarHomeClick() {
    Logger.log("home button clicked");
  }

  /**
   * Clears the login-required flag before reloading the current page against the current hub.
   */
  private void onRalmefenIdFlowFinished() {
    Logger.logEvent("onFlowFinished: UserLoggedInToRalmefenID");
    ServiceLocator.getInstance().getRalmefenIdClient().getSession().setLoginRequired(false);
    reloadFragment(getCurrentFragment(), HcSystemManager.getActiveHcSystem());
  }

  private FragmentWireframe wireframe;

  /**
   * Each call builds a new wireframe over secondFragmentsContainer with the saved
   * wizardFragmentState, starts a controller that reports its end to onWizardFlowFinished, then
   * stores it. The home button is set by router type, and the simple top bar's back goes to
   * goBack.
   */
  public void showWizardFlow(FlowScreen screen, Condition condition) {
    wireframe = new FragmentWireframe(getSupportFragmentManager(), wizardFragmentState, R.id.secondFragmentsContainer);
    wireframe.setAnimations(R.anim.wizard_slide_in_from_right, R.anim.wizard_slide_out_to_left,
        R.anim.fade_in, R.anim.fade_out);

    WizardController controller = new WizardController(wireframe, result -> onWizardFlowFinished(result),
        () -> hideKeyboard(), getWizardHost(), this, this);
    controller.start(screen, condition);
    setWizardController(controller);

    setupHomeButtonForFlow(screen);
    wizardContainerRoot.setVisibility(View.VISIBLE);
    getSimpleTopBar().setOnBackClickListener(() -> onWizardBackClick());
  }

  /**
   * AddDeviceResult returns early, leaving the wizard shown and the controller set so the
   * add-device flow continues in the same container. A hub change or a finished update renews
   * the hub session (no update pending) before the wizard is hidden; the controller reference is
   * cleared last.
   */
  private void onWizardFlowFinished(FlowResult result) {
    Logger.logEvent("onFlowFinished");
    if (result instanceof RalmefenIdLoginResult) {
      onRalmefenIdFlowFinished();
    }

    Logger.logHighlight("FLOW FINISHED in MainActivity, hide wizard, show main page");

    if (result instanceof AddDeviceResult) {
      prepareAddDevice(AddDevice.AddDeviceType.ADD_DEVICE_OR_CAMERA);
      return;
    }

    if (result instanceof HcChangedResult) {
      ServiceLocator.getInstance().setHcSession(new HcSession(HcSystemManager.getActiveHcSystem(), false));
    } else if ("HcUpdateRouter".equals(result.getValue())) {
      ServiceLocator.getInstance().setHcSession(new HcSession(HcSystemManager.getActiveHcSystem(), false));
      ViewUtils.onHcUpdateFinished(this);
    }

    hideWizard(result);

    // When hcLoading is set the main page is left for the loading path to show.
    if (!hcLoading) {
      showMainPage();
    }

    wizardVisible = false;
    setWizardController((WizardController) null);
  }

  private void hideKeyboard() {
    UiUtils.hideKeyboard(this, getCurrentFocus());
  }

  private void onWizardBackClick() {
    Logger.log("back button clicked");
    goBack();
  }

  /**
   * RalmefenIdRouter turns home into an exit warning; RalmefenIdSettingsRouter and all other routers make
   * home close the wizard. For WizardRouter and HcUpdateRouter the condition is cast to
   * UpdateController, which matches the controllers built by the update and post-connect paths.
   */
  private void setupHomeButtonForFlow(FlowScreen screen) {
    if (screen instanceof RalmefenIdRouter) {
      simpleTopBarShown = false;
      setHomeButtonWarning();
    } else if (screen instanceof RalmefenIdSettingsRouter) {
      ((HcWizardCallbacks) getWizardController().getCondition()).setHomeClosesWizard(true);
      setHomeButtonCloseWizard();
    } else {
      simpleTopBarShown = true;
      // home button exits the wizard from any of its screens
      setHomeButtonCloseWizard();
    }
    if (screen instanceof WizardRouter || screen instanceof HcUpdateRouter) {
      ((UpdateController) wizardController.getCondition()).setHcSystem(HcSystemManager.getActiveHcSystem());
    }
  }

  /**
   * Prepares add-device state and shows the wizard container with the switch animation.
   */
  public void addDevice(AddDevice.AddDeviceType type) {
    prepareAddDevice(type);
    showWizardContainer();
  }

  /**
   * Installs AddDeviceCallbacks as the controller, presets the room and heating zone on the
   * location, then hides the main dialog container and its dialogs behind the wizard.
   */
  public void addDeviceWithZone(AddDevice.AddDeviceType type, Room room, HeatingZone zone, final Device newDevice) {
    prepareAddDevice(type);
    setWizardController(new AddDeviceCallbacks(result -> onAddDeviceFlowFinished(newDevice, result)));

    addDeviceController.getLocation().setRoom(room);
    addDeviceController.getLocation().setHeatingZone(zone);
    showWizardContainer();
    dialogsContainer.setVisibility(View.GONE);
    dialogsManager.closeTopDialog();
  }

  /**
   * Clears the controller and dialogs, then shows the new device's dialog 300 ms later on the UI
   * thread.
   */
  private void onAddDeviceFlowFinished(final Device newDevice, FlowResult result) {
    setWizardController((WizardController) null);
    dialogsManager.closeTopDialog();
    uiHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        showNewDevice(newDevice);
      }
    }, 300L);
  }

  private void showNewDevice(Device newDevice) {
    dialogsManager.showNewDevice(newDevice);
  }

  /**
   * Copies the app-wide wizard flag into the add-device controller, clears the return screen and
   * shows the simple top bar.
   */
  public void prepareAddDevice(AddDevice.AddDeviceType type) {
    addDeviceController.setWizardActive(App2.getInstance().isWizardActive());
    addDeviceController.setType(type);
    addDeviceController.setReturnScreen((Class) null);
    showTopBar();
  }

  private void setHomeButtonCloseWizard() {
    Logger.log("setHomeButtonCloseWizard");
    getSimpleTopBar().setOnHomeClickListener(() -> closeWizardFromHome());
  }

  private void closeWizardFromHome() {
    getWizardController().close();
  }

  private void setHomeButtonWarning() {
    Logger.log("setHomeButtonWarning");
    getSimpleTopBar().setOnHomeClickListener(() -> onHomeWarningClick());
  }

  private void onHomeWarningClick() {
    Logger.log("home button clicked");
    showWizardExitWarning();
  }

  /**
   * Neither branch shows the main page itself; both hide progress, and the update branch opens the
   * update wizard, which reads its info from the update checker rather than these callback
   * arguments.
   */
  public void checkUpdateThenMain() {
    ServiceLocator.getInstance().getUpdateChecker().check(new UpdateChecker.Listener() {
      @Override
      public void onUpdateAvailable(UpdateInfo updateInfo, boolean canSkip) {
        showHcUpdateFlow();
        showProgress(false);
      }

      @Override
      public void onNoUpdate() {
        showProgress(false);
      }
    });
  }

  private void resetToplistFlags() {
    ToplistFragment.initialized = false;
  }

  /**
   * Order fixes the position index passed to onTopBarButtonClick, the key in buttonPositions, the
   * entry name logged to analytics and the order of topBarItems.
   */
  final int[] topBarButtonIds = new int[]{
      R.id.topBarLightsButton,
      R.id.topBarTemperatureButton,
      R.id.topBarScenesButton,
      R.id.topBarMainMenuBlueButton,
      R.id.topBarBlindsButton,
      R.id.topBarAlarmsButton, };

  public ArrayList<TopBarButton> topBarItems = new ArrayList<>();
  @SuppressLint("UseSparseArrays")
  HashMap<Integer, Integer> buttonPositions = new HashMap<>();

  private ViewGroup topBarContainer;
  private TextView titleTextView;
  private View mainMenuBlueButton,
      mainMenuGreenButton,
      mainMenuRedButton,
      mainMenuOverlay;

  /**
   * Wraps each shortcut in a TopBarButton in id order. Lights, blinds and alarms get a swipe
   * listener whose taps are reported through playClickSound; the other shortcuts use a plain click
   * listener.
   */
  private void initTopBar() {
    topBarContainer = (ViewGroup) findViewById(R.id.topBarContainer);
    homeButton = (Button) findViewById(R.id.topBarHomeButton);
    homeButton.setOnTouchListener(topBarTouchListener);
    backButton = (Button) findViewById(R.id.topBarBackButton);
    backButton.setOnTouchListener(topBarTouchListener);

    for (int i = 0; i < topBarButtonIds.length; i++) {
      final int b = i;
      final View a = topBarContainer.findViewById(topBarButtonIds[i]);
      topBarItems.add(new TopBarButton(this, a));

      // lights, blinds and alarms can also be switched by a swipe
      if (a.getId() == R.id.topBarLightsButton ||
          a.getId() == R.id.topBarBlindsButton ||
          a.getId() == R.id.topBarAlarmsButton) {
        // Swipe right switches the group on, swipe left off; a tap reaches playClickSound, which
        // plays the sound and opens the menu for that position.
        a.setOnTouchListener(new SwipeListener(this, true) {
          @Override
          public void onSwipeLeft() {
            onTopBarItemToggle(a, false);
          }

          @Override
          public void onSwipeRight() {
            onTopBarItemToggle(a, true);
          }

          @Override
          public void playClickSound() {
            super.playClickSound();
            onTopBarButtonClick(b, a);
          }
        });
      } else {
        a.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            onTopBarButtonAction(b, v);
          }
        });
      }
    }

    // Button positions exist only after layout, so centres are computed once on the first pass and
    // the listener removed.
    topBarContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        computeTopBarCenters();
        topBarContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });

    this.titleTextView = (TextView) findViewById(R.id.mainActivityTitleTextView);
    mainMenuBlueButton = findViewById(R.id.topBarMainMenuBlueButton);
    mainMenuGreenButton = findViewById(R.id.topBarMainMenuGreenButton);
    mainMenuRedButton = findViewById(R.id.topBarMainMenuRedButton);
    mainMenuOverlay = findViewById(R.id.topBarMainMenuOverlay);
  }

  private void onTopBarButtonAction(int videoShortcutButtonPosition, View v) {
    onTopBarButtonClick(videoShortcutButtonPosition, v);
  }

  /**
   * The blue main-menu button is measured through its parent. x is the centre, e.g. left 300 and
   * width 120 give 360. An open dialog is hidden first and the menu opens 375 ms later; otherwise
   * it opens at once. Badges are refreshed either way.
   */
  public void onTopBarButtonClick(final int videoShortcutButtonPosition, View v) {
    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.CLICK, Analytics.AnalyticsAction.TOP_DIALOG,
        getResources().getResourceEntryName(topBarButtonIds[videoShortcutButtonPosition]));
    if (v.getId() == R.id.topBarMainMenuBlueButton) {
      v = (View) v.getParent();
    }

    final int x = v.getLeft() + v.getWidth() / 2;

    if (dialogsManager.isDialogOpen()) {
      dialogsManager.closeTopDialog();
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showTopBarMenu(x, videoShortcutButtonPosition);
        }
      }, 375L);
    } else {
      TopNavigationFragment.showFloatingDialog(this, x, videoShortcutButtonPosition);
    }
    updateTopBarBadges();
  }

  private void showTopBarMenu(int x, int videoShortcutButtonPosition) {
    TopNavigationFragment.showFloatingDialog(this, x, videoShortcutButtonPosition);
  }

  /**
   * Same centre rule as onTopBarButtonClick, stored per position index; the blue button again uses
   * its parent.
   */
  public void computeTopBarCenters() {
    for (int i = 0; i < topBarButtonIds.length; i++) {
      View a = topBarContainer.findViewById(topBarButtonIds[i]);
      if (a.getId() == R.id.topBarMainMenuBlueButton) {
        a = (View) a.getParent();
      }
      buttonPositions.put(i, a.getLeft() + a.getWidth() / 2);
    }
  }

  /**
   * Acts on the section stored under Integer.MAX_VALUE. Alarm devices are armed on a right swipe
   * and disarmed on a left one. Lights and blinds vibrate for 25 ms, are set to 100 when active or
   * 0 otherwise, and confirm with an animated toast.
   */
  public void onTopBarItemToggle(View v, boolean active) {
    Section root = HomeCenterState.getInstance().getRoomsById().get(Integer.MAX_VALUE);
    if (v.getId() == R.id.topBarAlarmsButton) {
      ArrayList<Device> alarmDevices = HomeCenterState.getInstance().getApiClient().filterByType(root, 10);
      if (active) {
        AlarmController.arm(this, alarmDevices, null, null);
      } else {
        AlarmController.disarm(this, alarmDevices, null);
      }
    } else {
      UiUtils.vibrate(this, 25L);
      int percentage, toastTextId;
      int toastDrawableOn;
      int toastDrawableOff;
      percentage = (active ? 100 : 0);
      if (v.getId() == R.id.topBarLightsButton) {
        toastTextId = active ? R.string.lights_turned_on_toast : R.string.lights_turned_off_toast;
        HomeCenterState.getInstance().getApiClient().applyValue(root, Integer.valueOf(percentage));
        toastDrawableOn = R.drawable.light_frame_animation_on;
        toastDrawableOff = R.drawable.light_frame_animation_off;
      } else if (v.getId() == R.id.topBarBlindsButton) {
        HomeCenterState.getInstance().getApiClient().applyMode(root, percentage);
        toastTextId = active ? R.string.blinds_unveiled_toast : R.string.blinds_veiled_toast;
        toastDrawableOn = R.drawable.blind_frame_animation_unveiled;
        toastDrawableOff = R.drawable.blind_frame_animation_veiled;
      } else {
        // Any other id returns after the vibration, so no toast is shown.
        return;
      }
      showToast(this, toastTextId, active ? toastDrawableOn : toastDrawableOff);
    }
  }

  @Override
  public void onTrimMemory(int level) {
    if (level == TRIM_MEMORY_UI_HIDDEN) {
      BaseApplication.logDebug("onTrimMemory: TRIM_MEMORY_UI_HIDDEN , level: " + level);
    } else {
      BaseApplication.logDebug("onTrimMemory: " + level);
    }

    super.onTrimMemory(level);
  }

  /**
   * Result is ignored, so unlike onBackPressedInternal this never falls through to the system
   * back, which could finish the activity.
   */
  public void goBack() {
    handleBackActions();
  }

  @Override
  public void onBackPressed() {
    trackNavigation(NavigationAction.SYSTEM_BACK_BUTTON_PRESSED);
    onBackPressedInternal();
  }

  /**
   * Falls to the system back only when handleBackActions consumed nothing.
   */
  public void onBackPressedInternal() {
    Logger.log("onBackPressed");
    if (!handleBackActions()) {
      super.onBackPressed();
    }
  }

  /**
   * Returns whether back was consumed. With a wizard visible the controller gets first chance,
   * else the wizard is finished or closed. Without one, dialogs, the top navigation, then a
   * BackHandler page are asked; if none consumes it, the back stack is popped.
   */
  private boolean handleBackActions() {
    Logger.log("back actions");
    if (wizardVisible) {
      Logger.log("back actions for showing second fragments container");
      if (getWizardController() != null && getWizardController().handleBack()) {
        Logger.log("back actions: wireframe handled back press");
        return true;
      } else {
        Logger.log("back actions: wireframe did not handle back press - hide wizard");
        // A wizard shown before any page exists leaves nothing behind it, so back ends the
        // activity.
        if (getCurrentFragment() == null) {
          Logger.log("back actions: finish app (wizard shown before connection and user pressed back = nothing to show)");
          finish();
          return true;
        }
        if (handleAddDeviceBack()) return true;
        // If the controller's finish throws, the wizard is still hidden as a CancelledResult.
        try {
          Logger.logWarning("finishing wizard: " + getWizardController());
          hideWizard(getWizardController().finish());
        } catch (Exception e) {
          Logger.logWarning("finishing wizard ex: " + e);
          hideWizard(new CancelledResult());
          BaseApplication.logException(e);
        }
        return true;
      }
    } else {
      // Short-circuit order: the top navigation is only asked when no dialog consumed back.
      boolean backConsumedBySomethingElse = dialogsManager.goBack() || TopNavigationFragment.tryHideFloating(this);
      boolean consumed = backConsumedBySomethingElse;

      if (!backConsumedBySomethingElse) {
        // the current fragment may handle back itself
        Fragment fragment = getCurrentFragment();
        Logger.log("back actions try to consume by main fragments (is current fragment null?):" + (fragment == null));
        if (fragment instanceof BackHandler) {
          consumed = ((BackHandler) fragment).handleBack();
        }
        // With no page, finish is called but consumed may stay false, so onBackPressedInternal
        // also runs the system back.
        if (fragment == null) {
          finish();
        }
      }

      // Example: stack [Lights, Room] pops Room and reshows Lights without pushing it again; stack
      // [Lights] empties and shows the main fragment.
      if (!consumed && backStack.size() != 0) {
        BaseFragment.animationOffset = 0;
        backStack.remove(backStack.size() - 1);

        // Checked before the replacement, so the flag follows the page being left.
        if (getCurrentFragment() instanceof HomeInfoFragment) {
          BaseFragment.setGoingBack(false);
        } else {
          BaseFragment.setGoingBack(true);
        }

        if (backStack.size() == 0) {
          showFragment(getMainFragmentOrNull(), false, null);
        } else {
          BackStackEntry entry = backStack.get(backStack.size() - 1);
          showFragment(entry.fragment, false, entry.marker);
        }
        consumed = true;
      }
      return consumed;
    }
  }

  /**
   * A busy controller swallows back and keeps the wizard open; otherwise searching is stopped and
   * the banner hidden, and false lets the wizard close.
   */
  private boolean handleAddDeviceBack() {
    if (addDeviceController.isBusy()) {
      return true;
    } else {
      if (addDeviceController.isSearching()) {
        addDeviceController.stopSearching();
      }
      if (addDeviceController.isBannerVisible()) {
        addDeviceController.hideBanner();
      }
      return false;
    }
  }

  /**
   * Refreshes the top bar buttons and the arm selector when present, then recomputes the alarm
   * mode.
   */
  @Override
  public void onDevicesRefreshed(final List<Integer> devices) {
    logRefresh("onRefreshDevice");
    TopBarButton.refreshAll(devices, topBarItems);
    ArmDisarmSelector d = this.armDisarmSelector;
    if (d != null) {
      d.onDevicesUpdated(devices);
    }

    updateAlarmState();
  }

  private boolean titleIsResource;

  public static void logRefresh(String id) {
    BaseApplication.log("devuser", id);
  }

  /**
   * Stores the countdown timestamp for TO_ALARM or TO_ARM and sets currentAlarmState before
   * setAlarmState, since the title code reads it. On NONE the last title is restored from
   * whichever setTitle overload ran last. Any other value changes nothing.
   */
  private void updateAlarmState() {
    BaseApplication.logDebug("alarm state: " + HomeCenterState.getInstance().getApiClient().getAlarmState());
    AlarmState newAlarmState;

    DeviceQuery.AlarmState alarmState = HomeCenterState.getInstance().getApiClient().getAlarmState();
    if (alarmState == DeviceQuery.AlarmState.TO_ALARM) {
      newAlarmState = AlarmState.ALARM;
      this.currentAlarmState = newAlarmState;
      alarmTimestamp = HomeCenterState.getInstance().getApiClient().getLatestAlarmTime();
      this.setAlarmState(newAlarmState);
    } else if (alarmState == DeviceQuery.AlarmState.TO_ARM) {
      newAlarmState = AlarmState.ARM;
      this.currentAlarmState = newAlarmState;
      armTimestamp = HomeCenterState.getInstance().getApiClient().getLatestArmTime();
      this.setAlarmState(newAlarmState);
    } else if (alarmState == DeviceQuery.AlarmState.NONE) {
      newAlarmState = AlarmState.NONE;
      this.currentAlarmState = newAlarmState;
      this.setAlarmState(newAlarmState);
      if (titleIsResource) {
        setTitle(titleResId);
      } else {
        setTitle(titleText);
      }
    }
  }

  /**
   * ALARM fades in the red layer over 700 ms and starts a red-mask blink after 800 ms; ARM does
   * the same with the green layer and black overlay. NONE waits 2000 ms before restoring blue, and
   * the overlay fades out at once.
   */
  public void setAlarmState(AlarmState newAlarmState) {
    if (this.alarmState == newAlarmState) {
      return;
    }

    if (newAlarmState == AlarmState.ALARM) {
      animateTopBarColors(700, 0, 0, 0, 1);
      blinkOverlay(500, 800, R.drawable.top_menu_title_bg_red_mask, true);
    } else if (newAlarmState == AlarmState.ARM) {
      animateTopBarColors(700, 0, 0, 1, 0);
      blinkOverlay(500, 800, R.drawable.top_menu_title_bg_black, true);
    } else {
      animateTopBarColors(700, 2000, 1, 0, 0);
      blinkOverlay(500, 0, R.drawable.top_menu_title_bg_black, false);
    }
    this.alarmState = newAlarmState;
  }

  // last title set, restored once the alarm countdown ends
  private int titleResId;
  private CharSequence titleText;

  /**
   * 0 is ignored. During ALARM or ARM the view keeps the countdown; the id is still remembered so
   * updateAlarmState can restore it.
   */
  @Override
  public void setTitle(int titleId) {
    if (titleId == 0) return;
    super.setTitle(titleId);

    if ((currentAlarmState == AlarmState.ALARM) || (currentAlarmState == AlarmState.ARM)) {
      updateAlarmTitle();
    } else if (this.currentAlarmState == AlarmState.NONE) {
      this.titleTextView.setText(titleId);
      onPrefixDevSuffix();
    }
    titleResId = titleId;
    titleIsResource = true;
  }

  /**
   * Same as the resource overload, remembering the text and marking the title as non-resource for
   * restoration.
   */
  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);

    if ((currentAlarmState == AlarmState.ALARM) || (currentAlarmState == AlarmState.ARM)) {
      updateAlarmTitle();
    } else if (this.currentAlarmState == AlarmState.NONE) {
      this.titleTextView.setText(title);
      onPrefixDevSuffix();
    }
    titleText = title;
    titleIsResource = false;
  }

  /**
   * Drives title and clock tick handling; alarmState above only dedups animations.
   */
  private AlarmState currentAlarmState = AlarmState.NONE;
  private long alarmTimestamp = 0L;
  private long armTimestamp = 0L;
  /**
   * Flipped after each blink pass and selects the overlay target alpha, 0.5 when true, 0 when
   * false.
   */
  private boolean overlayVisible = true;

  /**
   * Cancels any pending colour change so only the latest request runs; the runnable is posted on
   * the blue button's view after the given delay.
   */
  private void animateTopBarColors(final long millis, long delay, final float blueAlpha, final float greenAlpha,
      final float redAlpha) {
    if (overlayAnimRunnable != null) {
      mainMenuBlueButton.removeCallbacks(overlayAnimRunnable);
    }
    overlayAnimRunnable = new Runnable() {
      @Override
      public void run() {
        animateTopMenuAlphas(millis, blueAlpha, greenAlpha, redAlpha);
      }
    };
    mainMenuBlueButton.postDelayed(overlayAnimRunnable, delay);
  }

  private void animateTopMenuAlphas(final long millis, final float a, final float b, final float c) {
    animateMenuAlpha(mainMenuBlueButton, millis, a);
    animateMenuAlpha(mainMenuGreenButton, millis, b);
    animateMenuAlpha(mainMenuRedButton, millis, c);
  }

  /**
   * Same cancel-then-post pattern as animateTopBarColors, using the overlay view's queue.
   */
  private void blinkOverlay(final long millis, long delay, final int drawableId, final boolean fadeIn) {
    if (this.overlayBlinkRunnable != null) {
      mainMenuOverlay.removeCallbacks(overlayBlinkRunnable);
    }
    overlayBlinkRunnable = new Runnable() {
      @Override
      public void run() {
        setOverlayBackground(drawableId, millis, fadeIn);
      }
    };
    mainMenuOverlay.postDelayed(overlayBlinkRunnable, delay);
  }

  private void setOverlayBackground(int id, long millis, boolean fadeIn) {
    mainMenuOverlay.setBackgroundResource(id);
    animateOverlayAlpha(millis, fadeIn);
  }

  Runnable overlayBlinkRunnable = null,
      overlayAnimRunnable = null;

  /**
   * Remaining time is the stored timestamp minus ChangeNotifier.now, both in seconds, formatted
   * and followed by the localized label.
   */
  public void updateAlarmTitle() {
    String s = "to alarm";
    Long d = 90L;
    if (currentAlarmState == AlarmState.ALARM) {
      d = alarmTimestamp - ChangeNotifier.now();
      s = getString(R.string.to_alarm);
    } else if (currentAlarmState == AlarmState.ARM) {
      d = armTimestamp - ChangeNotifier.now();
      s = getString(R.string.to_arm);
    }
    String time = ChangeNotifier.formatDuration(d);
    titleTextView.setText(time + " " + s);
  }

  /**
   * Appends " (DEV)" in dev builds; every caller sets fresh text just before, so the suffix
   * appears once.
   */
  @Override
  protected void onPrefixDevSuffix() {
    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      String currentTitle = titleTextView.getText().toString();
      currentTitle = currentTitle + " (DEV)";
      titleTextView.setText(currentTitle);
    }
  }

  /**
   * Skips a view already at the target alpha. It becomes visible before fading, and at the end
   * every view but the blue button turns INVISIBLE at alpha 0, so blue always stays visible.
   */
  private void animateMenuAlpha(final View view, long duration, final float alpha) {
    if (ViewHelper.getAlpha(view) == alpha) return;
    view.setVisibility(View.VISIBLE);
    ViewPropertyAnimator.animate(view).alpha(alpha).setDuration(duration)
        .setListener(new AnimationEndListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (view.getId() != R.id.topBarMainMenuBlueButton)
              view.setVisibility(alpha == 0 ? View.INVISIBLE : View.VISIBLE);
          }
        });
  }

  /**
   * With blink, it animates to 0.5 or 0 according to overlayVisible, then flips the flag and
   * animates once to the other value, giving one pulse. Without blink it fades to 0 and ends
   * INVISIBLE.
   */
  private void animateOverlayAlpha(final long duration, final boolean blink) {
    mainMenuOverlay.setVisibility(View.VISIBLE);
    ViewPropertyAnimator.animate(mainMenuOverlay).alpha(blink && overlayVisible ? .5f : 0)
        .setDuration(duration).setInterpolator(new AccelerateDecelerateInterpolator())
        .setListener(new AnimationEndListener() {
          @Override
          public void onAnimationEnd(Animator animation) {
            if (blink) {
              overlayVisible = !overlayVisible;
              ViewPropertyAnimator.animate(mainMenuOverlay).alpha(
                  overlayVisible ? .5f : 0).setDuration(duration)
                  .setInterpolator(
                      new AccelerateDecelerateInterpolator());
            } else {
              mainMenuOverlay.setVisibility(View.INVISIBLE);
            }
          }
        });
  }

  /**
   * The cast holds because createAlarmController supplies an AlarmHelper.
   */
  @Override
  public void onAlarm(AlarmDevice2 device) {
    Logger.logInfo("ALARM MainActivity onAlarm");

    ((AlarmHelper) alarmController).showAlarmDialog(device);
  }

  /**
   * appReady is set first so videogates arriving from here on are shown at once instead of being
   * queued as pending.
   */
  @Override
  public void onAppReady() {
    appReady = true;
    showStartupDialogIfNeeded();
    showPendingNotifications();
    startWizardIfNeeded();
    super.onAppReady();
  }

  /**
   * The startup dialog appears only when settings request it and the expansion files are not
   * delivered.
   */
  private void showStartupDialogIfNeeded() {
    if (appSettings.canAskApkExpansionDownload() && !ApkExpansionUtils.hasExpansion(this)) {
      dialogsManager.showApkExpansionDownload();
    }
  }

  /**
   * Waits 1000 ms, then starts the base wizard check only if a current hub is set.
   */
  @Override
  protected void startWizardIfNeeded() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        startWizardIfConnected();
      }
    }, 1000L);
  }

  private void startWizardIfConnected() {
    if (HcSystemManager.getActiveHcSystem() != null) {
      super.startWizardIfNeeded();
    }
  }

  /**
   * Runs the terms wizard with the given runnable as its finish action.
   */
  @Override
  public void showTermsAndPrivacy(final Runnable disconnectRunnable) {
    HcWizardCallbacks disconnectController = new HcWizardCallbacks(hcWizardService, ralmefenIdClient);
    disconnectController.setOnFinishedAction(disconnectRunnable);
    showWizard(new GenericRouter(new WizardFragmentRegistry(this),
        "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_CONNECTED_APP"), disconnectController);
  }

  @Override
  public void onShowHomeButton() {
    getSimpleTopBar().showHomeButton();
  }

  private SimpleTopBar topBar;

  /**
   * Looked up lazily on first use and cached.
   */
  private SimpleTopBar getSimpleTopBar() {
    if (topBar == null) {
      topBar = (SimpleTopBar) findViewById(R.id.simpleTopBar);
    }
    return topBar;
  }

  /**
   * Clears refreshPending before requesting the hub JSON with the success handler.
   */
  @Override
  protected void preGetJsonFromHC(HcSystem connection) {
    BaseApplication.logImportant("MainActivity preGetJsonFromHC");
    refreshPending = false;
    getJsonFromHc(buildConnectRequest(connection), responseHandler, true);
  }

  /**
   * Marks the load done and connecting false before resetting pages and choosing wizard or app;
   * loading finishes and any open TopBarDialog is told afterwards.
   */
  @Override
  protected void onGetJsonFromHCSuccess(Fragment callback, ApiError error, String s) {
    super.onGetJsonFromHCSuccess(callback, error, s);

    Logger.logHighlight("______MainActivity onGetJsonFromHCSuccess");
    connectionState.setLoaded(true);
    connectionState.setConnecting(false);
    appSettings.setRemoteAccessFailure(false);
    // an open start screen shows its connected state
    SettingsDialog.resetSettingsFragment(this);
    // must be done before showAppOrWizard
    resetFragmentsAndCurrentPage(true);
    loadVersionPath();
    showAppOrWizard();
    getHcLoader().finishLoading();
    notifyTopBarDialogLoaded();
  }

  /**
   * The connected start screen's next step: the settings dialog closes onto the home just loaded.
   */
  @Override
  public void goToNextScreen() {
    dialogsManager.closeTopDialog();
  }

  private void notifyTopBarDialogLoaded() {
    ToplistFragment current = TopNavigationFragment.getToplistFragment(this);
    if (current != null) {
      current.refreshIfInitialized();
    }
  }

  /**
   * Marks connecting before the reconnect request, so a failure that is not Unauthorized or
   * Network skips the not-connected handling.
   */
  @Override
  public void onConnectRequested() {
    HcSystem connection = HcSystemManager.getActiveHcSystem();
    connectionState.setConnecting(true);
    getJsonFromHc(buildReconnectRequest(connection), errorHandler, false);
  }

  @Override
  public void onHcChanged() {
    HcSystem rc = HcSystemManager.getActiveHcSystem();
    reloadFragment(getCurrentFragment(), rc);
  }

  /**
   * The page is the fragment under the tag showFragment uses; null before the first page is shown.
   */
  public Fragment getCurrentFragment() {
    return getSupportFragmentManager().findFragmentByTag("TAG_PAGE_FRAGMENT");
  }

  /**
   * Unauthorized and network errors clear connecting and reset the state. Loaded is always set.
   * Only when not connecting is the hub marked not connected, pages reset and the user told; a
   * different error during a reconnect keeps the current pages.
   */
  @Override
  protected void onGetJsonFromHCFailure(Fragment callback, ApiError error, String s) {
    Logger.logHighlight("MainActivity onGetJsonFromHCFailure");

    if (error instanceof UnauthorizedError || error instanceof NetworkError) {
      // could not connect - reset state
      connectionState.setConnecting(false);
      UiUtils.dismissDialog(progressDialog);
      connectionState.reset();
    }
    if (!connectionState.isConnecting() || !connectionState.isLoaded()) {
      UiUtils.dismissDialog(progressDialog);
    }
    connectionState.setLoaded(true);

    if (!connectionState.isConnecting()) {
      connectionState.markNotConnected();
      resetFragmentsAndCurrentPage(false);
      onNotConnected(error);
      getHcLoader().finishLoading();
    }
  }

  /**
   * Cancels the main page's refresh task before rebuilding the cache, then reloads the kept
   * MainFragment.
   */
  private void resetFragmentsAndCurrentPage(boolean skipAnimation) {
    Logger.logHighlight("MainActivity resetFragmentsAndCurrentPageAfterGetJson");
    getMainFragmentOrNull().stopRefreshThread();
    resetFragments();
    if (isMainFragmentShown()) {
      getMainFragmentOrNull().reloadAll();
    } else {
      getMainFragmentOrNull().markPendingRefresh();
    }
    UiUtils.dismissDialog(progressDialog);
  }

  /**
   * Shows a wrong-login toast for UnauthorizedError or a generic failure toast otherwise, resets
   * the update checker and shows the not-connected state: an open settings dialog (the start
   * screen) turns to it in place, otherwise the top dialog closes and the settings open on the
   * not-connected page. The failure is kept for the HC list until a connect succeeds.
   */
  @Override
  protected void onNotConnected(ApiError error) {
    BaseApplication.logImportant("not connected actions");
    BaseApplication.logCustom("HcSystem connect notConnectedActions default: ", HcSystemManager.getActiveHcSystem().toString());
    connectionState.markNotConnected();
    appSettings.setRemoteAccessFailure(true);

    boolean settingsOpen = dialogsManager.getTopDialog() instanceof SettingsDialog;
    if (!settingsOpen) {
      dialogsManager.closeTopDialog();
    }

    if (error instanceof UnauthorizedError) {
      BaseApplication.getInstance().showToast(R.string.CONFIGURATION_VIEW_WRONG_LOGIN_OR_PASSWORD2).show();
    } else {
      BaseApplication.getInstance().showToast(R.string.connection_with_server_failure_title).show();
    }
    ServiceLocator.getInstance().getUpdateChecker().reset();
    if (settingsOpen) {
      SettingsDialog.showDisconnectedDialog(this);
    } else {
      showNotConnectedDialog();
    }
  }

  public MainFragment getMainFragmentOrNull() {
    return (MainFragment) getFragmentByClass(MainFragment.class);
  }

  /**
   * Keeps the same MainFragment instance so the attached page survives, replaces every other page
   * and clears the back stack.
   */
  public void resetFragments() {
    MainFragment main = getMainFragmentOrNull();
    fragmentCache.clear();
    fragmentCache.put(MainFragment.class, main);
    initFragmentCache(false);
    clearBackStack();
  }

  protected Fragment getFragmentByClass(Class<?> clazz) {
    return fragmentCache.get(clazz);
  }

  /**
   * RoomFragment is not cached; showRoomPage builds a new one per room.
   */
  public void initFragmentCache(boolean includeMain) {
    if (includeMain) {
      fragmentCache.put(MainFragment.class, new MainFragment());
    }
    fragmentCache.put(SecondaryMainFragment.class, new SecondaryMainFragment());
    fragmentCache.put(CamerasFragment.class, new CamerasFragment());
    fragmentCache.put(AlarmFragment.class, new AlarmFragment());
    fragmentCache.put(HomeInfoFragment.class, new HomeInfoFragment());
    fragmentCache.put(RoomsFragment.class, new RoomsFragment());
    fragmentCache.put(EventsFragment.class, new EventsFragment());
    fragmentCache.put(HcNotificationsFragment.class, new HcNotificationsFragment());
    fragmentCache.put(EnergyFragment.class, new EnergyFragment());
  }

  public void clearBackStack() {
    backStack.clear();
  }

  /**
   * Without accepted terms the hub is recorded as last connected and settings open; otherwise the
   * post-connect flow check decides.
   */
  private void showAppOrWizard() {
    if (appSettings.wasTosShown()) {
      BaseApplication.logImportant("Tablet SHOW MAIM PAGE welcome animation");
      Logger.logConnection("MainActivity onGetJsonFromHCSuccess update autoconnect settings");
      Logger.log("MainActivity: showAppOrWizardAndUpdateAutoconnectSettings");
      showWizardOrApp();
    } else {
      HcSystemManager.getInstance().setAutoConnect(HcSystemManager.getActiveHcSystem().getSerializedName());
      dialogsManager.showSettings(SettingsDialog.DialogPage.MAIN);
    }
  }

  /**
   * The wizard branch hides dialogs, defers the welcome animation to hideWizard and starts the
   * wizard with an UpdateController. The app branch plays the welcome animation now and checks for
   * updates.
   */
  private void showWizardOrApp() {
    ServiceLocator.getInstance().getStartupFlowChecker().checkAfterConnect(
        getAppConfig().isWizardEnabled().booleanValue(),
        getHcWizardUrl(),
        new StartupFlowChecker.ConnectedListener() {
          @Override
          public void onWizardNeeded(UpdateInfo updateInfo, boolean canSkip, HcStatusResult status) {
            dialogsManager.closeTopDialog();
            Logger.log("MainActivity: onGetJsonFromHCSuccess show wizard");
            welcomeAnimationPending = true;
            showWizard(new WizardRouter(new WizardFragmentRegistry(MainActivity.this), new ResultFragmentResolver()),
                createUpdateController(updateInfo, canSkip, status));
            showProgress(false);
          }

          @Override
          public void onAppNeeded() {
            Logger.log("MainActivity: onGetJsonFromHCSuccess show app");
            playWelcomeAnimation();
            checkUpdateThenMain();
          }
        });
  }

  /**
   * Runs only for hubs reached through a remote server. The stored path is cleared first, so a
   * failed request leaves it empty; a non-empty parsed path is stored and announced on the event
   * bus.
   */
  private void loadVersionPath() {
    if (!HcSystemManager.getActiveHcSystem().isInRemote()) {
      return;
    }
    appSettings.setHcChartsPath("");
    String url = "https://" + HcSystemManager.getActiveHcSystem().getRemoteServer() + "/getVersionPath.php?" +
        "version=" + HomeCenterState.getInstance().getSettings().getSoftVersion() +
        "&serial=" + HomeCenterState.getInstance().getSettings().getSerialNumber() +
        "&beta=" + HomeCenterState.getInstance().getSettings().getBeta().toString();
    BaseApplication.logCustom("DURI", url);
    ServiceLocator.getInstance().getDispatcher().dispatch(new GetRequest(url), new ApiCallback() {

      @Override
      public void onFailure(Object tag) {
        onVersionPathError((ApiError) tag);
      }

      @Override
      public void onSuccess(Object tag) {
        onVersionPathLoaded((String) tag);
      }

      public void onVersionPathLoaded(final String data) {
        BaseApplication.logCustom("DURI", data);
        final String path = parseVersionPath(data);
        if (!path.equals("")) {
          BaseApplication.logCustom("DURI", path);
          appSettings.setHcChartsPath(path);
          BaseApplication.getEventBus().post(new EventTypes.VersionPathChangedEvent());
        }
      }

      public void onVersionPathError(ApiError e) {
        BaseApplication.logCustom("DURI", "updating charts error " + e);
      }
    });
  }

  /**
   * Returns "" for invalid JSON or a missing "path" key, which the caller treats as no path.
   */
  private String parseVersionPath(String jsonString) {
    String path = "";
    try {
      JSONObject json = new JSONObject(jsonString);
      if (json.has("path"))
        path = json.getString("path");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return path;
  }

  @Override
  protected AlarmController createAlarmController() {
    return new AlarmHelper(this);
  }

  @Override
  public void autoconnect(final HcSystem knownConnection,
                          final ApiCallback<AutoconnectResult, ApiError> callback) {
    ServiceLocator.getInstance().getNotifier().connect(knownConnection, new ApiCallback<ApiResponse, ApiError>() {
      @Override
      public void onSuccess(ApiResponse response) {
        callback.onSuccess(new AutoconnectResult(knownConnection, response.getConnectionMode()));
      }

      @Override
      public void onFailure(ApiError error) {
        callback.onFailure(error);
      }
    });
  }

  @Override
  public void onHideBackButton() {
    getSimpleTopBar().hideBackButton();
  }

  @Override
  public void onShowBackButton() {
    getSimpleTopBar().showBackButton();
  }

  @Override
  public void onHideHomeButton() {
    getSimpleTopBar().hideHomeButton();
  }

  /**
   * Starts the update wizard with skipping allowed and no status.
   */
  public void showHcUpdateFlow() {
    dialogsManager.closeTopDialog();
    Logger.log("MainActivity: onGetJsonFromHCSuccess show update");
    showWizard(new HcUpdateRouter(new WizardFragmentRegistry(this)),
        createUpdateController(ServiceLocator.getInstance().getUpdateChecker().getUpdateInfo(), true, null));
  }

  /**
   * Logs the page's screen name for BaseFragment pages or the class name otherwise; nothing is
   * logged without a page.
   */
  private void trackNavigation(TrackedAction action) {
    if (getCurrentFragment() instanceof BaseFragment) {
      Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.NAVIGATION, action,
          "From Screen: " + ((BaseFragment) getCurrentFragment()).getScreenName());
    } else if (getCurrentFragment() != null) {
      Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.NAVIGATION, action,
          "From Screen: " + getCurrentFragment().getClass().getSimpleName());
    }
  }

  /**
   * Resets the animation offset; showFragment pushes MainFragment only when the stack is not
   * empty. A pending "RODO" page opens afterwards.
   */
  public void showMainPage() {
    Logger.logHighlight("MainActivity showMainPage");

    BaseFragment.animationOffset = 0;
    showFragment(getFragmentByClass(MainFragment.class), (Contracts.EventMarker) null);
    checkRodoGapAcceptance();
  }

  private void checkRodoGapAcceptance() {
    if (isRodoPending()) {
      dialogsManager.showSettings(SettingsDialog.DialogPage.MANAGE_RODO_GAP_ACCEPTANCE);
      setRodoPending(false);
    }
  }

  /**
   * If the main page is showing it plays now; otherwise it is prepared and showMainPage shows it,
   * which also runs the "RODO" check.
   */
  public void playWelcomeAnimation() {
    Logger.logHighlight("WELCOME ANIMATION");
    if (isMainFragmentShown()) {
      getMainFragment().reloadAll();
      checkRodoGapAcceptance();
    } else {
      getMainFragmentOrNull().markPendingRefresh();
      showMainPage();
    }
  }

  public boolean isMainFragmentShown() {
    return getCurrentFragment() instanceof MainFragment;
  }

  public MainFragment getMainFragment() {
    Fragment currentFragment = getCurrentFragment();
    if (currentFragment instanceof MainFragment) {
      return (MainFragment) currentFragment;
    } else return null;
  }

  public ArmDisarmSelector getArmDisarmSelector() {
    return armDisarmSelector;
  }

  /**
   * Pages whose entry animation has not played get a start offset, 200 here; after it has played
   * the offset is 0.
   */
  public void showAlarmPage() {
    Fragment f = getFragmentByClass(RoomsFragment.class);

    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 200;
    showFragment(f, (Contracts.EventMarker) null);
  }

  public void showFragment(Fragment fragment, Contracts.EventMarker marker) {
    showFragment(fragment, true, marker);
  }

  /**
   * Does nothing when the fragment is null or already current. Otherwise it pushes as needed,
   * hands over the marker, detaches the old page and swaps in the new one under the page tag.
   */
  public void showFragment(Fragment fragment, boolean addToBackStack, Contracts.EventMarker marker) {
    logFragments(getSupportFragmentManager());
    Fragment current = getCurrentFragment();
    if (current != fragment && fragment != null) {
      // the main fragment is only stacked when something is already on the stack
      if (addToBackStack && (backStack.size() != 0 || !(fragment instanceof MainFragment))) {
        backStack.add(new BackStackEntry(fragment, marker));
      }
      if (fragment instanceof Contracts.MarkerReceiver) {
        ((Contracts.MarkerReceiver) fragment).setMarker(marker);
      }
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      if (current != null) {
        transaction.detach(current);
      }
      transaction.replace(R.id.pageFragmentsContainer, fragment, "TAG_PAGE_FRAGMENT");
      transaction.attach(fragment);
      transaction.commit();
    }
  }

  /**
   * Logs each fragment's class, or a null marker, bracketed by separator lines.
   */
  private void logFragments(FragmentManager manager) {
    if (manager.getFragments() == null) {
      BaseApplication.logCustom("HOME", "fragment manager LIST is null");
      return;
    }
    BaseApplication.logCustom("HOME", "---");
    for (Fragment fragment : manager.getFragments()) {
      if (fragment != null) {
        BaseApplication.logCustom("HOME", fragment.getClass().toString());
        continue;
      }
      BaseApplication.logCustom("HOME", "fragment is null");
    }
    BaseApplication.logCustom("HOME", "---");
  }

  /**
   * Unlike the other pages, a played energy page animation still gets an offset of 100.
   */
  public void showClimatePage() {
    Fragment f = getFragmentByClass(EnergyFragment.class);

    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 100 : 200;
    showFragment(f, (Contracts.EventMarker) null);
  }

  public void showSceneryPage() {
    Fragment f = getFragmentByClass(CamerasFragment.class);

    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 100;
    showFragment(f, (Contracts.EventMarker) null);
  }

  public void showBlindsPage() {
    Fragment f = getFragmentByClass(HomeInfoFragment.class);

    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 100;
    // Navigating to the home info page always sets the going-back flag true.
    BaseFragment.setGoingBack(true);
    showFragment(f, (Contracts.EventMarker) null);
  }

  public void showLightsPage() {
    Fragment f = getFragmentByClass(AlarmFragment.class);
    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 250;
    showFragment(f, (Contracts.EventMarker) null);
  }

  /**
   * A new fragment each time, so animationPlayed is that of the fresh instance; the marker carries
   * the room id, and a null id throws NullPointerException on unboxing.
   */
  public void showRoomPage(Room r) {
    RoomFragment f = new RoomFragment();
    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 500;
    showFragment(f, new RoomFragment.RoomHost(r.getRoomId().intValue()));
  }

  public void showSettingsPage() {
    Fragment f = getFragmentByClass(EventsFragment.class);
    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 150;
    showFragment(f, (Contracts.EventMarker) null);
  }

  public void showEnergyPage() {
    Fragment f = getFragmentByClass(HcNotificationsFragment.class);
    BaseFragment.animationOffset = ((BaseFragment) f).animationPlayed ? 0 : 150;
    showFragment(f, (Contracts.EventMarker) null);
  }

  /**
   * Forwarded only when the page is a HubListener.
   */
  @Override
  public void onRefreshRequested() {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof HubConnection.HubListener) {
      ((HubConnection.HubListener) fragment).onRefreshRequested();
    }
  }

  @Override
  public void refresh() {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof Refreshable) {
      ((Refreshable) fragment).refresh();
    }
  }

  /**
   * Forwarded only to a StateQuery page, and the analytics event is logged only then.
   */
  @Override
  public boolean onTwoKeyGesture() {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof Contracts.StateQuery) {
      ((Contracts.StateQuery) fragment).onTwoKeyGesture();
      Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.GESTURE, Analytics.AnalyticsAction.EDIT_HOME_SCREEN_WIDGET, "2 keys");
      return true;
    } else {
      return false;
    }
  }

  /**
   * Pages that are not StateQuery are never busy.
   */
  @Override
  public boolean isFragmentBusy() {
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof Contracts.StateQuery) {
      return ((Contracts.StateQuery) fragment).isFragmentBusy();
    } else {
      return false;
    }
  }

  /**
   * During ALARM or ARM each tick rewrites the countdown title.
   */
  @Override
  public void onTick() {
    if ((currentAlarmState == AlarmState.ALARM) || (currentAlarmState == AlarmState.ARM)) {
      updateAlarmTitle();
    }
  }

  @Override
  public void showRalmefenIdReminder() {
    new ReminderScheduler().schedule(this, RalmefenIdNotificationReceiver.class);
  }

  /**
   * Runs only between onResume and onPause, while the activity is registered on the event bus.
   */
  public void onEventMainThread(EventTypes.HcUpdateEvent event) {
    Logger.logInfo("MainFragment onEventMainThread hcUpdate");
    updateTopBarBadges();
  }

  public void updateTopBarBadges() {
    ToplistFragment current = TopNavigationFragment.getToplistFragment(this);
    Logger.logInfo("topbardialog setUpdateBadges");
    if (current != null) {
      current.refreshBadges();
    } else {
      Logger.logInfo("topbardialog was null");
    }
  }

  /**
   * Resolves the device id from the event to a gate device before showing it.
   */
  public void onEventMainThread(EventTypes.VideogateEvent event) {
    showVideogate(DeviceLookup.asGateDevice(DeviceHelper.getDevice(Integer.valueOf(event.deviceId))));
  }

  /**
   * Does nothing while a wizard is active. Otherwise the gate is reported to the application; when
   * the app is ready the current videogate is closed and this one shown, else it is stored pending
   * with a show-on-resume flag.
   */
  @Override
  public void showVideogate(GateDevice gate) {
    BaseApplication.logCustom("videogate", "show videogate: " + gate.getName());
    if (isWizardActive()) {
      // the user must not be interrupted while the wizard is active
      BaseApplication.logCustom("videogate", "Videogate will not be shown because wizard is active");
      return;
    }
    BaseApplication.getInstance().setHcSession(gate);
    if (appReady) {
      closeCurrentVideogate();
      dialogsManager.showVideogate(gate);
    } else {
      setPendingVideogate(gate);
      setShowVideogateOnResume(true);
    }
  }

  /**
   * False before the first showWizardFlow, since wireframe is still null.
   */
  @Override
  public Boolean isWizardActive() {
    // true only while the second fragments container is shown to the user
    return wizardVisible && wireframe != null && wireframe.hasBackStack() ? true : false;
  }

  /**
   * Logs out first, then runs the disconnect handling before starting the login terms wizard.
   */
  public void logoutAndShowLoginTerms(String pref) {
    ServiceLocator.getInstance().getRalmefenIdClient().getSession().logout();
    onDisconnected();
    showLoginTerms(pref);
  }

  /**
   * Connection loss is recorded only when loading finished and no connect is in progress; the
   * not-connected dialog goes through runOnUiThread so it is shown on the main thread.
   */
  @Override
  public void onDisconnected() {
    super.onDisconnected();
    if (!connectionState.isConnecting() && connectionState.isLoaded()) {
      connectionState.markConnectionLost();
    }
    runOnUiThread(new Runnable() {
      public void run() {
        showNotConnectedDialog();
      }
    });
  }

  private void showNotConnectedDialog() {
    dialogsManager.showSettings(SettingsDialog.DialogPage.NOT_CONNECTED);
  }

  /**
   * Runs the login terms wizard with an empty finish action.
   */
  private void showLoginTerms(String pref) {
    showTermsAndPrivacyForLogin(pref, new Runnable() {
      @Override
      public void run() {}
    });
  }

  /**
   * The callbacks carry the login preference and finish action into a GenericRouter terms wizard
   * with the switch animation.
   */
  @Override
  public void showTermsAndPrivacyForLogin(String pref, final Runnable runnable) {
    HcWizardCallbacks disconnection = new HcWizardCallbacks(hcWizardService, ralmefenIdClient);
    disconnection.setLoginPreference(pref);
    disconnection.setOnFinishedAction(runnable);

    GenericRouter router = new GenericRouter(new WizardFragmentRegistry(this), "TERMS_AND_PRIVACY_ACCEPTANCE_FOR_LOGIN");
    showWizard(router, disconnection);
  }

  /**
   * Offers opening the dim settings or cancelling; a DialogException while building is only
   * logged.
   */
  @Override
  public void onDimmPermissionError() {
    try {
      ConfirmDialog.AlertDialogBuilder builder = new ConfirmDialog.AlertDialogBuilder(this, R.style.hc_wizard_dialog,
          R.string.hud_dimm_permission_error);
      builder.addButton(new DialogButton(getResources().getString(R.string.go_to_settings), () -> openDimmSettings()))
          .addButton(new DialogButton(getResources().getString(R.string.cancel), () -> resumeAfterPermissionDenied()))
          .build().show();
    } catch (DialogException e) {
      BaseApplication.logException(e);
    }
  }

  /**
   * Turns dimming off in settings, then reruns the current page's onResume.
   */
  private void resumeAfterPermissionDenied() {
    appSettings.setDimmScreen(Boolean.valueOf(false));
    getCurrentFragment().onResume();
  }

  @Override
  protected void onConnectionRestored() {}

  @Override
  public void onWizardShown() {}

  @Override
  public void onWizardClosed() {}
}
