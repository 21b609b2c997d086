/*
 * Serializable bean for one device's line location, coordinates, switch state, identity and ratio
 * values, with one unchecked getter and setter for each field. Unlike DeviceCt, it identifies the
 * device by deviceId, stores the ratio as a nullable Double, adds a numeric deviceType, and starts
 * every String field as null.
 */
package com.example.xhdlsm.model;

import java.io.Serializable;

/**
 * 设备信息
 */
public class DeviceInfo implements Serializable {

    /**
     * Its own fixed serialVersionUID; changing it makes objects serialized earlier unreadable.
     */
    private static final long serialVersionUID = -3928832861296251234L;

    /**
     * 杆塔号
     */
    private String poleName;
    /**
     * 设备编号
     */
    private String deviceId;
    /**
     * 主线名称
     */
    private String mainLineName;
    /**
     * 支线名称
     */
    private String branchLineName;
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
    private String switchStatus;
    /**
     * 出厂编号
     */
    private String factoryNum;
    /**
     * 产品型号
     */
    private String productModel;
    /**
     * 变比
     */
    private Double ratioValue;
    // 分支线类型 5 表示故指
    private int deviceType;
    // 是否是地刀设备
    private boolean dgDevice = false;
    // 零序CT变比
    private double zeroCTValue;
    // PT变比
    private double ptRatioValue;

    public double getPtRatioValue() {
        return ptRatioValue;
    }

    public void setPtRatioValue(double ptRatioValue) {
        this.ptRatioValue = ptRatioValue;
    }

    /**
     * zeroCTValue and ptRatioValue are primitive doubles, so an unset value reads as 0.0.
     */
    public double getZeroCTValue() {
        return zeroCTValue;
    }

    public void setZeroCTValue(double zeroCTValue) {
        this.zeroCTValue = zeroCTValue;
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

    /**
     * Defaults to 0; no check limits it to known codes such as 5.
     */
    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getFactoryNum() {
        return factoryNum;
    }

    public void setFactoryNum(String factoryNum) {
        this.factoryNum = factoryNum;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    /**
     * Returns the boxed Double, which is null until set; unboxing it into a double at a call site
     * throws NullPointerException in that case.
     */
    public Double getRatioValue() {
        return ratioValue;
    }

    public void setRatioValue(Double ratioValue) {
        this.ratioValue = ratioValue;
    }

    public String getPoleName() {
        return poleName;
    }

    public void setPoleName(String poleName) {
        this.poleName = poleName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
     * Coordinates default to 0.0, so an unset position cannot be told apart from 0,0.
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
     * Null until set, unlike DeviceCt, where switchStatus starts as an empty string.
     */
    public String getSwitchStatus() {
        return switchStatus;
    }

    public void setSwitchStatus(String switchStatus) {
        this.switchStatus = switchStatus;
    }

    /**
     * Includes every field. factoryNum prints without quotes, unlike the other strings, and
     * ratioValue prints as null when unset.
     */
    @Override
    public String toString() {
        return "DeviceInfo{" +
                "poleName='" + poleName + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", mainLineName='" + mainLineName + '\'' +
                ", branchLineName='" + branchLineName + '\'' +
                ", deviceTimeStamp=" + deviceTimeStamp +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", switchStatus='" + switchStatus + '\'' +
                ", factoryNum=" + factoryNum +
                ", productModel='" + productModel + '\'' +
                ", ratioValue=" + ratioValue +
                ", deviceType=" + deviceType +
                ", dgDevice=" + dgDevice +
                ", zeroCTValue=" + zeroCTValue +
                '}';
    }
}
