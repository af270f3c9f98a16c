// Stand-in for Google Play services (availability, sign-in, app indexing), a plain stand-in as sign-in is not real here: the Play services app is never on this device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Connecting always fails with the Play services status, as no Play services are present. */
public class GoogleApiClient {
    private final Context mContext;
    private final Map<Api<?>, Object> mApis;
    private final List<OnConnectionFailedListener> mFailedListeners;
    private final List<ConnectionCallbacks> mCallbacks;
    private FragmentActivity mAutoManageActivity;
    private boolean mConnected;

    GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mApis = new LinkedHashMap<Api<?>, Object>(builder.mApis);
        mFailedListeners = new ArrayList<OnConnectionFailedListener>(builder.mFailedListeners);
        mCallbacks = new ArrayList<ConnectionCallbacks>(builder.mCallbacks);
        mAutoManageActivity = builder.mAutoManageActivity;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean hasApi(Api<?> api) {
        return mApis.containsKey(api);
    }

    /**
     * Runs synchronously in this stub: failure listeners are called inside this call, and
     * connection callbacks are never called, even on success. The real client connects in the
     * background and reports to both later.
     */
    public void connect() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mContext);
        mConnected = status == ConnectionResult.SUCCESS;
        if (!mConnected) {
            ConnectionResult result = new ConnectionResult(status);
            for (OnConnectionFailedListener listener : mFailedListeners) {
                listener.onConnectionFailed(result);
            }
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Always false in this stub, because connect finishes before it returns.
     */
    public boolean isConnecting() {
        return false;
    }

    public void stopAutoManage(FragmentActivity activity) {
        if (activity != null && activity == mAutoManageActivity) {
            mAutoManageActivity = null;
            disconnect();
        }
    }

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context mContext;
        private final Map<Api<?>, Object> mApis = new LinkedHashMap<Api<?>, Object>();
        private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private FragmentActivity mAutoManageActivity;
        private int mAutoManageId = -1;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
            mApis.put(api, null);
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            mApis.put(api, options);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListeners.add(listener);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            if (clientId < 0) {
                throw new IllegalArgumentException("clientId must be non-negative");
            }
            mAutoManageActivity = activity;
            mAutoManageId = clientId;
            if (listener != null) {
                mFailedListeners.add(listener);
            }
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            // Here an auto-managed client connects as soon as it is built. The real one connects
            // and disconnects with the activity's start and stop.
            if (mAutoManageActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
