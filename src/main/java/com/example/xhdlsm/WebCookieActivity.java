package com.example.xhdlsm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.Utils;
import com.example.util.webview.XHWebViewManage;
import com.example.views.TitleBarView;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebCookieActivity extends Activity {

	private static final String TAG = "FaultFragment";
	private String htmlUrl;
	/**
	 * 标题栏
	 */
	private TitleBarView title_bar;
	public WebView webViewSVG;
	private XHWebViewManage webViewManage;
	/**
	 * SVG放大按钮
	 */
	private ImageView svgenlarge_button;
	/**
	 * SVG链接
	 */
	private String svgUrl;

	/**
	 * H5故障单
	 */
	public WebView webViewH5;

	/**
	 * 故障回放SVG
	 */
	private String replaySvgPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fault_detail_new);

		Intent intent = getIntent();
		htmlUrl = intent.getStringExtra("htmlUrl");
		//放大按钮
		boolean isDouble =intent.getBooleanExtra("isDouble",  false);//放大SVG按钮
		webViewSVG = (WebView) findViewById(R.id.wb_fault_svg);
		webViewH5 = (WebView) findViewById(R.id.wb_fault);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		svgenlarge_button = (ImageView) findViewById(R.id.svgenlarge_button);
		// Until setReplaySvgPath replaces this listener, the enlarge button asks the H5 page to
		// run its toWbView() function.
		svgenlarge_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webViewH5.loadUrl("javascript:toWbView()");
			}
		});
		init();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		htmlUrl = intent.getStringExtra("htmlUrl");
		//放大按钮
		boolean isDouble =intent.getBooleanExtra("isDouble",  false);//放大SVG按钮
		// The views are looked up again so that init works on the current layout for the new
		// intent.
		webViewSVG = (WebView) findViewById(R.id.wb_fault_svg);
		webViewH5 = (WebView) findViewById(R.id.wb_fault);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		svgenlarge_button = (ImageView) findViewById(R.id.svgenlarge_button);
		init();
	}

	/**
	 * 设置故障回放SVG
	 * @param svgPath
	 */
	public void setReplaySvgPath(String svgPath){
		// An empty path returns early, so the button keeps its current visibility and listener.
		if(Utils.isEmpty(svgPath)){
			return;
		}
		// The resolved URL is kept in a field, so the click handler reads whatever value was set
		// most recently.
		replaySvgPath=OverallSituationData.getUrl(svgPath);
		svgenlarge_button.setVisibility(View.VISIBLE);
		svgenlarge_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WebCookieActivity.this, BigWebViewActivity.class);
				intent.putExtra("htmlUrl", replaySvgPath);
				intent.putExtra("title", "故障回放");
				startActivity(intent);
			}
		});
	}

	/**
	 * 设置SVG路径
	 * 
	 * @param svgUrl
	 */
	public void setSvgPath(String svgUrl) {
		// Stored so that the title bar's SVG-enlarge callback set up in init opens the same URL.
		this.svgUrl = svgUrl;
		WebSettings ws = webViewSVG.getSettings();
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setUseWideViewPort(true);
		webViewSVG.getSettings().setDefaultTextEncodingName("UTF-8");
		/* 根据分辨率设置页面的放大缩小 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// Density buckets map as low to CLOSE, medium to MEDIUM, and high or any other value (for
		// example 320 dpi) to FAR.
		if (density == DisplayMetrics.DENSITY_LOW) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		} else if (density == DisplayMetrics.DENSITY_HIGH) {
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		} else {
			ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		}
		webViewSVG.loadUrl(svgUrl);
		webViewSVG.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				if (url.startsWith("http://")) {
					// 网络请求不能在主线程执行，检查完成后回到主线程
					new Thread(new Runnable() {
						@Override
						public void run() {
							// getRespStatus returns -1 when an IOException occurs, so only an
							// exact 404 stops the load and a failed request still loads the URL.
							final boolean missing = getRespStatus(url)==404;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(missing){//处理一下不存在图片
										DisplayToast("未能获取到对应的故障图");
										return;
									}
									view.loadUrl(url);
								}
							});
						}
					}).start();
					// Returning true stops the WebView from loading the URL itself; the load
					// happens later on the UI thread, and only if the check passes.
					return true;
				}

				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * toast 提示
	 * 
	 * @param s
	 */
	public void DisplayToast(String s) {
		// The toast sits a quarter of the display height below the top, for example 480 px on a
		// 1920 px tall screen.
		int height = getWindowManager().getDefaultDisplay().getHeight();

		Toast toast = Toast.makeText(getApplicationContext(), s,
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, height / 4);
		toast.show();
	}

	/**
	 * Sends a HEAD request, so only the status line and headers are fetched, and returns the
	 * status code, or -1 if an IOException occurs. The call blocks, which is why it runs off the
	 * main thread.
	 */
	private int getRespStatus(String url) {
		HttpHead head;
		int status = -1;
		try {
			head = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse resp = client.execute(head);
			status = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
		}
		return status;

	}

	private void init() {
		title_bar.setVisibility(View.VISIBLE);
		title_bar.setPadding(0, PublicFunction.getStateHeight(WebCookieActivity.this), 0, 0);
		// The bar height is 50 dp plus the status bar height, and the top padding equals the
		// status bar height, so the bar's content sits below the status bar; at density 3 with a
		// 72 px status bar that gives 150 + 72 = 222 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, PublicFunction.dip2px(WebCookieActivity.this, 50) + PublicFunction.getStateHeight(WebCookieActivity.this));
		title_bar.setLayoutParams(lp);
		title_bar.setTitleContent("故障详情");
		title_bar.setImageVisible(true);
		title_bar.setRightVisible(false);
		title_bar.setTitleColor();//文本颜色
		title_bar.setSVGBig(new TitleBarView.OnSVGBigClick() {
			@Override
			public void onSVGBigClick() {
				// svgUrl is null until setSvgPath has run.
				Intent intent = new Intent(WebCookieActivity.this, BigWebViewActivity.class);
				intent.putExtra("htmlUrl", svgUrl);
				startActivity(intent);
			}
		});
		title_bar.setRightDetailsVisible(true);

		NativePlugin nativePlugin = new NativePlugin(this, webViewH5, title_bar);
		webViewManage = new XHWebViewManage(this, webViewH5, nativePlugin);
		// Cookies and the "SysClientJs" bridge are set up before loadUrl, so the first request
		// carries the cookies and page scripts can find the bridge.
		webViewManage.setCookies();
		webViewManage.addJavascriptInterface(nativePlugin, "SysClientJs");
		webViewH5.loadUrl(htmlUrl);
		webViewH5.loadUrl("javascript:window.location.reload( true )");
	}

	/** Activity 生命周期 --------------------**/
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("WebCookieActivity", "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the title bar has a left-image listener, the key press goes to that listener and is
		// consumed. Otherwise the activity finishes and the event still goes on to the superclass.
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
