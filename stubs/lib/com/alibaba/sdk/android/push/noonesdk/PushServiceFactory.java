// Stand-in for the push service's factory that hands out the single push client.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static final CloudPushService cloudPushService = new CloudPushService();

    public static CloudPushService getCloudPushService() {
        return cloudPushService;
    }
}
