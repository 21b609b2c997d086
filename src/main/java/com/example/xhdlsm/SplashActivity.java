/*
 * Decides where the app goes at launch and holds a chain of runtime permission requests. onCreate
 * reads the saved user row from the local database into OverallSituationData, stores the saved
 * token there and sets up the HTTP client headers. It then picks one of three routes. A launch
 * intent carrying a "jPushExtra" JSON payload is matched against the logged-in user and saved
 * credentials, then sent to the main or login screen. A saved login with a token goes through
 * initParam to the main screen. Anything else goes to login. Every route that navigates finishes
 * this activity. The permission chain asks for storage, location, phone and phone state in turn,
 * and onRequestPermissionsResult decides whether to move to the next step or show a warning
 * dialog.
 */
package com.example.xhdlsm;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.example.db.DBxhdlHelper;
import com.example.util.CommonUtil;
import com.example.util.HttpUtils.APPRestClient;
import com.example.util.HttpUtils.APPRestClientLong;
import com.example.util.LogUtils;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.util.Utils;
import com.example.views.DialogListener;
import com.example.views.MyDialog;
import com.example.xhdlsm.model.UserLoginMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页
 */
public class SplashActivity extends Activity implements View.OnClickListener {
    public static final String TAG = "SplashActivity";
    /**
     * Set in onCreate: true when the value saved under "spalsLogo" equals the current versionName.
     */
    private boolean isStrkey = false;
    /**
     * Raw push payload from the launch intent, copied unchanged into the "jPushExtra" extra by
     * enterLoginActivity and enterMainActivity.
     */
    private String jPushExtra;
    private ViewPager viewPager;
    private ViewGroup group;
    private ImageView[] imageViews;
    private Button btnEnter;
    private Context mContext;
    /**
     * Filled from PackageManager in onCreate and saved under "spalsLogo". If the package lookup
     * fails it keeps its initial value.
     */
    String versionName = "";
    private SharedHelper sh;
    private boolean isLogin;
    private ArrayList<ImageView> mImgViewList;
    public static long time1;
    public static long time2;
    public static long time3;
    public static long time4;
    private DBxhdlHelper dBxhdlHelper;
    /**
     * One row of stored user values. Positions 1 to 4 feed the globals in onCreate, and
     * isCurrentLoginSystem reads positions 12 and 13 from a fresh query.
     */
    private List<String> userListMsg = new ArrayList<String>();
    /**
     * Reset to false in onCreate and onResume.
     */
    private boolean isEntry = false;
    /**
     * Reset to false in onCreate and onResume, and set to true just before finishing when the
     * cancel text is tapped.
     */
    private boolean isCancel = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        mContext = this;
        OverallSituationData.AppVersion = Utils.getVersionName(getApplicationContext());
        OverallSituationData.AndroidVersion = android.os.Build.VERSION.RELEASE;

        sh = SharedHelper.getInstance(mContext);
        isEntry = false;
        isCancel = false;

        String strkey = sh.readPS("spalsLogo"); // 保存标识

