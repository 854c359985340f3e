/*
 * Hosts one wizard page. On view creation it inflates the add-device layout, hands it to the
 * presenter, and watches keyboard show and hide events through LayoutHelper. On those events it
 * pads the content and forwards the event to device-wizard pages. setPresenter wraps the presenter
 * in BackgroundPageWrapper and must run before onCreateView, which calls into it; onResume and
 * onPause pass lifecycle events on.
 */
package com.ralmefen.tablet.addDevice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmefen.backend.addDevice.AddDeviceView;
import com.ralmefen.backend.addDevice.wizard.DeviceWizardPage;
import com.ralmefen.backend.addDevice.wizard.WizardPresenter;
import com.ralmefen.commons.layout.LayoutHelper;
import com.ralmefen.commons.layout.LayoutListener;
import com.ralmefen.logging.Logger;
import com.ralmefen.tablet.BaseFragment;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.addDevice.wizard.BackgroundPageWrapper;

public class AddDeviceFragment extends BaseFragment implements AddDeviceView.Listener, LayoutListener {

    private View rootView;
    private View containerView;
    private LayoutHelper layoutBinder;
    private WizardPresenter presenter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // reuse the already inflated view once it is detached from its old parent
        if (this.rootView != null && this.rootView.getParent() != null) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
            // The reused view keeps its earlier bindings, and presenter.attachView is not called
            // again for it.
            return this.rootView;
        }

        Logger.debug("page: " + this.presenter);
        this.rootView = inflater.inflate(R.layout.fragment_add_device, container, false);
        this.containerView = rootView.findViewById(R.id.addDeviceMainContainer);
        this.presenter.attachView((ViewGroup) this.rootView, (ViewGroup) this.getMainActivity().findViewById(R.id.dialogsContainer));
        // LayoutHelper watches the root view and reports keyboard changes to onKeyboardShown and
        // onKeyboardHidden. onPause releases it.
        this.layoutBinder = new LayoutHelper(this.rootView);
        this.layoutBinder.setListener(this);

        return this.rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.onReady();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onResume();
        if (this.layoutBinder == null && this.rootView != null) {
            this.layoutBinder = new LayoutHelper(this.rootView);
            this.layoutBinder.setListener(this);
        }
    }

    @Override
    public void onPause() {
        this.presenter.onPause();
        this.layoutBinder.release();
        this.layoutBinder = null;
        super.onPause();
    }

    @Override
    public void setPresenter(final WizardPresenter wizardPresenter) {
        this.presenter = new BackgroundPageWrapper((com.ralmefen.backend.addDevice.pages.AddDevicePage) wizardPresenter);
    }

    @Override
    public void onKeyboardShown(final int keyboardHeight) {
        // A fixed bottom padding of 300 px lifts the content while the keyboard is up;
        // keyboardHeight is not used. onKeyboardHidden resets the padding to 0.
        this.containerView.setPadding(0, 0, 0, 300);

        if (isDeviceWizardPresenter()) {
            this.presenter.onKeyboardShown();
        }
    }

    private boolean isDeviceWizardPresenter() {
        // Keyboard events reach the presenter only when its page class is exactly
        // DeviceWizardPage. Because equals is used, subclasses do not match.
        return DeviceWizardPage.class.equals(this.presenter.getPageClass());
    }

    @Override
    public void onKeyboardHidden() {
        this.containerView.setPadding(0, 0, 0, 0);

        if (isDeviceWizardPresenter()) {
            this.presenter.onKeyboardHidden();
        }
    }

    @Override
    protected int getTitleText() {
        return R.string.wizard;
    }

    @Override
    protected String getAnalyticsName() {
        return "Add Device";
    }

    private void onReady() {

    }
}
