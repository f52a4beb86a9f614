package com.draledor.traveldoor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Ties the service of the given intent (the GPS service) to the app's foreground: it is started
 * again when an activity of the app starts while none was started, and stopped when the last
 * started activity stops, so its onDestroy keeps the fixes it still buffers.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    private final Application application;
    private final Intent serviceIntent;
    /**
     * Activities started and not yet stopped. An activity already started when this handler was
     * registered is not in it; its stop still counts as leaving when no other activity is started.
     */
    private final Set<Activity> startedActivities = new HashSet<Activity>();

    public ActivityLifeCycleHandler(Application application, Intent serviceIntent) {
        this.application = application;
        this.serviceIntent = serviceIntent;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities.isEmpty()) {
            // The app is in the foreground here, so a plain start is allowed on every API level.
            // A service that is still running only gets another onStartCommand.
            application.startService(serviceIntent);
        }
        startedActivities.add(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities.remove(activity);
        if (startedActivities.isEmpty()) {
            application.stopService(serviceIntent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
