package com.zalralin.justmapme.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

public class GpsUtility {
    /** Default zoom level for GoogleMap views */
    public final static int DEFAULT_ZOOM_LEVEL = 14;

    /** location provider minimum accuracy ok */
	private static final float ACCURACY_ALLOWED = 25f;

	/** number of readings after which the accuracy is accepted anyway */
	private static final float ACCURACY_STABILIZATION_COUNTER = 15f;

	// Minimum accuracy allowed
	private static int LOWEST_ACCURACY_ALLOWED = 200;
	
	/** location provider stabilization counter */
	private static int _accuracyStabilisationCounter = 0;

	/**
	 * Asks for fine accuracy with bearing while preferring low power; altitude and speed are left
	 * optional.
	 */
	private static Criteria getPtCriteria() {
		Criteria criteria = new Criteria();
		// Fine, coarse or any
		// Fine may take more time and energy, but gives a better accuracy or precision for each location received or reported.
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Altitude is not required
		criteria.setAltitudeRequired(false);
		// Speed is not required
		criteria.setSpeedRequired(false);
		// Direction or bearing is required
		criteria.setBearingRequired(true);
		// Cost is allowed
		criteria.setCostAllowed(true);
		// Low power consumption
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		return criteria;
	}

	/**
	 * A reading under 200 m counts toward acceptance. Under 25 m it is accepted at once; otherwise
	 * the 15th counted reading since the last acceptance is accepted, e.g. 14 readings of 50 m
	 * return false and the 15th returns true. Readings of 200 m or more return false and leave the
	 * count unchanged.
	 */
	public static boolean isAccuracyOk(float accuracy) {
		boolean onLevel = checkAccuracy(accuracy);

		if (onLevel) {
			// The counter is static, so every caller shares one count.
			final int i = ++_accuracyStabilisationCounter;
			if ((accuracy < ACCURACY_ALLOWED) || (i >= ACCURACY_STABILIZATION_COUNTER)) {
				// reset the counter
				_accuracyStabilisationCounter = 0;
				return true;
			}
		}
		return false;
	}

	private static boolean checkAccuracy(float accuracy) {
		return accuracy < LOWEST_ACCURACY_ALLOWED;
	}

	public static float getDistanceBetweenLocations(String userLat, String userLng, String destLat, String destLng) {
		float dist[];
		// Length 3 leaves room for the bearings written to [1] and [2]; [0] holds metres.
		dist = new float[3];
		// parseDouble throws on null or non-numeric text.
		Location.distanceBetween(Double.parseDouble(userLat), Double.parseDouble(userLng),
				Double.parseDouble(destLat), Double.parseDouble(destLng), dist);
		return dist[0];
	}

	public static float getDistanceBetweenLocationsDouble(double userLat, double userLng, double destLat, double destLng) {
		float dist[] = new float[3];
		Location.distanceBetween(userLat, userLng, destLat, destLng, dist);
		return dist[0];
	}
	/**
	 * Check if GPS is activated
	 */
	public static boolean isGpsActivated(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network-only location reads as off.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
