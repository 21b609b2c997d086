/*
 * Tests the web screens under Robolectric: fault details in WebCookieActivity, the SOE page in
 * WebViewActivity and the enlarged SVG in BigWebViewActivity. A shadow records every URL a WebView
 * loads. The page's script side is imitated by calling the screen's "SysClientJs" bridge object
 * directly. Because the bridge's UI changes run on the main thread, each call is followed by
 * idling the main looper before anything is checked.
 */
package com.example.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.util.OverallSituationData;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The shadow is installed for every test in this class, so loads() works on any WebView the
 * screens create.
 */
@Config(shadows = ScreensTest.LoadsWebView.class)
public class ScreensTest extends AppTestBase {

	/** Keeps every URL a WebView was given (the screens follow the page with a javascript: reload). */
	@Implements(android.webkit.WebView.class)
	public static class LoadsWebView extends ShadowWebView {
		/**
		 * One list per platform WebView, holding URLs in the order loadUrl was called.
		 */
		final List<String> loads = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			loads.add(url);
			// The URL is recorded first and then passed on, so ShadowWebView still tracks it for
			// getUrl.
			super.loadUrl(url, headers);
		}
	}

	private static List<String> loads(WebView x5) {
		// The X5 WebView wraps a platform view; that view's shadow holds the list, so the cast
		// works only under this class's config.
		return ((LoadsWebView) Shadow.extract(x5.getView())).loads;
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static NativePlugin bridge(WebView x5) {
		// Returns the object the screen registered under "SysClientJs", or null if none was added.
		return (NativePlugin) shadowOf((android.webkit.WebView) x5.getView()).getJavascriptInterface("SysClientJs");
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
	}

	private static boolean back(Activity a) {
		// Only the key-down event is sent; the return value tells whether the screen called
		// finish.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	@Test
	public void faultDetailsShowTitlePageAndSvgWhoseEnlargeButtonOpensTheReplay() {
		String page = OverallSituationData.getHtmlUrl("fault/faultDetails?id=7&");
		WebCookieActivity a = start(WebCookieActivity.class, new Intent().putExtra("htmlUrl", page).putExtra("isDouble", true));
		assertEquals("故障详情", title(a));
		WebView h5 = (WebView) a.findViewById(R.id.wb_fault);
		// The screen loads the page and then a javascript: reload of it, in that order.
		assertEquals(Arrays.asList(page, "javascript:window.location.reload( true )"), loads(h5));
		View enlarge = a.findViewById(R.id.svgenlarge_button);
		bridge(h5).setSvgPath("{\"svgUrl\":\"svg/7.svg\"}");
		shadowOf(Looper.getMainLooper()).idle();
		// The relative svgUrl is resolved against the stub server's base URL.
		assertEquals(server.baseUrl() + "svg/7.svg", a.webViewSVG.getUrl());
		// without a replay there is nothing to enlarge
		assertEquals(View.GONE, enlarge.getVisibility());
		// Adding replaySvgPath is what makes the enlarge button appear.
		bridge(h5).setSvgPath("{\"svgUrl\":\"svg/7.svg\",\"replaySvgPath\":\"replay/7.svg\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(enlarge.isShown());
		enlarge.performClick();
		Intent replay = nextStarted();
		assertEquals(BigWebViewActivity.class.getName(), replay.getComponent().getClassName());
		// The started intent is rebuilt as a screen to check the replay page it opens.
		BigWebViewActivity big = start(BigWebViewActivity.class, replay);
		assertEquals("故障回放", title(big));
		assertEquals(server.baseUrl() + "replay/7.svg", ((WebView) big.findViewById(R.id.wv_big)).getUrl());
		// The title-bar SVG button starts a screen with the plain SVG URL, not the replay.
		a.findViewById(R.id.iv_title_svg_big).performClick();
		assertEquals(server.baseUrl() + "svg/7.svg", nextStarted().getStringExtra("htmlUrl"));
	}

	@Test
	public void soePageLoadsWithBridgeAndBackRunsTheTitleBarActionElseFinishes() {
		String page = OverallSituationData.getHtmlUrl("fault/searchSoe?id=8&");
		Intent intent = new Intent().putExtra("htmlUrl", page);
		WebViewActivity a = start(WebViewActivity.class, intent);
		assertEquals(page, loads(a.webViewH5).get(0));
		assertNotNull(bridge(a.webViewH5));
		bridge(a.webViewH5).setNativeTitle("{\"title\":\"SOE查询\",\"leftShow\":true,\"leftClick\":\"goBack\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("SOE查询", title(a));
		// Once leftShow and leftClick are set, back does not finish the screen; it loads
		// "javascript:" plus the leftClick name plus "()".
		assertFalse(back(a));
		assertEquals("javascript:goBack()", lastUrl(a.webViewH5));
		// A fresh screen without the title-bar action finishes on back.
		assertTrue(back(start(WebViewActivity.class, intent)));
	}

	@Test
	public void bigSvgViewIsTitledSingleLineByDefaultAndItsBackIconFinishes() {
		String svg = server.baseUrl() + "svg/7.svg";
		BigWebViewActivity a = start(BigWebViewActivity.class, new Intent().putExtra("htmlUrl", svg));
		// No title extra was given, so this is the default title.
		assertEquals("单线图", title(a));
		assertEquals(svg, ((WebView) a.findViewById(R.id.wv_big)).getUrl());
		a.findViewById(R.id.iv_title_left).performClick();
		assertTrue(a.isFinishing());
	}
}
