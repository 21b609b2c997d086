/*
 * Hosts the app's main screen: a bottom bar of four radio buttons switches between four web-page
 * fragments, each built from a path given to OverallSituationData.getHtmlUrl. At start-up,
 * initData reports the user id and checks for an update. It then opens a page named by a push
 * extra, and fetches the festival picture and the user's avatar path; a 401 from either fetch runs
 * refreshToken, which on success retries only getFestival. Web pages call into the activity
 * through public methods. choosePhoto starts a gallery → crop → upload chain, keeping the callback
 * names and WebView so the result can be returned as JavaScript. aiphone confirms a call and is
 * reopened from onRequestPermissionsResult.
 */
package com.example.xhdlsm;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.util.CommonUtil;
import com.example.util.GetImagePath;
import com.example.util.HttpUtils.APPResponseHandler;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.HttpUtils.APPRestClientLong;
import com.example.util.InterfacePhoto;
import com.example.util.LogUtils;
import com.example.util.OverallSituationData;
import com.example.util.PhotoAsyncTask;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.util.Utils;
import com.example.views.DialogListener;
import com.example.views.MyDialog;
import com.example.views.MyProgressBar;
import com.example.xhdlsm.fragment.DeviceFragment;
import com.example.xhdlsm.fragment.FaultFragment;
import com.example.xhdlsm.fragment.HomeFragment;
import com.example.xhdlsm.fragment.MineFragment;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class NewMainEntranceActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private static final String TAG = "MainEntranceActivity";
	public RadioGroup rg;
	private RadioButton rb_home, rb_fault, rb_device , rb_mine;
	private MyDialog m_pDialog;
	private HomeFragment homeFragment;
	private FaultFragment faultFragment;
	private DeviceFragment deviceFragment;
	private MineFragment mineFragment;
	/**
	 * Holds the buttons in the order home, fault, device, mine; changeTextColor indexes this list,
	 * so indexes 0–3 must keep this order.
	 */
	private List<RadioButton> rbList = new ArrayList<>();
	private MyProgressBar myProgressBar;

	@Override
	public int getContentLayout() {
		return R.layout.activity_main_entrance_new;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Clears the notification-entry flag each time the activity becomes visible, so it holds
		// for at most one start.
		if (SharedHelper.getInstance(this).readBooleanPS("is_enter_from_notification")) {
			SharedHelper.getInstance(this).savePS("is_enter_from_notification", false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		rg = (RadioGroup) this.findViewById(R.id.rg_bottom);
		rb_home = (RadioButton) this.findViewById(R.id.rb_home);
		rb_fault = (RadioButton) this.findViewById(R.id.rb_fault);
		rb_device = (RadioButton) this.findViewById(R.id.rb_device);
		rb_mine = (RadioButton) this.findViewById(R.id.rb_mine);
		rbList.add(rb_home);
		rbList.add(rb_fault);
		rbList.add(rb_device);
		rbList.add(rb_mine);
		myProgressBar = MyProgressBar.createDialog(this);
		// The fragments are built here in advance, so onClick rebuilds one only if its field has
		// become null.
		homeFragment = new HomeFragment(OverallSituationData.getHtmlUrl("home/content"));
		faultFragment = new FaultFragment(OverallSituationData.getHtmlUrl("fault/faultList"));
		deviceFragment = new DeviceFragment(OverallSituationData.getHtmlUrl("terminal/index"));
		mineFragment = new MineFragment(OverallSituationData.getHtmlUrl("mine/index"));
		rb_home.setOnClickListener(this);
		rb_device.setOnClickListener(this);
		rb_fault.setOnClickListener(this);
		rb_mine.setOnClickListener(this);
		// The click runs onClick, which shows homeFragment and colours index 0, so it must come
		// after the fragments and rbList are set up.
		rb_home.performClick();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent instead of the one that first started the
		// activity.
		setIntent(intent);
	}

	@Override
	protected void initData() {
		StatService.setUserId(this, SharedHelper.getInstance().readPS("accessType"));
		// Loads the name of the festival picture saved last time; getFestival compares the
		// server's name with it to decide whether to show the picture.
		OverallSituationData.PhotoPathUrl = helper.getFestivalMessage();
		MyApplication.updateApp.changeUpdateDialogContext(this);
		MyApplication.updateApp.CheckVersionStart(this);
		String jPushExtra = getIntent().getStringExtra("jPushExtra");
		if (!Utils.isEmpty(jPushExtra)) {
			// A malformed extra ends in the empty catch, so no page opens, but the two requests
			// after this block still run.
			try {
				JSONObject jsonObject = new JSONObject(jPushExtra);
				StringBuilder stringBuilder = new StringBuilder();
				if (jsonObject.optString("noticeType").equals("1")) {
					stringBuilder.append("fault/faultDetails");
				} else {
					stringBuilder.append("fault/searchSoe");
				}
				// Each key except url becomes a query parameter with a URI-encoded value, and the
				// string keeps a trailing '&'; for example {"noticeType":"1","id":"7"} gives
				// fault/faultDetails?noticeType=1&id=7& (key order follows the JSONObject's
				// iteration).
				Iterator iterator = jsonObject.keys();
				stringBuilder.append("?");
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					if (!"url".equals(key)) {
						stringBuilder.append(key + "=" + Uri.encode(jsonObject.getString(key)) + "&");
					}
				}
				Intent pushintent = new Intent();
				String url = OverallSituationData.getHtmlUrl(stringBuilder.toString());
				Log.e(TAG, jPushExtra);
				pushintent.putExtra("htmlUrl", url);
				// A noticeType of "1" opens WebCookieActivity with isDouble set; any other value,
				// or none, opens WebViewActivity.
				if (jsonObject.optString("noticeType").equals("1")) {
					pushintent.setClass(this, WebCookieActivity.class);
					pushintent.putExtra("isDouble", true);
				} else {
					pushintent.setClass(this, WebViewActivity.class);
				}
				startActivity(pushintent);
			} catch (Exception e) {

			}
		}
		getFestival();
		getUserAcatar();
	}

	/**
	 * Fetches the user's photo path and stores its absolute URL under "avatar". On a 401 it
	 * refreshes the token, but the retry after the refresh runs getFestival, not this request.
	 */
	private void getUserAcatar() {
		APPRestClient.get(OverallSituationData.getUrl("/xhdl-e/api/v1/user/photo"), null, new APPResponseHandler<JSONObject>(JSONObject.class) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					// A response without a data object makes optJSONObject return null; the
					// resulting NullPointerException is caught and printed, and nothing is saved.
					SharedHelper.getInstance().savePS("avatar", OverallSituationData.getUrl(jsonObject.optJSONObject("data").optString("userPhotoPath")));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errno, String errmsg) {
				if ("401".equals(errno)) {
					refreshToken();
				} else {
					PublicFunction.getToast(NewMainEntranceActivity.this, errmsg);
				}
			}
		});
	}

	/**
	 * Records the device id, then fetches the festival picture name. The dialog opens only when no
	 * name is saved or the new name differs, ignoring case.
	 */
	private void getFestival() {
		OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);
		APPRestClient.get(OverallSituationData.getUrl("/xhdl-e/api/v1/festival"), null, new APPResponseHandler<JSONObject>(JSONObject.class) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					String photo = jsonObject.getJSONObject("data").getString("photo");
					if (TextUtils.isEmpty(OverallSituationData.PhotoPathUrl) || !OverallSituationData.PhotoPathUrl.equalsIgnoreCase(photo)) {
						// The image URL is BaseSreverWhich + "XHMonitoringServer/" + photo; for
						// example, photo "a.png" gives <base>XHMonitoringServer/a.png. The fixed
						// string "text" is used as the dialog message.
						openFestival(OverallSituationData.BaseSreverWhich + "XHMonitoringServer/" + photo, "text");
						Log.e("NewMainActivity", OverallSituationData.BaseSreverWhich + "XHMonitoringServer/" + photo);
						// The name is saved as soon as the download starts, so the same picture is
						// not offered on the next launch even if its download fails.
						helper.updataFestivalMessage(photo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String errno, String errmsg) {
				if ("401".equals(errno)) {
					refreshToken();
				} else {
					PublicFunction.getToast(NewMainEntranceActivity.this, errmsg);
				}
			}
		});
	}

	/**
	 * Runs on a new thread because OkHttp's execute() blocks. It sends the current Authorization
	 * and expects JSON whose "data" field is the new token; an unsuccessful response or any
	 * exception ends the attempt with no retry.
	 */
	private void refreshToken() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OkHttpClient okHttpClient = new OkHttpClient();
					Response response = okHttpClient.newCall(new Request.Builder().url(OverallSituationData.getUrl("/xhdl-e/api/v1/token")).
							addHeader("Authorization", OverallSituationData.Authorization).get().build()).execute();
					if (response.isSuccessful()) {
						String newToken = new JSONObject(response.body().string()).getString("data");
						// Only a new token sends getFestival again; an empty one ends the renewal.
						if (!Utils.isEmpty(newToken)) {
							OverallSituationData.Authorization = newToken;
							// Both REST clients are told to reset their headers after
							// Authorization changes, before the retried request goes out.
							APPRestClient.setHttpHeader();
							APPRestClientLong.setHttpHeader();
							// getFestival makes UI calls, so it is posted back to the main thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getFestival();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Downloads the image with PhotoAsyncTask; the dialog is built and shown only when the task
	 * passes a bitmap to setPhoto.
	 */
	private void openFestival(String url, String title) {
		LogUtils.d(TAG, "openFestival url" + url);
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setMessage(title);
		PhotoAsyncTask task = new PhotoAsyncTask();
		task.execute(url);
		task.setInterfacePhoto(new InterfacePhoto() {
			@Override
			public void setPhoto(Bitmap bitmap) {
				builder.createFestival(bitmap).showFestival();
			}
		});
	}

	/**
	 * 打开后台管理页面
	 */
	private void openBackgroundPermission() {
		// Opens a vendor permission-editor screen for this package, then records
		// prompt_open_permission as true.
		Intent intent = new Intent();
		intent.setAction("miui.intent.action.APP_PERM_EDITOR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("extra_pkgname", getApplicationContext().getPackageName());
		startActivity(intent);
		SharedHelper.getInstance(getApplicationContext()).savePS("prompt_open_permission", true);
	}

	@Override
	public void onClick(View v) {
		// Each tab rebuilds its fragment if the field is null, hands it to changeFragment with
		// both flags false, and highlights its index in rbList.
		switch (v.getId()) {
		case R.id.rb_device:
			if (deviceFragment == null) {
				deviceFragment = new DeviceFragment(OverallSituationData.getHtmlUrl("terminal/index"));
			}
			changeFragment(deviceFragment, false, false);
			changeTextColor(2);
			break;
		case R.id.rb_fault:
			if (faultFragment == null) {
				faultFragment = new FaultFragment(OverallSituationData.getHtmlUrl("fault/faultList"));
			}
			changeFragment(faultFragment, false, false);
			changeTextColor(1);
			break;
		case R.id.rb_home:
			if (homeFragment == null) {
				homeFragment = new HomeFragment(OverallSituationData.getHtmlUrl("home/content"));
			}
			changeFragment(homeFragment, false, false);
			changeTextColor(0);
			break;
		case R.id.rb_mine:
			if (mineFragment == null) {
				mineFragment = new MineFragment(OverallSituationData.getHtmlUrl("mine/index"));
			}
			changeFragment(mineFragment, false, false);
			changeTextColor(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets every button to black first, then gives only the selected one the uncheck_text colour;
	 * i must be 0–3.
	 */
	private void changeTextColor(int i) {
		for (int j = 0; j < rbList.size(); j++) {
			rbList.get(j).setTextColor(getResources().getColor(R.color.black));
		}
		rbList.get(i).setTextColor(getResources().getColor(R.color.uncheck_text));
	}

	/**
	 * These request codes tell onActivityResult whether a result comes from the gallery pick or
	 * from the crop screen.
	 */
	private static final int CHOOSE_PHOTO_REQUEST_CODE = 0;
	private static final int CLIP_PHOTO_BY_SELF_REQUEST_CODE = 3;

	/**
	 * headClipFile is where the crop screen writes its output, and it is read back after cropping.
	 * avatarS and avatarF name the page's success and failure JavaScript functions, which are
	 * called in avatarWeb.
	 */
	private File headClipFile;
	private String avatarS;
	private String avatarF;
	private WebView avatarWeb;
	public static final String HEAD_ICON_DIC = Environment.getExternalStorageDirectory() + File.separator + "xhdl";
	private String headFileNameStr = "headIcon.png";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		switch (requestCode) {
		case CHOOSE_PHOTO_REQUEST_CODE:
			LogUtils.i("TAG", "从相册选取照片后返回....");
			{
				if (resultCode == RESULT_OK && data != null) {
					String filePath = "";
					Uri originalUri = data.getData();
					LogUtils.i("TAG", "originalUri : " + originalUri);
					if (originalUri != null) {
						// GetImagePath turns the returned content URI into a file path; a null or
						// empty path stops the chain before cropping.
						filePath = GetImagePath.getPath(this, originalUri);
					}
					LogUtils.i("TAG", "filePath : " + filePath);
					if (filePath != null && filePath.length() > 0) {
						clipPhotoBySelf(filePath);
					}
				}
			}
			break;
		case CLIP_PHOTO_BY_SELF_REQUEST_CODE:
			LogUtils.i("TAG", "从自定义切图返回..........");
			if (resultCode == RESULT_OK) {
				// Decodes the cropped file and posts it as a Base64 PNG in userPhotoBase64; on
				// success, the absolute photo URL is saved under "avatar" as in getUserAcatar.
				Bitmap bitmap = BitmapFactory.decodeFile(headClipFile.getAbsolutePath());
				String photoBase64 = bitmapToBase64(bitmap);
				Log.e("bitmapToBase64", photoBase64);
				JSONObject requestBody = new JSONObject();
				try {
					requestBody.put("userPhotoBase64", photoBase64);
					APPRestClient.post(OverallSituationData.getUrl("/xhdl-e/api/v1/user/photo"), requestBody.toString(), new APPResponseHandler<JSONObject>(JSONObject.class) {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							try {
								// Adds the absolute URL to the response so that the page receives
								// javascript:<avatarS>({...,"url":"..."}) with the server's data
								// as well.
								jsonObject.put("url", OverallSituationData.getUrl(jsonObject.optJSONObject("data").optString("userPhotoPath")));
								SharedHelper.getInstance().savePS("avatar", OverallSituationData.getUrl(jsonObject.optJSONObject("data").optString("userPhotoPath")));
								if (avatarWeb != null) {
									avatarWeb.loadUrl("javascript:" + avatarS + "(" + jsonObject.toString() + ")");
								}
							} catch (Exception e) {
								avatarWeb.loadUrl("javascript:" + avatarF + "('" + "设置失败" + "')");
							}
						}

						@Override
						public void onFailure(String errno, String errmsg) {
							// pass the message as a quoted JS string literal
							avatarWeb.loadUrl("javascript:" + avatarF + "(" + JSONObject.quote(errmsg) + ")");
						}
					});
				} catch (Exception e) {
				}
			} else {
				LogUtils.i("TAG", "onActivityResult()---resultCode : " + resultCode);
			}
			break;
		}
	}

	/**
	 * Returns null for a null bitmap or an IOException. PNG compression is lossless, so the
	 * quality value of 100 has no effect.
	 */
	private String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				// NO_PADDING drops the trailing '='; because NO_WRAP is not set, Android's Base64
				// also inserts a newline every 76 characters.
				result = Base64.encodeToString(bitmapBytes, Base64.NO_PADDING);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 点击屏幕，使软键盘隐藏
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When a view has focus, the event is consumed by hiding the keyboard, and the result of
		// hideSoftInput is returned instead of the default handling.
		View v = getCurrentFocus();
		if (null != v) {
			return Utils.hideSoftInput(v, 0);
		} else {
			return super.onTouchEvent(event);
		}
	}
	/**
	 * Kept so onRequestPermissionsResult can reopen the call dialog with the same number.
	 */
	String phoneNum = "";
	/**
	 * Shows a confirmation dialog; OK with a non-empty number calls at once below Android M. On M
	 * and above, it calls only if CALL_PHONE is already granted; otherwise it requests the
	 * permission with request code which, and the call happens only after the dialog is reopened.
	 */
	public void aiphone(String phone_number,int which){
		this.phoneNum=phone_number;
		MyDialog.Builder builder = new MyDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("请确认是否开启拨打电话权限");
		builder.setPositiveButton("确定", new DialogListener() {
			public void onClick(DialogInterface dialog, String content) {
				if(phone_number !=null && !phone_number.equals("")){
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if(checkReadPermission(
								Manifest.permission.CALL_PHONE,which)){//CALL_PHONE
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone_number));
						    startActivity(intent);
						 }
						}else{
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone_number));
					startActivity(intent);
						}
				}
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogListener() {
			public void onClick(final DialogInterface dialog, String content) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	private void getAppDetailSettingIntent() {
		Intent localIntent = new Intent();
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// On Gingerbread and later this opens the system's app-details page for this package; on
		// Froyo or earlier it uses the older settings class with the package name as an extra.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(localIntent);
	}
	/**
	 * Returns true when the permission is already granted; otherwise it requests it with whatnum
	 * as the request code and returns false, and the answer arrives later in
	 * onRequestPermissionsResult.
	 */
	public boolean checkReadPermission(String permission,int whatnum) {
		boolean flag = true;
	if (ContextCompat.checkSelfPermission(this, permission)!= PackageManager.PERMISSION_GRANTED) {
	ActivityCompat.requestPermissions(this,new String[]{permission},whatnum);
				flag = false;
			}
		return flag;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 1 and 2 reopen the call dialog with the saved number, whatever the user answered.
		// Code 3 shows a storage dialog whose OK opens the gallery if the permission is granted;
		// if it is not, OK requests it again and also opens the app-details settings.
		if (requestCode == 1) {
			aiphone(phoneNum, 1);
		} else if (requestCode == 2) {
			aiphone(phoneNum, 1);
		} else if (requestCode == 3) {
			MyDialog.Builder builder = new MyDialog.Builder(this);
			builder.setTitle("温馨提示");
			builder.setMessage("请确认是否开启相册读取权限");
			builder.setPositiveButton("确定", new DialogListener() {
				public void onClick(DialogInterface dialog, String content) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkReadPermission(
								Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) {
							goPhoto();
						} else {
							getAppDetailSettingIntent();
						}
					} else {
						goPhoto();
					}
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogListener() {
				public void onClick(final DialogInterface dialog, String content) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Saves the page's callbacks and WebView before the gallery opens, so the upload result can be
	 * sent back to them. If external storage is not mounted, nothing starts.
	 */
	public void choosePhoto(String avatarS, String avatarF, WebView avatarWeb) {
		this.avatarS = avatarS;
		this.avatarF = avatarF;
		this.avatarWeb = avatarWeb;
		headClipFile = new File(HEAD_ICON_DIC, headFileNameStr);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否存在
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PHOTO_REQUEST_CODE);//系统相册
		}
	}

	/**
	 * If storage permission is missing, it may show a toast and requests it with code 3, which
	 * onRequestPermissionsResult handles; if granted, it opens the gallery at once.
	 */
	private void checkPermissionSTORAGE(){
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Toast.makeText(this,"请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
			}
			// 申请授权。
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
		}else {
			// 有读写的权限
			LogUtils.e(TAG, "checkPermissionSTORAGE: 已经授权！");
			try {
				goPhoto();
			}catch (Exception e){
				LogUtils.e(TAG, "checkPermissionSTORAGE Exception:"+e.toString());
			}
		}
	}

	/**
	 * Starts the same gallery pick as choosePhoto but leaves the saved callback names and WebView
	 * unchanged.
	 */
	private void goPhoto() {
		headClipFile = new File(HEAD_ICON_DIC, headFileNameStr);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//判断SD卡是否存在
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_PHOTO_REQUEST_CODE);
		}
	}

	/**
	 * Passes the source path and the headClipFile target to the crop screen; its result returns
	 * under CLIP_PHOTO_BY_SELF_REQUEST_CODE.
	 */
	protected void clipPhotoBySelf(String originalImagePath) {
		Intent intent = new Intent(this, ClipPictureActivity.class);
		intent.putExtra ("image_path_original", originalImagePath);	//需要裁剪的原图路径
		intent.putExtra ("image_path_after_crop", headClipFile.getAbsolutePath());//裁剪后的图片全路径
		startActivityForResult(intent, CLIP_PHOTO_BY_SELF_REQUEST_CODE);
	}
}
