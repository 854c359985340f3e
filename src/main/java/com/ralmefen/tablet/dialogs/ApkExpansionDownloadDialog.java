/*
 * Runs the download and integrity check of the app's APK expansion files inside a popup, using the
 * Play expansion downloader library. The constructor inflates the views, which also creates the
 * client stub. setup then starts the downloader service when needed, and a background AsyncTask
 * checks the files. Service callbacks (onServiceConnected, onDownloadStateChanged,
 * onDownloadProgress) drive the status text, progress bar, pause button and the cellular-approval
 * panel, and STATE_COMPLETED starts another check. Detaching from the window unbinds the stub and
 * stops a running check, and the popup itself is opened and closed through a private presenter.
 */
package com.ralmefen.tablet.dialogs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.BaseDialog;
import com.ralmefen.tablet.Contracts;
import com.ralmefen.tablet.R;
import com.ralmefen.tablet.apkExpansion.ApkExpansionDownloaderService;
import com.ralmefen.tablet.apkExpansion.ExpansionFileChecker;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.zip.CRC32;

public class ApkExpansionDownloadDialog extends BaseDialog implements Contracts.ScreenController, IDownloaderClient {
    private Button pauseButton;
    private Button wifiSettingsButton;
    private Button okButton;
    private Button continueButton;
    private CheckBox checkbox;
    /**
     * Last download state applied by setState. It starts at 0 and changes only when the service
     * reports a different state.
     */
    private int state;
    private TextView statusText;
    private TextView progressFraction;
    private TextView progressPercentage;
    private TextView okInfo;
    private View dashboard;
    private View approveCellular;
    private View bottomButtonsWifi, bottomButtonsCellular;
    private View checkboxContainer;
    private ProgressBar progressBar;
    /**
     * Matches the pause button's label: true means it reads resume. The pause click listener picks
     * which proxy method to call from this flag.
     */
    private boolean paused;
    /**
     * Proxy to the downloader service. It stays null until onServiceConnected runs, and while it
     * is null the pause button closes the popup.
     */
    private IDownloaderService downloaderClient;
    /**
     * Client stub created in initViews. connect and disconnect do nothing while it is null.
     */
    private IStub downloaderStub;

    public ApkExpansionDownloadDialog(App2 activity, DialogController dialogController) {
        super(activity);
        PopupSettings settings = new PopupSettings.PopupSettingsBuilder()
                .setCancelable(true)
                .setShowIcon(true)
                .setType(PopupSettings.PopupType.TRANSPARENT)
                .build();
        // The presenter is created first, so every ScreenController method below has one to
        // forward to.
        controller = new ApkDownloadController(this, dialogController, settings);
        // Views must be bound before setup, because setup always reaches verifyFiles. AsyncTask
        // runs onPreExecute at once on the calling thread, and that method writes to dashboard,
        // statusText and pauseButton.
        inflateView();
        setup();
    }

    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    // Inflation
    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _

    protected void inflateView() {
        DialogInflater.inflateLayout(this, R.layout.dialog_apk_expansion_download);
        initViews();
    }

    @Override
    protected void setup() {
        super.setup();
        // refreshDevices runs before connect, so a stub recreated inside it is the one that gets
        // connected.
        refreshDevices();
        connect();
    }

