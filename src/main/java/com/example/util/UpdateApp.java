/*
 * Checks the server for a newer app version and, once the user confirms, downloads the APK through
 * the system DownloadManager. checkVersion fetches the version info, compares it with the local
 * version name segment by segment, shows a confirmation dialog when the server is ahead and stores
 * the outcome under "toast_update". isStart blocks overlapping checks, and
 * changeUpdateDialogContext either swaps the dialog context or starts a check. A static isDownload
 * flag and the enqueue id are shared across instances, and queryState polls progress every 3
 * seconds once a message reaches progressHandler.
 */
package com.example.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.example.util.HttpUtils.APPResponseHandler;
import com.example.util.HttpUtils.APPRestClient;

import org.json.JSONObject;

/**
 * app更新类
 */
public class UpdateApp {
    private Context context;
    private JSONObject appVersionObj;
    private String serverVission;

    private DownloadManager downloadManager;
    /**
     * Set before the first enqueue and never cleared in this class, so any later update call from
     * any instance only shows the already-downloading toast.
     */
    public static boolean isDownload = false;
    /**
     * Download id returned by enqueue; queryState filters on it.
     */
    public static long enqueue;
    /**
     * True from the start of a check until the server reports no newer version or the request
     * fails; it stays true after the dialog is shown.
     */
    private boolean isStart = false;


    public UpdateApp(Context context) {
        this.context = context;
    }

    public void CheckVersionStart(Context context) {
        checkVersion(context);
    }

