/*
 * Base of the configuration status screen; the subclass names its layout, list, button and the
 * icons of steps to do and done.
 */
package com.ralmefen.hc_wizard.status;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.locator.ServiceLocator;

import java.util.List;

public abstract class BaseConfigurationStatusFragment extends BaseWizardFragment implements ConfigurationStatusContract.View {

    /**
     * This field is set only in inflateBody, so showSteps works only after the body has been
     * inflated.
     */
    private ListView stepsList;

    @Override
    protected void initPresenter(SubFlow subFlow) {
        // The presenter comes from the service locator. It gets a new model and then this
        // fragment's sub-flow before the view attaches.
        presenter = ServiceLocator.getInstance().get(ConfigurationStatusPresenter.class);
        presenter().setModel(new ConfigurationStatusModel());
        presenter().setFlow(subFlow);
    }

    /**
     * The inherited presenter field is of a more general type, and this cast gives access to
     * onConfigureClicked.
     */
    private ConfigurationStatusPresenter presenter() {
        return (ConfigurationStatusPresenter) presenter;
    }

    @Override
    protected void inflateBody(LayoutInflater inflater, ViewGroup body) {
        // The layout is inflated into the body, and the list and the button are then looked up
        // inside that body.
        inflater.inflate(getLayoutId(), body);
        stepsList = (ListView) body.findViewById(getStepsListId());
        body.findViewById(getConfigureButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter().onConfigureClicked();
            }
        });
    }

    @Override
    public void showSteps(final List<ConfigurationStatusModel.Step> steps) {
        // Each call installs a new adapter, replacing the shown list. The presenter calls this
        // once with the cached status and again when the fresh status arrives.
        stepsList.setAdapter(new ArrayAdapter<ConfigurationStatusModel.Step>(getActivity(),
                android.R.layout.simple_list_item_1, steps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The row layout simple_list_item_1 is a single TextView, so the cast holds. The
                // superclass also recycles convertView.
                TextView row = (TextView) super.getView(position, convertView, parent);
                ConfigurationStatusModel.Step step = steps.get(position);
                // The label is a string resource id, so setText resolves the resource.
                row.setText(step.getLabel());
                // Sets only the left icon: the done icon for steps that are done, otherwise the
                // step icon. The zeros leave the other sides without a drawable.
                row.setCompoundDrawablesWithIntrinsicBounds(step.isDone() ? getDoneIconResId() : getStepIconResId(), 0, 0, 0);
                return row;
            }
        });
    }

    @Override
    public void showTitle() {
        titleView.setText(R.string.configuration_status_title);
    }

    @Override
    public void showSubtitle() {
        subtitleView.setText(R.string.configuration_status_subtitle);
    }

    public abstract int getLayoutId();

    public abstract int getStepsListId();

    public abstract int getConfigureButtonId();

    public abstract int getStepIconResId();

    public abstract int getDoneIconResId();
}
