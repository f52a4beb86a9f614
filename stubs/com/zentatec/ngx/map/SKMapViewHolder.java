/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the view
 * that layouts hold. It holds the map view and the callout, tells its surface-created listener
 * once it is attached, and passes taps on to the annotation under them or to the tap listener.
 */
package com.zentatec.ngx.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;

public class SKMapViewHolder extends FrameLayout {

    /**
     * How near a tap must be to an annotation to select it, in dp.
     */
    private static final float ANNOTATION_TAP_RADIUS = 24;

    private final SKMapSurfaceView mapSurfaceView;
    private final SKCalloutView calloutView;
    private final GestureDetector gestureDetector;
    private SKMapSurfaceCreatedListener surfaceCreatedListener;
    private SKMapTapListener mapTapListener;
    private SKAnnotationListener mapAnnotationListener;
    private boolean surfaceCreated;

    public SKMapViewHolder(Context context) {
        this(context, null);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapSurfaceView = new SKMapSurfaceView(context);
        calloutView = new SKCalloutView(context);
        addView(mapSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(calloutView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                SKAnnotation annotation = mapSurfaceView.annotationAt(e.getX(), e.getY(),
                        ANNOTATION_TAP_RADIUS * getResources().getDisplayMetrics().density);
                if (annotation != null && mapAnnotationListener != null) {
                    mapAnnotationListener.onAnnotationSelected(annotation);
                } else if (annotation == null && mapTapListener != null) {
                    mapTapListener.onSingleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mapTapListener != null) {
                    mapTapListener.onDoubleTap(new SKScreenPoint(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mapTapListener != null) {
                    mapTapListener.onLongPress(new SKScreenPoint(e.getX(), e.getY()));
                }
            }
        });
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    public SKCalloutView getCalloutView() {
        return calloutView;
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        surfaceCreatedListener = listener;
        surfaceCreated = false;
        if (isAttachedToWindow()) {
            notifySurfaceCreated();
        }
    }

    public void setMapTapListener(SKMapTapListener listener) {
        mapTapListener = listener;
    }

    public void setMapAnnotationListener(SKAnnotationListener listener) {
        mapAnnotationListener = listener;
    }

    /**
     * Nothing is drawn, so there is nothing to pause or resume.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        notifySurfaceCreated();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        surfaceCreated = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Posted, so that the code after the call that set the listener or attached the view has run
     * first; each listener is told once per attach.
     */
    private void notifySurfaceCreated() {
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceCreatedListener != null && !surfaceCreated && isAttachedToWindow()) {
                    surfaceCreated = true;
                    surfaceCreatedListener.onSurfaceCreated(SKMapViewHolder.this);
                }
            }
        });
    }
}