    /**
     * Before any successful check appVersionObj is null, so the call throws and the exception is
     * only printed.
     */
    public void update() {
        try {
            update(appVersionObj.optString("apkUrl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void update(String apkUrl) {
        if (!StringUtil.isEmpty(apkUrl)) {
            if (!isDownload) {
                PublicFunction.getToast(context, "正在下载，请前往通知栏查看");
                downloadApk(OverallSituationData.getUrl(apkUrl));
            } else {
                PublicFunction.getToast(context, "正在下载中，请不要重复点击!");
            }
        } else {
            PublicFunction.getToast(context, "更新地址解析失败，请重试！");
        }
    }


    /**
     * 功能：下载新版本<br/>
     */
    private void downloadApk(String apkUrl) {
        isDownload = true;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request down = new DownloadManager.Request(Uri.parse(apkUrl));
        // 漫游时不允许下载
        down.setAllowedOverRoaming(false);
        //设置下载目录地址
        down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Xhdle/Xhdle.apk");
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        down.setMimeType("application/vnd.android.package-archive");
        // 设置下载的时候和下载完成时都在通知栏形式显示通知
        down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //设置通知栏标题
        down.setTitle("配网e+" + serverVission + "更新");
        down.setDescription("正在下载中...");
        //设置显示下载界面
        down.setVisibleInDownloadsUi(true);
        // This id is what queryState later uses to look up progress.
        enqueue = downloadManager.enqueue(down);
    }

    /**
     * 版本校验
     *
     * @param context
     */
    protected void checkVersion(Context context) {
        // isStart is cleared only by a no-update response or a failed request, so after a dialog
        // has appeared further calls do nothing.
        if (isStart) return;//防止重复调用时弹出多个窗口
        isStart = true;
        // Stores the newest context, so the dialogs are built on it.
        this.context = context;
        JSONObject object = new JSONObject();
        APPRestClient.get(OverallSituationData.getUrl("/xhdl-e/api/v1/version"), object, new APPResponseHandler<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(JSONObject response) {
                try {

                    appVersionObj = response.optJSONObject("data");
                    // Kept for the download notification title.
                    serverVission = appVersionObj.optString("currentVersion");

                    // 逐段比较版本号，如 1.0.9 < 1.0.10
                    String[] localParts = Utils.getVersionName(context).split("\\.");
                    String[] serverParts = appVersionObj.optString("currentVersion").split("\\.");
                    int localIt = 0, serverIt = 0;
                    // Stops at the first differing segment and treats missing segments as 0: local
                    // "1.0.9" against server "1.0.10" gives 9 < 10, so an update is offered, while
                    // "1.2" against "1.2.0" is equal. A non-numeric segment throws, the catch
                    // below only prints it, and isStart stays true.
                    for (int i = 0; localIt == serverIt && i < Math.max(localParts.length, serverParts.length); i++) {
                        localIt = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                        serverIt = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
                    }

                    if (localIt < serverIt) {
                        isStart = true;
                        SharedHelper.getInstance(context).savePS("toast_update", true);
                        AlertDialog.Builder adb = new AlertDialog.Builder(context).
                                setTitle("温馨提示").setCancelable(false).setMessage("发现新版本，是否立即更新?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //网络判断处理
                                        if (Utils.getAPNType(context) == 1) {
                                            update(appVersionObj.optString("apkUrl"));
                                            dialog.dismiss();
                                        } else if (Utils.getAPNType(context) == 0 || Utils.getAPNType(context) == 1) {

                                        } else {
                                            dialog.dismiss();
                                            AlertDialog.Builder adb2 = new AlertDialog.Builder(context).
                                                    setTitle("温馨提示").setCancelable(false).setMessage("当前不是wifi环境，是否继续下载？")
                                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            update(appVersionObj.optString("apkUrl"));
                                                            dialog.dismiss();
                                                        }
                                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            adb2.show();
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        adb.show();
                    } else {
                        // Clearing the flag allows a later check to run again.
                        isStart = false;
                        SharedHelper.getInstance(context).savePS("toast_update", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String statusCode, String error) {
                isStart = false;
            }
        });
    }

    /**
     * 功能：改变成新的context<br/>
     */
    public void changeUpdateDialogContext(Context context) {
        // While a check or dialog is active, only the context is swapped; otherwise a new check
        // begins with the given context.
        if (isStart) {//已经弹出窗口了
            this.context = context;
        } else {//还未弹出窗口
            CheckVersionStart(context);
        }
    }

    /**
     * A Handler built with no Looper binds to the current thread's Looper, so this class must be
     * constructed on a thread that has one, such as the main thread.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result;
            switch (msg.what) {
                // For what 16, msg.obj must be a JSON string, and a parse failure is only printed;
                // any other message clears the toast_update flag.
                case 16:
                    result = msg.obj.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String resultMsg = jsonObject.optString("resultMsg");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    SharedHelper.getInstance(context).savePS("toast_update", false);
                    break;
            }

        }
    };

    /**
     * 查询状态
     */
    private class QueryRunnable implements Runnable {
        @Override
        public void run() {
            queryState();
        }
    }

    private QueryRunnable queryRunnable = new QueryRunnable();

    /**
     * 查询下载进度
     */
    private void queryState() {
        // Requires downloadManager, which is set only in downloadApk; an empty cursor is closed
        // and ends the poll.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(enqueue));
        if (cursor == null) {
            return;
        }
        if (!cursor.moveToFirst()) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            return;
        }
        int mDownload_so_far = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
        int mDownload_all = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
        if (mDownload_all > 0) {
            // For example, 512000 of 2048000 bytes gives 25; the step is skipped while the total
            // size is not yet known.
            progress = (int) (((float) mDownload_so_far / (float) mDownload_all) * 100);
            LogUtils.e("下载进度", progress + "");
            LogUtils.e("mDownload_so_far", mDownload_so_far + "");
            LogUtils.e("mDownload_all", mDownload_all + "");
            changeProgress();
        }
        // Any status other than successful, including failed, schedules another query through
        // progressHandler, so polling runs until success or until the id is no longer found.
        if (DownloadManager.STATUS_SUCCESSFUL != cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            progressHandler.sendEmptyMessage(10000);
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Percentage from 0 to 100 set by the latest query.
     */
    int progress = 0;

    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//消息处理handleMessage
            super.handleMessage(msg);
            // Every message, whatever its what value, re-runs the query 3000 ms later on this
            // handler's thread.
            progressHandler.postDelayed(queryRunnable, 3000);
        }
    };

    private void changeProgress() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}
