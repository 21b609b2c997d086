/*
 * Tests how a push notification is routed to a screen. Each test builds the notification's JSON
 * extra text and hands it to MyMessageReceiver, ThirdPushPopupActivity or AlertDialogActivity,
 * then reads the started intents one at a time with nextStarted and checks their target class and
 * extras. Two things pick the target: whether an app screen is showing (openApp, then
 * pause/stop/destroy on its controller) and which saved account the extras name. Because started
 * intents are read in order, each push must be followed by its own read before the next push.
 */
package com.example.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.example.util.OverallSituationData;
import com.example.xhdlsm.receiver.MyMessageReceiver;
import com.example.xhdlsm.receiver.ThirdPushPopupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PushTest extends AppTestBase {

	/**
	 * Builds JSON object text with the keys in this order and the values inserted as given. For
	 * example, extra("a", "b", "1") gives {"tas5db":"a","userAccount":"b","noticeType":"1"}, so
	 * noticeType is a JSON string.
	 */
	private static String extra(String db, String account, String type) {
		return "{\"tas5db\":\"" + db + "\",\"userAccount\":\"" + account + "\",\"noticeType\":\"" + type + "\"}";
	}

	/**
	 * The title and summary extras are the ones the MessageReceiver base reads. The same intent
	 * also serves as a real broadcast once a package is set on it.
	 */
	private static Intent notification(String extraMap) {
		return new Intent("com.alibaba.sdk.android.push.RECEIVE").putExtra("title", "故障")
				.putExtra("summary", "10kV线路跳闸").putExtra("extraMap", extraMap);
	}

	/** Delivers a notification to the receiver directly (a broadcast would print to stderr each time). */
	private Intent push(String extraMap) {
		// The receiver runs synchronously here, so the started intent can be read at once;
		// nextStarted gives null when nothing was started.
		new MyMessageReceiver().onReceive(app, notification(extraMap));
		return nextStarted();
	}

	/** A screen of the app in the foreground; stop() puts the app in the background. */
	private ActivityController<WebViewActivity> openApp() {
		// setup() takes the screen to resumed, which puts the app in the foreground; callers keep
		// the controller so they can move it to the background later.
		return Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("htmlUrl", OverallSituationData.getHtmlUrl("home"))).setup();
	}

	private static void assertStarted(Class<?> screen, Intent intent) {
		// A started intent without a component would throw here instead of failing the comparison.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void notificationForTheSignedInAccountOpensItsFaultOrSoePage() {
		saveLogin(SYSTEM1, ACCOUNT1, DB1, "t");
		openApp();
		Intent fault = push(extra(DB1, ACCOUNT1, "1"));
		assertStarted(WebCookieActivity.class, fault);
		assertTrue(fault.getBooleanExtra("isDouble", false));
		// The expected query lists the three extras in the JSON's key order, each followed by "&",
		// with the saved DB1 and ACCOUNT1 values.
		assertEquals(OverallSituationData.getHtmlUrl("fault/faultDetails?tas5db=tas5_hz&userAccount=zhangwei&noticeType=1&"),
				fault.getStringExtra("htmlUrl"));
		Intent soe = push(extra(DB1, ACCOUNT1, "2"));
		assertStarted(WebViewActivity.class, soe);
		assertEquals(OverallSituationData.getHtmlUrl("fault/searchSoe?tas5db=tas5_hz&userAccount=zhangwei&noticeType=2&"),
				soe.getStringExtra("htmlUrl"));
	}

	@Test
	public void notificationForTheSignedInAccountWithNoScreenShowingGoesToMainOrSplash() {
		saveLogin(SYSTEM1, ACCOUNT1, DB1, "t");
		// Stopped but not destroyed: a screen still exists but is not showing, and this sends the
		// push to the main screen.
		ActivityController<WebViewActivity> screen = openApp().pause().stop();
		String extra = extra(DB1, ACCOUNT1, "1");
		// A real broadcast is delivered through the main looper, so the looper must be idled
		// before the started intent can be read.
		app.sendBroadcast(notification(extra).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = nextStarted();
		assertStarted(NewMainEntranceActivity.class, main);
		assertEquals(extra, main.getStringExtra("jPushExtra"));
		// Once the last screen is destroyed, the same push goes to SplashActivity instead; both
		// targets get the raw extra text as jPushExtra.
		screen.destroy();
		Intent splash = push(extra);
		assertStarted(SplashActivity.class, splash);
		assertEquals(extra, splash.getStringExtra("jPushExtra"));
	}

	@Test
	public void notificationForAnotherAccountAsksToSwitchWhileOpenElseOpensItsLogin() {
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		saveLogin(SYSTEM1, ACCOUNT1, DB1, "t");
		ActivityController<WebViewActivity> screen = openApp();
		// saved names the other account that has a stored login; unknown names a db and account
		// that were never saved.
		String saved = extra(DB2, ACCOUNT2, "1"), unknown = extra("tas5_wz", "lisi", "2");
		Intent ask = push(saved);
		assertStarted(AlertDialogActivity.class, ask);
		assertTrue(ask.getBooleanExtra("hasLoginSystem", false));
		assertEquals(SYSTEM2, ask.getStringExtra("projectName"));
		assertEquals(DB2, ask.getStringExtra("tas5db"));
		assertEquals(ACCOUNT2, ask.getStringExtra("userAccount"));
		// The JSON carries noticeType as the string "1", yet the dialog receives it as an int
		// extra.
		assertEquals(1, ask.getIntExtra("noticeType", 0));
		assertEquals(saved, ask.getStringExtra("jPushExtra"));
		Intent askUnknown = push(unknown);
		assertStarted(AlertDialogActivity.class, askUnknown);
		// The default is true, so this passes only if the extra was really set to false.
		assertFalse(askUnknown.getBooleanExtra("hasLoginSystem", true));
		assertEquals(unknown, askUnknown.getStringExtra("jPushExtra"));

		// With the screen stopped, the same two pushes start the login screen instead of the
		// switch dialog.
		screen.pause().stop();
		Intent login = push(saved);
		assertStarted(ELoginActivity.class, login);
		assertTrue(login.getBooleanExtra("thirdPushPopupActivity", false));
		assertEquals(SYSTEM2, login.getStringExtra("projectName"));
		assertEquals(DB2, login.getStringExtra("tas5db"));
		assertEquals(ACCOUNT2, login.getStringExtra("userAccount"));
		assertEquals(saved, login.getStringExtra("jPushExtra"));
		Intent loginUnknown = push(unknown);
		assertStarted(ELoginActivity.class, loginUnknown);
		assertEquals("tas5_wz", loginUnknown.getStringExtra("tas5db"));
		assertEquals("lisi", loginUnknown.getStringExtra("userAccount"));
		// An empty extraMap starts nothing.
		assertNull(push(""));
	}

	/**
	 * Carries the same extras as a notification. setup() runs onCreate, where the base class
	 * parses extraMap and calls onSysNoticeOpened.
	 */
	private ActivityController<ThirdPushPopupActivity> popup(String extraMap) {
		return Robolectric.buildActivity(ThirdPushPopupActivity.class, new Intent().putExtra("title", "故障")
				.putExtra("summary", "10kV线路跳闸").putExtra("extraMap", extraMap)).setup();
	}

	@Test
	public void vendorPopupOpensTheDetailPageOrHandsThePushToTheLauncher() {
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		saveLogin(SYSTEM1, ACCOUNT1, DB1, "t");
		String soe = extra(DB1, ACCOUNT1, "2");
		// Even after the popup is torn down with no app screen, its push is handed to
		// SplashActivity with the raw extras.
		popup(soe).pause().stop().destroy();
		Intent closed = nextStarted();
		assertStarted(SplashActivity.class, closed);
		assertEquals(soe, closed.getStringExtra("jPushExtra"));

		openApp();
		ThirdPushPopupActivity shown = popup(extra(DB1, ACCOUNT1, "1")).get();
		Intent fault = nextStarted();
		assertStarted(WebCookieActivity.class, fault);
		assertEquals(OverallSituationData.getHtmlUrl("fault/faultDetails?tas5db=tas5_hz&userAccount=zhangwei&noticeType=1&"),
				fault.getStringExtra("htmlUrl"));
		assertTrue(shown.isFinishing());
		String other = extra(DB2, ACCOUNT2, "1");
		// Unlike the receiver, the popup sends another account's push to SplashActivity even while
		// the app is open, and no switch dialog appears.
		popup(other);
		Intent launcher = nextStarted();
		assertStarted(SplashActivity.class, launcher);
		assertEquals(other, launcher.getStringExtra("jPushExtra"));
	}

	@Test
	public void switchDialogShowsTheSystemAndConfirmOpensItsLogin() {
		String extra = extra(DB2, ACCOUNT2, "1");
		// as the receiver starts it for an account never signed in here: no tas5db/userAccount extras
		Intent intent = new Intent().putExtra("hasLoginSystem", false).putExtra("projectName", SYSTEM2)
				.putExtra("noticeType", 1).putExtra("jPushExtra", extra);
		AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
		assertEquals("您收到「" + SYSTEM2 + "」的消息，是否登录该账号查看？",
				((TextView) dialog.findViewById(R.id.tv_alert_message)).getText().toString());
		// The intent gave no tas5db or userAccount, so the values checked below can only come from
		// the jPushExtra text.
		dialog.findViewById(R.id.btn_alert_confirm).performClick();
		Intent login = nextStarted();
		assertStarted(ELoginActivity.class, login);
		assertEquals(DB2, login.getStringExtra("tas5db"));
		assertEquals(ACCOUNT2, login.getStringExtra("userAccount"));
		assertEquals(SYSTEM2, login.getStringExtra("projectName"));
		assertEquals(extra, login.getStringExtra("jPushExtra"));
		assertTrue(login.getBooleanExtra("thirdPushPopupActivity", false));
		assertTrue(dialog.isFinishing());

		// A second dialog is built from the same intent; cancel must finish it without starting
		// any screen.
		AlertDialogActivity cancelled = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
		cancelled.findViewById(R.id.btn_alert_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		assertNull(nextStarted());
	}
}
