/*
 * Routes taps on push notifications to the right screen according to the login state stored on the
 * device. Both open callbacks store the context and pass the extra JSON to ClickMessage, which
 * compares its tas5db and userAccount with the local database. A matching current account opens a
 * fault or SOE web page. A known but different account, or an unknown one, leads to a confirm
 * dialog or the login screen, and a closed app is restarted with the payload attached. The fields
 * hold the context, payload and database helper across these steps, so ClickMessage must run
 * before the private helpers or MessageHandler use them.
 */
package com.example.xhdlsm.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.example.db.DBxhdlHelper;
import com.example.util.CommonUtil;
import com.example.util.LogUtils;
import com.example.util.OverallSituationData;
import com.example.util.PublicFunction;
import com.example.util.SharedHelper;
import com.example.xhdlsm.AlertDialogActivity;
import com.example.xhdlsm.ELoginActivity;
import com.example.xhdlsm.MyApplication;
import com.example.xhdlsm.NewMainEntranceActivity;
import com.example.xhdlsm.SplashActivity;
import com.example.xhdlsm.WebCookieActivity;
import com.example.xhdlsm.WebViewActivity;
import com.example.xhdlsm.model.UserLoginMessage;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收消息通知广播接收器
 */
public class MyMessageReceiver extends MessageReceiver{
    public static final String TAG = "MyMessageReceiver";
    /**
     * Context of the latest opened notification; the page, dialog and handler code start their
     * activities through it.
     */
    private Context mContext;
    /**
     * Raw extra string of the tapped notification, kept so the dialog, login screen and handler
     * can forward or re-parse it.
     */
    private String jPushExtra ;
    private DBxhdlHelper dBxhdlHelper;
    /**
     * Parsed payload; loginResultAnalysisNew reads its noticeType through this.jsonObject, because
     * its own local of the same name holds the server reply.
     */
    private JSONObject jsonObject ;
    /**
     * A new handler bound to this receiver is created on each ClickMessage call.
     */
    private MessageHandler messageHandler;

    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // Arrival is only logged; navigation happens when the notification is opened or clicked.
        Log.e(TAG, "Receive notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        //跳转页面
        mContext = context;
        // mContext must be set before ClickMessage, because the branches that open pages read the
        // field, not the parameter.
        ClickMessage(context, title, summary, extraMap);

    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        mContext = context;
        // A click with no action is routed the same way as an opened notification.
        ClickMessage(context, title, summary, extraMap);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String content, Map<String, String> map, int i, String s2, String s3) {
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e("MyMessageReceiver", "onNotificationRemoved" + messageId);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
    }

