/*
 * Tracks the device's network state for the app and can mirror it in a few status views. A
 * subclass is built with the application object. The constructor caches the connectivity, wifi and
 * telephony services and starts listening for signal strength. onResume registers a connectivity
 * broadcast receiver, resumes signal updates and starts a background poller that reads the wifi
 * link speed once per second; onPause undoes all three, so the two must be called in pairs. The
 * receiver reports wifi and mobile state to analytics and, when auto-connect is on, asks the
 * notifier to connect to the active system. Static helpers answer one-off questions about
 * connectivity and IP addresses.
 */
package com.ralmefen.backend.helpers;

import static com.ralmefen.backend.app.BaseApplication.logDebug;
import static com.ralmefen.backend.app.BaseApplication.logNetwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.ApiResponse;
import com.ralmefen.backend.api.StoppableTask;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.imagecache.TextUtils2;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.regex.Pattern;

/**
 * Abstract only for onSignalChanged; subclasses supply that callback and inherit everything else
 * from here.
 */
public abstract class NetworkHelper {
    /**
     * These four views are filled only when hasViews is true. wifiIcon receives the wifi
     * link-speed icon from the poller and mobileIcon the GSM signal icon from updateSignalIcon.
     */
    protected ImageView mobileIcon;
    protected ImageView wifiIcon;
    protected ImageView signalIcon;
    protected TextView mobileTypeView;
    private TelephonyManager telephonyManager;

    private App2 app;

    /**
     * Passes no views and hasViews false, so for objects built this way every view update below is
     * skipped.
     */
    public NetworkHelper(App2 app) {
        initViews(app, null, null, null, null, false);
    }

    /**
     * Java runs all field initializers before this body, including the later ones for
     * phoneStateListener, hasViews and the null service fields. So the listener handed to listen
     * already exists, and the assignments made here are not overwritten afterwards.
     */
    private void initViews(App2 app, ImageView wifiIcon, ImageView mobileIcon, TextView mobileTypeView, ImageView signalIcon, boolean showViews) {
        logNetwork("NetworkHelper constructor");
        this.app = app;
        this.hasViews = showViews;
        if (this.hasViews) {
            this.wifiIcon = wifiIcon;
            this.mobileIcon = mobileIcon;
            this.mobileTypeView = mobileTypeView;
            this.signalIcon = signalIcon;
        }
        this.connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This NetworkInfo is read here, and getLinkSpeed reads it again on each call.
        this.wifiNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        this.wifiManager = (WifiManager) this.app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.telephonyManager = (TelephonyManager) this.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Signal listening starts at construction, before any onResume; onResume registers the
        // same listener again and onPause switches it off.
        this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        // Calls the subclass override from inside the constructor, so that override runs before
        // the subclass's own field initializers and constructor body.
        onSignalChanged(0);
    }

    /**
     * Gates every view access in this class; each view update checks it first.
     */
    boolean hasViews = false;

