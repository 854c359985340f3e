/*
 * Asks the connected Home Center whether a newer version is available (GET /api/update) and
 * remembers the answer. An available update is reported unless the user chose to skip updates
 * of this Home Center for a week less than a week ago; it can be skipped when it is not
 * mandatory. The answer also marks the HcSession, whose badge shows an available update.
 */
package com.ralmefen.hc_wizard;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CheckForUpdateRequest;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.logging.Logger;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class UpdateChecker {

    public static final long SKIP_PERIOD = 7L * 24 * 60 * 60 * 1000;

    public interface Listener {
        void onUpdateAvailable(UpdateInfo updateInfo, boolean canSkip);

        void onNoUpdate();
    }

    private UpdateInfo updateInfo;

    public void check(final Listener listener) {
        final HcSystem hcSystem = HcSystemManager.getActiveHcSystem();
        ServiceLocator.getInstance().getDispatcher().dispatch(new CheckForUpdateRequest(), hcSystem,
                new ApiCallback<UpdateInfo, ApiError>() {
                    @Override
                    public void onSuccess(UpdateInfo info) {
                        boolean available = info != null && info.isAvailable();
                        updateInfo = available ? info : null;
                        ServiceLocator.getInstance().setHcSession(new HcSession(hcSystem, available));
                        if (available && !isSkipped(hcSystem, info)) {
                            listener.onUpdateAvailable(info, !info.isMandatory());
                        } else {
                            listener.onNoUpdate();
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        Logger.log("UpdateChecker: " + error.getDescription());
                        listener.onNoUpdate();
                    }
                });
    }

    private boolean isSkipped(HcSystem hcSystem, UpdateInfo info) {
        if (info.isMandatory()) {
            return false;
        }
        long skipDate = ServiceLocator.getInstance().getSharedCache()
                .getHcUpdateSkipDate(hcSystem.getOrGenerateSerializedName());
        return skipDate >= 0 && System.currentTimeMillis() - skipDate < SKIP_PERIOD;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void reset() {
        updateInfo = null;
    }
}
