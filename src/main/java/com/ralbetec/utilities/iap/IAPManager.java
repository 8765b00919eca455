/*
 * Loads prices for a fixed set of in-app products, starts purchases and consumes every completed
 * purchase, telling the caller through IAPEvents when an item may be granted. The constructor
 * hands an UpdateListener to a BillingManager. Once setup finishes, that listener queries product
 * details and fills dataList asynchronously. A purchase started with startPurchase comes back
 * through onPurchasesUpdated, which consumes it, and the callback runs only after consumption
 * reports OK.
 */
package com.ralbetec.utilities.iap;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IAPManager {

    public interface IAPEvents{
        void onPurchaseGranted(String sku);
    }

    private static final String TAG = "BillingManager";

    private Activity mainActivity;
    private IAPEvents events;
    private BillingManager mBillingManager;
    /**
     * Maps each product ID to its details and is empty until the details query answers.
     */
    HashMap<String, SkuItemData> dataList;

    public IAPManager(Activity activity, IAPEvents events) {
        this.events = events;
        mainActivity = activity;
        dataList = new HashMap<String, SkuItemData>();
        mBillingManager = new BillingManager(mainActivity, new UpdateListener());
    }


    /**
     * Returns "" for an unknown ID or before the query has stored it; for example,
     * getPrice("coins_2000") stays "" until onSkuDetailsResponse has run.
     */
    public String getPrice(String sku){
        String result = "";
        if(dataList.containsKey(sku)){
            result = dataList.get(sku).getPrice();
        }
        return  result;
    }

    public void startPurchase(String item){
        mBillingManager.initiatePurchaseFlow(item, BillingClient.SkuType.INAPP);
    }

    private class UpdateListener implements BillingManager.BillingUpdatesListener {

        public UpdateListener(){

        }

        @Override
        public void onBillingClientSetupFinished() {
            // Only these IDs are queried, so only they can ever have a price in dataList.
            List<String> skuList = new ArrayList<>();
            skuList.add("coins_2000");
            skuList.add("coins_4000");
            skuList.add("coins_10000");
            skuList.add("coins_20000");
            skuList.add("diamonds_100");
            skuList.add("diamonds_200");
            skuList.add("diamonds_500");
            skuList.add("diamonds_1000");
            mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                    // On an error code, or a null or empty result, nothing is added and earlier
                    // entries are kept.
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        Log.w(TAG, "Unsuccessful query for type: INAPP"
                                + " Error code: " + responseCode);
                    } else if (skuDetailsList != null
                            && skuDetailsList.size() > 0) {
                        // If we successfully got SKUs, add them into dataList so we can display the information.
                        for (SkuDetails details : skuDetailsList) {
                            Log.i(TAG, "Adding sku: " + details);
                            // put replaces any entry with the same ID, so a repeated setup
                            // refreshes prices rather than duplicating them.
                            dataList.put(details.getSku(),
                                    new SkuItemData(details, BillingClient.SkuType.INAPP));
                        }
                    }
                    Log.w(TAG,dataList.toString());
                }
            });
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Every reported purchase is consumed at once, which lets the same product be bought
            // again.
            for (Purchase purchase : purchases) {
                Log.d(TAG,"Item purchased: " +  purchase.getSku());
                // The product ID is passed along so onConsumeFinished knows which item to grant.
                mBillingManager.consumeAsync(purchase.getPurchaseToken(), purchase.getSku());
            }
        }

        @Override
        public void onConsumeFinished(String token, int result,String sku) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            // A failed consumption is only logged and grants nothing.
            if (result == BillingClient.BillingResponse.OK) {
                Log.d(TAG, "Otorgando la compra: " + sku);
                events.onPurchaseGranted(sku);
            }
            Log.d(TAG, "End consumption flow.");
        }
    }
}
