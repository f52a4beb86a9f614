package com.draledor.traveldoor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneRules;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import com.draledor.traveldoor.viewflow.ViewFlow;

import jp.co.jaldevik.portal.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/**
 * Runs the app's screens as a user meets them, for the start runner and the tests: the stub server
 * up, the permissions the app asks for granted, an activity started from an intent, the main
 * looper run while the app's background work finishes, and what the screen shows read back.
 */
public class Screens {

    public static Application app() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS);
        return app;
    }

    /** Starts the app from its launcher as a user does (earlier screens' alerts left behind), agrees to its alert, and gives the app top. */
    public static Activity launch() throws Exception {
        Application app = app();
        ShadowDialog.reset();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerDialog();
        return open(nextActivity(10000));
    }

    /**
     * From the app's start, picks the city of the app id in the city list (after the first run's
     * tutorial), which downloads the city; gives the intent of the city top it opens.
     */
    public static Intent pickCity(int appId) throws Exception {
        tap(launch().findViewById(R.id.select_travel_btn));
        tap(open(nextActivity(3000)).findViewById(R.id.close_intro));
        ListView cities = (ListView) open(nextActivity(3000)).findViewById(R.id.add_in_list);
        for (int i = 0; i < cities.getCount(); i++) {
            if (cities.getItemIdAtPosition(i) == appId) {
                cities.performItemClick(null, i, appId);
            }
        }
        return nextActivity(20000);
    }

    /** Opens the city top of the city with the app id, picked as pickCity does, as openCityTop does. */
    public static Activity openCity(int appId) throws Exception {
        return openCityTop(pickCity(appId));
    }

    /**
     * Opens the city top the intent names; gives it once its background update has brought the
     * city's stores, categories, coupons and features from the stub server.
     */
    public static Activity openCityTop(Intent cityTop) throws Exception {
        final Activity city = open(cityTop);
        until(() -> city.findViewById(R.id.loading_progressbar).getVisibility() != View.VISIBLE, 30000);
        return city;
    }

    /** Runs the splash (which sets up the first-install city) and opens that city's top screen, as the city list does. */
    public static Activity cityTop() throws Exception {
        Application app = app();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        answerDialog();
        nextActivity(10000);
        return open(new Intent(app, TopActivity.class));
    }

    /**
     * Starts the activity the intent names and lets it settle. The background tasks its creation
     * starts finish (the main looper held) before it shows, as on a device, where showing it (a
     * map's surface) takes longer. Fails, naming the views, when the screen hides a control or a
     * text from the user (see findHidden).
     */
    public static Activity open(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent).create();
        for (long end = System.currentTimeMillis() + 5000; tasksRunning() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        Activity activity = controller.start().postCreate(null).resume().visible().topActivityResumed(true).get();
        settle(2000);
        List<String> hidden = new ArrayList<>();
        findHidden(activity.getWindow().getDecorView(), hidden);
        if (!hidden.isEmpty()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " hides " + hidden);
        }
        return activity;
    }

    /** Taps the view as a user does: scrolled into view, it must show within the window and show its whole text. */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> hidden = new ArrayList<>();
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            hidden.add(describe(view, "not on screen"));
        }
        check(view, hidden);
        if (!hidden.isEmpty()) {
            throw new AssertionError(view.getContext().getClass().getSimpleName() + " hides " + hidden);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the screen's side menu, opening the menu first when it is closed. */
    public static void tapMenuRow(Activity screen, int row) {
        if (!screen.findViewById(row).isShown()) {
            tap(screen.findViewById(R.id.slide_menu));
        }
        tap(screen.findViewById(row));
    }

    /**
     * Adds each shown control (a view with a click listener) and text that has no area inside the
     * window (unless it has area in a scrolling container that has area), and each text cut by its view.
     */
    private static void findHidden(View view, List<String> hidden) {
        if (!view.isShown()) {
            return;
        }
        if (view.hasOnClickListeners() || view instanceof TextView && ((TextView) view).getText().length() > 0) {
            if (!view.getGlobalVisibleRect(new Rect()) && !(view.getWidth() > 0 && view.getHeight() > 0 && inScrollingArea(view))) {
                hidden.add(describe(view, "no area"));
            }
        }
        check(view, hidden);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findHidden(((ViewGroup) view).getChildAt(i), hidden);
            }
        }
    }

    /** Adds the view if it is a text whose laid-out lines are taller or wider than its room, or break inside a word, and nothing ellipsizes it. */
    private static void check(View view, List<String> hidden) {
        if (!(view instanceof TextView) || ((TextView) view).getText().length() == 0 || ((TextView) view).getEllipsize() != null) {
            return;
        }
        TextView text = (TextView) view;
        Layout layout = text.getLayout();
        if (layout == null) {
            return;
        }
        int width = text.getWidth() - text.getCompoundPaddingLeft() - text.getCompoundPaddingRight();
        int height = text.getHeight() - text.getExtendedPaddingTop() - text.getExtendedPaddingBottom();
        CharSequence shown = layout.getText();
        for (int line = 0; line < layout.getLineCount(); line++) {
            int end = layout.getLineEnd(line);
            if (layout.getLineWidth(line) > width + 1 || line + 1 < layout.getLineCount() && end > 0 && end < shown.length()
                    && isWordChar(shown.charAt(end - 1)) && isWordChar(shown.charAt(end))) {
                hidden.add(describe(view, "text cut"));
                return;
            }
        }
        if (layout.getHeight() > height + 1) {
            hidden.add(describe(view, "text cut"));
        }
    }

    private static boolean isWordChar(char c) {
        return c < 128 && Character.isLetterOrDigit(c);
    }

    /** Whether the view lies in a scrolling container with area in the window, or in one with area that lies in such a container. */
    private static boolean inScrollingArea(View view) {
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof AdapterView
                    || parent instanceof ViewFlow) {
                if (((View) parent).getGlobalVisibleRect(new Rect())) {
                    return true;
                }
                if (((View) parent).getWidth() == 0 || ((View) parent).getHeight() == 0) {
                    return false;
                }
            }
        }
        return false;
    }

    private static String describe(View view, String why) {
        String name = view.getClass().getSimpleName();
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // an id the code made
            }
        }
        if (view instanceof TextView) {
            name += " \"" + ((TextView) view).getText() + "\"";
        }
        return name + " " + view.getWidth() + "x" + view.getHeight() + " " + why;
    }

    /**
     * Whether an AsyncTask is handed to the pool and not yet done: the serial executor that
     * execute() uses keeps the one it handed on until it is done, even before a thread takes it.
     */
    static boolean tasksRunning() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) {
                return true;
            }
        }
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Runs the main looper for about the given time, so background tasks can post their results. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (or the time is up); gives whether it holds. */
    public static boolean until(java.util.function.BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Runs the main looper until the app starts another activity, and gives its intent (or null). */
    public static Intent nextActivity(long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Presses "yes" on the latest alert on show, if any (closes one that has none), and gives its message. */
    public static String answerDialog() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()) {
                dialog = shown;
            }
        }
        if (dialog == null) {
            return null;
        }
        CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
        View yes = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        if (yes != null && yes.getVisibility() == View.VISIBLE) {
            tap(yes);
        } else {
            dialog.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return message == null ? "" : message.toString();
    }

    /**
     * Opens the external-site alert the screen has started, answers "yes" or "no", hands the alert's
     * result back to the screen, and gives what the screen starts then (null for nothing).
     */
    public static Intent confirm(Activity screen, boolean yes) throws Exception {
        Intent alertIntent = nextActivity(2000);
        if (!ExternalSiteAlertActivity.class.getName().equals(alertIntent.getComponent().getClassName())) {
            throw new AssertionError("no alert but " + alertIntent);
        }
        ShadowDialog.reset();
        Activity alert = open(alertIntent);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null) {
            tap(dialog.getButton(yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE));
            settle(100);
        }
        if (!alert.isFinishing()) {
            throw new AssertionError("the alert stays open");
        }
        shadowOf(screen).receiveResult(alertIntent, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        return nextActivity(1000);
    }

    /** Presses the button (AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL) of the latest alert on show, and gives its message. */
    public static String answerDialog(int button) {
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()) {
                dialog = (AlertDialog) shown;
            }
        }
        CharSequence message = shadowOf(dialog).getMessage();
        tap(dialog.getButton(button));
        return message == null ? "" : message.toString();
    }

    /** The day of the zone's next change to daylight saving time, which is an hour short. */
    public static LocalDate nextSpringChange(String zone) {
        ZoneRules rules = ZoneId.of(zone).getRules();
        ZoneOffsetTransition spring = rules.nextTransition(Instant.now());
        while (!spring.isGap()) {
            spring = rules.nextTransition(spring.getInstant());
        }
        return spring.getDateTimeBefore().toLocalDate();
    }

    /** Whether the latest dialog shown is an alert (not a progress dialog) still on show. */
    public static boolean alertShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing();
    }

    /** Opens the activity that the caller started, runs it until it finishes, and hands its result back to the caller. */
    public static void runForResult(Activity caller, Intent started, long timeoutMillis) throws Exception {
        final Activity activity = open(started);
        until(activity::isFinishing, timeoutMillis);
        shadowOf(caller).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the visible text views in the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts of each row the list's adapter holds, on screen or not. */
    public static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
