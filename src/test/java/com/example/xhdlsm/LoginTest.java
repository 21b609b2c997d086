/*
 * Exercises ELoginActivity in Robolectric against the stub server: a phone entry that fetches its
 * systems, the system picker dialog, field checks on sign-in, password visibility, the privacy and
 * change-password screens, and exit on back from both the login and main screens. open builds the
 * screen and waits until its version check has set toast_update, so later dialogs are the latest
 * ones. type and click idle the main looper, so work posted by listeners runs before a test
 * asserts. Started intents are read through started, which drains nextStarted until one matches.
 * assertExits turns System.exit into an exception, so exit paths can be asserted without ending
 * the JVM.
 */
package com.example.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.db.DBxhdlHelper;
import com.example.util.OverallSituationData;
import com.example.util.SharedHelper;
import com.example.xhdlsm.model.UserLoginMessage;

import java.security.Permission;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

	/**
	 * The screen under test. Every helper acts on whichever activity open built last.
	 */
	private ELoginActivity screen;

	/**
	 * When a test opens twice, a second activity is built and only that one is used from then on.
	 */
	private void open(Intent intent) {
		screen = Robolectric.buildActivity(ELoginActivity.class, intent).setup().get();
		// the screen's version check asks first, so the dialogs after it are the latest
		waitFor(() -> SharedHelper.getInstance(app).readBooleanPS("toast_update"));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Setting text fires the field's watchers. Idling the main looper afterwards runs whatever
	 * they post to the main thread before the caller checks.
	 */
	private void type(int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * performClick runs the listener at once, and the idle flushes the toasts and dialogs it
	 * posts.
	 */
	private void click(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Polls because dialogs that follow a phone lookup appear only once the stub server has
	 * answered.
	 */
	private void waitForDialog(String text) {
		waitFor(() -> latestDialogTexts().contains(text));
	}

	/**
	 * Consumes started intents in order and returns the first one the predicate accepts. Every
	 * intent before it is dropped. Null means none matched and the whole queue was used up.
	 */
	private Intent started(Predicate<Intent> which) {
		for (Intent i = nextStarted(); i != null; i = nextStarted()) {
			if (which.test(i)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Intents without a component, such as the home intent, are skipped instead of causing a null
	 * dereference.
	 */
	private Intent started(Class<?> screenClass) {
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(screenClass.getName()));
	}

	/** Ticks the agreement, picks the system (typing the phone first if the picker isn't up) and signs in. */
	private Intent signIn(String system) {
		((CheckBox) screen.findViewById(R.id.user_know)).setChecked(true);
		if (!latestDialogTexts().contains("登录系统")) {
			type(R.id.loginuserName, PHONE);
			waitForDialog("登录系统");
		}
		clickInDialog(system);
		clickInDialog("确认");
		// A stored login may already have filled the password when the system was picked, so only
		// an empty field gets PASSWORD.
		if (text(R.id.loginPwd).isEmpty()) {
			type(R.id.loginPwd, PASSWORD);
		}
		click(R.id.login_button);
		// The screen finishes after a successful sign-in, so this wait also covers the server's
		// answer. A rejected sign-in leaves the wait unsatisfied.
		waitFor(screen::isFinishing);
		// Returns null if no main-screen intent was started.
		return started(NewMainEntranceActivity.class);
	}

	/**
	 * Lists the tas5db value of every UserSystemData row, each followed by ';'. A single row
	 * therefore reads as its name plus one semicolon.
	 */
	private String currentSystems() {
		StringBuilder rows = new StringBuilder();
		try (SQLiteDatabase db = new DBxhdlHelper(app).getReadableDatabase();
				Cursor c = db.rawQuery("select tas5db from UserSystemData", null)) {
			while (c.moveToNext()) {
				rows.append(c.getString(0)).append(';');
			}
		}
		return rows.toString();
	}

	/**
	 * Null makes the connectivity shadow report no active network. Passing back a saved
	 * NetworkInfo restores it.
	 */
	private void setNetwork(NetworkInfo info) {
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	@Test
	public void typingThePhoneFetchesItsSystemsAndPickingOneFillsItsPassword() {
		// The stored login for system 2 is what lets picking that system fill the password field
		// below.
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		open(new Intent());
		type(R.id.loginuserName, PHONE);
		waitForDialog("登录系统");
		assertTrue(latestDialogTexts().contains(SYSTEM1) && latestDialogTexts().contains(SYSTEM2));
		// Before any pick, the field shows system 1, and the lookup has stored that project name
		// for DB1 and ACCOUNT1.
		assertEquals(SYSTEM1, text(R.id.login_systemselect));
		assertEquals(SYSTEM1, new DBxhdlHelper(app).queryProjectName(DB1, ACCOUNT1));
		clickInDialog(SYSTEM2);
		clickInDialog("确认");
		assertEquals(SYSTEM2, text(R.id.login_systemselect));
		assertEquals(PASSWORD, text(R.id.loginPwd));
	}

	@Test
	public void wrongPhoneNumbersAreAnswered() {
		open(new Intent());
		// Twelve digits are answered at once, without any wait, by a dialog whose second text asks
		// for a correction.
		type(R.id.loginuserName, PHONE + "5");
		assertTrue(latestDialogTexts().get(1).endsWith("请改正"));
		// A well-formed number other than PHONE gets a permission-failure dialog, and the system
		// label falls back to its default.
		type(R.id.loginuserName, "13900000000");
		waitForDialog("未能获取应用使用权限");
		assertEquals("配网e+", text(R.id.login_systemselect));
		// Offline, the toast is already there right after typing, without any wait.
		setNetwork(null);
		type(R.id.loginuserName, PHONE);
		assertEquals("网络异常", latestToast());
	}

	@Test
	public void signInChecksEachFieldWithItsMessage() {
		// Kept so the network can be restored after the offline step.
		NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		open(new Intent());
		// Each step fixes the previous failure so that the next check's message can show. The
		// order is agreement, phone length, permission, network, then the server's answer to a
		// wrong password.
		click(R.id.login_button);
		assertEquals("请阅读并同意用户协议隐私政策！", latestToast());
		((CheckBox) screen.findViewById(R.id.user_know)).setChecked(true);
		type(R.id.loginuserName, "1380000");
		click(R.id.login_button);
		assertEquals("请输入11位的手机号码", latestDialogTexts().get(1));
		type(R.id.loginuserName, "13900000000");
		waitForDialog("未能获取应用使用权限");
		click(R.id.login_button);
		assertEquals("未能获取权限信息", latestToast());
		type(R.id.loginuserName, PHONE);
		waitForDialog("登录系统");
		clickInDialog("确认");
		type(R.id.loginPwd, "wrong1");
		setNetwork(null);
		click(R.id.login_button);
		assertEquals("网络连接异常,请检查", latestToast());
		setNetwork(network);
		click(R.id.login_button);
		waitFor(() -> screen.findViewById(R.id.tv_err).getVisibility() == View.VISIBLE);
		assertEquals("手机号码或密码错误", text(R.id.tv_err));
		assertFalse(screen.isFinishing());
		// Clicking again after the rejected attempt is expected to leave SVGSrever set to this
		// path.
		click(R.id.login_button);
		assertEquals("XHMonitoringServer/", OverallSituationData.SVGSrever);
		type(R.id.loginPwd, "");
		// Clicked without idling, so the toast read next must have been shown during performClick
		// itself.
		screen.findViewById(R.id.login_button).performClick();
		assertEquals("密码不能为空", latestToast());
	}

	@Test
	public void signInStoresTheLoginAndOpensTheMainScreen() throws Exception {
		// The push service's account is cleared by reflection. The final assertion then proves
		// that this sign-in bound the phone as the push account, rather than a value left over
		// from another test.
		java.lang.reflect.Field account = com.alibaba.sdk.android.push.CloudPushService.class.getDeclaredField("account");
		account.setAccessible(true);
		account.set(PushServiceFactory.getCloudPushService(), null);
		open(new Intent());
		Intent main = signIn(SYSTEM1);
		assertNull(main.getStringExtra("jPushExtra"));
		SharedHelper saved = SharedHelper.getInstance(app);
		assertTrue(saved.readBooleanPS("ISLOGIN", false));
		// The token comes from the stub server, so only its 32-character length is pinned.
		assertEquals(32, saved.readPS("token").length());
		assertEquals(server.baseUrl() + "XHMonitoringServer/avatar.png", saved.readPS("avatar"));
		assertEquals("1", saved.readPS("accessType"));
		assertEquals(1, saved.readIntPS("thresholdStatus"));
		assertTrue(saved.readBooleanPS("isHasTeleCtrl"));
		UserLoginMessage user = new DBxhdlHelper(app).queryUserLoginMessage(DB1, ACCOUNT1);
		// The stored login is keyed by phone joined with project name, and it keeps the typed
		// password.
		assertEquals(PHONE + SYSTEM1, user.getPhoneAndProject());
		assertEquals(PASSWORD, user.getUserPW());
		assertEquals(DB1 + ";", currentSystems());
		assertEquals(PHONE, PushServiceFactory.getCloudPushService().getAccount());
	}

	@Test
	public void signInFromAPushPassesItsExtraOnlyForItsSystemAndKeepsOneCurrentSystem() {
		// This JSON names a database and account different from the intent's tas5db and
		// userAccount extras. The sign-ins below show that forwarding follows those extras, not
		// the JSON content.
		String extra = "{\"tas5db\":\"tas5_nb\",\"userAccount\":\"zhangwei_nb\",\"noticeType\":\"1\"}";
		Intent push = new Intent().putExtra("thirdPushPopupActivity", true).putExtra("tas5db", DB2)
				.putExtra("userAccount", ACCOUNT2).putExtra("projectName", SYSTEM2).putExtra("jPushExtra", extra);
		// with no login stored at all, or none for the account, the screen opens empty
		open(push);
		// A login-system intent for an account with no stored login leaves the phone empty.
		open(new Intent().putExtra("hasLoginSystem", true).putExtra("tas5db", "tas5_wz").putExtra("userAccount", "lisi"));
		assertEquals("", text(R.id.loginuserName));
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		open(push);
		waitForDialog("登录系统");
		// the phone filled in from the stored login keys the fetched systems
		assertTrue(new DBxhdlHelper(app).queryUserAllSystem(PHONE + SYSTEM1));
		// Picking a system other than the push's drops the extra, and the only current-system row
		// becomes DB1.
		assertNull(signIn(SYSTEM1).getStringExtra("jPushExtra"));
		assertEquals(DB1 + ";", currentSystems());
		open(push);
		waitForDialog("登录系统");
		// Picking the push's own system forwards the original JSON unchanged, and DB2 replaces DB1
		// as the single current-system row.
		assertEquals(extra, signIn(SYSTEM2).getStringExtra("jPushExtra"));
		assertEquals(DB2 + ";", currentSystems());
	}

	@Test
	public void passwordButtonShowsAndHidesAndClearButtonEmptiesThePhone() {
		open(new Intent());
		type(R.id.loginPwd, PASSWORD);
		// The eye icon toggles the password between shown and masked, checked here through the
		// field's transformation method.
		click(R.id.pwimageView);
		assertTrue(((EditText) screen.findViewById(R.id.loginPwd)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
		click(R.id.pwimageView);
		assertTrue(((EditText) screen.findViewById(R.id.loginPwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
		type(R.id.loginuserName, PHONE);
		waitForDialog("登录系统");
		clickInDialog("确认");
		click(R.id.iv_clean_phone);
		assertEquals("", text(R.id.loginuserName));
		assertEquals("配网e+", text(R.id.login_systemselect));
	}

	@Test
	public void privacyLinkOpensThePolicyWhoseBackIconTicksTheAgreement() {
		open(new Intent());
		click(R.id.ll_privacy);
		PrivacyPolicyDialogActivity policy = Robolectric.buildActivity(PrivacyPolicyDialogActivity.class,
				started(PrivacyPolicyDialogActivity.class)).setup().get();
		assertEquals("file:///android_asset/privacy-policy.html",
				shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview1)).getLastLoadedUrl());
		// The policy's back icon closes the policy and also ticks the agreement on the same login
		// screen instance.
		policy.findViewById(R.id.iv_title_left).performClick();
		assertTrue(policy.isFinishing());
		assertTrue(((CheckBox) screen.findViewById(R.id.user_know)).isChecked());
	}

	@Test
	public void forgotPasswordChecksThenOpensTheChangePasswordScreen() {
		open(new Intent());
		// With no phone typed, the length dialog comes first. A number without systems then gets
		// the select-system dialog. Only a picked system leads to the confirmation.
		click(R.id.tv_forget_password);
		assertEquals("请输入11位的手机号码", latestDialogTexts().get(1));
		type(R.id.loginuserName, "13900000000");
		waitForDialog("未能获取应用使用权限");
		click(R.id.tv_forget_password);
		assertEquals("请选择系统", latestDialogTexts().get(1));
		type(R.id.loginuserName, PHONE);
		waitForDialog("登录系统");
		clickInDialog("确认");
		click(R.id.tv_forget_password);
		assertEquals("请确认是否修改" + SYSTEM1 + "密码？", latestDialogTexts().get(1));
		// Confirming opens ChangePWActivity. Its web view loads the change-password route with the
		// phone, the URI-encoded project name, the account and the database as query parameters.
		clickInDialog("确定");
		ChangePWActivity change = Robolectric.buildActivity(ChangePWActivity.class, started(ChangePWActivity.class)).setup().get();
		assertTrue(lastUrl(change.findViewById(R.id.wv_change_pw)).endsWith("#/mine/changePassword?phoneNumber=" + PHONE
				+ "&projectName=" + android.net.Uri.encode(SYSTEM1) + "&account=" + ACCOUNT1 + "&tas5db=" + DB1));
	}

	@Test
	public void backOnTheLoginScreenAsksBeforeExiting() {
		open(new Intent());
		// A back key-down opens the exit confirmation. Cancel dismisses it and keeps the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您是否要退出应用?", latestDialogTexts().get(1));
		clickInDialog("取消");
		assertTrue(latestDialogTexts().isEmpty());
		assertFalse(screen.isFinishing());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming exits the process, which assertExits turns into a caught exception. A
		// home-category intent has been started by then.
		assertExits(() -> clickInDialog("确定"));
		assertTrue(started(i -> i.hasCategory(Intent.CATEGORY_HOME)) != null);
	}

	@Test
	public void backOnAMainTabRunsThePagesLeftActionOrExitsOnTheSecondPress() throws Exception {
		saveLogin(SYSTEM1, ACCOUNT1, DB1, serverToken(ACCOUNT1, DB1));
		Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The main screen is built from the intent the splash started, as in a real launch with a
		// saved login.
		NewMainEntranceActivity main = Robolectric.buildActivity(NewMainEntranceActivity.class, nextStarted()).setup().get();
		com.tencent.smtt.sdk.WebView home = main.findViewById(R.id.wv_home);
		// The bridge is registered under SysClientJs on the platform WebView inside the X5 view,
		// and that view's shadow returns it.
		NativePlugin bridge = (NativePlugin) shadowOf((android.webkit.WebView) home.getView()).getJavascriptInterface("SysClientJs");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A title with a visible left button and a leftClick name makes back call that JavaScript
		// function on the home page instead of exiting.
		bridge.setNativeTitle("{\"title\":\"详情\",\"leftShow\":true,\"leftClick\":\"pageBack\"}");
		main.dispatchKeyEvent(back);
		assertEquals("javascript:pageBack()", lastUrl(home));
		// Without the left button, the first back only shows the press-again toast.
		bridge.setNativeTitle("{\"title\":\"我的\",\"leftShow\":false}");
		main.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出应用", latestToast());
		// After a tab switch, back shows the toast again. Only the next press exits and finishes
		// the screen.
		main.findViewById(R.id.rb_device).performClick();
		main.dispatchKeyEvent(back);
		assertEquals("再按一次返回键退出应用", latestToast());
		assertExits(() -> main.dispatchKeyEvent(back));
		assertTrue(main.isFinishing());
	}

	/**
	 * Installs a SecurityManager that throws on System.exit, runs the action, and fails if no exit
	 * was attempted. The previous manager is restored in finally, even when the action throws
	 * something else.
	 */
	private static void assertExits(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}

			// An empty permission check allows every other operation, including setting the old
			// manager back in finally.
			public void checkPermission(Permission perm) {
			}
		});
		try {
			action.run();
			fail("no exit");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(old);
		}
	}
}
