/*
 * Installs a new version on a Home Center and follows it to the end. start asks the Home Center
 * to install updatingVersion (once) and then polls its update progress every few seconds. The
 * progress status DONE completes the update and FAILED fails it. While the Home Center installs
 * and restarts it does not answer, so unanswered polls are tolerated for a while (longer when it
 * is reached through remote access); polls that fail while the tablet has no local network are a
 * Wi-Fi error. stop ends the polling, setActive(false) holds the reports back until the screen
 * is active again, and restore takes up an update saved with its last status.
 */
package com.ralmefen.hc_wizard.update;

import android.os.Handler;
import android.os.Looper;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.StartUpdateRequest;
import com.ralmefen.dispatch.requests.UpdateProgressRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.hc_wizard.NetworkStateChecker;
import com.ralmefen.logging.Logger;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ConnectionError;
import com.ralmefen.network.errors.TimeoutError;

/**
 * Poll runs go through a Handler on the main looper. The status moves from null (nothing under
 * way) to STARTED, then to whatever the Home Center reports, until finished is set. finished never
 * goes back to false, so a fresh Updater is needed for a new try.
 */
public class Updater {

    public enum UpdaterType {
        LOCAL, REMOTE
    }

    /**
     * These strings are compared with the progress answer; STARTED is only ever set here, when the
     * start request is sent.
     */
    static final String STATUS_STARTED = "STARTED";
    static final String STATUS_DONE = "DONE";
    static final String STATUS_FAILED = "FAILED";

    private final UpdaterType updaterType;
    private final String updatingVersion;
    private final String currentHcVersion;
    private final long pollInterval;
    /**
     * This is how many consecutive connection or timeout failures are retried before the update
     * counts as an error. Any answered poll resets the count.
     */
    private final int toleratedSilentPolls;
    /**
     * Posting to the main looper means requestProgress always starts on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UpdateListener listener;
    private HcSystem hcSystem;
    /**
     * Null means no update is under way. The same value is saved by callers and handed back
     * through restore.
     */
    private String updateStatus;
    /**
     * It is true from the start request until stop or a failed start. Callbacks that arrive after
     * it turns false are ignored.
     */
    private boolean polling;
    /**
     * While this is false, the latest outcome waits in pendingReport, and a later outcome replaces
     * an earlier one.
     */
    private boolean active = true;
    private boolean finished;
    private int silentPolls;
    private Runnable pendingReport;

