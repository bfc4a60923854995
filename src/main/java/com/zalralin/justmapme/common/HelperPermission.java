/*
 * Returns true when every listed permission is already granted; otherwise it requests the whole
 * array under the given request code and returns false.
 */
package com.zalralin.justmapme.common;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

public abstract class HelperPermission {
	public static boolean checkPermissions(Activity activity, String permissionArray[], int requestCode) {
		// This starts false, so an empty array still makes a request and returns false.
		boolean isGranted = false;
		for (String permission : permissionArray) {
			isGranted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
			if (isGranted == false) {
				break;
			}
		}
		if (isGranted)
			return true;

		ActivityCompat.requestPermissions(activity, permissionArray, requestCode);
		return false;
	}
}
