/*
 * Hosts a personal-center web page in a Tencent SDK WebView under a native title bar. initView
 * finds both views, sizes the bar to sit below the status bar and hides it. initData depends on
 * those views: it wires a NativePlugin bridge, sets cookies, exposes the bridge to page scripts as
 * SysClientJs, and then loads the stored URL. onResume and onPause bracket each visit for Baidu
 * page statistics, and onKeyDown turns the back key into either a title-bar action or
 * press-twice-to-exit.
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

public class MineFragment extends BaseFragment {

    private WebView webview;
    private String url;
    private TitleBarView mTitleBarView;
    private NativePlugin nativePlugin;

    /**
     * Page name sent to StatService; onPageStart and onPageEnd must use the same string so the two
     * calls pair up.
     */
    final String NAME = "个人中心";

    public MineFragment() {
        // 被系统重建时（旋转屏幕、进程恢复）使用默认页面
        this.url = OverallSituationData.getHtmlUrl("mine/index");
    }

    public MineFragment(String url) {
        this.url = url;
    }

    @Override
    protected void initView() {
        webview = (WebView) findViewById(R.id.wv_mine);
        useWeb = webview;
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setPadding(0, PublicFunction.getStateHeight(activity), 0, 0);
        // 重新计算titlebar 的高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(activity, 50) + PublicFunction.getStateHeight(activity));
        // Top padding equals the status-bar height and the total height adds 50 dp, so the visible
        // bar stays 50 dp tall below the status bar; e.g. a 72 px status bar with 50 dp at 150 px
        // gives a 222 px bar.
        mTitleBarView.setLayoutParams(params);
        mTitleBarView.setVisibility(View.GONE);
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
        nativePlugin = new NativePlugin(getActivity(), webview, mTitleBarView);
        XHWebViewManage xhWebViewManage = new XHWebViewManage(getActivity(), webview, nativePlugin);
        // Cookies and the SysClientJs interface are set before loadUrl, so the first page load
        // already has both.
        xhWebViewManage.setCookies();
        xhWebViewManage.addJavascriptInterface(nativePlugin, "SysClientJs");
        // The no-argument constructor gives the default page.
        webview.loadUrl(url);
    }

    public void reLoadUrl() {
        // webview stays null until initView runs, so an earlier call does nothing.
        if (webview != null) {
            webview.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mTitleBarView.getOnImageClickListener() != null) {
                mTitleBarView.clickLeft();
            } else {
                secondTime = System.currentTimeMillis();
                // secondTime and firstTime are inherited fields. Presses at 0 ms and 1500 ms exit;
                // presses at 0 ms and 2500 ms show the reminder again and reset firstTime.
                if (secondTime - firstTime < 2000L) {
                    getActivity().finish();
                    // After the activity finishes, each app task is removed from recents and the
                    // process ends with System.exit. A SecurityException from the task calls is
                    // only logged, so the exit still happens.
                    try {
                        ActivityManager manager = (ActivityManager) getActivity().getApplicationContext().
                                getSystemService(Context.ACTIVITY_SERVICE);
                        for (ActivityManager.AppTask task : manager.getAppTasks()) {
                            task.finishAndRemoveTask();
                        }
                    } catch (SecurityException e) {
                        Log.i("Exception-Security", e.getMessage());
                    }
                    System.exit(0);
                } else {
                    PublicFunction.getToast(getActivity(), "再按一次返回键退出应用");
                    firstTime = System.currentTimeMillis();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_mine_layout;
    }
}
