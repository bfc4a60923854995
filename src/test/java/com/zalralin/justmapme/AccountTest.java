/*
 * Drives the settings, profile and delete-account screens under Robolectric, with users signed in
 * through TestApp before each screen is built. Each test checks what the screen leaves behind:
 * started intents, snackbar and toast texts, Firestore documents read back with TestApp.document,
 * stored preferences, and the location requests of the shadow LocationManager. The profile test
 * runs with native graphics so that picked photos carry real pixels. Its helpers turn a save tap
 * or a photo pick into a value the test can compare: save returns the snackbar text, pick returns
 * the new upload URL and centre returns the colour shown.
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
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Jobs 11-13: the settings screen and its entries, the profile screen, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSetTheTrackingIntervalAndOpenEachAccountScreen() {
        // Location permission is granted before anything opens, so the tracking service created at
        // the end can register a GPS request.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivityTabs home = TestApp.openHome("anna@example.com", "Anna");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        // The settings screen is built from the intent the home screen started, so it gets the
        // same extras as a real launch.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, TestApp.started(home, SettingsActivity.class)).setup().get();
        TestApp.idle();
        // The preference list lives in the fragment placed in android.R.id.content; row 0 is the
        // tracking-interval entry and rows 1 to 6 open the account screens.
        ListView list = settings.getFragmentManager().findFragmentById(android.R.id.content)
                .getView().findViewById(android.R.id.list);

        // Row 0 opens a single-choice dialog; position 2 in it is the option that later yields the
        // 30000 ms GPS interval.
        list.performItemClick(null, 0, 0);
        // the dialog closes itself through a runnable posted to its window, which attaches on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        TestApp.idle();
        // Expected targets in row order: row i + 1 must start screens[i].
        Class<?>[] screens = {SetUserDataLiveTrackingActivity.class, SignInActivity.class, DeleteAccountActivity.class,
                InAppBillingActivity.class, SkySoftwareAGBActivity.class, DataPrivacyActivity.class};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(null, i + 1, i + 1);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent its own click started.
            Intent screen = shadowOf(settings).getNextStartedActivity();
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertFalse(screen.hasExtra("PARAM_SIGNIN_SOURCE"));
        }
        // The service is created only after the interval was chosen, so its GPS request reflects
        // the stored choice.
        Robolectric.buildService(AntiKidnappService.class).create();
        TestApp.idle();
        LocationManager locations = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // The first GPS request must ask for 30000 ms, the interval picked at dialog position 2.
        assertEquals(30000, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileRefusesEmptyOrUnchangedNamesSavesANewOneAndUploadsEachNewPicture() throws Exception {
        TestApp.startPicasso();
        String uid = userUid("eva@example.com", "Eva");
        SetUserDataLiveTrackingActivity profile = Robolectric.buildActivity(SetUserDataLiveTrackingActivity.class).setup().get();
        TestApp.idle();
        EditText name = profile.findViewById(R.id.username);
        assertEquals("Eva", name.getText().toString());
        // Saving the loaded name as it is gets the no-change message.
        assertEquals(profile.getString(R.string.no_change), save(profile));
        // A name made only of spaces counts as empty rather than as a change.
        name.setText("  ");
        assertEquals(profile.getString(R.string.empty_edittext), save(profile));
        name.setText("Eve");
        assertEquals(profile.getString(R.string.data_saved_successfully), save(profile));
        // A successful save must reach both the Firestore user document and the stored preference.
        assertEquals("Eve", TestApp.document("justMapMeUsers", uid).getData().get("username"));
        assertEquals("Eve", SettingsFragment.getPreferencesUsername(mApp));

        profile.findViewById(R.id.imageView).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("image/*", picker.intent.getType());
        // An OK result without a data URI fails with the generic error and leaves the save button
        // enabled.
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        assertEquals(profile.getString(R.string.something_went_wrong), TestApp.snackbarText(profile));
        assertTrue(profile.findViewById(R.id.button_save).isEnabled());

        // A red photo goes first, so the blue one must replace a picture already shown; the view
        // turning blue then proves that the latest upload is displayed.
        pick(profile, picker.intent, Color.RED, Color.RED, ExifInterface.ORIENTATION_NORMAL);
        String url = pick(profile, picker.intent, Color.BLUE, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
        assertEquals(profile.getString(R.string.data_saved_successfully), TestApp.snackbarText(profile));
        // The user document keeps only the URL of the latest pick.
        assertEquals(url, TestApp.document("justMapMeUsers", uid).getData().get("imageUrl"));
        assertTrue(profile.findViewById(R.id.button_save).isEnabled());
        ImageView image = profile.findViewById(R.id.imageView);
        // Picasso hands its images to the main thread in batches 200 ms apart, on the clock that the test runs
        TestApp.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // centre returns 0 while no bitmap is shown, and Color.blue(0) is 0, so the wait goes
            // on until the blue picture arrives.
            return Color.blue(centre(image)) >= 200;
        });
        int shown = centre(image);
        assertTrue(Integer.toHexString(shown), Color.blue(shown) >= 200 && Color.red(shown) < 50);

        // a photo whose EXIF tag says it was taken turned by 90 degrees is uploaded upright: its top half on the right
        url = pick(profile, picker.intent, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90);
        // The upload URL's path names a local file, as pick also relies on, so the stored bytes
        // can be decoded here.
        byte[] png = Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath());
        Bitmap uploaded = BitmapFactory.decodeByteArray(png, 0, png.length);
        int w = uploaded.getWidth(), h = uploaded.getHeight();
        // Turned clockwise, the red top ends up on the right: at a quarter and at three quarters
        // of the height, the left quarter must be blue and the right quarter red.
        for (int y : new int[] {h / 4, h * 3 / 4}) {
            assertTrue(Color.blue(uploaded.getPixel(w / 4, y)) >= 200 && Color.red(uploaded.getPixel(w * 3 / 4, y)) >= 200);
        }
    }

    /** The colour at the centre of the picture the view shows, or 0 while it shows none. */
    private static int centre(ImageView image) {
        // Until Picasso delivers, the view holds nothing or a drawable that is not a
        // BitmapDrawable.
        if (!(image.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Hands the profile screen a picked photo, its top and bottom halves in the given colours and its EXIF tag with
     * the given orientation, and waits until its upload's URL is stored.
     */
    private String pick(Activity profile, Intent picker, int top, int bottom, int orientation) throws Exception {
        // The previous URL is kept so the wait below can see it change; a pick that produced the
        // same URL would not end the wait.
        String before = SettingsFragment.getPreferencesImageUrl(mApp);
        // Colours and orientation form the file name, so each different pick writes its own file.
        File jpeg = new File(mApp.getCacheDir(), "picked" + top + bottom + orientation + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        // The whole square gets the bottom colour; the clip then limits the second fill to the top
        // 300 rows, giving two 600 by 300 halves.
        bitmap.eraseColor(bottom);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 600, 300);
        canvas.drawColor(top);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            // Quality 100 keeps the JPEG close to the pure colours, which the thresholds of 200
            // and 50 rely on.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is written into the saved file separately, since Bitmap.compress
        // takes no EXIF data.
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // the document picker answers with a content URI
        byte[] photo = Files.readAllBytes(jpeg.toPath());
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/" + jpeg.getName());
        // The supplier makes a new stream on each open, so the screen can read the URI more than
        // once.
        shadowOf(mApp.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(photo));
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        // The upload runs in the background, so the stored preference is polled until its URL
        // changes.
        TestApp.await(() -> !Objects.equals(before, SettingsFragment.getPreferencesImageUrl(mApp)));
        String url = SettingsFragment.getPreferencesImageUrl(mApp);
        assertTrue(new File(Uri.parse(url).getPath()).length() > 0);
        TestApp.idle();
        return url;
    }

    @Test
    public void deleteAccountRemovesTheUsersDataFromFriendsAndSignsOut() {
        // Without a signed-in account the screen shows a toast and finishes at once.
        DeleteAccountActivity noAccount = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        assertEquals(noAccount.getString(R.string.no_accounts), ShadowToast.getTextOfLatestToast());
        assertTrue(noAccount.isFinishing());

        String uid = userUid("finn@example.com", "Finn");
        // The device's token id names the fcmTokenData document that the deletion must remove.
        String tokenId = SettingsFragment.getFcmInstancId(mApp);
        Map<String, Object> friend = new HashMap<>();
        friend.put("username", "Gina");
        friend.put("isFriendOfList", Arrays.asList(uid, "other"));
        // Marker-type entries are a uid followed by a two-digit type, so the deletion must drop
        // the entry that starts with this uid and keep the other.
        friend.put("markerTypes", Arrays.asList(uid + "03", "other05"));
        Map<String, Object> point = new HashMap<>();
        point.put("creatorId", uid);
        point.put("listParticipantIds", Arrays.asList(uid));
        // 86400000 ms is one day, so the meeting point still lies ahead when the deletion runs.
        point.put("date", System.currentTimeMillis() + 86400000L);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("justMapMeUsers").document("gina").set(friend);
        db.collection("meetingPoints").document("point").set(point);
        db.collection("locationData").document(uid).set(new HashMap<String, Object>());
        TestApp.idle();

        DeleteAccountActivity delete = Robolectric.buildActivity(DeleteAccountActivity.class).setup().get();
        // The idle lets the Firestore writes and the sign-out finish before the checks below.
        delete.findViewById(R.id.okButton).performClick();
        TestApp.idle();

        Map<String, Object> gina = TestApp.document("justMapMeUsers", "gina").getData();
        assertEquals(Arrays.asList("other"), gina.get("isFriendOfList"));
        assertEquals(Arrays.asList("other05"), gina.get("markerTypes"));
        // Each pair is a collection and a document id that must be gone; the id serves as the
        // failure message.
        for (String[] gone : new String[][]{{"justMapMeUsers", uid}, {"fcmTokenData", tokenId},
                {"meetingPoints", "point"}, {"locationData", uid}}) {
            assertFalse(gone[1], TestApp.document(gone[0], gone[1]).exists());
        }
        // The deletion also signs out, clears the stored account name and finishes with RESULT_OK.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SettingsFragment.getAccountName(mApp));
        assertEquals(Activity.RESULT_OK, shadowOf(delete).getResultCode());
        assertTrue(delete.isFinishing());
    }

    /** Signs the user in through the sign-in chain (user and token documents, stored account) and returns the uid. */
    private static String userUid(String email, String name) {
        // A null result means the sign-in chain failed, and then the uid read below would not
        // belong to this user.
        assertNotNull(TestApp.signIn(email, name));
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static String save(Activity profile) {
        profile.findViewById(R.id.button_save).performClick();
        return TestApp.snackbarText(profile);
    }
}
