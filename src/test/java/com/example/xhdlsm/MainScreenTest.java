/*
 * Tests NewMainEntranceActivity against the stub server. It covers the four web tabs and their
 * JavaScript bridge, push extras, the festival picture, avatar upload, version updates, token
 * renewal and the call-phone flow. signIn stores a login with a server token and sets the REST
 * client's header, and start runs it before building the screen. The screen sends several requests
 * as it starts, so settle or answersHandled wait for them before later checks read the newest
 * dialog or toast. Pages are driven through bridge, which returns the NativePlugin registered on
 * each X5 view's platform WebView.
 */
package com.example.xhdlsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.db.DBxhdlHelper;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.OverallSituationData;
import com.example.util.SharedHelper;
import com.example.views.MyDialog;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.xhdl.httpclient.AsyncHttpClient;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

public class MainScreenTest extends AppTestBase {

	/** Signs in on the first system as SplashActivity leaves it, then starts the main screen. */
	private String signIn() throws Exception {
		String token = serverToken(ACCOUNT1, DB1);
		saveLogin(SYSTEM1, ACCOUNT1, DB1, token);
		// The token goes into OverallSituationData.Authorization before setHttpHeader runs. The
		// expired-token test compares later values against this one to see it replaced.
		OverallSituationData.Authorization = token;
		APPRestClient.setHttpHeader();
		return token;
	}

	/**
	 * Each call runs signIn again before building the screen, so a second start replaces the
	 * stored login.
	 */
	private NewMainEntranceActivity start(Intent intent) throws Exception {
		signIn();
		return Robolectric.buildActivity(NewMainEntranceActivity.class, intent).setup().get();
	}

