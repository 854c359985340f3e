/*
 * The Home Center the login step logs in to, as the finder or the manual form left it in the flow
 * data, and the saving of a Home Center once the login worked: it becomes a saved system, the one
 * the app connects to.
 */
package com.ralmefen.hc_wizard.connection.login;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.flow.FlowResult;
import com.ralmefen.hc_wizard.connection.finder.HomeCenterItem;

public class LoginModel {

    /**
     * The login a Home Center has when it leaves the factory.
     */
    static final String FACTORY_LOGIN = "admin";

    private final FlowResult flowData;

    public LoginModel(FlowResult flowData) {
        this.flowData = flowData;
    }

    public HomeCenterItem getHomeCenter() {
        return flowData == null || flowData.getValue() == null ? null
                : JsonMapper.getInstance().fromJson(flowData.getValue(), HomeCenterItem.class);
    }

    public HcSystem createHcSystem(String login, String password) {
        HomeCenterItem item = getHomeCenter();
        boolean remoteOnly = item.getConnectionType() == HomeCenterItem.ConnectionType.REMOTE;
        HcSystem hcSystem = HcSystemFactory.getInstance().create(login, password,
                remoteOnly ? "" : item.getAddress(), item.getSerial(), "");
        hcSystem.setRemoteServer(item.getRemoteServer());
        hcSystem.setInRemote(remoteOnly);
        return hcSystem;
    }

    public void save(HcSystem hcSystem) {
        HcSystemManager manager = HcSystemManager.getInstance();
        hcSystem.serialize();
        manager.addHcSystem(hcSystem);
        manager.setAutoConnect(hcSystem.getOrGenerateSerializedName());
        manager.selectHcSystem(hcSystem.getOrGenerateSerializedName());
    }

    public boolean isFactoryLogin(String login) {
        return FACTORY_LOGIN.equals(login);
    }
}
