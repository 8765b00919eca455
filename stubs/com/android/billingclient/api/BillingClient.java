package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * Stand-in for Play Billing's BillingClient: a store selling the in-app products listed in
 * catalog.properties. Setup answers OK on the main looper; the other answers come at once. A
 * billing flow ends unpaid (USER_CANCELED) unless payNextPurchase was called, and a purchase can
 * be consumed once.
 */
public class BillingClient {
    private static boolean payNext;

    private final PurchasesUpdatedListener listener;
    /** Tokens of the purchases made through this client and not consumed yet, with their sku. */
    private final Map<String, String> unconsumed = new HashMap<>();

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Makes the next billing flow end paid: OK with a purchase of the asked product. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            Properties catalog = loadCatalog();
            for (String sku : params.getSkusList()) {
                String price = catalog.getProperty(sku);
                if (price != null) {
                    found.add(new SkuDetails(sku, price));
                }
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!payNext) {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return;
        }
        payNext = false;
        String token = UUID.randomUUID().toString();
        unconsumed.put(token, params.getSku());
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(new Purchase(params.getSku(), token));
        listener.onPurchasesUpdated(BillingResponse.OK, purchases);
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        if (unconsumed.remove(purchaseToken) != null) {
            consumeListener.onConsumeResponse(BillingResponse.OK, purchaseToken);
        } else {
            consumeListener.onConsumeResponse(BillingResponse.ITEM_NOT_OWNED, purchaseToken);
        }
    }

    private static Properties loadCatalog() {
        Properties catalog = new Properties();
        try (InputStream in = BillingClient.class.getResourceAsStream("catalog.properties")) {
            catalog.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return catalog;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
