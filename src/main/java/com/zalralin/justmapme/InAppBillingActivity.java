/*
 * Shows a list of pay-what-you-want purchases that remove ads and runs the in-app billing flow for
 * them through IabHelper. onCreate shows a progress bar and starts helper setup. When setup
 * succeeds, the activity registers a purchases-updated broadcast receiver and queries the
 * inventory with details for six SKUs. mGotInventoryListener turns that inventory into
 * InAppListItem rows, which fillData binds to the list. Tapping a row not yet bought launches a
 * purchase whose result comes back through onActivityResult to the helper and then to
 * mPurchaseFinishedListener, which checks the payload, marks the row bought, logs an analytics
 * event and rebuilds the adapter.
 */
package com.zalralin.justmapme;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalralin.justmapme.adapter.InAppListAdapter;
import com.zalralin.justmapme.adapter.InAppListItem;
import com.zalralin.justmapme.analytics.AnalyticsApplication;
import com.zalralin.justmapme.billing.util.IabBroadcastReceiver;
import com.zalralin.justmapme.billing.util.IabHelper;
import com.zalralin.justmapme.billing.util.IabResult;
import com.zalralin.justmapme.billing.util.InappItems;
import com.zalralin.justmapme.billing.util.Inventory;
import com.zalralin.justmapme.billing.util.Purchase;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingActivity extends ListActivity implements IabBroadcastReceiver.IabBroadcastListener {

    private static String TAG = "InAppBillingActivity";

    // The helper object
    private IabHelper mHelper;
    // Provides purchase notification while this app is running
    IabBroadcastReceiver mBroadcastReceiver;
    private boolean mIsNoAds;
    /**
     * Assigned in onCreate; the purchase listener reads it, and that listener can only run after a
     * user tap, so after onCreate has finished.
     */
    private FirebaseAnalytics mFirebaseAnalytics;


    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            // A failed purchase never reaches the payload check or the row update; the dialog text
            // depends on whether the response code is the cancel code.
            if (result.isFailure()) {
                // -1005: the user cancelled the purchase
                if (result.getResponse() == -1005) {
                    complain(getString(R.string.user_canceled_purchase));
                } else {
                    complain(getString(R.string.error_purchasing) + " " + result);
                }
                setWaitScreen(false, false);
                return;
            }
            // The payload must equal the user id that makePurchase sent, as compared in
            // verifyDeveloperPayload; otherwise the purchase is not credited in the list.
            if (!verifyDeveloperPayload(purchase)) {
                complain(getString(R.string.error_purchasing) + " Authenticity verification failed -" + result);
                setWaitScreen(false, false);
                return;
            }

            Log.d(TAG, "Purchase successful.");

            // Each SKU maps to a fixed adapter position in ascending price order, so this relies
            // on the list holding all six rows in that order; for example, a 4.99 purchase flags
            // getItem(3).
            boolean mShouldAddCoinsPurchased0_99 = purchase.getSku().equals("remove_ads_unlimited_hangouts_0.99");
            if (mShouldAddCoinsPurchased0_99) {
                ((InAppListItem) getListAdapter().getItem(0)).setAlreadyPurchased(true);
            }
            boolean mShouldAddCoinsPurchased1_99 = purchase.getSku().equals("remove_ads_unlimited_hangouts_1.99");
            if (mShouldAddCoinsPurchased1_99) {
                ((InAppListItem) getListAdapter().getItem(1)).setAlreadyPurchased(true);
            }
            boolean mShouldAddCoinsPurchased2_99 = purchase.getSku().equals("remove_ads_unlimited_hangouts_2.99");
            if (mShouldAddCoinsPurchased2_99) {
                ((InAppListItem) getListAdapter().getItem(2)).setAlreadyPurchased(true);
            }
            boolean mShouldAddCoinsPurchased4_99 = purchase.getSku().equals("remove_ads_unlimited_hangouts_4.99");
            if (mShouldAddCoinsPurchased4_99) {
                ((InAppListItem) getListAdapter().getItem(3)).setAlreadyPurchased(true);
            }
            boolean mShouldAddCoinsPurchased7_99 = purchase.getSku().equals("remove_ads_unlimited_hangouts_7.99");
            if (mShouldAddCoinsPurchased7_99) {
                ((InAppListItem) getListAdapter().getItem(4)).setAlreadyPurchased(true);
            }
            boolean mShouldAddCoinsPurchased9_99 = purchase.getSku().equals("remove_ads_unlimited_hangouts_9.99");
            if (mShouldAddCoinsPurchased9_99) {
                ((InAppListItem) getListAdapter().getItem(5)).setAlreadyPurchased(true);
            }

            // Only a SKU from this set of six triggers the analytics event, the list rebuild and
            // the thank-you dialog.
            if (mShouldAddCoinsPurchased0_99 || mShouldAddCoinsPurchased1_99 || mShouldAddCoinsPurchased2_99 || mShouldAddCoinsPurchased4_99 || mShouldAddCoinsPurchased7_99 || mShouldAddCoinsPurchased9_99) {

                Bundle params = new Bundle();
                // Category is the object type that this item belongs to.
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AnalyticsApplication.CATEGORY_ACCOUNT);
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, AnalyticsApplication.ACTION_INAPP_PURCHASE);

                mFirebaseAnalytics.logEvent("ecommerce_purchase", params);

                // Rebuilds the adapter from inappItems so the list redraws with the new purchased
                // state.
                fillData();

                Log.d(TAG, "Purchased no ads inapp. Congratulating user.");
                alert(getString(R.string.thank_user));
                mIsNoAds = true;
                setWaitScreen(false, false);
            }
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                setWaitScreen(false, false);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                setWaitScreen(false, false);
                complain(getString(R.string.failed_to_query_inventory) + " " + result);
                return;
            }

            // Ownership comes from hasPurchase, while each row's price and description come from
            // getSkuDetails, so the two can differ in what they cover.
            boolean purchasedNoAds0_99 = inventory.hasPurchase("remove_ads_unlimited_hangouts_0.99");
            boolean purchasedNoAds1_99 = inventory.hasPurchase("remove_ads_unlimited_hangouts_1.99");
            boolean purchasedNoAds2_99 = inventory.hasPurchase("remove_ads_unlimited_hangouts_2.99");
            boolean purchasedNoAds4_99 = inventory.hasPurchase("remove_ads_unlimited_hangouts_4.99");
            boolean purchasedNoAds7_99 = inventory.hasPurchase("remove_ads_unlimited_hangouts_7.99");
            boolean purchasedNoAds9_99 = inventory.hasPurchase("remove_ads_unlimited_hangouts_9.99");

            // A new list is assigned on each query, so rows from an earlier query are replaced
            // rather than merged.
            inappItems = new ArrayList<InAppListItem>();

            // A row is added only when the store returned details for that SKU, in ascending price
            // order, so the list can hold fewer than six rows. Every row shares the same title
            // string and differs only in price, description and owned flag.
            if (inventory.hasDetails("remove_ads_unlimited_hangouts_0.99")) {
                InAppListItem inappItem0_99 = new InAppListItem();
                inappItem0_99.setTitle(getString(R.string.pay_what_you_want));
                inappItem0_99.setPrice(inventory.getSkuDetails("remove_ads_unlimited_hangouts_0.99").getPrice());
                inappItem0_99.setDescription(inventory.getSkuDetails("remove_ads_unlimited_hangouts_0.99").getDescription());
                inappItem0_99.setAlreadyPurchased(purchasedNoAds0_99);
                inappItems.add(inappItem0_99);
            }
            if (inventory.hasDetails("remove_ads_unlimited_hangouts_1.99")) {
                InAppListItem inappItem1_99 = new InAppListItem();
                inappItem1_99.setTitle(getString(R.string.pay_what_you_want));
                inappItem1_99.setPrice(inventory.getSkuDetails("remove_ads_unlimited_hangouts_1.99").getPrice());
                inappItem1_99.setDescription(inventory.getSkuDetails("remove_ads_unlimited_hangouts_1.99").getDescription());
                inappItem1_99.setAlreadyPurchased(purchasedNoAds1_99);
                inappItems.add(inappItem1_99);
            }
            if (inventory.hasDetails("remove_ads_unlimited_hangouts_2.99")) {
                InAppListItem inappItem2_99 = new InAppListItem();
                inappItem2_99.setTitle(getString(R.string.pay_what_you_want));
                inappItem2_99.setPrice(inventory.getSkuDetails("remove_ads_unlimited_hangouts_2.99").getPrice());
                inappItem2_99.setDescription(inventory.getSkuDetails("remove_ads_unlimited_hangouts_2.99").getDescription());
                inappItem2_99.setAlreadyPurchased(purchasedNoAds2_99);
                inappItems.add(inappItem2_99);
            }
            if (inventory.hasDetails("remove_ads_unlimited_hangouts_4.99")) {
                InAppListItem inappItem4_99 = new InAppListItem();
                inappItem4_99.setTitle(getString(R.string.pay_what_you_want));
                inappItem4_99.setPrice(inventory.getSkuDetails("remove_ads_unlimited_hangouts_4.99").getPrice());
                inappItem4_99.setDescription(inventory.getSkuDetails("remove_ads_unlimited_hangouts_4.99").getDescription());
                inappItem4_99.setAlreadyPurchased(purchasedNoAds4_99);
                inappItems.add(inappItem4_99);
            }
            if (inventory.hasDetails("remove_ads_unlimited_hangouts_7.99")) {
                InAppListItem inappItem7_99 = new InAppListItem();
                inappItem7_99.setTitle(getString(R.string.pay_what_you_want));
                inappItem7_99.setPrice(inventory.getSkuDetails("remove_ads_unlimited_hangouts_7.99").getPrice());
                inappItem7_99.setDescription(inventory.getSkuDetails("remove_ads_unlimited_hangouts_7.99").getDescription());
                inappItem7_99.setAlreadyPurchased(purchasedNoAds7_99);
                inappItems.add(inappItem7_99);
            }
            if (inventory.hasDetails("remove_ads_unlimited_hangouts_9.99")) {
                InAppListItem inappItem9_99 = new InAppListItem();
                inappItem9_99.setTitle(getString(R.string.pay_what_you_want));
                inappItem9_99.setPrice(inventory.getSkuDetails("remove_ads_unlimited_hangouts_9.99").getPrice());
                inappItem9_99.setDescription(inventory.getSkuDetails("remove_ads_unlimited_hangouts_9.99").getDescription());
                inappItem9_99.setAlreadyPurchased(purchasedNoAds9_99);
                inappItems.add(inappItem9_99);
            }
            fillData();
            setWaitScreen(false, false);
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.in_app_billing_list);
        registerForContextMenu(getListView());

        // The progress bar is shown before setup begins so it covers the whole asynchronous setup
        // and inventory query; the listeners hide it again with setWaitScreen(false, false).
        setWaitScreen(true, true);
        initInappBilling();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Screen~InAppBilling");

        // Logs that this screen was opened, using a fixed category and item name.
        mFirebaseAnalytics.logEvent("view_item", params);

    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain(getString(R.string.problem_setup));
        }
    }

    @Override
    public void onListItemClick(ListView parent, View v, int position, long id) {
        super.onListItemClick(parent, v, position, id);

        InAppListItem inappItem = (InAppListItem) inappItems.get(position);
        if (inappItem != null && inappItem.isAlreadyPurchased()) {
            return;
        }

        switch (position) {
            case 0:
                makePurchase("remove_ads_unlimited_hangouts_0.99");
                break;
            case 1:
                makePurchase("remove_ads_unlimited_hangouts_1.99");
                break;
            case 2:
                makePurchase("remove_ads_unlimited_hangouts_2.99");
                break;
            case 3:
                makePurchase("remove_ads_unlimited_hangouts_4.99");
                break;
            case 4:
                makePurchase("remove_ads_unlimited_hangouts_7.99");
                break;
            case 5:
                makePurchase("remove_ads_unlimited_hangouts_9.99");
                break;
        }
    }

    /**
     * Backing rows for the list. The field stays null until the first successful inventory query,
     * is replaced by each later query, and is read by position in onListItemClick.
     */
    private List<InAppListItem> inappItems;

    /**
     * Creates a new adapter on every call rather than updating the old one, so the list always
     * redraws from the current inappItems.
     */
    private void fillData() {
        InAppListAdapter inappListAdapter = new InAppListAdapter(this);
        inappListAdapter.setListItems(inappItems);
        setListAdapter(inappListAdapter);
    }

    /**
     * Shows the progress bar, then starts the store purchase flow with the user id as developer
     * payload; verifyDeveloperPayload later compares that payload against the returned purchase.
     * If the helper is busy with another asynchronous call, the bar is hidden again and a dialog
     * is shown.
     */
    private void makePurchase(String inapp) {
        Log.d(TAG, "Launching purchase flow for item " + inapp);
        setWaitScreen(true, false);
        String payload = SettingsFragment.getUserId(this);

        try {
            mHelper.launchPurchaseFlow(this, inapp, 10001, mPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain(getString(R.string.problem_setup));
            setWaitScreen(false, false);
        }
    }

    /**
     * Logs at error level and shows the message after the localized error prefix in a dialog.
     */
    private void complain(String message) {
        Log.e(TAG, "**** Error in purchase flow: " + message);
        alert(getString(R.string.error) + " " + message);
    }

    /**
     * The neutral OK button has no listener, so tapping it only dismisses the dialog.
     */
    private void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Init Inapp Billing
     */
    private void initInappBilling() {

        // Everything after helper construction runs asynchronously, so no billing listener fires
        // until setup completes, after onCreate has returned.
        String base64EncodedPublicKey = InappItems.comnputeBase64EncodedPublicKey();
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Debug logging stays off.
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        // The setup callback chains the remaining steps: a failure shows a dialog and stops, while
        // a success registers the receiver and then starts the inventory query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess()) {
                    // There was a problem.
                    Log.e(TAG, "Problem setting up in-app billing");
                    setWaitScreen(false, false);
                    complain(getString(R.string.problem_setup) + " " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    setWaitScreen(false, false);
                    return;
                }

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver is registered after IabHelper is set up, but before the
                // inventory is queried.
                mBroadcastReceiver = new IabBroadcastReceiver(InAppBillingActivity.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "Setup successful. Querying inventory.");
                // The inventory listener builds a row only where hasDetails is true for a SKU, so
                // each of the six ids is listed here so that its details are requested together
                // with ownership.
                List<String> additionalSkuList = new ArrayList<String>();
                additionalSkuList.add("remove_ads_unlimited_hangouts_0.99");
                additionalSkuList.add("remove_ads_unlimited_hangouts_1.99");
                additionalSkuList.add("remove_ads_unlimited_hangouts_2.99");
                additionalSkuList.add("remove_ads_unlimited_hangouts_4.99");
                additionalSkuList.add("remove_ads_unlimited_hangouts_7.99");
                additionalSkuList.add("remove_ads_unlimited_hangouts_9.99");

                Log.d(TAG, "Setup successful. Querying inventory.");
                try {
                    mHelper.queryInventoryAsync(true, additionalSkuList,
                            null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * Accepts a purchase only if its developer payload matches the one sent with the purchase request.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
        // A null on either side is treated as an empty string, so two nulls count as equal, while
        // an id "abc" against a null payload compares "abc" with "" and fails.
        String expected = SettingsFragment.getUserId(this);
        String payload = p.getDeveloperPayload();
        return (expected == null ? "" : expected).equals(payload == null ? "" : payload);
    }

    /**
     * Passing true shows the progress view and false sets it to GONE, so it takes no layout space.
     */
    private void setWaitScreen(boolean set, boolean status) {
        ((ProgressBar) findViewById(android.R.id.progress)).setVisibility(set ? View.VISIBLE : View.GONE);
    }

    /**
     * The helper is offered every activity result first, which is how a finished purchase flow
     * reaches its listener; the default handling runs only when handleActivityResult returns
     * false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) {
            return;
        }

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
