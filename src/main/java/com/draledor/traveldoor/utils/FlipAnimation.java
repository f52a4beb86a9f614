package com.draledor.traveldoor.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns the container of two views over about its vertical axis. Halfway, when the container is
 * edge-on, the first view is hidden and the second shown. reverse() turns it back the other way.
 */
public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean swapped;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setDuration(500);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * Swaps the two views, so the next run shows the first one again.
     */
    public void reverse() {
        View view = fromView;
        fromView = toView;
        toView = view;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        swapped = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // 0 to 90 degrees with the first view, then -90 to 0 with the second, so neither shows
        // mirrored.
        float degrees = 180f * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            if (!swapped) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                swapped = true;
            }
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
