/*
 * Stand-in for Google Play services maps' MapView (not served here). It draws a plain map: a grid
 * around the camera centre and the marker. The map is Web Mercator-like: at zoom z the whole world
 * is 256 * 2^z pixels wide, so a tap is turned into the latitude and longitude under it and handed
 * to the map's click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/**
 * A plain View that draws a fixed grid and one dot for the marker in place of the library's tiled
 * map, with taps as its only link to the map.
 */
public class MapView extends View {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint gridPaint = new Paint();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(222, 235, 214));
        gridPaint.setColor(Color.rgb(180, 196, 170));
        markerPaint.setColor(Color.rgb(200, 40, 40));
        setClickable(true);
    }

    /**
     * These lifecycle calls do nothing here, whereas the library's MapView needs each of them
     * forwarded to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every finger lift counts as a tap, even at the end of a drag, and there is no panning or
        // pinch zoom, unlike the library, which moves the camera on gestures and reports clicks
        // only for taps.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(toLatLng(event.getX(), event.getY()));
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = 64;
        for (int x = 0; x < getWidth(); x += step) {
            canvas.drawLine(x, 0, x, getHeight(), gridPaint);
        }
        for (int y = 0; y < getHeight(); y += step) {
            canvas.drawLine(0, y, getWidth(), y, gridPaint);
        }
        LatLng marker = map.getMarker();
        if (marker != null) {
            float[] point = toScreen(marker);
            canvas.drawCircle(point[0], point[1], 12, markerPaint);
        }
    }

    LatLng toLatLng(float x, float y) {
        double worldSize = 256 * Math.pow(2, map.getZoom());
        double[] centre = toWorld(map.getCameraTarget(), worldSize);
        double worldX = centre[0] + x - getWidth() / 2.0;
        double worldY = centre[1] + y - getHeight() / 2.0;
        double longitude = worldX / worldSize * 360 - 180;
        double n = Math.PI - 2 * Math.PI * worldY / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private float[] toScreen(LatLng point) {
        double worldSize = 256 * Math.pow(2, map.getZoom());
        double[] centre = toWorld(map.getCameraTarget(), worldSize);
        double[] world = toWorld(point, worldSize);
        return new float[]{(float) (world[0] - centre[0] + getWidth() / 2.0),
                (float) (world[1] - centre[1] + getHeight() / 2.0)};
    }

    private static double[] toWorld(LatLng point, double worldSize) {
        double x = (point.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(point.latitude));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }
}
