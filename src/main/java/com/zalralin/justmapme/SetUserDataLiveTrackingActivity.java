/*
 * Lets the signed-in user change the display name and profile image kept in their Firestore user
 * record. On start it fills the form from local preferences and loads the stored user through
 * FirestoreAdapter; the answers for loading and for updating both arrive in onCompleteService.
 * Saving compares the typed name and the image URL from preferences with the loaded user and
 * writes only a change. Picking an image runs compression, upload to Firebase Storage and a
 * download URL lookup, and then the same update. showProgress and hideProgress bracket these
 * steps, toggling the buttons and the isSaving flag that guards the Save button.
 */
package com.zalralin.justmapme;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firestore.callback.FireStoreCallback;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;
import com.zalralin.justmapme.task.CompressImageTask;

/**
 * This activity lets the user update the user name and profile image used for live tracking.
 */
public class SetUserDataLiveTrackingActivity extends AppCompatActivity
        implements CompressImageTask.OnCompressImageListener, FireStoreCallback {

    private static final String TAG = "SetUserDataLiveTrackAct";
    private ImageView imageView;
    private ProgressBar _progressBar;
    private FirebaseUser mFirebaseUser;
    /**
     * User record loaded from Firestore; it is edited in place before each update, and saves
     * compare against it.
     */
    private JustMapMeUser mJustMapMeUser;
    /* flag is set as long as the task is running*/
    private boolean isSaving = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_username_password);

        // Without a signed-in user nothing can be saved, so the activity shows an error and
        // closes.
        this.mFirebaseUser = FirestoreAdapter.getFireBaseUser();
        if (mFirebaseUser == null) {
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            finish();
        }

        Button button_save = findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // isSaving is true between showProgress and hideProgress, so Save taps during a
                // load, upload or update are ignored.
                if (!isSaving) {
                    // The trimmed name is checked for emptiness in updateJustMapMeUser; the image
                    // URL is taken from preferences, which updateUserProfile fills after an
                    // upload, not from the view.
                    String _username = String.valueOf(((EditText)findViewById(R.id.username)).getText()).trim();
                    String _imageUrl = SettingsFragment.getPreferencesImageUrl(SetUserDataLiveTrackingActivity.this);

                    updateJustMapMeUser(_username, _imageUrl);
                }
            }
        });

        Button button_cancel = findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel ends with RESULT_OK and no data and leaves the stored values as they are.
                setResult(RESULT_OK);
                finish();
            }
        });

        // Looked up once here; showProgress and hideProgress use this field, so neither may run
        // before this line.
        this._progressBar = findViewById(android.R.id.progress);

        imageView = findViewById(R.id.imageView);

        // Select Image from GalleryChooser -----------------------------------------------------------
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // Below KitKat only ACTION_GET_CONTENT is available; later versions use the
                // document picker, where CATEGORY_OPENABLE limits results to URIs that can be
                // opened as streams.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                } else {
                    intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
                intent.setType("image/*");
                // The chosen image comes back in onActivityResult under this request code.
                startActivityForResult(intent, Activities.ACTIVITY_IMAGE_PICKER);
            }
        });

        // initView runs before loadUser, so the form shows the locally stored name and image while
        // the record loads.
        initView();

        loadUser();
    }

    private void initView() {
        // The layout's background must be a GradientDrawable or this cast throws; it is tinted a
        // translucent dark grey with alpha 132 of 255.
        GradientDrawable drawable = (GradientDrawable) imageView.getBackground();
        drawable.setColor(Color.argb(132, 30, 30, 30));

        // download image Url
        String _imagePath = SettingsFragment.getPreferencesImageUrl(this);
        // The padding frames the placeholder; it is cleared only when a stored image URL is
        // present and its image is loaded.
        imageView.setPadding(48, 48, 48, 48);
        if (_imagePath != null && !_imagePath.isEmpty()) {
            Utility.loadImageIntoView(this, _imagePath, imageView);
            imageView.setPadding(0, 0, 0, 0);

        }

        String _sharedUserName = SettingsFragment.getPreferencesUsername(this);

        if (_sharedUserName != null && !_sharedUserName.isEmpty()) {
            ((EditText) findViewById(R.id.username)).setText(_sharedUserName);
        }
    }

    /**
     * Loads the user data.
     */
    private void loadUser() {

        // Disables both buttons until onCompleteService receives the user, so a save cannot run
        // before mJustMapMeUser is set.
        showProgress();

        FirestoreAdapter.getJustMapMeUser(this);

    }


    private void persistUserData(final String pUsername) {

        showProgress();

        if (mFirebaseUser != null) {
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(pUsername)
                    .build();

            mFirebaseUser.updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.d(this.getClass().toString(), "User profile updated.");
                        // persist it to local shared preferences
                        persistUserDataToLocalPreferences(pUsername);
                    } else {
                        hideProgress();
                    }
                }
            });
        } else {
            hideProgress();
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
        }


    }

    private void persistUserDataToLocalPreferences(final String pUsername) {

        // A null or empty name is not written, so the name stored in preferences keeps its
        // previous value.
        if (pUsername != null && !pUsername.isEmpty()) {
            SettingsFragment.persistUserName(this, pUsername, true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the image picker is handled; a cancelled pick leaves the
        // view and the progress as they are.
        if (requestCode == Activities.ACTIVITY_IMAGE_PICKER && resultCode == RESULT_OK) {
            try {
                showProgress();
                // A null data intent throws here and lands in the catch, which hides the progress.
                Uri imageUri = data.getData();

                // Compression runs in a CompressImageTask that reports back through
                // onImageCompressed; the progress stays shown until that chain ends.
                if (imageUri != null) {
                    // compressing image in background
                    new CompressImageTask(getApplicationContext(), this).execute(imageUri);

                } else {
                    hideProgress();
                    Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                }

            } catch (Exception e) {
                hideProgress();
                Log.e("SetUserDatTrackingAct.", e.getMessage(), e);
            }
        }
    }

    private void updateUserProfile() {

        if (this.mFirebaseUser == null) {
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            return;
        }
        // Built the same way as in startImageUpload, so the URL fetched is that of the image just
        // uploaded.
        final String path = FirestoreAdapter.getImagePath(mFirebaseUser);

        FirebaseStorage.getInstance().getReference().child(path).getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(final Uri pDownloadUrl) {
                                // The URL is stored in preferences before the update, so a later
                                // Save compares with this URL.
                                SettingsFragment.persistImageUrl(SetUserDataLiveTrackingActivity.this, pDownloadUrl.toString(), false);
                                // load the image into view
                                Utility.loadImageIntoView(SetUserDataLiveTrackingActivity.this, pDownloadUrl.toString(), imageView);

                                // The record must be loaded to be updated; the new image is
                                // already stored in preferences and shown even when this branch
                                // reports an error.
                                if (mFirebaseUser == null || mJustMapMeUser == null) {
                                    hideProgress();
                                    Utility.showSnackbar(SetUserDataLiveTrackingActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                                } else {
                                    // Keeps the loaded name and passes only the new URL, so
                                    // updateJustMapMeUser writes it as long as the URL differs
                                    // from the stored one.
                                    updateJustMapMeUser(mJustMapMeUser.getUsername(), pDownloadUrl.toString());
                                }
                            }
                        }

                ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                hideProgress();
                Utility.showSnackbar(SetUserDataLiveTrackingActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            }
        });
    }


    private void updateJustMapMeUser(String pUsername, String pImageUrl) {
        // Three cases: an empty name is refused, an unchanged name with a null or unchanged URL is
        // reported as no change, and anything else is written. Example: with stored name "Ann" and
        // URL u, input "Ann" with u gives no change, while "Bo" with u writes only the new name.
        if (pUsername == null || pUsername.isEmpty()) {
            Utility.showSnackbar(this, R.string.empty_edittext, Snackbar.LENGTH_LONG);
            hideProgress();
        } else if (pUsername.equals(mJustMapMeUser.getUsername()) &&
                (pImageUrl == null || pImageUrl.equals(mJustMapMeUser.getImageUrl()))
        ) {
            Log.d(TAG, "nothing to save");
            Utility.showSnackbar(this, R.string.no_change, Snackbar.LENGTH_LONG);
            hideProgress();
        } else {
            mJustMapMeUser.setUsername(pUsername);
            // An empty URL or the same URL leaves the stored image as it is, so an edit of the
            // name alone keeps the existing image.
            if (pImageUrl != null && !pImageUrl.isEmpty() && !pImageUrl.equals(mJustMapMeUser.getImageUrl()))
                mJustMapMeUser.setImageUrl(pImageUrl);
            // The result of the write comes back in onCompleteService under
            // SERVICE_UPDATE_JUSTMAPME_USER.
            FirestoreAdapter.updateJustMapMeUser(this, mJustMapMeUser);
        }
    }

    @Override
    public void onImageCompressed(byte[] imageByte) {

        // A null array means compression failed, so no upload starts and the progress is hidden.
        if (imageByte != null) {
            startImageUpload(imageByte);
        } else {

            hideProgress();
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
        }
    }

    private void startImageUpload(byte[] imageByte) {

        if (mFirebaseUser == null) return;

        // The path is built from the user by FirestoreAdapter, and updateUserProfile builds it the
        // same way to read back the URL.
        final String path = FirestoreAdapter.getImagePath(mFirebaseUser);

        showProgress();
        // saving image on firebase backend
        FirebaseStorage.getInstance().getReference().child(path).
                putBytes(imageByte).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        hideProgress();
                        Utility.showSnackbar(SetUserDataLiveTrackingActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);

                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull final UploadTask.TaskSnapshot taskSnapshot) {
                // Upload success only confirms that the bytes are stored; the download URL is
                // fetched next in updateUserProfile.
                updateUserProfile();

            }
        });
    }

    /**
     * Re-enables both buttons and clears isSaving; the failure paths call it so the form does not
     * stay locked.
     */
    private void hideProgress() {

        Button saveButton = findViewById(R.id.button_save);
        saveButton.setEnabled(true);
        Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setEnabled(true);

        isSaving = false;

        _progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {

        Button saveButton = findViewById(R.id.button_save);
        saveButton.setEnabled(false);
        Button cancelButton = findViewById(R.id.button_cancel);
        cancelButton.setEnabled(false);

        isSaving = true;

        _progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCompleteService(int pTaskId, Object pResult, int pErrorCode) {

        // task 0 loads the user, task 8 updates it
        if (pTaskId == FirestoreAdapter.SERVICE_GET_JUSTMAPME_USER) {
            // Loading ends here either way; a null user cannot be edited, so the activity closes.
            hideProgress();
            if (pResult != null) {
                this.mJustMapMeUser = (JustMapMeUser) pResult;
            } else {
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                finish();
            }
        } else if (pTaskId == FirestoreAdapter.SERVICE_UPDATE_JUSTMAPME_USER) {
            if (pResult != null) {
                Log.d(TAG, "DocumentSnapshot successfully updated!");
                // Preferences take the name from the saved object, so the local copy matches what
                // was written to Firestore.
                persistUserDataToLocalPreferences(((JustMapMeUser)pResult).getUsername());
                hideProgress();
                Utility.showSnackbar(this, R.string.data_saved_successfully, Snackbar.LENGTH_SHORT);
            } else {
                Log.w(TAG, "Error updating document");
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                hideProgress();
                // mJustMapMeUser already holds the values that were not saved, so the stored ones
                // are read again and a retry compares against them.
                loadUser();
            }
        }

    }
}
