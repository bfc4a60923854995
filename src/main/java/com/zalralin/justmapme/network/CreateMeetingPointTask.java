package com.zalralin.justmapme.network;

import android.content.Context;

import com.google.api.client.http.HttpHeaders;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MeetingPointTO;

import java.util.List;

/**
 * Creates a meeting point on the server from the fields set before execute(). Like any AsyncTask,
 * an instance can be run only once.
 */
public class CreateMeetingPointTask extends AbstractGPSTracksLiveAsyncTask {

	private String encodedKey = null;
	private long date;
	private String description;
	private double latitude;
	private double longitude;
	private List<String> listParticipantIds;
	/**
	 * Defaults used when the caller sets no value: icon type 0 and an empty address.
	 */
	private int iconType = 0;
	private String address = "";
	private MeetingPointTO result;
	
	private boolean mSuccess = false;

	public CreateMeetingPointTask(Context context, MapMe mapMeService, String loginType, String firebaseToken) {
		super(context, mapMeService, loginType, firebaseToken);
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	@Override
	public void execute(OnTaskExecutedListener callback) {
		mCallback = callback;
		this.execute();
	}
	
	@Override
	protected Boolean doInBackground(String... params) {

		try {

			MapMe service = getMapMeService();
            MeetingPointTO meetingPointTO = new MeetingPointTO();
		    // When no key is set, the key field stays unset on the request object.
		    if (encodedKey != null) meetingPointTO.setEncodedKey(encodedKey);
		    meetingPointTO.setDate(date);
		    meetingPointTO.setDescription(description);
		    meetingPointTO.setLatitude(latitude);
		    meetingPointTO.setLongitude(longitude);
		    meetingPointTO.setListParticipantsIds(listParticipantIds);
		    meetingPointTO.setIconType(iconType);
		    meetingPointTO.setAddress(address);

			// Without a service object, the task reports false and result stays null.
			if (service == null) {
				return Boolean.FALSE;
			}

			if (isFireBaseLoginType()) {
                MapMe.MapMeMeetingPoint.AddMeetingPoint addMeetingPointTask = service.mapMeMeetingPoint().addMeetingPoint(meetingPointTO);
                HttpHeaders headers = addMeetingPointTask.getRequestHeaders();
                // A null Firebase token leaves the default headers in place, so the request goes
                // out without Authorization.
                if (getFirebaseToken() != null) {
                    headers.setAuthorization(getFirebaseToken());
                    addMeetingPointTask.setRequestHeaders(headers);
                }
                result = addMeetingPointTask.execute();
            } else {
                result = service.mapMeMeetingPoint().addMeetingPoint(meetingPointTO).execute();
            }

			// Success here means only that the call returned without throwing; the returned object
			// is not inspected.
			mSuccess = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e ) {
			e.printStackTrace();
		}
		return mSuccess;
	}

	/**
	 * No failure message is shown here. The caller must check isSuccess or getResult.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		
		// call back the activity
		mCallback.onTaskExecutedCreateMeetingPointTask();
	}

	
	/**
	 * Returns the created meeting point
	 * 
	 * @return  MeetingPointTO
	 */
	public MeetingPointTO getResult() {
		return result;
	}

	
	/**
	 * Sets the result
	 * 
	 * @param result
	 */
	public void setResult(MeetingPointTO result) {
		this.result = result;
	}
	
	
	/**
	 * Returns the date
	 * 
	 * @return date
	 */
	public long getDate() {
		return date;
	}
	
	
	/**
	 * Sets the date
	 * 
	 * @param date
	 */
	public void setDate(long date) {
		this.date = date;
	}
	
	
	/**
	 * Gets the description
	 * 
	 * @return description
	 */
	public String getDescription() {
		return description;
	}
	
	
	/**
	 * Sets the description
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	/**
	 * Returns the latitude
	 * 
	 * @return latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	
	
	/**
	 * Sets the latitude
	 * 
	 * @param latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	
	/**
	 * Returns the longitude
	 * 
	 * @return longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	
	
	/**
	 * Sets the longitude
	 * 
	 * @param longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	
	/**
	 * Returns list of participant ids
	 * 
	 * @return list of participant ids
	 */
	public List<String> getListParticipantIds() {
		return listParticipantIds;
	}

	
	/**
	 * Sets list of participant ids
	 * 
	 * @param listParticipantIds list of participant ids
	 */
	public void setListParticipantIds(List<String> listParticipantIds) {
		this.listParticipantIds = listParticipantIds;
	}

	
	/**
	 * Gets the icon type
	 * 
	 * @return icon type
	 */
	public int getIconType() {
		return iconType;
	}
	
	
	/**
	 * Sets the icon type
	 * 
	 * @param iconType the icon type
	 */
	public void setIconType(int iconType) {
		this.iconType = iconType;
	}
	
	
	/**
	 * Returns the address
	 * 
	 * @return address the address
	 */	
	public String getAddress() {
		return address;
	}

	
	/**
	 * Sets the address
	 * 
	 * @param address the address
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	
	/**
	 * Returns the encoded key
	 * 
	 * @return the encoded key
	 */
	public String getEncodedKey() {
		return encodedKey;
	}
	
	
	/**
	 * Sets the encoded key
	 * 
	 * @param encodedKey the encoded key
	 */
	public void setEncodedKey(String encodedKey) {
		this.encodedKey = encodedKey;
	}
}
