/*
 * Stand-in for the push messaging host (not rebuilt): the receiver a push message reaches. It
 * hands the message, with its extras, to the app's service that declares the RECEIVE action in
 * the manifest.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.List;

public class GcmReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent message = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(message, 0);
        if (services.isEmpty()) {
            Log.w("GcmReceiver", "no service handles " + ACTION_RECEIVE);
            return;
        }
        ServiceInfo service = services.get(0).serviceInfo;
        message.setClassName(service.packageName, service.name);
        if (intent.getExtras() != null) {
            message.putExtras(intent.getExtras());
        }
        context.startService(message);
    }
}
