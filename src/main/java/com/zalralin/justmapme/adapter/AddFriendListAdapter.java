/*
 * Backs a list of friend rows, each showing a name, a colored marker background, a profile image,
 * an online-status text, a distance and a live-tracking switch. Items arrive through addItem or
 * setListItems. getView binds one item to a recycled row through a FriendListViewHolder kept in
 * the view's tag. On every bind the switch state is read from the local database through DbLookup.
 * Toggling the switch goes through a per-friend MapMeFriendListItemCheckedChangeListener cached in
 * checkListenerMap, which writes the new follow mode back and shows a snackbar on the calling
 * activity.
 */
package com.zalralin.justmapme.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalralin.justmapme.Friend;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.Constants;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendListAdapter extends BaseAdapter {

    private Activity mCallingActivity;
    private Context _context;
    private List<AddFriendListItem> _itemsList = new ArrayList<>();

    /**
     * Keyed by friend id, so each friend gets one listener however often its row is rebound. No
     * method here removes entries, so the map grows with every distinct friend id that is bound.
     */
    private Map<String, CompoundButton.OnCheckedChangeListener> checkListenerMap = new HashMap<>();

    public AddFriendListAdapter(Context pContext, Activity pCallingActivity) {
        _context = pContext;
        mCallingActivity = pCallingActivity;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position instead of treating every
        // row as enabled.
        return false;
    }

    @Override
    public int getCount() {
        return _itemsList.size();
    }

    @Override
    public Object getItem(int position) {
        return _itemsList.get(position);
    }

    /**
     * Appends an item to the list
     */
    public void addItem(AddFriendListItem pFriendListItem) {
        // Does not call notifyDataSetChanged; the caller must do so before the new row shows.
        _itemsList.add(pFriendListItem);
    }

    public void setListItems(List<AddFriendListItem> _pFriendListItems) {
        // Keeps the caller's list by reference, so later changes to that list show up here once
        // notifyDataSetChanged is called, which this method does not do.
        _itemsList = _pFriendListItems;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int pPosition) {
        // A row is enabled only when its item is non-null; a position past the end falls back to
        // BaseAdapter's default instead of throwing.
        try {
            return _itemsList.get(pPosition) != null;
        } catch (IndexOutOfBoundsException ex) {
            return super.isEnabled(pPosition);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AddFriendListItem friendItem = (AddFriendListItem) getItem(position);
        FriendListViewHolder holder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.add_friend_list_row, null);

            holder = new FriendListViewHolder();

            holder.position = position;
            holder.icon = convertView.findViewById(R.id.friend_image);
            holder.friendName = convertView.findViewById(R.id.friend_name);
            holder.distanceTo = convertView.findViewById(R.id.distanceTo);
            holder.onlineStatus = convertView.findViewById(R.id.online_status_text);
            holder.switchFollowMode = convertView.findViewById(R.id.switch_live_tracking);

            convertView.setTag(holder);

        } else {
            holder = (FriendListViewHolder) convertView.getTag();
            // A recycled row may still have a pending image load for its previous friend;
            // cancelling it keeps that old image from landing in this row after the new one is
            // requested.
            Picasso.get().cancelRequest(holder.icon);
        }
        // Set on both paths because a recycled holder still carries the position it was first
        // built for.
        holder.position = position;

        //set name
        holder.friendName.setText(friendItem.getName());
        // Every bind starts from offline text and the offline color, and the color only changes
        // when the friend counts as online, so a recycled row does not keep a previous friend's
        // online color.
        holder.onlineStatus.setText(_context.getString(R.string.offline));
        holder.onlineStatus.setTextColor(ContextCompat.getColor(_context, R.color.offline_status));

        //set marker color
        int markerColor = ImageAdapter.getMarkerColor(friendItem.getMarkerType());
        if (markerColor != 13) {
            ((GradientDrawable) holder.icon.getBackground()).setColor(markerColor);
        }

        //set no image if profile image is null
        if (friendItem.getImageUrl() == null) {
            // Rows with and without an image URL use different padding constants around the icon
            // inside the colored background.
            holder.icon.setPadding(Constants.PROFILE_NO_IMAGE_PADDING, Constants.PROFILE_NO_IMAGE_PADDING, Constants.PROFILE_NO_IMAGE_PADDING, Constants.PROFILE_NO_IMAGE_PADDING);
        } else {
            holder.icon.setPadding(Constants.PROFILE_IMAGE_PADDING, Constants.PROFILE_IMAGE_PADDING, Constants.PROFILE_IMAGE_PADDING, Constants.PROFILE_IMAGE_PADDING);
        }

        //set profile picture or picture icon if loading failed
        try {
            // Any exception from the image load falls back to the generic person icon.
            Utility.loadImageIntoView(_context, friendItem.getImageUrl(), holder.icon);
        } catch (Exception e1) {
            holder.icon.setImageResource(R.drawable.ic_person_white_24dp);
        }


        holder.onlineStatus.setText(Utility.getOnlineStatusText(_context, friendItem.getTime(), friendItem.isOnline()));

        if (Utility.isOnline(friendItem.isOnline(), friendItem.getTime())) {
            holder.onlineStatus.setTextColor(ContextCompat.getColor(_context, R.color.colorPrimaryDark));
        }

        String distanceText = Utility.formatDistance(friendItem.getDistanceToInMeter(), _context);

        // A null result from formatDistance shows the no-distance string instead of a formatted
        // value.
        if (distanceText == null) {
            if (friendItem.getDistanceToInMeter() < -1) {
                holder.distanceTo.setText(R.string.no_distance);
            } else {
                holder.distanceTo.setText(R.string.no_distance);
            }
        } else {

            holder.distanceTo.setText(distanceText);
        }

        Switch switchFollowMode = holder.switchFollowMode;
        // Looked up on each bind, so the switch reflects the stored follow mode even if it changed
        // since the row was last bound.
        Friend dbFriend = DbLookup.getFriendById(_context, friendItem.getId());
        //Detach the listener so setChecked on a recycled view does not trigger it
        switchFollowMode.setOnCheckedChangeListener(null);

        if (dbFriend != null) {
            switchFollowMode.setChecked(dbFriend.isAllowFollowMode());
        } else {
            //Default is always enabled live tracking
            switchFollowMode.setChecked(true);
        }

        CompoundButton.OnCheckedChangeListener listener = checkListenerMap.get(friendItem.getId());

        if (listener == null) {
            // The cached listener keeps the id and name from the first bind of this id, so a later
            // name change for the same id is not reflected in its snackbar text.
            listener = new MapMeFriendListItemCheckedChangeListener(_context, mCallingActivity, friendItem.getId(), friendItem.getName());
            //Reuse one listener per friend
            checkListenerMap.put(friendItem.getId(), listener);
        }

        switchFollowMode.setOnCheckedChangeListener(listener);


        return convertView;
    }

    /**
     * View Holder for clean layouting
     */
    static class FriendListViewHolder {
        TextView friendName;
        TextView distanceTo;
        TextView onlineStatus;
        Switch switchFollowMode;
        ImageView icon;
        int position;

    }

}
