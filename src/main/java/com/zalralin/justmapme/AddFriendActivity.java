package com.zalralin.justmapme;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalralin.justmapme.analytics.AnalyticsApplication;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.endpoints.model.LiveTrackingDataTO;
import com.zalralin.justmapme.endpoints.model.MapMeFriendTO;
import com.zalralin.justmapme.endpoints.model.MapMeResultTO;
import com.zalralin.justmapme.endpoints.model.MeetingPointTO;
import com.zalralin.justmapme.firebaseLogin.FirebaseHelper;
import com.zalralin.justmapme.network.GPSTracksLiveServiceAdapter;

import java.util.List;

/**
 * Show a dialog for entering friends name and secret code mapmefriend.
 */
public class AddFriendActivity extends AppCompatActivity implements GPSTracksLiveServiceAdapter.OnGPSTracksLiveSyncUserDataListener {

    private static final String DEBUG_TAG = "AddFriendActivity";

    private FirebaseAnalytics mFirebaseAnalytics;

    private ProgressBar _progressBar;
    private boolean isSaving = false;
    private GPSTracksLiveServiceAdapter mServiceAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Both the platform and the AppCompat title flags are requested. They must come before
        // setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.dialog_add_friend);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mServiceAdapter = new GPSTracksLiveServiceAdapter(this, this);

