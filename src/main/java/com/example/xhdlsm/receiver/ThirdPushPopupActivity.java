/*
 * Handles a tapped system notification from the push SDK and decides which screen to open. The
 * extras map becomes a JSON string, and ClickMessage reads the target database and account from
 * it. It compares them with the login records stored through DBxhdlHelper. It then opens a web
 * detail page, opens the login screen with the payload, or relaunches the app's launcher activity
 * with the payload as the "jPushExtra" extra. The helper, the raw payload and its parsed
 * JSONObject are kept in fields so later steps can reuse them, and login state is shared through
 * the static members of OverallSituationData.
 */
package com.example.xhdlsm.receiver;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.example.db.DBxhdlHelper;
import com.example.util.CommonUtil;
import com.example.util.LogUtils;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.xhdlsm.AlertDialogActivity;
import com.example.xhdlsm.ELoginActivity;
import com.example.xhdlsm.MyApplication;
import com.example.xhdlsm.R;
import com.example.xhdlsm.WebCookieActivity;
import com.example.xhdlsm.WebViewActivity;
import com.example.xhdlsm.model.UserLoginMessage;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the push SDK's popup activity, whose onSysNoticeOpened callback starts the routing.
 * After starting a web page or the launcher activity, this popup finishes itself; the paths that
 * open the login screen leave it open.
 */
public class ThirdPushPopupActivity extends AndroidPopupActivity {

    private final String TAG = "ThirdPushPopupActivity";
    /**
     * 用db来传递状态
     */
    private DBxhdlHelper dBxhdlHelper;
    /**
     * Raw JSON payload of the last tapped notification. It is set at the start of ClickMessage and
     * passed on unchanged as the "jPushExtra" extra to the login, launcher and dialog activities.
     */
    private String jPushExtra;
    /**
     * Parsed form of jPushExtra. It is only non-null after ClickMessage has parsed a non-empty
     * payload, and loginResultAnalysisNew reads noticeType from it.
     */
    private JSONObject jsonObject;

