/*
 * Runs wizard flows over a FragmentWireframe. start hands a router (FlowScreen) the flow handle and
 * shows its first screen; each tag a step emits goes to the router, whose screen is shown next. A
 * router that returns no screen ends the flow, unless it started another flow (startFlow), which
 * then runs in its place. The flow ends with its flow data, whose value then is the flow's name,
 * reported to the FlowListener. Every screen gets the same handle, through which it reads the condition (the flow
 * state given to start) and the flow data. The host's top bar shows home and back as the screen
 * asks, and handleBack gives back first to the screen, then to the step history.
 */
package com.ralmefen.hc_wizard.controllers;

import android.support.v4.app.Fragment;

import com.ralmefen.flow.Condition;
import com.ralmefen.flow.FlowListener;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.flow.FlowScreen;
import com.ralmefen.flow.FragmentWireframe;
import com.ralmefen.flow.KeyboardHider;
import com.ralmefen.flow.Tagged;
import com.ralmefen.hc_wizard.BaseWizardFragment;
import com.ralmefen.hc_wizard.FlowManager;
import com.ralmefen.hc_wizard.WizardFragment;
import com.ralmefen.hc_wizard.results.CancelledResult;
import com.ralmefen.hc_wizard.results.WizardResult;
import com.ralmefen.logging.Logger;

import java.util.ArrayDeque;
import java.util.Deque;

public class WizardController {

    /**
     * The host's top bar buttons.
     */
    public interface NavigationButtons {
        void onShowHomeButton();

        void onHideHomeButton();

        void onShowBackButton();

        void onHideBackButton();
    }

    /**
     * Told when the wizard appears and when it is gone.
     */
    public interface WizardListener {
        void onWizardShown();

        void onWizardClosed();
    }

    private final FragmentWireframe wireframe;
    private final FlowListener flowListener;
    private final KeyboardHider keyboardHider;
    private final WizardHost host;
    private final NavigationButtons buttons;
    private final WizardListener wizardListener;
    private final FlowManager handle = new Handle();

    /**
     * Flows that started the running one, the latest on top.
     */
    private final Deque<FlowScreen> parents = new ArrayDeque<>();

    private FlowScreen screen;
    private FlowScreen pendingFlow;
    private Condition condition;
    private FlowResult flowData;
    private Tagged tagSource;
    private Fragment current;
    private int history;
    private boolean finished;

    public WizardController(FragmentWireframe wireframe, FlowListener flowListener, KeyboardHider keyboardHider,
                            WizardHost host, NavigationButtons buttons, WizardListener wizardListener) {
        this.wireframe = wireframe;
        this.flowListener = flowListener;
        this.keyboardHider = keyboardHider;
        this.host = host;
        this.buttons = buttons;
        this.wizardListener = wizardListener;
        wireframe.setListener(new FragmentWireframe.FragmentListener() {
            @Override
            public void onFragmentChanged(Fragment fragment) {
                setCurrent(fragment);
            }
        });
    }

    public void start(FlowScreen flow, Condition condition) {
        this.condition = condition;
        this.flowData = new WizardResult();
        this.finished = false;
        this.history = 0;
        parents.clear();
        wizardListener.onWizardShown();
        run(flow);
    }

    public Condition getCondition() {
        return condition;
    }

    /**
     * Takes up again the flow that started the one that ended, at its first screen.
     */
    public void continueFlow() {
        if (!parents.isEmpty()) {
            finished = false;
            flowData = new WizardResult();
            run(parents.pop());
        }
    }

    /**
     * Returns true when back was handled inside the wizard: by the screen, or by going one step
     * back.
     */
    public boolean handleBack() {
        if (current instanceof BaseWizardFragment && ((BaseWizardFragment) current).onBackPressed()) {
            return true;
        }
        if (history > 1 && wireframe.onBackPressed(null)) {
            history--;
            return true;
        }
        return false;
    }

    /**
     * Ends the flow without telling the listener; the caller gets the result.
     */
    public FlowResult finish() {
        finished = true;
        return namedResult(flowData);
    }

    /**
     * The user closed the wizard: the flow ends as cancelled.
     */
    public void close() {
        end(new CancelledResult());
    }

    public FlowManager getFlow() {
        return handle;
    }

    private void run(FlowScreen flow) {
        screen = flow;
        flow.setSubFlow(handle);
        show(flow.getFragment());
    }

    private void show(Fragment fragment) {
        if (pendingFlow != null) {
            FlowScreen next = pendingFlow;
            pendingFlow = null;
            parents.push(screen);
            run(next);
            return;
        }
        if (finished) {
            return;
        }
        if (fragment == null) {
            end(flowData);
            return;
        }
        if (fragment instanceof BaseWizardFragment) {
            ((BaseWizardFragment) fragment).setSubFlow(handle);
        }
        wireframe.show(fragment);
        history++;
        setCurrent(fragment);
    }

    private void setCurrent(Fragment fragment) {
        current = fragment;
        host.setCurrentScreen(fragment);
        if (fragment instanceof BaseWizardFragment) {
            BaseWizardFragment screen = (BaseWizardFragment) fragment;
            if (screen.isHomeVisible()) {
                buttons.onShowHomeButton();
            } else {
                buttons.onHideHomeButton();
            }
            if (screen.isBackAllowed()) {
                buttons.onShowBackButton();
            } else {
                buttons.onHideBackButton();
            }
        }
    }

    private void end(FlowResult result) {
        if (finished) {
            return;
        }
        finished = true;
        Logger.log("WizardController: flow " + screen.getScreenTag() + " finished");
        current = null;
        host.setCurrentScreen(null);
        wizardListener.onWizardClosed();
        flowListener.onFlowFinished(namedResult(result));
    }

    private FlowResult namedResult(FlowResult result) {
        if (result != null && screen != null) {
            result.setValue(screen.getScreenTag());
        }
        return result;
    }

    /**
     * The flow as routers and screens reach it.
     */
    private class Handle implements FlowManager {

        @Override
        public void handleTag(Tagged tag) {
            if (finished) {
                return;
            }
            Logger.log("WizardController: tag " + tag.getTag());
            keyboardHider.hideKeyboard();
            if (current instanceof WizardFragment) {
                ((WizardFragment) current).onPageProgress(0);
            }
            tagSource = tag;
            show(screen.getFragmentForTag(tag));
        }

        @Override
        public FlowResult finish() {
            end(flowData);
            return flowData;
        }

        @Override
        public void back() {
            if (!handleBack()) {
                end(flowData);
            }
        }

        @Override
        public void clearHistory() {
            wireframe.removeCurrent();
            history = 0;
        }

        @Override
        public void startFlow(FlowScreen flow) {
            pendingFlow = flow;
        }

        @Override
        public FlowResult getFlowData() {
            return flowData;
        }

        @Override
        public Tagged getTagSource() {
            return tagSource;
        }

        @Override
        public void setTagSource(Tagged tagged) {
            tagSource = tagged;
        }

        @Override
        public void setFlowData(FlowResult data) {
            flowData = data;
        }

        @Override
        public boolean isSubflow() {
            return !parents.isEmpty();
        }

        @Override
        public boolean canGoBack() {
            return history > 1;
        }

        @Override
        public Condition getCondition() {
            return condition;
        }

        @Override
        public void reset() {
            clearHistory();
            flowData = new WizardResult();
        }
    }
}
