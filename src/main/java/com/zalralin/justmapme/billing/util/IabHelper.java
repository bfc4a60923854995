package com.zalralin.justmapme.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.BillingService;

import java.util.List;

/**
 * Talks to the store's billing service. Results arrive on the main thread, one asynchronous
 * operation at a time. The store signs no purchases, so the public key has nothing to verify.
 */
public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /** Thrown when another asynchronous operation has not finished yet. */
    public static class IabAsyncInProgressException extends Exception {
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mAsyncInProgress;
    // The items of the last query; a plain re-query asks for their details again.
    private List<String> mItemSkus;

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        queryInventoryAsync(true, mItemSkus, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        startAsync();
        mItemSkus = moreItemSkus;
        final Inventory inventory = new Inventory();
        inventory.mOwnedSkus.addAll(BillingService.getPurchases().keySet());
        if (querySkuDetails && moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                String[] product = BillingService.getProduct(sku);
                if (product != null) {
                    inventory.mSkuDetails.put(sku, new SkuDetails(product[2], product[3]));
                }
            }
        }
        finishAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory);
            }
        });
    }

    /** The stand-in store shows no payment screen: the purchase ends at once, paid or cancelled. */
    public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        startAsync();
        final boolean paid = BillingService.buy(sku, extraData);
        finishAsync(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"),
                            new Purchase(sku, BillingService.getPurchases().get(sku)));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
                }
            }
        });
    }

    /** No store screen returns a result here, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Drops any result still on its way. */
    public void dispose() throws IabAsyncInProgressException {
        mHandler.removeCallbacksAndMessages(null);
        mAsyncInProgress = false;
    }

    private void startAsync() throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException();
        }
        mAsyncInProgress = true;
    }

    private void finishAsync(final Runnable result) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAsyncInProgress = false;
                result.run();
            }
        });
    }
}
