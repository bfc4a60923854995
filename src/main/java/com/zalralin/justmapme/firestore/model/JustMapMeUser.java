package com.zalralin.justmapme.firestore.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Firestore document model of a user in "justMapMeUsers"; the document id is the Firebase uid.
 */
@IgnoreExtraProperties
public class JustMapMeUser {

	private String uid;
	private String username;
	private String email;
	private String imageUrl;
	/**
	 * Uids of the users who have this user in their friend list.
	 */
	private List<String> isFriendOfList = new ArrayList<>();
	/**
	 * Marker picks of this user for friends, each "<friend uid><2-digit marker number>".
	 */
	private List<String> markerTypes = new ArrayList<>();

	/**
	 * Firestore needs a public no-argument constructor to build this object from a document.
	 */
	public JustMapMeUser() {
	}

	/**
	 * The document id, set by the code after each read; not stored as a field.
	 */
	@Exclude
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<String> getIsFriendOfList() {
		return isFriendOfList;
	}

	public void setIsFriendOfList(List<String> isFriendOfList) {
		this.isFriendOfList = isFriendOfList;
	}

	public List<String> getMarkerTypes() {
		return markerTypes;
	}

	public void setMarkerTypes(List<String> markerTypes) {
		this.markerTypes = markerTypes;
	}
}
