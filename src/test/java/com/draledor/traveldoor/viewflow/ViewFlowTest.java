package com.draledor.traveldoor.viewflow;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewFlowTest {

    @Test
    public void swipeSettlesOnePageOnAndTellsTheListener() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        final ViewFlow flow = new ViewFlow(activity);
        final CircleFlowIndicator indicator = new CircleFlowIndicator(activity);
        layout.addView(flow, new LinearLayout.LayoutParams(300, 200));
        layout.addView(indicator);
        activity.setContentView(layout);
        flow.setAdapter(new ImageAdapter(activity, new Drawable[] {new ColorDrawable(0xffff0000), null, new ColorDrawable(0xff0000ff)}), 0);
        flow.setFlowIndicator(indicator);
        final int[] switched = {-1};
        flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                switched[0] = position;
            }
        });
        // The store screens set the counts from a worker thread.
        Thread worker = new Thread() {
            public void run() {
                indicator.setIndicatorCount(3);
                flow.setViewflowCount(3);
            }
        };
        worker.start();
        worker.join();
        ShadowLooper.idleMainLooper();

        // A slow drag of 60% of the width to the left, released.
        long t = SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
        for (int i = 1; i <= 6; i++)
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, MotionEvent.ACTION_MOVE, 250 - i * 30, 100, 0));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 1400, MotionEvent.ACTION_UP, 70, 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, switched[0]);
        assertEquals(300, flow.getScrollX());
    }
}
