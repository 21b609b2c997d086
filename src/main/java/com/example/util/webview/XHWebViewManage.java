/*
 * Configures a Tencent X5 WebView owned by an Activity and handles its page events. Every
 * constructor ends in initWebSettings, which applies settings, scrollbar and focus options, a
 * long-press blocker, a hidden hold gesture for the permissions page, and the webViewClient field,
 * then strips built-in JS bridges. The client sends each resource request through the
 * WebViewCacheInterceptorInst singleton. It shows the plugin's wait dialog while a page loads, and
 * on network-type errors it loads the no-network page and counts repeats per URL. Callers opt in
 * to the rest separately: setCookies copies the login cookie from OverallSituationData,
 * setSupportJsAlert turns JS alerts into native dialogs, and addJavascriptInterface exposes
 * objects to page script.
 */
package com.example.util.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.example.adapter.WebResourceRequestAdapter;
import com.example.adapter.WebResourceResponseAdapter;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.views.MyDialog;
import com.example.xhdlsm.NativePlugin;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

import okhttp3.Cookie;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;

/**
 * description ： webView管理类
 */
@SuppressLint("NewApi")
public class XHWebViewManage {

    /**
     * Serves as the Context for cookie syncing, toasts and the alert and wait dialogs.
     */
    private Activity activity;
    private WebView webView;

    /**
     * Holds the wait dialog from the latest progressDialog call; each call overwrites it with a
     * new one.
     */
    private MyDialog m_pDialog;
    private AlertDialog.Builder builder;
    public static final String TAG = "YTWebViewManage";

    private List<Cookie> cookies = null;

    /**
     * Stays null with the two-argument constructor; each WebViewClient callback checks for null
     * before touching the wait dialog.
     */
    private NativePlugin plugin = null;


    public XHWebViewManage(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        initWebSettings();
    }

    public XHWebViewManage(Activity activity, WebView webView, NativePlugin plugin) {
        this.activity = activity;
        this.webView = webView;
        this.plugin = plugin;
        initWebSettings();
    }


    /**
     * Delegates first, so initWebSettings has already run when the listener is stored.
     */
    public XHWebViewManage(Activity activity, WebView webView, WebViewManageListener webViewManageListener, NativePlugin plugin) {
        this(activity, webView, plugin);
        this.webViewManageListener = webViewManageListener;
    }

    /**
     * 网络监听接口
     */
    private WebViewManageListener webViewManageListener = null;

    /**
     * Carries the error code and the URL that failed.
     */
    public interface WebViewManageListener {
        void onClickErrorConfirm(int errorCode, String url);
    }


    public void setListener(WebViewManageListener webViewManageListener) {
        this.webViewManageListener = webViewManageListener;
    }

    /**
     * downX, downY and down hold the raw screen position and the time in ms of the last
     * ACTION_DOWN, or of the last hold trigger, on the permissions page.
     */
    private int downX = 0;
    private int downY = 0;
    long down = 0;

    @SuppressLint({"JavascriptInterface", "ClickableViewAccessibility"})
    private void initWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setNeedInitialFocus(false);
        // 禁止保存密码
        webSettings.setSavePassword(false);
        //不适用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // 启用DOM存储API
        webSettings.setDomStorageEnabled(true);
        // 启用数据库
        webSettings.setDatabaseEnabled(true);
        // These file-URL flags exist only from API 17, so older devices skip them; false stops
        // script in file: pages from reading other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // On API 19 and below the view is drawn in software rather than with a hardware layer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //滚动条样式
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        webView.setHorizontalScrollbarOverlay(false);
        webView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        webView.setVerticalScrollbarOverlay(false);
        webView.requestFocusFromTouch();
        webView.setFocusable(true);
        webView.setLongClickable(true);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // 在权限页面按住5秒不动时调用页面的切换权限方法
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both flags start false on each event and are set only for ACTION_MOVE.
                boolean withinX = false;
                boolean withinY = false;
                String url = webView.getUrl();
                // The gesture only works while the current URL contains this exact path text,
                // spelled as written.
                if (url != null && url.contains("/mine/premissions")) {
                    // The listener returns false here and on non-trigger moves, so the WebView
                    // still scrolls and clicks as usual.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        down = System.currentTimeMillis();
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Each branch takes the absolute distance from the down point and accepts
                        // it when it is under 50 px; for example, with downX 100 a move to 130 or
                        // 60 is within, but 150 is not.
                        if ((int) event.getRawX() >= downX) {
                            withinX = (int) event.getRawX() - downX >= 0 && (int) event.getRawX() - downX < 50;
                        } else {
                            withinX = downX - (int) event.getRawX() >= 0 && downX - (int) event.getRawX() < 50;
                        }
                        if ((int) event.getRawY() >= downY) {
                            withinY = (int) event.getRawY() - downY >= 0 && (int) event.getRawY() - downY < 50;
                        } else {
                            withinY = downY - (int) event.getRawY() >= 0 && downY - (int) event.getRawY() < 50;
                        }
                        // The check runs only on move events. down is reset only by ACTION_DOWN or
                        // by a trigger, so drifting past 50 px does not restart the timer;
                        // returning within 50 px after 5 s still fires. On a trigger the start
                        // point and time are reset, so firing again needs another 5 s hold, and
                        // that move event is consumed.
                        if ((System.currentTimeMillis() - down) >= 5000 && withinY && withinX) {
                            down = System.currentTimeMillis();
                            downX = (int) event.getRawX();
                            downY = (int) event.getRawY();
                            webView.loadUrl("javascript:showSwitchPermission()");
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // This must be set before the JS interfaces are removed. Its callbacks skip the wait dialog
        // when the two-argument constructor left the plugin null.
        webView.setWebViewClient(webViewClient);
        removeUnSafeJavascriptInterface();

    }

    /**
     * Passes straight to the WebView; the object becomes visible to page JavaScript under the
     * given name.
     */
    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    /**
     * The login cookie is pushed to the WebView only when a caller invokes this.
     */
    public void setCookies() {
        syncCookies();
    }


    //将登录页面获取的cookies同步到webview
    private void syncCookies() {
        // createInstance comes first so that CookieSyncManager.getInstance below returns an
        // instance.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        // Session cookies are cleared on every call, with or without a login cookie.
        cookieManager.removeSessionCookie();
        // With no login cookie, every cookie is wiped and synced, third-party cookies are allowed
        // for this view, and the method returns early.
        if (OverallSituationData.cookie == null) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();//移除
            CookieSyncManager.getInstance().sync();
            return;
        }
        cookieManager.setAcceptCookie(true);
        // Both setCookie calls target the same URL, which getHtmlUrl builds from an empty
        // argument.
        cookieManager.setCookie(OverallSituationData.getHtmlUrl(""), OverallSituationData.cookie);
        cookieManager.setCookie(OverallSituationData.getHtmlUrl(""), "Path=/XHMonitoringServer");
        // Before Lollipop the legacy sync call persists cookies; from Lollipop on, flush does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) CookieSyncManager.getInstance().sync();
        else CookieManager.getInstance().flush();
    }


