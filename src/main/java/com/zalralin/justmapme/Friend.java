/*
 * Holds one friend's stored data, namely name, id, marker, follow flag, image URL and sort order,
 * and orders friends by name.
 */
package com.zalralin.justmapme;

/**
 * Class which contains data of a friend to whom we want to send GeoCoordinates
 */
public class Friend implements Comparable<Friend>{
	private String friendName;
	private int markerType;
	private String friendId;
	private boolean allowFollowMode;
	private String imageURL;
	/**
	 * Position in the friend list; DbAdapter.updateSortOrderPlus1 sets it to the largest stored
	 * value plus one.
	 */
	private int sortOrder;


	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public int getMarkerType() {
		return markerType;
	}

	public void setMarkerType(int markerType) {
		this.markerType = markerType;
	}


	public String getFriendId() {
		return friendId;
	}

	public void setFriendId(String friendId) {
		this.friendId = friendId;
	}

	public boolean isAllowFollowMode() {
		return allowFollowMode;
	}

	public void setAllowFollowMode(boolean allowFollowingMode) { this.allowFollowMode = allowFollowingMode; }

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public int getSortOrder() { return sortOrder; }

	public void setSortOrder( int sortOrder ) { this.sortOrder = sortOrder; }


	@Override
	public int compareTo(Friend friend) {
		if( friend == null ) throw new IllegalArgumentException();
		return getFriendName().compareTo(friend.getFriendName());
	}
}
