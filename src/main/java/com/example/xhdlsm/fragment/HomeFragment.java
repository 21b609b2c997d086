/*
 * Hosts the home web page in a fragment whose title bar is hidden but still wired in. initView
 * finds the WebView, gives it to the base class as useWeb and to the title bar, and sizes the bar
 * below the status bar. initData keeps a NativePlugin in a field, sets cookies, binds the plugin
 * as "SysClientJs" and loads url. onResume registers the title bar with NewMainEntranceActivity
 * and starts the "首页" statistics page, which onPause ends. Back goes to the title bar's left
 * button if one is set; otherwise two presses within 2 seconds end the app.
 */
package com.example.xhdlsm.fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.List;

public class HomeFragment extends BaseFragment {

    /**
     * 主页(默认)
     */
    private WebView homeweb;
    private TitleBarView mTitleBarView;
    final String NAME = "首页";
    private String url;
    /**
     * Created in initData and kept for the fragment's lifetime, unlike the local plugin in the
     * sibling fragments.
     */
    private NativePlugin nativePlugin;

    /**
     * The given URL is loaded by initData and reloaded by reLoadUrl.
     */
    public HomeFragment(String url) {
        this.url = url;
    }

    public HomeFragment() {
        // 被系统重建时（旋转屏幕、进程恢复）使用默认页面
        this.url = OverallSituationData.getHtmlUrl("home/content");
    }

    @Override
    protected void initView() {
        homeweb = (WebView) findViewById(R.id.wv_home);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        // useWeb is the base class's handle to this fragment's WebView.
        useWeb = homeweb;
        mTitleBarView.setPadding(0, PublicFunction.getStateHeight(activity), 0, 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PublicFunction.dip2px(activity, 50) + PublicFunction.getStateHeight(activity));
        mTitleBarView.setLayoutParams(lp);
        // The bar is hidden but still sized, linked to the WebView and registered with the
        // activity, and onKeyDown still checks its left-image listener.
        mTitleBarView.setVisibility(View.GONE);
        mTitleBarView.setWebView(homeweb);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NewMainEntranceActivity) activity).setmTitleBarView(mTitleBarView);
        // Starts timing under NAME; onPause ends it with the same name.
        StatService.onPageStart(activity, NAME);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(activity, NAME);
    }


    @Override
    protected void initData() {
        nativePlugin = new NativePlugin(getActivity(), homeweb, mTitleBarView);
        XHWebViewManage webViewManage = new XHWebViewManage(getActivity(), homeweb, nativePlugin);
        // Cookies and the "SysClientJs" bridge are set up before the first load.
        webViewManage.setCookies();
        webViewManage.addJavascriptInterface(nativePlugin, "SysClientJs");
        homeweb.loadUrl(url);

    }

    /**
     * 重新加载URL
     */
    public void reLoadUrl() {
        // Safe to call only after initView; before that homeweb is null and nothing happens.
        if (homeweb != null) {
            homeweb.loadUrl(url);
        }

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_home_layout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//覆写标题栏返回按钮事件
            if (mTitleBarView.getOnImageClickListener() != null) {
                mTitleBarView.clickLeft();
                return true;
            }
            // firstTime holds the previous press; a press 1500 ms later exits, while one 2500 ms
            // later shows the hint and becomes the new firstTime.
            secondTime = System.currentTimeMillis();
            if (secondTime - firstTime < 2000) {
                getActivity().finish();
                try {
                    // Finishes and removes each of the app's tasks; a SecurityException is logged
                    // and the process is still stopped by System.exit.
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