    /**
     * Picks the target screen from the payload. tas5db, userAccount and noticeType are required:
     * getString and getInt throw when one is missing or of the wrong type, and the catch only
     * prints the trace, so nothing opens.
     */
    public void ClickMessage(Context context,String title,String summary ,String extraMap){

        jPushExtra = extraMap;
        // An empty or null extra carries no routing data, so the tap is ignored.
        if (TextUtils.isEmpty(jPushExtra)){
            return;
        }
        // Stored in the field because isCurrentLoginSystem, hasLoginSystem, loginUserData and the
        // project lookups all use it.
        dBxhdlHelper = new DBxhdlHelper(context);
        messageHandler = new MessageHandler(this);

        try {
            // 获取信息中的userName信息 和 tas5db 信息
            jsonObject = new JSONObject(jPushExtra);
            String tas5db = jsonObject.getString("tas5db");
            String userAccount = jsonObject.getString("userAccount");
            int noticeType = jsonObject.getInt("noticeType");

            // Current means both the account and the tas5db in the stored user description equal
            // the payload's values.
            if (isCurrentLoginSystem(tas5db,userAccount)) { // 账号已经登陆了，跳转
                // openActivityCount above zero means activities are still open, so pages can be
                // opened over them directly.
                if (MyApplication.openActivityCount > 0) { //不为0表示App已经打开了

                    LogUtils.e("MyMessage","2");
                    // 判断跳转的页面
                    if (jsonObject.optInt("noticeType") == 1) { // 通知内容   isDouble 是否是新增的页面
                        enterFaultActivity(mContext,jPushExtra);
                    } else { // soe
                        enterSOEActivity(mContext,jPushExtra);
                    }

                } else { //为0表示App已经没有打开Activity 或者 杀死进程
                    LogUtils.e("MyMessage","3");
                    Intent intent ;
                    // With activities still listed, the main entrance is started; otherwise the
                    // splash screen. Each receives the raw payload as jPushExtra so it can
                    // continue the routing.
                    if (MyApplication.activityList.size() > 0){
                        intent = new Intent(context, NewMainEntranceActivity.class);
                    }else {
                        intent = new Intent(context, SplashActivity.class);
                    }
                    // NEW_TASK is needed because the receiver's context has no activity task to
                    // start into.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("jPushExtra", jPushExtra);
                    context.startActivity(intent);
                }
            }else { // 账号没有登陆
                // A stored login record for this tas5db and account pair means the account was
                // used on this device before.
                if (hasLoginSystem(tas5db,userAccount)){ // 账号用户登陆过

                    // While the app is open, a dialog asks before switching accounts; the true
                    // flag makes it carry tas5db and userAccount.
                    if (MyApplication.openActivityCount > 0) { //不为0表示App已经打开了
                        // 弹窗是否要切换账号
                        startDialogActivity(tas5db, userAccount,noticeType,true);

                    } else { //为0表示App已经没有打开Activity  或者进程被杀死。
                        // With no open activities, a known account goes straight to the login
                        // screen.
                        changeCountLogin(context,tas5db,noticeType,userAccount);
                    }
                }else { // 账号用户没有登陆过

                    // For an account never used here, the dialog gets only the project name, or
                    // the login screen opens when the app has no open activities.
                    if (MyApplication.openActivityCount > 0){ //不为0表示App已经打开了
                        // 弹窗是否要切换账号
                        startDialogActivity(tas5db, userAccount,noticeType,false);
                    }else {
                        // 登陆页面
                        enterLoginActivity(context,false,tas5db,userAccount);

                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析Tas5的登录结果，成功则保存用户信息并跳转到对应页面，失败则提示登录失败
     * @param submitResult
     */
    private void loginResultAnalysisNew(String submitResult){

        // An empty reply shows a toast and returns before any parsing.
        if (TextUtils.isEmpty(submitResult)) {
            PublicFunction.getToast(mContext,"\u8bf7\u7a0d\u7b49,\u670d\u52a1\u6682\u4e0d\u53ef\u7528");
            return ;
        }
        try {

            JSONObject jsonObject = new JSONObject(submitResult);
            // getString and getJSONObject throw when resultMsg or data is missing; the catch turns
            // that into the same failure toast as a false result.
            String resultMsg = jsonObject.getString("resultMsg");
            JSONObject jsonObjectData = jsonObject.getJSONObject("data");

            if ("Success".equals(resultMsg)) {

                // Only resultMsg equal to Success together with data.result true counts as a
                // successful login.
                boolean result = jsonObjectData.getBoolean("result");

                if (result) {
                    // The global session fields are filled before loginUserData, which reads them
                    // to build the stored record; the phone number is also the account bound for
                    // push.
                    OverallSituationData.phoneNumber = jsonObjectData.getString("phoneNumber");
                    OverallSituationData.UserName = jsonObjectData.getString("userName");
                    OverallSituationData.macAddressStr = CommonUtil.getDeviceId(mContext);

                    //推送绑定账号
                    PushServiceFactory.getCloudPushService().bindAccount(OverallSituationData.phoneNumber, new CommonCallback() {
                        // Both callbacks are empty, so the navigation below goes ahead whether or
                        // not binding succeeds.
                        @Override
                        public void onSuccess(String s) {
                        }
                        @Override
                        public void onFailed(String s, String s1) {
                        }
                    });

                    // Saves the user and the system flag; dBxhdlHelper must already have been set
                    // by ClickMessage.
                    loginUserData();

                    // 标记从通知进入
                    SharedHelper.getInstance(mContext).savePS("is_enter_from_notification",true);
                    // 判断跳转的页面
                    if (this.jsonObject.optInt("noticeType") == 1) { // 通知内容   isDouble 是否是新增的页面
                        // this.jsonObject is the notification payload from ClickMessage:
                        // noticeType 1 picks the fault page, other values the SOE page.
                        enterFaultActivity(mContext,jPushExtra);
                    } else { // soe
                        enterSOEActivity(mContext,jPushExtra);
                    }


                } else { // 登录失败
                    PublicFunction.getToast(mContext,"\u767b\u5f55\u5931\u8d25");

                }

            } else { // 登录失败

                PublicFunction.getToast(mContext,"\u767b\u5f55\u5931\u8d25");
            }
        } catch (JSONException e) {
            PublicFunction.getToast(mContext,"\u767b\u5f55\u5931\u8d25");
        }
    }

    private void loginUserData() { //保存用户信息到数据库

        // The login time is stored as epoch milliseconds in string form.
        Long tsLong = new Date().getTime();
        // Boolean settings are stored as the integers 0 or 1.
        int kvLine = 0;
        if (OverallSituationData.Linestation) {
            kvLine = 1;
        }

        int dGStation = 0;
        if (OverallSituationData.getDGStation()) {
            dGStation = 1;
        }

        UserLoginMessage userLoginMessage = new UserLoginMessage();
        // The key joins phone number and project, e.g. phone "100" and project "A" give "100A";
        // judgeUserMessage checks this same key below.
        userLoginMessage.setPhoneAndProject(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc);
        userLoginMessage.setPhoneNumber(OverallSituationData.phoneNumber);
        userLoginMessage.setProjectName(OverallSituationData.ProjectDesc);
        userLoginMessage.setUserPW(OverallSituationData.UserPW);
        userLoginMessage.setUserName(OverallSituationData.UserName);
        userLoginMessage.setaORIDArray(OverallSituationData.AORIDArray);
        userLoginMessage.setKvLine(kvLine);
        userLoginMessage.setdGStation(dGStation);
        userLoginMessage.setLoginTime(String.valueOf(tsLong));
        userLoginMessage.setUserLoginState(1);
        // Tas1 和 Tas5的区分
        userLoginMessage.setIsTas5(OverallSituationData.getSystemWhich());
        userLoginMessage.setAccount(OverallSituationData.getSystemAccount());
        userLoginMessage.setTas5db(OverallSituationData.getTasDBStr());

        // When a record with this key already exists it is left unchanged, so repeated logins add
        // no second record under the same key.
        if (!dBxhdlHelper.judgeUserMessage(OverallSituationData.phoneNumber + OverallSituationData.ProjectDesc)) {
            dBxhdlHelper.insertUserMessage(userLoginMessage);
        }
        // 保存Tas的标志
        if (dBxhdlHelper.judgeUserSystem()) {
            // An existing system flag is removed before the new one is inserted, so the flag
            // written last reflects this login.
            dBxhdlHelper.deleteUserSystem();
        }
        //插入Tas系统标志
        int isTas5 = OverallSituationData.getSystemWhich();
        String account = OverallSituationData.getSystemAccount();
        String tas5db = OverallSituationData.getTasDBStr();
        dBxhdlHelper.insertUserSystem(isTas5,account,tas5db);

    }

    /**   处理已登陆过，推送信息和App不同的流程：跳转登陆页面让用户重新登陆
     * @param tas5db
     * @param userAccount
     */
    private void changeCountLogin(Context context,String tas5db, int noticeType, String userAccount ){
        // Only logs and delegates; hasLoginSystem is passed as false here as well.
        LogUtils.d(TAG,"changeCountLogin() tas5db = " + tas5db + "; userAccount = " + userAccount );
        // 页面跳转让用户重新登陆
        enterLoginActivity(context,false,tas5db,userAccount);

    }

    /**
     * 是否为当前账号
     * @param tas5db
     * @param userAccount
     * @return
     */
    private boolean isCurrentLoginSystem(String tas5db ,String userAccount ){
        boolean isCurrentSystem = false;
        List<String> stringList = dBxhdlHelper.queryUserDescMessage();
        // The description list needs at least 14 entries, with index 12 holding the account and
        // index 13 the tas5db; a shorter or null list leaves the result false.
        if (stringList != null && stringList.size() > 13){
            String account = dBxhdlHelper.queryUserDescMessage().get(12);
            String db = dBxhdlHelper.queryUserDescMessage().get(13);// tas5数据库标志
            // Both the database flag and the account must match the payload exactly for the
            // account to count as current.
            if (TextUtils.equals(tas5db,db) && TextUtils.equals(userAccount,account)){
                isCurrentSystem = true;
            }
            LogUtils.d(TAG, "isCurrentSystem = " + isCurrentSystem);
        }

        return isCurrentSystem;

    }

    /**
     * 判断是否当前账号已经登陆
     *
     * @param tas5db
     * @param userAccount
     * @return
     */
    private boolean hasLoginSystem(String tas5db, String userAccount) {
        boolean hasLoginSystem = false;
        // Any non-null record counts, whatever login state it stores.
        UserLoginMessage userLoginMessage = dBxhdlHelper.queryUserLoginMessage(tas5db, userAccount);
        if (userLoginMessage != null) { // 过去已经登陆了
            hasLoginSystem = true;
        }
        LogUtils.d(TAG, "hasLoginSystem = " + hasLoginSystem);

        return hasLoginSystem;
    }


    /**
     * 查询当前用户的相关信息
     * @param tas5db
     * @param userAccount
     * @return
     */
    private UserLoginMessage getUserLoginMessage(String tas5db, String userAccount) {
        return dBxhdlHelper.queryUserLoginMessage(tas5db, userAccount);
    }

    private String getUserAllSystemMessage(String tas5db, String userAccount){
        // The project name stored for the pair is passed on to the dialog and the login screen.
        return dBxhdlHelper.queryProjectName(tas5db, userAccount);
    }

    /**
     * 进入故障页面
     */
    private void enterFaultActivity(Context context,String jPushExtra){

        try {
            JSONObject jsonObject = new JSONObject(jPushExtra);
            StringBuilder extraString = new StringBuilder();
            extraString.append("fault/faultDetails");
            Iterator it = jsonObject.keys();
            extraString.append("?");
            while (it.hasNext())//遍历JSONObject
            {
                String key = (String) it.next();
                if (!"url".equals(key)) {
                    // Every key except "url" is copied into the query, and a trailing "&" stays.
                    // For example, {"tas5db":"a","noticeType":1} gives
                    // "fault/faultDetails?tas5db=a&noticeType=1&", with keys in the JSONObject's
                    // iteration order. getString turns the number 1 into "1".
                    extraString.append(key + "=" + Uri.encode(jsonObject.getString(key)) + "&");
                }
            }

            Intent intent = new Intent();
            // getHtmlUrl turns the relative path and its query into the address the web activity
            // loads.
            String htmlUrl = OverallSituationData.getHtmlUrl(extraString.toString());

            intent.setClass(context, WebCookieActivity.class);
            // Only the fault page is marked isDouble; the SOE page omits this extra.
            intent.putExtra("isDouble", true);
            intent.putExtra("htmlUrl", htmlUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);



        } catch (JSONException e) {
            LogUtils.e(TAG,"enterFaultActivity() JSONException : " + e.toString());
        }

    }

    /**
     * 进入SOE页面
     */
    private void enterSOEActivity(Context context,String jPushExtra){
        try {
            JSONObject jsonObject = new JSONObject(jPushExtra);
            StringBuilder extraString = new StringBuilder();
            // Same query building as the fault page, but on the fault/searchSoe path and opened in
            // WebViewActivity.
            extraString.append("fault/searchSoe");
            Iterator it = jsonObject.keys();
            extraString.append("?");
            while (it.hasNext()) { //遍历JSONObject
                String key = (String) it.next();
                if (!"url".equals(key)) {
                    extraString.append(key + "=" + Uri.encode(jsonObject.getString(key)) + "&");
                }
            }
            String htmlUrl = OverallSituationData.getHtmlUrl(extraString.toString());

            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("htmlUrl", htmlUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (JSONException e) {
            LogUtils.e(TAG,"enterFaultActivity() JSONException : " + e.toString());
        }
    }
    /**
     * 进入登陆页面，切换用户
     */
    private void enterLoginActivity(Context context,boolean hasLoginSystem,String tas5db, String userAccount){
        // Opens the login screen for the pushed account and carries the payload, so the page can
        // be shown after logging in.
        Intent intent = new Intent(context, ELoginActivity.class);
        String projectName = getUserAllSystemMessage(tas5db, userAccount);
        LogUtils.e("projectName", projectName);
        intent.putExtra("hasLoginSystem", hasLoginSystem);
        intent.putExtra("thirdPushPopupActivity", true);
        intent.putExtra("projectName", projectName);
        intent.putExtra("tas5db", tas5db);
        intent.putExtra("userAccount", userAccount);
        intent.putExtra("jPushExtra", jPushExtra);
        // setFlags replaces any earlier flags, and CLEAR_TASK with NEW_TASK drops the existing
        // task's activities, so the login screen starts in a fresh task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * 进入弹窗页面
     */
    private void startDialogActivity(String tas5db ,String userAccount,int noticeType,boolean hasLoginSystem){

        LogUtils.d(TAG, "startDialogActivity() hasLoginSystem = " +hasLoginSystem);

        // Uses mContext, so ClickMessage must have stored the context first.
        Intent intent = new Intent(mContext, AlertDialogActivity.class);
        intent.putExtra("hasLoginSystem", hasLoginSystem);
        intent.putExtra("jPushExtra", jPushExtra);
        // Both branches send projectName; tas5db and userAccount are added only for an account
        // used before.
        if (hasLoginSystem) {
            String projectName = getUserAllSystemMessage(tas5db, userAccount);
            intent.putExtra("tas5db", tas5db);
            intent.putExtra("projectName", projectName);
            intent.putExtra("userAccount", userAccount);
        } else {
            String projectName = getUserAllSystemMessage(tas5db, userAccount);
            intent.putExtra("projectName", projectName);
        }
        intent.putExtra("noticeType", noticeType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);

    }

    /**
     * 跳转到指定页面
     */
    public static class MessageHandler extends Handler{

         /**
          * Handler code reaches the receiver's private fields and methods through this reference.
          */
         private MyMessageReceiver receiver;

         MessageHandler(MyMessageReceiver receiver) {
            WeakReference<MyMessageReceiver> weakReference = new WeakReference<>(receiver);
            this.receiver = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 carries a login reply string in obj; what 2 opens the page for the stored
            // payload.
            switch (msg.what) {

                case 1:
                    // 解析登录结果
                    String result = (String) msg.obj;
                    // The reply is parsed only when the server is a Tas5 system; otherwise message
                    // 1 does nothing.
                    if (OverallSituationData.isTas5()) { //服务器为Tas5系统
                        receiver.loginResultAnalysisNew(result);
                    }
                    break;

                case 2:
                    // 根据推送类型跳转
                    try {
                        JSONObject jsonObject = new JSONObject(receiver.jPushExtra);
                        // These reads only check that both keys exist; a missing key throws, and
                        // the empty catch leaves the tap without navigation.
                        jsonObject.getString("tas5db");
                        jsonObject.getString("userAccount");
                        // Here any noticeType other than 2, including a missing one read as 0,
                        // selects the fault page, whereas ClickMessage picks the fault page only
                        // for 1.
                        if (jsonObject.optInt("noticeType") != 2) { // 通知内容 isDouble 是否是新增的页面
                            receiver.enterFaultActivity(receiver.mContext, receiver.jPushExtra);
                        } else { // soe
                            receiver.enterSOEActivity(receiver.mContext, receiver.jPushExtra);
                        }

                    } catch (Exception e) {
                    }

                    break;

                default:
                    break;
            }
        }
    }

}
