package com.android.billingclient.api;

/**
 * Stand-in for Play Billing's BillingClientStateListener: told how the connection went.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
