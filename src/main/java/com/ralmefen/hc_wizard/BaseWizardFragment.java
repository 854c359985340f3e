/*
 * The one base of the wizard screens. It inflates the wizard frame (header with icon, title and
 * subtitle, a scrolling content area with an illustration and the screen's body, a hint area and a
 * footer) and builds the screen in this order: inflateBody, showTitle and showSubtitle, onStartUp,
 * initPresenter with the flow the wizard controller gave the screen, then attaches the screen to
 * its presenter. It tells the screen when the soft keyboard opens or closes, and offers the parts
 * screens switch on and off, a loading state and message dialogs.
 */
package com.ralmefen.hc_wizard;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.commons.views.dialogs.ConfirmDialog;
import com.ralmefen.commons.views.dialogs.DialogException;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.flow.SubFlow;
import com.ralmefen.flow.Tagged;
import com.ralmefen.logging.Logger;
import com.ralmefen.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseWizardFragment extends Fragment implements WizardView {

    protected WizardPresenter presenter;

    protected View rootView;
    protected View headerView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ScrollView scrollContainer;
    protected ViewGroup contentView;
    protected ViewGroup bodyView;
    protected View footerView;

    private ImageView headerIconView;
    private ImageView illustrationView;
    private View progressView;

    private SubFlow subFlow;
    private boolean keyboardShown;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Called by the wizard controller before the screen is shown.
     */
    public void setSubFlow(SubFlow subFlow) {
        this.subFlow = subFlow;
    }

    public SubFlow getSubFlow() {
        return subFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wizard_frame, container, false);
        headerView = rootView.findViewById(R.id.wizardHeader);
        headerIconView = (ImageView) rootView.findViewById(R.id.wizardHeaderIcon);
        titleView = (TextView) rootView.findViewById(R.id.wizardTitle);
        subtitleView = (TextView) rootView.findViewById(R.id.wizardSubtitle);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.wizardScroll);
        contentView = (ViewGroup) rootView.findViewById(R.id.wizardContent);
        illustrationView = (ImageView) rootView.findViewById(R.id.wizardIllustration);
        bodyView = (ViewGroup) rootView.findViewById(R.id.wizardBody);
        footerView = rootView.findViewById(R.id.wizardFooter);
        progressView = rootView.findViewById(R.id.wizardProgress);

        inflateBody(inflater, bodyView);
        showTitle();
        showSubtitle();
        onStartUp();
        initPresenter(subFlow);
        attachToPresenter();
        watchKeyboard();
        return rootView;
    }

    @SuppressWarnings("unchecked")
    private void attachToPresenter() {
        if (presenter instanceof BasePresenter && ((BasePresenter) presenter).getView() != this) {
            ((BasePresenter) presenter).attachView(this);
        }
    }

    private void watchKeyboard() {
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int screenHeight = rootView.getRootView().getHeight();
                int keyboardHeight = screenHeight - visible.bottom;
                boolean shown = screenHeight > 0 && keyboardHeight > screenHeight * 0.15;
                if (shown != keyboardShown) {
                    keyboardShown = shown;
                    if (shown) {
                        onKeyboardShown(keyboardHeight);
                    } else {
                        onKeyboardClosed();
                    }
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().trackScreen(getScreenName());
    }

    @Override
    public void onDestroyView() {
        if (keyboardListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        }
        if (presenter instanceof BasePresenter) {
            ((BasePresenter) presenter).detachView();
        }
        super.onDestroyView();
    }

    /**
     * Takes the screen's presenter and gives it its model and the flow.
     */
    protected void initPresenter(SubFlow subFlow) {
        if (presenter != null) {
            presenter.setFlow(subFlow);
        }
    }

    /**
     * Inflates the screen's own views into the body of the frame.
     */
    protected abstract void inflateBody(LayoutInflater inflater, ViewGroup body);

    /**
     * Runs once the body is built and the title shown, before the presenter starts.
     */
    protected void onStartUp() {
    }

    protected abstract String getScreenName();

    /**
     * The screen that follows this one, by class name.
     */
    public String getNextFragmentName() {
        return null;
    }

    /**
     * Returns true when the screen handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isBackAllowed() {
        return false;
    }

    public boolean isHomeVisible() {
        return false;
    }

    /**
     * The soft keyboard opened; the focused input is scrolled into view.
     */
    public void onKeyboardShown(int keyboardHeight) {
        for (final View input : getInputViews()) {
            if (input != null && input.hasFocus() && scrollContainer != null) {
                scrollContainer.smoothScrollTo(0, input.getTop());
            }
        }
    }

    public void onKeyboardClosed() {
    }

    protected List<View> getInputViews() {
        return new ArrayList<>();
    }

    protected void setInputsEnabled(boolean enabled) {
        for (View input : getInputViews()) {
            if (input != null) {
                input.setEnabled(enabled);
            }
        }
    }

    /**
     * Enables or disables every view of the body.
     */
    protected void setControlsEnabled(boolean enabled) {
        setEnabledRecursively(bodyView, enabled);
    }

    private static void setEnabledRecursively(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabledRecursively(group.getChildAt(i), enabled);
            }
        }
    }

    protected FlowResult getFlowData(SubFlow subFlow) {
        return subFlow instanceof FlowManager ? ((FlowManager) subFlow).getFlowData() : null;
    }

    protected Tagged getTagSource(SubFlow subFlow) {
        return subFlow instanceof FlowManager ? ((FlowManager) subFlow).getTagSource() : null;
    }

    protected void setImage(int drawableRes) {
        illustrationView.setImageResource(drawableRes);
        illustrationView.setVisibility(View.VISIBLE);
    }

    protected void setHeaderIcon(int drawableRes) {
        headerIconView.setImageResource(drawableRes);
        headerIconView.setVisibility(View.VISIBLE);
    }

    protected void setHeaderVisible(boolean visible) {
        headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setFooterVisible(boolean visible) {
        footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showLoading(int title) {
        titleView.setText(title);
        subtitleView.setVisibility(View.INVISIBLE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        showTitle();
        showSubtitle();
    }

    protected void showHud(int title, int message) {
        showHud(title, getString(message));
    }

    protected void showHud(int title, String message) {
        try {
            new ConfirmDialog.AlertDialogBuilder(getActivity(), R.style.hc_wizard_dialog, message)
                    .setTitle(title).build().show();
        } catch (DialogException e) {
            Logger.log("wizard dialog error: " + e);
        }
    }
}