    /**
     * A single Runnable instance lets removeCallbacks find and cancel the queued poll.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            requestProgress();
        }
    };

    Updater(UpdaterType updaterType, String updatingVersion, String currentHcVersion, long pollInterval,
            int toleratedSilentPolls) {
        this.updaterType = updaterType;
        this.updatingVersion = updatingVersion;
        this.currentHcVersion = currentHcVersion;
        this.pollInterval = pollInterval;
        this.toleratedSilentPolls = toleratedSilentPolls;
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * In a finished or already polling state this does nothing. A restored status skips the start
     * request and goes straight to polling. When both versions are non-null and equal, the update
     * finishes without sending any request.
     */
    public void start() {
        if (finished || polling) {
            return;
        }
        if (updateStatus != null) {
            startPolling();
            return;
        }
        if (updatingVersion != null && updatingVersion.equals(currentHcVersion)) {
            finished = true;
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateFinished();
                }
            });
            return;
        }
        // Status and polling are set before the request is sent. A second start while it is
        // pending therefore returns early, and a stop before the answer keeps polling from
        // beginning.
        updateStatus = STATUS_STARTED;
        polling = true;
        ServiceLocator.getInstance().getDispatcher().dispatch(new StartUpdateRequest(updatingVersion), getHcSystem(),
                new ApiCallback<ApiResult, ApiError>() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        Logger.log("Updater: update to " + updatingVersion + " started");
                        // The start can succeed after stop was called; in that case polling does
                        // not begin.
                        if (polling) {
                            startPolling();
                        }
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // A failed start clears the status, so onRequestFailed never tolerates it
                        // as a silent poll. It ends in an error, or in a Wi-Fi error when the
                        // network is gone.
                        polling = false;
                        updateStatus = null;
                        onRequestFailed(error);
                    }
                });
    }

    /**
     * This does not mark the update finished, so start can resume polling later from the kept
     * status.
     */
    public void stop() {
        polling = false;
        handler.removeCallbacks(poll);
    }

    public void setActive(boolean active) {
        this.active = active;
        // The held outcome is cleared before it runs, so it is delivered only once.
        if (active && pendingReport != null) {
            Runnable report = pendingReport;
            pendingReport = null;
            report.run();
        }
    }

    /**
     * Takes the listener, Home Center and last status of a saved update; a later start then polls
     * without a new start request. onResumeRequested is called at once, whatever the value of
     * active.
     */
    public void restore(UpdateListener listener, HcSystem hcSystem, String status) {
        this.listener = listener;
        this.hcSystem = hcSystem;
        this.updateStatus = status;
        listener.onResumeRequested();
    }

    /**
     * True from STARTED, or a restored status, until an outcome finishes the update. A Wi-Fi error
     * alone leaves it true.
     */
    public boolean isUpdating() {
        return updateStatus != null && !finished;
    }

    public boolean isFinished() {
        return finished;
    }

    public UpdaterType getUpdaterType() {
        return updaterType;
    }

    public String getUpdatingVersion() {
        return updatingVersion;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public String getCurrentHcVersion() {
        return currentHcVersion;
    }

    /**
     * A Home Center given by restore wins; otherwise the active one is read again on each request.
     */
    private HcSystem getHcSystem() {
        return hcSystem != null ? hcSystem : HcSystemManager.getActiveHcSystem();
    }

    /**
     * Removing any queued poll first keeps at most one poll waiting, whichever path schedules the
     * next.
     */
    private void startPolling() {
        polling = true;
        handler.removeCallbacks(poll);
        handler.postDelayed(poll, pollInterval);
    }

    private void requestProgress() {
        // A poll that runs after polling was turned off sends nothing.
        if (!polling) {
            return;
        }
        ServiceLocator.getInstance().getDispatcher().dispatch(new UpdateProgressRequest(), getHcSystem(),
                new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String status) {
                        onProgress(status);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // Failures that arrive after stop are ignored.
                        if (polling) {
                            onRequestFailed(error);
                        }
                    }
                });
    }

    private void onProgress(String status) {
        if (!polling) {
            return;
        }
        // Any answer resets the count, so only consecutive silent polls count towards the limit.
        silentPolls = 0;
        updateStatus = status;
        if (STATUS_DONE.equals(status)) {
            finish(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateComplete();
                }
            });
        } else if (STATUS_FAILED.equals(status)) {
            finish(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateFailed();
                }
            });
        } else {
            // Any other status, STARTED or an unknown one, just schedules the next poll.
            startPolling();
        }
    }

    private void onRequestFailed(ApiError error) {
        Logger.log("Updater: request failed: " + error.getDescription());
        // Without a local network, polling stops with a Wi-Fi error. finished stays false, so
        // start can later resume from the kept status.
        if (!isNetworkAvailable()) {
            stop();
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onWifiError();
                }
            });
            return;
        }
        // Example with a limit of 100: the first 100 consecutive connection or timeout failures
        // each schedule another poll. The 101st raises silentPolls to 101 and finishes with an
        // error. Any other error type finishes at once.
        boolean silent = error instanceof ConnectionError || error instanceof TimeoutError;
        if (updateStatus != null && silent && ++silentPolls <= toleratedSilentPolls) {
            startPolling();
            return;
        }
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateError();
            }
        });
    }

    private boolean isNetworkAvailable() {
        NetworkStateChecker checker = ServiceLocator.getInstance().getSetupCheck();
        // With no checker registered, the network counts as available.
        return checker == null || checker.isNetworkAvailable();
    }

    private void finish(Runnable outcome) {
        // finished is set before the report runs, so the listener already sees isFinished true and
        // start does nothing.
        finished = true;
        stop();
        report(outcome);
    }

    private void report(Runnable outcome) {
        // The outcome runs now while active; otherwise it is kept until setActive(true).
        if (active) {
            outcome.run();
        } else {
            pendingReport = outcome;
        }
    }
}