    /**
     * Only sets up an untitled window with the popup layout; no routing happens here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 此处如果不声明no title的属性(下行代码)，则需要在manifest文件中给使用此activity的地方使用no title theme
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // current activity's layout
        setContentView(R.layout.activity_third_pop);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //重新设置获取intent
        setIntent(intent);
    }

    /**
     * The extras map is serialized with fastjson into one JSON object string, so ClickMessage can
     * parse it with org.json. Any exception thrown while routing is caught and only printed.
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        LogUtils.e("ThirdPushPop", extraMap.toString());
        try {
            ClickMessage(ThirdPushPopupActivity.this, title, summary, com.alibaba.fastjson.JSONObject.toJSONString(extraMap));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击推送信息进入第三方弹框
     *
     * @param context     上下问
     * @param title       推送标题
     * @param description 描述
     * @param jPushExtra  json字符串  里面包含tas5db又包含userAccout
     *                    对JSON的解析
     */
    public void ClickMessage(Context context, String title, String description, String jPushExtra) {
        // Stored before the empty check, so enterLoginActivity and startDialogActivity forward
        // this payload.
        this.jPushExtra = jPushExtra;
        // A null or empty payload does nothing: no database helper is created and no activity is
        // started.
        if (!TextUtils.isEmpty(this.jPushExtra)) {
            //数据库操作
            dBxhdlHelper = new DBxhdlHelper(context);

            String tas5db = null;
            String userAccout = null;

            // getString throws JSONException when tas5db or userAccount is missing, which skips
            // all the routing below.
            try {
                jsonObject = new JSONObject(this.jPushExtra);
                //取出tas5日的值
                tas5db = jsonObject.getString("tas5db");
                //取出对应系统账户
                userAccout = jsonObject.getString("userAccount");
                // Routing splits three ways: the payload matches the currently stored system, it
                // matches an earlier saved login, or it matches none. The last two cases run the
                // same steps.
                LogUtils.e("MyMessage", jsonObject.toString());
                //是否是当前登录的
                if (isCurrentLoginSystem(tas5db, userAccout)) {
                    LogUtils.e("MyMessage", "1");
                    // The app counts as already running when at least one activity is open and the
                    // first entry of activityList is not this popup; the detail page then opens at
                    // once. A noticeType of 1 opens the fault page. Any other value opens the SOE
                    // search page, including a missing one, which optInt turns into 0.
                    if (MyApplication.openActivityCount >= 1&&!(MyApplication.activityList.get(0) instanceof ThirdPushPopupActivity)) {
                        LogUtils.e("MyMessage", "2");
                        if (jsonObject.optInt("noticeType") == 1) {
                            enterFaultActivity(this, this.jPushExtra);
                        } else {
                            enterSOEActivity(this, this.jPushExtra);
                        }
                    } else {
                        LogUtils.e("MyMessage", "3");
                        // Otherwise the app is relaunched: the package's launcher activities are
                        // queried and the first result is started with the payload attached.
                        PackageManager packageManager = getPackageManager();
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mainIntent.setPackage("com.example.xhdlsm");
                        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
                        ResolveInfo resolveInfo = resolveInfos.iterator().next();
                        if (resolveInfo != null) {
                            String className = resolveInfo.activityInfo.name;
                            // The resolved class is named explicitly through a ComponentName in
                            // the app's own package. This branch sets no FLAG_ACTIVITY_NEW_TASK,
                            // because startActivity is called on this activity.
                            Intent intentx = new Intent(Intent.ACTION_MAIN);
                            intentx.addCategory(Intent.CATEGORY_LAUNCHER);
                            intentx.putExtra("jPushExtra", this.jPushExtra);
                            Log.e("ThirdPush", this.jPushExtra);
                            ComponentName componentName = new ComponentName("com.example.xhdlsm", className); // 包名, 启动的Activity的包名
                            intentx.setComponent(componentName);
                            startActivity(intentx);
                            // The popup finishes after handing off, so it is not left behind in
                            // the task.
                            finish();
                        }
                    }
                } else {
                    //是否是登陆过得系统
                    if (hasLoginSystem(tas5db, userAccout)) {
                        //是否是多个界面
                        if (MyApplication.openActivityCount > 1 && !(MyApplication.activityList.get(MyApplication.activityList.size() - 1) instanceof ThirdPushPopupActivity)) {
                            // This test needs more than one open activity and checks the last
                            // entry of activityList. If it passes, the login screen opens with
                            // hasLoginSystem false, the payload's database and account, and the
                            // payload.
                            LogUtils.e("MyMessage", "2");
                            enterLoginActivity(context, false, tas5db, userAccout);
                        } else {
                            LogUtils.e("MyMessage", "3");
                            PackageManager packageManager = getPackageManager();
                            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            mainIntent.setPackage("com.example.xhdlsm");
                            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
                            ResolveInfo resolveInfo = resolveInfos.iterator().next();
                            if (resolveInfo != null) {
                                String className = resolveInfo.activityInfo.name;
                                Intent intentx = new Intent(Intent.ACTION_MAIN);
                                intentx.addCategory(Intent.CATEGORY_LAUNCHER);
                                intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentx.putExtra("jPushExtra", this.jPushExtra);
                                Log.e("ThirdPush", this.jPushExtra);
                                ComponentName componentName = new ComponentName("com.example.xhdlsm", className);
                                intentx.setComponent(componentName);
                                startActivity(intentx);
                                finish();
                            }
                        }
                    } else {
                        // No stored login matches the payload, yet the same test and the same two
                        // outcomes as the previous branch apply.
                        if (MyApplication.openActivityCount > 1 && !(MyApplication.activityList.get(MyApplication.activityList.size() - 1) instanceof ThirdPushPopupActivity)) {
                            LogUtils.e("MyMessage", "4");
                            enterLoginActivity(context, false, tas5db, userAccout);
                        } else {
                            LogUtils.e("MyMessage", "5");
                            PackageManager packageManager = getPackageManager();
                            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            mainIntent.setPackage("com.example.xhdlsm");
                            List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
                            ResolveInfo resolveInfo = resolveInfos.iterator().next();
                            if (resolveInfo != null) {
                                String className = resolveInfo.activityInfo.name;
                                Intent intentx = new Intent(Intent.ACTION_MAIN);
                                intentx.addCategory(Intent.CATEGORY_LAUNCHER);
                                intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intentx.putExtra("jPushExtra", this.jPushExtra);
                                Log.e("ThirdPush", this.jPushExtra);
                                ComponentName componentName = new ComponentName("com.example.xhdlsm", className);
                                intentx.setComponent(componentName);
                                startActivity(intentx);
                                finish();
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                // Malformed JSON, or a missing tas5db or userAccount, ends here with only a stack
                // trace.
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a login server reply given as a JSON string. An empty reply, a resultMsg other than
     * "Success", a data.result of false, or any parse error each only shows a toast. On success it
     * stores the phone number and user name, binds the phone number as the push account, records
     * the login, sets is_enter_from_notification, and opens the page chosen by noticeType.
     */
    private void loginResultAnalysisNew(String result) {
        if (TextUtils.isEmpty(result)) {
            PublicFunction.getToast(this, "请稍等,服务暂不可用");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String resultMsg = jsonObject.getString("resultMsg");
            // data is read before resultMsg is checked. A reply without a data object therefore
            // throws and shows the login-failed toast, whatever its resultMsg says.
            JSONObject dataJSONObject = jsonObject.getJSONObject("data");
            if ("Success".equals(resultMsg)) {
                boolean isSuccess = dataJSONObject.getBoolean("result");
                if (isSuccess) {
                    OverallSituationData.phoneNumber = dataJSONObject.getString("phoneNumber");
                    OverallSituationData.UserName = dataJSONObject.getString("userName");
                    OverallSituationData.macAddressStr = CommonUtil.getDeviceId(this);
                    CloudPushService pushService = PushServiceFactory.getCloudPushService();
                    // Both callbacks are empty, so the result of the bind does not affect the
                    // steps that follow.
                    pushService.bindAccount(OverallSituationData.phoneNumber, new CommonCallback() {
                        @Override
                        public void onSuccess(String s) {

                        }

                        @Override
                        public void onFailed(String s, String s1) {

                        }
                    });
                    /**
                     * 记录用户登录时间
                     */
                    loginUserData();

                    SharedHelper.getInstance(this).savePS("is_enter_from_notification",true);

                    // This reads the jsonObject field parsed by ClickMessage, not the local reply
                    // object of the same name. That field must already be set when this method
                    // runs.
                    if (this.jsonObject.optInt("noticeType") == 1) {
                        enterFaultActivity(this, jPushExtra);
                    } else {
                        enterSOEActivity(this, jPushExtra);
                    }

                } else {
                    PublicFunction.getToast(this, "登录失败");
                }
            } else {
                PublicFunction.getToast(this, "登录失败");
            }
        } catch (JSONException e) {
            PublicFunction.getToast(this, "登录失败");
        }
    }


    /**
     * 记录用户登录时间
     */
    private void loginUserData() {
        // Builds a UserLoginMessage from OverallSituationData. Booleans are stored as 1 or 0, and
        // the time is epoch milliseconds as a string, so 1700000000000 is stored as
        // "1700000000000".
        Long longTime = new Date().getTime();
        int kvLine = OverallSituationData.Linestation ? 1 : 0;
        int dgStation = OverallSituationData.getDGStation() ? 1 : 0;

        UserLoginMessage message = new UserLoginMessage();
        // The phone number joined with ProjectDesc forms the key checked below. For example, "123"
        // and "ProjA" give "123ProjA".
        message.setPhoneAndProject(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
        message.setPhoneNumber(OverallSituationData.phoneNumber);
        message.setProjectName(OverallSituationData.ProjectDesc);
        message.setUserPW(OverallSituationData.UserPW);
        message.setUserName(OverallSituationData.UserName);
        message.setaORIDArray(OverallSituationData.AORIDArray);
        message.setKvLine(kvLine);
        message.setdGStation(dgStation);
        message.setLoginTime(String.valueOf(longTime));
        message.setUserLoginState(1);
        message.setIsTas5(OverallSituationData.getSystemWhich());
        message.setAccount(OverallSituationData.getSystemAccount());
        message.setTas5db(OverallSituationData.getTasDBStr());

        // A user row is inserted only when judgeUserMessage finds no row for that key, so repeated
        // logins with the same phone and project add nothing here.
        if (!dBxhdlHelper.judgeUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc)) {
            dBxhdlHelper.insertUserMessage(message);
        }

        // Any existing user-system record is deleted before the current system type, account and
        // database string are inserted.
        if (dBxhdlHelper.judgeUserSystem()) {
            dBxhdlHelper.deleteUserSystem();
        }

        dBxhdlHelper.insertUserSystem(OverallSituationData.getSystemWhich(), OverallSituationData.getSystemAccount(), OverallSituationData.getTasDBStr());

    }

    /**
     * 切换登录系统账户
     */
    private void changeCountLogin(Context context, final String tas5db, final String userSystemCount) {
        /**
         * 根据tas5db和系统账户查询出数据库内储存的用户信息
         */
        LogUtils.d(TAG, "changeCountLogin() tas5db = " + tas5db + "; userAccount = " + userSystemCount);
        // Copies the stored login for this database and account into OverallSituationData. When no
        // record is found it returns before changing any global state.
        UserLoginMessage loginMessage = getUserLoginMessage(tas5db, userSystemCount);
        if (loginMessage == null) {
            return;
        }

        /**
         * 将从数据库查询出的数据封装到OverallSituationData
         */
        OverallSituationData.phoneNumber = loginMessage.getPhoneNumber();
        OverallSituationData.ProjectDesc = loginMessage.getProjectName();
        OverallSituationData.UserPW = loginMessage.getUserPW();
        OverallSituationData.UserName = loginMessage.getUserName();
        OverallSituationData.AORIDArray = loginMessage.getaORIDArray();
        // Stored ints map back to booleans: 1 gives true and any other value gives false.
        OverallSituationData.Linestation = loginMessage.getKvLine() == 1 ? true : false;
        OverallSituationData.setDGStation(loginMessage.getdGStation() == 1 ? true : false);
        OverallSituationData.lgoinTime = loginMessage.getLoginTime();
        OverallSituationData.UserLoginState = loginMessage.getUserLoginState() == 1 ? true : false;
        OverallSituationData.setSystemWhich(loginMessage.getIsTas5());
        OverallSituationData.setSystemAccount(loginMessage.getAccount());
        OverallSituationData.setTasDBStr(loginMessage.getTas5db());

        // The network check comes after the globals are overwritten, so an offline device keeps
        // the switched values and only sees the toast.
        if (!PublicFunction.isNetworkConnected(context)) {
            PublicFunction.getToast(context, "网络异常,请检查网络");
            return;
        }
        CommonUtil.getDeviceId(context);
    }

    /**
     * 判断当前系统
     *
     * @param tas5db      tas5db
     * @param userAccount 系统账户
     * @return true登录了当前系统 false没有
     */
    private boolean isCurrentLoginSystem(String tas5db, String userAccount) {
        // queryUserDescMessage returns the current user's fields as a list. Only a list of at
        // least 14 entries is used, comparing index 13 with tas5db and index 12 with the account;
        // a null or shorter list gives false.
        List<String> userAllmessage = dBxhdlHelper.queryUserDescMessage();
        boolean isCurrentSystem = false;
        if (userAllmessage != null && userAllmessage.size() > 13) {
            String currentTas5db = dBxhdlHelper.queryUserDescMessage().get(13);
            String currentUserSystemCount = dBxhdlHelper.queryUserDescMessage().get(12);
            isCurrentSystem = TextUtils.equals(tas5db, currentTas5db) && TextUtils.equals(userAccount, currentUserSystemCount) ? true : false;
            LogUtils.d(TAG, "isCurrentSystem = " + isCurrentSystem);
            return isCurrentSystem;
        }
        return isCurrentSystem;
    }

    /**
     * @param tas5db      tas5db
     * @param userAccount 系统账户
     * @return true:登录了当前系统 false：未登录
     */
    private boolean hasLoginSystem(String tas5db, String userAccount) {
        // True when queryUserLoginMessage finds a record for the pair. This is the same lookup
        // getUserLoginMessage returns directly.
        UserLoginMessage loginMessage = dBxhdlHelper.queryUserLoginMessage(tas5db, userAccount);
        boolean hasLogin = loginMessage == null ? false : true;
        LogUtils.d(TAG, "hasLoginSystem = " + hasLogin);
        return hasLogin;
    }

    /**
     * 从数据库中根据tas5db和系统账户查询用户信息
     *
     * @param tas5db      tas5db
     * @param userAccount 系统账户
     * @return 封装的UserLoginMessage对象
     */
    private UserLoginMessage getUserLoginMessage(String tas5db, String userAccount) {
        return dBxhdlHelper.queryUserLoginMessage(tas5db, userAccount);
    }

    /**
     * 获取用户的所有登录系统包含多个系统
     *
     * @param tas5db      tas5db
     * @param userAccount 系统账户
     * @return 项目名称
     */
    private String getUserAllSystemMessage(String tas5db, String userAccount) {
        // The project name stored for this database and account; enterLoginActivity and
        // startDialogActivity pass it on as the projectName extra.
        return dBxhdlHelper.queryProjectName(tas5db, userAccount);
    }

    /**
     * Builds a relative fault/faultDetails query from the payload keys and turns it into a full
     * address with OverallSituationData.getHtmlUrl. It then opens WebCookieActivity with isDouble
     * set to true.
     */
    @SuppressLint("LongLogTag")
    private void enterFaultActivity(Context mActivity, final String json) {
        try {
            JSONObject mJSONObject = new JSONObject(json);
            Iterator<String> iterator = mJSONObject.keys();
            String key = null;
            String value = null;

            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append("fault/faultDetails");
            mStringBuilder.append("?");

            while (iterator.hasNext()) {
                key = iterator.next();
                // The "url" key is never copied. Every other key becomes "key=value&", so
                // {"noticeType":"1","id":"7"} yields "fault/faultDetails?noticeType=1&id=7&" (the
                // order follows JSONObject.keys()). A trailing "&" is always left and values are
                // URL-encoded.
                if (!"url".equals(key)) {
                    value = Uri.encode(mJSONObject.getString(key));
                    mStringBuilder.append(key + "=" + value + "&");
                }
            }

            String url = OverallSituationData.getHtmlUrl(mStringBuilder.toString());

            Intent intent = new Intent();

            intent.setClass(mActivity, WebCookieActivity.class);

            intent.putExtra("isDouble", true);
            intent.putExtra("htmlUrl", url);

            mActivity.startActivity(intent);

            // finish() acts on this popup, not on the mActivity argument.
            finish();

        } catch (JSONException e) {
            LogUtils.e(TAG, "enterFaultActivity() JSONException : " + e.toString());
        }
    }

    /**
     * Builds the query the same way as enterFaultActivity but with fault/searchSoe, and opens it
     * in WebViewActivity without an isDouble extra.
     */
    private void enterSOEActivity(Context mActivity, final String json) {
        try {
            JSONObject mJSONObject = new JSONObject(json);
            Iterator<String> iterator = mJSONObject.keys();
            String key = null;
            String value = null;

            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append("fault/searchSoe");
            mStringBuilder.append("?");

            while (iterator.hasNext()) {
                key = iterator.next();
                if (!"url".equals(key)) {
                    value = Uri.encode(mJSONObject.getString(key));
                    // For example, {"noticeType":"2","tas5db":"a b"} gives
                    // fault/searchSoe?noticeType=2&tas5db=a%20b&. The key order follows
                    // JSONObject.keys().
                    mStringBuilder.append(key + "=" + value + "&");
                }
            }

            String url = OverallSituationData.getHtmlUrl(mStringBuilder.toString());

            Intent intent = new Intent();

            intent.setClass(mActivity, WebViewActivity.class);

            intent.putExtra("htmlUrl", url);

            mActivity.startActivity(intent);

            finish();

        } catch (JSONException e) {
            LogUtils.e(TAG, "enterFaultActivity() JSONException : " + e.toString());
        }

    }

    /**
     * 跳转登录界面
     *
     * @param context        上下问对象
     * @param hasLoginSystem 是否已经登录
     */
    private void enterLoginActivity(Context context, boolean hasLoginSystem, String tas5DB, String userAccount) {

        // Starts ELoginActivity with the target database, the account, its stored project name and
        // the payload, and sets thirdPushPopupActivity to true. This popup is not finished here.
        Intent intent = new Intent(ThirdPushPopupActivity.this, ELoginActivity.class);

        String projectName = getUserAllSystemMessage(tas5DB, userAccount);

        LogUtils.e("projectName", projectName);

        intent.putExtra("hasLoginSystem", hasLoginSystem);
        intent.putExtra("thirdPushPopupActivity", true);
        intent.putExtra("projectName", projectName);
        intent.putExtra("tas5db", tas5DB);
        intent.putExtra("userAccount", userAccount);
        intent.putExtra("jPushExtra", jPushExtra);

        // NEW_TASK lets the intent start from any context passed in. CLEAR_TOP closes the
        // activities above an ELoginActivity that is already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * 判断登录系统 跳转切换弹框（登陆了其他系统） 登录弹框（没有登陆）
     *
     * @param tas5db      ta5db
     * @param userAccount 系统账户
     * @param noticeType  消息类型
     * @param loginStatus 登录状态
     */
    private void startDialogActivity(String tas5db, String userAccount, int noticeType, boolean loginStatus) {
        // Opens AlertDialogActivity with loginStatus and the payload. The project name and
        // noticeType are added in both cases, but tas5db and userAccount only when loginStatus is
        // true.
        LogUtils.d(TAG, "startDialogActivity() hasLoginSystem = " + loginStatus);
        Intent intent = new Intent(ThirdPushPopupActivity.this, AlertDialogActivity.class);

        intent.putExtra("hasLoginSystem", loginStatus);
        intent.putExtra("jPushExtra", jPushExtra);

        if (loginStatus) {
            String projectName = getUserAllSystemMessage(tas5db, userAccount);
            intent.putExtra("tas5db", tas5db);
            intent.putExtra("projectName", projectName);
            intent.putExtra("userAccount", userAccount);
        } else {
            intent.putExtra("projectName", getUserAllSystemMessage(tas5db, userAccount));
        }
        intent.putExtra("noticeType", noticeType);
        // addFlags keeps any flags already on the intent while adding NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
