package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK: initialize registers the app the way the service does, by
 * broadcasting a new client id (action 10002, "clientid") to the app's push receiver.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        String pkg = context.getPackageName();
        Intent intent = new Intent("com.igexin.sdk.action." + pkg);
        intent.setClassName(pkg, pkg + ".receiver.PushReceiver");
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", UUID.randomUUID().toString().replace("-", ""));
        context.sendBroadcast(intent);
    }
}
