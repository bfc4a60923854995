/*
 * Holds one meeting point for display: its id, owner, description, address, time, marker type,
 * participants, distance and coordinates, set through the constructor and changeable through
 * setters. compareTo orders items by time alone, earliest first, so sorting a list of them
 * arranges it chronologically. The list adapter reads a negative time or distance as "no value".
 */
package com.zalralin.justmapme.adapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class MeetingPointListItem implements Comparable<MeetingPointListItem> {
	
	/**
	 * Starts true for every constructed item, and the setter lets callers change it.
	 */
	private boolean _selectable;
	private String mId;
	private String mOwnerId;
	private String mDescription;
	private String mOwnerName;
	private long mTimeMillis;
	/**
	 * mLocation and the separate latitude and longitude fields are stored independently. Setting
	 * one never updates the other, so callers that change a position must keep both in step.
	 */
	private LatLng mLocation;
	private int mMarkerType = 0;
	private double mDistanceToInMeter;
	/**
	 * The getter returns this stored list itself, so changes made through it alter the item.
	 */
	private List<String> mParticipants;
	private double mLatitude;
	private double mLongitude;
	private String mAddress;
	
	public MeetingPointListItem(String id, String description, String address, String ownerId, String ownerName,
			long timeMillis, LatLng location, int markerType, List<String> participants, double distanceToInMeter, double latitude, double longitude) {
		_selectable = true;
		mId = id;
		mDescription = description;
		mAddress = address;
		mOwnerId = ownerId;
		mOwnerName = ownerName;
		mTimeMillis = timeMillis;
		mLocation = location;
		mMarkerType = markerType;
		mParticipants = participants;
		mDistanceToInMeter = distanceToInMeter;
		mLatitude = latitude;
		mLongitude = longitude;
	}
	
	public boolean isEnabled() {
		return _selectable;
	}
	
	public void setEnabled(boolean selectable) {
		_selectable = selectable;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getOwnerName() {
		return mOwnerName;
	}

	public void setOwnerName(String ownerName) {
		this.mOwnerName = ownerName;
	}

	public long getTimeMillis() {
		return mTimeMillis;
	}

	public void setTimeMillis(long timeMillis) {
		this.mTimeMillis = timeMillis;
	}

	public LatLng getLocation() {
		return mLocation;
	}

	public void setLocation(LatLng location) {
		this.mLocation = location;
	}

	public int getMarkerType() {
		return mMarkerType;
	}

	public void setMarkerType(int markerType) {
		this.mMarkerType = markerType;
	}
	
	public double getDistanceToInMeter() {
		return mDistanceToInMeter;
	}

	public void setDistanceToInMeter(double distanceToInMeter) {
		this.mDistanceToInMeter = distanceToInMeter;
	}
	
	public List<String> getParticipants() {
		return mParticipants;
	}

	public void setParticipants(List<String> participants) {
		this.mParticipants = participants;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(MeetingPointListItem other) {
		// Comparing against null throws IllegalArgumentException instead of ordering it. Items
		// with equal times compare as 0, so a stable sort such as Collections.sort keeps their
		// existing order.
		if (other == null)
			throw new IllegalArgumentException();
		// Compares the times directly instead of returning their difference, so any two long
		// values give only -1, 0 or 1. For example, 5000 against 3000 gives 1.
		if (this.getTimeMillis() > other.getTimeMillis())
			return 1;
		else if (this.getTimeMillis() < other.getTimeMillis())
			return -1;
		else
			return 0;
    }

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		this.mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		this.mLongitude = longitude;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getOwnerId() {
		return mOwnerId;
	}

	public void setOwnerId(String ownerId) {
		this.mOwnerId = ownerId;
	}
}
