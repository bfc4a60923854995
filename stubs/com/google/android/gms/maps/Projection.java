// Stand-in for the Maps SDK's Projection (Maps is not served here): the region that the camera shows on a map
// view of the given size, in Web Mercator with 256-pixel tiles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /** Longitude to x in [0, 1) of the world. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to y in [0, 1] of the world, 0 at the north edge. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * Math.max(0, Math.min(1, worldY))))));
    }

    public VisibleRegion getVisibleRegion() {
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double halfWidth = mWidth / 2.0 / scale;
        double halfHeight = mHeight / 2.0 / scale;
        double x = worldX(mCamera.target.longitude);
        double y = worldY(mCamera.target.latitude);
        // A view wider than the world shows every longitude (180 would wrap to -180).
        double west = halfWidth >= 0.5 ? -180 : (x - halfWidth) * 360 - 180;
        double east = halfWidth >= 0.5 ? 179.999999 : (x + halfWidth) * 360 - 180;
        return new VisibleRegion(new LatLngBounds(new LatLng(latitude(y + halfHeight), west),
                new LatLng(latitude(y - halfHeight), east)));
    }
}
