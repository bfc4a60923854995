package com.zalralin.justmapme;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.snackbar.Snackbar;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.geocoding.FetchAddressIntentService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists geocoded matches for a search query and returns the chosen one's latitude and longitude as
 * the result. The query is sent only after the Play services client connects and a Geocoder is
 * present.
 */
public class SearchResultsActivity extends ListActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SearchResultsActivity";

    private GoogleApiClient mGoogleApiClient;

    private ProgressBar _progressBar;

    private String mAddressOutput;

    /**
     * The Handler is created while the activity is constructed on the main thread, so
     * onReceiveResult runs there and may touch views.
     */
    private AddressResultReceiver mResultReceiver = new AddressResultReceiver(new Handler());

    private boolean mAddressReceived = false;

    private List<Address> mAddresses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // Stays visible until a result arrives or the connection fails.
        changeProgress(View.VISIBLE);
        registerForContextMenu(getListView());
        // The launching search intent is handled in onConnected, not here.
        buildGoogleApiClient();
    }

    @Override
    protected void onDestroy() {
        // The client built in onCreate is released with the activity.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new search on a running activity starts a lookup directly, without the connection or
        // Geocoder check.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Special processing of the incoming intent only occurs if the Activity handles the Search Intent
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            startIntentService(query);
        }
    }

    private void startIntentService(String query) {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(this, FetchAddressIntentService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA_SEARCHSTRING, query);
        // Start the service. If the service isn't already running, it is instantiated and started
        // (creating a process for it if needed); if it is running then it remains running. The
        // service kills itself automatically once all intents are processed.
        startService(intent);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // If the chosen entry is null, no result is set and the caller receives RESULT_CANCELED.
        super.onListItemClick(l, v, position, id);

        // retrieving selected address
        Address address = mAddresses.get(position);
        // sending result back to intent
        if (address != null) {
            Intent intent = new Intent();
            intent.putExtra("PARAM_LATITUDE", address.getLatitude());
            intent.putExtra("PARAM_LONGITUDE", address.getLongitude());
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Take over the addresses sent from the intent service.
            mAddresses = resultData.getParcelableArrayList(Constants.RESULT_ADDRESSES);
            // The list is replaced before the code is checked, so on failure it holds whatever the
            // service sent, possibly null.
            mAddressReceived = true;

            // Fill the list on success, otherwise show a message and close.
            if (resultCode == Constants.SUCCESS_RESULT) {
                fillData();
            } else {
                Utility.showMessage(SearchResultsActivity.this, R.string.search_result_empty);
                finish();
            }

            // Runs in both branches; finish() does not destroy the activity at once.
            changeProgress(View.GONE);
        }
    }

    /**
     * Builds one row per address from all address lines plus the country, joined with ", ".
     * Example: lines "1 Main St", "Springfield" and country "USA" give "1 Main St, Springfield,
     * USA".
     */
    private void fillData() {

        List<String> displayedAddresses = new ArrayList<>();
        // The addresses behind the shown rows, in row order, for onListItemClick.
        List<Address> shownAddresses = new ArrayList<>();

        // Closes with a message instead of showing an empty list.
        if (mAddresses == null || mAddresses.isEmpty()) {
            Utility.showMessage(this, R.string.search_result_empty);
            finish();
            return;
        }

        for (Address address : mAddresses) {
            if (address == null) continue;

            ArrayList<String> addressFragments = new ArrayList<String>();
            // Inclusive bound; an index of -1 means no lines and adds nothing.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                addressFragments.add(address.getAddressLine(i));
            }

            if (address.getCountryName() != null && address.getCountryName().length() > 0) {
                addressFragments.add(address.getCountryName());
            }

            if (!addressFragments.isEmpty()) {
                displayedAddresses.add(TextUtils.join(", ", addressFragments));
                shownAddresses.add(address);
            }
        }
        mAddresses = shownAddresses;

        getListView().setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, displayedAddresses));
    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    private synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Asynchronous; the flow continues in onConnected or onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Get the search query and create an intent for the search service.
        // Ensure that geocoder is present.
        if (!Geocoder.isPresent()) {
            Utility.showSnackbar(this, R.string.no_geocoder_available, Snackbar.LENGTH_LONG);
            return;
        }

        // A reconnect after suspension calls onConnected again and repeats this lookup.
        handleIntent(getIntent());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason. We call connect() to
        // attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }


    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());

        mAddressReceived = false;

        Utility.showSnackbar(this, R.string.no_geocoder_available, Snackbar.LENGTH_LONG);
        changeProgress(View.GONE);
    }

    private void changeProgress(int pVisibility) {
        // Looked up on every call; the layout must contain android.R.id.progress.
        _progressBar = (ProgressBar) findViewById(android.R.id.progress);
        _progressBar.setVisibility(pVisibility);
    }
}
