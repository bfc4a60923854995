/*
 * Supplies the twelve marker-ball drawables as image cells to an AdapterView and maps a marker
 * type index to either a drawable or a color. The drawable array, getMapMarkerId and
 * getMarkerColor follow the same order, 0 blue through 11 yellow. An adapter position can
 * therefore serve as the marker type index for both static methods. Indexes outside 0 to 11 fall
 * back to green in getMarkerColor and to blue in getMapMarkerId.
 */
package com.zalralin.justmapme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalralin.justmapme.R;

public class ImageAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Order matters: entry i here must match branch i in getMapMarkerId and getMarkerColor, or a
     * chosen position would map to a different marker.
     */
    private Integer[] mThumbIds = {
            R.drawable.map_marker_ball_blue,
            R.drawable.map_marker_ball_azure,
            R.drawable.map_marker_ball_black,
            R.drawable.map_marker_ball_chartreuse,
            R.drawable.map_marker_ball_green,
            R.drawable.map_marker_ball_grey,
            R.drawable.map_marker_ball_orange,
            R.drawable.map_marker_ball_pink,
            R.drawable.map_marker_ball_red,
            R.drawable.map_marker_ball_violet,
            R.drawable.map_marker_ball_white,
            R.drawable.map_marker_ball_yellow
    };

    public ImageAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return mThumbIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mThumbIds[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // AbsListView.LayoutParams takes raw pixels, so the 85 by 85 cell and 8 pixel padding
            // appear smaller on denser screens.
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            // Reuse assumes convertView was created by this method and is therefore an ImageView.
            imageView = (ImageView) convertView;
        }

        // A position outside 0 to 11 throws ArrayIndexOutOfBoundsException; getCount keeps the
        // AdapterView inside that range.
        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }

    public static int getMarkerColor(int typeIndex) {
        // The green default covers any index outside 0 to 11, including negatives; index 4 returns
        // the same value.
        int result = Color.argb(255, 0, 170, 0);//green

        if (typeIndex == 0) {
            result = Color.argb(255, 0, 0, 255);
        } else if (typeIndex == 1) {
            result = Color.CYAN;
        } else if (typeIndex == 2) {
            // Index 2 uses alpha 170 and index 10 alpha 200, so black and the light grey of index
            // 10 come out semi-transparent, unlike the other opaque colors.
            result = Color.argb(170, 0, 0, 0);
        } else if (typeIndex == 3) {
            result = Color.argb(255, 154, 209, 44);
        } else if (typeIndex == 4) {
            result = Color.argb(255, 0, 170, 0);
        } else if (typeIndex == 5) {
            result = Color.argb(255, 80, 80, 80);
        } else if (typeIndex == 6) {
            result = Color.argb(255, 244, 133, 15);
        } else if (typeIndex == 7) {
            result = Color.MAGENTA;
        } else if (typeIndex == 8) {
            result = Color.argb(255, 255, 0, 0);//red
        } else if (typeIndex == 9) {
            result = Color.argb(255, 93, 44, 143);
        } else if (typeIndex == 10) {
            result = Color.argb(200, 210, 210, 210);
        } else if (typeIndex == 11) {
            result = Color.argb(255, 255, 255, 0);
        }
        return result;
    }

    public static int getMapMarkerId(int typeIndex) {
        // Starting at blue means any index outside 0 to 11 yields the same drawable as index 0.
        int result = R.drawable.map_marker_ball_blue;

        if (typeIndex == 0) {
            result = R.drawable.map_marker_ball_blue;
        } else if (typeIndex == 1) {
            result = R.drawable.map_marker_ball_azure;
        } else if (typeIndex == 2) {
            result = R.drawable.map_marker_ball_black;
        } else if (typeIndex == 3) {
            result = R.drawable.map_marker_ball_chartreuse;
        } else if (typeIndex == 4) {
            result = R.drawable.map_marker_ball_green;
        } else if (typeIndex == 5) {
            result = R.drawable.map_marker_ball_grey;
        } else if (typeIndex == 6) {
            result = R.drawable.map_marker_ball_orange;
        } else if (typeIndex == 7) {
            result = R.drawable.map_marker_ball_pink;
        } else if (typeIndex == 8) {
            result = R.drawable.map_marker_ball_red;
        } else if (typeIndex == 9) {
            result = R.drawable.map_marker_ball_violet;
        } else if (typeIndex == 10) {
            result = R.drawable.map_marker_ball_white;
        } else if (typeIndex == 11) {
            result = R.drawable.map_marker_ball_yellow;
        }

        return result;
    }

}
