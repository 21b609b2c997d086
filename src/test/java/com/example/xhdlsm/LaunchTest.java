/*
 * Drives SplashActivity through Robolectric, with and without a push extra, and checks which
 * screen it starts next, what extras it passes on and what global state it loads. Each test first
 * stores logins with saveLogin. It then calls launch, which builds the splash screen and returns
 * the intent that screen started. When that intent leads to login, the test builds ELoginActivity
 * from it to read the filled fields. The push JSON always comes from push, so the forwarded extra
 * can be compared with equals. The last test checks that the device identifier stays a single
 * appMessage row across two starts.
 */
package com.example.xhdlsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.db.DBxhdlHelper;
import com.example.util.HttpUtils.APPResponseHandler;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.OverallSituationData;
import com.example.util.SharedHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

	/**
	 * Sets up the splash screen with a main intent and returns what nextStarted reports it
	 * started. The push JSON goes under jPushExtra only when one is given, so null means a plain
	 * launch.
	 */
	private Intent launch(String pushExtra) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (pushExtra != null) {
			intent.putExtra("jPushExtra", pushExtra);
		}
		Robolectric.buildActivity(SplashActivity.class, intent).setup();
		return nextStarted();
	}

	/**
	 * Values are inserted without escaping, so callers pass plain names only. Equal arguments give
	 * an identical string, which lets tests compare the forwarded extra with equals.
	 */
	private static String push(String tas5db, String account) {
		return "{\"tas5db\":\"" + tas5db + "\",\"userAccount\":\"" + account + "\",\"noticeType\":\"1\"}";
	}

	/**
	 * The id must name a TextView on the given activity, because the view is cast without a check.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void withoutSavedLoginTheSplashOpensTheLoginScreen() {
		// With nothing saved, a fresh run goes straight to the login screen.
		assertEquals(ELoginActivity.class.getName(), launch(null).getComponent().getClassName());
		// the login flag alone, without a token, is not a saved login
		SharedHelper.getInstance(app).savePS("ISLOGIN", true);
		assertEquals(ELoginActivity.class.getName(), launch(null).getComponent().getClassName());
	}

	@Test
	public void savedLoginOpensTheMainScreenAndRequestsCarryTheToken() throws Exception {
		// The threshold status and remote-control flag are saved after the login, so the asserts
		// below can see the splash copy them into OverallSituationData.
		saveLogin(SYSTEM1, ACCOUNT1, DB1, serverToken(ACCOUNT1, DB1));
		SharedHelper.getInstance(app).savePS("thresholdStatus", 1);
		SharedHelper.getInstance(app).savePS("isHasTeleCtrl", true);
		assertEquals(NewMainEntranceActivity.class.getName(), launch(null).getComponent().getClassName());
		assertEquals(1, OverallSituationData.thresholdStatus);
		assertTrue(OverallSituationData.getIsHasTeleCtrl());
		// A one-slot array lets the anonymous handler report back from its callback. onFailure
		// stores the error code, so a failed request shows up in the assertion as that code
		// instead of ok.
		String[] answer = new String[1];
		// The photo request goes through APPRestClient with whatever header the splash set up.
		// waitFor then polls until either callback fills the slot.
		APPRestClient.get(OverallSituationData.getUrl("/xhdl-e/api/v1/user/photo"), null,
				new APPResponseHandler<JSONObject>(JSONObject.class) {
					public void onSuccess(JSONObject response) {
						answer[0] = "ok";
					}

					public void onFailure(String code, String message) {
						answer[0] = code;
					}
				});
		waitFor(() -> answer[0] != null);
		assertEquals("ok", answer[0]);
	}

	@Test
	public void pushForTheCurrentAccountOpensTheMainScreenWithTheExtra() throws Exception {
		saveLogin(SYSTEM1, ACCOUNT1, DB1, serverToken(ACCOUNT1, DB1));
		// For a push naming the logged-in database and account, the splash forwards the exact JSON
		// and adds the saved project name.
		Intent main = launch(push(DB1, ACCOUNT1));
		assertEquals(NewMainEntranceActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(push(DB1, ACCOUNT1), main.getStringExtra("jPushExtra"));
		assertEquals(SYSTEM1, main.getStringExtra("projectName"));
		// offline the same push goes to the login screen
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Intent login = launch(push(DB1, ACCOUNT1));
		assertEquals(ELoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("网络异常,请检查网络", latestToast());
	}

	@Test
	public void pushForAnotherSavedAccountOpensItsLoginScreen() throws Exception {
		// Account 2 is saved without a token and account 1 with one, so the push names a saved
		// account that is not the current login.
		saveLogin(SYSTEM2, ACCOUNT2, DB2, null);
		saveLogin(SYSTEM1, ACCOUNT1, DB1, serverToken(ACCOUNT1, DB1));
		Intent login = launch(push(DB2, ACCOUNT2));
		assertEquals(ELoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the push's database and account as separate extras plus the
		// full JSON. From these, ELoginActivity fills that account's stored system, phone and
		// password.
		assertEquals(DB2, login.getStringExtra("tas5db"));
		assertEquals(ACCOUNT2, login.getStringExtra("userAccount"));
		assertEquals(push(DB2, ACCOUNT2), login.getStringExtra("jPushExtra"));
		Activity screen = Robolectric.buildActivity(ELoginActivity.class, login).setup().get();
		assertEquals(SYSTEM2, text(screen, R.id.login_systemselect));
		assertEquals(PHONE, text(screen, R.id.loginuserName));
		assertEquals(PASSWORD, text(screen, R.id.loginPwd));
	}

	@Test
	public void pushForAnUnknownAccountOpensTheLoginScreen() throws Exception {
		saveLogin(SYSTEM1, ACCOUNT1, DB1, serverToken(ACCOUNT1, DB1));
		// tas5_wz and lisi match no saved login. They are still passed on, and the screen shows
		// the saved phone.
		Intent login = launch(push("tas5_wz", "lisi"));
		assertEquals(ELoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("tas5_wz", login.getStringExtra("tas5db"));
		assertEquals("lisi", login.getStringExtra("userAccount"));
		assertEquals(push("tas5_wz", "lisi"), login.getStringExtra("jPushExtra"));
		Activity screen = Robolectric.buildActivity(ELoginActivity.class, login).setup().get();
		assertEquals(PHONE, text(screen, R.id.loginuserName));
	}

	@Test
	public void theDeviceIdentifierIsCreatedOnceAndKept() {
		// Each launch goes on to set up ELoginActivity from the splash's intent, because that
		// screen is where the identifier is read or created.
		Robolectric.buildActivity(ELoginActivity.class, launch(null)).setup();
		String id = OverallSituationData.deviceIdentifier;
		assertEquals(64, id.length());
		// Clearing the in-memory copy makes the second start get the identifier again, and it must
		// come back equal to the first.
		OverallSituationData.deviceIdentifier = "";
		Robolectric.buildActivity(ELoginActivity.class, launch(null)).setup();
		assertEquals(id, OverallSituationData.deviceIdentifier);
		// Exactly one appMessage row after two starts shows that the second start reused the
		// stored identifier instead of inserting another.
		try (SQLiteDatabase db = new DBxhdlHelper(app).getReadableDatabase();
				Cursor rows = db.rawQuery("select appDeviceID from appMessage", null)) {
			assertEquals(1, rows.getCount());
		}
	}
}
