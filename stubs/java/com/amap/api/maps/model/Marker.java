// Stand-in for com.amap.api.maps.model.Marker of the unserved AMap 3D map SDK: a point on the map
// that the map keeps until destroy; its info window is a view the map shows over itself.
package com.amap.api.maps.model;

public final class Marker {
    private static int count;
    private final String id = "Marker" + (++count);
    private final MarkerOptions options;
    private final Overlays map;

    /** What a marker needs of its map. */
    public interface Overlays {
        void remove(Object overlay);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    public Marker(Overlays map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public int getIconResource() {
        return options.icon == null ? 0 : options.icon.resourceId;
    }

    public boolean isInfoWindowShown() {
        return map.isInfoWindowShown(this);
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map.hideInfoWindow(this);
    }

    /**
     * Removes the marker from its map; AMap's Marker also has remove, which this stub leaves out.
     */
    public void destroy() {
        map.remove(this);
    }
}
