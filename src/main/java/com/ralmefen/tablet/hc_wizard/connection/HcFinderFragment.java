/*
 * Runs the wizard step that lists home centers the presenter finds and lets the user pick one or
 * add one by hand. initPresenter fetches the presenter from the service locator. It gives the
 * presenter an interactor built from the sub-flow's data source and the client, then the sub-flow,
 * and only then attaches this view. The presenter pushes results through onListUpdated, which
 * refills the one list that both the adapter and the item-click handler read. A click on an item,
 * or the manual-add dialog button, goes back to the presenter. The view is detached in onStop.
 */
package com.ralmefen.tablet.hc_wizard.connection;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralmefen.backend.customViews.HintView;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogButton;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.connection.finder.HcFinderContract;
import com.ralmefen.hc_wizard.connection.finder.HcFinderInteractor;
import com.ralmefen.hc_wizard.connection.finder.HcFinderModule;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;
import com.ralmefen.locator.ServiceLocator;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.App;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.hc_wizard.remotelogin.RemoteLoginFragment;

import java.util.ArrayList;
import java.util.List;

public class HcFinderFragment extends BaseWizardFragment implements HcFinderContract.HcFinderListener, HcFinderContract.HcFinderView {

    /**
     * One list instance is shared with the adapter. onListUpdated changes it in place rather than
     * replacing it, so the adapter and the click handler always see the same items at the same
     * positions.
     */
    private List<HomeCenterItem> homeCenters = new ArrayList<>();
    private HcListAdapter adapter;
    private LinearLayout notFoundView;
    private HintView hintView;

    /**
     * Set from outside through the binder. initPresenter passes it into the interactor, so it must
     * be assigned before initPresenter runs.
     */
    protected RalmefenIdClient communication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs here, ahead of any presenter setup that reads communication.
        App.getInstance().getAppComponent().inject(this);
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup viewGroup) {
        inflater.inflate(R.layout.body_select_home_center, viewGroup);

        rootView.setBackgroundResource(R.drawable.wizard_bg_3);

        hintView = (HintView) rootView.findViewById(R.id.hint);
        notFoundView = (LinearLayout) rootView.findViewById(R.id.hcNotFound);

        // The hint acts as the entry point to the select-or-add choice dialog.
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });

        hintView.setVisibility(View.VISIBLE);
    }

    private void showSelectDialog() {
        // The event is tagged with this screen's name, so it is sent each time the hint is tapped.
        Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.WIZARD, Analytics.AnalyticsAction.HINT, getScreenName());

            try {
                new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog,
                        getActivity().getResources().getString(R.string.select_home_center_hud_text))
                        .addButton(new DialogButton(getActivity().getResources().getString(R.string.select_home_center_hud_select), new DialogButton.DialogButtonListener() {
                            @Override
                            public void onClicked() {
                                onSelectExistingClicked();
                            }
                        }))
                        .addButton(new DialogButton(getActivity().getResources().getString(R.string.select_home_center_hud_add_manual), new DialogButton.DialogButtonListener() {
                            @Override
                            public void onClicked() {
                                onAddManualClicked();
                            }
                        }))
                        .build().show();
            } catch (DialogException e) {
                // If the builder fails, the error is only logged and no dialog appears.
                Logger.log("select hc dialog error: "+e);
            }
    }

    private void onSelectExistingClicked() {
    }

    private void onAddManualClicked() {
        // Manual entry is handled entirely by the presenter.
        getPresenter().onAddManual();
    }

    private HcFinderContract.HcFinderPresenter getPresenter(){
        // Casts the base-class presenter field. Before initPresenter has stored it, this returns
        // null and any call on it throws; a presenter of another type throws ClassCastException.
        return (HcFinderContract.HcFinderPresenter) presenter;
    }


    @Override
    protected void onStartUp() {
        final ListView listView = (ListView) rootView.findViewById(R.id.finderListView);
        // onListUpdated calls notifyDataSetChanged on this adapter, so this has to run before the
        // presenter delivers its first list.
        adapter = new HcListAdapter(getActivity(), homeCenters);
        listView.setAdapter(adapter);
        Logger.logInfo("start clicked");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes homeCenters directly, because the adapter was built on that
                // same list.
                getPresenter().selectHomeCenter(homeCenters.get(position));
            }
        });
    }

    @Override
    public void onListUpdated(List<HomeCenterItem> newList) {
        // Clearing and refilling, instead of assigning, keeps the reference the adapter holds
        // valid.
        homeCenters.clear();
        homeCenters.addAll(newList);
        adapter.notifyDataSetChanged();

        // An empty result, for example zero items found, shows the not-found panel; one or more
        // items hide it.
        if (homeCenters.size() == 0)
            notFoundView.setVisibility(View.VISIBLE);
        else
            notFoundView.setVisibility(View.GONE);

        Logger.logInfo("onListUpdated >>>>>");
        // Each item is logged between the two marker lines.
        for(HomeCenterItem i : newList){
            Logger.logInfo(i.toString());
        }
        Logger.logInfo("<<<<< onListUpdated");
    }

    @Override
    protected String getScreenName() {
        return "Wizard - HC finder";
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.select_home_center_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.select_home_center_subtitle);
    }

    @Override
    protected void initPresenter(SubFlow subFlow) {
        presenter = ServiceLocator.getInstance().get(HcFinderModule.class);
        // The interactor combines the sub-flow's data source with the injected client.
        getPresenter().setModel(new HcFinderInteractor(getFlowData(subFlow), communication));
        getPresenter().setFlow(subFlow);
        // Attaching comes last, so the presenter already has its interactor and sub-flow when it
        // first talks to the view.
        onFinderShown();
    }


    private void onFinderShown() {
        getPresenter().attachView(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the attachView call made from initPresenter.
        getPresenter().detachView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarded on every resume, not only the first.
        getPresenter().onResume();
    }

    @Override
    public void showError() {
        Log.d("ERROR", "error!");
    }

    @Override
    public String getNextFragmentName() {
        // The base class uses this name to pick the following wizard step.
        return RemoteLoginFragment.class.getName();
    }


}
