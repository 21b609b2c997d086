/*
 * Shows a bottom sheet that sends a destination to an installed AMap, Baidu Map or Tencent Map app
 * for navigation. showMapDialog checks the point once and builds the sheet. Each choice then
 * checks the installed-package list, converts the point through GpsUtil into the form that app's
 * URI takes, and fires an intent. The single bottomDialog field allows one sheet per MapUtil. The
 * static BD2GCJ and GCJ2BD helpers are independent of the dialog.
 */
package com.example.xhdlsm.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.example.util.LogUtils;
import com.example.util.PublicFunction;
import com.example.xhdlsm.R;

import java.util.List;

public class MapUtil {

    private String TAG = "MapUtil";
    /**
     * Scale factor inside the sin and cos terms of BD2GCJ and GCJ2BD; it equals pi * 3000 / 180,
     * about 52.36.
     */
    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private Dialog bottomDialog;
    private Context context;
    private double longti = 39.9037448095;
    private double langti = 116.3980007172;
    private String mAddressStr = "天安门广场";

    public MapUtil(Context context) {
        this.context = context;
    }

    /**
     * 显示类型选择 dialogUtil
     */
    public void showMapDialog(final double latiStr, final double longStr) {

        // A call while the sheet is open closes it instead of building a second one, so repeated
        // taps toggle the sheet.
        if (bottomDialog != null && bottomDialog.isShowing()) {
            bottomDialog.dismiss();
            return;
        }
        //判断坐标是否在国内
        double[] doubles = GpsUtil.Gps84ToGcj02(latiStr, longStr);
        CoordinateConverter converter = new CoordinateConverter();
        // Index 0 of the converted pair is used as latitude and index 1 as longitude, the same
        // order LatLng gets later. If AMap reports no data for the point, only a toast is shown
        // and no sheet opens.
        boolean isAMapDataAvailable = converter.isAMapDataAvailable(doubles[0], doubles[1]);
        if (!isAMapDataAvailable) {
            PublicFunction.getToast(context, "终端经纬度信息异常！");
            return;
        }

        LogUtils.d(TAG, "showMapDialog latiStr:" + latiStr + " longStr:" + longStr);
        bottomDialog = new Dialog(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_content_circle, null);
        TextView mTvGaode = (TextView) contentView.findViewById(R.id.tv_gaode);
        TextView mTvBaidu = (TextView) contentView.findViewById(R.id.tv_baidu);
        TextView mTvTencent = (TextView) contentView.findViewById(R.id.tv_tencent);
        bottomDialog.setContentView(contentView);
        LinearLayout mLlSubmit = (LinearLayout) contentView.findViewById(R.id.ll_submit);

        mLlSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row is the only way to close the sheet without picking a map, because back
                // and outside touches are turned off below.
                bottomDialog.dismiss();
            }
        });

        mTvGaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes after the launch call whether or not the app was found.
                goToGaodeMap(latiStr, longStr);
                bottomDialog.dismiss();
            }
        });
        mTvBaidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToBaiduMap(latiStr, longStr);
                bottomDialog.dismiss();
            }
        });
        mTvTencent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTencentMap(latiStr, longStr);
                bottomDialog.dismiss();
            }
        });

        // Layout params exist only after setContentView attaches the view, so this step must stay
        // after it. Width is the screen minus 16 dp, e.g. 1080 px minus 48 px gives 1032 px where
        // 16 dp is 48 px.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - PublicFunction.dip2px(context, 16);
        layoutParams.bottomMargin = PublicFunction.dip2px(context, 8);
        contentView.setLayoutParams(layoutParams);

        bottomDialog.setCancelable(false);
        bottomDialog.setCanceledOnTouchOutside(false);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    /**
     * 跳转腾讯地图
     */
    private void goToTencentMap(double latiStr, double longStr) {
        boolean isInstalled = isInstalled("com.tencent.map");
        if (!isInstalled) {
            Toast.makeText(context, "请先安装腾讯地图客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Tencent Map receives the Gps84ToGcj02 result in tocoord as latitude,longitude, with an
        // empty destination name.
        double[] doubles = GpsUtil.Gps84ToGcj02(latiStr, longStr);
        LogUtils.d(TAG, "goToTencentMap latiStr:" + doubles[0] + " longStr:" + doubles[1]);
        LatLng endPoint = new LatLng(doubles[0], doubles[1]);
        StringBuffer stringBuffer = new StringBuffer("qqmap://map/routeplan?type=drive")
                .append("&tocoord=").append(endPoint.latitude).append(",").append(endPoint.longitude).append("&to=");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        context.startActivity(intent);
    }

    /**
     * 跳转百度地图
     */
    private void goToBaiduMap(double latiStr, double longStr) {
        boolean isInstalled = isInstalled("com.baidu.BaiduMap");
        if (!isInstalled) {
            Toast.makeText(context, "请先安装百度地图客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        // Baidu Map receives the Gps84ToBd09 result, unlike the other two apps, which receive the
        // Gps84ToGcj02 result; src carries this app's package name.
        double[] doubles = GpsUtil.Gps84ToBd09(latiStr, longStr);
        LogUtils.d(TAG, "goToBaiduMap latiStr:" + doubles[0] + " longStr:" + doubles[1]);
        Intent intent = new Intent();
        intent.setData(Uri
                .parse("baidumap://map/direction?destination=latlng:"
                        + doubles[0] + "," + doubles[1] + "|name:&mode=driving&src="
                        + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * 跳转高德地图
     */
    private void goToGaodeMap(double latiStr, double longStr) {
        boolean isInstalled = isInstalled("com.autonavi.minimap");
        if (!isInstalled) {
            Toast.makeText(context, "请先安装高德地图客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        double[] doubles = GpsUtil.Gps84ToGcj02(latiStr, longStr);
        LogUtils.d(TAG, "goToGaodeMap latiStr:" + doubles[0] + " longStr:" + doubles[1]);
        // 以下固定写法
        LatLng endPoint = new LatLng(doubles[0], doubles[1]);
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=")
                .append("amap").append("&lat=")
                .append(endPoint.latitude).append("&lon=").append(endPoint.longitude)
                .append("&keywords=" + "")
                .append("&dev=").append(0).append("&style=").append(2);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        // setPackage limits the VIEW intent to the AMap app, so no chooser or other handler can
        // take it.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 判断手机上是否已安装地图应用
     */
    private boolean isInstalled(String packageName) {

        // Scans the full installed-package list for an exact package-name match.
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        if (installedPackages != null) {
            LogUtils.e(TAG, "isInstalled installedPackages size:" + packageName + " installedPackages.size():" + installedPackages.size());
            for (PackageInfo packageInfo : installedPackages) {
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        // Reached only when no match was found. A null list or one with fewer than 8 entries is
        // taken to mean the app-list permission is off, so this toast can appear before the
        // caller's install prompt.
        if (installedPackages == null || installedPackages.size() < 8) {
            PublicFunction.getToast(context, "请确认是否开启读取应用列表权限");
        }
        return false;
    }

    //将百度09坐标系转为国测局坐标系 (GCJ-02)
    public static LatLng BD2GCJ(LatLng sourceLatLng) {
        // Roughly reverses GCJ2BD: it removes the 0.0065 longitude and 0.006 latitude offsets,
        // then undoes the small radius and angle nudges in polar form.
        double x = sourceLatLng.longitude - 0.0065, y = sourceLatLng.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new LatLng(gg_lat, gg_lng);
    }

    /**
     * 国测局坐标系 (GCJ-02) 转 百度坐标系 (BD-09)
     *
     * @param sourceLatLng 传入国测局坐标系坐标
     */
    public static LatLng GCJ2BD(LatLng sourceLatLng) {
        double x = sourceLatLng.longitude, y = sourceLatLng.latitude;
        // Works in polar form around the origin. The radius changes by at most 0.00002 and the
        // angle by at most 0.000003 radians, then fixed offsets are added, so the point shifts by
        // about 0.0065 in longitude and 0.006 in latitude.
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;
        return new LatLng(bd_lat, bd_lng);
    }
}
