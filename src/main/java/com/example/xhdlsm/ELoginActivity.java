/*
 * Runs the login screen. On creation it restores the last phone number, password and system from
 * the local database, or from intent extras when the screen is opened by a push message, and
 * copies them into static OverallSituationData fields. initView reads those fields, so onCreate
 * must fill them first. Once the phone field holds exactly 11 digits, the system list is fetched
 * into userSystemList and can be shown in a picker dialog. The login button posts the phone, an
 * MD5 of the password, the chosen account and tas5db; on success LoginResultAnalysisNew stores the
 * token, saves the user and system rows, binds the push alias and opens NewMainEntranceActivity.
 */
package com.example.xhdlsm;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.mobstat.StatService;
import com.example.db.DBxhdlHelper;
import com.example.model.SystemModel;
import com.example.util.Coder;
import com.example.util.CommonUtil;
import com.example.util.HttpUtils.APPResponseHandler;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.HttpUtils.APPRestClientLong;
import com.example.util.LogUtils;
import com.example.util.MyMD5;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.util.Utils;
import com.example.views.DialogListener;
import com.example.views.MyDialog;
import com.example.views.MyProgressBar;
import com.example.xhdlsm.model.CheckData;
import com.example.xhdlsm.model.SystemInfo;
import com.example.xhdlsm.model.UserLoginMessage;
import com.example.xhdlsm.model.UserSystemBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ELoginActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener {
	private String TAG = "ELoginActivity";
	private LinearLayout loginButton;   // 登陆按钮
	private EditText usePhoneET;        // 手机号输入框
	private EditText userPWET;          // 密码输入框
	private TextWatcher textWatcher;    // 获取输入运行监听，手机号码输入11位后，请求账户系统信息
	private ImageView pwdImageView;     // 密码显示或隐藏
	private boolean isHidePwd = true;   // 是否隐藏密码
	private Dialog m_pDialog;           // 提示框
	private MyDialog m_pDialog_sys;     // 系统选择框
	private TextView loginSystemSelect; // 选择登录系统
	MyProgressBar loadProgress;         // 网络请求进度条
	private Context context;

	/**
	 * Index into userSystemList of the chosen system; it is changed by initProjectData,
	 * showPickerView and the picker's confirm button, and 0 means the first system.
	 */
	private int pickerSelect = 0;
	private String userPhoneStr = ""; // 用户账户（手机号码）
	private boolean isPickerShow;
	private boolean faultCK = true, soeCK = true, promptCK = true;
	private DBxhdlHelper dBxhdlHelper;  // 缓存数据初始化
	/**
	 * Cached row values from queryUserDescMessage; onCreate reads index 12 and 13 as system
	 * account and tas5db, and index 1 and 3 as phone number and password.
	 */
	private List<String> userListMsg = new ArrayList<String>();  // 获取用户数据
	/**
	 * Rebuilt by initProjectData on each successful system fetch; each bean's index equals its
	 * position, which showPickerView and getUserSystemBean rely on.
	 */
	private ArrayList<UserSystemBean> userSystemList = new ArrayList<UserSystemBean>();
	/**
	 * Time of the last back press, compared with secondTime to tell a double press within 2000 ms.
	 */
	private long firstTime; //记录物理按键切换应用的时间，及连续两次时间
	private long secondTime;

	private boolean thirdPushPopupActivity;//是否是三方推送弹窗
	private String thirdProjectName;//推送携带的项目名称
	/**
	 * tas5db of the system to preselect; initProjectData compares each fetched system's tas5db
	 * with it to set pickerSelect.
	 */
	private String loginSystemTas5DB;
	/**
	 * tas5db carried by a push launch; LoginResultAnalysisNew forwards jPushExtra only when this
	 * equals the logged-in tas5db.
	 */
	private String jpushTas5DB = "";
	private String jPushExtra;//极光推送内容
	/**
	 * Static so other classes can read the privacy-consent state; it is re-bound to the new view
	 * on each initView.
	 */
	public static CheckBox user_know;
	private TextView tv_err;
	private LinearLayout privacy_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  // 去除标题
		hideBottomUIMenu();
		setContentView(R.layout.activity_user_elogin);
		context = ELoginActivity.this;
		dBxhdlHelper = new DBxhdlHelper(ELoginActivity.this);
		// Loads the cached system row with an empty tas5db key; the branches below may overwrite
		// the account and tas db it sets.
		SystemModel systemModel = dBxhdlHelper.queryUserSystem("");
		if (systemModel != null) {
			OverallSituationData.setSystemAccount(systemModel.getUserAccount());
			OverallSituationData.setTasDBStr(systemModel.getTas5db());
		}
		// The storage permission check, which can chain into the location check, runs only on API
		// 22 and above.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			checkPermissionSTORAGE();
		}

		boolean hasLoginSystem = getIntent().getBooleanExtra("hasLoginSystem",
				false);
		thirdPushPopupActivity = getIntent().getBooleanExtra(
				"thirdPushPopupActivity", false);
		jPushExtra = getIntent().getStringExtra("jPushExtra");
		// A caller that already knows the system passes tas5db and userAccount, and the saved
		// login row for that pair fills the globals.
		if (hasLoginSystem) {
			String tas5db = getIntent().getStringExtra("tas5db");
			String userAccount = getIntent().getStringExtra("userAccount");
			jpushTas5DB = tas5db;
			initLoginParams(tas5db, userAccount);
		} else {
			// 查询缓存到本地的用户信息（手机号码、密码、系统名称）
			userListMsg = dBxhdlHelper.queryUserDescMessage();
			// Without extras, the last stored user description supplies the system account and tas
			// db, if the list is long enough.
			if (userListMsg != null && userListMsg.size() > 12) {
				//上次登录记录
				OverallSituationData.setSystemAccount(userListMsg.get(12));
				OverallSituationData.setTasDBStr(userListMsg.get(13));
			}

			// 判断是否为三方推送（如极光推送）携带信息登录
			if (thirdPushPopupActivity) {
				LogUtils.e("!!!!!!!!!", "CCCCCCCCCCCCCCCCCCCCCCC");
				String tas5db = getIntent().getStringExtra("tas5db");
				String userAccount = getIntent().getStringExtra("userAccount");
				thirdProjectName = getIntent().getStringExtra("projectName");
				loginSystemTas5DB = tas5db;
				jpushTas5DB = tas5db;
				UserLoginMessage userLoginMessage = dBxhdlHelper
						.queryUserLoginMessage(tas5db, userAccount);
				// No saved login for the pushed system, so the phone and password from the last
				// description row are used instead.
				if (userLoginMessage == null && userListMsg.size() > 3) {
					//无上次用户登录记录
					OverallSituationData.phoneNumber = userListMsg.get(1);
					OverallSituationData.UserPW = userListMsg.get(3);
					dBxhdlHelper.queryUserAllSystem(OverallSituationData.phoneNumber);
				} else {
					LogUtils.e("!!!!!!!!!", "DDDDDDDDDDDDDDDDDDDD");
					initLoginParams(tas5db, userAccount);
				}
			}
		}
		// initView and userDataInit run after all globals above are set, because initView copies
		// them into the input fields.
		MyApplication.updateApp.CheckVersionStart(this);
		initView();
		userDataInit();
		MyMD5 mymd5 = new MyMD5();
		LogUtils.d(TAG, "mm:" + mymd5.GetMD5Code("Xh123456"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Example: a press at 10000 ms stores firstTime; a second at 11500 ms gives 1500 < 2000
		// and exits, while one at 12500 ms only shows the toast and restarts the window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			secondTime = System.currentTimeMillis();
			if (secondTime - firstTime < 2000) {
				finish();

				try {
					ActivityManager activityMgr = (ActivityManager) getApplicationContext()
							.getSystemService(Context.ACTIVITY_SERVICE);
					// Finishes every task of this app before the process is killed, so no task is
					// left in the recent list.
					List<ActivityManager.AppTask> appTaskList = activityMgr.getAppTasks();
					for (ActivityManager.AppTask appTask : appTaskList) {
						appTask.finishAndRemoveTask();
					}

				} catch (SecurityException e) {
					Log.i("Exception-Security", e.getMessage());
				}
				// 退出程序
				System.exit(0);
			} else {
				PublicFunction.getToast(this, "再按一次返回键退出应用");
				firstTime = System.currentTimeMillis();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	protected void hideBottomUIMenu() {
		// Hiding the navigation bar works on every level; from KitKat the immersive flag keeps it
		// hidden until the user swipes from the edge.
		int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
		}

		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}

	// 软键盘上点击完成隐藏导航栏
	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		// Pressing done on the soft keyboard brings the navigation bar back, so it is hidden again
		// here.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// 执行隐藏虚拟按键的方法
			hideBottomUIMenu();
		}

		// Returning false leaves the action unconsumed so the keyboard still handles done itself.
		return false;
	}

	/**
	 *
	 * 功能描述: 全局变量初始化
	 * @param tas5db tas5数据库地址
	 * @param userAccount 用户账户名
	 */
	private void initLoginParams(String tas5db, String userAccount) {
		LogUtils.d(TAG, "initLoginParams()");
		UserLoginMessage userLoginMessage = dBxhdlHelper.queryUserLoginMessage(
				tas5db, userAccount);
		// Without a saved row for this tas5db and account, every global keeps its previous value.
		if (userLoginMessage == null) {
			return;
		}
		OverallSituationData.phoneNumber = userLoginMessage.getPhoneNumber();
		OverallSituationData.ProjectDesc = userLoginMessage.getProjectName();
		OverallSituationData.UserPW = userLoginMessage.getUserPW();
		OverallSituationData.UserName = userLoginMessage.getUserName();
		OverallSituationData.AORIDArray = userLoginMessage.getaORIDArray();
		// Flags are stored as ints; only 1 counts as true.
		OverallSituationData.Linestation = userLoginMessage.getKvLine() == 1;
		OverallSituationData.setDGStation(userLoginMessage.getdGStation() == 1);
		OverallSituationData.lgoinTime = userLoginMessage.getLoginTime();
		OverallSituationData.UserLoginState = userLoginMessage
				.getUserLoginState() == 1;
		OverallSituationData.setTasDBStr(userLoginMessage.getTas5db());

		//缓存上次登录账户与系统
		SystemModel systemModel = dBxhdlHelper.queryUserSystem(tas5db);
		if (systemModel != null) {
			OverallSituationData.setSystemAccount(systemModel.getUserAccount());
			OverallSituationData.setTasDBStr(systemModel.getTas5db());
		}
	}

	/**
	 *
	 * 功能描述: 初始化控件ID
	 */
	private void initView() {
		loginSystemSelect = (TextView) findViewById(R.id.login_systemselect);
		// 判断是否是三方推送携带信息登录，无携带信息请况，自动显示上次登录项目系统
		if (!Utils.isEmpty(OverallSituationData.ProjectDesc)) {
			loginSystemSelect.setText(OverallSituationData.ProjectDesc);
			loginSystemTas5DB = OverallSituationData.getTasDBStr();
		}

		usePhoneET = (EditText) findViewById(R.id.loginuserName);
		usePhoneET.setOnEditorActionListener(this);
		// The phone text is set before the text watcher is attached, so restoring it here does not
		// trigger a fetch; onResume does that instead.
		usePhoneET.setText(OverallSituationData.phoneNumber);
		tv_err = (TextView)findViewById(R.id.tv_err);
		userPWET = (EditText) findViewById(R.id.loginPwd);
		// Disabling long click removes the copy and paste menu on the password field.
		userPWET.setLongClickable(false);   // 不允许复制、粘贴
		loginButton = (LinearLayout)findViewById(R.id.login_button);  // 登陆按钮
		//获取手机号码输入监听，输入11位后触发获取系统请求
		textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
				// Reads the whole field rather than s, so the check below always sees the full
				// current number.
				userPhoneStr = usePhoneET.getText().toString();
				// 判断输入手机号码为11位
				if (userPhoneStr.length() == 11) {
					// 判断网络连接
					if (!PublicFunction.isNetworkConnected(ELoginActivity.this)) {
						PublicFunction.getToast(ELoginActivity.this, "网络异常");
					} else {
						progressDialog("正在获取系统信息，请稍候...");
						getUserSystem(userPhoneStr, true);     // 请求权限系统数据
					}
				} else if (userPhoneStr.length() > 11) {
					confirmDialog("你的设备编号多于12位，请改正");
				} else {
					loginSystemSelect.setText("配网e+");

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
		usePhoneET.addTextChangedListener(textWatcher);// 获取手机号码输入监听

		pwdImageView = (ImageView) findViewById(R.id.pwimageView);    // 密码显示或隐藏
		TextView forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
		OverallSituationData.AppVersion = Utils
				.getVersionName(getApplicationContext());
		OverallSituationData.AndroidVersion = Build.VERSION.RELEASE;

		loginSystemSelect.setOnClickListener(this);

		ImageView clean_phone = (ImageView) findViewById(R.id.iv_clean_phone);

		// ---------隐私协议-----------------
		user_know = (CheckBox) findViewById(R.id.user_know);
		privacy_tv = (LinearLayout) findViewById(R.id.ll_privacy);
		// Restores the consent checkbox from shared preferences; the login button saves true each
		// time it passes the consent check.
		user_know.setChecked(SharedHelper.getInstance(this).readBooleanPS("PRIVACY_POLICY"));
		privacy_tv.setOnClickListener(this);

		// 控件事件监听注册
		usePhoneET.setOnClickListener(this);  // 手机号输入框
		pwdImageView.setOnClickListener(this);  // 密码显示或隐藏
		loginButton.setOnClickListener(this);  // 登陆按钮
		forgetPasswordView.setOnClickListener(this);  // 忘记密码点击
		clean_phone.setOnClickListener(this);

		// 密码输入框输入内容变化监听
		userPWET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Keeps the eye icon and masking in step with isHidePwd after every edit; an empty
			// field shows the empty icon and makes the toggle unclickable.
			@Override
			public void afterTextChanged(Editable s) {


				if(Utils.isEmpty(userPWET.getText().toString())) {
					// 为空时控制密码显示按钮
					pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.empty, null));
					pwdImageView.setClickable(false);
					return;
				} else {
					// 不为空时控制密码显示按钮
					pwdImageView.setClickable(true);
					if(isHidePwd)
					{
						// 密码隐藏
						pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.hidden, null));
						userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance());
						// Swapping the transformation method can move the cursor, so it is put
						// back at the end of the text.
						userPWET.setSelection(s.toString().length());
					}
					else
					{
						// 密码显示
						pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.display, null));
						userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						userPWET.setSelection(s.toString().length());
					}
				}
			}
		});
		// Set after the watcher is attached so the icon and masking match a restored password.
		userPWET.setText(OverallSituationData.UserPW);
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideBottomUIMenu();  // 隐藏导航栏
		//刷新数据
		userPhoneStr = usePhoneET.getText().toString();
		// A full 11-digit number refreshes the system list each time the screen resumes, without
		// opening the picker.
		if(usePhoneET.getText().toString().length() == 11){
			getUserSystem(usePhoneET.getText().toString(), false);
		} else if(usePhoneET.getText().toString().length() < 11) {
			loginSystemSelect.setText("配网e+");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	private void exit() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		System.exit(0);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			// 隐私条款 跳转至隐私条款页面
			case R.id.ll_privacy:
				startActivity(new Intent(ELoginActivity.this, PrivacyPolicyDialogActivity.class));
				break;

			// 清除手机号输入框内容
			case R.id.iv_clean_phone:
				usePhoneET.setText("");
				break;

			case R.id.pwimageView:  // 密码显示或隐藏按钮
				// 为空时不做处理
				if(Utils.isEmpty(userPWET.getText().toString()))
				{
					return;
				}

				// 修改标志位
				isHidePwd = !isHidePwd;

				// 是否为隐藏显示
				if(isHidePwd)
				{
					pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.hidden, null));
					userPWET.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				else
				{
					pwdImageView.setImageDrawable(getResources().getDrawable(R.drawable.display, null));
					userPWET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				break;

			case R.id.tv_forget_password:  // 忘记密码
				String phoneNumberStr = usePhoneET.getText().toString();
				String loginSystemSelectStr = loginSystemSelect.getText().toString();

				// 判断输入手机号是否为11位
				if (phoneNumberStr.length() < 11) {
					confirmDialog("请输入11位的手机号码");
					return;
				}
				// 判断是否选择系统
				else if (!TextUtils.isEmpty(loginSystemSelectStr)
						&& !loginSystemSelectStr.equals("配网e+")) {
					UserSystemBean userSystemBean = getUserSystemBean(pickerSelect);
					// No bean at pickerSelect, for example before the list is fetched, silently
					// ends the tap.
					if (userSystemBean == null) {
						return;
					}
					// 判断选择是否为tas5系统
					boolean isTas5 = userSystemBean.getIsTas5();
					if (!isTas5) {
						confirmDialog("当前系统" + loginSystemSelectStr + "不支持此功能");
					} else {
						showPromptDialog("请确认是否修改"
								+ loginSystemSelectStr + "密码？", phoneNumberStr,
								loginSystemSelectStr, userSystemBean.getUserName(),
								userSystemBean.getTas5db());
					}
				} else {
					confirmDialog("请选择系统");
				}
				break;

			case R.id.login_button:  // 登陆按钮
				LogUtils.d(TAG, "login_button");
				userPhoneStr = usePhoneET.getText().toString();
				String loginSystemSelectStr1 = loginSystemSelect.getText().toString();
				String loginPwdStr = userPWET.getText().toString();
				//阅读并同意隐私政策
				if(!user_know.isChecked()) {
					PublicFunction.getToast(this,"请阅读并同意用户协议隐私政策！");
					return;
				}else {
					SharedHelper.getInstance(ELoginActivity.this)
							.savePS("PRIVACY_POLICY", user_know.isChecked());
				}
				if(userPhoneStr.length() < 11){
					confirmDialog("请输入11位的手机号码");
					return;
				} else if(!TextUtils.isEmpty(loginSystemSelectStr1) && !loginSystemSelectStr1.equals("配网e+")) {
					// An empty password shows one toast, then a worker thread posts a second toast
					// to the UI thread after a 500 ms sleep.
					if(TextUtils.isEmpty(loginPwdStr)) {
						PublicFunction.getToast(this, "密码不能为空");
						try {
							new Thread(new Runnable() {
								@Override
								public void run() {
									ELoginActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													try {
														Thread.sleep(500L);
														PublicFunction
																.getToast(ELoginActivity.this,
																		"网络连接异常,请检查");
													} catch (Exception e) {
													}
												}
											});
								}
							}).start();

						} catch (Exception e) {
						}
					} else if(!PublicFunction.isNetworkConnected(this)) {
						PublicFunction.getToast(this, "网络连接异常,请检查");
					} else {
						// 选定要登录的系统
						UserSystemBean userSystemBean = getUserSystemBean(pickerSelect);
						String tas5db = (userSystemBean == null ? OverallSituationData.getTasDBStr() : userSystemBean.getTas5db());
						String account = (userSystemBean == null ?
								OverallSituationData.getSystemAccount() : userSystemBean.getUserName());
						// These globals are read again by loginUserData after a successful login,
						// so they must describe the chosen system.
						OverallSituationData.setSystemWhich(1);
						OverallSituationData.setSystemAccount(account);
						OverallSituationData.setTasDBStr(tas5db);
						OverallSituationData.SVGSrever = "XHMonitoringServer/";
						progressDialog("正在验证用户信息");  // 进度条显示
						String macAddressStr = CommonUtil.getDeviceId(context);
						OverallSituationData.phoneNumber = userPhoneStr;
						OverallSituationData.ProjectDesc = loginSystemSelectStr1;
						OverallSituationData.UserPW = loginPwdStr;
						OverallSituationData.macAddressStr = macAddressStr;
						// The button stays disabled until onSuccess or onFailure enables it again,
						// which blocks double submits.
						loginButton.setEnabled(false); // 登陆按钮不可用
						MyMD5 mymd5 = new MyMD5();
						JSONObject requestDataObj = new JSONObject();
						try {
							requestDataObj.put("phoneNumber", OverallSituationData.phoneNumber);
							// Only the MD5 of the password goes over the wire; the plain text
							// stays in UserPW for loginUserData to store.
							requestDataObj.put("userPassword", mymd5.GetMD5Code(OverallSituationData.UserPW));
							requestDataObj.put("userAccount", OverallSituationData.getSystemAccount());
							requestDataObj.put("tas5db", OverallSituationData.getTasDBStr());
							requestDataObj.put("loginBy", "1");
						} catch (JSONException e1) {
							LogUtils.e(TAG, "requestDataObj JSONException:" + e1.toString());
						}

						// The login URL is built by OverallSituationData.getUrl from the server
						// path.
						APPRestClient.post(OverallSituationData
										.getUrl("/xhdl-e/api/v1/user/login"),
								requestDataObj, new APPResponseHandler<JSONObject>(JSONObject.class) {
									@Override
									public void onSuccess(JSONObject response) {
										tv_err.setVisibility(View.INVISIBLE);
										LogUtils.d("onSuccess", response.toString());
										loginButton.setEnabled(true);
										// Parses the token and moves on to the main screen; a
										// malformed response ends in the toast inside that method.
										LoginResultAnalysisNew(response);
										if(m_pDialog != null)
										{
											m_pDialog.dismiss();
										}
									}

									@Override
									public void onFailure(String statusCode, String responseResult) {
										// A non-empty server message is shown in the red error
										// line under the form instead of a dialog.
										LogUtils.d("onSuccess", responseResult.toString());
										loginButton.setEnabled(true);
										if (!StringUtil.isEmpty(responseResult)){
											tv_err.setText(responseResult);
											tv_err.setVisibility(View.VISIBLE);
										}

									}

									@Override
									public void onFinish() {
										super.onFinish();
										// Runs after both success and failure, so the progress
										// dialog closes either way.
										dismissDialog();
									}
								});
						loginButton.setEnabled(false); // 登陆按钮不可用
					}
				} else {
					PublicFunction.getToast(this, "未能获取权限信息");
					return;
				}

				break;

			case R.id.login_systemselect:  // 选择登录系统
				userPhoneStr = usePhoneET.getText().toString();
				// The picker opens only for exactly 11 digits and shows the list fetched earlier;
				// it does not fetch again.
				if(userPhoneStr.length()<11){
					confirmDialog("请输入11位的手机号码");
					return;
				} else if(userPhoneStr.length()==11){
					showPickerView();  // 显示选择框
				} else{
					confirmDialog("你的手机号码多于11位，请改正");
					return;
				}

				break;
		}
	}


	/**
	 * Callers pass pickerSelect; null means the list has no entry there, for example before any
	 * fetch or after an empty result cleared it.
	 */
	private UserSystemBean getUserSystemBean(int position) {
		if(userSystemList.size() <= pickerSelect) {
			return null;
		}
		return userSystemList.get(position);
	}

	/**
	 * 权限请求
	 */
	private void checkPermissionSTORAGE() {
		// Storage and location are asked one at a time; location is checked here only when storage
		// is already granted.
		int permission = ActivityCompat.checkSelfPermission(ELoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// 检测是否有写的权限
			// 没有写的权限，去申请写的权限，会弹出对话框
			if (ActivityCompat.shouldShowRequestPermissionRationale(ELoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(ELoginActivity.this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
			}
			// Request code 1 is storage; the location request below uses code 2.
			ActivityCompat.requestPermissions(ELoginActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		} else {
			LogUtils.e(TAG, "checkPermissionSTORAGE: 已经授权！");
			try {
				checkPermissionLOCATION();
			} catch (Exception e) {
				LogUtils.e(TAG, "checkPermissionSTORAGE Exception:" + e.toString());
			}

		}
	}

	private void checkPermissionLOCATION() {
		int permission = ActivityCompat.checkSelfPermission(ELoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// 检测是否有定位权限
			// 没有定位权限，去申请，会弹出对话框
			if (ActivityCompat.shouldShowRequestPermissionRationale(ELoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				Toast.makeText(ELoginActivity.this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
			}
			ActivityCompat.requestPermissions(ELoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
		} else {
			LogUtils.e(TAG, "checkPermissionLOCATION: 已经授权！");
		}
	}

	/**
	 *
	 * 功能描述: 判断手机是否第一次登陆，如果第一次登陆，生成唯一设备ID并存入数据库
	 * @return void
	 */
	private void userDataInit() {
		// 先判断表是否存在，不存在时不做处理
		if (dBxhdlHelper.tabIsExist("appMessage")) {
			// 判断是否为第一次登陆，是否需要生成唯一设备ID
			String returnString = dBxhdlHelper.queryAPPDeviceDescMessage();
			// A stored identifier is reused, so the ID is created only on the first run.
			if (!returnString.equals("")) {
				OverallSituationData.deviceIdentifier = returnString;
				return;
			}else {
				// The first run creates a 64-character random ID and stores it so later launches
				// report the same device.
				String deviceIdentifier = Coder.createRandomCharData(64);
				dBxhdlHelper.insertAPPDeviceMessage(deviceIdentifier);
				OverallSituationData.deviceIdentifier = deviceIdentifier;
				return;
			}
		}
	}

	/**
	 * 功能描述: 获取系统信息接口请求
	 * @param phoneNumber 手机号码
	 * @param needShow 是否需要显示
	 */
	private void getUserSystem(String phoneNumber, final boolean needShow) {
		HashMap<String, String> initialRequestHeader = new HashMap<>();
		// Cookies are cleared so the system query does not carry a previous session.
		APPRestClient.clearCookies();
		JSONObject requestDataObj = new JSONObject();
		try {
			requestDataObj.put("phoneNumber", phoneNumber);
		} catch (Exception e) {}

		APPRestClient.get(OverallSituationData.getUrl("/xhdl-e/api/v1/user/system"), requestDataObj, new APPResponseHandler<SystemInfo>(SystemInfo.class) {
			@Override
			public void onSuccess(SystemInfo systemInfo) {
				// The list is shown first and then cached per phone and system name by
				// saveUserAllSystem.
				initProjectData(systemInfo.getData(), needShow);
				saveUserAllSystem(systemInfo.getData());
				if (m_pDialog != null) {
					m_pDialog.dismiss();
				}
			}

			@Override
			public void onFailure(String statusCode, String responseResult) {
				// Failures only show the server message; userSystemList keeps whatever the last
				// successful fetch left.
				if (!StringUtil.isEmpty(responseResult)) {
					PublicFunction.getToast(ELoginActivity.this, responseResult);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dismissDialog();
			}
		});
	}

	protected void confirmDialog(String messageString) {
		MyDialog.Builder builder = new MyDialog.Builder(this);

		builder.setTitle("提示");
		builder.setMessage(messageString);

		builder.setPositiveButton("确定", new DialogListener() {
			@Override
			public void onClick(DialogInterface dialog, String which) {
				dialog.dismiss();  // 隐藏弹窗
			}
		});

		builder.create().show();
	}


	/**
	 * 功能描述: 初始化系统数据
	 * @param projectArray 系统数据列表
	 * @param needShow 是否需要显示
	 */
	private void initProjectData(List<SystemModel> projectArray, boolean needShow) {
		// Hides the soft keyboard so the picker or dialog is not covered.
		Utils.hideSoftInput(getWindow().getDecorView(), 0);
		// 判断系统列表是否为空
		if(projectArray.size() == 0) {
			confirmDialog("未能获取应用使用权限");
			loginSystemSelect.setText("配网e+");
			userSystemList.clear();
			return;
		}

		LogUtils.d(TAG, "initProjectData 1 projectArray.size:" + projectArray.size());
		if(userSystemList != null) {
			userSystemList.clear();
		}
		userSystemList = new ArrayList<UserSystemBean>();
		int thirdNum = -1;
		// 循环添加系统列表
		for(int i = 0; i < projectArray.size(); i++) {
			SystemModel systemModel = projectArray.get(i);
			UserSystemBean bean = new UserSystemBean();
			String systemName = systemModel.getSystemName();
			// The first system becomes the label only while the label still shows the default
			// text.
			if(i == 0 && loginSystemSelect.getText().equals("配网e+")) {
				loginSystemSelect.setText(systemName);  // 显示系统列表第一个系统为登录系统
			}
			// pickerSelect follows the system whose tas5db matches loginSystemTas5DB; if several
			// match, the last one wins.
			if(systemModel.getTas5db().equals(loginSystemTas5DB)) {
				pickerSelect = i;
			}
			// A push project name is matched against system names here and, when found, overrides
			// the tas5db match below.
			if(!StringUtil.isEmpty(thirdProjectName) && systemName.equals(thirdProjectName)) {
				LogUtils.e("thirdNum", i + "");
				thirdNum = i;
			}
			boolean Tas5Way = true;  //是否tas5服务，传回的参数都是true
			String account = systemModel.getUserAccount();    // 登录账户名
			String tas5db = systemModel.getTas5db();    		  // data数据库名
			bean.setIndex(i);
			bean.setPhoneNumber(usePhoneET.getText().toString());
			bean.setProjectName(systemName);
			bean.setIsTas5(Tas5Way);
			bean.setUserName(account);
			bean.setTas5db(tas5db);
			userSystemList.add(bean);
			LogUtils.d(TAG, "initProjectData i:" + i);
		}

		// Example: systems A(db1), B(db2), C(db3) with loginSystemTas5DB db2 give pickerSelect 1;
		// a push name "C" then sets pickerSelect 2 and the label C.
		if(thirdNum != -1) {
			loginSystemSelect.setText(thirdProjectName);
			pickerSelect = thirdNum;  // 三方推送认证的系统index
		}

		// The picker opens for a fetch started by typing, or for any fetch while the screen was
		// opened from a push message.
		if(needShow){
			showPickerView();
		}else{
			if(thirdPushPopupActivity){
				showPickerView();
			}
		}
	}

	/**
	 * 功能描述: 显示系统选择框
	 * @return void
	 */

	private void showPickerView() {
		final List<CheckData> projectNameList = new ArrayList<CheckData>();
		for(UserSystemBean systemBean : userSystemList) {
			projectNameList.add(new CheckData(systemBean.getProjectName(), systemBean.getIndex()));
			// When the label names a system, that system's index becomes pickerSelect, so the
			// dialog opens on what is shown.
			if(!Utils.isEmpty(loginSystemSelect.getText().toString()) &&
					!loginSystemSelect.getText().toString().equals("配网e+") &&
					systemBean.getProjectName().equals(loginSystemSelect.getText().toString())) {
				pickerSelect = systemBean.getIndex();
			}
		}
		// 选择项列表为空则不进行显示
		if(projectNameList.size() <= 0) {
			return;
		}

		// 默认选中项在列表中的位置
		int checkedIndex = 0;
		// 判断选择系统索引号是否合法
		if(pickerSelect > -1 && pickerSelect < projectNameList.size()) {
			for(int j = 0; j < projectNameList.size(); j++) {
				if(pickerSelect == projectNameList.get(j).getValue()) {
					projectNameList.get(j).setChecked(true);
					checkedIndex = j;
				}
			}
		}

		loginSystemSelect.setText(projectNameList.get(checkedIndex).getName());
		// 系统选择框弹出
		MyDialog.Builder builder = new MyDialog.Builder(ELoginActivity.this);
		// 确认按钮
		builder.setPositiveButton(
				"确认",
				new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog,
											String which) {
						dialog.dismiss();
						isPickerShow = false;
						// which is parsed as a position in projectNameList; this works because
						// each bean's index equals its position.
						pickerSelect = Integer.valueOf(which);
						loginSystemSelect.setText(projectNameList.get(pickerSelect).getName());
						projectNameList.get(pickerSelect).setChecked(true);

						// 获取该系统缓存的密码
						OverallSituationData.UserPW = dBxhdlHelper.queryUserPWMessage(usePhoneET.getText().toString() +
								projectNameList.get(pickerSelect).getName());
						if(!Utils.isEmpty(OverallSituationData.UserPW))
						{
							userPWET.setText(OverallSituationData.UserPW);  // 填充密码
						}
						else
						{
							userPWET.setText("");
						}
					}
				});

		// The checked position is passed as a string, and the confirm button receives the new
		// choice the same way.
		m_pDialog_sys = builder.createCheckBox("登录系统", false,
				String.valueOf(checkedIndex), projectNameList);
		m_pDialog_sys.setCancelable(true);
		m_pDialog_sys.setCanceledOnTouchOutside(true);
		m_pDialog_sys.showPermissionCheck();
		hideBottomUIMenu();
	}


	/**
	 * 功能描述: 登录认证结果解析，获取账户校验后token及其他回参，保存本地，保存登录用户与系统信息，其中
	 * token作为业务参数，贯穿整个系统，跳转至主入口页面
	 * @param result 认证结果JSON
	 * @return void
	 */
	private void LoginResultAnalysisNew(JSONObject result) {
		JSONObject userMsg;
		try {
			// getJSONObject and getString throw when data, token, phoneNumber or userAccount are
			// missing, which ends in the catch toast and no navigation.
			userMsg = result.getJSONObject("data");
			if(userMsg != null)
			{
				OverallSituationData.Authorization = userMsg.getString("token");
				// Both REST clients build their headers from Authorization, so the token must be
				// stored before these calls.
				APPRestClient.setHttpHeader();  // 设置http头部
				APPRestClientLong.setHttpHeader();
				SharedHelper.getInstance().savePS("ISLOGIN", true);
				SharedHelper.getInstance().savePS("token", OverallSituationData.Authorization);
				// The avatar path is turned into a full URL before it is saved.
				String url = OverallSituationData.getUrl(userMsg.optString("userPhotoPath"));
				SharedHelper.getInstance().savePS("avatar", url);
				SharedHelper.getInstance().savePS("accessType", userMsg.optString("accessType"));
				OverallSituationData.thresholdStatus = userMsg.optInt("thresholdStatus");
				OverallSituationData.setIsHasTeleCtrl(userMsg.optBoolean("isHasTeleCtrl"));
				SharedHelper.getInstance().savePS("thresholdStatus", OverallSituationData.thresholdStatus);
				SharedHelper.getInstance().savePS("isHasTeleCtrl", OverallSituationData.getIsHasTeleCtrl());
				StatService.setUserId(this, SharedHelper.getInstance().readPS("accessType"));
				// Phone and account come from the server reply and replace the typed values before
				// loginUserData saves them.
				OverallSituationData.phoneNumber = userMsg.getString("phoneNumber");
				OverallSituationData.UserName = userMsg.getString("userAccount");
				loginUserData();    // 保存用户系统信息
				// 用手机号码绑定推送账号
				setJPushMessageToServer(OverallSituationData.phoneNumber);

				// 跳转至主入口页面
				Intent intent = new Intent(ELoginActivity.this, NewMainEntranceActivity.class);
				// The push payload goes to the main screen only when the pushed system is the one
				// just logged into.
				if(jpushTas5DB.equals(OverallSituationData.getTasDBStr())){
					//判断极光传递的系统是否是当前系统，如果是当前系统，则传递值，否则不传
					intent.putExtra("jPushExtra",jPushExtra);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				// Finishing removes the login screen so back from the main screen does not return
				// here.
				finish();
			}

		} catch (Exception e) {
			LogUtils.e(TAG, "LoginResultAnalysisNew JSONException:" + e.toString());
			// 用户认证成功登陆失败，提示用户重启应用
			PublicFunction.getToast(ELoginActivity.this, "认证失败,请重启应用后再试");
		}
	}

	/**
	 *
	 * 功能描述: 推送账号绑定
	 * @param alias 绑定账号（手机号码）
	 */
	private void setJPushMessageToServer(String alias) {
		// Returns early only when the alias is empty and isTas5() is false at the same time.
		if (TextUtils.isEmpty(alias) && !OverallSituationData.isTas5()) {
			LogUtils.e(TAG, "setJPushMessageToServer() alias is null");
			return;
		}
		// 绑定账号
		PushServiceFactory.getCloudPushService().bindAccount(alias,
				new CommonCallback() {
					@Override
					public void onSuccess(String s) {
						// 绑定成功
						LogUtils.e("!!!!!!!!!!!", "阿里推送绑定成功   " + s + "   ");
					}

					@Override
					public void onFailed(String s, String s1) {
						// 绑定失败
						LogUtils.e("!!!!!!!!!!!", "阿里推送绑定失败   " + s + "     " + s1);
					}
				});
	}

	/**
	 * 功能描述: 登录时出现进度条转圈转圈
	 * @param progressTip 进度条提示字符串
	 * @return void
	 */
	public void progressDialog(String progressTip) {
		// The dialog is created once with its first tip; while it exists, later calls keep the old
		// text. dismissDialog clears it so the next call builds a new one.
		if (loadProgress == null) {
			loadProgress = MyProgressBar.createDialog(this);
			loadProgress.setText(progressTip);
			loadProgress.setCancelable(true);
		}

		if (!loadProgress.isShowing()) {
			loadProgress.show();
		}

		// A watcher thread closes the progress dialog after 30 seconds if no request callback has
		// closed it.
		new Thread() {

			@Override
			public void run() {
				try {
					// 进度条阻止超过30秒
					Thread.sleep(30*1000L);
					// A screen that is already finishing is left alone.
					if(ELoginActivity.this.isFinishing())
						return; // 非正常情况，界面已退出
					if (loadProgress != null) {
						// 隐藏进度条
						loadProgress.dismiss();
						if(loadProgress != null)
						{
							loadProgress.cancel();
							loadProgress = null;
						}
						MyProgressBar.imageView.clearAnimation();
					}
				} catch (Exception e) {
					dismissDialog();
				}
			}
		}.start();
	}

	/**
	 * 功能描述: 隐藏正在验证用户信息进度条
	 * @return void
	 */
	private void dismissDialog() {
		// Clearing loadProgress lets progressDialog create a fresh dialog with a new tip next
		// time.
		if (loadProgress != null) {
			// 隐藏进度条
			loadProgress.dismiss();
			if(loadProgress != null)
			{
				loadProgress.cancel();
				loadProgress = null;
			}
			MyProgressBar.imageView.clearAnimation();
		}
	}
	/**
	 * 功能描述: 修改密码弹框
	 * @param messageStr 弹框显示内容
	 * @param phoneNumberStr 手机号码
	 * @param loginSystemSelectStr 系统名称
	 * @param accoutSID 登录系统账户
	 * @param tas5db data数据库名
	 */
	private void showPromptDialog(String messageStr, final String phoneNumberStr,
								  final String loginSystemSelectStr, final String accoutSID,
								  final String tas5db) {

		MyDialog.Builder builder = new MyDialog.Builder(ELoginActivity.this);
		builder.setTitle("提示");
		builder.setMessage(messageStr);
		builder.setPositiveButton(
				"确定",
				new DialogListener() {
					@Override
					public void onClick(DialogInterface dialog,
											String which) {
						// The phone, system name, account and tas5db are passed on so the
						// change-password screen can target that system.
						Intent intent = new Intent(ELoginActivity.this, ChangePWActivity.class);
						intent.putExtra("phoneNumber", phoneNumberStr);
						intent.putExtra("projectName", loginSystemSelectStr);
						intent.putExtra("account", accoutSID);
						intent.putExtra("tas5db", tas5db);
						ELoginActivity.this.startActivity(intent);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消", new DialogListener() {

			@Override
			public void onClick(DialogInterface dialog, String which) {
				dialog.dismiss();
			}
		});
		MyDialog dialog = builder.create2();
		// Touches outside are ignored; only the two buttons close this dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}


	/**
	 *
	 * 功能描述: 保存用户登录信息，包括登录手机号，密码，所选择系统以及用户缓存设置条件
	 */
	private void loginUserData() {
		// Login time is stored as epoch milliseconds in string form.
		Long loginTime = new Date().getTime();// 获取登陆时间
		int kVLongstation = 0;
		if (OverallSituationData.Linestation) {
			kVLongstation = 1;
		}

		int dGElecPrice = 0;
		if (OverallSituationData.getDGStation()) {
			dGElecPrice = 1;
		}

		UserLoginMessage userLoginMessage = new UserLoginMessage();
		userLoginMessage.setPhoneAndProject(OverallSituationData.phoneNumber
				+ OverallSituationData.ProjectDesc);
		userLoginMessage.setPhoneNumber(OverallSituationData.phoneNumber);
		userLoginMessage.setProjectName(OverallSituationData.ProjectDesc);
		userLoginMessage.setUserPW(OverallSituationData.UserPW);
		userLoginMessage.setUserName(OverallSituationData.UserName);
		userLoginMessage.setaORIDArray(OverallSituationData.AORIDArray);
		userLoginMessage.setKvLine(kVLongstation);
		userLoginMessage.setdGStation(dGElecPrice);
		userLoginMessage.setLoginTime(String.valueOf(loginTime));
		userLoginMessage.setUserLoginState(1);
		userLoginMessage.setIsTas5(OverallSituationData.getSystemWhich());
		userLoginMessage.setAccount(OverallSituationData.getSystemAccount());
		userLoginMessage.setTas5db(OverallSituationData.getTasDBStr());
		// 判断是否存过信息
		if (dBxhdlHelper.judgeUserMessage(OverallSituationData.phoneNumber
				+ OverallSituationData.ProjectDesc)) {
			dBxhdlHelper.deleteUserMessage(OverallSituationData.phoneNumber
					+ OverallSituationData.ProjectDesc);
		}

		// 存储登陆用户信息
		dBxhdlHelper.insertUserMessage(userLoginMessage);

		//刷新缓存系统与账号信息
		if (dBxhdlHelper.judgeUserSystem()) {
			dBxhdlHelper.deleteUserSystem();
		}
		dBxhdlHelper.insertUserSystem(OverallSituationData.getSystemWhich(),
				OverallSituationData.getSystemAccount(), OverallSituationData.getTasDBStr());
	}

	/**
	 * 功能描述: 保存用户所有系统
	 * @param projectArray 所有系统列表
	 */
	private void saveUserAllSystem(List<SystemModel> projectArray) {
		// 循环解析获取系统名称
		for(int i = 0; i < projectArray.size(); i++)
		{
			SystemModel systemModel = projectArray.get(i);
			String systemName = systemModel.getSystemName();
			String account = systemModel.getUserAccount();    // 登录账户名
			String tas5db = systemModel.getTas5db();    		  // data数据库名
			// 判断是否存过信息
			if (dBxhdlHelper.queryUserAllSystem(userPhoneStr + systemName)) {
				dBxhdlHelper.deleteUserAllSystem(userPhoneStr + systemName);
			}
			dBxhdlHelper.insertUserAllSystem(userPhoneStr + systemName, userPhoneStr,
					systemName, account, tas5db);
		}
	}

	/**
	 * 功能描述: 点击物理返回键，触发系统退出弹窗
	 * @return boolean
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 按下的如果是BACK，同时没有重复
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			MyDialog.Builder builder = new MyDialog.Builder(ELoginActivity.this);
			builder.setTitle("提示").setMessage("您是否要退出应用?");
			builder.setPositiveButton("确定", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String which) {
					// Above API 7 it moves to the home screen and kills the process; older levels
					// restart the package through ActivityManager.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
						Intent i = new Intent(Intent.ACTION_MAIN);
						i.addCategory(Intent.CATEGORY_HOME);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ELoginActivity.this.startActivity(i);
						// 退出程序
						System.exit(0);
					} else {
						ActivityManager am = (ActivityManager) ELoginActivity.this
								.getSystemService(Context.ACTIVITY_SERVICE);
						if (am != null) {
							am.restartPackage(ELoginActivity.this.getPackageName());
						}
					}
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogListener() {
				@Override
				public void onClick(DialogInterface dialog, String which) {

					dialog.dismiss();
				}
			});
			builder.create2().show();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 功能描述: 隐藏软键盘
	 *
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the soft keyboard of the focused view and
		// return its result.
		View currentfocus = getCurrentFocus();
		if (currentfocus != null) {
			return Utils.hideSoftInput(currentfocus, 0);
		}
		return super.onTouchEvent(event);
	}

}
