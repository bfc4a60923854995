package com.zalralin.justmapme.adapter;

/**
 * Data for one row of the friends list. The natural order is by sort order, largest first, so a
 * friend given the largest sort order moves to the top.
 */
public class AddFriendListItem implements Comparable<AddFriendListItem> {

    private String mId;
    private String mName;
    private String mImageUrl;
    private int mMarkerType;
    private int mSortOrder;
    private boolean mOnline;
    private long mTime;
    /**
     * -1: the friend sent no coordinates, -2: the own location is unknown.
     */
    private double mDistanceToInMeter;
    private double mLatitude;
    private double mLongitude;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getMarkerType() {
        return mMarkerType;
    }

    public void setMarkerType(int markerType) {
        mMarkerType = markerType;
    }

    public int getSortOrder() {
        return mSortOrder;
    }

    public void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public long getTime() {
        return mTime;
    }

    public void setTime(long time) {
        mTime = time;
    }

    public double getDistanceToInMeter() {
        return mDistanceToInMeter;
    }

    public void setDistanceToInMeter(double distanceToInMeter) {
        mDistanceToInMeter = distanceToInMeter;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Largest sort order first; equal sort orders keep their order in a stable sort.
     */
    @Override
    public int compareTo(AddFriendListItem other) {
        return Integer.compare(other.getSortOrder(), getSortOrder());
    }
}
