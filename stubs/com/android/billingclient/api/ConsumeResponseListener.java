package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's ConsumeResponseListener: told how a consumption went.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
