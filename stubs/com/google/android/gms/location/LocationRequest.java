// Stand-in for Play services' LocationRequest (play-services-location): interval and priority of fused updates.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval;
    private long mFastestInterval;
    private int mPriority;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    /** The wanted time between fixes, never below the fastest interval. */
    long getMinTime() {
        return Math.max(mInterval, mFastestInterval);
    }

    public int getPriority() {
        return mPriority;
    }
}
