/*
 * Shows an H5 page from the "htmlUrl" intent extra under a title bar sized to clear the status
 * bar. onCreate and onNewIntent both read the extra, look up the views and call init, which sets
 * cookies, binds a NativePlugin to the page as "SysClientJs" and loads the URL. The Back key goes
 * first to the title bar's left-button listener, if one is set.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.example.util.PublicFunction;
import com.example.util.webview.XHWebViewManage;
import com.example.views.TitleBarView;
import com.tencent.smtt.sdk.WebView;

public class WebViewActivity extends Activity {
	private static final String TAG = "WebViewActivity";
	private String htmlUrl;
	/**
	 * 标题栏
	 */
	private TitleBarView title_bar;
	private XHWebViewManage webViewManage;

	/**
	 * H5故障单
	 */
	public WebView webViewH5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		Intent intent = getIntent();
		htmlUrl = intent.getStringExtra("htmlUrl");
		Log.e(TAG, htmlUrl);
		webViewH5 = (WebView) findViewById(R.id.wv_fault);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		init();

	}

	/**
	 * Each call creates a new NativePlugin and XHWebViewManage for the current WebView.
	 */
	private void init() {
		title_bar.setPadding(0, PublicFunction.getStateHeight(WebViewActivity.this), 0, 0);
		// Height is 50 dp plus the status bar height, and the top padding pushes the bar's content
		// below the status bar.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PublicFunction.dip2px(WebViewActivity.this, 50) + PublicFunction.getStateHeight(WebViewActivity.this));
		title_bar.setLayoutParams(lp);

		NativePlugin nativePlugin = new NativePlugin(this, webViewH5, title_bar);
		webViewManage = new XHWebViewManage(this, webViewH5, nativePlugin);
		// Cookies and the bridge come before loadUrl, so the first request and the page scripts
		// can use them.
		webViewManage.setCookies();
		webViewManage.addJavascriptInterface(nativePlugin, "SysClientJs");
		webViewH5.loadUrl(htmlUrl);
        webViewH5.loadUrl("javascript:window.location.reload( true )");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		htmlUrl = intent.getStringExtra("htmlUrl");
		// The same steps as onCreate run again, so the page is reloaded for the new intent's URL.
		Log.e(TAG, htmlUrl);
		webViewH5 = (WebView) findViewById(R.id.wv_fault);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		init();
	}

	/** Activity 生命周期 --------------------**/
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With no left-image listener on the title bar, the activity finishes and the key event
		// still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//覆写标题栏返回按钮事件
			if (title_bar.getOnImageClickListener() != null) {
				title_bar.clickLeft();
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
