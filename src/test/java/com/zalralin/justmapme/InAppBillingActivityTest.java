/*
 * Drives the in-app purchase screen under Robolectric: open() builds InAppBillingActivity and
 * stores a user id, tap() clicks a product row, alert() reads the message of the dialog that click
 * produced, and bought() reads the row's purchased flag. The default test runs against the app's
 * own BillingService. The other two tests swap in PaidBillingService through @Config, and
 * instrumentedPackages lets Robolectric shadow a class from that package. The shadow's static
 * sOwned map is shared between buy and getPurchases and outlives a single test, so tearDown
 * empties it. open() must run first because every helper reads mActivity.
 */
package com.zalralin.justmapme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.zalralin.justmapme.adapter.InAppListItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

    /** A store that lets purchases of known products complete as paid; the app's stand-in never does. */
    @Implements(BillingService.class)
    public static class PaidBillingService {
        /**
         * Maps each purchased sku to the developer payload it was bought with; buy writes it and
         * getPurchases hands it out.
         */
        private static final Map<String, String> sOwned = new HashMap<>();

        @Implementation
        protected static Map<String, String> getPurchases() {
            // Returns the map itself rather than a snapshot, so a buy made during the test shows
            // up in every later getPurchases call.
            return sOwned;
        }

        @Implementation
        protected static boolean buy(String sku, String developerPayload) {
            // getProduct is not replaced by this shadow, so the app's own product table decides
            // which skus can be bought; an unknown sku records nothing and reports failure.
            if (BillingService.getProduct(sku) == null) {
                return false;
            }
            // Keeps the payload exactly as the activity passed it, which is what lets the last
            // test's check compare it with the user id.
            sOwned.put(sku, developerPayload);
            return true;
        }
    }

    private InAppBillingActivity mActivity;

    /**
     * Runs after every test, passed or failed, so the next test that uses the shadow starts with
     * nothing owned.
     */
    @After
    public void tearDown() {
        // Robolectric runs no @Resetter of a test's own shadow
        PaidBillingService.sOwned.clear();
    }

    private void open() {
        mActivity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // The user id is stored after setup() and before any tap, so every purchase started later
        // in the test is made with this id.
        SettingsFragment.persistUserId(mActivity, "user-1");
        // Runs work the activity posted to the main thread during setup, so the list is ready
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int position) {
        // Clears the remembered dialog, so alert() returns null when this tap shows none, as the
        // second tap on a bought row expects.
        ShadowAlertDialog.reset();
        // Passes no row view and uses the position as the item id too.
        mActivity.getListView().performItemClick(null, position, position);
    }

    private String alert() {
        // Idles first so a dialog posted by the purchase flow is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private boolean bought(int position) {
        return ((InAppListItem) mActivity.getListAdapter().getItem(position)).isAlreadyPurchased();
    }

    @Test
    public void unpaidPurchaseEndsCancelledAndMarksNothing() {
        open();
        ListView list = mActivity.getListView();
        // Six products are listed; row 3 must show its price with a decimal comma and the euro
        // sign.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("4,99 €", ((TextView) row.findViewById(R.id.inapp_price)).getText().toString());

        tap(3);
        // Checked with endsWith because the message may carry more text in front of the
        // cancellation string.
        assertTrue(alert().endsWith(mActivity.getString(R.string.user_canceled_purchase)));
        assertFalse(bought(3));
    }

    @Test
    @Config(shadows = PaidBillingService.class, instrumentedPackages = "com.android.vending.billing")
    public void paidPurchaseMarksRowBoughtAndIgnoresFurtherTaps() {
        open();
        tap(1);
        assertEquals(mActivity.getString(R.string.thank_user), alert());
        assertTrue(bought(1));
        // A freshly inflated row for position 1 must already show the purchased icon, so the
        // adapter reads the state rather than relying on a recycled view.
        View row = mActivity.getListView().getAdapter().getView(1, null, mActivity.getListView());
        assertEquals(View.VISIBLE, row.findViewById(R.id.inapp_purchased_icon).getVisibility());

        tap(1);
        // A second tap on a bought row must show no dialog at all.
        assertNull(alert());
    }

    @Test
    @Config(shadows = PaidBillingService.class, instrumentedPackages = "com.android.vending.billing")
    public void purchaseWithAnotherUsersPayloadIsRejected() {
        open();
        tap(0);
        // The stored id changes after the tap but before alert() idles the looper, so purchase
        // handling run during that idle sees a different user from the one the purchase started
        // with.
        SettingsFragment.persistUserId(mActivity, "user-2");
        assertTrue(alert().contains("Authenticity verification failed"));
        assertFalse(bought(0));
    }
}
