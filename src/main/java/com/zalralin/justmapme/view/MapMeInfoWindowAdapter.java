/*
 * Fills Google Maps marker info windows from a custom layout. Each marker's snippet holds a JSON
 * MapMeMarkerDataContainer, which getInfoContents parses with Gson to choose the icon, its
 * background and the second and third text rows. The marker title fills the first row. Because
 * getInfoWindow returns null, the map keeps its default frame and asks getInfoContents only for
 * the inner view.
 */
package com.zalralin.justmapme.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.Utility;

public class MapMeInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
{
    /**
     * Type code in the snippet JSON that marks a friend; any other value takes the plain icon
     * branch.
     */
    private static final String FRIEND_TYPE = "0";
    private static final String MEETING_POINT_TYPE = "1";

    private Context context;

    public MapMeInfoWindowAdapter(Context context)
    {
        this.context = context;
    }

    /**
     * Builds the info window contents from the marker title and the JSON
     * marker data stored in its snippet.
     */
    @Override
    public View getInfoContents(Marker marker)
    {
        View v = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new view is inflated on each call with no parent, and the layout must provide
        // markerImage and row1 to row3.
        v = inflater.inflate(R.layout.map_me_custom_info_window, null);

        // A null marker gets the empty layout.
        if ( marker == null )
            return v;

        String snippet = marker.getSnippet();

        Gson gson = new Gson();
        MapMeMarkerDataContainer dataContainer = gson.fromJson(snippet, MapMeMarkerDataContainer.class);

        ImageView image = (ImageView) v.findViewById(R.id.markerImage);

        // Friends show either their photo or a padded icon on a tinted shape, while all other
        // types show their icon with no background.
        if ( FRIEND_TYPE.equals(dataContainer.getType()) )
        {
            if (dataContainer.getImageUrl() == null || dataContainer.getImageUrl().isEmpty())
            {
                image.setPadding(Constants.PROFILE_NO_IMAGE_PADDING, Constants.PROFILE_NO_IMAGE_PADDING, Constants.PROFILE_NO_IMAGE_PADDING, Constants.PROFILE_NO_IMAGE_PADDING);
                image.setImageDrawable(ContextCompat.getDrawable(context, dataContainer.getDrawableId()));
                // The cast needs the background of markerImage in the layout to be a
                // GradientDrawable, and its fill color comes from the marker data.
                GradientDrawable gradientDrawable = (GradientDrawable) image.getBackground();
                gradientDrawable.setColor(dataContainer.getBgColor());
            }
            else
            {
                image.setPadding(0,0,0,0);
                // The background is cleared so the loaded photo is not drawn over the tinted
                // shape.
                image.setBackgroundResource(0);
                Utility.loadImageIntoView(context, dataContainer.getImageUrl(), image);
            }
        }
        else
        {
            image.setImageDrawable(ContextCompat.getDrawable(context, dataContainer.getDrawableId()));
            image.setBackgroundResource(0);
        }

        TextView tv1 = (TextView) v.findViewById(R.id.row1);
        tv1.setText(marker.getTitle());

        TextView tv2 = (TextView) v.findViewById(R.id.row2);
        tv2.setText(dataContainer.getRow2());

        TextView tv3 = (TextView) v.findViewById(R.id.row3);
        // Row 3 is optional, and GONE removes its space from the window.
        if ( dataContainer.getRow3() == null || dataContainer.getRow3().isEmpty() )
        {
            tv3.setVisibility(View.GONE);
        }
        else
        {
            tv3.setVisibility(View.VISIBLE);
            tv3.setText(dataContainer.getRow3());
        }

        return v;
    }

    @Override
    public View getInfoWindow(Marker marker)
    {
        // Use default InfoWindow frame
        return null;
    }
}