        try {
            versionName = this.getPackageManager().
                    getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "onCreate() NameNotFoundException : " + e.toString());
        }

        LogUtils.d(TAG, "onCreate strkey:-" + strkey + "- versionName:-" + versionName + "-");
        // Compared after the package lookup, so a failed lookup compares the saved key against the
        // fallback versionName.
        isStrkey = versionName.equals(strkey); // 保存标识

        TextView tv_login_text = (TextView) findViewById(R.id.tv_login_text);
        TextView tv_login_cancel = (TextView) findViewById(R.id.tv_login_cancel);
        tv_login_cancel.setOnClickListener(this);
        // Both views start hidden, but the cancel view keeps its click listener, which onClick
        // handles.
        tv_login_text.setVisibility(View.GONE);
        tv_login_cancel.setVisibility(View.GONE);

        // Defaults to false when no value has been saved, which sends a first launch to the login
        // branch.
        isLogin = SharedHelper.getInstance().readBooleanPS("ISLOGIN", false);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        group = (ViewGroup) findViewById(R.id.viewGroup);
        btnEnter = (Button) findViewById(R.id.btn_enter);
        btnEnter.setOnClickListener(this);

        dBxhdlHelper = new DBxhdlHelper(this);
        userListMsg = dBxhdlHelper.queryUserDescMessage();
        // The size check guards get(4). With five or more entries, index 1 is the phone number, 2
        // the project description, 3 the password and 4 the user name. With fewer entries the
        // globals keep whatever values they already had.
        if (userListMsg.size() > 4) {
            OverallSituationData.phoneNumber = userListMsg.get(1);
            OverallSituationData.ProjectDesc = userListMsg.get(2);
            OverallSituationData.UserName = userListMsg.get(4);
            OverallSituationData.UserPW = userListMsg.get(3);
        }
        Intent intent = getIntent();
        // Stored in the global before the two header setup calls below, so both clients are set up
        // after the token is in place.
        OverallSituationData.Authorization = SharedHelper.getInstance().readPS("token");
        // 设置每个http请求里面添加头部 参数
        APPRestClient.setHttpHeader();
        APPRestClientLong.setHttpHeader();
        // A non-null "jPushExtra" extra takes priority over the saved-login check, so a push
        // launch never reaches initParam.
        if (intent != null && intent.getStringExtra("jPushExtra") != null) {
            Log.e(TAG, intent.getStringExtra("jPushExtra"));
            jPushExtra = intent.getStringExtra("jPushExtra");
            // Replaces the helper created above, and all later queries in this activity go through
            // this instance.
            dBxhdlHelper = new DBxhdlHelper(this);
            try {
                // getString throws JSONException when "tas5db", "userAccount" or "noticeType" is
                // missing. The catch only prints the trace, so onCreate then starts no other
                // activity.
                JSONObject extraObject = new JSONObject(jPushExtra);
                String systemAddress = extraObject.getString("tas5db");
                String userAccount = extraObject.getString("userAccount");
                String noticeType = extraObject.getString("noticeType");
                LogUtils.e("MyMessage", extraObject.toString());
                // 判断在推送消息中的产品和用户是否为当前登录的产品和用户,如果是进入主界面,如果不是,则看Activity的栈中是否有MainActivity的存在
                if (isCurrentLoginSystem(systemAddress, userAccount)) {// 如果是当前的登录产品 和用户名则直接进入主页
                    LogUtils.e("MyMessage", "1");
                    changeCountLogin(SplashActivity.this, systemAddress, userAccount, true, noticeType);
                } else {
                    if (hasLoginSystem(systemAddress, userAccount)) {// 有保存的登录信息
                        if (MyApplication.openActivityCount > 0) {// 说明Activity的栈中有MainActivity的存在，直接进入登录界面
                            LogUtils.e("MyMessage", "2");
                            enterLoginActivity(SplashActivity.this, false, systemAddress, userAccount, noticeType);
                        } else {// Activity栈中不存在MainActivity,先登录,然后再进入主页
                            LogUtils.e("MyMessage", "3");
                            changeCountLogin(SplashActivity.this, systemAddress, userAccount, false, noticeType);
                        }
                    } else {// 没有保存的登录信息
                        if (MyApplication.openActivityCount > 0) {// 说明Activity的栈中有MainActivity的存在，直接进入登录界面
                            LogUtils.e("MyMessage", "4");
                            enterLoginActivity(SplashActivity.this, false, systemAddress, userAccount, noticeType);
                        } else {// Activity栈中不存在MainActivity,直接进入登录界面
                            LogUtils.e("MyMessage", "5");
                            enterLoginActivity(SplashActivity.this, false, systemAddress, userAccount, noticeType);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (isLogin && !Utils.isEmpty(OverallSituationData.Authorization)) {
            initParam();
        } else {
            // finish() does not stop this method, so the version key is still saved on the next
            // line.
            startActivityClass(ELoginActivity.class, false);
            sh.savePS("spalsLogo", versionName);
        }
    }

    /**
     * 判断是否是当前登录的用户
     *
     * @param systemAddress
     * @param userName
     * @return boolean
     */
    private boolean isCurrentLoginSystem(String systemAddress, String userName) {
        // Result starts as false and becomes true only when both the tenant and the account match.
        boolean isCurrentSystem = false;
        List<String> userDescMessage = dBxhdlHelper.queryUserDescMessage();
        // Needs at least 14 entries so that get(13) below is in range. A null or shorter list
        // means no current user, and the method returns false.
        if (null == userDescMessage || userDescMessage.size() <= 13) {
            return false;
        }
        // 当前登录用户的租户号
        String tenantsAccount = dBxhdlHelper.queryUserDescMessage().get(13);
        // 当前登录用户的账号
        String account = dBxhdlHelper.queryUserDescMessage().get(12);
        // TextUtils.equals treats two nulls as equal. For example, push values "A"/"u1" against
        // row[13]="A" and row[12]="u1" give true.
        if (TextUtils.equals(systemAddress, tenantsAccount) && TextUtils.equals(userName, account)) {
            isCurrentSystem = true;
        }
        LogUtils.d(TAG, "isCurrentSystem = " + isCurrentSystem);
        return isCurrentSystem;
    }

    /**
     * 切换登录
     *
     * @param activity
     * @param systemAddress
     * @param userAccount
     */
    private void changeCountLogin(Context activity, String systemAddress, String userAccount, boolean enterMain, String noticeType) {
        // Looks up the stored login for this tenant and account. When none exists the method
        // returns without navigating, so the splash stays on screen.
        UserLoginMessage userLoginMessage = getUserLoginMessage(systemAddress, userAccount);// 获取用户的登陆信息--用于免密登录的
        Log.e(TAG, String.valueOf(userLoginMessage));
        if (userLoginMessage == null) {
            return;
        }
        // With no network the user is always sent to the login screen, even when enterMain is
        // true.
        if (!PublicFunction.isNetworkConnected(activity)) {
            // Called from onCreate on the UI thread, so runOnUiThread runs the toast immediately.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PublicFunction.getToast(SplashActivity.this, "网络异常,请检查网络");
                }
            });
            enterLoginActivity(activity, false, systemAddress, userAccount, noticeType);
            return;
        }
        if (enterMain) {
            enterMainActivity(activity, false, systemAddress, userAccount, noticeType);
        } else {
            enterLoginActivity(activity, false, systemAddress, userAccount, noticeType);
        }
    }


    /**
     * 跳转到登录界面
     */
    private void enterLoginActivity(Context activity, boolean hasLoginSystem, String systemAddress, String userName, String noticeType) {
        // Every caller here passes hasLoginSystem as false and this activity as the context. The
        // project name is looked up from the database for the pushed tenant and account.
        Intent intent = new Intent(this, ELoginActivity.class);
        String projectName = getUserAllSystemMessage(systemAddress, userName);
        LogUtils.e("userLoginMessage", projectName);
        intent.putExtra("projectName", projectName);
        intent.putExtra("hasLoginSystem", hasLoginSystem);
        intent.putExtra("thirdPushPopupActivity", true);
        intent.putExtra("tas5db", systemAddress);
        intent.putExtra("userAccount", userName);
        intent.putExtra("jPushExtra",jPushExtra);
        // NEW_TASK with CLEAR_TASK replaces the whole existing task with the login screen, so Back
        // cannot return to any earlier screen. finish() then closes the splash.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        finish();
    }

    /**
     * 跳转到主页
     */
    private void enterMainActivity(Context activity, boolean hasLoginSystem, String systemAddress,
                                   String userName, String noticeType) {
        // Builds the same extras as enterLoginActivity but targets NewMainEntranceActivity, again
        // clearing the existing task.
        Intent intent = new Intent(this, NewMainEntranceActivity.class);
        String projectName = getUserAllSystemMessage(systemAddress, userName);
        LogUtils.e("userLoginMessage", projectName);
        intent.putExtra("projectName", projectName);
        intent.putExtra("hasLoginSystem", hasLoginSystem);
        intent.putExtra("thirdPushPopupActivity", true);
        intent.putExtra("tas5db", systemAddress);
        intent.putExtra("userAccount", userName);
        intent.putExtra("jPushExtra",jPushExtra);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        finish();
    }

    /**
     * 获取保存的项目名称
     *
     * @return String
     */
    private String getUserAllSystemMessage(String systemAddress, String userName) {
        return dBxhdlHelper.queryProjectName(systemAddress, userName);
    }

    /**
     * 获取用户的登陆信息--用于免密登录的
     *
     * @param systemAddress
     * @param userName
     * @return UserLoginMessage
     */
    private UserLoginMessage getUserLoginMessage(String systemAddress, String userName) {
        return dBxhdlHelper.queryUserLoginMessage(systemAddress, userName);
    }

    /**
     * 判断是否有保存的登录信息
     *
     * @param systemAddress
     * @param userName
     * @return boolean
     */
    private boolean hasLoginSystem(String systemAddress, String userName) {
        // Runs the same query as getUserLoginMessage, so the database is read again when
        // changeCountLogin follows.
        return dBxhdlHelper.queryUserLoginMessage(systemAddress, userName) != null;
    }


    @Override
    public void onClick(View v) {
        // Both branches close this activity.
        switch (v.getId()) {
            case R.id.btn_enter:
                // Saves the version key here, and initParam saves it again after navigating.
                sh.savePS("spalsLogo", versionName);
                initParam();
                break;
            case R.id.tv_login_cancel:
                // Opens the main screen in a cleared task, skipping initParam, so the globals set
                // there are not refreshed on this path.
                Intent intent = new Intent(this, NewMainEntranceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                isCancel = true;
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d(TAG, "onResume");
        isEntry = false;
        isCancel = false;
        // isFormal is static, so this value is shared by every instance of the activity.
        isFormal = 1;
    }

    /**
     * When waitBeforeFinish is true, the calling thread sleeps 500 ms after startActivity and before finish. On
     * the main thread this blocks the UI for that time.
     */
    private void startActivityClass(Class<?> cls, boolean waitBeforeFinish) {
        // Always finishes the splash after starting the target, whether or not it waits first.
        startActivity(new Intent(this, cls));
        if (waitBeforeFinish) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /**
     * Serves the image views in mImgViewList by position. Each view is its own page key, so
     * isViewFromObject can compare by identity.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mImgViewList.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImgViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImgViewList.get(position));
            return mImgViewList.get(position);
        }
    };
    private static int isFormal;

    /**
     * 初始化用户基础数据
     */
    private void initParam() {
        // Reloads the token, the StatService user id from "accessType", the threshold status and
        // the remote-control flag. The headers are then set up again so they follow these values.
        OverallSituationData.Authorization = SharedHelper.getInstance().readPS("token");
        StatService.setUserId(this, SharedHelper.getInstance().readPS("accessType"));
        OverallSituationData.thresholdStatus = SharedHelper.getInstance().readIntPS("thresholdStatus");
        OverallSituationData.setIsHasTeleCtrl(SharedHelper.getInstance().readBooleanPS("isHasTeleCtrl"));
        APPRestClient
                .setHttpHeader();
        APPRestClientLong.setHttpHeader();
        // Waits 500 ms before finishing, which blocks the UI thread when reached from onCreate or
        // onClick. The version key is saved after the finish call.
        startActivityClass(NewMainEntranceActivity.class, true);
        sh.savePS("spalsLogo", versionName);

    }


    /**
     * 检查权限是否授权 ：WRITE_EXTERNAL_STORAGE
     */
    private void checkPermissionSTORAGE() {
        // First step of the chain. Request codes 1 to 4 match the branches in
        // onRequestPermissionsResult. The rationale toast appears only when the system reports
        // that the user has already refused once.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            LogUtils.e(TAG, "checkPermissionSTORAGE: 已经授权！");
            // 再去执行下一个权限申请中
            checkPermissionLOCATION();
        }
    }

    private void checkPermissionLOCATION() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        } else {
            LogUtils.e(TAG, "checkPermissionLOCATION: 已经授权！");
            // The phone step runs only on API 23 or higher and only when no device identifier has
            // been stored yet. Otherwise the chain stops after location.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (TextUtils.isEmpty(OverallSituationData.macAddressStr)) {
                    checkPermissionPhone();
                }
            }
        }
    }

    private void checkPermissionPhone() {
        // Third step. If granted, it moves on to the phone-state step.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CALL_PHONE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 3);
        } else {
            LogUtils.e(TAG, "checkPermissionSTORAGE: 已经授权！");
            // 去执行下一个权限申请
            checkPermissionState();
        }
    }

    private void checkPermissionState() {
        // Last step. When the permission is already granted it only logs, and macAddressStr is not
        // filled here. The identifier is read only in the code-4 result branch.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_PHONE_STATE)) {
                Toast.makeText(this, "请开通相关权限，否则无法正常使用本应用！", Toast.LENGTH_SHORT).show();
            }
            // 申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 4);
        } else {
            LogUtils.e(TAG, "checkPermissionState: 已经授权！");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each branch checks the permission again with checkSelfPermission instead of reading
        // grantResults. Codes 1 and 2 are required and their dialog offers exit, while codes 3 and
        // 4 are optional and their negative button only dismisses.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {//存储权限
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("存储权限为必须权限，若不开启则程序无法继续使用。");
                builder.setPositiveButton("开启", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        // 开启后再次申请权限
                        checkPermissionSTORAGE();
                        dialog.dismiss();
                    }
                }).setNegativeButton("退出", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        exit();
                        dialog.dismiss();
                    }
                });
                // The dialog cannot be dismissed with Back, so the user must pick retry or exit.
                // It is shown only while the activity is not finishing.
                Dialog alertDialog = builder.create2(false);
                alertDialog.setCancelable(false);
                if (!isFinishing()) {
                    alertDialog.show();
                }
            } else {
                // On a grant the chain continues with location, but only on API 23 or higher.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionLOCATION();
                }
            }
        }
        if (requestCode == 2) {//定位权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    MyDialog.Builder builder = new MyDialog.Builder(this);
                    builder.setTitle("警告");
                    builder.setMessage("定位权限为必须权限，若不开启则程序无法继续使用。");
                    builder.setPositiveButton("开启", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String value) {
                            // 开启后再次申请权限
                            checkPermissionLOCATION();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("退出", new DialogListener() {
                        @Override
                        public void onClick(DialogInterface dialog, String value) {
                            exit();
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialog = builder.create2(false);
                    alertDialog.setCancelable(false);
                    if (!isFinishing()) {
                        alertDialog.show();
                    }
                } else {
                    // A location grant leads to the phone request here without checking
                    // macAddressStr, unlike checkPermissionLOCATION.
                    checkPermissionPhone();
                }
            }
        }
        if (requestCode == 3) {//电话权限
            // Warns only while no device identifier is stored. If one already exists, the chain
            // moves on even when the permission was refused.
            if (TextUtils.isEmpty(OverallSituationData.macAddressStr)
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("电话权限若不开启，会影响部分功能模块的正常运行。");
                builder.setPositiveButton("开启", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        // 开启后再次申请权限
                        checkPermissionPhone();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        dialog.dismiss();
                    }
                });
                Dialog alertDialog = builder.create2(false);
                alertDialog.setCancelable(false);
                if (!isFinishing()) {
                    alertDialog.show();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionState();
                }
            }
        }
        if (requestCode == 4) {//获取手机状态权限
            // Same condition as code 3. When it fails, for example after a grant or when an
            // identifier already exists, the else branch reads the identifier again.
            if (TextUtils.isEmpty(OverallSituationData.macAddressStr)
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("警告");
                builder.setMessage("获取手机状态权限若不开启，会影响部分功能模块的正常运行。");
                builder.setPositiveButton("开启", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        // 开启后再次申请权限
                        checkPermissionState();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, String value) {
                        dialog.dismiss();
                    }
                });
                Dialog alertDialog = builder.create2(false);
                alertDialog.setCancelable(false);
                if (!isFinishing()) {
                    alertDialog.show();
                }
            } else {
                // Overwrites the global identifier with CommonUtil.getDeviceId, and this is the
                // only place in this activity that sets it.
                OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);
                LogUtils.d(TAG, "macAddressStr:" + OverallSituationData.macAddressStr);
            }
        }
    }


    /**
     * 如果有必需权限被拒绝,则关闭应用程序
     */
    private void exit() {
        // Brings up the home screen first, then System.exit(0) ends the whole process, including
        // any other activities of the app.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }

}