    // 0 when an active network is connected, 1 otherwise
    public static int getInternetState(Context context) {
        logNetwork("NetworkHelper get internet state");
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            logNetwork("NetworkHelper disconnected");
            return 1;
        }
        logNetwork("NetworkHelper connected");
        return 0;
    }

    /**
     * Returns on the first connected wifi or ethernet network; mobile networks never count here.
     */
    public static boolean isWifiOrEthernetConnected(Context context) {
        int type;
        for (NetworkInfo networkInfo : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            type = networkInfo.getType();
            if ((type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    // true for host names and for IP addresses outside the private ranges
    public static boolean isRemoteAddress(String address) {
        if (TextUtils2.isEmpty(address)) {
            return false;
        }
        return !isIpAddress(address) || !isLocalIpAddress(address);
    }

    public static boolean isIpAddress(String address) {
        return Pattern.compile("^(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])$").matcher(address).matches();
    }

    // checks the 10.x.x.x, 172.16-31.x.x and 192.168.x.x ranges
    public static boolean isLocalIpAddress(String address) {
        if (TextUtils2.isEmpty(address)) {
            return false;
        }
        String[] parts = address.split("\\.");
        if (TextUtils2.isNumeric(parts[0]) && TextUtils2.isNumeric(parts[1]) && TextUtils2.isNumeric(parts[2])
                && TextUtils2.isNumeric(parts[3])) {
            short[] octets = {Short.parseShort(parts[0]), Short.parseShort(parts[1]), Short.parseShort(parts[2]),
                    Short.parseShort(parts[3])};
            return octets[0] == 10
                    || (octets[0] == 172 && octets[1] >= 16 && octets[1] <= 31)
                    || (octets[0] == 192 && octets[1] == 168);
        }
        return false;
    }

    /**
     * Handles each connectivity change broadcast while it is registered, between onResume and
     * onPause.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logNetwork("---NetworkChangeReceiver onReceive");
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi_info = null;
            // Wifi and mobile are read in separate try blocks, so a failure reading one still lets
            // the other be reported. A failure counts as not connected and hides the related view.
            try {
                wifi_info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                logNetwork("NetworkChangeReceiver  wifi.isConnected(); " + wifi_info.isConnected());

                if (hasViews) {
                    if (wifi_info.isConnected()) {
                        // wifiIcon, which carries the wifi link-speed icon, is shown only while
                        // wifi is connected.
                        wifiIcon.setVisibility(View.VISIBLE);
                    } else {
                        wifiIcon.setVisibility(View.GONE);
                    }
                }

                App2.getInstance().getAnalytics().sendEvent("WIFI_CONNECTED", String.valueOf(wifi_info.isConnected()));

            } catch (Exception e) {
                if (hasViews) {
                    wifiIcon.setVisibility(View.GONE);
                }
                App2.getInstance().getAnalytics().sendEvent("WIFI_CONNECTED", String.valueOf(false));
            }

            try {
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                logNetwork("NetworkChangeReceiver  mobile.isConnected();" + mobileInfo.isConnected());
                logNetwork("mobile connection type: " + mobileInfo.getSubtypeName() + " " + mobileInfo.getSubtype());

                if (mobileInfo.isConnected()) {
                    if (hasViews) {
                        mobileTypeView.setVisibility(View.VISIBLE);
                        // The label comes from getNetworkTypeName, which returns an empty string
                        // for subtypes it does not list.
                        mobileTypeView.setText(getNetworkTypeName(mobileInfo.getSubtype()));
                    }
                    App2.getInstance().getAnalytics().sendEvent("MOBILE_TYPE", mobileInfo.getSubtypeName());
                } else {
                    if (hasViews) {
                        mobileTypeView.setVisibility(View.GONE);
                    }
                }
                App2.getInstance().getAnalytics().sendEvent("MOBILE_CONNECTED", String.valueOf(mobileInfo.isConnected()));
            } catch (Exception e) {
                if (hasViews) {
                    mobileTypeView.setVisibility(View.GONE);
                }
                App2.getInstance().getAnalytics().sendEvent("MOBILE_CONNECTED", String.valueOf(false));
            }

            logNetwork("---------AUTOCONNECT CALL !!! ");
            // Whenever auto-connect is enabled, the connect request is sent on every change,
            // whether networks went up or down.
            if (!app.autoConnectEnabled)
                return;

            // Both callback handlers are empty, so the outcome of the connect call is not acted on
            // here.
            ServiceLocator.getInstance().getNotifier().connect(HcSystemManager.getActiveHcSystem(), new ApiCallback() {
                @Override
                public void onSuccess(Object data) {
                    handleSuccess((ApiResponse) data);
                }

                @Override
                public void onFailure(Object error) {
                    handleFailure((ApiError) error);
                }

                public void handleSuccess(ApiResponse data) {
                }

                public void handleFailure(ApiError error) {
                }
            });
        }
    };
    /**
     * Last applied signal icon name. updateSignalIcon compares against it so the image is reset
     * only when the name changes; the empty start value makes the first update always apply.
     */
    private String lastSignalIcon = "";

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength sStrength) {
            super.onSignalStrengthsChanged(sStrength);
            // The icon name is always computed for the log, but the view changes only when views
            // exist. onSignalChanged is not called from here.
            logNetwork("icon name: " + getSignalIconName(sStrength.getGsmSignalStrength()));
            if (hasViews) {
                updateSignalIcon(sStrength.getGsmSignalStrength());
            }
        }
    };

    abstract public void onSignalChanged(int gsmSignalStrength);

    private WifiSpeedPoller speedPoller = null;
    private ConnectivityManager connectivityManager = null;
    private NetworkInfo wifiNetworkInfo = null;
    private WifiManager wifiManager = null;

    /**
     * Runs on its own thread from onResume until stop sets the stopped flag. Each pass reads the
     * link speed, reports it to analytics and posts an icon change to the view's thread.
     */
    private class WifiSpeedPoller extends StoppableTask {
        String lastIconName="";

        @Override
        public void stop() {
            this.stopped = true;
        }

        @Override
        public void run() {
            while (!stopped) {
                while (!stopped) {
                    try {
                        // Null when wifi is down or has an empty SSID; analytics then records the
                        // string null and no icon is posted.
                        Integer linkSpeed = getLinkSpeed();
                        App2.getInstance().getAnalytics().sendEvent("WIFI_LINK_SPEED", String.valueOf(linkSpeed));
                        String iconName = null;
                        if (linkSpeed != null) {
                            iconName = getWifiIconName(linkSpeed);
                        }
                        if (iconName!=null && hasViews) {
                            final String newIcon = iconName;
                            // The view is changed through post, so the change runs on the thread
                            // that owns the view. lastIconName is read and written only inside the
                            // posted runnable.
                            wifiIcon.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!lastIconName.equals(newIcon)) {
                                        wifiIcon.setImageResource(StorageHelper.getDrawableId(app, newIcon));
                                        lastIconName = newIcon;
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        logDebug(ex.toString());
                    }
                    try {
                        // One-second pause between polls.
                        Thread.sleep(1000L);
                    } catch (Exception ex) {
                        logDebug(ex.toString());
                    }
                }
            }
        }
    }

    public int getConnectionType() {
        return getNetworkType(this.app);
    }


    // 3: mobile connected, 2: wifi or ethernet connected, 1: no connection
    public static int getNetworkType(Context context) {
        logNetwork("NetworkHelper haveNetworkConnection");
        NetworkInfo[] allNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo();
        int type;
        boolean haveConnectedWifiOrEthernet = false;
        boolean haveConnectedMobile = false;
        for (NetworkInfo networkInfo : allNetworkInfo) {
            type = networkInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
                if (networkInfo.isConnected()) {
                    haveConnectedWifiOrEthernet = true;
                }
            }
            // Mobile is matched by type name, ignoring case, rather than by type constant.
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE") && networkInfo.isConnected()) {
                haveConnectedMobile = true;
            }
        }
        logNetwork("NetworkHelper haveConnectedWifiOrEthernet || haveConnectedMobile " + haveConnectedWifiOrEthernet + " " + haveConnectedMobile);
        // Mobile takes precedence: with both mobile and wifi connected the result is 3, not 2.
        if (haveConnectedMobile) {
            return 3;
        } else if (haveConnectedWifiOrEthernet) {
            return 2;
        }

        return 1;

    }

    /**
     * Each call starts a new poller thread and stores it in speedPoller, so onPause stops only the
     * most recent one. Keep onResume and onPause strictly alternating.
     */
    public void onResume(Context context) {
        logNetwork("NetworkHelper onResume register receiver");
        context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        try {
            speedPoller = new WifiSpeedPoller();
            new Thread(speedPoller).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Must follow onResume, using a context that registered the receiver. unregisterReceiver
     * throws IllegalArgumentException for a receiver that is not registered, and speedPoller stays
     * null until the first onResume.
     */
    public void onPause(Context context) {
        logNetwork("NetworkHelper onPause unregister receiver");
        context.unregisterReceiver(connectivityReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        speedPoller.stop();
    }

    /**
     * Returns the link speed in Mbps as WifiInfo reports it. Returns null when the current wifi
     * info is missing or not connected, or when the connection has an empty SSID.
     */
    private Integer getLinkSpeed() {
        this.wifiNetworkInfo = this.connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (this.wifiNetworkInfo != null && this.wifiNetworkInfo.isConnected()) {
            WifiInfo strength = wifiManager.getConnectionInfo();
            if (strength != null && !strength.getSSID().equals("")) {
                return strength.getLinkSpeed();
            }
        }

        return null;
    }

    /**
     * Maps link speed in Mbps to wifi_0 through wifi_4: 0 gives wifi_0, 3 gives wifi_1, 10 gives
     * wifi_2, 20 gives wifi_3 and 54 gives wifi_4.
     */
    private static String getWifiIconName(
            int strength
    ) {
        int n = 1;
        if (strength < 1) {
            n = 0;
        } else if (strength < 5) {
            //do nothing, n already set to 1
        } else if (strength < 15) {
            n = 2;
        } else if (strength < 30) {
            n = 3;
        } else {
            n = 4;
        }
        return "wifi_" + n;
    }

    /**
     * Resolves the icon by name through StorageHelper and sets it on mobileIcon, which holds the
     * mobile signal icon.
     */
    private void updateSignalIcon(int strength) {
        String signalIconName = getSignalIconName(strength);
        if (lastSignalIcon.equals(signalIconName)) return;
        else
            lastSignalIcon = signalIconName;
        int iconResource = StorageHelper.getDrawableId(app, signalIconName);

        mobileIcon.setImageResource(iconResource);
    }

    // maps the GSM signal strength to one of the icons signal_0 .. signal_5
    private String getSignalIconName(int mGSMSignalStrength) {
        int si = 5;

        // 99 is the value Android reports for an unknown GSM strength. Worked values: 2 gives
        // signal_0, 4 gives signal_1, 6 gives signal_2, 9 gives signal_3, 12 gives signal_4, and
        // 13 or more gives signal_5.
        if (mGSMSignalStrength <= 2 || mGSMSignalStrength == 99)
            si = 0;
        else if (mGSMSignalStrength < 13) {
            if (mGSMSignalStrength >= 11)
                si = 4;
            else if (mGSMSignalStrength >= 8)
                si = 3;
            else if (mGSMSignalStrength >= 5)
                si = 2;
            else
                si = 1;

        }

        String drawableName = "signal_" + si;
        return drawableName;
    }

    /**
     * Labels a mobile subtype as 2G, 3G, 3G+ or 4G; any other value returns an empty string.
     */
    private String getNetworkTypeName(int networkType) {
        String networkTypeName = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeName = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeName = "3G+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeName = "3G+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeName = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeName = "3G+";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeName = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "3G+";
                break;
        }
        return networkTypeName;
    }

}
