package com.google.android.gms.common.api;

/** Stand-in for Play services' Api: names an API to add to a GoogleApiClient. */
public final class Api {

    public Api() {
    }
}
