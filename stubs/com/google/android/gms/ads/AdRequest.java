package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: a request; its test devices are accepted, as no ad
 * server is asked.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
