/*
 * Shows the privacy policy bundled in the app's assets in a WebView, below a title bar whose back
 * icon checks the agreement box on the login screen and closes the page.
 */
package com.example.xhdlsm;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.example.util.PublicFunction;
import com.example.views.TitleBarView;

public class PrivacyPolicyDialogActivity extends BaseActivity {

	private WebView webivew;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy_dialog);
		webivew = (WebView) findViewById(R.id.webview1);
		TitleBarView title_bar = (TitleBarView) findViewById(R.id.title_bar);
		title_bar.setPadding(0, PublicFunction.getStateHeight(this),0, 0);
		// The bar is 50dp plus the status-bar height, and the top padding keeps its content below
		// the status bar.
		title_bar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,PublicFunction.dip2px(this,50)+ PublicFunction.getStateHeight(this)));
		title_bar.setTitleContent("配网e+");
		title_bar.setImageVisible(true);
		title_bar.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
			@Override
			public void onImageClickListener() {
				// Uses ELoginActivity's static checkbox, so the box is checked whenever the user
				// leaves through this icon.
				ELoginActivity.user_know.setChecked(true);
				finish();
			}
		});
		title_bar.setIvResource(R.drawable.ic_return);
		// A plain WebViewClient keeps links opening inside this WebView rather than in another
		// app.
		webivew.setWebViewClient(new WebViewClient());
		webivew.getSettings().setSavePassword(false);
		webivew.loadUrl("file:///android_asset/privacy-policy.html");//加载url
		webivew.removeJavascriptInterface("searchBoxJavaBridge_");
		webivew.removeJavascriptInterface("accessibility");
		webivew.removeJavascriptInterface("accessibilityTraversal");
		webivew.setBackgroundColor(Color.TRANSPARENT);
		webivew.getBackground().setAlpha(0xff);
	}
}
