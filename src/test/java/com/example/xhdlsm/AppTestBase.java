package com.example.xhdlsm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.DBxhdlHelper;
import com.example.util.OverallSituationData;
import com.example.util.SharedHelper;
import com.example.xhdlsm.model.UserLoginMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Shared setup: a fresh stub server with the server setting pointed at it, and the app's static
 * state (REST clients, SharedHelper, toast, session data) reset, since it lives across tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The first user of stubs/server/data.json and its two systems. */
	protected static final String PHONE = "13800000001";
	/**
	 * Both systems below belong to PHONE; saveLogin and the two-argument serverToken always use
	 * this password.
	 */
	protected static final String PASSWORD = "abc123";
	protected static final String SYSTEM1 = "杭州供电公司配网监测系统", ACCOUNT1 = "zhangwei", DB1 = "tas5_hz";
	protected static final String SYSTEM2 = "宁波供电公司配网监测系统", ACCOUNT2 = "zhangwei_nb", DB2 = "tas5_nb";

	protected StubServer server;
	protected Application app;

	@Before
	public void startServerAndReset() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric gives each test a new Application, so a cached SharedHelper would still hold
		// the previous test's preferences.
		setStatic(SharedHelper.class, "sharedHelper", null);
		// A cached toast would still belong to the previous test's Application.
		setStatic(Class.forName("com.example.util.PublicFunction"), "toast", null);
		// Fresh clients, so headers set by an earlier test's setHttpHeader are not carried over.
		for (Class<?> c : new Class<?>[]{com.example.util.HttpUtils.APPRestClient.class, com.example.util.HttpUtils.APPRestClientLong.class}) {
			Method create = c.getDeclaredMethod("createDefaultClient");
			create.setAccessible(true);
			setStatic(c, "client", create.invoke(null));
		}
		// Every static String except the server URL goes back to "", and cookie to null; the
		// server URL is set once the new server is up.
		for (Field f : OverallSituationData.class.getDeclaredFields()) {
			if (f.getType() == String.class && !f.getName().equals("BaseSreverWhich")) {
				f.setAccessible(true);
				f.set(null, f.getName().equals("cookie") ? null : "");
			}
		}
		OverallSituationData.setSystemWhich(0);
		OverallSituationData.thresholdStatus = 0;
		OverallSituationData.setIsHasTeleCtrl(false);
		com.example.util.UpdateApp.isDownload = false;
		server = new StubServer(Paths.get("stubs/server/data.json"));
		// Port 0 takes a free port, so baseUrl() is only known after start.
		server.start(0);
		OverallSituationData.BaseSreverWhich = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds (answers arrive from OkHttp's threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// The condition gets ten seconds before the test fails.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Answers from OkHttp's threads are posted to the main looper and only run when it is
			// idled, so idle before every check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The last URL an X5 WebView was given (also javascript: callbacks). */
	protected static String lastUrl(com.tencent.smtt.sdk.WebView webView) {
		return shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl();
	}

	/** Waits until the page's callback named cb has been called, and returns the loaded javascript: URL. */
	protected static String waitForCallback(com.tencent.smtt.sdk.WebView webView, String cb) {
		// The "(" stops a callback such as "got" from matching a longer name that starts the same
		// way.
		waitFor(() -> lastUrl(webView) != null && lastUrl(webView).startsWith("javascript:" + cb + "("));
		return lastUrl(webView);
	}

	/** Text of the latest toast, made by PublicFunction.getToast (custom view) or Toast.makeText. */
	protected static String latestToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		// Toasts built on the app's layout carry their text in tv_toast; a plain text toast has no
		// such view.
		if (toast.getView() != null && toast.getView().findViewById(R.id.tv_toast) != null) {
			return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** All texts shown in the latest dialog. */
	protected static List<String> latestDialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<String> texts = new ArrayList<String>();
		// A dismissed dialog gives an empty list, not its old texts.
		if (dialog != null && dialog.isShowing()) {
			collectTexts(dialog.getWindow().getDecorView(), texts);
		}
		return texts;
	}

	protected static void collectTexts(View view, List<String> texts) {
		// A hidden view's whole subtree is skipped, and empty TextViews are left out.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps the visible view showing the text inside the latest dialog. */
	protected static void clickInDialog(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog must have been shown before this is called.
		View view = findByText(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("no " + text + " in dialog " + latestDialogTexts());
		}
		view.performClick();
		// Lets work posted by the click run before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static View findByText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Only an exact match of the whole text counts; the first one in depth-first order is
		// tapped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The next activity the app started, or null. */
	protected Intent nextStarted() {
		// Each call takes the intent off Robolectric's list, so a second call gives the activity
		// started after it.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Signs in at the stub server as the first user on the given system and returns the token. */
	protected String serverToken(String account, String tas5db) throws Exception {
		return serverToken(PHONE, account, tas5db);
	}

	protected String serverToken(String phone, String account, String tas5db) throws Exception {
		JSONObject body = new JSONObject();
		body.put("phoneNumber", phone);
		// The server expects the MD5 of the password, not the password itself.
		body.put("userPassword", new com.example.util.MyMD5().GetMD5Code(PASSWORD));
		body.put("userAccount", account);
		body.put("tas5db", tas5db);
		body.put("loginBy", "1");
		Request request = new Request.Builder().url(server.baseUrl() + "xhdl-e/api/v1/user/login")
				.post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
		try (Response response = new OkHttpClient().newCall(request).execute()) {
			// Throws if the answer has no data.token, for example when the login is refused.
			return new JSONObject(response.body().string()).getJSONObject("data").getString("token");
		}
	}

	/**
	 * Stores what a finished login leaves behind: the user row, the current-system row, the all-systems
	 * row, and (when token is not null) the login flag and token.
	 */
	protected void saveLogin(String systemName, String account, String tas5db, String token) {
		DBxhdlHelper helper = new DBxhdlHelper(app);
		UserLoginMessage message = new UserLoginMessage();
		// The key is the phone followed by the system name, e.g. "13800000001杭州供电公司配网监测系统"; the
		// all-systems row below uses the same key.
		message.setPhoneAndProject(PHONE + systemName);
		message.setPhoneNumber(PHONE);
		message.setProjectName(systemName);
		message.setUserPW(PASSWORD);
		message.setUserName(account);
		message.setaORIDArray("");
		message.setLoginTime(String.valueOf(System.currentTimeMillis()));
		message.setUserLoginState(1);
		message.setIsTas5(1);
		message.setAccount(account);
		message.setTas5db(tas5db);
		helper.insertUserMessage(message);
		helper.insertUserSystem(1, account, tas5db);
		helper.insertUserAllSystem(PHONE + systemName, PHONE, systemName, account, tas5db);
		// With a null token the rows exist but the app is not marked as signed in.
		if (token != null) {
			SharedHelper.getInstance(app).savePS("ISLOGIN", true);
			SharedHelper.getInstance(app).savePS("token", token);
		}
	}

	/** The activity's visible texts, for assertions on what a screen shows. */
	protected static List<String> screenTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}
}
