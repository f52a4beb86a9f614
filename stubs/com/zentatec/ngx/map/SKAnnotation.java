/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): a pin on the
 * map, known by its id.
 */
package com.zentatec.ngx.map;

import com.zentatec.ngx.SKCoordinate;

public class SKAnnotation {

    private final int uniqueID;
    private SKCoordinate location;
    int minimumZoomLevel;
    private SKScreenPoint offset;
    private SKAnnotationView annotationView;
    private int annotationType;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    /**
     * Below this zoom level the annotation is not shown and cannot be selected.
     */
    public void setMinimumZoomLevel(int minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }

    public void setOffset(SKScreenPoint offset) {
        this.offset = offset;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    public void setAnnotationType(int annotationType) {
        this.annotationType = annotationType;
    }
}
