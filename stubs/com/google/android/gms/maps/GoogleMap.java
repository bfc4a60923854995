// Stand-in for the Maps SDK's GoogleMap (a renderer, not served here): keeps markers, camera, map type, UI settings
// and listeners, and draws no map. Its plain view (from SupportMapFragment) reports a click and a long-press at the
// camera's target, shows the open info window (a click on it reports onInfoWindowClick) and, with my-location on,
// a my-location button.
package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed limits, unlike the Maps SDK, whose maximum zoom depends on the map type and the place.
     */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings(this);
    private int mNextMarkerId;
    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnMapLongClickListener mMapLongClickListener;
    /**
     * This listener and the drag listener are kept but never called in this stub, since its view
     * has no markers to tap or drag; the Maps SDK calls them on marker taps and drags.
     */
    private OnMarkerClickListener mMarkerClickListener;
    private OnMarkerDragListener mMarkerDragListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMyLocationButtonClickListener mMyLocationButtonClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private FrameLayout mView;
    private Button mMyLocationButton;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    private final Marker.Host mMarkerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return marker == mInfoWindowMarker;
        }

        @Override
        public void remove(Marker marker) {
            if (marker == mInfoWindowMarker) {
                GoogleMap.this.showInfoWindow(null);
            }
            mMarkers.remove(marker);
        }
    };

    GoogleMap() {
    }

    /** Called by SupportMapFragment with each view it creates. */
    void setView(FrameLayout view) {
        mView = view;
        mInfoWindowView = null;
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapClickListener != null) {
                    // Reports the camera's target, not the tapped point as the Maps SDK does.
                    mMapClickListener.onMapClick(mCamera.target);
                }
            }
        });
        mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mMapLongClickListener != null) {
                    mMapLongClickListener.onMapLongClick(mCamera.target);
                }
                return true;
            }
        });
        mMyLocationButton = new Button(view.getContext());
        mMyLocationButton.setText("My location");
        mMyLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMyLocationButtonClickListener != null) {
                    // The returned value is ignored, so returning false does not move the camera
                    // to the user's location as it does in the Maps SDK.
                    mMyLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
        mView.addView(mMyLocationButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        updateMyLocationButton();
        showInfoWindow(mInfoWindowMarker);
    }

    void updateMyLocationButton() {
        if (mMyLocationButton != null) {
            mMyLocationButton.setVisibility(mMyLocationEnabled && mUiSettings.isMyLocationButtonEnabled()
                    ? View.VISIBLE : View.GONE);
        }
    }

    private void showInfoWindow(final Marker marker) {
        if (mInfoWindowView != null) {
            mView.removeView(mInfoWindowView);
            mInfoWindowView = null;
        }
        mInfoWindowMarker = marker;
        if (marker == null || mView == null) {
            return;
        }
        View window = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null && mInfoWindowAdapter != null) {
            // Contents from the adapter are shown as the whole window, without the default frame
            // that the Maps SDK draws around them.
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (window == null) {
            TextView text = new TextView(mView.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        mView.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mInfoWindowView = window;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + mNextMarkerId++, options, mMarkerHost);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        showInfoWindow(null);
        mMarkers.clear();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    /** Moves the camera at once. */
    public void animateCamera(CameraUpdate update) {
        mCamera = update.apply(MIN_ZOOM, MAX_ZOOM);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView == null ? 0 : mView.getWidth(), mView == null ? 0 : mView.getHeight());
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        updateMyLocationButton();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mMyLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }
}
