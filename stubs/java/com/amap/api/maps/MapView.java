// Stand-in for com.amap.api.maps.MapView of the unserved AMap 3D map SDK, whose renderer needs
// native libraries. A view that inflates from XML and draws its map's circles, lines and markers
// (each marker with its icon resource) around the camera's target on a transparent ground; an
// info window shows as a child view. The map reports loaded once the view is attached.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Empty in this stub, so the map draws without it, while AMap's MapView must get onCreate
     * before it renders.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        map.attached();
    }

    @Override
    public void addView(android.view.View child) {
        super.addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /** Pixels per degree at the camera's zoom: 256 pixels span the world at zoom 0. */
    private float scale() {
        return (float) (256 * Math.pow(2, map.getCameraPosition().zoom) / 360);
    }

    /**
     * Longitude and latitude map linearly to pixels here, with none of the Mercator stretch of
     * latitude that AMap's map draws in.
     */
    private float x(LatLng p) {
        return getWidth() / 2f + (float) (p.longitude - map.getCameraPosition().target.longitude) * scale();
    }

    private float y(LatLng p) {
        return getHeight() / 2f - (float) (p.latitude - map.getCameraPosition().target.latitude) * scale();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Circle circle : map.getOverlays(Circle.class)) {
            float r = (float) (circle.getRadius() / 111320) * scale();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(x(circle.getCenter()), y(circle.getCenter()), r, paint);
        }
        for (Polyline line : map.getOverlays(Polyline.class)) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            paint.setColor(line.getColor());
            for (int i = 1; i < line.getPoints().size(); i++) {
                LatLng a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
                canvas.drawLine(x(a), y(a), x(b), y(b), paint);
            }
        }
        for (Marker marker : map.getOverlays(Marker.class)) {
            Drawable icon = marker.getIconResource() == 0 ? null : getContext().getDrawable(marker.getIconResource());
            int cx = (int) x(marker.getPosition()), cy = (int) y(marker.getPosition());
            if (icon != null) {
                // Icons are squeezed into a fixed 48-pixel square centred on the point, while AMap
                // draws them at their own size and by default anchors them bottom-centre.
                icon.setBounds(cx - 24, cy - 24, cx + 24, cy + 24);
                icon.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE53935);
                canvas.drawCircle(cx, cy, 16, paint);
            }
        }
    }
}
