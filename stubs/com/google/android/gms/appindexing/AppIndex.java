// Stand-in for Google Play services (availability, sign-in, app indexing), a plain stand-in as sign-in is not real here: the Play services app is never on this device.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    /** Without Play services nothing is indexed: every call answers that the client is not connected. */
    public static final class AppIndexApi {
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return result(client);
        }

        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return result(client);
        }

        private static PendingResult<Status> result(GoogleApiClient client) {
            boolean connected = client != null && client.isConnected();
            return new PendingResult<Status>(new Status(connected ? Status.SUCCESS : Status.API_NOT_CONNECTED));
        }
    }
}
