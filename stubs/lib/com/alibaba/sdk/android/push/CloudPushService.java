// Stand-in for the push service client: binds the push account (the user's phone number) after login.
package com.alibaba.sdk.android.push;

public class CloudPushService {
    private String account;

    /**
     * Always succeeds at once here, while the push SDK binds through its server and can call
     * onFailed.
     */
    public void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    public String getAccount() {
        return account;
    }
}