    private void removeCookie() {
        CookieSyncManager.createInstance(activity);
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    /**
     * 错误控制
     */
    private int errorNum = 0;
    private String errorUrl = "";

    private WebViewClient webViewClient = new WebViewClient() {
        private String tag = "WebViewClient";

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("START", System.currentTimeMillis() + "!!!!!!!!!!!!!!!" + url);
            if (plugin != null) plugin.showWaitDialog("正在加载...");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Both overloads let the cache library choose the response; the adapters convert
            // between the X5 request and response types and the library's types.
            return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(WebResourceRequestAdapter.adapter(request)));

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return WebResourceResponseAdapter.adapter(WebViewCacheInterceptorInst.getInstance().interceptRequest(url));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("END", System.currentTimeMillis() + "@@@@@@@@@@@" + url);
            // Closes the dialog that onPageStarted opened for the same load.
            if (plugin != null) plugin.hideWaitDialog();
        }

        /**
         * 网络类错误时提示并加载无网络页面
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The dialog is hidden before the error is handled; loading the offline page below
            // starts a new load, and onPageStarted shows the dialog again.
            if (plugin != null) plugin.hideWaitDialog();
            switch (errorCode) {
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    break;
            }
            // Only host lookup, connect, timeout and unknown errors reach the toast and the
            // offline page; other codes end after the dialog is hidden.
            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_UNKNOWN) {
                view.onResume();
                PublicFunction.getToast(activity, "暂无网络");
                view.loadUrl(OverallSituationData.getNetNotWorkHtmlUrl());
                // The count resets when the view's URL changes. For example, four errors on one
                // URL give 1, 2, 3, 3, and an error on a new URL gives 0 and then 1.
                if (!errorUrl.equals(XHWebViewManage.this.webView.getUrl())) {
                    errorNum = 0;
                    errorUrl = XHWebViewManage.this.webView.getUrl();
                }
                if (errorNum < 3) {
                    errorNum++;
                }

            }
        }

    };

    /**
     * false removes the chrome client, so alerts return to the WebView's default handling; true
     * installs the handler below.
     */
    public void setSupportJsAlert(boolean isSupportJsAlert) {
        if (!isSupportJsAlert) {
            webView.setWebChromeClient(null);
            return;
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(activity).setTitle("提示：").setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                b.setCancelable(false);
                b.create();
                b.show();

                return true;

            }

        });
    }


    /**
     * Builds a wait dialog each call; the back key can cancel it, but a touch outside cannot.
     */
    public void progressDialog(String message) {
        MyDialog.Builder mb = new MyDialog.Builder(activity);
        mb.setTitle("提示");
        mb.setMessage(message);
        m_pDialog = mb.createWait();
        m_pDialog.setCancelable(true);
        m_pDialog.setCanceledOnTouchOutside(false);
        m_pDialog.show();
    }

    /**
     * 移除系统注入的不安全JS接口
     */
    @SuppressLint("NewApi")
    private void removeUnSafeJavascriptInterface() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }
}
