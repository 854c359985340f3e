/*
 * Base of the wizard presenters. The screen sets the model and the flow, then attaches itself;
 * onViewAttached runs once the view is there. The flow is the FlowManager the wizard controller
 * hands each screen, so presenters send their tags through flow.handleTag.
 */
package com.ralmefen.mvp;

import com.ralmefen.flow.SubFlow;
import com.ralmefen.hc_wizard.FlowManager;
import com.ralmefen.hc_wizard.WizardPresenter;

public abstract class BasePresenter<M, V> implements WizardPresenter<M> {

    protected M model;
    protected FlowManager flow;
    private V view;

    @Override
    public void setModel(M model) {
        this.model = model;
    }

    @Override
    public void setFlow(SubFlow flow) {
        this.flow = (FlowManager) flow;
    }

    public void attachView(V view) {
        this.view = view;
        onViewAttached();
    }

    protected void onViewAttached() {
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    protected boolean isViewAttached() {
        return view != null;
    }
}
