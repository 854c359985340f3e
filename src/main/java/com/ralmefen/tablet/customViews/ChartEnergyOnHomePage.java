/*
 * Shows the home energy chart as a web page from the active HcSystem, sized to this view's width
 * and switching between a week range and a live range. updateEnergyRoomIds is the single entry
 * point. It hides the toggle button when offline and waits for the first layout while the width is
 * still zero. It then builds the chart URL, installs a client that fades the page in and routes
 * resource requests through loadResource, and loads the page with auth headers. loadResource adds
 * those headers only for URLs on the active system's protocol, host and port. The toggle button
 * flips range and calls updateEnergyRoomIds again.
 */
package com.ralmefen.tablet.customViews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralmefen.backend.api.AuthHeaders;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.tablet.R;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled")
public class ChartEnergyOnHomePage extends EnergyRoomsWebView {
    /**
     * setCookies also installs this manager as the process-wide default CookieHandler, so the
     * URLConnections opened in loadResource share its cookies.
     */
    private CookieManager cookieManager;
    /**
     * Sent as the type query parameter; the toggle button alternates it between week and live.
     */
    String range = "week";
    /**
     * Cleared by the layout listener once a nonzero width is seen, after which a zero width no
     * longer defers loading.
     */
    boolean waitingForLayout = true;

    public ChartEnergyOnHomePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setWebChromeClient(new ProgressChromeClient());
        setCookies(context);
    }

    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);
        }
    }

    private void setCookies(Context context) {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        CookieSyncManager.createInstance(context);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void updateEnergyRoomIds() {
        // The toggle button is looked up in the grandparent's hierarchy, so this view must sit two
        // levels below the view holding buttonHomeEnergyBubble.
        View button = ((View) getParent().getParent()).findViewById(R.id.buttonHomeEnergyBubble);
        if (!Connectivity.isConnected()) {
            button.setVisibility(View.GONE);
            loadUrl("");
            return;
        }
        button.setVisibility(View.VISIBLE);

        // Returns early while the width is still zero; the layout listener calls this method again
        // once a width exists.
        if (deferUntilLaidOut()) return;
        clearView();
        // Runs before the URL is built, and the URL reads energyRoomIds from the superclass.
        super.updateEnergyRoomIds();
        clearHistory();
        clearCache(true);

        int width = getMeasuredWidth();

        // For example, with energyRoomIds 3,7, range week and width 640 this gives
        // /ipad/energy/main.html?id=3,7&type=week&width=640, and buildChartUrl then adds the
        // active system's base.
        String path = "/ipad/energy/main.html?id=" + energyRoomIds + "&type=" + range + "&width=" + width;
        String url = HcSystemManager.getActiveHcSystem().buildChartUrl(path);
        // Made transparent before loading; onPageFinished animates alpha back to 1 when
        // UiUtils.isAnimationEnabled() is true.
        this.setAlpha(0);
        // A fresh client is installed on every load and replaces the previous one.
        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                BaseApplication.ignoreAlarmLog("Webview FINISHED");
                setVisibility(View.VISIBLE);
                if (UiUtils.isAnimationEnabled()) {
                    animate().alpha(1f).setDuration(660).setInterpolator(new DecelerateInterpolator());
                } else {
                    setAlpha(1f);
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                BaseApplication.logVerbose("onScaleChanged: " + oldScale + " => " + newScale);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                BaseApplication.logDebug("onReceivedError, errorCode: " + errorCode + "failingUrl: " + failingUrl);
                // On a load error the page is replaced and a connection-error toast is shown
                // before the default handling runs.
                view.loadUrl("");
                BaseApplication.getInstance().showToast(R.string.webview_connection_error).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Both request callbacks defer to loadResource: this overload is used from API 21 on,
            // and the String overload serves older versions.
            @TargetApi(21)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return loadResource(request.getUrl().toString());
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return loadResource(url);
            }
        });

        // The main page gets auth headers here from the active system's credentials; subresources
        // get theirs in loadResource.
        loadUrl(url,new AuthHeaders().buildHeaders(HcSystemManager.getActiveHcSystem().getCredentials()));
        BaseApplication.logVerbose( "LoadUrl " + url );

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.ENERGY, Analytics.AnalyticsAction.CHART_TOGGLE, "");

                // Flips the range, then reloads; the reload also installs a new click listener on
                // the same button.
                range = "week".equals(range) ? "live" : "week";
                updateEnergyRoomIds();
            }
        });
    }

    // Waits for the first layout pass when the view has no width yet; returns true if loading was deferred
    private boolean deferUntilLaidOut() {
        // For example, a view already measured at 640 px loads at once, and only a zero width
        // before the first successful layout registers the listener.
        if (getMeasuredWidth() == 0 && waitingForLayout) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getMeasuredWidth() > 0) {
                        // Removes itself before reloading so it cannot fire again; layout passes
                        // that still report width 0 leave it registered.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        waitingForLayout = false;
                        updateEnergyRoomIds();
                    }
                }
            });
            return true;
        }
        return false;
    }

    static String charsetOf(String contentType) {
        if (contentType == null) return null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                return p.substring(8).replace("\"", "").trim();
            }
        }
        return null;
    }

    private static boolean isActiveHcUrl(String url) {
        try {
            URL target = new URL(url);
            URL base = new URL(HcSystemManager.getActiveHcSystem().buildChartUrl(""));
            int targetPort = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
            int basePort = base.getPort() != -1 ? base.getPort() : base.getDefaultPort();
            return target.getProtocol().equalsIgnoreCase(base.getProtocol())
                    && target.getHost().equalsIgnoreCase(base.getHost())
                    && targetPort == basePort;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Fetches each resource itself so auth headers can be added for the active system's own URLs;
     * other hosts are fetched without them. Returning null after an IOException lets the WebView
     * handle the request itself.
     */
    private WebResourceResponse loadResource(String url) {
        try {
            URL link = new URL(url);
            URLConnection cc = link.openConnection();
            if (isActiveHcUrl(url)) {
                Map<String, String> stringStringMap = new AuthHeaders().buildHeaders(HcSystemManager.getActiveHcSystem().getCredentials());
                for (String s : stringStringMap.keySet()) {
                    cc.setRequestProperty(s, stringStringMap.get(s));
                }
            }
            // getInputStream performs the request and throws IOException on failure, which lands
            // in the catch below.
            String contentType = cc.getContentType();
            WebResourceResponse webResourceResponse = new WebResourceResponse(
                    contentType == null ? null : contentType.split(";")[0].trim(),
                    charsetOf(contentType), cc.getInputStream());
            // Syncs the WebView cookie store after each fetch.
            CookieSyncManager.getInstance().sync();
            return webResourceResponse;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
