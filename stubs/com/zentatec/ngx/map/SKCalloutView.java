/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the bubble
 * over a map location. It holds its custom view and shows or hides it; it is not placed over the
 * location, since no map is drawn.
 */
package com.zentatec.ngx.map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zentatec.ngx.SKCoordinate;

public class SKCalloutView extends FrameLayout {

    private SKCoordinate location;
    private float verticalOffset;

    SKCalloutView(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setCustomView(View customView) {
        removeAllViews();
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        addView(customView);
    }

    public void setVerticalOffset(float verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public void showAtLocation(SKCoordinate location, boolean animated) {
        this.location = location;
        setVisibility(View.VISIBLE);
    }
}
