/*
 * Plain holder for one account's login state: credentials, project scope, module permission flags,
 * login time and global login state, each with one unchecked setter and getter. Unlike the device
 * beans, it is not Serializable. The int fields start at 0, so a new object reads as barred from
 * both modules and without the Tas5 alarm screen until the setters run.
 */
package com.example.xhdlsm.model;

/**
 * 用户登录信息
 *         （1） phoneAndProject  手机号与项目名；
 *         (2)  userPW           登录用用户密码；
 *         (3)  userName         登录用用户名；
 *         (4)  aORIDArray       用户所在项目的管理分局ID串（“：”分隔）
 *         (5)  kvLine           是否允许进入5KV模块 1 可进入 0 不可进入（仅客户端判断用）
 *         (6)  dGStation        是否允许进入地刀模块  1 可进入 0 不可进入（仅客户端判断用）
 *         (7)  loginTime        登录时间
 *         (8)  userLoginState   全局登录状态
 *         (9)  isTas5           0x00:没有报警界面,0x01:有报警界面
 */

public class UserLoginMessage {
    /**
     * phoneAndProject is stored apart from phoneNumber and projectName, and nothing here keeps the
     * combined value in step with the two parts.
     */
    private String phoneAndProject;   //手机号--》在主界面上作为账号列表
    private String phoneNumber;       //手机号
    private String projectName;       //项目
    private String userPW;
    private String userName;
    private String aORIDArray;
    /**
     * kvLine and dGStation hold 1 or 0 only by convention; the setters accept any int.
     */
    private int kvLine;
    private int dGStation;
    /**
     * loginTime is free text; this class enforces no format and does no parsing.
     */
    private String loginTime;
    /**
     * Defaults to 0; the meaning of its values is left to callers.
     */
    private int userLoginState;
    private int isTas5;
    private String account;
    private String tas5db;

    public void setPhoneAndProject(String phoneAndProject) {
        this.phoneAndProject = phoneAndProject;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setUserPW(String userPW) {
        this.userPW = userPW;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setaORIDArray(String aORIDArray) {
        this.aORIDArray = aORIDArray;
    }

    public void setKvLine(int kvLine) {
        this.kvLine = kvLine;
    }

    public void setdGStation(int dGStation) {
        this.dGStation = dGStation;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public void setUserLoginState(int userLoginState) {
        this.userLoginState = userLoginState;
    }

    public void setTas5db(String tas5db) {
        this.tas5db = tas5db;
    }


    public void setIsTas5(int isTas5) {
        this.isTas5 = isTas5;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhoneAndProject() {
        return phoneAndProject;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getUserPW() {
        return userPW;
    }

    public String getUserName() {
        return userName;
    }

    public String getaORIDArray() {
        return aORIDArray;
    }

    public int getKvLine() {
        return kvLine;
    }

    public int getdGStation() {
        return dGStation;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public int getUserLoginState() {
        return userLoginState;
    }

    public String getTas5db() {
        return tas5db;
    }

    public int getIsTas5() {
        return isTas5;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Builds a one-line dump of all thirteen fields, with the String fields quoted.
     */
    @Override
    public String toString() {
        return "UserLoginMessage{" +
                "phoneAndProject='" + phoneAndProject + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", projectName='" + projectName + '\'' +
                ", userPW='" + userPW + '\'' +
                ", userName='" + userName + '\'' +
                ", aORIDArray='" + aORIDArray + '\'' +
                ", kvLine=" + kvLine +
                ", dGStation=" + dGStation +
                ", loginTime='" + loginTime + '\'' +
                ", userLoginState=" + userLoginState +
                ", isTas5=" + isTas5 +
                ", account='" + account + '\'' +
                ", tas5db='" + tas5db + '\'' +
                '}';
    }
}
