/*
 * Stands in for the device's service handling in Robolectric tests by draining the queues of
 * started and stopped service intents on each pass of run. It keeps one controller per service
 * class in a static map. A start creates the service once and then delivers it a start command, a
 * stop destroys it, and the ActivityManager is told which services are running after each pass.
 * Tests call run after the app has asked for services, then read them back with running, or read
 * the posted notifications.
 */
package com.draledor.traveldoor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * Runs the app's services as the device does: a service the app starts is created once and gets
 * each start, and is listed as running; one the app stops is destroyed. Also reads the
 * notifications on show.
 */
public class ServiceHost {

    /**
     * Application the running map belongs to; a different application object from
     * RuntimeEnvironment means the map is stale and is cleared.
     */
    private static Application owner;
    /**
     * Keyed by class name, so a second start of the same service reaches the instance already
     * created.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    /** Runs the main looper and the started and stopped services for about the given time. */
    public static void run(long millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            owner = app;
            running.clear();
        }
        ShadowApplication shadow = shadowOf(app);
        // do-while, so even a millis of 0 makes one full pass.
        long end = System.currentTimeMillis() + millis;
        int startId = 0;
        do {
            // Idling first lets posted work that starts or stops services run before the queues
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            // Stops are handled before starts in each pass. A stop for a service not in the map is
            // ignored.
            for (Intent stopped; (stopped = shadow.getNextStoppedService()) != null; ) {
                ServiceController<? extends Service> service = running.remove(stopped.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            for (Intent started; (started = shadow.getNextStartedService()) != null; ) {
                String name = started.getComponent().getClassName();
                // Only the first start creates the service; later starts only deliver another
                // start command to it.
                if (!running.containsKey(name)) {
                    running.put(name, Robolectric.buildService(serviceClass(name), started).create());
                }
                // Start ids count up from 1 within one call of run and begin again at 1 on the
                // next call.
                running.get(name).withIntent(started).startCommand(0, ++startId);
            }
            // The list is rebuilt each pass, so the ActivityManager reports exactly the services
            // still in the map.
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
            for (String name : running.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, name);
                services.add(info);
            }
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
            // The pause lets background threads move on between passes; the loop may end up to one
            // pass after the deadline.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // A last idle runs what was posted during the final pause.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running service of that class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T running(Class<T> serviceClass) {
        // Null when the service was never started here or has been destroyed.
        ServiceController<? extends Service> service = running.get(serviceClass.getName());
        return service == null ? null : (T) service.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) throws ClassNotFoundException {
        // Throws ClassNotFoundException when a started intent names a class that cannot be loaded.
        return (Class<? extends Service>) Class.forName(name);
    }

    /**
     * Every notification posted through the app's NotificationManager.
     */
    public static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The notification posted under that id.
     */
    public static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }
}
