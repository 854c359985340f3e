/*
 * Loads chart pages from the active HcSystem into a WebView and reloads them on refresh events.
 * loadChart stores the path and args, clears history and optionally the cache, builds the URL with
 * buildChartUrl and loads it with auth headers. pageClient then shows the view, fades it in if
 * configured and fades out an optional progress bar. Subresources and in-page navigations pass
 * through loadResource or shouldOverrideUrlLoading, which attach auth headers only to URLs on the
 * active system's protocol, host and port. While attached to a window the view is registered with
 * the app component, so onEvent can replay the last loadChart call.
 */
package com.ralmefen.tablet.customViews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralmefen.backend.api.AuthHeaders;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Room;
import com.ralmefen.tablet.R;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChartWebView extends WebView{

    /**
     * Set by the first loadChart; until then refresh events are ignored.
     */
    private boolean loaded;
    private CookieManager cookieManager;
    /**
     * Static, so it is fetched once when the class is initialised and shared by all instances.
     */
    private static AppPrefs prefs = ServiceLocator.getInstance().getSharedCache();

    /**
     * Watches page titles so that error pages can be caught by handleReceivedTitle.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            handleReceivedTitle(view, title);
        }
    };

    /**
     * Defaults are: cache cleared on each load, no fade and no progress bar. The setters take
     * effect on the next loadChart.
     */
    private boolean clearCacheOnLoad = true;
    private boolean fadeInOnLoad = false;
    private ProgressBar progressBar = null;

    WebViewClient pageClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            setVisibility(View.VISIBLE);
            // This fade-in pairs with the fade to 0 that loadChart starts before loading.
            if(ChartWebView.this.fadeInOnLoad) {
                ChartWebView.this.animate().alpha(1f).setDuration(500).setInterpolator(new DecelerateInterpolator());
            }
            if(progressBar != null) {
                progressBar.animate().alpha(0f);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            BaseApplication.logCustom("DURI","onReceivedError, errorCode: " + errorCode + "failingUrl: " + failingUrl);
            view.loadUrl("");
            BaseApplication.getInstance().showToast(R.string.webview_connection_error).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            {
                // Links followed inside the page are loaded here instead of by the WebView's
                // default handling, so links to the active system carry auth headers; returning
                // true marks the URL as handled.
                if (isActiveHcUrl(url)) {
                    view.loadUrl(url,new AuthHeaders().buildHeaders(HcSystemManager.getActiveHcSystem().getCredentials()));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The String overload serves devices before API 21 and the WebResourceRequest overload
            // serves later ones; both fetch through loadResource.
            return loadResource(url);
        }

        @TargetApi(21)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return loadResource(request.getUrl().toString());
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    public ChartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starts invisible; loadChart and onPageFinished make it visible.
        setVisibility(View.INVISIBLE);
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.getSettings().setJavaScriptEnabled(true);
        setCookies(context);

        // Color 0 is fully transparent, so the container shows through behind the page.
        setBackgroundColor(0);

        setWebViewClient(pageClient);
        setWebChromeClient(chromeClient);
        setPadding(0, 0, 0, 0);

        getSettings().setBuiltInZoomControls(false);
        getSettings().setSupportZoom(false);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        this.setInitialScale(100);
    }

    private void setCookies(Context context) {
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        CookieSyncManager.createInstance(context);
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Converts the sparse array to a list and delegates to the List overload.
     */
    public static String joinIds(SparseArray<Room> rooms) {
        return joinIds(UiUtils.toList(rooms));
    }

    /**
     * Comma-joins getRoomId of each room with no trailing comma: ids 3, 7 and 12 give 3,7,12, and an
     * empty list gives an empty string.
     */
    public static String joinIds(List<Room> rooms) {
        StringBuilder chosenRooms = new StringBuilder();
        for (int i = 0; i < rooms.size(); i++) {
            chosenRooms.append(rooms.get(i).getRoomId());
            if (i != rooms.size() - 1)
                chosenRooms.append(",");
        }
        return chosenRooms.toString();
    }

    public void setClearCacheOnLoad(boolean shouldClear) {
        clearCacheOnLoad = shouldClear;
    }

    public void setFadeInOnLoad(boolean shouldFade) {
        fadeInOnLoad = shouldFade;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    private void handleReceivedTitle(WebView view, String title) {
        BaseApplication.logCustom("DURI", "onReceivedTitle, title: " + title);
        // Lowercased with the English locale so the match does not depend on the device locale's
        // casing rules.
        String lowerTitle = title.toLowerCase(Locale.ENGLISH);
        // A title containing either marker is treated as an error page: loading stops and the view
        // is hidden.
        if (lowerTitle.contains("not found") || lowerTitle.contains("dhosting")) {
            view.stopLoading();
            view.loadUrl("");
            view.setVisibility(INVISIBLE);
        }
    }

    /**
     * Fetches each resource itself so auth headers can be added for the active system's URLs. An
     * IOException returns null, which leaves the request to the WebView.
     */
    private WebResourceResponse loadResource(String url) {
        try {
            URL link = new URL(url);
            URLConnection cc = link.openConnection();
            if (isActiveHcUrl(url)) {
                Map<String,String> stringStringMap = new AuthHeaders().buildHeaders(HcSystemManager.getActiveHcSystem().getCredentials());
                for(String s : stringStringMap.keySet()) {
                    cc.setRequestProperty(s,stringStringMap.get(s));
                }
            }
            String contentType = cc.getContentType();
            String mimeType = contentType == null ? null : contentType.split(";")[0].trim();
            WebResourceResponse webResourceResponse = new WebResourceResponse(mimeType,
                    ChartEnergyOnHomePage.charsetOf(contentType), cc.getInputStream());
            CookieSyncManager.getInstance().sync();
            return webResourceResponse;
        } catch (IOException e) {
            e.printStackTrace();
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
     * Delivered only while attached to a window; it replays the stored path and args, and only
     * after a chart has been loaded once.
     */
    public void onEvent(EventTypes.RefreshEvent event) {
        if(loaded) {
            BaseApplication.logCustom("DURI","REFRESH  CHART" + prefs.getHcChartsPath());
            loadChart(path,args);
        }
    }

    /**
     * Last path and args passed to loadChart, kept so onEvent can reload them.
     */
    private String path = "";
    private String args = "";

    public void loadChart(String path, String args) {
        // Stored before the connectivity check, so a later refresh retries this chart even if this
        // call found no connection.
        loaded = true;
        this.path = path;
        this.args = args;

        BaseApplication.logCustom("DURI", "CHART load: path[" + path + "], args: [" + args + "]");

        if (!Connectivity.isConnected()) {
            loadUrl("");
            return;
        }

        BaseApplication.logCustom("DURI", "loadChart: " + path + " " + args);

        // History is always cleared; the cache is cleared only when clearCacheOnLoad is true.
        clearState();
        setScrollbarFadingEnabled(true);
        String url = buildUrl(path, args);

        // Fades to 0 before loading so that onPageFinished can fade back in, and shows the
        // progress bar for the same span.
        if (fadeInOnLoad) animate().alpha(0f).setDuration(500);
        if (progressBar != null) progressBar.animate().alpha(1f);

        loadUrl(url,new AuthHeaders().buildHeaders(HcSystemManager.getActiveHcSystem().getCredentials()));
        // Made visible at once, without waiting for onPageFinished.
        setVisibility(View.VISIBLE);

        BaseApplication.logCustom("DURI", "CHART LoadUrl " + url);
    }

    private void clearState() {
        clearHistory();
        if (clearCacheOnLoad) clearCache(true);
    }

    private String buildUrl(String path, String args) {

        // Plain concatenation with no separator: path /a.html and args ?x=1 give /a.html?x=1
        // before buildChartUrl adds the base.
        return HcSystemManager.getActiveHcSystem().buildChartUrl(path + args);
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister call in onDetachedFromWindow, so a detached
        // view receives no refresh events.
        BaseApplication.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        BaseApplication.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }


}