    public void refreshDevices() {
        // isExpansionReady starts a check itself before asking ExpansionFileChecker, so a check
        // runs on both branches. The first result to arrive is ignored through firstRun in
        // onValidationResult.
        if (!isExpansionReady(activity)) {
            try {
                Intent launchIntent = activity.getIntent();
                // Rebuilds the current activity's launch intent with the same class, action and
                // categories, plus NEW_TASK and CLEAR_TOP. Tapping the downloader notification
                // then brings back the existing activity instead of stacking a new one.
                Intent intentToLaunchThisActivityFromNotification =
                        new Intent(activity, activity.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
                if (launchIntent.getCategories() != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Request code 0 with FLAG_UPDATE_CURRENT means an existing matching PendingIntent
                // gets its extras replaced instead of a second one being created.
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(activity, 0, intentToLaunchThisActivityFromNotification,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                int startResult = DownloaderClientMarshaller
                        .startDownloadServiceIfRequired(activity, pendingIntent, ApkExpansionDownloaderService.class);

                // When the library reports that a download is needed, initViews runs again. This
                // creates a fresh stub and rebinds every listener.
                if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                    initViews();
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the app's own package cannot be found, the error is only logged. The dialog
                // stays up, and no download is started.
                Log.e("LVLDownloader", "Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        } else {
            verifyFiles();
        }
    }

    public void connect() {
        if (downloaderStub != null) {
            // Connects the stub to the download service. Nothing happens before initViews has
            // created a stub.
            downloaderStub.connect(activity);
        }
    }

    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    // Views
    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _

    private void initViews() {
        // The stub is created here, so each call of initViews replaces it. The stub handed to
        // onClientUpdated is whichever one exists when the service connects.
        downloaderStub = DownloaderClientMarshaller
                .CreateStub(ApkExpansionDownloadDialog.this, ApkExpansionDownloaderService.class);
        progressBar = (ProgressBar) container.findViewById(R.id.dialogApkProgressBar);
        statusText = (TextView) container.findViewById(R.id.dialogApkStatusText);
        progressFraction = (TextView) container.findViewById(R.id.dialogApkProgressAsFraction);
        progressPercentage = (TextView) container.findViewById(R.id.dialogApkProgressAsPercentage);
        okInfo = (TextView) container.findViewById(R.id.dialogApkOkInfo);
        dashboard = container.findViewById(R.id.dialogApkDownloaderDashboard);
        approveCellular = container.findViewById(R.id.dialogApkApproveCellular);
        pauseButton = (Button) container.findViewById(R.id.dialogApkPauseButton);
        okButton = (Button) container.findViewById(R.id.dialogApkButtonOk);
        continueButton = (Button) container.findViewById(R.id.dialogApkButtonContinue);
        wifiSettingsButton = (Button) container.findViewById(R.id.dialogApkWifiSettingsButton);
        checkboxContainer = container.findViewById(R.id.dialogApkCheckboxContainer);
        checkbox = (CheckBox) container.findViewById(R.id.dialogApkCheckbox);
        bottomButtonsCellular = container.findViewById(R.id.bottomButtonsCellular);
        bottomButtonsWifi = container.findViewById(R.id.bottomButtonsWifi);


        // With no service proxy yet, the button closes the popup. Otherwise it asks the service to
        // continue when paused and to pause when not, then flips the label and the paused flag. A check's onPreExecute
        // later replaces this listener with one that only sets cancelVerification.
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloaderClient == null) {
                    close();
                    return;
                }
                if (paused) {
                    downloaderClient.requestContinueDownload();
                } else {
                    downloaderClient.requestPauseDownload();
                }
                setButtonPausedState(!paused);
            }
        });

        Button resumeOnCell = (Button) container.findViewById(R.id.resumeOverCellular);
        resumeOnCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows the download over cellular, asks the service to continue, and hides the
                // cellular-approval panel. This requires onServiceConnected to have set downloaderClient.
                downloaderClient.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
                downloaderClient.requestContinueDownload();
                approveCellular.setVisibility(View.GONE);
            }
        });

        wifiSettingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // OK and Continue share one listener, so both buttons save the checkbox state and close
        // the popup.
        okButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
    }

    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the negation of the checkbox in repository before closing, so a checked box
            // is saved as false.
            repository.setCanAskApkExpansionDownload(!checkbox.isChecked());
            close();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // Unbinds the stub and raises cancelVerification, so a running check returns at the end of
        // its current chunk.
        disconnect();
        cancelVerify();
        super.onDetachedFromWindow();
    }

    public void disconnect() {
        if (downloaderStub != null) {
            downloaderStub.disconnect(activity);
        }
    }


    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    // Download and verify
    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _

    protected boolean verifyingFlag = false;
    boolean firstRun = true;

    /**
     * Polled by the background check after every chunk. Once true, the check stops and reports
     * true.
     */
    private volatile boolean cancelVerification;

    public void cancelVerify() {
        cancelVerification = true;
    }

    void verifyFiles() {
        // validateFiles runs on a background thread. Progress and the final result are delivered
        // on the UI thread, and onPreExecute switches the dashboard into verifying mode.
        new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
            @Override
            protected Boolean doInBackground(Object... objects) {
                return validateFiles(objects);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                onValidationResult(aBoolean);
            }

            @Override
            protected void onProgressUpdate(DownloadProgressInfo... values) {
                updateProgress(values);
            }

            @Override
            protected void onPreExecute() {
                dashboard.setVisibility(View.VISIBLE);
                approveCellular.setVisibility(View.GONE);
                statusText.setText(R.string.apk_expansion_text_verifying_download);
                // During a check, the pause button becomes a cancel button that only sets
                // cancelVerification. The pause listener comes back only if initViews runs again.
                pauseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelVerification = true;
                    }
                });
                pauseButton.setText(R.string.apk_expansion_text_button_cancel_verify);
                super.onPreExecute();
            }

            protected Boolean validateFiles(Object... params) {

                // Every file in ExpansionFileChecker.EXPANSION_FILES must exist, and every checked
                // entry must match. The first missing file, CRC mismatch or IOException returns
                // false.
                for (ExpansionFileChecker.GaleryExpansionFile expansionFile : ExpansionFileChecker.EXPANSION_FILES) {

                    BaseApplication.logCustom("apk", "validate in background: " + expansionFile);

                    String fileName = Helpers
                            .getExpansionAPKFileName(activity, expansionFile.isMain, expansionFile.fileVersion);
                    if (!Helpers.doesFileExist(activity, fileName, expansionFile.fileSize, false)) {
                        BaseApplication.logCustom("apk", "file does NOT exist: " + fileName);
                        return false;
                    }
                    // From here on, fileName is the full save path from generateSaveFileName, and
                    // that path is what the archive reader opens.
                    fileName = Helpers.generateSaveFileName(activity, fileName);
                    BaseApplication.logCustom("apk", "file to save: " + fileName);

                    // Each entry is read in chunks of at most 262144 bytes. For example, an entry
                    // of 600000 bytes is read as 262144, 262144 and 75712.
                    byte[] buff = new byte[1024 * 256];
                    try {
                        ZipResourceFile zrf = new ZipResourceFile(fileName);
                        ZipResourceFile.ZipEntryRO[] entries = zrf.getAllEntries();

                        // Sums the compressed lengths of all entries. The sum is the progress total and is
                        // also stored in totalSize for the final full-bar update.
                        long totalCompressedLength = 0;
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            totalCompressedLength += entry.mCompressedLength;
                        }
                        totalSize = totalCompressedLength;
                        float averageVerifySpeed = 0;
                        long totalBytesRemaining = totalCompressedLength;
                        long timeRemaining;
                        for (ZipResourceFile.ZipEntryRO entry : entries) {
                            // Entries without a CRC (-1) are skipped. For each other entry, its
                            // uncompressed bytes are read, and their CRC32 is compared with it.
                            if (-1 != entry.mCRC32) {
                                long length = entry.mUncompressedLength;
                                CRC32 crc = new CRC32();
                                DataInputStream dis = null;
                                try {
                                    dis = new DataInputStream(zrf.getInputStream(entry.mFileName));
                                    long timeCheckpoint = SystemClock.uptimeMillis();
                                    while (length > 0) {
                                        int seek =
                                                (int) (length > buff.length ? buff.length : length);
                                        dis.readFully(buff, 0, seek);

                                        crc.update(buff, 0, seek);
                                        length -= seek;
                                        long currentTime = SystemClock.uptimeMillis();
                                        long timePassed = currentTime - timeCheckpoint;
                                        // A chunk read within the same millisecond gives no speed
                                        // sample and no progress update, and its bytes are not
                                        // subtracted from totalBytesRemaining.
                                        if (timePassed > 0) {
                                            // Speed is in bytes per millisecond, and each new
                                            // sample gets weight 0.005; the first sample sets it
                                            // outright. For example, 262144 bytes in 100 ms gives
                                            // 2621.44, and a following sample of 2000 gives 0.995
                                            // × 2621.44 + 0.005 × 2000 ≈ 2618.33.
                                            float currentSpeedSample = (float) seek / (float) timePassed;
                                            if (0 != averageVerifySpeed) {
                                                averageVerifySpeed =
                                                        0.995f * averageVerifySpeed + 0.005f * currentSpeedSample;
                                            } else {
                                                averageVerifySpeed = currentSpeedSample;
                                            }
                                            totalBytesRemaining -= seek;
                                            // Remaining bytes divided by bytes per millisecond
                                            // gives milliseconds left. This is published along
                                            // with the total and the bytes done so far.
                                            timeRemaining =
                                                    (long) (totalBytesRemaining / averageVerifySpeed);
                                            publishProgress(new DownloadProgressInfo(
                                                    totalCompressedLength,
                                                    totalCompressedLength - totalBytesRemaining,
                                                    timeRemaining,
                                                    averageVerifySpeed
                                            ));
                                        }
                                        // The checkpoint moves after every chunk, so timePassed
                                        // always covers only the last read.
                                        timeCheckpoint = currentTime;
                                        if (cancelVerification) {
                                            // Cancelling stops mid-entry and reports success
                                            // without comparing this entry's CRC.
                                            return true;
                                        }
                                    }
                                    if (crc.getValue() != entry.mCRC32) {

                                        BaseApplication.logCustom("apk",
                                                "CRC does not match for entry: " + entry.mFileName);
                                        BaseApplication.logCustom("apk", "In file: " + entry.getZipFileName());

                                        BaseApplication.logCustom("apk",
                                                "CRC does not match for entry: " + entry.mFileName);
                                        BaseApplication.logCustom("apk", "In file: " + entry.getZipFileName());
                                        return false;
                                    }
                                } finally {
                                    // The stream is closed even when the loop returns early or a
                                    // read throws.
                                    if (null != dis) {
                                        dis.close();
                                    }
                                }
                            }
                        }
                    } catch (IOException e) {
                        BaseApplication.logCustom("apk", "IO exception");
                        e.printStackTrace();
                        return false;
                    }
                }
                // Reached only when every listed file has passed.
                return true;
            }

            protected void updateProgress(DownloadProgressInfo... values) {
                // Progress from the check is drawn by the same method the service uses for
                // download progress.
                onDownloadProgress(values[0]);
                super.onProgressUpdate(values);
            }

            protected void onValidationResult(Boolean success) {
                // The first result to arrive here only clears firstRun and changes no view. Every
                // later result updates the status.
                if (firstRun) {
                    firstRun = false;
                } else {
                    BaseApplication.logCustom("apk", "validation result: " + success);

                    if (success) {
                        // On success, the bar is forced full using totalSize, which holds the
                        // total of the last file checked.
                        onDownloadProgress(new DownloadProgressInfo(totalSize,
                                totalSize,
                                0,
                                0
                        ));
                        statusText.setText(R.string.apk_expansion_text_validation_complete);
                    } else {
                        statusText.setText(R.string.apk_expansion_text_validation_failed);
                    }

                    // Whatever the outcome, the dashboard stays shown, the cellular panel and OK
                    // info are hidden, and the pause button is disabled.
                    dashboard.setVisibility(View.VISIBLE);
                    approveCellular.setVisibility(View.GONE);
                    okInfo.setVisibility(View.INVISIBLE);
                    pauseButton.setEnabled(false);
                    checkboxContainer.setVisibility(View.INVISIBLE);
                }
                super.onPostExecute(success);
            }
        }.execute(new Object());
    }

    private long totalSize = 0;

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service's Messenger in a proxy and hands back the stub's Messenger, so the
        // service can send its state and progress callbacks to this dialog.
        downloaderClient = DownloaderServiceMarshaller.CreateProxy(m);
        downloaderClient.onClientUpdated(downloaderStub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        // The status text updates first. The local paused below shadows the field, which is only
        // set through setButtonPausedState at the end.
        setState(newState);
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused;
        verifyingFlag = false;
        switch (newState) {
            case STATE_IDLE:
                paused = false;
                break;
            case STATE_CONNECTING:
            case STATE_FETCHING_URL:
                paused = false;
                break;
            case STATE_DOWNLOADING:
                paused = false;
                break;

            // Failure states hide the dashboard and label the button as resume.
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_UNLICENSED:
                paused = true;
                showDashboard = false;
                break;
            // While cellular permission is awaited, the dashboard is hidden, and the
            // cellular-approval panel with its button row is shown.
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
                showCellMessage = true;
                paused = true;
                verifyingFlag = true;
                showDashboard = false;
                break;

            case STATE_PAUSED_BY_REQUEST:
                paused = true;
                break;
            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                paused = true;
                break;
            case STATE_COMPLETED:
                // Completion starts a new check and returns, leaving the dashboard, panel and
                // button as they were.
                verifyFiles();
                return;
            // Any state not listed above shows the dashboard and labels the button as resume.
            default:
                paused = true;
                showDashboard = true;
        }
        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is written only when it actually differs.
        if (dashboard.getVisibility() != newDashboardVisibility) {
            dashboard.setVisibility(newDashboardVisibility);
        }
        setProgressVisible(showCellMessage);
        setButtonPausedState(paused);
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            // The text comes from the library's mapping of state to a string resource, and it
            // changes only on a real transition.
            statusText.setText(Helpers.getDownloaderStringResourceIDFromState(newState));
        }
    }

    private void setProgressVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        int invVisibility = visible ? View.GONE : View.VISIBLE;
        // The cellular button row follows the panel, and the Wi-Fi row gets the opposite
        // visibility. Nothing changes if the panel already has the wanted visibility.
        if (approveCellular.getVisibility() != visibility) {
            approveCellular.setVisibility(visibility);
            bottomButtonsCellular.setVisibility(visibility);
            bottomButtonsWifi.setVisibility(invVisibility);
        }
    }

    private void setButtonPausedState(boolean paused) {
        this.paused = paused;
        int stringResourceID = paused ? R.string.apk_expansion_text_button_resume :
                               R.string.apk_expansion_text_button_pause;
        pauseButton.setText(stringResourceID);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        progress.mOverallTotal = progress.mOverallTotal;
        // Both values are shifted right by 8 (divided by 256) to fit ProgressBar's int range. For
        // example, a total of 1,000,000 with 500,000 done gives max 3906 and progress 1953.
        progressBar.setMax((int) (progress.mOverallTotal >> 8));
        progressBar.setProgress((int) (progress.mOverallProgress >> 8));
        // The percentage is rounded down by integer division: 500000 × 100 / 1000000 gives 50%.
        progressPercentage.setText(Long.toString(progress.mOverallProgress * 100 / progress.mOverallTotal) + "%");
        progressFraction.setText(
                Helpers.getDownloadProgressString(progress.mOverallProgress, progress.mOverallTotal));
    }

    boolean isExpansionReady(Context c) {
        // Starts a background check as a side effect, then returns the result of
        // ExpansionFileChecker.areFilesValid for the activity.
        verifyFiles();
        return ExpansionFileChecker.areFilesValid(activity);
    }

    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    // Controller
    //_ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _ _
    ApkDownloadController controller;

    @Override
    public void close() {
        // Closing goes through the presenter's close. Unlike the arm and PIN presenters, this one
        // queues no refresh.
        controller.close();
    }

    @Override
    public void hide() {
        controller.hide();
    }

    @Override
    public boolean isBeingClosed() {
        return controller.isBeingClosed();
    }

    @Override
    public void setIsBeingClosed(boolean isBeingClosed) {
        controller.setIsBeingClosed(isBeingClosed);
    }

    @Override
    public PopupSettings getSettings() {
        return controller.getSettings();
    }

    @Override
    public void onBackPressed() {
        controller.onBackPressed();
    }

    @Override
    public void onShown() {
        controller.onShown();
    }

    @Override
    protected String getReadableName() {
        return "DialogApkExpansionDownload";
    }

    private class ApkDownloadController extends BaseDialogPresenter {
        public ApkDownloadController(Contracts.ScreenController screenController, DialogController dialogController, PopupSettings settings) {
            super(screenController, dialogController, settings);
        }
    }

}
