/*
 * Drives the bridge's non-HTTP methods from the home WebView and from the fault-details
 * WebCookieActivity. Each test checks the javascript: callbacks, title and tab bar views, dialogs,
 * toasts, started intents and stored values that the calls produce. openMain replays a finished
 * login and a splash start, and openDetails opens the details screen directly. useWeb points web
 * and page at whichever WebView a test is using, so that lastUrl reads the right view. Dialog
 * tests read and tap the latest dialog through the helpers in AppTestBase. Some tests register
 * packages or activities with the shadow package manager to control which outside app can be
 * reached.
 */
package com.example.xhdlsm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.db.DBxhdlHelper;
import com.example.util.OverallSituationData;
import com.example.util.SharedHelper;
import com.example.views.GuideImage;
import com.tencent.smtt.sdk.WebView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class BridgeTest extends AppTestBase {

	/**
	 * The main activity, kept so tests can look up its title bar and tab bar, and check that it
	 * finishes.
	 */
	private NewMainEntranceActivity main;
	private WebView web;
	/**
	 * The bridge object of the current web view. useWeb replaces it whenever a test moves to
	 * another WebView.
	 */
	private NativePlugin page;

	/** Signs in as a finished login leaves it and starts the main screen the way the splash does. */
	private void openMain() throws Exception {
		saveLogin(SYSTEM1, ACCOUNT1, DB1, serverToken(ACCOUNT1, DB1));
		// These two stored values are why getUserPermission and getUserSwitchPermission below
		// answer true.
		SharedHelper.getInstance(app).savePS("thresholdStatus", 1);
		SharedHelper.getInstance(app).savePS("isHasTeleCtrl", true);
		// the festival picture counts as seen; the server's newer version asks to update (dismissed below)
		new DBxhdlHelper(app).updataFestivalMessage("festival.png");
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Builds the main screen from the intent the splash started, so it gets the same extras
		// the app would pass.
		main = Robolectric.buildActivity(NewMainEntranceActivity.class, nextStarted()).setup().get();
		useWeb(main.findViewById(R.id.wv_home));
		// The update prompt is shown asynchronously, so the test waits for it before dismissing
		// it, leaving later dialog checks to see only dialogs the test opened.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	/**
	 * Rebinds web and page together. Leaving one on the old view would make lastUrl report
	 * callbacks from the wrong page.
	 */
	private void useWeb(WebView webView) {
		web = webView;
		page = (NativePlugin) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("SysClientJs");
	}

	private WebCookieActivity openDetails() {
		Intent intent = new Intent(app, WebCookieActivity.class).putExtra("htmlUrl", OverallSituationData.getHtmlUrl("fault/faultDetails?id=7&"));
		WebCookieActivity details = Robolectric.buildActivity(WebCookieActivity.class, intent).setup().get();
		useWeb(details.findViewById(R.id.wb_fault));
		return details;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void thePageReadsTheSignedInUserAndTheAppFacts() throws Exception {
		openMain();
		page.getUser("user");
		assertEquals("javascript:user({\"phoneNumber\":\"13800000001\",\"userAccount\":\"zhangwei\",\"userSystem\":\"" + SYSTEM1 + "\"})", lastUrl(web));
		page.getUserPermission("thresholds");
		assertEquals("javascript:thresholds(true)", lastUrl(web));
		page.getUserSwitchPermission("switches");
		assertEquals("javascript:switches(true)", lastUrl(web));
		page.getAppVersion("version");
		assertEquals("javascript:version({\"version\":\"V 1.0.0\"})", lastUrl(web));
		page.getStatusBarHeight("bar");
		assertEquals("javascript:bar('34.0')", lastUrl(web));
		// The avatar URL is fetched after the main screen opens and saved when it arrives, so
		// getPhoto is only called once it is stored.
		waitFor(() -> !SharedHelper.getInstance(app).readPS("avatar").isEmpty());
		page.getPhoto("photo");
		String url = lastUrl(web);
		// 17 is the length of "javascript:photo(" (11 + 5 + 1); the last character cut off is the
		// closing parenthesis.
		assertEquals(server.baseUrl() + "XHMonitoringServer/avatar.png", new JSONObject(url.substring(17, url.length() - 1)).getString("url"));
	}

	@Test
	public void setNativeTitleShowsTheBarAndCallsThePageBack() throws Exception {
		openMain();
		page.setNativeTitle("{\"title\":\"台账\",\"search\":\"searchInput\",\"searchText\":\"输入名称\",\"searchBack\":\"onSearch\","
				+ "\"leftShow\":true,\"leftClick\":\"onLeft\",\"rightShow\":true,\"rightText\":\"新增\",\"rightClick\":\"onRight\"}");
		View bar = main.findViewById(R.id.title_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("台账", text(bar, R.id.tv_title));
		EditText search = bar.findViewById(R.id.et_title_search);
		assertEquals("输入名称", search.getHint().toString());
		// Typing fires the search callback. The value is trimmed and its quotes escaped, so it
		// reaches the page as a valid JavaScript string.
		search.setText(" 10kV \"线\" ");
		assertEquals("javascript:onSearch(\"10kV \\\"线\\\"\")", lastUrl(web));
		bar.findViewById(R.id.iv_title_left).performClick();
		assertEquals("javascript:onLeft()", lastUrl(web));
		bar.findViewById(R.id.tv_title_right).performClick();
		assertEquals("javascript:onRight()", lastUrl(web));
		// When search is "searchClick" instead of an input callback, the text field is hidden and
		// tapping the search button calls that function.
		page.setNativeTitle("{\"title\":\"查询\",\"search\":\"searchClick\",\"rightShow\":true,\"rightText\":\"查询\",\"rightClick\":\"onQuery\"}");
		assertEquals(View.GONE, search.getVisibility());
		bar.findViewById(R.id.tv_title_search).performClick();
		assertEquals("javascript:searchClick()", lastUrl(web));
		bar.findViewById(R.id.tv_title_right).performClick();
		assertEquals("javascript:searchClick()", lastUrl(web));
	}

	@Test
	public void theFaultTabSearchClearsAndTheBarsHide() throws Exception {
		openMain();
		main.findViewById(R.id.rb_fault).performClick();
		// Fragment 1 is the fault tab that the radio button click just showed. Its own title bar
		// and WebView are used from here on.
		View tab = main.getFragmentManager().getFragments().get(1).getView();
		useWeb(tab.findViewById(R.id.wv_fault));
		View bar = tab.findViewById(R.id.title_bar);
		assertEquals("故障", text(bar, R.id.tv_title));
		page.setNativeSearch("{\"search\":\"searchInput\",\"searchText\":\"设备名称\",\"leftShow\":true,\"leftClick\":\"backClick\","
				+ "\"rightShow\":true,\"rightText\":\"筛选\",\"rightClick\":\"onFilter\"}");
		EditText search = bar.findViewById(R.id.et_title_search);
		search.setText("开关");
		assertEquals("javascript:searchInput(\"开关\")", lastUrl(web));
		bar.findViewById(R.id.tv_title_right).performClick();
		assertEquals("javascript:onFilter()", lastUrl(web));
		ShadowWebView shadowWeb = shadowOf((android.webkit.WebView) web.getView());
		// With canGoBack set, the left tap and replaceLoad together give the two goBack calls
		// counted below.
		shadowWeb.setCanGoBack(true);
		bar.findViewById(R.id.iv_title_left).performClick();
		page.replaceLoad();
		assertEquals(2, shadowWeb.getGoBackInvocations());
		page.cleanSearch();
		assertEquals("", search.getText().toString());
		page.hideToMap();
		assertEquals(View.GONE, bar.findViewById(R.id.iv_title_to_map).getVisibility());
		page.hideTitle(true);
		assertEquals(View.GONE, bar.getVisibility());
		page.hideTabbar(true);
		assertEquals(View.GONE, main.findViewById(R.id.rg_bottom).getVisibility());
		page.hideTabbar(false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rg_bottom).getVisibility());
	}

	@Test
	public void onFaultDetailsTheTitleBarBacksOutAndShowsTheMapButton() throws Exception {
		WebCookieActivity details = openDetails();
		page.setNativeTitle("{\"title\":\"故障单\",\"leftShow\":true,\"leftClick\":\"backClick\",\"rightShow\":true,\"rightClick\":\"onMap\"}");
		View bar = details.findViewById(R.id.title_bar);
		assertEquals("故障单", text(bar, R.id.tv_title));
		assertEquals(View.VISIBLE, bar.findViewById(R.id.ll_title_right_details).getVisibility());
		bar.findViewById(R.id.iv_title_to_map).performClick();
		assertEquals("javascript:onMap()", lastUrl(web));
		bar.findViewById(R.id.iv_title_left).performClick();
		// On the details screen the left button closes the activity; it does not call the page's
		// leftClick.
		assertTrue(details.isFinishing());
	}

	@Test
	public void thePageOpensDetailsTheLineDiagramAndOutsideLinks() throws Exception {
		openMain();
		page.toNativeDetail("{\"id\":\"7\"}", "fault/faultDetails");
		Intent details = nextStarted();
		assertEquals(WebCookieActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(server.baseUrl() + "peiwangh5/index.html#/fault/faultDetails?id=7&", details.getStringExtra("htmlUrl"));
		// The extra isDouble is set on this intent; the test only checks that it is true.
		assertTrue(details.getBooleanExtra("isDouble", false));
		page.openSvg("svg/line1.svg");
		Intent svg = nextStarted();
		assertEquals(BigWebViewActivity.class.getName(), svg.getComponent().getClassName());
		assertEquals("单线图", svg.getStringExtra("title"));
		assertEquals(server.baseUrl() + "svg/line1.svg", svg.getStringExtra("htmlUrl"));
		page.outNet("https://www.example.com/notice");
		// An outside link is opened only after a confirmation dialog, and the view intent is sent
		// when the confirm button is tapped.
		assertTrue(latestDialogTexts().contains("是否继续访问链接:https://www.example.com/notice"));
		clickInDialog("确定");
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://www.example.com/notice"), view.getData());
		page.finish();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theFaultPictureLoadsAndAMissingPictureIsToasted() throws Exception {
		WebCookieActivity details = openDetails();
		// The SVG path is relative; the app puts the server base URL in front of it and loads it
		// into the second WebView.
		page.setSvgPath("{\"svgUrl\":\"svg/fault7.svg\"}");
		WebView svgView = details.findViewById(R.id.wb_fault_svg);
		assertEquals(server.baseUrl() + "svg/fault7.svg", lastUrl(svgView));
		android.webkit.WebView svgWeb = (android.webkit.WebView) svgView.getView();
		String picture = server.baseUrl() + "XHMonitoringServer/avatar.png";
		shadowOf(svgWeb).getWebViewClient().shouldOverrideUrlLoading(svgWeb, picture);
		// the picture is checked off the main thread, where Android allows no network, then loaded
		assertEquals(server.baseUrl() + "svg/fault7.svg", lastUrl(svgView));
		waitFor(() -> picture.equals(lastUrl(svgView)));
		// A URL the server cannot serve produces a toast, and the view stays on the last picture
		// that loaded.
		shadowOf(svgWeb).getWebViewClient().shouldOverrideUrlLoading(svgWeb, server.baseUrl() + "svg/missing.svg");
		waitFor(() -> "未能获取到对应的故障图".equals(latestToast()));
		assertEquals(picture, lastUrl(svgView));
	}

	@Test
	public void toWeChatCopiesTheAccountAndOpensWeChatOrSaysItIsMissing() throws Exception {
		openMain();
		// With activity checking on, starting an intent that nothing resolves fails. This is how
		// the first tap reaches the toast saying WeChat is not installed.
		shadowOf(app).checkActivities(true);
		page.toWeChat("xhdl_service");
		assertTrue(latestDialogTexts().contains("微信号以成功复制，请前往微信搜索并关注。"));
		clickInDialog("确定");
		assertEquals("检查到您手机没有安装微信，请安装后使用该功能", latestToast());
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registering the launcher activity with a MAIN/LAUNCHER filter lets the second attempt
		// resolve and start it.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, filter);
		page.toWeChat("xhdl_service");
		clickInDialog("确定");
		assertEquals(weChat, nextStarted().getComponent());
		// The account is copied to the clipboard whether or not WeChat can be opened; this checks
		// the copy made by the second call.
		assertEquals("xhdl_service", app.getSystemService(ClipboardManager.class).getText().toString());
	}

	@Test
	public void errorWhenRoutePushShowsTheErrorOrTheNoNetworkPage() throws Exception {
		openMain();
		page.errorWhenRoutePush();
		assertEquals("file:///android_asset/netError.html", lastUrl(web));
		// A null active network changes which local error page errorWhenRoutePush loads.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		page.errorWhenRoutePush();
		assertEquals("file:///android_asset/netNotWork.html", lastUrl(web));
	}

	/**
	 * Registers an installed package so the app's check for that map app finds it.
	 */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Package of the last intent navigateWith saw, or null when nothing was started. It returns
	 * this value alongside the URI.
	 */
	private String intentPackage;

	/**
	 * The parameter app hides the inherited Application field inside this method; nextStarted
	 * still uses the field.
	 */
	private Uri navigateWith(String app) {
		page.toMap("30.27", "120.15");
		assertTrue(latestDialogTexts().containsAll(asList("高德地图", "百度地图", "腾讯地图", "取消")));
		clickInDialog(app);
		Intent intent = nextStarted();
		intentPackage = intent == null ? null : intent.getPackage();
		return intent == null ? null : intent.getData();
	}

	@Test
	public void toMapOffersTheMapAppsAndGivesEachItsCoordinates() throws Exception {
		openMain();
		install("com.autonavi.minimap");
		install("com.baidu.BaiduMap");
		install("com.tencent.map");
		// GCJ-02 for AMap and Tencent, BD-09 for Baidu, of WGS-84 (30.27, 120.15)
		Uri gaode = navigateWith("高德地图");
		assertEquals("com.autonavi.minimap", intentPackage);
		assertEquals(30.26768, Double.parseDouble(gaode.getQueryParameter("lat")), 1e-5);
		assertEquals(120.15471, Double.parseDouble(gaode.getQueryParameter("lon")), 1e-5);
		assertEquals("30.26768,120.154709", navigateWith("腾讯地图").getQueryParameter("tocoord"));
		// Removes the latlng: prefix and the |name: marker from the destination, so that splitting
		// on the comma gives latitude first and longitude second.
		String[] baidu = navigateWith("百度地图").getQueryParameter("destination").replaceAll("latlng:|\\|name:", "").split(",");
		assertEquals(30.27360, Double.parseDouble(baidu[0]), 1e-5);
		assertEquals(120.16125, Double.parseDouble(baidu[1]), 1e-5);
	}

	@Test
	public void toMapRefusesPointsOutsideChinaAndBadNumbersAndNamesAMissingApp() throws Exception {
		openMain();
		// A point outside China gets the coordinate-error toast and no chooser.
		page.toMap("48.85", "2.35");
		assertEquals("终端经纬度信息异常！", latestToast());
		Dialog before = ShadowDialog.getLatestDialog();
		page.toMap("abc", "120.15");
		assertEquals("终端经纬度信息异常！", latestToast());
		// The same dialog as before shows that a coordinate that is not a number also stops before
		// the map chooser opens.
		assertSame(before, ShadowDialog.getLatestDialog());
		// Baidu was never installed here, so the tap starts nothing and the returned URI is null.
		assertNull(navigateWith("百度地图"));
		assertEquals("请先安装百度地图客户端", latestToast());
	}

	@Test
	public void savedMessagesAreReadBackByAnyPage() throws Exception {
		openMain();
		page.saveMsg("faultFilter", "{\"area\":\"西湖\"}");
		// The value is read on another activity's page, which shows that saveMsg storage is not
		// tied to the WebView that wrote it.
		openDetails();
		page.getMsg("faultFilter", "restore");
		assertEquals("javascript:restore({\"area\":\"西湖\"})", lastUrl(web));
	}

	@Test
	public void toastAndWaitDialogShowHideAndTimeOut() throws Exception {
		openMain();
		page.toast("已保存");
		assertEquals("已保存", latestToast());
		// With a duration in milliseconds the wait dialog closes itself. The call without one
		// stays open until hideWaitDialog.
		page.showWaitDialog("请稍候", 200);
		Dialog timed = ShadowDialog.getLatestDialog();
		assertTrue(timed.isShowing());
		waitFor(() -> !timed.isShowing());
		page.showWaitDialog("保存中", 600);
		Dialog second = ShadowDialog.getLatestDialog();
		assertTrue(second.isShowing());
		waitFor(() -> !second.isShowing());
		page.showWaitDialog("正在下发");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals("正在下发", text(wait.getWindow().getDecorView(), R.id.tv_progress_msg));
		page.hideWaitDialog();
		assertFalse(wait.isShowing());
	}

	@Test
	public void passwordCodeAndChoiceDialogsAnswerThePage() throws Exception {
		openMain();
		page.permissionCheck("onPassword");
		assertTrue(latestDialogTexts().contains("请输入操作密码"));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input)).setText("a1'b\"2");
		clickInDialog("确定");
		// The typed password comes back as a double-quoted string: the double quote is escaped and
		// the single quote is left as it is.
		assertEquals("javascript:onPassword(\"a1'b\\\"2\")", lastUrl(web));
		page.permissionDialog("onAllowed", "确认执行遥控操作？");
		assertTrue(latestDialogTexts().contains("确认执行遥控操作？"));
		clickInDialog("确定");
		assertEquals("javascript:onAllowed()", lastUrl(web));
		page.getYZM(PHONE, "onCode");
		// Asking for a code first asks whether to bind this phone, and only after confirmation
		// shows the code-entry dialog.
		assertTrue(latestDialogTexts().contains("当前操作手机非该权限绑定设备，是否更换当前手机为该权限绑定设备?"));
		clickInDialog("确定");
		assertTrue(latestDialogTexts().contains("验证码已发送至手机：" + PHONE));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input)).setText("246810");
		clickInDialog("确定");
		assertEquals("javascript:onCode(\"246810\")", lastUrl(web));
	}

	@Test
	public void setValueListsTheChoicesAndSendsTheChosenValue() throws Exception {
		openMain();
		String items = "[{\"name\":\"投入\",\"value\":1},{\"name\":\"退出\",\"value\":0},{\"name\":\"告警\",\"value\":2}]";
		page.setValue("{\"confirm\":\"onPick\",\"title\":\"重合闸\",\"isDoubleCHeck\":false,\"defaultNum\":\"1\",\"data\":" + items + "}");
		assertTrue(latestDialogTexts().containsAll(asList("重合闸", "投入", "退出", "告警")));
		// In single-choice mode the default value 1 is replaced by the tapped item, so the value 0
		// is sent.
		clickInDialog("退出");
		clickInDialog("确定");
		assertEquals("javascript:onPick(0)", lastUrl(web));
		page.setValue("{\"confirm\":\"onPicks\",\"title\":\"告警类型\",\"isDoubleCHeck\":true,\"defaultNum\":\"2\",\"data\":" + items + "}");
		// In multi-choice mode the default value 2 stays selected and the tap adds 1, giving two
		// values.
		clickInDialog("投入");
		clickInDialog("确定");
		assertEquals("javascript:onPicks([1,2])", lastUrl(web));
	}

	@Test
	public void valueNoticeConfirmationAndSignDialogs() throws Exception {
		openMain();
		page.setValueDialog("定值已下发");
		assertEquals(asList("温馨提示", "定值已下发", "确定"), latestDialogTexts());
		clickInDialog("确定");
		page.setValueShowUserDialog("将修改过流定值，是否继续？", "onGo");
		assertTrue(latestDialogTexts().containsAll(asList("定值操作确认", "将修改过流定值，是否继续？")));
		clickInDialog("取消");
		// Cancelling the value confirmation sends the WebView back to the home content page
		// instead of calling onGo.
		assertEquals(server.baseUrl() + "peiwangh5/index.html#/home/content", lastUrl(web));
		page.setValueShowUserDialog("将修改过流定值，是否继续？", "onGo");
		clickInDialog("确定");
		assertEquals("javascript:onGo()", lastUrl(web));
		page.showSignDialog("3");
		assertTrue(latestDialogTexts().containsAll(asList("签到提示", "签到成功：3")));
	}

	@Test
	public void theGuideShowsOncePerLevelAndTapsStepThroughIt() throws Exception {
		openMain();
		page.showGridePage("home", 1);
		GuideImage guide = (GuideImage) ShadowDialog.getLatestDialog();
		ImageView picture = guide.findViewById(R.id.iv_guide);
		// Each tap on the picture moves to the next image, and a tap on the last one closes the
		// guide.
		for (int drawable : new int[]{R.drawable.home_1, R.drawable.home_2, R.drawable.home_3}) {
			assertTrue(guide.isShowing());
			assertEquals(drawable, shadowOf(picture.getDrawable()).getCreatedFromResId());
			picture.performClick();
		}
		assertFalse(guide.isShowing());
		page.showGridePage("home", 1);
		// A second request for a level already shown creates no dialog; a higher level creates a
		// new one.
		assertSame(guide, ShadowDialog.getLatestDialog());
		page.showGridePage("home", 2);
		assertTrue(ShadowDialog.getLatestDialog() != guide && ShadowDialog.getLatestDialog().isShowing());
		// a guide built again from the same GuideImage starts at its first picture
		GuideImage guides = new GuideImage(main);
		guides.createDialog(main, GuideImage.DEVICE);
		guides.imageView.performClick();
		guides.imageView.performClick();
		guides.createDialog(main, GuideImage.DEVICE);
		assertEquals(R.drawable.device_1, shadowOf(guides.imageView.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void loginOutAsksThenEndsTheSessionAndOpensTheLoginScreen() throws Exception {
		openMain();
		String token = OverallSituationData.Authorization;
		page.loginOut("");
		clickInDialog("取消");
		// Cancelling leaves the server session alone, so the token still gets 200 from the server.
		assertEquals(200, status(token));
		page.loginOut("");
		assertTrue(latestDialogTexts().contains("您将要退出登录？是否继续"));
		clickInDialog("确定");
		// The logout request is sent asynchronously, so the test waits until the server rejects
		// the token before checking what is stored locally.
		waitFor(() -> status(token) == 401);
		assertFalse(SharedHelper.getInstance(app).readBooleanPS("ISLOGIN"));
		assertEquals("", SharedHelper.getInstance(app).readPS("token"));
		Intent login = nextStarted();
		assertEquals(ELoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen is started with CLEAR_TASK, so no earlier screen remains under it.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	/**
	 * Checks whether the server still accepts the token: a GET on the festival endpoint with it as
	 * the Authorization header. A transport failure fails the test.
	 */
	private int status(String token) {
		Request request = new Request.Builder().url(server.baseUrl() + "xhdl-e/api/v1/festival").header("Authorization", token).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			return response.code();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
