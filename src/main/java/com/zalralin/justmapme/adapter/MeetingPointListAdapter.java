/*
 * Binds a list of MeetingPointListItem objects to ListView rows, filling each row's icon,
 * description, address, date, distance and participant text from one item. Items arrive through
 * addItem or setListItems. getView inflates a row layout only when no recycled row is given and
 * caches its child views in a holder stored as the row's tag. It then rewrites every field, so no
 * text or visibility left from a previous item survives recycling.
 */
package com.zalralin.justmapme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Units;
import com.zalralin.justmapme.common.Utility;

import java.util.ArrayList;
import java.util.List;

public class MeetingPointListAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before any items are supplied.
	 */
	private List<MeetingPointListItem> _itemsList = new ArrayList<MeetingPointListItem>();
	private Context _context;
	
	public MeetingPointListAdapter(Context context) {
		_context = context;
	}
	
	@Override
	public int getCount() {
		return _itemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return _itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * To remove the onclick listener of disabled item of the ListView
	 */
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the ListView ask isEnabled for each position, which is where null
		// entries get disabled.
		return false;
	}
	
	/**
	 * Neither this nor setListItems calls notifyDataSetChanged, so the caller must do so before
	 * the ListView shows the change.
	 */
	public void addItem(final MeetingPointListItem item) {
		_itemsList.add(item);
	}
	
	public void setListItems(List<MeetingPointListItem> listItems) {
		// Stores the caller's list reference itself, so later changes the caller makes to that
		// list are what this adapter reads.
		_itemsList = listItems;
	}
	
	@Override
	public boolean isEnabled(int position) {
		boolean enabled = false;
		
		try{
		 // A null slot in the list yields a disabled, unclickable row. An out-of-range position
		 // logs the stack trace and falls back to the base adapter's answer.
		 enabled = _itemsList.get(position) != null;
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
			enabled = super.isEnabled(position);
		}
		return enabled;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MeetingPointListViewHolder meetingPointListViewHolder = null;
		
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) 
					_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.meeting_point_list_row, null);
			
			meetingPointListViewHolder = new MeetingPointListViewHolder();
			meetingPointListViewHolder.position = position;
			meetingPointListViewHolder.icon = (ImageView) 
					convertView.findViewById(R.id.meeting_point_image);
			meetingPointListViewHolder.description = (TextView) 
					convertView.findViewById(R.id.description);
			meetingPointListViewHolder.date = (TextView) 
					convertView.findViewById(R.id.date_of_meeting);
			meetingPointListViewHolder.address = (TextView) 
					convertView.findViewById(R.id.address);
			meetingPointListViewHolder.distanceTo = (TextView) 
					convertView.findViewById(R.id.distanceTo);
			meetingPointListViewHolder.participants = (TextView) 
					convertView.findViewById(R.id.participants);
			
			convertView.setTag(meetingPointListViewHolder);
		} else {
			meetingPointListViewHolder = (MeetingPointListViewHolder) 
					convertView.getTag();
		}
		// Reassigned on every bind because a recycled holder still carries the position it was
		// last bound for.
		meetingPointListViewHolder.position = position;
		
        MeetingPointListItem item = (MeetingPointListItem) getItem(position);
        
        String description = item.getDescription();
        
        // The owner name is appended in parentheses, so description "Lunch" with owner "X" shows
        // "Lunch (X)".
        if(item.getOwnerName() != null && !item.getOwnerName().isEmpty())
        	description += " (" + item.getOwnerName() + ")";
        
		meetingPointListViewHolder.description.setText(description);
		
		// The address is cleared rather than left alone when missing, because a recycled row would
		// otherwise still show the previous item's address.
		if(item.getAddress() != null && item.getAddress().length() > 0)
			meetingPointListViewHolder.address.setText(item.getAddress());
		else
			meetingPointListViewHolder.address.setText("");
		
		String dateTime = "";
		// A negative time means no date is known and leaves the date text empty.
		if (item.getTimeMillis() >= 0)
			dateTime = Utility.formatDateTime(convertView.getContext(), item.getTimeMillis());
		
		meetingPointListViewHolder.date.setText(dateTime);
		
		String distance = "";
		// A negative distance, like an empty formatted result, hides the distance view below.
		if (item.getDistanceToInMeter() >= 0) {
			distance = Utility.formatDistanceFromMeterForUI(item.getDistanceToInMeter(), new Units(_context));
			if(!distance.isEmpty())
				distance = distance + " " + _context.getString(R.string.away);
		}
		
		if (!distance.isEmpty()) {
			meetingPointListViewHolder.distanceTo.setText(distance);
			// VISIBLE must be set again because a recycled row may have been hidden by an earlier
			// item that had no distance.
			meetingPointListViewHolder.distanceTo.setVisibility(View.VISIBLE);
		} else // hide the distance if no distance information is available
			meetingPointListViewHolder.distanceTo.setVisibility(View.GONE);
		
		meetingPointListViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(_context, 
				MeetingPointImageAdapter.getMapMarkerId(item.getMarkerType())));
		
		String participants = "";
		boolean containPeronalName = item.getOwnerName() != null && !item.getOwnerName().isEmpty();
		String personalStringToAppend = "";
		
		// The owner is added only when not already listed. Participants [A, B] with owner C become
		// "[A, B], C", and after bracket removal "A, B, C".
		if (containPeronalName && item.getParticipants() != null
				&& !item.getParticipants().contains(item.getOwnerName())) { // append owner name if he is not contained in the participant list
			personalStringToAppend = ", " + item.getOwnerName();
		}
				
		// A null or empty participant list leaves the text empty even when there is an owner,
		// because the owner part is only ever appended to a non-empty list.
		if (item.getParticipants() != null && !item.getParticipants().isEmpty()) {
			participants = item.getParticipants().toString() + personalStringToAppend;
		}
		
		// Text over 500 characters is cut to its first 90 plus "..." before the brackets are
		// removed, so the opening bracket counts toward those 90.
		if (participants.length() > 500) {
			String shortenParticipants = participants.substring(0, 90);
			participants = shortenParticipants + "...";
		}
		
		// replace drops every square bracket, including any that appear inside a participant name.
		if(!participants.isEmpty()) // removes brackets around participant list
			participants = participants.replace("[", "").replace("]", "");
					
		meetingPointListViewHolder.participants.setText(participants);
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	static class MeetingPointListViewHolder {
		int position;
		ImageView icon;
		TextView description;
		TextView address;
		TextView date;
		TextView distanceTo;
		TextView participants;
	}
}
