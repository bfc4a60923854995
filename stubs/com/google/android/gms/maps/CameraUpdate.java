// Stand-in for the Maps SDK's CameraUpdate (Maps is not served here): a camera move to a position and zoom, or
// to the centre of bounds at the zoom that fits them into a width x height pixel box.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;
    private final LatLngBounds mBounds;
    private final int mWidth;
    private final int mHeight;
    private final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }

    CameraPosition apply(float minZoom, float maxZoom) {
        if (mBounds == null) {
            return CameraPosition.fromLatLngZoom(mTarget, Math.max(minZoom, Math.min(maxZoom, mZoom)));
        }
        LatLng sw = mBounds.southwest;
        LatLng ne = mBounds.northeast;
        double span = ne.longitude - sw.longitude;
        if (span < 0) {
            span += 360;
        }
        double spanX = span / 360;
        double spanY = Projection.worldY(sw.latitude) - Projection.worldY(ne.latitude);
        double scale = Math.min((mWidth - 2 * mPadding) / spanX, (mHeight - 2 * mPadding) / spanY) / 256;
        float zoom = (float) (Math.log(scale) / Math.log(2));
        LatLng centre = new LatLng(Projection.latitude((Projection.worldY(sw.latitude) + Projection.worldY(ne.latitude)) / 2),
                sw.longitude + span / 2);
        return CameraPosition.fromLatLngZoom(centre, Math.max(minZoom, Math.min(maxZoom, zoom)));
    }
}
