/*
 * Unlock code page of a new key fob: the six symbol buttons build the code shown in the code view
 * (backspace takes the last symbol back). Saving shows how to wake the key fob up, since it only
 * takes the code while awake, and sends the code to the HC; the success or failure page follows.
 */
package com.ralmefen.backend.addDevice.pages.keyfob;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.layouts.KeyfobCodeLayout;
import com.ralmefen.backend.addDevice.pages.layouts.WakeUpLayout;
import com.ralmefen.backend.addDevice.wizard.DeviceWizardPage;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.KeyFobCodeEnterView;
import com.ralmefen.dispatch.requests.SetUnlockSequenceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * The code view field is filled in buildContent and then read by every symbol, backspace and save
 * listener, so buildContent must run before any button is clicked.
 */
public class KeyfobLockPage extends AddDevicePage {
    /**
     * Holds the symbols entered so far; onSave reads its code both for the empty check and for the
     * request.
     */
    private KeyFobCodeEnterView codeView;

    @Override
    public void setManager(AddDeviceManager manager) {
        super.setManager(manager);
        // The background is the new device's kind picture, or the general device picture, worked
        // out the same way as on the naming page.
        setControlBackground(DeviceWizardPage.devicePicture(manager));
    }

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_keyfob_code_text));
        KeyfobCodeLayout layout = manager.getLayoutConfig().getKeyfobCodeLayout();
        // The content layout and every id used below come from the app's layout config.
        View view = inflateContent(layout.getContentLayout());
        codeView = view.findViewById(layout.getCodeViewId());
        // Each button sends one fixed symbol to the code view; a layout without one of these
        // buttons simply lacks that symbol.
        bindSymbol(view, layout.getCircleId(), KeyFobCodeEnterView.Digit.CIRCLE);
        bindSymbol(view, layout.getCrossId(), KeyFobCodeEnterView.Digit.CROSS);
        bindSymbol(view, layout.getSquareId(), KeyFobCodeEnterView.Digit.SQUARE);
        bindSymbol(view, layout.getMinusId(), KeyFobCodeEnterView.Digit.MINUS);
        bindSymbol(view, layout.getPlusId(), KeyFobCodeEnterView.Digit.PLUS);
        bindSymbol(view, layout.getTriangleId(), KeyFobCodeEnterView.Digit.TRIANGLE);
        // Unlike the symbol buttons, the backspace id is fixed here rather than taken from the
        // layout config; a layout without it has no backspace.
        View backspace = view.findViewById(R.id.keyfob_backspace);
        if (backspace != null) backspace.setOnClickListener(v -> codeView.removeLastDigit());
        // Skip goes straight to the result page without sending any code.
        showBack(R.string.add_device_skip, v -> manager.showPage(com.ralmefen.backend.addDevice.pages.summary.SuccessPage.class));
        showNext(R.string.add_device_save, v -> onSave());
    }

    private void bindSymbol(View view, int id, final KeyFobCodeEnterView.Digit digit) {
        View button = view.findViewById(id);
        if (button != null) button.setOnClickListener(v -> codeView.addDigit(digit));
    }

    private void onSave() {
        // An empty code shows a banner and sends nothing.
        if (codeView.getCode().isEmpty()) {
            manager.showBanner(getString(R.string.add_device_keyfob_enter_code));
            return;
        }
        // Clears a banner left from an earlier empty try.
        manager.hideBanner();
        // The wake-up view replaces the code entry, so the symbol buttons are gone while the
        // request runs.
        showWakeUp();
        showProgress(true);
        // Busy is cleared in both callbacks before the next page is shown.
        manager.setBusy(true);
        ServiceLocator.getInstance().getApiClient().execute(
                new SetUnlockSequenceRequest(manager.getNewDevice().getId(), codeView.getCode()), new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                        manager.setBusy(false);
                        // The success page leads on to the result page.
                        manager.showPage(KeyfobSuccessPage.class);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        manager.setBusy(false);
                        // The failure page leads back here for another try, or skips to the result
                        // page.
                        manager.showPage(KeyfobFailurePage.class);
                    }
                });
    }

    private void showWakeUp() {
        WakeUpLayout wakeUp = manager.getLayoutConfig().getWakeUpLayout();
        // Inflated against content for its layout parameters but not attached, so it can be added
        // after the content is cleared.
        View view = LayoutInflater.from(content.getContext()).inflate(wakeUp.getLayoutId(), content, false);
        TextView text = view.findViewById(wakeUp.getTextViewId());
        ImageView image = view.findViewById(wakeUp.getImageViewId());
        // Text and image are set only if the wake-up layout has those views.
        if (text != null) text.setText(R.string.add_device_keyfob_wake_up);
        if (image != null) image.setImageResource(wakeUp.getImageId());
        // Removing every view first leaves the wake-up view as the only content.
        content.removeAllViews();
        content.addView(view);
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_keyfob;
    }
}
