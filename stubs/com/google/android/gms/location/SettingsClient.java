// Stand-in for Play services' SettingsClient (it asks the Play services app): checks with
// android.location.LocationManager that the provider each request needs is on (GPS for high accuracy).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class SettingsClient {
    private final LocationManager mLocationManager;

    SettingsClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> checkLocationSettings(LocationSettingsRequest settingsRequest) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        for (LocationRequest request : settingsRequest.mRequests) {
            String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!mLocationManager.isProviderEnabled(provider)) {
                // Fails with a plain ApiException that carries no resolution, unlike Play
                // services, which gives a ResolvableApiException able to open the settings dialog.
                source.setException(new ApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED,
                        "Location provider " + provider + " is off")));
                return source.getTask();
            }
        }
        source.setResult(null);
        return source.getTask();
    }
}
