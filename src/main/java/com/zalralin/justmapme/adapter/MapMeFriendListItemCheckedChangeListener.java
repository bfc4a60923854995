/*
 * Reacts to one friend's live-tracking switch. Each toggle shows a short snackbar on the calling
 * activity naming the friend and the new state, then stores the new follow mode for that friend id
 * through DbLookup. Id and name are fixed at construction, so one instance serves one friend.
 */
package com.zalralin.justmapme.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;

import com.google.android.material.snackbar.Snackbar;
import com.zalralin.justmapme.R;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;

public class MapMeFriendListItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private Context _context;
    private Activity mCallingActivity;

    private String friendId;
    private String name;

    public MapMeFriendListItemCheckedChangeListener(Context pContext, Activity pActivity, String pFriendId, String pName) {
        _context = pContext;
        mCallingActivity = pActivity;
        friendId = pFriendId;
        name = pName;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Java string concatenation turns a null name into the text "null" here.
            String text = name + " " + _context.getString(R.string.live_tracking_enabled);
            Utility.showSnackbar(mCallingActivity, text, Snackbar.LENGTH_SHORT);

            // The snackbar is shown before the database write, so it still appears if the update
            // throws.
            DbLookup.updateFollowMode(_context, friendId, true);

        } else {
            String text = name + " " + _context.getString(R.string.live_tracking_disabled);
            Utility.showSnackbar(mCallingActivity, text, Snackbar.LENGTH_SHORT);

            DbLookup.updateFollowMode(_context, friendId, false);
        }
    }
}