        Button button = (Button) findViewById(R.id.button_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSaving blocks a second tap while a save is in progress. showProgress sets it
                // and disables both buttons until hideProgress clears it.
                if (!isSaving) {
                    showProgress();
                    addFriend();
                    // Signing in answers in onSignedIn, which starts the search.
                    if (!mServiceAdapter.signIn()) {
                        FirebaseHelper.getFirebaseToken(mServiceAdapter, false);
                    }
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Button inviteButton = (Button) findViewById(R.id.button_invite);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(Intent.createChooser(Utility.getDefaultShareIntent(
                        AddFriendActivity.this), getResources().getText(
                        R.string.menue_share)));
            }
        });

        // This is the framework ID, so the layout's progress bar must be declared with
        // android:id/progress.
        _progressBar = (ProgressBar) findViewById(android.R.id.progress);

        // Logged on every onCreate, so a recreated activity, for example after rotation, logs the
        // screen view again.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Screen~AddFriend");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
    }


    /**
     * Sends an email with own text and the playstore link.
     *
     * @param address Contains the email address of the recipient.
     */
    private void sendEmail(String address) {

        String subject;
        Resources res = getResources();

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/html");
        String[] addresses = {address};
        email.putExtra(Intent.EXTRA_EMAIL, addresses);

        subject = SettingsFragment.getPreferencesUsername(this) + " ";
        subject += res.getString(R.string.betreff);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);

        String text = res.getString(R.string.email_text_absatz_1);
        text += "<br><br>";
        text += res.getString(R.string.email_text_absatz_2);
        text += "<br><br>";
        text += res.getString(R.string.email_text_absatz_3);
        text += "<br><br>";
        text += res.getString(R.string.email_text_absatz_7);
        text += "<br><br>";
        text += res.getString(R.string.email_text_absatz_9);
        text += "<br><br>";
        text += res.getString(R.string.email_text_absatz_10);
        text += "<br><br>";

        text += "<a href=\"https://play.google.com/store/apps/details?id=com.zalralin.justmapme\">"
                + res.getString(R.string.playstore)
                + "</a>";

        // Html.fromHtml turns the <br> breaks and the anchor into styled text, so the paragraphs
        // and link survive in EXTRA_TEXT.
        email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

        startActivity(Intent.createChooser(email, res
                .getString(R.string.send_email)));
        // The chooser is already started, so closing this dialog does not cancel it.
        finish();
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 100 must match the request code used in doLaunchContactPicker.
            if (requestCode == 100) {		/// Email contacts selected
                getEmailFromResult(data);
            }
        } else {
            Log.w(DEBUG_TAG, "Warning: activity result not ok");
        }
    }

    /**
     * Takes the first email address of the picked contact and opens the email chooser for it. A
     * snackbar is shown when no address is found.
     */
    private void getEmailFromResult(Intent data) {

        // We got the data, now extract out the columns from the cursor
        // First get the contact ID, then use that ID
        // to do an email lookup on the email CONTENT_URI

        Cursor res = null;
        String email = "";
        try {
            Uri contactData = data.getData();
            String contactId = contactData.getLastPathSegment();
            // Email rows are matched by the contact ID, taken from the last path segment of the
            // picked contact URI.
            res = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
                    new String[]{contactId}, null);

            int colIdx = res.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
            // A contact with several addresses only gets mail at the first row returned.
            if (res.moveToFirst()) {
                email = res.getString(colIdx);
                this.sendEmail(email);
            }
        } catch (Exception exp) {
            Log.e(DEBUG_TAG, "Failed to get email data", exp);
        } finally {
            if (res != null) {
                res.close();
            }
            // This runs in finally, so the snackbar also shows when the lookup threw before an
            // address was read.
            if (email.length() == 0) {
                Utility.showSnackbar(this, R.string.no_email_found, Snackbar.LENGTH_LONG);
            }
        }
    }

    private void doLaunchContactPicker() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        // Request code 100 routes the picked contact to getEmailFromResult in onActivityResult.
        startActivityForResult(contactPickerIntent, 100);
    }


    /**
     * hideProgress and showProgress toggle both buttons and isSaving together. Keep them paired so
     * the guard and the buttons agree.
     */
    private void hideProgress() {
        Button okButton = (Button) findViewById(R.id.button_save);
        okButton.setEnabled(true);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setEnabled(true);
        isSaving = false;
        _progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        Button okButton = (Button) findViewById(R.id.button_save);
        okButton.setEnabled(false);
        Button cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setEnabled(false);
        isSaving = true;
        _progressBar.setVisibility(View.VISIBLE);
    }

    ///////////gps friend tracking service handling//////////

    @Override
    public void onMeetingPointSearched(boolean success, List<MeetingPointTO> meetingPoints) {

    }

    @Override
    public void onMeetingPointCreated(MeetingPointTO meetingPoint) {

    }

    @Override
    public void onMeetingPointDeleted(boolean success, MeetingPointTO meetingPoint) {

    }

    @Override
    public void onSignedIn(boolean success) {

        // A failed sign-in only resets the progress state. No message is shown here.
        if (success) {
            startSearchingFriend();
        } else {
            hideProgress();
        }
    }

    @Override
    public void onSearchFriendTask(MapMeFriendTO friend, String userName) {

        // A null friend means the search found no match. The dialog stays open so the user can
        // retry.
        if (friend != null) {
            Friend newFriend = new Friend();
            newFriend.setFriendId(friend.getId());
            newFriend.setFriendName(friend.getName());
            newFriend.setMarkerType(friend.getMarkerType());
            // Newly added friends allow follow mode by default.
            newFriend.setAllowFollowMode(true);

            DbLookup.insertFriend(this, newFriend);

            // RESULT_OK tells the caller that a friend row was inserted.
            this.setResult(RESULT_OK);
            finish();
        } else {
            Utility.showSnackbar(this, R.string.search_friend_failed, Snackbar.LENGTH_LONG);
        }

        // This runs on both outcomes, so the buttons are re-enabled even when a snackbar is shown.
        this.hideProgress();

    }

    @Override
    public void onRemoveFriendTask(MapMeResultTO result, String userId) {

    }

    @Override
    public void onSynchronizedLiveTrackingUserDataTask(boolean success, boolean userNameNotUnique) {

    }

    @Override
    public void onLiveTrackingUpdated(boolean success) {

    }

    @Override
    public void onSynchronizeFriendLocationDataTask(List<LiveTrackingDataTO> result) {

    }

    /**
     * Records the add-friend tap in analytics as a JOIN_GROUP event in the friends category.
     */
    private void addFriend() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_FRIENDS);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_ADD);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.JOIN_GROUP, params);
    }

    private void startSearchingFriend() {
        EditText sharedSecretEdit = (EditText) findViewById(R.id.txt_shared_secret);
        EditText friendNameEdit = (EditText) findViewById(R.id.txt_friend_name);

        // Missing views are handled the same way as empty fields.
        if (sharedSecretEdit == null || friendNameEdit == null) {
            Utility.showSnackbar(this, R.string.empty_edittext, Snackbar.LENGTH_LONG);
            this.hideProgress();
            return;
        }
        String sharedSecret = sharedSecretEdit.getText().toString();
        String friendName = friendNameEdit.getText().toString();


        // Both fields must be non-empty. A value of only spaces still passes this check.
        if (sharedSecret.length() > 0 && friendName.length() > 0) {

            // A friend with this name must not be added twice
            Friend friend = DbLookup.getFriendByName(this, friendName);
            // For a duplicate name, nothing is searched and the buttons are re-enabled.
            if (friend != null) {
                Utility.showSnackbar(this, R.string.friend_already_added, Snackbar.LENGTH_LONG);
                this.hideProgress();
                return;
            }

            // Returning here skips the hideProgress below, so the buttons stay disabled and
            // isSaving stays true until onSearchFriendTask.
            mServiceAdapter.searchFriend(friendName, sharedSecret);
            this.showProgress();
            return;
        } else {
            Utility.showSnackbar(this, R.string.empty_edittext, Snackbar.LENGTH_LONG);
        }

        this.hideProgress();
    }


}
