/*
 * Static helpers that the map screens call with their AMap. They cover camera moves for the zoom
 * and locate buttons, a car marker centred on its position, a straight blue walking line, a geo:
 * intent for an outside navigation app, and the distance text. Nothing is kept between calls; each
 * helper acts only on the map it is given.
 */
package com.quarero.newRetail.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.quarero.app.common.utils.ToastUtils;
import com.quarero.newRetail.R;

import java.util.Arrays;
import java.util.Locale;

/** What the map screens share: their zoom and locate buttons, the car marker, the walking guide. */
public class AMapTool {

    /** The zoom buttons, and "me": the camera to the phone's position. */
    public static void handleMapOptionsClick(AMap aMap, int viewId) {
        if (viewId == R.id.map_location_plus) {
            aMap.moveCamera(CameraUpdateFactory.zoomIn());
        } else if (viewId == R.id.map_location_less) {
            aMap.moveCamera(CameraUpdateFactory.zoomOut());
        } else if (viewId == R.id.map_location_me && aMap.getMyLocation() != null) {
            Location me = aMap.getMyLocation();
            // Zoom 13, the same level that moveCameraDefault uses.
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(me.getLatitude(), me.getLongitude()), 13));
        }
    }

    /** A straight walking line from the phone to the car. */
    public static void guideWalkLine(Context context, AMap aMap, LatLng from, LatLng to) {
        // Only the two end points are drawn, so the line ignores roads.
        aMap.addPolyline(new PolylineOptions().addAll(Arrays.asList(from, to)).color(Color.BLUE));
    }

    /** Hands the destination to a navigation app. */
    public static void goThirdMapGuide(Context context, double lat, double lon, String name) {
        // The point appears twice, as the geo: position and as the q= query followed by name in
        // brackets, so apps that read either can place it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + "(" + name + ")"));
        // Needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort("未安装地图导航应用");
        }
    }

    public static Marker createCarMarker(Context context, AMap aMap, LatLng latLng) {
        // Anchor 0.5, 0.5 puts the icon's centre, not its bottom edge, on the car's position.
        return aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.tima_location_car_bg)));
    }

    /** 850 gives "850m", 1234 gives "1.2km". */
    public static String formatDistance(int metres) {
        // Below 1000, whole metres are shown; from 1000 on, one decimal is shown, with Locale.ROOT
        // keeping the point a dot, e.g. 1000 gives 1.0km.
        return metres < 1000 ? metres + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000f);
    }

    public static void moveCameraDefault(AMap aMap) {
        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
    }

    /** The screens draw their own locate and zoom buttons. */
    public static void updateUiSettings(AMap aMap) {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /** Shows the phone's position; a screen that listens for it is told of each fix. */
    public static void setMyLocation(AMap aMap, Context context) {
        if (context instanceof AMap.OnMyLocationChangeListener) {
            // Only a context that implements the listener is registered; any other still has its
            // location shown.
            aMap.setOnMyLocationChangeListener((AMap.OnMyLocationChangeListener) context);
        }
        aMap.setMyLocationEnabled(true);
    }
}
