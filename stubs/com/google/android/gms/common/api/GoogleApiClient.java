// Stand-in for Google Play services, which this machine lacks: a client of the services, connected
// until it is disconnected.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public final class GoogleApiClient {
    public interface OnConnectionFailedListener { void onConnectionFailed(ConnectionResult result); }

    /**
     * Starts connected; the real client connects only when asked.
     */
    private boolean connected = true;

    public boolean isConnected() { return connected; }

    public void disconnect() { connected = false; }

    public static final class Builder {
        public Builder(Context context) {}

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) { return this; }

        public <O> Builder addApi(Api<O> api, O options) { return this; }

        public GoogleApiClient build() { return new GoogleApiClient(); }
    }
}
