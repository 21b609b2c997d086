/*
 * Change-password screen whose form is an H5 route loaded into an X5 WebView. The title bar uses
 * the same status-bar padding and 50dp-plus-status height as BigWebViewActivity. Four intent
 * extras become query parameters of the route. NativePlugin is exposed to the page as SysClientJs
 * through XHWebViewManage. Cookies and the bridge are set up before loadUrl, so the page has both
 * from its first script.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.webview.XHWebViewManage;
import com.example.views.TitleBarView;
import com.tencent.smtt.sdk.WebView;

/**
 * 修改密码，流程由H5页面完成
 */
public class ChangePWActivity extends Activity {

	private TitleBarView title_bar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pw);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		webView = (WebView) findViewById(R.id.wv_change_pw);

		title_bar.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
		title_bar.setLayoutParams(lp);
		title_bar.setTitleContent("修改密码");
		title_bar.setImageVisible(true);
		title_bar.setIvResource(R.drawable.ic_return);
		title_bar.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
			@Override
			public void onImageClickListener() {
				finish();
			}
		});

		Intent intent = getIntent();
		// Each value goes through Uri.encode so characters such as & or spaces cannot split the
		// query; e.g. a project name A&B is sent as A%26B.
		String route = "mine/changePassword?phoneNumber=" + Uri.encode(intent.getStringExtra("phoneNumber"))
				+ "&projectName=" + Uri.encode(intent.getStringExtra("projectName"))
				+ "&account=" + Uri.encode(intent.getStringExtra("account"))
				+ "&tas5db=" + Uri.encode(intent.getStringExtra("tas5db"));
		NativePlugin nativePlugin = new NativePlugin(this, webView, title_bar);
		XHWebViewManage webViewManage = new XHWebViewManage(this, webView, nativePlugin);
		// Cookies are set before the page loads so its first requests carry them.
		webViewManage.setCookies();
		webViewManage.addJavascriptInterface(nativePlugin, "SysClientJs");
		webView.loadUrl(OverallSituationData.getHtmlUrl(route));
	}
}
