/*
 * Hosts the fault-list web page in a fragment that has its own title bar. initView finds the
 * WebView, gives it to the base class as useWeb and to the title bar, and sizes the bar below the
 * status bar. initData sets cookies, binds a NativePlugin as "SysClientJs", loads url and then
 * sends a search-bar configuration to the plugin. onResume registers the title bar with
 * NewMainEntranceActivity and starts the "故障" statistics page, which onPause ends. Back goes to
 * the title bar's left button if one is set; otherwise two presses within 2 seconds close every
 * task and end the process.
 */
package com.example.xhdlsm.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.webview.XHWebViewManage;
import com.example.views.TitleBarView;
import com.example.xhdlsm.BaseFragment;
import com.example.xhdlsm.NativePlugin;
import com.example.xhdlsm.NewMainEntranceActivity;
import com.example.xhdlsm.R;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.List;

public class FaultFragment extends BaseFragment {
    final String NAME = "故障";
    private String url;
    private WebView webview;
    private TitleBarView mTitleBarView;

    /**
     * The given URL is kept for initData and reLoadUrl.
     */
    public FaultFragment(String url) {
        this.url = url;
    }

    public FaultFragment() {
        // 被系统重建时（旋转屏幕、进程恢复）使用默认页面
        this.url = OverallSituationData.getHtmlUrl("fault/faultList");
    }

    @Override
    protected void initView() {
        webview = (WebView) findViewById(R.id.wv_fault);
        useWeb = webview;
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setPadding(0, PublicFunction.getStateHeight(activity), 0, 0);
        // The bar is 50 dp tall plus the status bar height, and its top padding equals the status
        // bar height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PublicFunction.dip2px(activity, 50) + PublicFunction.getStateHeight(activity));
        mTitleBarView.setLayoutParams(lp);
        mTitleBarView.setWebView(webview);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NewMainEntranceActivity) activity).setmTitleBarView(mTitleBarView);
        StatService.onPageStart(activity, NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, NAME);
    }


    @Override
    protected void initData() {
        // Configuration for the native search title bar: the left and right items are hidden, the
        // title is NAME, and "search" names the callback value "searchClick".
        JSONObject mObject = new JSONObject();
        try {
            mObject.put("leftShow", false);
            mObject.put("title", NAME);
            mObject.put("search", "searchClick");
            mObject.put("rightShow", false);
        } catch (Exception e) {

        }

        NativePlugin nativePlugin = new NativePlugin(getActivity(), webview, mTitleBarView);
        XHWebViewManage webViewManage = new XHWebViewManage(getActivity(), webview, nativePlugin);
        // Cookies and the bridge are prepared before loadUrl so they apply to the first request.
        webViewManage.setCookies();
        webViewManage.addJavascriptInterface(nativePlugin, "SysClientJs");
        webview.loadUrl(url);
        // Sent after loadUrl has been called, passing the configuration as a JSON string.
        nativePlugin.setNativeSearch(mObject.toString());

    }

    /**
     * 重新加载URL
     */
    public void reLoadUrl() {
        // Does nothing before initView has assigned the WebView.
        if (webview != null) {
            webview.loadUrl(url);
        }

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_fault_layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//覆写标题栏返回按钮事件
            if (mTitleBarView.getOnImageClickListener() != null) {
                mTitleBarView.clickLeft();
                return true;
            }
            // A second press less than 2000 ms after the one recorded in firstTime exits; a slower
            // press shows the hint and restarts the window.
            secondTime = System.currentTimeMillis();
            if (secondTime - firstTime < 2000) {
                getActivity().finish();
                try {
                    // Every app task is finished and removed; a SecurityException is logged and
                    // the process exit still follows.
                    ActivityManager am = (ActivityManager) getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.AppTask> tasks = am.getAppTasks();
                    for (ActivityManager.AppTask appTask : tasks) {
                        appTask.finishAndRemoveTask();
                    }
                } catch (SecurityException e) {
                    Log.i("Exception-Security", e.getMessage());
                }
                System.exit(0);//强制当前系统中运行的所有该应用进程速度的退出
            } else {
                PublicFunction.getToast(getActivity(), "再按一次返回键退出应用");
                firstTime = System.currentTimeMillis();
            }
            // Back is always consumed once it reaches this branch.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
