// Stand-in for the push service's in-app message, only a parameter type of MessageReceiver.onMessage.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
