/*
 * Firestore document model for one device's push registration. The no-argument constructor and
 * getter/setter pairs let Firestore map documents to and from this object, and unknown document
 * fields are ignored on read.
 */
package com.zalralin.justmapme.firestore.model;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.IgnoreExtraProperties;

@IgnoreExtraProperties
public class FcmTokenData {

	@Exclude
	public static final String USER_ID = "userId";
	/**
	 * Values stored in type to give the device platform: 0 for Android, 1 for iOS.
	 */
	@Exclude
	public static final int ANDROID = 0;
	@Exclude
	public static final int IOS = 1;

	private String userId;
	private String fcmRegToken;
	private String isoCountryCode;
	private int type;

	@Exclude
	private String uniqueID;


	/**
	 * Firestore needs this public no-argument constructor to build the object when it reads a
	 * document.
	 */
	public FcmTokenData() {
	}


	/**
	 * The fcmToken argument is stored as fcmRegToken, the property name Firestore maps.
	 */
	public FcmTokenData(String userId, String fcmToken, String isoCountryCode, int type, String uniqueID) {
		this.userId = userId;
		this.fcmRegToken = fcmToken;
		this.isoCountryCode = isoCountryCode;
		this.type = type;
		this.uniqueID = uniqueID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFcmRegToken() {
		return fcmRegToken;
	}

	public void setFcmRegToken(String fcmToken) {
		this.fcmRegToken = fcmToken;
	}

	public String getIsoCountryCode() {
		return isoCountryCode;
	}

	public void setIsoCountryCode(String isoCountryCode) {
		this.isoCountryCode = isoCountryCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}
}
