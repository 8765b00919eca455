package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: the banner size a banner is given; nothing reads it here.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
