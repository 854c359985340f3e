/*
 * A fragment that drives a start-up flow for picking, adding, editing and connecting to an
 * HcSystem, with one screen per integer state. Each screen is a container view inflated once in
 * initViews and cached in a field. Callers set state and call refreshView, which attaches the
 * matching container with showCurrentContainer, binds its fields and buttons in showStateView, and
 * fades it in over the previous one. showStateView records the rendered state in previousState,
 * and onBackPressed uses that value to choose where to go next. The bind and validate helpers copy
 * an HcSystem's name, IP, login and password into text fields, can write edits back, and report
 * empty required fields.
 */
package com.ralmefen.tablet.server;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.EditTextExtended;
import com.ralmefen.backend.fragments.FragmentVisibility;
import com.ralmefen.backend.helpers.AnimatorEndListener;
import com.ralmefen.backend.helpers.NetworkHelper;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsEvent;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.commons.StringUtils;
import com.ralmefen.commons.views.ButtonStateHelper;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.settings.ManageHomeView;
import com.ralmefen.tablet.settings.ManageScreenSettings;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class StartFragment extends ServerListFragment implements FragmentVisibility
{
  /**
   * Screen code used by getCurrentView and showStateView: 3 finder, 4 connect to a known system, 5
   * edit, 6 connected, 7 not connected, 9 add, 10 home manager, 11 server list; any other value,
   * such as the 8 set by back navigation, shows the saved-server list.
   */
  public int state = 0;

  /**
   * The system the current screen works on; screens replace it or clear it, so it is only valid
   * for the screen that set it.
   */
  protected HcSystem hcSystem;

  protected LayoutInflater inflater;

  protected ViewGroup connectedContainer;
  protected ViewGroup notConnectedContainer;
  protected ViewGroup connectSpecificContainer;
  protected ViewGroup addHcContainer;
  protected ViewGroup editHcContainer;
  protected ViewGroup finderContainer;
  protected ViewGroup defaultContainer;
  protected ViewGroup serverListContainer;

  protected ViewGroup homeManagerContainer;

  /**
   * The state last rendered by showStateView, which computeNextState reads to decide where back
   * navigation leads.
   */
  int previousState = 0;

  int animationDuration = 300;

  private ManageHomeView.ManageHomeListener manageHomeListener;

  /**
   * Sends an analytics event whose label is the system's port-redirect flag as "true" or "false".
   */
  private static void notifyUserIsRedirectingPorts(final HcSystem hcSystem)
  {
    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.HC, AnalyticsEvent.USER_IS_REDIRECTING_PORTS,
        String.valueOf(hcSystem.isUserRedirectingPorts()));
  }

  /**
   * Chooses the first screen: 4 (connect to the current system) when any system is saved,
   * otherwise 3 (the finder).
   */
  protected int restartSearchIfVisible()
  {
    if (HcSystemManager.hasSavedHcSystems())
    {
      return 4;
    }
    return 3;
  }

  /**
   * Returns the cached container when one already exists, so views and their bindings survive the
   * fragment's view being recreated.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.inflater = inflater;

    if (this.container != null)
      return this.container;

    this.container = (ViewGroup) inflater.inflate(R.layout.fragment_empty, container, false);
    // The containers must exist before showCurrentContainer, and that call must come before
    // updateView, because the show* methods find their widgets through this.container.
    initViews();

    state = restartSearchIfVisible();
    showCurrentContainer();
    updateView();

    getMainActivity().startScreenShown = true;

    rootView = finderContainer;
    getMainActivity().searchByUdp = true;
    setupViews();
    // While the activity's dialog animator runs, the whole container grows from 30% size and
    // transparent to full size and opaque over 150 ms.
    if (getMainActivity().dialogXValueAnimator.isRunning())
    {
      ViewHelper.setAlpha(this.container, 0);
      ViewHelper.setScaleY(this.container, 0.3f);
      ViewHelper.setScaleX(this.container, 0.3f);
      ViewPropertyAnimator.animate(this.container).scaleY(1).scaleX(1).alpha(1).setDuration(150L).setInterpolator(new DecelerateInterpolator());
    }

    return this.container;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    manageHomeListener = null;
  }

  /**
   * Inflates every screen up front, without attaching it. defaultContainer and finderContainer
   * share a layout; only the finder copy has its fragmentContent made visible.
   */
  public void initViews()
  {
    defaultContainer = (ViewGroup) inflater.inflate(R.layout.start_finder, this.container, false);

    finderContainer = (ViewGroup) inflater.inflate(R.layout.start_finder, container, false);
    finderContainer.findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);

    addHcContainer = (ViewGroup) inflater.inflate(R.layout.dialog_configuration_add_new_hc, this.container, false);
    editHcContainer = (ViewGroup) inflater.inflate(R.layout.dialog_configuration_edit_hc, this.container, false);

    UiUtils.applyTextShadow(getMainActivity(), (TextView) addHcContainer.findViewById(R.id.start_connect_details_title));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) addHcContainer.findViewById(R.id.start_connect_details_shadow_2));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) addHcContainer.findViewById(R.id.start_connect_details_shadow_3));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) addHcContainer.findViewById(R.id.start_connect_details_shadow_4));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) addHcContainer.findViewById(R.id.start_connect_details_shadow_5));

    connectSpecificContainer = (ViewGroup) inflater.inflate(R.layout.start_connect_specific, this.container, false);
    UiUtils.applyTextShadow(getMainActivity(), (TextView) connectSpecificContainer.findViewById(R.id.startScreenTitle));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) connectSpecificContainer.findViewById(R.id.start_connect_details_shadow_1));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) connectSpecificContainer.findViewById(R.id.start_connect_details_shadow_2));

    connectedContainer = (ViewGroup) inflater.inflate(R.layout.start_connected, this.container, false);
    UiUtils.applyTextShadow(getMainActivity(), (TextView) connectedContainer.findViewById(R.id.start_connected_shadow_1));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) connectedContainer.findViewById(R.id.start_connected_shadow_2));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) connectedContainer.findViewById(R.id.start_connected_shadow_3));

    notConnectedContainer = (ViewGroup) inflater.inflate(R.layout.start_not_connected, this.container, false);
    UiUtils.applyTextShadow(getMainActivity(), (TextView) notConnectedContainer.findViewById(R.id.start_not_connected_shadow_1));
    UiUtils.applyTextShadow(getMainActivity(), (TextView) notConnectedContainer.findViewById(R.id.start_not_connected_shadow_2));

    // createHomeManagerView reads manageHomeListener, so setOnManageHomeListener must be called
    // before onCreateView for the first home manager view to get it.
    createHomeManagerView();
    createServerListView();

  }

  public void setOnManageHomeListener(ManageHomeView.ManageHomeListener listener)
  {
    manageHomeListener = listener;
  }

  /**
   * Adds the container for the current state at index 0 if it has no parent yet, so an already
   * attached screen is never added twice.
   */
  public View showCurrentContainer()
  {
    View currentView = getCurrentView();
    if (currentView.getParent() == null)
      container.addView(currentView, 0);
    return currentView;
  }

  // Maps the current state to the container that shows it.
  private View getCurrentView()
  {
    switch (state)
    {
    case 3:
      return finderContainer;
    case 4:
      return connectSpecificContainer;
    case 5:
      return editHcContainer;
    case 6:
      return connectedContainer;
    case 7:
      return notConnectedContainer;
    case 9:
      return addHcContainer;
    case 10:
      return homeManagerContainer;
    case 11:
      return serverListContainer;
    default:
      return defaultContainer;
    }
  }

  /**
   * Errors while binding a screen are logged, not thrown, so a broken screen cannot crash
   * onCreateView or a page change.
   */
  public void updateView()
  {
    try
    {
      showStateView();
    }
    catch (Exception e)
    {
      BaseApplication.logException(e);
    }
  }

  protected void showStateView()
  {
    switch (state)
    {
    case 3:
      showFinder();
      break;
    case 4:
      showConnectSpecific();
      break;
    case 5:
    // Add (9) and edit (5) share one binder; showEditHcFields works out from hcSystem whether it
    // is a new entry.
    case 9:
      showEditHcFields();
      break;
    case 6:
      showConnected();
      break;
    case 7:
      showNotConnected();
      break;
    case 10:
      // States 10 and 11 build a new instance into the field rather than binding widgets on the
      // attached one.
      createHomeManagerView();
      break;
    case 11:
      createServerListView();
      break;
    default:
      updateUiAfterSearch();
      break;
    }
    previousState = state;
  }

  /**
   * The state change runs first, and refreshView in the finally block always re-renders, even when
   * false is returned to let the host handle back.
   */
  @Override
  public boolean onBackPressed()
  {
    try
    {
      return computeNextState();
    }
    finally
    {
      refreshView();
    }
  }

  /**
   * Maps the last rendered screen to the next state. From the finder it returns to the saved list
   * (8) only when systems are saved and no search is running; from add or edit it returns to the
   * saved list, or to the finder when nothing is saved; from not connected it returns to the
   * finder; connect (4) and connected (6) consume back without changing state.
   */
  private boolean computeNextState()
  {
    switch (previousState)
    {
    case 3:
      // The search task is ServerListFragment's LAN search.
      if (HcSystemManager.hasSavedHcSystems() && !(searchTask != null && !searchTask.isStopped()))
      {
        state = 8;
        return true;
      }
      return false;
    case 4:
    case 6:
      return true;
    case 5:
    case 9:
      if (HcSystemManager.hasSavedHcSystems())
      {
        state = 8;
      }
      else
      {
        state = 3;
      }
      return true;
    case 7:
      state = 3;
      return true;
    default:
      return false;
    }
  }

  protected void showFinder()
  {
    startSearch();
  }

  public void onServerConnect(HcSystem hcSystem)
  {
    this.hcSystem = hcSystem;
    BaseApplication.logCustom("HcSystem connect ", "onServerConnect " + hcSystem);
    state = 4;
    refreshView();
  }

  public void showAddHc()
  {
    state = 9;
    refreshView();
  }

  /**
   * Falls back to the current system when none was passed in. If the manager already holds it, the
   * stored instance found by serial replaces it, so credential edits go to the saved object.
   */
  protected void showConnectSpecific()
  {
    if (hcSystem == null)
    {
      hcSystem = HcSystemManager.getActiveHcSystem();
    }

    if (HcSystemManager.getInstance().hasHcWithSerial(hcSystem))
    {
      hcSystem = HcSystemManager.getInstance().findHcBySerial(hcSystem.getHcSerial());
    }

    String title = getMainActivity().getString(R.string.connect_with_server_title);
    ((TextView) container.findViewById(R.id.startScreenTitle)).setText(title + "\n" + hcSystem.getNameOrSerial());

    // updateServer is true here, so typing writes login and password straight into hcSystem.
    final EditText localLogin = bindLocalLogin(container, hcSystem, true);
    final EditText localPassword = bindLocalPassword(container, hcSystem, true);

    // Empty credential fields are prefilled with the login and password the settings give, if any.
    if (localLogin.getText().toString().length() == 0)
    {
      localLogin.setText(App.getAutoLogin().getLogin());
    }
    if (localPassword.getText().toString().length() == 0)
    {
      localPassword.setText(App.getAutoLogin().getPassword());
    }

    bindFinderButton();

    container.findViewById(R.id.startAddServerButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Analytics.getInstance().trackScreen("Settings (Home Center add)");
        state = 9;
        refreshView();
      }
    });

    ((Button) container.findViewById(R.id.startNextButton)).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // A system whose serialized name passes looksLikeHc3 is stopped with an error dialog
        // before any validation or saving.
        if (StringUtils.looksLikeHc3(hcSystem.getSerializedName()))
        {
          showHc3NotSupportedDialog();
          return;
        }

        // validateRequiredFields returns true on error, so this branch runs only when both login
        // and password are non-empty.
        if (!validateRequiredFields(getMainActivity(), localLogin, localPassword))
        {
          String newLogin = localLogin.getText().toString();
          String newPassword = localPassword.getText().toString();
          hcSystem.setLocalLoginAndPassword(newLogin, newPassword);

          hcSystem.serialize();
          HcSystemManager.getInstance().addHcSystem(hcSystem);
          HcSystemManager.getInstance().selectHcSystem(hcSystem.getSerializedName());

          // A system with a null or empty IP is marked as remote before its IP is updated.
          if (hcSystem.getHcIp() == null || hcSystem.getHcIp().equals(""))
            hcSystem.setInRemote(true);

          boolean ipUpdated = updateIp(hcSystem);

          // The port-redirect analytics event is sent only when updateIp reports that it did not
          // update the IP.
          if (!ipUpdated)
            notifyUserIsRedirectingPorts(hcSystem);

          // Marks the connection as down before handing the system to the activity, so the
          // activity's connect step starts from a disconnected state.
          getMainActivity().connectionState.markNotConnected();
          getMainActivity().onHcSelected(StartFragment.this, hcSystem);
        }
      }
    });
  }

  /**
   * Builds and shows the error dialog; a DialogException, for example when the dialog cannot be
   * shown, is only logged.
   */
  private void showHc3NotSupportedDialog()
  {
    try
    {
      new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, R.string.hc3_not_supported).setTitle(R.string.hud_title_error).build().show();
    }
    catch (DialogException e)
    {
      BaseApplication.logException(e);
    }
  }

  public void bindFinderButton()
  {
    container.findViewById(R.id.startFindButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        Analytics.getInstance().trackScreen("Settings (Finder)");
        state = 3;
        refreshView();
      }
    });
  }

  /**
   * Clears hcSystem when adding (state 9), shows the find button and hides delete, so
   * showEditHcFields that follows sees a null system only for a new entry.
   */
  protected void showEditHc()
  {
    if (state == 9)
      hcSystem = null;
    container.findViewById(R.id.startFindButton).setVisibility(View.VISIBLE);
    container.findViewById(R.id.startDeleteButton).setVisibility(View.GONE);
  }

  protected void showEditHcFields()
  {
    showEditHc();
    // True when no system is set; the save button then creates a system instead of updating one.
    final boolean newEntry = hcSystem == null;

    final EditTextExtended localIpName = (EditTextExtended) container.findViewById(R.id.startCentralName);
    TextView localIpNameTextView = (TextView) container.findViewById(R.id.startCentralNameTextView);
    final EditTextExtended localIp = (EditTextExtended) container.findViewById(R.id.startLocalIp);
    // Passing false means IP edits stay in the field until save instead of being written to the
    // system as the user types.
    bindHcToFields(localIpName, localIpNameTextView, localIp, hcSystem, false);
    final EditText localLogin = bindLocalLogin(container, hcSystem, false);
    final EditText localPassword = bindLocalPassword(container, hcSystem, false);

    if (!newEntry)
    {
      ((TextView) container.findViewById(R.id.start_connect_details_title)).setText(hcSystem.getNameOrSerial());
    }

    Button btnSave = (Button) container.findViewById(R.id.startSaveButton);
    btnSave.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {

        if (StringUtils.looksLikeHc3(localIpName.getText()))
        {
          showHc3NotSupportedDialog();
          return;
        }

        // validateAllFields returns true on error, so saving happens only when login and password
        // are filled and at least one of name and IP is filled.
        if (!validateAllFields(getMainActivity(), localIpName, localIp, localLogin, localPassword))
        {
          if (newEntry)
          { // new HC
            hcSystem = createHcFromFields(localLogin, localPassword, localIp, localIpName);
          }
          else
          { // old HC
            updateHcFromFields(localLogin, localPassword, localIpName, localIp);
            HcSystemManager.getInstance().selectHcSystem(hcSystem.getSerializedName());
          }
          // After saving, back navigation leads to the saved list, or to the finder if nothing is
          // saved.
          notifyUserIsRedirectingPorts(hcSystem);
          onBackPressed();
        }
      }
    });

    container.findViewById(R.id.startDeleteButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        onDeleteClicked();
      }
    });
    container.findViewById(R.id.startCancelButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {

        onBackPressed();
      }
    });

    bindFinderButton();

    // Binds the save button to the name, login and password fields through ButtonStateHelper.
    new ButtonStateHelper().bind(btnSave, localIpName, localLogin, localPassword);

  }

  private void updateHcFromFields(EditText localLogin, EditText localPassword, EditTextExtended localIpName, EditTextExtended localIp)
  {
    hcSystem.setLocalLoginAndPassword(localLogin.getText().toString(), localPassword.getText().toString());
    hcSystem.setName(localIpName.getText().toString());
    hcSystem.setHcIp(localIp.getText().toString());
    hcSystem.update();
    BaseApplication.logCustom("HcSystem", "StatFrament oldConf ediing");
  }

  /**
   * Uses the typed name as both name arguments of the factory. A duplicate only raises a toast;
   * the system is still serialized, added to the saved list and returned.
   */
  private HcSystem createHcFromFields(EditText localLogin, EditText localPassword, EditTextExtended localIp, EditTextExtended localIpName)
  {
    String name = localIpName.getText().toString();

    HcSystem hcSystem = HcSystemFactory.getInstance().create(localLogin.getText().toString(), localPassword.getText().toString(), localIp.getText().toString(), name, name);

    if (HcSystemManager.getInstance().hasHcWithSerial(hcSystem))
    {
      BaseApplication.getInstance().showToast(R.string.hc_serial_already_added).show();
    }

    hcSystem.serialize();
    HcSystemManager.getInstance().addHcSystem(hcSystem);
    BaseApplication.logCustom("HcSystem", "StatFrament add new manually");
    return hcSystem;
  }

  protected void showConnected()
  {
    container.findViewById(R.id.startNextButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        getMainActivity().goToNextScreen();
      }
    });
  }

  protected void showNotConnected()
  {
    // Also sets the finder container's content to visible, so the finder shows its content on the
    // next switch to state 3.
    finderContainer.findViewById(R.id.fragmentContent).setVisibility(View.VISIBLE);

    TextView text = (TextView) container.findViewById(R.id.start_not_connected_shadow_2);
    // An internet state of 0 gets the message about checking the HC; any other value gets the
    // network-connection message.
    if (NetworkHelper.getInternetState(getMainActivity()) == 0)
      text.setText(R.string.start_not_connected_check_hc);
    else
      text.setText(R.string.check_network_connection);

    container.findViewById(R.id.startRefreshButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Reconnects with the current system when it has a serial. Otherwise it sets state 7
        // again, which re-renders this screen.
        hcSystem = HcSystemManager.getActiveHcSystem();
        if (hcSystem.getHcSerial() != null)
        {
          getMainActivity().connectionState.markNotConnected();
          getMainActivity().onHcSelected(StartFragment.this, hcSystem);
        }
        else
        {
          state = 7;
          refreshView();
        }
      }
    });

    View editButton = container.findViewById(R.id.startEditButton);
    // The edit button is hidden when no system is set. When one is set, it opens connect (4) for a
    // system with a serial, or the edit form (5) without one.
    if (hcSystem == null)
      editButton.setVisibility(View.GONE);
    else
      editButton.setVisibility(View.VISIBLE);

    container.findViewById(R.id.startEditButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Analytics.getInstance().trackScreen("Settings (Home Center edit)");
        if (hcSystem.getHcSerial() != null)
        {
          state = 4;
        }
        else
        {
          state = 5;
        }
        refreshView();
      }
    });

  }

  public void onServerSelected(HcSystem hcSystem)
  {
  }

  @Override
  public boolean isFragmentVisible()
  {
    return isVisible();
  }

  /**
   * Takes the address a LAN search found for the same Home Center, unless the user typed an
   * address with its own port; returns whether the address changed.
   */
  private boolean updateIp(HcSystem hcSystem)
  {
    for (HcSystem found : servers)
    {
      if (found.equals(hcSystem) && !found.getHcIp().equals(hcSystem.getHcIp()) && !hcSystem.isUserRedirectingPorts())
      {
        hcSystem.setHcIp(found.getHcIp());
        hcSystem.update();
        return true;
      }
    }
    return false;
  }

  /**
   * Rebuilds the saved-server list shown in the default state, and points the add button at the
   * finder instead of the add form.
   */
  protected void updateUiAfterSearch()
  {
    BaseApplication.logDebug("initSavedServers");

    TextView titleTextView = ((TextView) container.findViewById(R.id.startScreenTitle));
    titleTextView.setText(R.string.remembered_servers);

    List<String> savedServersNames = HcSystemManager.getInstance().getSavedServers();

    BaseApplication.logDebug("savedServersNames.size(): " + savedServersNames.size());

    BaseApplication.logCustom("savedServersNames", "savedServersNames: " + savedServersNames.toString());

    ListView list = (ListView) container.findViewById(R.id.chooseServerListView);
    Button addServerButton = (Button) container.findViewById(R.id.startAddServerButton);
    addServerButton.setText(R.string.find);
    addServerButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        Analytics.getInstance().trackScreen("Settings (Finder)");
        state = 3;
        refreshView();
      }
    });

    // The adapter holds this same list object, so clearing and refilling it here, then calling
    // notifyDataSetChanged, refreshes the screen without building a new adapter.
    savedServers.clear();
    for (String serializedHcName: savedServersNames)
    {
      HcSystem hcSystem = HcSystemManager.getInstance().getHcSystem(serializedHcName);
      savedServers.add(hcSystem);
    }

    // The adapter is created and set only on the first call; later calls reuse it.
    if (hcListAdapter == null)
    {
      hcListAdapter = new ServerListAdapter(getActivity(), savedServers, true);
      list.setAdapter(hcListAdapter);
    }

    // Combines the remote flags of the saved systems with those in selectedServers before the list
    // redraws.
    ServerListFragment.mergeRemoteFlags(savedServers, selectedServers);
    hcListAdapter.notifyDataSetChanged();
  }

  private List<HcSystem> savedServers = new ArrayList<HcSystem>();
  private List<HcSystem> selectedServers = new ArrayList<HcSystem>();
  public ServerListAdapter hcListAdapter;

  protected void createHomeManagerView()
  {
    homeManagerContainer = new ManageHomeView(getActivity());
    ((ManageHomeView) homeManagerContainer).setOnManageHomeListener(manageHomeListener);
  }

  public void onDeleteClicked()
  {
  }

  protected void createServerListView()
  {
    serverListContainer = new ManageScreenSettings((App2) getActivity());

  }

  /**
   * Looks up the current page before the new container is attached. The new one is added, bound,
   * given touch listeners and raised to the top. A transition runs only when an old page was found
   * and differs from the new one.
   */
  public void animatePageChange(boolean animate)
  {
    View prevView = container.findViewById(R.id.fragmentContent);

    // Hides the keyboard first, so it does not stay open over a screen whose fields are gone.
    UiUtils.hideKeyboard(getMainActivity(), container);

    View newView = showCurrentContainer();
    Logger.e("___animatePageChange() newView: " + newView.getClass());
    updateView();
    bindTouchListeners();
    newView.bringToFront();

    if (prevView != null && !newView.equals(prevView))
    {
      if (animate)
      {
        animateIn(prevView, newView);
      }
      else
      {
        swapViews(prevView, newView);
      }
    }

  }

  public void refreshView()
  {
    animatePageChange(true);
  }

  /**
   * Fades the new page in from transparent over the animator's default duration. The old page is
   * removed and onPageChanged called only when the fade ends.
   */
  private void animateIn(final View oldView, View newView)
  {
    newView.setAlpha(0f);
    newView.setVisibility(View.VISIBLE);

    newView.animate().alpha(1f).setListener(new AnimatorEndListener()
    {
      @Override
      public void onAnimationEnd(Animator animator)
      {
        ViewGroup parent = (ViewGroup) oldView.getParent();
        if (parent != null)
        {
          parent.removeView(oldView);
        }
        onPageChanged();
      }
    });
  }

  /**
   * Does the same as animateIn without animating: the new page is made opaque, the old one removed
   * at once, and onPageChanged called.
   */
  public void swapViews(View oldView, View newView)
  {
    newView.setAlpha(1f);
    newView.setVisibility(View.VISIBLE);
    ViewGroup parent = (ViewGroup) oldView.getParent();
    if (parent != null)
    {
      parent.removeView(oldView);
    }
    onPageChanged();
  }

  /**
   * Hook called after every finished page change; it does nothing here.
   */
  protected void onPageChanged() {}

  /**
   * Puts the same keyboard-hiding listener on the content view and on the scroll view, each only
   * if the current page has it.
   */
  private void bindTouchListeners()
  {
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        return StartFragment.this.onTouch(v, event);
      }
    };

    View view = container.findViewById(R.id.fragmentContent);
    if (view != null)
      view.setOnTouchListener(touchListener);
    ScrollView sw = (ScrollView) container.findViewById(R.id.startScrollView);
    if (sw != null)
      sw.setOnTouchListener(touchListener);

  }

  /**
   * Hides the keyboard on a touch-down and returns false, so scrolling and taps still reach the
   * view.
   */
  private boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() == MotionEvent.ACTION_DOWN)
    {
      UiUtils.hideKeyboard(getMainActivity(), view);
    }
    return false;
  }

  @Override
  public void onPause()
  {
    UiUtils.hideKeyboard(getMainActivity(), container);
    super.onPause();
  }


  /**
   * Fills the login field from the system, or empties it when there is none, and clears earlier
   * errors. When updateServer is true, each edit is written to the system; any edit clears the
   * field's error.
   */
  public EditText bindLocalLogin(View view, final HcSystem hcSystem, final boolean updateServer)
  {
    final EditTextExtended localLogin = (EditTextExtended) view.findViewById(R.id.localLogin);
    localLogin.resetState();
    localLogin.setError(null);

    if (hcSystem != null)
    {
      localLogin.setText(hcSystem.getLocalLogin());
    }
    else
    {
      localLogin.setText("");
    }
    localLogin.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s)
      {
        if (hcSystem != null && updateServer)
        {
          hcSystem.setLocalLogin(s.toString());
        }
        localLogin.setError(null);
      }
    });
    return localLogin;
  }


  /**
   * Works like bindLocalLogin, except that with updateServer true each edit also calls update on
   * the system after setting the password.
   */
  public EditText bindLocalPassword(View view, final HcSystem hcSystem, final boolean updateServer)
  {
    final EditTextExtended localPassword = (EditTextExtended) view.findViewById(R.id.localPassword);
    localPassword.resetState();
    localPassword.setError(null);

    if (hcSystem != null)
    {
      localPassword.setText(hcSystem.getLocalPassword());
    }
    else
    {
      localPassword.setText("");
    }
    localPassword.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s)
      {
        if (hcSystem != null && updateServer)
        {
          hcSystem.setLocalPassword(s.toString());
          hcSystem.update();
        }
        localPassword.setError(null);
      }
    });
    return localPassword;
  }


  /**
   * Returns true when the login or the password is empty. Each empty field gets an error, and one
   * toast asks the user to fill in all required fields.
   */
  public boolean validateRequiredFields(Context context, EditText localLogin, EditText localPassword)
  {
    boolean error = false;

    if (TextUtils.equals(localLogin.getText(), ""))
    {
      localLogin.setError(context.getString(R.string.field_cant_be_empty));
      error = true;
    }
    if (TextUtils.equals(localPassword.getText(), ""))
    {
      localPassword.setError(context.getString(R.string.field_cant_be_empty));
      error = true;
    }

    if (error)
    {
      BaseApplication.getInstance().showToast(R.string.fill_in_all_required_fields).show();
    }

    return error;
  }

  /**
   * Shows the system's name or serial and its IP, or empty fields when there is none. Editing
   * either field clears both fields' errors, and IP edits are written back and the system updated
   * only when hcMustExistAlready is true.
   */
  public void bindHcToFields(final EditTextExtended localIpName, final TextView localIpNameTextView, final EditTextExtended localIp, final HcSystem hcSystem,
      final boolean hcMustExistAlready)
  {
    localIpName.setError(null);
    localIp.setError(null);
    localIpName.resetState();
    localIp.resetState();

    if (hcSystem != null)
    {
      localIpName.setText(hcSystem.getNameOrSerial());
      localIpNameTextView.setText(hcSystem.getNameOrSerial());
      localIp.setText(hcSystem.getHcIp());
    }
    else
    {
      localIpName.setText("");
      localIpNameTextView.setText("");
      localIp.setText("");
    }

    localIpName.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable editable)
      {
        localIpName.setError(null);
        localIp.setError(null);
      }
    });


    localIp.addTextChangedListener(new TextWatcher()
    {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void afterTextChanged(Editable s)
      {
        localIpName.setError(null);
        localIp.setError(null);
        BaseApplication.logDebug("localIp.addTextChangedListener");
        if (hcSystem != null && hcMustExistAlready)
        {
          BaseApplication.logDebug("setIpForServer");
          hcSystem.setHcIp(s.toString());
          hcSystem.update();
        }
      }
    });
  }

  /**
   * Returns true on any error. The required-field check always runs first, so its errors and toast
   * appear even when name and IP are also both empty. Example: login "admin", password empty, name
   * empty, IP filled; name and IP pass, the required check fails, and the method returns true.
   */
  public boolean validateAllFields(Context context, EditText localIpName, EditText localIp, EditText localLogin, EditText localPassword)
  {
    boolean error = false;

    boolean reqFieldsValid = !validateRequiredFields(context, localLogin, localPassword);

    // The name and IP rule needs only one of them: both empty marks both fields, and otherwise
    // both fields' errors are cleared.
    if (TextUtils.equals(localIpName.getText(), "") && TextUtils.equals(localIp.getText(), ""))
    {
      localIpName.setError(context.getString(R.string.one_field_must_be_filled));
      localIp.setError(context.getString(R.string.one_field_must_be_filled));
      error = true;
    }
    else
    {
      localIpName.setError(null);
      localIp.setError(null);
    }

    if (!reqFieldsValid || error)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

}
