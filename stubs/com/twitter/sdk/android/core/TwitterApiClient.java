// Stand-in for the Twitter Kit, which no registry serves: nobody is ever signed in and nothing reaches Twitter.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Calls are never sent: each one fails with an IOException, as with no connection to Twitter. */
public class TwitterApiClient {
    private final TwitterSession mSession;

    public TwitterApiClient(TwitterSession session) {
        mSession = session;
    }

    public StatusesService getStatusesService() {
        return new StatusesService() {
            @Override
            public Call<Tweet> update(String status, Long inReplyToStatusId, Boolean possiblySensitive, Double latitude, Double longitude, String placeId, Boolean displayCoordinates, Boolean trimUser, String mediaIds) {
                // Only the status goes into this request, so the reply id, coordinates, place,
                // flags and media ids are dropped, unlike the kit's Retrofit service, which sends
                // them as form fields.
                Request request = new Request.Builder()
                        .url("https://api.twitter.com/1.1/statuses/update.json")
                        .post(new FormBody.Builder().add("status", status == null ? "" : status).build())
                        .build();
                return new UnsentCall<Tweet>(request, mSession == null ? "Not signed in to Twitter" : "Twitter is not reachable");
            }
        };
    }

    static final class UnsentCall<T> implements Call<T> {
        private final Request mRequest;
        private final String mReason;
        private boolean mExecuted;
        private boolean mCanceled;

        UnsentCall(Request request, String reason) {
            mRequest = request;
            mReason = reason;
        }

        @Override
        public Response<T> execute() throws IOException {
            synchronized (this) {
                if (mExecuted) {
                    throw new IllegalStateException("Already executed.");
                }
                mExecuted = true;
            }
            throw new IOException(mCanceled ? "Canceled" : mReason);
        }

        @Override
        public void enqueue(Callback<T> callback) {
            // The failure arrives synchronously on the caller's thread, before enqueue returns,
            // not later through the callback executor as with Retrofit.
            try {
                execute();
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public synchronized boolean isExecuted() {
            return mExecuted;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public Call<T> clone() {
            return new UnsentCall<T>(mRequest, mReason);
        }

        @Override
        public Request request() {
            return mRequest;
        }
    }
}
