/*
 * Mutable holder for one entry of the login page's system list: its list index, phone number,
 * project and user names, the isTas5 flag and the tas5db name.
 */
package com.example.xhdlsm.model;

/**
 * 登录页系统列表中的一项
 */
public class UserSystemBean {
    private int index;
    private String phoneNumber;
    private String projectName;
    private boolean isTas5;
    private String userName;
    private String tas5db;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * The flag is read through getIsTas5 and written through setIsTas5; both use the same field
     * name.
     */
    public boolean getIsTas5() {
        return isTas5;
    }

    public void setIsTas5(boolean isTas5) {
        this.isTas5 = isTas5;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTas5db() {
        return tas5db;
    }

    public void setTas5db(String tas5db) {
        this.tas5db = tas5db;
    }
}
