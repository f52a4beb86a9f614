/*
 * Stand-in for AppsFlyer (an attribution service, not rebuilt): keeps its settings and the
 * conversion listener; when the activity that registers was opened by a deep link (a VIEW intent
 * with a URI), it passes the URI's parts to onAppOpenAttribution on the main thread.
 */
package com.appsflyer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private boolean collectIMEI = true;
    private boolean collectAndroidID = true;
    private String androidId;
    private String devKey;
    private Application application;
    private boolean debugLog;
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    /**
     * Only keeps its arguments: the AppsFlyer SDK starts reporting launches to its servers here,
     * while this stub sends nothing.
     */
    public void startTracking(Application application, String devKey) {
        this.application = application;
        this.devKey = devKey;
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    /**
     * Never calls onConversionDataSuccess or either failure callback, which the AppsFlyer SDK
     * calls. Only a deep-link open reaches onAppOpenAttribution.
     */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
        if (!(context instanceof Activity)) {
            return;
        }
        Intent intent = ((Activity) context).getIntent();
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        final Map<String, String> attribution = new HashMap<>();
        attribution.put("scheme", uri.getScheme());
        attribution.put("host", uri.getHost());
        attribution.put("path", uri.getPath());
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                attribution.put(name, uri.getQueryParameter(name));
            }
        }
        if (debugLog) {
            Log.d(TAG, "deep link " + uri + " -> " + attribution);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                conversionListener.onAppOpenAttribution(attribution);
            }
        });
    }
}
