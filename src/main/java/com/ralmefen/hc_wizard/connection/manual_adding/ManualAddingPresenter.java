/*
 * Checks the typed serial and address; valid ones become the Home Center the login step logs in
 * to (HC_ADDED_MANUALLY), reached on the local network.
 */
package com.ralmefen.hc_wizard.connection.manual_adding;

import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.flow.TagHolder;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;
import com.ralmefen.mvp.BasePresenter;

public class ManualAddingPresenter extends BasePresenter<ManualAddingModel, ManualAddingContract.Screen>
        implements ManualAddingContract.Presenter {

    @Override
    public void onNextClicked(String serial, String ip) {
        if (!model.isSerialValid(serial)) {
            getView().showWrongSerialError();
        } else if (!model.isAddressValid(ip)) {
            getView().showWrongIpError();
        } else {
            HomeCenterItem item = new HomeCenterItem(serial.trim(), ip.trim(), null, HomeCenterItem.ConnectionType.LOCAL);
            flow.getFlowData().setValue(JsonMapper.getInstance().toJson(item));
            flow.handleTag(new TagHolder("HC_ADDED_MANUALLY"));
        }
    }
}
