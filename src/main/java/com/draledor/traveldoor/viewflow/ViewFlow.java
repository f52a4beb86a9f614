/*
 * Lays the pages of an adapter out side by side, each measured and placed at exactly the flow's
 * width, and scrolls horizontally between them. onInterceptTouchEvent takes the gesture from the
 * children once the finger moves past the touch slop. onTouchEvent then drags scrollX, clamped to
 * the page range, and on release picks a target page for snapToPage. The snap is a Scroller
 * animation that snapStep advances on each animation frame; when it ends, switchTo sets
 * currentPage and tells the indicator and the listener. viewflowCount can limit the swipeable
 * pages to fewer than the children.
 */
package com.draledor.traveldoor.viewflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * Pages of an adapter side by side, each as wide as this view, swiped one page at a time. The
 * horizontal scroll offset is the page times the width, so page 2 of a 1080 px wide flow sits at
 * scrollX 2160. A settled swipe tells the flow indicator and the ViewSwitchListener.
 */
public class ViewFlow extends ViewGroup {

    /**
     * Told the page that a swipe settled on, when it differs from the page before.
     */
    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * In pixels per second, to match the tracker velocity computed per 1000 ms; it is not scaled
     * by screen density.
     */
    private static final int SNAP_VELOCITY = 600;

    private int viewflowCount;
    private int currentPage;
    /**
     * The page a running snap will switch to when it ends; -1 while no snap is pending.
     */
    private int nextPage = -1;
    private CircleFlowIndicator indicator;
    private ViewSwitchListener switchListener;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int maximumVelocity;
    private float lastMotionX;
    /**
     * Shared by intercept and touch handling: it is true while the finger is moving the pages.
     */
    private boolean dragging;

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Shows every page of the adapter, starting at the given page.
     */
    public void setAdapter(Adapter adapter, int initialPosition) {
        removeAllViews();
        // Stopped before the pages are rebuilt, so a pending snapStep cannot switch to a page
        // index of the old adapter.
        stopSnap();
        viewflowCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < viewflowCount; i++) {
            addView(adapter.getView(i, null, this));
        }
        // With 5 pages and initialPosition 9 this gives 4. With an empty adapter the min gives -1
        // and the max lifts it to 0.
        currentPage = Math.max(0, Math.min(initialPosition, viewflowCount - 1));
        // Before the first layout the width is 0, so this scrolls to 0; onLayout later moves the
        // scroll to currentPage * width.
        scrollTo(currentPage * getWidth(), 0);
        if (indicator != null)
            indicator.show(pageCount(), currentPage);
        requestLayout();
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        indicator = flowIndicator;
        // Brings the indicator in line with the current state at once, so the argument must not be
        // null.
        indicator.show(pageCount(), currentPage);
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    /**
     * Sets how many pages can be swiped to. Safe to call from any thread: the change is posted to
     * the view's thread.
     */
    public void setViewflowCount(final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                // Lowering the count below the current page snaps back to the last allowed page,
                // or to 0 for a count of 0. The extra children stay in place; pageCount just
                // ignores them.
                viewflowCount = count;
                if (currentPage >= count)
                    snapToPage(Math.max(0, count - 1));
            }
        });
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child gets exactly the flow's width; heights follow each child's layout params,
        // and the flow takes the tallest.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec,
                    getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width: at 1080 px, child 2 covers 2160 to 3240.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Realigns the scroll to the current page after a size change, but not while a snap or a
        // drag is moving it, so the motion does not jump.
        if (scroller.isFinished() && !dragging)
            scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionX = ev.getX();
                // A touch that lands during a running snap is taken at once, so the finger can
                // catch the moving pages.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // Children keep the gesture until the horizontal movement exceeds the slop.
                // lastMotionX is reset there so the drag starts from that point rather than
                // jumping by the slop.
                if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
                    dragging = true;
                    lastMotionX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages or no width there is nothing to scroll, and the page arithmetic below
        // divides by the width.
        if (getChildCount() == 0 || getWidth() == 0)
            return false;
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(ev);
        int width = getWidth();

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a snap where it is; the finger takes the page from there.
                stopSnap();
                lastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left, which scrolls towards higher pages.
                float deltaX = lastMotionX - ev.getX();
                if (!dragging && Math.abs(deltaX) > touchSlop)
                    dragging = true;
                if (dragging) {
                    lastMotionX = ev.getX();
                    int maxScroll = Math.max(0, pageCount() - 1) * width;
                    // Clamped to 0..(pages-1)*width: 3 pages at 1080 px allow at most 2160, so
                    // there is no overscroll.
                    int scrollX = (int) Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
                    scrollTo(scrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Velocity in pixels per second, capped at the system's maximum fling velocity.
                velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                float velocityX = velocityTracker.getXVelocity();
                // A quick swipe goes one page towards it; a slow one settles on the nearest page.
                int page;
                // A positive velocity means the finger moved right, so the page is the one at the
                // left edge (floor). With width 1080 and scrollX 1500: a fast right swipe gives 1,
                // a fast left swipe gives 2, and a slow release gives (1500+540)/1080 = 1.
                if (velocityX > SNAP_VELOCITY) {
                    page = getScrollX() / width;
                } else if (velocityX < -SNAP_VELOCITY) {
                    // This can be one past the last page; snapToPage clamps it.
                    page = getScrollX() / width + 1;
                } else {
                    page = (getScrollX() + width / 2) / width;
                }
                snapToPage(page);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture returns to the page it started on, not to the nearest one.
                snapToPage(currentPage);
                endDrag();
                break;
        }
        return true;
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void stopSnap() {
        scroller.forceFinished(true);
        // forceFinished leaves the scroll where it is. Removing the step and clearing nextPage
        // keeps the interrupted snap from switching pages later.
        removeCallbacks(snapStep);
        nextPage = -1;
    }

    private int pageCount() {
        // Only pages that both exist as children and fall within viewflowCount can be swiped to.
        return Math.min(viewflowCount, getChildCount());
    }

    private void snapToPage(int page) {
        // With no pages the min gives -1 and the max makes it 0.
        page = Math.max(0, Math.min(page, pageCount() - 1));
        int deltaX = page * getWidth() - getScrollX();
        // Already aligned, so no animation is needed; switchTo does nothing if this is the current
        // page.
        if (deltaX == 0) {
            switchTo(page);
            return;
        }
        nextPage = page;
        // The duration in ms equals the distance in px, capped at 400: 300 px takes 300 ms, and a
        // full 1080 px page takes 400 ms.
        scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.min(Math.abs(deltaX), 400));
        // Drops any step already queued, so two chains never advance the same snap on one frame.
        removeCallbacks(snapStep);
        postOnAnimation(snapStep);
    }

    /**
     * Steps a snap one animation frame at a time; when it ends the page is switched.
     */
    private final Runnable snapStep = new Runnable() {
        @Override
        public void run() {
            // While the Scroller is running, each frame moves the pages and queues the next step.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            } else if (nextPage != -1) {
                int page = nextPage;
                // Cleared before switchTo, so a snap started from the listener keeps its own
                // nextPage.
                nextPage = -1;
                switchTo(page);
            }
        }
    };

    private void switchTo(int page) {
        // Ignores -1 and the current page, so the indicator and listener only hear real changes.
        if (page < 0 || page == currentPage)
            return;
        currentPage = page;
        if (indicator != null)
            indicator.show(pageCount(), currentPage);
        if (switchListener != null)
            switchListener.onSwitched(getChildAt(currentPage), currentPage);
    }
}
