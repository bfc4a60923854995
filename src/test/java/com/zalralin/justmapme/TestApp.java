package com.zalralin.justmapme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Shared steps of the job tests: sign a user in through the app's own sign-in chain and open the home screen. */
public final class TestApp {

    private TestApp() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user in and runs SignInActivity as the launcher starts it; returns the intent it opens next. */
    public static Intent signIn(String email, String name) {
        FirebaseAuth.getInstance().signIn(email, name);
        SettingsFragment.persistEinwilligungConnect(RuntimeEnvironment.getApplication(), true);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class,
                new Intent().putExtra("PARAM_SIGNIN_SOURCE", "test")).setup().get();
        idle();
        return shadowOf(signIn).getNextStartedActivity();
    }

    /** Signs the user in, accepts the terms and opens the home screen that the sign-in chain starts. */
    public static MainActivityTabs openHome(String email, String name) {
        Intent start = signIn(email, name);
        SettingsFragment.persistAGBAccepted(RuntimeEnvironment.getApplication(), SettingsFragment.AGBs.ACCEPT);
        MainActivityTabs home = Robolectric.buildActivity(MainActivityTabs.class, start).setup().get();
        idle();
        return home;
    }

    /** Runs the main looper, pausing for background threads, until the condition holds or about five seconds pass. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The first screen of that class which the activity started, or null when it started none. */
    public static Intent started(Activity activity, Class<? extends Activity> screen) {
        idle();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && !screen.getName().equals(intent.getComponent().getClassName())) {
        }
        return intent;
    }

    /** The text of the snackbar the activity shows, or null when none shows. */
    public static String snackbarText(Activity activity) {
        idle();
        TextView text = activity.findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The home screen's tab at that position, under the tag its pager adapter gives it. */
    public static Fragment tab(MainActivityTabs home, int position) {
        return home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The home screen's map tab. */
    public static MapFriendsFragment mapFragment(MainActivityTabs home) {
        return (MapFriendsFragment) tab(home, 0);
    }

    /** On a device Android creates Picasso's provider when the app starts; Robolectric only when asked. */
    public static void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalralin.justmapme.com.squareup.picasso");
    }

    public static DocumentSnapshot document(String collection, String id) {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection(collection).document(id).get();
        idle();
        return task.getResult();
    }
}
