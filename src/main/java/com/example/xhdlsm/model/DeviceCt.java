/*
 * Serializable bean for one device: model, serial and ratio data, pole and line location,
 * coordinates, switch state and a device timestamp. Each accessor reads or writes one field with
 * no checks or conversion, so callers own validation. The location and status strings start as
 * empty strings, while productModel, ratioValue, factoryNum and softwareVersion start as null and
 * the numeric fields start at zero.
 */
package com.example.xhdlsm.model;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceCt implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized objects readable across builds while field changes
     * stay compatible; changing it makes earlier data unreadable.
     */
    private static final long serialVersionUID = -3976543861296251234L;

    /**
     * 产品型号
     */
    private String productModel;
    /**
     * 变比
     */
    private String ratioValue;
    /**
     * 出厂编号
     */
    private String factoryNum;
    /**
     * 杆塔号
     */
    private String poleName = "";
    /**
     * 设备编号
     */
    private String deviceCode = "";
    /**
     * 主线名称
     */
    private String mainLineName = "";
    /**
     * 支线名称
     */
    private String branchLineName = "";
    /**
     * CT一次值
     */
    private double ctPrimary;
    /**
     * CT二次值
     */
    private double ctSecondary;

    /**
     * softwareVersion's accessors sit above its declaration, which has no initializer, so it reads
     * null until set.
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * CT零序一次值
     */
    private double ctZeroPrimary;
    /**
     * CT零序二次值
     */
    private double ctZeroSecondary;
    /**
     * 设备返回的数据时间戳
     */
    private long deviceTimeStamp;
    /**
     * 分支线纬度
     */
    private double latitude;
    /**
     * 分支线经度
     */
    private double longitude;
    //开关状态   0 分闸  1 合闸
    private String switchStatus = "";
    // 是否是地刀设备
    private boolean dgDevice = false;
    // 零序变比
    private double zeroRatioValue;
    // PT变比
    private double ptRatioValue;

    private String softwareVersion;

    /**
     * Returns 0.0 until a value is set, so an unset ratio looks the same as a zero ratio; the same
     * holds for zeroRatioValue.
     */
    public double getPtRatioValue() {
        return ptRatioValue;
    }

    public void setPtRatioValue(double ptRatioValue) {
        this.ptRatioValue = ptRatioValue;
    }

    public double getZeroRatioValue() {
        return zeroRatioValue;
    }

    public void setZeroRatioValue(double zeroRatioValue) {
        this.zeroRatioValue = zeroRatioValue;
    }

    /**
     * Reads false until setDgDevice(true) is called.
     */
    public boolean isDgDevice() {
        return dgDevice;
    }

    public void setDgDevice(boolean dgDevice) {
        this.dgDevice = dgDevice;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    /**
     * ratioValue is text here, unlike the double zeroRatioValue and ptRatioValue; this class never
     * parses it.
     */
    public String getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(String ratioValue) {
        this.ratioValue = ratioValue;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public void setFactoryNum(String factoryNum) {
        this.factoryNum = factoryNum;
    }

    public String getPoleName() {
        return poleName;
    }

    public void setPoleName(String poleName) {
        this.poleName = poleName;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getMainLineName() {
        return mainLineName;
    }

    public void setMainLineName(String mainLineName) {
        this.mainLineName = mainLineName;
    }

    public String getBranchLineName() {
        return branchLineName;
    }

    public void setBranchLineName(String branchLineName) {
        this.branchLineName = branchLineName;
    }

    public long getDeviceTimeStamp() {
        return deviceTimeStamp;
    }

    public void setDeviceTimeStamp(long deviceTimeStamp) {
        this.deviceTimeStamp = deviceTimeStamp;
    }

    /**
     * Latitude and longitude default to 0.0, which is also a valid coordinate, so callers cannot
     * tell an unset position from 0,0.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Starts as an empty string, which is neither of the 0 and 1 values, so an unknown state reads
     * as "" rather than null.
     */
    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    /**
     * The four CT values are independent doubles; nothing here derives a ratio from the primary
     * and secondary values.
     */
    public void setCtPrimary(double ctPrimary) {
        this.ctPrimary = ctPrimary;
    }

    public void setCtSecondary(double ctSecondary) {
        this.ctSecondary = ctSecondary;
    }

    public void setCtZeroPrimary(double ctZeroPrimary) { this.ctZeroPrimary = ctZeroPrimary; }

    public void setCtZeroSecondary(double ctZeroSecondary) { this.ctZeroSecondary = ctZeroSecondary; }

    public double getCtPrimary() { return ctPrimary; }

    public double getCtSecondary() { return ctSecondary; }

    public double getCtZeroPrimary() { return ctZeroPrimary; }

    public double getCtZeroSecondary() { return ctZeroSecondary; }

    /**
     * Builds a one-line dump for logging with the String fields quoted; a null string shows as
     * null inside the quotes.
     */
    @Override
    public String toString() {
        return "DeviceCt{" +
                "productModel='" + productModel + '\'' +
                ", ratioValue='" + ratioValue + '\'' +
                ", factoryNum='" + factoryNum + '\'' +
                ", poleName='" + poleName + '\'' +
                ", deviceCode='" + deviceCode + '\'' +
                ", mainLineName='" + mainLineName + '\'' +
                ", branchLineName='" + branchLineName + '\'' +
                ", ctPrimary=" + ctPrimary +
                ", ctSecondary=" + ctSecondary +
                ", ctZeroPrimary=" + ctZeroPrimary +
                ", ctZeroSecondary=" + ctZeroSecondary +
                ", deviceTimeStamp=" + deviceTimeStamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", switchStatus='" + switchStatus + '\'' +
                ", dgDevice=" + dgDevice +
                ", zeroRatioValue=" + zeroRatioValue +
                '\'' +
                '}';
    }
}
