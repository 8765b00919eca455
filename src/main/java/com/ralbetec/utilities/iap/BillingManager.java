/*
 * Wraps a Play Billing BillingClient for one activity and forwards its asynchronous results to a
 * single BillingUpdatesListener. The constructor builds the client with this object as purchase
 * listener and starts the connection at once. The listener's setup callback fires only if that
 * connection succeeds. Purchase flows, SKU detail queries and consumption all go through the same
 * client, and purchase results come back through onPurchasesUpdated.
 */
package com.ralbetec.utilities.iap;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Every method here is called from a BillingClient callback, not from the call that started
     * the work.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onPurchasesUpdated(List<Purchase> purchases);
        void onConsumeFinished(String token, int result, String sku);
    }

    private static final String TAG = "BillingManager";

    private Activity mActivity;
    private BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Registering this object as listener is what routes purchase results into
        // onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        Log.d(TAG, "Starting setup.");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d(TAG, "Setup finished. Response code: " + responseCode);
                // Only an OK response reaches the listener; any other code is just logged, so
                // callers hear nothing when setup fails.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                } else {
                    Log.w(TAG, "Billing setup failed. Response code: " + responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected.");
            }
        });
    }

    public void initiatePurchaseFlow(String sku, String skuType) {
        Log.d(TAG, "Launching in-app purchase flow for: " + sku);
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .build();
        // The outcome does not return here; it arrives later through onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, purchaseParams);
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(itemType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public void consumeAsync(String purchaseToken, final String sku) {
        // sku is captured so the listener can match the result to its item; the client passes code
        // then token, while the listener takes token, code, sku.
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                mBillingUpdatesListener.onConsumeFinished(token, responseCode, sku);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // USER_CANCELED is only logged, so the listener sees nothing when the buyer backs out.
        if (responseCode == BillingClient.BillingResponse.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            Log.w(TAG, "onPurchasesUpdated() got unknown responseCode: " + responseCode);
        }
    }
}
