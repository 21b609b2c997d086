/*
 * Shows a page from the htmlUrl extra in an X5 WebView with zoom enabled. The title comes from the
 * title extra, or defaults to 单线图 when absent. The title-bar image closes the screen.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.example.util.PublicFunction;
import com.example.views.TitleBarView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 可缩放查看单线图、故障回放
 */
public class BigWebViewActivity extends Activity {

	private TitleBarView title_bar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_web_view);
		String htmlUrl = getIntent().getStringExtra("htmlUrl");
		String title = getIntent().getStringExtra("title");
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		webView = (WebView) findViewById(R.id.wv_big);

		// Padding by the status-bar height and sizing the bar to 50dp plus that height keeps its
		// content below the status bar; e.g. at density 3 with a 72px status bar the bar is
		// 150+72=222px tall.
		title_bar.setPadding(0, PublicFunction.getStateHeight(this), 0, 0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PublicFunction.dip2px(this, 50) + PublicFunction.getStateHeight(this));
		title_bar.setLayoutParams(lp);
		title_bar.setTitleContent(title == null ? "单线图" : title);
		title_bar.setImageVisible(true);
		title_bar.setIvResource(R.drawable.ic_return);
		title_bar.setOnImageClickListener(new TitleBarView.OnImageClickListener() {
			@Override
			public void onImageClickListener() {
				finish();
			}
		});

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		// A wide viewport with overview mode opens the page zoomed out to its full width, and zoom
		// controls let the user enlarge parts of it.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		webView.loadUrl(htmlUrl);
	}
}
