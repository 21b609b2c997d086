/*
 * Drives the HTTP methods of the NativePlugin object that NewMainEntranceActivity registers on its
 * home WebView as SysClientJs, and checks both what reaches the stub server and what the page is
 * called back with. Each test gets a real token from the stub server, stores the login and opens
 * the main screen. A bridge call then goes through the app's REST clients to the server, and the
 * server's echo comes back to the WebView as a javascript: URL. The tests cover the four request
 * calls, unreadable bodies, token renewal after expiry, having no network, and a disabled account.
 */
package com.example.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.example.db.DBxhdlHelper;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.HttpUtils.APPRestClientLong;
import com.example.util.OverallSituationData;
import com.example.util.SharedHelper;
import com.tencent.smtt.sdk.WebView;
import com.xhdl.httpclient.AsyncHttpClient;
import com.xhdl.httpclient.ResponseHandlerInterface;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class BridgeHttpTest extends AppTestBase {

	/**
	 * Shared prefix: it is passed to the bridge and then compared with the path the server echoes
	 * back.
	 */
	private static final String API = "/xhdl-e/api/v1/";
	private WebView web;
	private NativePlugin page;

	/**
	 * Opens the main screen directly, not through the splash, so the token and the client headers
	 * are set here by hand.
	 */
	private void openMain(String token) {
		// assertEcho expects this ANDROID_ID back as the macAddress parameter, which shows that
		// the app adds the device id to every request.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
		saveLogin(SYSTEM1, ACCOUNT1, DB1, token);
		new DBxhdlHelper(app).updataFestivalMessage("festival.png");
		// Each REST client carries its own headers. That is why both are refreshed here, and why
		// the disabled-account test can put a different token on the short client alone.
		OverallSituationData.Authorization = token;
		APPRestClient.setHttpHeader();
		APPRestClientLong.setHttpHeader();
		NewMainEntranceActivity main = Robolectric.buildActivity(NewMainEntranceActivity.class, new Intent()).setup().get();
		web = main.findViewById(R.id.wv_home);
		// The object the activity registered under the name SysClientJs. Calling its methods
		// directly works the same way as a call from page JavaScript.
		page = (NativePlugin) shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("SysClientJs");
	}

	/** The echo's data the page's callback cb was called with. */
	private JSONObject answer(String cb) throws Exception {
		// Worked example: for cb "got" the URL starts with "javascript:got(", which is 11 + 3 + 1
		// = 15 characters. So substring(15, length - 1) leaves just the JSON argument, without the
		// closing parenthesis.
		String url = waitForCallback(web, cb);
		return new JSONObject(url.substring(cb.length() + 12, url.length() - 1)).getJSONObject("data");
	}

	@Test
	public void eachVerbReachesTheServerWithTheDeviceIdAndAnswersThePage() throws Exception {
		openMain(serverToken(ACCOUNT1, DB1));
		page.nativeGet(API + "fault/detail", "{\"page\":2}", "got", "no");
		assertEcho(answer("got"), "GET", "page", "2");
		page.nativePost(API + "fault/detail", "{\"id\":7}", "posted", "no");
		assertEcho(answer("posted"), "POST", "id", "7");
		page.nativePut(API + "fault/detail", "{\"id\":8}", "put", "no");
		assertEcho(answer("put"), "PUT", "id", "8");
		// post and nativePost both arrive as POST. The next test shows they differ in how they
		// handle a body that is not JSON.
		page.post(API + "fault/detail", "{\"id\":9}", "sent", "no");
		assertEcho(answer("sent"), "POST", "id", "9");
	}

	private static void assertEcho(JSONObject echo, String method, String key, String value) throws Exception {
		assertEquals(API + "fault/detail", echo.getString("path"));
		assertEquals(method, echo.getString("method"));
		assertEquals(value, echo.getJSONObject("params").getString(key));
		assertEquals("dev42", echo.getJSONObject("params").getString("macAddress"));
	}

	@Test
	public void unreadableDataIsRefusedByPostAndReportedByTheServerForNativePost() throws Exception {
		openMain(serverToken(ACCOUNT1, DB1));
		// post rejects the non-JSON body in the app, so the callback is already loaded and no
		// waiting is needed, and the message is in single quotes. nativePost and nativePut send
		// the body anyway and pass on the server's error asynchronously, as a double-quoted
		// string.
		page.post(API + "fault/save", "id=7", "ok", "bad");
		assertEquals("javascript:bad('请检查请求参数')", lastUrl(web));
		page.nativePost(API + "fault/save", "id=7", "ok", "failed");
		assertEquals("javascript:failed(\"请求参数格式错误\")", waitForCallback(web, "failed"));
		page.nativePut(API + "fault/save", "id=7", "ok", "failedPut");
		assertEquals("javascript:failedPut(\"请求参数格式错误\")", waitForCallback(web, "failedPut"));
	}

	@Test
	public void anExpiredTokenIsRenewedAndTheRequestSentAgain() throws Exception {
		String token = serverToken(ACCOUNT1, DB1);
		AtomicInteger longPosts = new AtomicInteger();
		// The counting client has to be in place before openMain, so that setHttpHeader in
		// openMain puts the token on it. It counts only post calls made on the long client.
		setStatic(APPRestClientLong.class, "client", new AsyncHttpClient(125000, 125000, 125000) {
			@Override
			public void post(String url, String body, String contentType, ResponseHandlerInterface handler) {
				longPosts.incrementAndGet();
				super.post(url, body, contentType, handler);
			}
		});
		openMain(token);
		// Makes the server refuse the current token. The request still gets an answer because the
		// app renews the token and sends the request again.
		server.expireTokens();
		page.nativeGet(API + "fault/list", "{}", "got", "no");
		assertEquals("GET", answer("got").getString("method"));
		assertNotEquals(token, OverallSituationData.Authorization);
		// The renewed token is also saved in SharedHelper, so it outlasts the in-memory field.
		assertEquals(OverallSituationData.Authorization, SharedHelper.getInstance(app).readPS("token"));
		// a device-control request is sent again on the long client
		server.expireTokens();
		page.nativePost(API + "device/remote-control", "{}", "done", "no");
		assertEquals(API + "device/remote-control", answer("done").getString("path"));
		// Two posts: the first remote-control attempt, which is refused, and its resend. This
		// shows the resend also goes through the long client.
		assertEquals(2, longPosts.get());
		// a token the server no longer knows can't be renewed: the page hears it, nothing is sent again
		server.expireTokens();
		// A token the server never issued cannot be renewed, so the page's failure callback gets
		// the expired-login message instead.
		OverallSituationData.Authorization = "gone";
		page.nativeGet(API + "fault/list", "{}", "got", "lost");
		assertEquals("javascript:lost(\"登录已失效，请重新登录\")", waitForCallback(web, "lost"));
	}

	@Test
	public void withoutNetworkThePageHearsTheNetworkError() throws Exception {
		openMain(serverToken(ACCOUNT1, DB1));
		// A null active network makes the app answer the failure callback at once, without sending
		// anything, so lastUrl is checked with no waiting.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		page.nativeGet(API + "fault/list", "{}", "ok", "offline");
		assertEquals("javascript:offline('网络异常，请稍后重试！')", lastUrl(web));
		page.nativePost(API + "device/remote-control", "{}", "ok", "offline2");
		assertEquals("javascript:offline2('网络异常，请稍后重试！')", lastUrl(web));
	}

	/** The disabled user's token is on the short client only, so only the plain call is refused. */
	@Test
	public void deviceControlUsesTheLongClientAndADisabledAccountIsSignedOut() throws Exception {
		Path original = Paths.get("stubs/server/data.json");
		Path data = Files.createTempFile("data", ".json");
		data.toFile().deleteOnExit();
		// A temporary copy of the data with every user enabled, so the second user can sign in and
		// get a token.
		Files.write(data, new String(Files.readAllBytes(original), "UTF-8").replace("\"enabled\": false", "\"enabled\": true").getBytes("UTF-8"));
		server.stop();
		server = new StubServer(data);
		server.start(0);
		OverallSituationData.BaseSreverWhich = server.baseUrl();
		String disabled = serverToken("13800000002", "lisi", "tas5_wz");
		// Puts the original data back into the file the server was started from, so the flag that
		// marks the second user as disabled is false again in that file.
		Files.copy(original, data, StandardCopyOption.REPLACE_EXISTING);
		openMain(serverToken(ACCOUNT1, DB1));
		OverallSituationData.Authorization = disabled;
		// Only the short client gets the disabled user's token. The long client keeps the first
		// user's token, so the remote-control post below still succeeds.
		APPRestClient.setHttpHeader();
		page.nativePost(API + "device/remote-control", "{\"cmd\":1}", "done", "no");
		assertEquals(API + "device/remote-control", answer("done").getString("path"));
		// Clears the activities queued during setup, so nextStarted returns the login screen that
		// the refused plain call opens.
		shadowOf(app).clearNextStartedActivities();
		page.nativeGet(API + "fault/list", "{}", "ok", "no");
		waitFor(() -> !SharedHelper.getInstance(app).readBooleanPS("ISLOGIN"));
		assertEquals(ELoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("该账号已被停用，请联系管理员", latestToast());
	}
}
