/*
 * These tests drive the app's sign-in flow under Robolectric: the launcher's permission screen,
 * the consent check, the sign-in result, the home tabs, sign-out, a new FCM token and the rating
 * prompt. Each test builds its activities or service itself and runs queued main-looper work with
 * TestApp.idle before asserting. Settings are set and read through the SettingsFragment static
 * accessors, and Firestore documents are read back with TestApp.document. Several tests open the
 * app through TestApp.signIn, which persists consent and runs SignInActivity, and then use the
 * intent it starts next.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.auth.AuthStubActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalralin.justmapme.firestore.model.FcmTokenData;
import com.zalralin.justmapme.gcm.MapMeGcmListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 1-3 and 19: launcher, sign-in, home screen, sign-out, new FCM token, rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The Robolectric application that the SettingsFragment accessors use to persist and read
     * settings.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void launcherSkipClosesAndNextAsksForLocationThenOpensSignInOnce() {
        // The first instance only checks that Skip finishes the screen without starting another
        // one.
        Activity skipped = Robolectric.buildActivity(PermissionAssistantActivity.class).setup().get();
        skipped.findViewById(R.id.skip_button).performClick();
        assertTrue(skipped.isFinishing());
        assertNull(shadowOf(skipped).getNextStartedActivity());

        Activity launcher = Robolectric.buildActivity(PermissionAssistantActivity.class).setup().get();
        launcher.findViewById(R.id.next_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Takes any intent already queued on this activity, so the next call returns only what the
        // permission result starts.
        shadowOf(launcher).getNextStartedActivity();
        // Both grant results are 0, which is PackageManager.PERMISSION_GRANTED.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        Intent signIn = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), signIn.getComponent().getClassName());
        assertNotNull(signIn.getStringExtra("PARAM_SIGNIN_SOURCE"));
        assertTrue(launcher.isFinishing());

        // A third launch must finish at once and go straight to SignInActivity without a button
        // press, so the screen's work is done only once.
        Activity again = Robolectric.buildActivity(PermissionAssistantActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(SignInActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInIsRefusedWithoutConsent() {
        // Consent is not persisted here, so the sign-in click must stop before any screen starts.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.signinFirebase).performClick();
        assertNull(shadowOf(signIn).getNextStartedActivity());
        // The refusal shows as a snackbar, and its text is read from R.id.snackbar_text after the
        // looper has run.
        assertEquals(signIn.getString(R.string.login_info_datenschutz), TestApp.snackbarText(signIn));
    }

    @Test
    public void signInCreatesUserAndTokenDocumentsAndOpensHome() {
        // Consent is persisted before the activity is built, so the click goes on to start the
        // sign-in UI.
        SettingsFragment.persistEinwilligungConnect(mApp, true);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("PARAM_SIGNIN_SOURCE", "launcher")).setup().get();
        signIn.findViewById(R.id.signinFirebase).performClick();
        ShadowActivity.IntentForResult started = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(AuthStubActivity.class.getName(), started.intent.getComponent().getClassName());

        // The user is signed in before the OK result is delivered, so the result handler sees a
        // current user.
        FirebaseAuth.getInstance().signIn("Anna.Berg@Example.com", "Anna");
        shadowOf(signIn).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // Runs the queued writes and callbacks so that both documents and the flag exist before
        // they are read.
        TestApp.idle();

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentSnapshot user = TestApp.document("justMapMeUsers", uid);
        assertEquals("Anna", user.getData().get("username"));
        assertEquals("anna.berg@example.com", user.getData().get("email"));
        // The token document is keyed by this device's FCM instance id, not by the user id.
        FcmTokenData token = TestApp.document("fcmTokenData", SettingsFragment.getFcmInstancId(mApp))
                .toObject(FcmTokenData.class);
        assertEquals(uid, token.getUserId());
        assertNotNull(token.getFcmRegToken());
        assertTrue(SettingsFragment.getFlgTokenSentToServer(mApp));

        Intent home = shadowOf(signIn).getNextStartedActivity();
        assertEquals(MainActivityTabs.class.getName(), home.getComponent().getClassName());
        // The home screen is built from the intent that sign-in started, and it must show three
        // tabs backed by three pager pages.
        MainActivityTabs tabs = Robolectric.buildActivity(MainActivityTabs.class, home).setup().get();
        TestApp.idle();
        assertEquals(3, ((TabLayout) tabs.findViewById(R.id.tabs)).getTabCount());
        assertEquals(3, ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void signOutFromSettingsClearsTheAccount() {
        TestApp.signIn("ben@example.com", "Ben");
        SignInActivity account = Robolectric.buildActivity(SignInActivity.class).setup().get();
        TestApp.idle();
        // Pressing sign-out must clear both the FirebaseAuth user and the stored account name,
        // then close the screen.
        account.findViewById(R.id.signOutFirebase).performClick();
        TestApp.idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SettingsFragment.getAccountName(mApp));
        assertTrue(account.isFinishing());
    }

    @Test
    public void newFcmTokenIsWrittenToThisDevicesTokenDocument() {
        TestApp.signIn("cara@example.com", "Cara");
        // The service gets the new-token action with the token in the "token" extra, and
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(MapMeGcmListenerService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "new-token"))
                .create().startCommand(0, 1);
        TestApp.idle();
        FcmTokenData token = TestApp.document("fcmTokenData", SettingsFragment.getFcmInstancId(mApp))
                .toObject(FcmTokenData.class);
        assertEquals("new-token", token.getFcmRegToken());
        assertTrue(SettingsFragment.getFlgTokenSentToServer(mApp));
    }

    @Test
    public void ratingPromptOpensOnEveryTenthStartUnlessSwitchedOff() {
        Intent home = TestApp.signIn("dora@example.com", "Dora");
        // The results fit a counter that is checked before it is raised: 9 gives no prompt and
        // becomes 10, and 10 prompts and becomes 11.
        SettingsFragment.persistRatingCounter(mApp, 9);
        assertFalse(opensRating(home));
        assertTrue(opensRating(home));
        assertEquals(11, SettingsFragment.getRatingCounter(mApp));
        // A counter of -1 turns the prompt off and is left unchanged by a start.
        SettingsFragment.persistRatingCounter(mApp, -1);
        assertFalse(opensRating(home));
        assertEquals(-1, SettingsFragment.getRatingCounter(mApp));
    }

    /**
     * Each call builds a new home activity, so each call counts as one app start.
     */
    private boolean opensRating(Intent home) {
        MainActivityTabs tabs = Robolectric.buildActivity(MainActivityTabs.class, home).setup().get();
        return TestApp.started(tabs, RatingActivity.class) != null;
    }
}
