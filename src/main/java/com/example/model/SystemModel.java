/*
 * Serializable holder for one system a user can log into: its display name, the account used there
 * and the tas5db database name. Being Serializable lets it travel as an Intent or Bundle extra,
 * and each field stays null until it is set.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 用户可登录的系统
 */
public class SystemModel implements Serializable {
    private String systemName;    //系统名称
    private String userAccount;   //登录账户名
    private String tas5db;        //数据库名

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getTas5db() {
        return tas5db;
    }

    public void setTas5db(String tas5db) {
        this.tas5db = tas5db;
    }
}
