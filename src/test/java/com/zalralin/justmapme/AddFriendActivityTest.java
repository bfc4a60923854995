/*
 * Checks adding a friend by name and shared secret against a MapMeBackendStub server that starts
 * once for the class; its root URL is placed in the mapme.rootUrl system property. Each test first
 * registers users through the generated MapMe endpoints client, as another device would. It then
 * fills the add-friend form and waits for the search to finish. Success shows as the activity
 * finishing with RESULT_OK and the friend being found through DbLookup; failure shows as a
 * snackbar text and an enabled save button.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.zalralin.justmapme.common.DbLookup;
import com.zalralin.justmapme.endpoints.MapMe;
import com.zalralin.justmapme.endpoints.model.MapMeUserRequest;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mapme.backend.MapMeBackendStub;

@RunWith(RobolectricTestRunner.class)
public class AddFriendActivityTest {

    private static MapMeBackendStub sServer;
    private AddFriendActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = new MapMeBackendStub(0);
        System.setProperty("mapme.rootUrl", sServer.getRootUrl());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
        // Clearing the property keeps the server's address out of test classes that run later.
        System.clearProperty("mapme.rootUrl");
    }

    @Before
    public void setUp() {
        // The user is signed in before the activity is built, in every test.
        FirebaseAuth.getInstance().signIn("me@example.com", "me");
        mActivity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
    }

    /** Registers a user as another device would and returns its shared password. */
    private static String register(String name) throws Exception {
        MapMeUserRequest request = new MapMeUserRequest();
        request.setUsername(name);
        MapMe.MapMeUser.AddUser call = new MapMe(AndroidHttp.newCompatibleTransport(), new GsonFactory(), null)
                .mapMeUser().addUser(request);
        // Each registered name sends its own Authorization value.
        call.getRequestHeaders().setAuthorization("uid-of-" + name + ":0");
        // The shared password in the response is the secret the form must hold for the search to
        // find this user.
        return call.execute().getSharedPassword();
    }

    /** Types both fields, taps Save and waits until the search has answered. */
    private void save(String name, String secret) throws Exception {
        ((EditText) mActivity.findViewById(R.id.txt_friend_name)).setText(name);
        ((EditText) mActivity.findViewById(R.id.txt_shared_secret)).setText(secret);
        mActivity.findViewById(R.id.button_save).performClick();
        // The wait ends on either outcome: finishing means the friend was added, and an enabled
        // save button means the search failed or was refused.
        TestApp.await(() -> mActivity.isFinishing() || mActivity.findViewById(R.id.button_save).isEnabled());
        // Idling the main looper runs posted UI work, such as the snackbar, before the test reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWithRegisteredNameAndSecretAddsFriend() throws Exception {
        save("anna", register("anna"));

        assertTrue(mActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
        assertNotNull(DbLookup.getFriendByName(mActivity, "anna"));
    }

    @Test
    public void wrongSecretShowsSearchFailed() throws Exception {
        register("bert");
        // The user exists but the secret does not match, so no friend is stored.
        save("bert", "wrong");

        assertEquals(mActivity.getString(R.string.search_friend_failed), TestApp.snackbarText(mActivity));
        assertTrue(mActivity.findViewById(R.id.button_save).isEnabled());
        assertNull(DbLookup.getFriendByName(mActivity, "bert"));
    }

    @Test
    public void emptyFieldShowsEmptyEdittext() throws Exception {
        save("carl", "");

        assertEquals(mActivity.getString(R.string.empty_edittext), TestApp.snackbarText(mActivity));
        assertTrue(mActivity.findViewById(R.id.button_save).isEnabled());
    }
}
