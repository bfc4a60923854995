package com.zalralin.justmapme.firestore.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.List;

/**
 * Firestore document model of a user's last position in "locationData"; the document id is the
 * sender's uid. filterUserIdList holds the uids of the friends who may follow it.
 */
@IgnoreExtraProperties
public class LocationUpdate {

	private String uid;
	private String name;
	private boolean online;
	private Double latitude;
	private Double longitude;
	private double altitude;
	private float speedMeterPerSecond;
	private float bearing;
	/**
	 * Milliseconds since 1970-01-01 of the position fix.
	 */
	private Long time;
	private String isoFormattedTime;
	private List<String> filterUserIdList;

	/**
	 * Firestore needs a public no-argument constructor to build this object from a document.
	 */
	public LocationUpdate() {
	}

	/**
	 * The document id, set by the code; not stored as a field.
	 */
	@Exclude
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public float getSpeedMeterPerSecond() {
		return speedMeterPerSecond;
	}

	public void setSpeedMeterPerSecond(float speedMeterPerSecond) {
		this.speedMeterPerSecond = speedMeterPerSecond;
	}

	public float getBearing() {
		return bearing;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public String getIsoFormattedTime() {
		return isoFormattedTime;
	}

	public void setIsoFormattedTime(String isoFormattedTime) {
		this.isoFormattedTime = isoFormattedTime;
	}

	public List<String> getFilterUserIdList() {
		return filterUserIdList;
	}

	public void setFilterUserIdList(List<String> filterUserIdList) {
		this.filterUserIdList = filterUserIdList;
	}
}
