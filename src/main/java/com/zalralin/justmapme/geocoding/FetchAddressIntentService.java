package com.zalralin.justmapme.geocoding;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Geocoding Intent Service is an asynchronous IntentService which provides
 * access to the Android Geocoder.
 * This service is using a ResultReceiver object to call back the caller
 * when data are available.
 */
public class FetchAddressIntentService extends IntentService {
	/**
	 * Log tags are limited to 23 characters on older Android versions. "FetchAddressIntentServi"
	 * is exactly 23.
	 */
	private static final String TAG =  "FetchAddressIntentServi";

	//Contains a ResultReceiver object to call back the caller when the data are available
	private ResultReceiver mReceiver;

	/**
	 * IntentService runs onHandleIntent on one worker thread, so requests are handled one at a
	 * time in arrival order.
	 */
	public FetchAddressIntentService() {
		// Use the TAG to name the worker thread.
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//Retrieve the intent extras
		Bundle data = intent.getExtras();
		// getDouble returns 0.0 for a missing key. These values therefore stay null only when the
		// intent has no extras at all.
		Double latitude = null, longitude = null;
		String searchString = null;
		
		if (data != null) {
			latitude = data.getDouble(Constants.LOCATION_DATA_EXTRA_LATITUDE);
			longitude = data.getDouble(Constants.LOCATION_DATA_EXTRA_LONGITUDE);
			searchString = data.getString(Constants.LOCATION_DATA_EXTRA_SEARCHSTRING);
		}
		
		// Replaced on every intent, so each result goes to the receiver of the request that
		// produced it.
		mReceiver = intent.getParcelableExtra(Constants.RECEIVER);
		
		// A search string takes precedence. Coordinates are used only when no string was passed.
		if (searchString != null)
			searchAddressWithString(searchString);
		else
			searchAddressWithLatLon(latitude, longitude);
	}
	
	
	/**
	 * Method to search the current location via latitude and longitude.
	 * If a reverse geocoding request was successful, an address string is sent back to the caller using the result receiver.
	 * Otherwise, an error message is sent back.
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void searchAddressWithLatLon(Double latitude, Double longitude) {
		String errorMessage = "";

		if (null != latitude && null != longitude) {

			// Stays null when the geocoder throws. The empty-result branch below then reports the
			// exception's message.
			List<Address> addresses = null;

			//Create a geocoder
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			try {
				// Get addresses related to the specified latitude/longitude (maxResults = 1)
				addresses = geocoder.getFromLocation(latitude, longitude, 1);

			} catch (IOException ioException) {
				//Network or other I/O problems
				errorMessage = getString(R.string.service_not_available);
				Log.e(TAG, errorMessage, ioException);
			} catch (IllegalArgumentException illegalArgumentException) {
				//Bad latitude/longitude values
				errorMessage = getString(R.string.invalid_lat_long_used);
				Log.e(TAG, errorMessage + ". " +
						"Latitude = " + latitude + ", Longitude = " +
						longitude, illegalArgumentException);
			}

			// Handle case where no address was found.
			if (addresses == null || addresses.size()  == 0) {
				// An error from the catch blocks is kept. "No address found" is used only when the
				// lookup itself returned nothing.
				if (errorMessage.isEmpty()) {
					errorMessage = getString(R.string.no_address_found);
					Log.e(TAG, errorMessage);
				}
				// Result code 1 means failure with a message, and 0 means success. Receivers must
				// read the bundle according to this code.
				deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
			} else {

				// Get the first address
				Address address = addresses.get(0);
				ArrayList<String> addressFragments = new ArrayList<String>();

				// Fetch the address lines and add them to a list
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					addressFragments.add(address.getAddressLine(i));
				}

				// Add the country name to the list only if it exists
				if (address.getCountryName() != null && address.getCountryName().length() > 0)
					addressFragments.add(address.getCountryName());

				// Join all strings of the list by ", " delimiter
				deliverResultToReceiver(Constants.SUCCESS_RESULT, TextUtils.join(", ", addressFragments));
			}
		} else {
			deliverResultToReceiver(Constants.FAILURE_RESULT, getString(R.string.no_location_data_provided));
		}
	}

	
	/**
	 * Method to search list of addresses matching addressName
	 * If a geocoding request was successful, an array list of found addresses are sent back to the caller using the result receiver.
	 * Otherwise, an error message is sent back.
	 * 
	 * @param addressName  The string to search forward geocoding
	 */
	private void searchAddressWithString(String addressName) {
		// An empty string is answered with the same error as missing coordinates.
		if (!addressName.isEmpty()) {
			String errorMessage = "";
			List<Address> addresses = null;
			ArrayList<Parcelable> addressArray = new ArrayList<Parcelable>();

			//Create a geocoder
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			// Forward geocoding asks for at most 5 matches.
			try {
				// Get addresses related to the specified addressName
				addresses = geocoder.getFromLocationName(addressName, 5);
			} catch (IOException ioException) {
				// Catch network and usage problems, ...
				errorMessage = getString(R.string.service_not_available);
			} catch (IllegalArgumentException illegalArgumentException) {
				// Catch invalid addressName parameter
				errorMessage = getString(R.string.invalid_lat_long_used);
			}

			// Handle case where no address was found.
			if (addresses == null || addresses.size()  == 0) {
				if (errorMessage.isEmpty()) {
					errorMessage = getString(R.string.no_address_found);
				}
				deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
			} else {

				// Add the list of found addresses to an ArrayList of type Parcelable for
				// further processing
				addressArray.addAll(addresses);
				// Success here delivers a Parcelable address list under RESULT_ADDRESSES, not a
				// string under RESULT_DATA_KEY. Receivers must branch on the result code.
				deliverAdressesToReceiver(Constants.SUCCESS_RESULT, addressArray);
			}
		} else {
			deliverResultToReceiver(Constants.FAILURE_RESULT, getString(R.string.no_location_data_provided));
		}	
	}
	
	
	/**
	 * Sends a resultCode and message of type String to the receiver.
	 */
	private void deliverResultToReceiver(int resultCode, String message) {
		Bundle bundle = new Bundle();
		bundle.putString(Constants.RESULT_DATA_KEY, message);
		// Every result, success or error, goes through this receiver; the service returns nothing
		// else.
		mReceiver.send(resultCode, bundle);

	}
	
	
	/**
	 * Sends a resultCode and an ArrayList of found addresses of type Parcelable to the receiver.
	 */
	private void deliverAdressesToReceiver(int resultCode, ArrayList<Parcelable> addresses) {
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList(Constants.RESULT_ADDRESSES, addresses);
		mReceiver.send(resultCode, bundle);
	}
}
