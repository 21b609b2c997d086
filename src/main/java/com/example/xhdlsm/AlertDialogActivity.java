/*
 * Prompt screen opened with a project name and a push payload in its Intent extras, asking whether
 * to log into that account. Confirm forwards the extras to ELoginActivity in a new, cleared task.
 * It fills tas5db and userAccount from the jPushExtra JSON when the Intent lacks them. Both
 * buttons close this screen.
 */
package com.example.xhdlsm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * 收到未登录账号的推送时弹出，询问是否登录该账号查看
 */
public class AlertDialogActivity extends Activity implements View.OnClickListener {

	private String jPushExtra;
	private String projectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert_dialog);
		jPushExtra = getIntent().getStringExtra("jPushExtra");
		projectName = getIntent().getStringExtra("projectName");
		TextView messageView = (TextView) findViewById(R.id.tv_alert_message);
		// A missing project name shows as empty brackets instead of the word null.
		messageView.setText("您收到「" + (projectName == null ? "" : projectName) + "」的消息，是否登录该账号查看？");
		findViewById(R.id.btn_alert_confirm).setOnClickListener(this);
		findViewById(R.id.btn_alert_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alert_confirm:
			enterLoginActivity();
			finish();
			break;
		case R.id.btn_alert_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转登录界面，附带的参数与MyMessageReceiver.enterLoginActivity相同
	 */
	private void enterLoginActivity() {
		String tas5db = getIntent().getStringExtra("tas5db");
		String userAccount = getIntent().getStringExtra("userAccount");
		// 未登录过的账号不带tas5db和userAccount，从推送内容中取
		if (tas5db == null || userAccount == null) {
			try {
				// A null or malformed jPushExtra lands in the catch and is only printed, so the
				// missing values stay null. optString returns "" when a key is absent.
				JSONObject jsonObject = new JSONObject(jPushExtra);
				if (tas5db == null) {
					tas5db = jsonObject.optString("tas5db");
				}
				if (userAccount == null) {
					userAccount = jsonObject.optString("userAccount");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(this, ELoginActivity.class);
		// 与推送接收器一致传false：登录页按thirdPushPopupActivity分支处理，有保存的登录信息时同样会载入
		intent.putExtra("hasLoginSystem", false);
		intent.putExtra("thirdPushPopupActivity", true);
		intent.putExtra("projectName", projectName);
		intent.putExtra("tas5db", tas5db);
		intent.putExtra("userAccount", userAccount);
		intent.putExtra("jPushExtra", jPushExtra);
		// Clearing the task makes login the root, so pressing back from login does not return to
		// this prompt or to earlier screens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
