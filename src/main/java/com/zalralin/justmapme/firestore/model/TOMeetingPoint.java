package com.zalralin.justmapme.firestore.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Firestore document model of a meeting point in "meetingPoints"; the document id is the
 * encodedKey. The participant lists are ArrayLists, as callers cast them.
 */
@IgnoreExtraProperties
public class TOMeetingPoint {

	private String encodedKey;
	/**
	 * Meeting time in milliseconds since 1970-01-01.
	 */
	private long date;
	private String isoFormattedTime;
	private String description;
	private String address;
	private Double latitude;
	private Double longitude;
	private int iconType;
	private String creatorId;
	private String creatorName;
	private ArrayList<String> listParticipantIds;
	private ArrayList<String> listParticipantNames;

	/**
	 * Firestore needs a public no-argument constructor to build this object from a document.
	 */
	public TOMeetingPoint() {
	}

	/**
	 * The document id, set by the code; not stored as a field.
	 */
	@Exclude
	public String getEncodedKey() {
		return encodedKey;
	}

	public void setEncodedKey(String encodedKey) {
		this.encodedKey = encodedKey;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getIsoFormattedTime() {
		return isoFormattedTime;
	}

	public void setIsoFormattedTime(String isoFormattedTime) {
		this.isoFormattedTime = isoFormattedTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public int getIconType() {
		return iconType;
	}

	public void setIconType(int iconType) {
		this.iconType = iconType;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public List<String> getListParticipantIds() {
		return listParticipantIds;
	}

	public void setListParticipantIds(List<String> listParticipantIds) {
		this.listParticipantIds = listParticipantIds == null ? null : new ArrayList<>(listParticipantIds);
	}

	public List<String> getListParticipantNames() {
		return listParticipantNames;
	}

	public void setListParticipantNames(List<String> listParticipantNames) {
		this.listParticipantNames = listParticipantNames == null ? null : new ArrayList<>(listParticipantNames);
	}
}
