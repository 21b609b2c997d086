// The start command's host part (run by stubs/start.sh): starts the stub server on localhost, points
// the server setting at it, launches SplashActivity under Robolectric as the phone would, follows the
// screens it starts and prints the one showing with its visible texts. With -Dphone=... and
// -Dpassword=... it then logs in on the login screen and prints the next screen the same way.
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.example.util.OverallSituationData;
import com.example.xhdlsm.ELoginActivity;
import com.example.xhdlsm.R;
import com.example.xhdlsm.SplashActivity;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(Paths.get("stubs/server/data.json"));
		server.start(0);
		try {
			OverallSituationData.BaseSreverWhich = server.baseUrl();
			System.out.println("Server: " + server.baseUrl());
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = follow(Robolectric.buildActivity(SplashActivity.class, intent).setup().get());
			print(activity);

			String phone = System.getProperty("phone");
			String password = System.getProperty("password");
			if (phone != null && password != null && activity instanceof ELoginActivity) {
				((EditText) activity.findViewById(R.id.loginuserName)).setText(phone);
				waitForAnswers();
				pickFirstChoice();
				((EditText) activity.findViewById(R.id.loginPwd)).setText(password);
				((CheckBox) activity.findViewById(R.id.user_know)).setChecked(true);
				activity.findViewById(R.id.login_button).performClick();
				print(follow(activity));
			}
		} finally {
			server.stop();
		}
	}

	/** Builds each activity the current one starts, and returns the last. */
	private Activity follow(Activity activity) throws Exception {
		waitForAnswers();
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				activity = Robolectric.buildActivity(c, next).setup().get();
				waitForAnswers();
			}
		}
		return activity;
	}

	/** Network answers arrive on other threads and are posted to the main looper. */
	private void waitForAnswers() throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void pickFirstChoice() throws InterruptedException {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		View decor = dialog.getWindow().getDecorView();
		View choice = find(decor, "");
		if (choice != null) {
			choice.performClick();
		}
		View ok = find(decor, "确认");
		if (ok == null) {
			ok = find(decor, "确定");
		}
		if (ok != null) {
			ok.performClick();
		} else {
			dialog.dismiss();
		}
		waitForAnswers();
	}

	/** The first shown view with this text, or the first shown choice button when text is "". */
	private View find(View view, String text) {
		if (view.isShown() && (text.isEmpty() ? view instanceof CompoundButton
				: view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		printTexts(activity.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			printTexts(dialog.getWindow().getDecorView());
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
	}

	private void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
