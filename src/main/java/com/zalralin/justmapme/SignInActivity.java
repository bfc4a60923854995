/*
 * Drives the sign-in screen. It checks Google Play services, launches the FirebaseUI sign-in flow,
 * and after a successful sign-in runs a chain of asynchronous steps before opening the main tabs.
 * The chain fetches a Firebase token through FirebaseHelper, then loads or creates the app user in
 * Firestore, then loads or creates this install's FCM token record, then fetches and stores the
 * registration token, and finally launches the home screen. Each Firestore step reports back
 * through onCompleteService, which picks the next step from the request code, so mJustMapMeUser
 * and fcmTokenData must be set by earlier steps before later ones read them. Consent held by the
 * checkbox gates sign-in.
 */
package com.zalralin.justmapme;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.zalralin.justmapme.common.Activities;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.common.Utility;
import com.zalralin.justmapme.firebaseLogin.FirebaseHelper;
import com.zalralin.justmapme.firestore.callback.FireStoreCallback;
import com.zalralin.justmapme.firestore.callback.FirestoreAdapter;
import com.zalralin.justmapme.firestore.model.FcmTokenData;
import com.zalralin.justmapme.firestore.model.JustMapMeUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SignInActivity extends AppCompatActivity implements View.OnClickListener,
        FirebaseHelper.FireBaseCallback,FireStoreCallback {

    private static final String TAG = "SignInActivity";

    private Button mSignInFirebase;
    private Button mSignOutFirebase;
    private CheckBox mCheckBoxEinwilligung;
    /**
     * Non-null when the screen was opened with PARAM_SIGNIN_SOURCE. Only then does
     * launchHomeScreen open the main tabs and finish. When it is null, the login containers are
     * shown at once.
     */
    private String signInSource = null;
    /**
     * Signed-in Firebase user, captured at start or after sign-in, read by the user-creation steps
     * and cleared on sign-out.
     */
    private FirebaseUser mFirebaseUser;
    /**
     * App user record, set when Firestore returns an existing or newly written user; its uid is
     * read by the FCM token steps and launchHomeScreen.
     */
    private JustMapMeUser mJustMapMeUser;
    /**
     * FCM token record being loaded or built for this install; the registration token and user id
     * are added before it is written back.
     */
    private FcmTokenData fcmTokenData;
    /**
     * Providers offered by FirebaseUI. Facebook asks for public profile and email so that an
     * address can reach the user record.
     */
    List<AuthUI.IdpConfig> providers = Arrays.asList(
            new AuthUI.IdpConfig.EmailBuilder().build(),
            new AuthUI.IdpConfig.GoogleBuilder().build(),
            new AuthUI.IdpConfig.FacebookBuilder().setPermissions(getFacebookPermissions()).build());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sign_in_layout);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend behind the status bar while keeping insets stable.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        Utility.changeStatusBarColor(getWindow());
        mSignInFirebase = (Button) findViewById(R.id.signinFirebase);
        mSignInFirebase.setOnClickListener(this);
        mSignOutFirebase = (Button) findViewById(R.id.signOutFirebase);
        mSignOutFirebase.setOnClickListener(this);

        // Shows a resolution dialog or finishes the activity when Play services are missing; the
        // returned boolean is not used here.
        checkGooglePlayServicesAvailable();

        // A source saved in the instance state takes precedence over the launching intent's extra.
        if(savedInstanceState != null && savedInstanceState.getString("PARAM_SIGNIN_SOURCE") != null) {
            signInSource = savedInstanceState.getString("PARAM_SIGNIN_SOURCE");
        }
        if(signInSource == null) {
            final Bundle extras = getIntent().getExtras();
            signInSource = (extras != null) ? extras.getString("PARAM_SIGNIN_SOURCE") : null;
        }
        // With a source set, the containers stay hidden unless no user is signed in or the token
        // step later fails.
        if(signInSource == null) {
            makeContainerVisible();
        }
        FirebaseUser firebaseUser = FirestoreAdapter.getFireBaseUser();
        // An already signed-in user skips FirebaseUI and goes straight into the token and
        // Firestore chain.
        if (firebaseUser != null) {
            Log.d(TAG, "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
            mFirebaseUser = firebaseUser;
            SettingsFragment.setAccountName(this, firebaseUser.getEmail(),
                    "ACCOUNT_EMAIL_PASSWORD");
            getFirebaseToken();
        } else {
            makeContainerVisible();
        }
        setButtonState();
        // The middle part of the privacy notice is colored through an inline font tag, which
        // fromHtml turns into spans.
        String lblDataPrivacy = getString(R.string.info_datenschutz1) + " <font color='#1E88E5'>" + getString(R.string.info_datenschutz2) + " </font>" + getString(R.string.info_datenschutz3);
        TextView mLblDataPrivacy = (TextView) findViewById(R.id.lbl_datenschutz);
        mLblDataPrivacy.setText(fromHtml(lblDataPrivacy), TextView.BufferType.SPANNABLE);
        mLblDataPrivacy.setOnClickListener(this);
        mCheckBoxEinwilligung  = (CheckBox) findViewById(R.id.checkbox_einwilligung);
        // Restores the stored consent state so the checkbox matches earlier choices.
        mCheckBoxEinwilligung.setChecked(SettingsFragment.getEinwilligungConnect(this));
        mCheckBoxEinwilligung.setOnClickListener(this);
    }

    private void makeContainerVisible() {
        findViewById(R.id.login_container).setVisibility(View.VISIBLE);
        findViewById(R.id.datenschutz_containter).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the flags overload on API 24 and later and the single-argument form below it; legacy
     * mode keeps the older rendering.
     */
    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 110: FirebaseUI sign-in, 12: Play Services resolution dialog
        if (requestCode == Activities.ACTIVITY_FIREBASE_LOGIN) {
            handleSignInResponse(resultCode, data);
        } else {
            // A cancelled Play services resolution leaves sign-in impossible, so the activity
            // shows a message and finishes.
            if (requestCode == Activities.REQUEST_CODE_RECOVER_PLAY_SERVICES) {
                if (resultCode == RESULT_CANCELED) {
                    Utility.showMessage(this, R.string.play_service_not_available);
                    finish();
                }
            }
            // Refreshes the buttons after any result that is not from FirebaseUI.
            setButtonState();
        }
    }

    /**
     * On success, the chain continues through getFirebaseToken; on failure, a null response and
     * each error code each end in a snackbar.
     */
    private void handleSignInResponse(int resultCode, Intent response) {
        IdpResponse idpResponse = IdpResponse.fromResultIntent(response);

        if (resultCode == RESULT_OK) {
            // The user is read from FirestoreAdapter, not from the response; if it is still null,
            // the sign-in is reported as failed.
            mFirebaseUser = FirestoreAdapter.getFireBaseUser();
            if(mFirebaseUser!=null) {
                String email = mFirebaseUser.getEmail();
                if(email!=null) {
                    SettingsFragment.setAccountName(this, email,
                            "ACCOUNT_EMAIL_PASSWORD");
                }
                getFirebaseToken();
            } else {
                Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            }
            return;
        }
        // Sign in failed
        if (idpResponse == null) {
            // User pressed back button
            Utility.showSnackbar(this, R.string.sign_in_cancelled, Snackbar.LENGTH_LONG);
            return;
        }

        if (idpResponse.getError() != null && idpResponse.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
            Utility.showSnackbar(this, R.string.no_network, Snackbar.LENGTH_LONG);
            return;
        }

        // Unknown errors and any other error code get the same generic message; only a missing
        // network gets its own text.
        if (idpResponse.getError() != null && idpResponse.getError().getErrorCode() == ErrorCodes.UNKNOWN_ERROR) {
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            return;
        }
        Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
    }

    /**
     * The token arrives later in onRetrievedFirebaseToken or onRefreshedFirebaseToken, and both
     * lead to startWorkflow.
     */
    private void getFirebaseToken() {
        FirebaseHelper.getFirebaseToken(this, false);
    }

    /**
     * Clearing the token-sent flag makes the next sign-in fetch and write the FCM registration
     * token again even if a stored record already has one.
     */
    private void onLogout() {
        SettingsFragment.setAccountName(this, null, null);
        SettingsFragment.persistUserName(this, null, true);
        SettingsFragment.persistFlgTokenSentToServer(this, false);
        DbLookup.removeAllFriends(this);
    }

    /**
     * Both buttons are disabled first, then setButtonState re-enables whichever one matches the
     * current sign-in state.
     */
    private void showProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        progressBar.setVisibility(View.VISIBLE);
        mSignInFirebase.setEnabled(false);
        mSignOutFirebase.setEnabled(false);
        setButtonState();
    }

    /**
     * Same button handling as showProgress: setButtonState re-enables one button after both are
     * disabled.
     */
    private void hideProgress() {
        ProgressBar progressBar = (ProgressBar) findViewById(android.R.id.progress);
        progressBar.setVisibility(View.GONE);
        mSignInFirebase.setEnabled(false);
        mSignOutFirebase.setEnabled(false);
        setButtonState();
    }

    /**
     * Shows sign-out when a Firebase user exists and sign-in otherwise; INVISIBLE keeps the hidden
     * button's space in the layout.
     */
    private void setButtonState() {
        FirebaseUser mUser = FirestoreAdapter.getFireBaseUser();
        if(mUser!=null) {
            mSignInFirebase.setVisibility(View.INVISIBLE);
            mSignOutFirebase.setVisibility(View.VISIBLE);
            mSignOutFirebase.setEnabled(true);
        } else {
            mSignOutFirebase.setVisibility(View.INVISIBLE);
            mSignInFirebase.setVisibility(View.VISIBLE);
            mSignInFirebase.setEnabled(true);
        }
    }

    /**
     * Requires mFirebaseUser and mJustMapMeUser from the earlier steps. Without a sign-in source
     * nothing is persisted or started, and only the progress bar is hidden.
     */
    private void launchHomeScreen() {
        if(signInSource!=null) {
            SettingsFragment.persistUserId(this, mFirebaseUser.getUid());
            SettingsFragment.persistUserName(this, mJustMapMeUser.getUsername(), true);
            SettingsFragment.persistImageUrl(this, mJustMapMeUser.getImageUrl(), true);
            Intent intent = new Intent(this, MainActivityTabs.class);
            startActivity(intent);
            this.setResult(RESULT_OK);
            finish();
        }
        hideProgress();
    }

    /**
     * The lookup result comes back as SERVICE_GET_JUSTMAPME_USER in onCompleteService.
     */
    private void createOrUpdateUser() {
        if(mFirebaseUser != null) {
            FirestoreAdapter.getJustMapMeUser(this);
        } else {
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Builds a record from the Firebase account, fills gaps from the provider profiles, and writes
     * it; the write result comes back as SERVICE_UPDATE_JUSTMAPME_USER.
     */
    private void createNewUser() {
        mJustMapMeUser = new JustMapMeUser();
        mJustMapMeUser.setEmail(mFirebaseUser.getEmail());
        mJustMapMeUser.setUsername(mFirebaseUser.getDisplayName());
        if(mFirebaseUser.getPhotoUrl() != null) {
            String imgUrl = mFirebaseUser.getPhotoUrl().toString();
            if (!imgUrl.isEmpty()) {
                mJustMapMeUser.setImageUrl(imgUrl);
            }
        }
        // Without a name or email from any provider the record can't be completed, so the screen
        // closes.
        if(!createInitialUserAttributesFromProfile(mJustMapMeUser)) {
            Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
            finish();
            return;
        }
        // Stored lowercase, as the friend search (Queries.getUserByMail) looks it up.
        mJustMapMeUser.setEmail(mJustMapMeUser.getEmail().toLowerCase());
        FirestoreAdapter.updateJustMapMeUser(this, mJustMapMeUser);
    }

    /**
     * Returns false when username or email stays empty after the fill. A missing image never
     * causes failure. Providers are scanned in order and a later non-empty value replaces an
     * earlier one: with entries named A and then B, the name becomes B.
     */
    private boolean createInitialUserAttributesFromProfile(JustMapMeUser user) {
        String name = null;
        String email = null;
        String imageUrl = null;
        if (mFirebaseUser != null) {
            for (UserInfo userInfo : mFirebaseUser.getProviderData()) {
                String providerName = userInfo.getDisplayName();
                if(providerName!=null && !providerName.isEmpty()) {
                    name = providerName;
                }
                String providerEmail = userInfo.getEmail();
                if(providerEmail!=null && !providerEmail.isEmpty()) {
                    email = providerEmail;
                }
                Uri uri = userInfo.getPhotoUrl();
                if(uri!=null) {
                    String imgUrl = uri.toString();
                    if (!imgUrl.isEmpty()) {
                        imageUrl = imgUrl;
                    }
                }
            }
        }
        if(user.getUsername() == null || user.getUsername().isEmpty()) {
            if (name != null && !name.isEmpty()) {
                user.setUsername(name);
            } else {
                return false;
            }
        }
        if(user.getEmail() == null || user.getEmail().isEmpty()) {
            if (email != null && !email.isEmpty()) {
                user.setEmail(email);
            } else {
                return false;
            }
        }
        if(user.getImageUrl() == null || user.getImageUrl().isEmpty()) {
            // May store null when no provider has a photo.
            user.setImageUrl(imageUrl);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Only the read-contacts request is handled; a denial or an empty result shows both a message
     * and a snackbar, and other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Activities.REQUEST_READ_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Utility.showMessage(this, R.string.accessPermissionReadContacts);
                    Utility.showSnackbar(this, R.string.accessPermissionReadContacts, Snackbar.LENGTH_LONG);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.lbl_datenschutz) {
            Intent intent = new Intent(this, DataPrivacyActivity.class);
            startActivity(intent);
        } else if (id == R.id.checkbox_einwilligung) {
            CheckBox mCheckbox = (CheckBox) v;
            if (mCheckbox.isChecked()) {
                SettingsFragment.persistEinwilligungConnect(this, true);
            } else {
                // Withdrawing consent is refused while an account name is stored: the box is
                // re-checked and the user is told to log out first.
                String accountName = SettingsFragment.getAccountName(this);
                if(accountName!=null && !accountName.isEmpty()) {
                    mCheckbox.setChecked(true);
                    Utility.showSnackbar(this, R.string.loggout_first, Snackbar.LENGTH_LONG);
                } else {
                    SettingsFragment.persistEinwilligungConnect(this, false);
                }
            }
            setButtonState();
        } else if (id == R.id.signinFirebase) {
            // Sign-in is blocked until consent is checked.
            if (mCheckBoxEinwilligung != null && !mCheckBoxEinwilligung.isChecked()) {
                Utility.showSnackbar(this, R.string.login_info_datenschutz, Snackbar.LENGTH_LONG);
            } else {
                signInFirebase();
            }
        } else if (id == R.id.signOutFirebase) {
            signOutFirebase();
        }
    }
    /**
     * The result returns to onActivityResult under ACTIVITY_FIREBASE_LOGIN.
     */
    public void signInFirebase() {
        startActivityForResult(
                // Get an instance of AuthUI based on the default app
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setTheme(R.style.firebaseLoginCustomTheme)
                        .setLogo(R.drawable.logo)
                        .setAvailableProviders(providers)
                        .setIsSmartLockEnabled(true)
                        .build(),
                Activities.ACTIVITY_FIREBASE_LOGIN);
    }

    /**
     * Runs while the providers field is initialized, before the constructor body, so it must not
     * read other instance fields.
     */
    private List<String> getFacebookPermissions() {
        List<String> result = new ArrayList<>();
        result.add("public_profile");
        result.add("email");
        return result;
    }

    /**
     * On success, local account data are cleared and finishAffinity closes this activity together
     * with the activities below it of the same affinity. On failure the user stays signed in.
     */
    private void signOutFirebase() {
        AuthUI.getInstance()
                .signOut(this)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if(task.isSuccessful()) {
                            mFirebaseUser = null;
                            onLogout();
                            setButtonState();
                            finishAffinity();
                        } else {
                            Utility.showSnackbar(SignInActivity.this, R.string.logout_failed, Snackbar.LENGTH_LONG);
                        }
                    }
                });
    }

    @Override
    public void onRetrievedFirebaseToken(String enrolledToken) {
        startWorkflow(enrolledToken);
    }

    @Override
    public void onRefreshedFirebaseToken(String refreshedToken) {
        startWorkflow(refreshedToken);
    }

    /**
     * A null or empty token stops the chain and shows the login containers again; otherwise the
     * Firestore user step starts.
     */
    private void startWorkflow(String token) {
        if (token == null || token.isEmpty()) {
            makeContainerVisible();
            Utility.showSnackbar(this, R.string.auth_failed, Snackbar.LENGTH_LONG);
        } else {
            createOrUpdateUser();
        }
    }

    /**
     * Returns true only on SUCCESS. A resolvable problem shows the Play services dialog, whose
     * outcome returns under REQUEST_CODE_RECOVER_PLAY_SERVICES; an unresolvable one finishes the
     * activity.
     */
    private boolean checkGooglePlayServicesAvailable() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        Activities.REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
            } else {
                Log.e(TAG, getString(R.string.play_service_not_available));
                Utility.showMessage(this, R.string.play_service_not_available);
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * requestVal names the Firestore call that finished; each branch starts the next call or ends
     * the flow.
     */
    @Override
    public void onCompleteService(int requestVal, Object result, int errorStatus) {
        switch (requestVal) {
            case FirestoreAdapter.SERVICE_GET_JUSTMAPME_USER: // get JustMapMe user
                // A successful lookup with no document means a first sign-in, so a new user is
                // created; a failed lookup closes the screen.
                if (errorStatus == FireStoreCallback.SUCCESS) {
                    if (result != null) {
                        mJustMapMeUser = (JustMapMeUser) result;
                        createOrGetFcmTokenData();
                    } else {
                        Log.d(TAG, "No such document");
                        createNewUser();
                    }
                } else {
                    Utility.showSnackbar(SignInActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                    finish();
                }
                break;
            case FirestoreAdapter.SERVICE_UPDATE_JUSTMAPME_USER: // update JustMapMe user
                // Only result is checked here, not errorStatus; a null result counts as a failed
                // write.
                if (result != null) {
                    Log.d(TAG, "new user created successfully!");
                    mJustMapMeUser = (JustMapMeUser) result;
                    createOrGetFcmTokenData();
                } else {
                    Log.w(TAG, "Error writing document");
                    Utility.showSnackbar(SignInActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                    finish();
                }
                break;
            case FirestoreAdapter.SERVICE_GET_FCM_TOKEN_DATA: // get FCM token data
                if (errorStatus == FireStoreCallback.SUCCESS) {
                    if (result != null) {
                        fcmTokenData = (FcmTokenData) result;
                        // A stored token plus the token-sent flag means nothing has to be written,
                        // so the home screen opens at once. After a logout the flag is false, so
                        // even an existing token is fetched and written again.
                        if (fcmTokenData.getFcmRegToken() != null
                                && SettingsFragment.getFlgTokenSentToServer(SignInActivity.this)) {
                            launchHomeScreen();
                            return;
                        }
                    } else {
                        // No record exists for this instance id yet, so a fresh one is built.
                        fcmTokenData = createNewFcmTokenData();
                    }
                    FirestoreAdapter.getFcmRegToken(this);
                } else {
                    Utility.showSnackbar(SignInActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                    finish();
                }
                break;
            case FirestoreAdapter.SERVICE_GET_FCM_REG_TOKEN: // get FCM registration token
                String fcmRegToken;
                // Without a registration token the flow still reaches launchHomeScreen, and the
                // snackbar is shown afterwards.
                if (result != null) {
                    fcmRegToken = (String) result;
                    fcmTokenData.setFcmRegToken(fcmRegToken);
                    // mJustMapMeUser is set here because this case only follows a user lookup or
                    // write.
                    fcmTokenData.setUserId(mJustMapMeUser.getUid());
                    FirestoreAdapter.updateFcmTokenData(this, fcmTokenData);
                } else {
                    launchHomeScreen();
                    Utility.showSnackbar(SignInActivity.this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                }
                break;
            case FirestoreAdapter.SERVICE_UPDATE_FCM_TOKEN_DATA: // update FCM token data
                // The flag is set only after a successful write, so a failed write is retried on
                // the next sign-in; either way the home screen follows.
                if (errorStatus != FireStoreCallback.SUCCESS) {
                    Utility.showSnackbar(this, R.string.something_went_wrong, Snackbar.LENGTH_LONG);
                } else {
                    SettingsFragment.persistFlgTokenSentToServer(SignInActivity.this, true);
                }
                launchHomeScreen();
                break;
        }
    }

    /**
     * A random UUID, created and persisted on first use, keys this install's token record, so
     * repeated sign-ins on the same install find the same record.
     */
    private void createOrGetFcmTokenData() {
        String fcmInstanceId = SettingsFragment.getFcmInstancId(this);
        if(fcmInstanceId == null) {
            fcmInstanceId = UUID.randomUUID().toString();
            SettingsFragment.persistFcmInstancId(this,fcmInstanceId);
        }
        FirestoreAdapter.getFcmTokenData(this, fcmInstanceId);
    }

    /**
     * The instance id is already persisted, because this is only reached after
     * createOrGetFcmTokenData.
     */
    private FcmTokenData createNewFcmTokenData() {
        FcmTokenData fcmTokenData = new FcmTokenData();
        fcmTokenData.setUniqueID(SettingsFragment.getFcmInstancId(this));
        String countryCode = Locale.getDefault().getCountry();
        // The locale's country can be empty, for example for a language-only locale; then "en" is
        // stored.
        fcmTokenData.setIsoCountryCode(countryCode==null || countryCode.isEmpty() ? "en" : countryCode);
        fcmTokenData.setType(FcmTokenData.ANDROID);
        fcmTokenData.setUserId(mJustMapMeUser.getUid());
        return fcmTokenData;
    }
}
