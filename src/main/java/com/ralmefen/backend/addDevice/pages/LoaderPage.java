/*
 * Shown while the manager's pending operation runs on the HC: the loader picture on the loader
 * background, then the page the operation leads to.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDeviceManager;

public class LoaderPage extends AddDevicePage {
    /**
     * Resource ids, where 0 means none has been set.
     */
    private int loaderBackground;
    private int loaderImage;
    private boolean started;

    public void setLoaderBackground(int loaderBackground) {
        this.loaderBackground = loaderBackground;
    }

    public void setLoaderImage(int loaderImage) {
        this.loaderImage = loaderImage;
    }

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_working));
        // With no image set, only the text and progress show; the background is applied to the
        // image, so without an image it has no effect.
        if (loaderImage != 0) {
            ImageView image = new ImageView(content.getContext());
            image.setImageResource(loaderImage);
            if (loaderBackground != 0) image.setBackgroundResource(loaderBackground);
            content.addView(image);
        }
        showProgress(true);
    }

    @Override
    public void onPageShown() {
        final AddDeviceManager.Operation operation = manager.getPendingOperation();
        // started stops a second run when the page is shown again; a missing operation leaves
        // started false, so a later show can still run one.
        if (started || operation == null) return;
        started = true;
        // Busy is set before the run, and the operation's success flag and message are both passed
        // to manager.onOperationDone.
        manager.setBusy(true);
        operation.run((success, message) -> manager.onOperationDone(success, message));
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_working;
    }
}
