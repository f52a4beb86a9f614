/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a tap on an
 * annotation.
 */
package com.zentatec.ngx.map.maplistener;

import com.zentatec.ngx.map.SKAnnotation;

public interface SKAnnotationListener {

    void onAnnotationSelected(SKAnnotation annotation);
}
