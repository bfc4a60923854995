/*
 * Covers the help and about screens, the terms screen and its check at home start, the privacy
 * text, the Play services check and the rating screen, each built with Robolectric. Screens that
 * show a text load it in the background, so open() waits until the progress view is gone. raw()
 * then reads the same resource, and the test compares it with what the WebView was given. Terms
 * and rating results go through SettingsFragment's stored preferences in the shared application,
 * so later steps in one test see what earlier steps stored. rate() builds a fresh rating screen
 * for each call, and only the stored rating counter links one call to the next.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Jobs 14-16: help and about, the terms check at start, terms and privacy texts, the rating screen's steps. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /**
     * The application whose preferences the screens write; the SettingsFragment getters read them
     * back from it.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void helpShowsTheHelpTextAndAboutTheVersion() throws Exception {
        MainActivityTabs home = TestApp.openHome("hana@example.com", "Hana");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        // TestApp.started gives the intent that home started for the named screen, or null when it
        // started none, as the last terms test relies on.
        Activity help = open(InfoActivity.class, TestApp.started(home, InfoActivity.class));
        // The help text is loaded with a base URL and the terms text without one, so each check
        // reads the matching WebView shadow record.
        assertEquals(raw(R.raw.help), shadowOf((WebView) help.findViewById(R.id.webview_help)).getLastLoadDataWithBaseURL().data);

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(help).clickMenuItem(R.id.menu_about));
        Activity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(help).getNextStartedActivity()).setup().get();
        assertEquals("Version 2.1.6", ((TextView) about.findViewById(R.id.txt_about_version)).getText().toString());
    }

    @Test
    public void termsAcceptOrDeclineAreStoredAndReturnedAndPrivacyShowsItsText() throws Exception {
        Activity terms = open(SkySoftwareAGBActivity.class, new Intent());
        assertEquals(raw(R.raw.agbs), shadowOf((WebView) terms.findViewById(R.id.webview_agbs)).getLastLoadData().data);
        terms.findViewById(R.id.button_accept_agbs).performClick();
        // Accepting stores ACCEPT, returns RESULT_OK and finishes; declining on a second screen
        // stores DECLINE and returns RESULT_CANCELED.
        assertEquals(SettingsFragment.AGBs.ACCEPT, SettingsFragment.getPreferencesAGB(mApp));
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
        assertTrue(terms.isFinishing());

        Activity declined = open(SkySoftwareAGBActivity.class, new Intent());
        declined.findViewById(R.id.button_decline_agbs).performClick();
        assertEquals(SettingsFragment.AGBs.DECLINE, SettingsFragment.getPreferencesAGB(mApp));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
        assertTrue(declined.isFinishing());

        Activity privacy = open(DataPrivacyActivity.class, new Intent());
        assertEquals(raw(R.raw.datenschutz), shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void homeOpensTheTermsUntilTheyAreAccepted() throws Exception {
        Intent start = TestApp.signIn("ida@example.com", "Ida");
        // The first home built from the sign-in intent starts the terms screen. Once the terms are
        // accepted there, a second home built from the same intent starts none.
        Intent terms = TestApp.started(Robolectric.buildActivity(MainActivityTabs.class, start).setup().get(), SkySoftwareAGBActivity.class);
        open(SkySoftwareAGBActivity.class, terms).findViewById(R.id.button_accept_agbs).performClick();
        assertNull(TestApp.started(Robolectric.buildActivity(MainActivityTabs.class, start).setup().get(), SkySoftwareAGBActivity.class));
    }

    /** Play services as the device reports them: up to date while the user signs in, then outdated. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesStatus {
        /**
         * Static, so the test can change the reported status between signing in and opening home
         * without holding a shadow instance.
         */
        static int sStatus;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Ignores the context and returns whatever status the test set last.
            return sStatus;
        }
    }

    @Test
    @Config(shadows = PlayServicesStatus.class, instrumentedPackages = "com.google.android.gms.common")
    public void homeStaysOpenBehindTheDialogThatResolvesOutdatedPlayServices() {
        PlayServicesStatus.sStatus = ConnectionResult.SUCCESS;
        Intent start = TestApp.signIn("jan@example.com", "Jan");
        // The status changes only after sign-in, so only the home screen meets the outdated
        // services.
        PlayServicesStatus.sStatus = ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        MainActivityTabs home = Robolectric.buildActivity(MainActivityTabs.class, start).setup().get();
        // Home must stay open while the dialog that resolves the problem is showing.
        assertFalse(home.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratingRefusesNoStarsAsksForFeedbackBelowFourAndForAStoreRatingFromFour() {
        // Zero stars gets a snackbar asking for stars, and the title stays on the opening
        // question.
        Activity none = rate(0);
        assertEquals(none.getString(R.string.rating_stars), TestApp.snackbarText(none));
        assertEquals(none.getString(R.string.rating_question), title(none));

        // Sets a positive counter first, so the drop to -1 after the feedback path can be seen.
        SettingsFragment.persistRatingCounter(mApp, 20);
        Activity low = rate(3);
        assertEquals(low.getString(R.string.rating_feedback), title(low));
        // The second OK, tapped after the title switched, starts a chooser whose EXTRA_INTENT is
        // the SENDTO mail intent.
        low.findViewById(R.id.okButton).performClick();
        Intent mail = shadowOf(low).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The address is rebuilt from the scheme and the scheme-specific part because a mailto Uri
        // carries the address in the second.
        assertEquals("mailto:feedback@app.example", mail.getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals(-1, SettingsFragment.getRatingCounter(mApp));
        assertTrue(low.isFinishing());

        // Five stars switches the title to the store request, and the second OK opens the store's
        // market URI.
        Activity high = rate(5);
        assertEquals(high.getString(R.string.rating), title(high));
        high.findViewById(R.id.okButton).performClick();
        assertEquals("market://details?id=com.zalralin.justmapme", shadowOf(high).getNextStartedActivity().getDataString());

        // without a store app only the web page can be opened
        shadowOf(mApp).checkActivities(true);
        // With checkActivities(true), an activity start fails for any intent nothing resolves, so
        // registering a browser only for this web intent leaves the market intent without a
        // handler.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalralin.justmapme"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(web, browser);
        // Four stars is the lowest count that takes the store path.
        Activity noStore = rate(4);
        noStore.findViewById(R.id.okButton).performClick();
        assertEquals(web.getData(), shadowOf(noStore).getNextStartedActivity().getData());

        // Counter 30 before declining; two taps on the decline button leave the counter at -1,
        // finish the screen and start nothing.
        SettingsFragment.persistRatingCounter(mApp, 30);
        Activity declined = Robolectric.buildActivity(RatingActivity.class).setup().get();
        declined.findViewById(R.id.nokButton).performClick();
        declined.findViewById(R.id.nokButton).performClick();
        assertEquals(-1, SettingsFragment.getRatingCounter(mApp));
        assertTrue(declined.isFinishing());
        assertNull(shadowOf(declined).getNextStartedActivity());
    }

    /** Opens the rating screen, picks the stars and taps OK. */
    private static Activity rate(float stars) {
        Activity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(stars);
        // Only the first OK tap; callers tap again when they need the action behind the title it
        // switched to.
        rating.findViewById(R.id.okButton).performClick();
        return rating;
    }

    private static String title(Activity rating) {
        return ((TextView) rating.findViewById(R.id.lbl_titel)).getText().toString();
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Waits before returning, so callers can check the loaded text right away.
        awaitLoaded(activity);
        return activity;
    }

    /** The text is read by an AsyncTask on a background thread; the spinner goes once it is in the WebView. */
    private static void awaitLoaded(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(android.R.id.progress);
        // TestApp.await polls until the spinner is no longer visible, and the assertion then
        // requires GONE rather than INVISIBLE.
        TestApp.await(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, progress.getVisibility());
    }

    private String raw(int id) throws Exception {
        try (InputStream in = mApp.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            // ISO-8859-1 turns each byte into one character, so any resource decodes without
            // error; the assertions expect the screens to hand the WebView the same characters.
            return out.toString("ISO-8859-1");
        }
    }
}
