// Stand-in for the Places SDK's AutocompleteActivity (its suggestions come from Google's servers): a plain screen
// where the user types a place, resolved with android.location.Geocoder. Found: RESULT_OK with the Place; no match
// or a Geocoder failure: RESULT_ERROR with a Status; Back: RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.List;

public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = RESULT_FIRST_USER + 1;

    private EditText mQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mQuery = new EditText(this);
        mQuery.setHint("Search a place");
        mQuery.setSingleLine();
        layout.addView(mQuery);
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mQuery.getText().toString().trim());
            }
        });
        layout.addView(search);
        setContentView(layout);
    }

    /** Asks the Geocoder on the calling thread, as a stand-in may: one short lookup. */
    private void search(String query) {
        String error = "No place found for \"" + query + "\"";
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(this).getFromLocationName(query, 1);
        } catch (IOException | IllegalArgumentException e) {
            error = "Geocoder failed: " + e.getMessage();
        }
        Intent data = new Intent();
        if (addresses == null || addresses.isEmpty()) {
            setResult(RESULT_ERROR, data.putExtra(Autocomplete.EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, error)));
        } else {
            Address address = addresses.get(0);
            List<?> fields = (List<?>) getIntent().getSerializableExtra(Autocomplete.EXTRA_FIELDS);
            Place place = new Place(fields.contains(Place.Field.LAT_LNG) && address.hasLatitude()
                    && address.hasLongitude() ? new LatLng(address.getLatitude(), address.getLongitude()) : null);
            setResult(RESULT_OK, data.putExtra(Autocomplete.EXTRA_PLACE, place));
        }
        finish();
    }
}
