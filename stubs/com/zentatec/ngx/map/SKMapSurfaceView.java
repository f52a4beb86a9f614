/*
 * Stand-in for the map SDK (a map renderer and positioning engine, not rebuilt here): the map
 * itself. It draws nothing; it keeps its annotations, centre, zoom, bearing and settings, and maps
 * screen points to coordinates with the Web Mercator projection (256 px tiles) over its size.
 */
package com.zentatec.ngx.map;

import android.content.Context;
import android.view.View;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.positioner.SKPosition;
import com.zentatec.ngx.positioner.SKPositionerManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SKMapSurfaceView extends View {

    private static final float MAX_ZOOM = 19;

    /**
     * By id, in drawing order: the last one is in front.
     */
    private final LinkedHashMap<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    private final SKMapSettings mapSettings = new SKMapSettings();
    private SKCoordinate mapCenter = new SKCoordinate(0, 0);
    private float zoomLevel = 5;
    private float bearing;
    private float heading;

    SKMapSurfaceView(Context context) {
        super(context);
    }

    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animation) {
        annotations.remove(annotation.getUniqueID());
        annotations.put(annotation.getUniqueID(), annotation);
    }

    public void deleteAnnotation(int id) {
        annotations.remove(id);
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
    }

    public void bringToFrontAnnotationWithID(int id) {
        SKAnnotation annotation = annotations.remove(id);
        if (annotation != null) {
            annotations.put(id, annotation);
        }
    }

    public void animateToLocation(SKCoordinate location, int duration) {
        mapCenter = location;
    }

    public void animateToZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setZoom(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void animateToBearing(float bearing, boolean animated, int duration) {
        this.bearing = bearing;
    }

    public void reportNewHeading(float heading) {
        this.heading = heading;
    }

    /**
     * Centres on the last position reported to SKPositionerManager, if there is one.
     */
    public void centerOnCurrentPosition(float zoomLevel, boolean animated, int duration) {
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition();
        if (position != null) {
            mapCenter = position.getCoordinate();
            this.zoomLevel = zoomLevel;
        }
    }

    public void setPositionAsCurrent(SKCoordinate coordinate, float accuracy, boolean center) {
        SKPositionerManager.getInstance().reportNewGPSPosition(new SKPosition(coordinate, accuracy));
        if (center) {
            mapCenter = coordinate;
        }
    }

    /**
     * Centres the box and takes the highest zoom at which it fits inside the view less the
     * padding.
     */
    public void fitBoundingBox(SKBoundingBox box, int paddingLeft, int paddingTop, int paddingRight,
                               int paddingBottom) {
        double x1 = worldX(box.corner, 0), y1 = worldY(box.corner, 0);
        double x2 = worldX(box.oppositeCorner, 0), y2 = worldY(box.oppositeCorner, 0);
        double scale = Math.min((viewWidth() - paddingLeft - paddingRight) / Math.abs(x1 - x2),
                (viewHeight() - paddingTop - paddingBottom) / Math.abs(y1 - y2));
        zoomLevel = (float) Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        mapCenter = toCoordinate((x1 + x2) / 2, (y1 + y2) / 2, 0);
    }

    public SKCoordinate getMapCenter() {
        return mapCenter;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    public SKCoordinate pointToCoordinate(SKScreenPoint point) {
        return toCoordinate(worldX(mapCenter, zoomLevel) + point.x - viewWidth() / 2,
                worldY(mapCenter, zoomLevel) + point.y - viewHeight() / 2, zoomLevel);
    }

    /**
     * The front-most shown annotation within the given radius of a screen point, or null.
     */
    SKAnnotation annotationAt(float x, float y, float radius) {
        List<SKAnnotation> shown = new ArrayList<>(annotations.values());
        for (int i = shown.size() - 1; i >= 0; i--) {
            SKAnnotation annotation = shown.get(i);
            if (annotation.getLocation() == null || zoomLevel < annotation.minimumZoomLevel) {
                continue;
            }
            double dx = worldX(annotation.getLocation(), zoomLevel) - worldX(mapCenter, zoomLevel) + viewWidth() / 2 - x;
            double dy = worldY(annotation.getLocation(), zoomLevel) - worldY(mapCenter, zoomLevel) + viewHeight() / 2 - y;
            if (Math.hypot(dx, dy) <= radius) {
                return annotation;
            }
        }
        return null;
    }

    private float viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private float viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double worldX(SKCoordinate coordinate, float zoom) {
        return (coordinate.getLongitude() + 180) / 360 * worldSize(zoom);
    }

    private static double worldY(SKCoordinate coordinate, float zoom) {
        double sin = Math.sin(Math.toRadians(coordinate.getLatitude()));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    private static SKCoordinate toCoordinate(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
        return new SKCoordinate(latitude, x / size * 360 - 180);
    }
}
