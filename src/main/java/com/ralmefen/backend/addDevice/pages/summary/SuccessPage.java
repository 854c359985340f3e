/*
 * Last page of a flow: the success or the error picture and the result text. Done ends the flow;
 * after a success the app loads the changed home.
 */
package com.ralmefen.backend.addDevice.pages.summary;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.layouts.ResultPageLayout;

public class SuccessPage extends AddDevicePage {

    @Override
    public void setManager(AddDeviceManager manager) {
        super.setManager(manager);
        // The success background is set only after a success; after a failure no background is set
        // here.
        if (manager.isSuccess()) setControlBackground(manager.getLayoutConfig().getSuccessBackground().x());
    }

    @Override
    protected void buildContent(ViewGroup content) {
        ResultPageLayout layout = manager.getLayoutConfig().getLastPageLayout();
        View view = inflateContent(layout.getContentLayout());
        // The result views are found by fixed ids, and either one missing from the layout is
        // skipped.
        ImageView image = view.findViewById(R.id.resultImage);
        TextView text = view.findViewById(R.id.resultText);
        // The picture follows the manager's success flag: the success image or the error image of
        // the last page layout.
        if (image != null) image.setImageResource(manager.isSuccess() ? layout.getSuccessImage() : layout.getErrorImage());
        if (text != null) text.setText(manager.getResultMessage());
        // Done hands the same success flag to finish.
        showNext(R.string.add_device_done, v -> manager.finish(manager.isSuccess()));
    }

    @Override
    public int getTitleId() {
        // Before a manager is set, the success title is returned; the failure title is used only
        // when a manager reports no success.
        return manager != null && !manager.isSuccess() ? R.string.add_device_title_failure : R.string.add_device_title_success;
    }
}