	/** Waits for the start's version dialog, avatar and festival picture, so later dialogs are the latest. */
	private static void settle() {
		// All three conditions must hold together: some alert exists, a MyDialog shows a visible
		// picture, and the avatar URL has been saved.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && festivalDialogs() > 0
				&& !SharedHelper.getInstance().readPS("avatar").isEmpty());
	}

	/**
	 * Only shown MyDialog instances with a visible picture view are counted. Other MyDialogs are
	 * ignored.
	 */
	private static long festivalDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialog
				&& d.findViewById(R.id.iv_dialog_image).getVisibility() == View.VISIBLE).count();
	}

	/** Waits until the REST client has no request in flight, then for its answers and any picture they fetch. */
	private static void answersHandled() throws Exception {
		// The OkHttp client is a private field of AsyncHttpClient, so reflection is used to reach
		// its dispatcher and watch the running calls.
		Field client = AsyncHttpClient.class.getDeclaredField("okHttpClient");
		client.setAccessible(true);
		Dispatcher calls = ((OkHttpClient) client.get(APPRestClient.getAsyncHttpClient())).dispatcher();
		waitFor(() -> calls.runningCallsCount() == 0);
		// An empty AsyncTask is queued behind the handlers' work. execute uses the serial
		// executor, so once this one is finished, every task queued before it has run too.
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	/**
	 * getView returns the platform WebView inside the X5 view. Robolectric's shadow of it holds
	 * the interfaces added to it.
	 */
	private static NativePlugin bridge(WebView x5) {
		return (NativePlugin) shadowOf((android.webkit.WebView) x5.getView()).getJavascriptInterface("SysClientJs");
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Clicks one of the DialogInterface button constants on the newest alert. It then idles so any
	 * follow-up dialog is showing before the next check.
	 */
	private static void alertButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DownloadManager downloads() {
		return (DownloadManager) app.getSystemService(Activity.DOWNLOAD_SERVICE);
	}

	@Test
	public void fourTabsShowTheirPagesWithBridgeAndCookiesAndColourTheirButton() throws Exception {
		// The cookie is set before sign-in and screen setup, so the final check can find it in the
		// X5 cookie store for the page host.
		OverallSituationData.cookie = "SID=abc";
		signIn();
		ActivityController<NewMainEntranceActivity> screen = Robolectric.buildActivity(NewMainEntranceActivity.class, new Intent()).setup();
		NewMainEntranceActivity a = screen.get();
		int[] buttons = {R.id.rb_home, R.id.rb_fault, R.id.rb_device, R.id.rb_mine};
		int[] webs = {R.id.wv_home, R.id.wv_fault, R.id.wv_device, R.id.wv_mine};
		String[] routes = {"home/content", "fault/faultList", "terminal/index", "mine/index"};
		// For each tab, clicking its button loads its route and shows only its web view. The
		// selected button takes R.color.uncheck_text and every other button black.
		for (int i = 0; i < 4; i++) {
			a.findViewById(buttons[i]).performClick();
			WebView web = (WebView) a.findViewById(webs[i]);
			assertEquals(OverallSituationData.getHtmlUrl(routes[i]), web.getUrl());
			assertNotNull(bridge(web));
			for (int j = 0; j < 4; j++) {
				View other = a.findViewById(webs[j]);
				// A null lookup counts as not shown, so a web view missing from the layout does
				// not break the loop.
				assertEquals(i == j, other != null && other.isShown());
				assertEquals(a.getResources().getColor(i == j ? R.color.uncheck_text : R.color.black),
						((RadioButton) a.findViewById(buttons[j])).getCurrentTextColor());
			}
		}
		assertTrue(CookieManager.getInstance().getCookie(OverallSituationData.getHtmlUrl("")).contains("SID=abc"));
		a.findViewById(R.id.rb_fault).performClick();
		WebView fault = (WebView) a.findViewById(R.id.wv_fault);
		// The title bar is looked up in the web view's parent layout rather than on the activity.
		View bar = ((View) fault.getParent()).findViewById(R.id.title_bar);
		assertTrue(bar.isShown());
		assertEquals("故障", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
		// The search label hands the click to the page by loading a javascript: URL.
		bar.findViewById(R.id.tv_title_search).performClick();
		assertEquals("javascript:searchClick()", lastUrl(fault));
		// rebuilt by the system (rotation, process restore), each tab's page is loaded again
		for (android.app.Fragment tab : screen.recreate().get().getFragmentManager().getFragments()) {
			assertTrue(tab.toString(), ((BaseFragment) tab).useWeb.getUrl().startsWith(OverallSituationData.getHtmlUrl("")));
		}
	}

	@Test
	public void pushExtraOpensFaultDetailsOrTheSoePage() throws Exception {
		// Notice type 1 opens WebCookieActivity with isDouble set. Its route query holds
		// noticeType and id, each followed by '&', giving noticeType=1&id=7&. The url field is
		// left out of the query.
		start(new Intent().putExtra("jPushExtra", "{\"noticeType\":\"1\",\"id\":\"7\",\"url\":\"x\"}"));
		Intent details = nextStarted();
		assertEquals(WebCookieActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getBooleanExtra("isDouble", false));
		assertEquals(OverallSituationData.getHtmlUrl("fault/faultDetails?noticeType=1&id=7&"), details.getStringExtra("htmlUrl"));
		// Notice type 2 opens WebViewActivity on the searchSoe route and passes no isDouble extra.
		Robolectric.buildActivity(NewMainEntranceActivity.class, new Intent().putExtra("jPushExtra", "{\"noticeType\":\"2\",\"id\":\"8\"}")).setup();
		Intent soe = nextStarted();
		assertEquals(WebViewActivity.class.getName(), soe.getComponent().getClassName());
		assertFalse(soe.hasExtra("isDouble"));
		assertEquals(OverallSituationData.getHtmlUrl("fault/searchSoe?noticeType=2&id=8&"), soe.getStringExtra("htmlUrl"));
		// Unparseable JSON starts nothing, and the screen still sets up.
		Robolectric.buildActivity(NewMainEntranceActivity.class, new Intent().putExtra("jPushExtra", "{bad")).setup();
		assertNull(nextStarted());
	}

	@Test
	public void festivalPictureIsShownOnceAndRemembered() throws Exception {
		// Mounted external storage lets the screen write the picture to the storage card checked
		// below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		start(new Intent());
		settle();
		ImageView picture = (ImageView) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof MyDialog)
				.findFirst().get().findViewById(R.id.iv_dialog_image);
		assertNotNull(picture.getDrawable());
		// the downloaded picture is also kept on the storage card
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/festival.png")),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "myphoto0.jpg").toPath()));
		// The database keeps the picture's file name. With the count below, this shows that a
		// second start opens no new picture dialog.
		assertEquals("festival.png", new DBxhdlHelper(app).getFestivalMessage());
		SharedHelper.getInstance().savePS("avatar", "");
		Robolectric.buildActivity(NewMainEntranceActivity.class, new Intent()).setup();
		// The second screen's requests and picture task must all finish before counting, or a late
		// dialog would be missed.
		answersHandled();
		assertEquals(1, festivalDialogs());
	}

	@Test
	public void avatarIsKeptAndSetPhotoPicksCropsUploadsAndCallsThePageBack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewMainEntranceActivity a = start(new Intent());
		settle();
		assertEquals(server.baseUrl() + "XHMonitoringServer/avatar.png", SharedHelper.getInstance().readPS("avatar"));
		a.findViewById(R.id.rb_mine).performClick();
		WebView mine = (WebView) a.findViewById(R.id.wv_mine);
		// setPhoto names the page's success and failure callbacks. The screen first opens the
		// image picker for a result.
		bridge(mine).setPhoto("photoOk", "photoFail");
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		File image = new File(app.getCacheDir(), "picked.png");
		Files.copy(Paths.get("stubs/server/festival.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Returning a file URI as the picker result makes the screen start ClipPictureActivity
		// with that file's path.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ClipPictureActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(image.getPath(), crop.getStringExtra("image_path_original"));
		ClipPictureActivity clip = Robolectric.buildActivity(ClipPictureActivity.class, crop).setup().get();
		// Confirming the crop writes a non-empty file at the output path and sets RESULT_OK.
		clip.findViewById(R.id.btn_clip_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		assertTrue(new File(crop.getStringExtra("image_path_after_crop")).length() > 0);
		// Returning the crop result uploads the file. photoOk then gets JSON whose url points at
		// the photo named after the phone with a -1 suffix, and the same URL becomes the saved
		// avatar.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
		String ok = waitForCallback(mine, "photoOk");
		String url = server.baseUrl() + "XHMonitoringServer/photo/" + PHONE + "-1.png";
		// Cuts the text between the first '(' and the final character so the callback's argument
		// can be parsed as JSON.
		assertEquals(url, new JSONObject(ok.substring(ok.indexOf('(') + 1, ok.length() - 1)).getString("url"));
		assertEquals(url, SharedHelper.getInstance().readPS("avatar"));
		// With every token expired, the same crop result, now with null data, ends in photoFail
		// with the login-expired message as a quoted string.
		server.expireTokens();
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
		assertEquals("javascript:photoFail(\"登录已过期，请重新登录\")", waitForCallback(mine, "photoFail"));
	}

	@Test
	public void newerVersionAsksToUpdateAndOnMobileDataAsksAgainAsThePageDoes() throws Exception {
		NewMainEntranceActivity a = start(new Intent());
		settle();
		// The start's version check finds the stub's newer version. Accepting it off wifi brings a
		// second question before any download.
		assertEquals("发现新版本，是否立即更新?", alertMessage());
		alertButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("当前不是wifi环境，是否继续下载？", alertMessage());
		// Declining leaves nothing queued, as the last assertion confirms.
		alertButton(DialogInterface.BUTTON_NEGATIVE);
		WebView home = (WebView) a.findViewById(R.id.wv_home);
		// canUpdate answers the page asynchronously with data true, because a newer version
		// exists.
		bridge(home).canUpdate("cb");
		assertEquals("javascript:cb({\"data\":true})", waitForCallback(home, "cb"));
		// checkUpdate from the page repeats the mobile-data question instead of downloading
		// directly.
		bridge(home).checkUpdate("");
		assertEquals("当前不是wifi环境，是否继续下载？", alertMessage());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, shadowOf(downloads()).getRequestCount());
	}

	@Test
	public void newerVersionOnWifiQueuesTheApkDownloadOnceFromTheFirstLoginScreen() throws Exception {
		// With wifi as the active network, the mobile-data question is skipped, so accepting
		// queues the download at once.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With no saved login, the splash leads to the login screen, whose version check shows the
		// update alert.
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		Robolectric.buildActivity(ELoginActivity.class, nextStarted()).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发现新版本，是否立即更新?", alertMessage());
		alertButton(DialogInterface.BUTTON_POSITIVE);
		// UpdateApp.enqueue holds the id of the queued download, which is used to look up its
		// request.
		DownloadManager.Request request = shadowOf(downloads()).getRequest(com.example.util.UpdateApp.enqueue);
		assertEquals(server.baseUrl() + "XHMonitoringServer/apk/Xhdle-1.0.1.apk", shadowOf(request).getUri().toString());
		assertEquals("正在下载，请前往通知栏查看", latestToast());
		// A later checkUpdate from the main page queues no second download, so the count stays at
		// one.
		NewMainEntranceActivity a = start(new Intent());
		bridge((WebView) a.findViewById(R.id.wv_home)).checkUpdate("");
		assertEquals(1, shadowOf(downloads()).getRequestCount());
	}

	@Test
	public void upToDateAppTellsThePageThereIsNoUpdate() throws Exception {
		// A copy of the stub data with an older version string is served by a new StubServer on a
		// free port, and the base URL is pointed at it.
		Path dir = app.getCacheDir().toPath();
		Files.copy(Paths.get("stubs/server/festival.png"), dir.resolve("festival.png"));
		Files.write(dir.resolve("data.json"), new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)
				.replace("\"1.0.1\"", "\"0.9.10\"").getBytes(StandardCharsets.UTF_8)); // older, though 910 > 100
		server.stop();
		server = new StubServer(dir.resolve("data.json"));
		server.start(0);
		OverallSituationData.BaseSreverWhich = server.baseUrl();
		// With toast_update set, the test waits until the start turns it back to false, which
		// marks the end of the version check.
		SharedHelper.getInstance(app).savePS("toast_update", true);
		NewMainEntranceActivity a = start(new Intent());
		waitFor(() -> !SharedHelper.getInstance().readBooleanPS("toast_update"));
		WebView home = (WebView) a.findViewById(R.id.wv_home);
		bridge(home).canUpdate("cb");
		// With no newer version, canUpdate answers false, checkUpdate shows a toast, and no alert
		// is created.
		assertEquals("javascript:cb({\"data\":false})", waitForCallback(home, "cb"));
		bridge(home).checkUpdate("");
		assertEquals("当前已是最新版本！", latestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void expiredTokenIsRenewedAndTheFestivalRequestSentAgain() throws Exception {
		String old = signIn();
		// Expiring every issued token makes the screen's first requests fail. The festival picture
		// still arrives, and the token ends up replaced.
		server.expireTokens();
		Robolectric.buildActivity(NewMainEntranceActivity.class, new Intent()).setup();
		waitFor(() -> festivalDialogs() > 0);
		assertEquals("festival.png", new DBxhdlHelper(app).getFestivalMessage());
		assertNotEquals(old, OverallSituationData.Authorization);
		// The saved preference may lag behind the in-memory token, so the test waits for the two
		// to match.
		waitFor(() -> OverallSituationData.Authorization.equals(SharedHelper.getInstance().readPS("token")));
	}

	@Test
	public void callFromThePageConfirmsAsksForPermissionThenDials() throws Exception {
		NewMainEntranceActivity a = start(new Intent());
		settle();
		// The page's own question is shown first. Confirming it leads to the app's permission
		// question.
		bridge((WebView) a.findViewById(R.id.wv_home)).call("10086", "是否拨打10086?");
		assertTrue(latestDialogTexts().contains("是否拨打10086?"));
		clickInDialog("确定");
		assertTrue(latestDialogTexts().contains("请确认是否开启拨打电话权限"));
		clickInDialog("确定");
		// Robolectric records the permission request. Granting the permission and calling
		// onRequestPermissionsResult directly replays the system's answer.
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		// After the grant, one more confirmation starts ACTION_CALL with the number as a tel: URI.
		clickInDialog("确定");
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());
	}
}
