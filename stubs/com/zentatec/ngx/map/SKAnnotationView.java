/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the view
 * that an annotation would be drawn with.
 */
package com.zentatec.ngx.map;

import android.view.View;

public class SKAnnotationView {

    private View view;

    public void setView(View view) {
        this.view = view;
    }
}
