package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Play services' GoogleApiClient: connect() succeeds, reporting onConnected from a
 * post to the main looper, unless a test's own failNextConnection call makes the next one fail.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static int nextError = ConnectionResult.SUCCESS;

    private final Builder builder;
    private boolean connecting;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /**
     * Makes the next connect() hand a real ConnectionResult with this error code to the failure
     * listener; SIGN_IN_REQUIRED comes with the sign-in screen as its resolution.
     */
    public static void failNextConnection(int errorCode) {
        nextError = errorCode;
    }

    public void connect() {
        connecting = true;
        final int error = nextError;
        nextError = ConnectionResult.SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A disconnect() before this runs cancels the connection.
                if (!connecting) {
                    return;
                }
                connecting = false;
                if (error != ConnectionResult.SUCCESS) {
                    PendingIntent resolution = error != ConnectionResult.SIGN_IN_REQUIRED ? null : PendingIntent.getActivity(
                            builder.context, 0, new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"), 0);
                    builder.failedListener.onConnectionFailed(new ConnectionResult(error, resolution));
                    return;
                }
                connected = true;
                builder.callbacks.onConnected(null);
            }
        });
    }

    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }
}
