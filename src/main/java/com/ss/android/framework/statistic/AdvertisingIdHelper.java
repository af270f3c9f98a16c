/*
 * Obtains the Google advertising ID and keeps the last fetched value in the "applog_stats"
 * preferences under "gaid". Callers can read it synchronously through getLatestAdvertisingId,
 * which tries the stored value before a blocking Play services lookup. They can also subscribe to
 * an Observable that does the lookup on the IO pool. A successful lookup on either path writes the
 * ID back, so later synchronous reads find it.
 */
package com.ss.android.framework.statistic;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.identifier.AdvertisingIdClient.Info;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.app.GsonTypeAdapter;
import com.ss.android.utils.kit.Logger;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.ReplaySubject;

public class AdvertisingIdHelper {
    public static final String TAG = AdvertisingIdHelper.class.getSimpleName();

    /**
     * Mode 0 opens the preferences file as private to the app.
     */
    private static SharedPreferences prefs = BaseApplication.getInstance()
        .getSharedPreferences("applog_stats", 0);

    /**
     * create() only builds the Observable; the lookup itself runs when the Observable is first
     * subscribed, not when it is built.
     */
    private static GsonTypeAdapter<Observable<String>> advertisingIdCache = new GsonTypeAdapter<Observable<String>>() {
        @Override
        protected Observable<String> create() {
            return createObservable();
        }

        protected Observable<String> createObservable() {
            return Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> iSubscriber) {
                    fetchAdvertisingId(iSubscriber);
                }

                public void fetchAdvertisingId(Subscriber<? super String> subscriber) {

                    Info advertisingInfo = null;
                    // getAdvertisingIdInfo blocks while it talks to Play services, which is why
                    // subscribeOn moves this work to the IO pool. Checked failures are only
                    // printed and leave advertisingInfo null.
                    try {
                        advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(BaseApplication.getInstance());

                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    }
                    if (advertisingInfo != null) {
                        String gaid = advertisingInfo.getId();
                        Logger.d(TAG, "getAdvertisingIdOb: " + gaid);
                        saveAdvertisingId(gaid);
                        subscriber.onNext(gaid);
                        subscriber.onCompleted();
                    } else {
                        Logger.d(TAG, "getAdvertisingIdOb failed");
                        // On failure an empty string is emitted instead of an error, so a
                        // subscriber gets one value and then completion. Because of cache(), later
                        // subscribers of the same Observable receive that empty value again rather
                        // than a new lookup.
                        subscriber.onNext("");
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(ThreadPools.io()).cache(); // replayed to every later subscriber
        }
    };

    /**
     * Returns the stored ID if there is one. A missing or empty entry makes getCachedAdvertisingId
     * throw, which starts a direct blocking lookup on the calling thread. Returns null when both
     * the stored value and the lookup fail.
     */
    public static String getLatestAdvertisingId() {
        String advertisingId = null;
        try {
            advertisingId = getCachedAdvertisingId();
        } catch (Exception e) {
            Info advertisingInfo = null;
            try {
                advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                    BaseApplication.getInstance());
                if (advertisingInfo != null) {
                    Logger.d(TAG, "getLatestAdvertisingIdBlocking: " + advertisingInfo.getId());
                    saveAdvertisingId(advertisingInfo.getId());
                    return advertisingInfo.getId();
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException ignored) {
            }
            Logger.d(TAG, "getLatestAdvertisingIdBlocking: " + advertisingId);
        }
        return advertisingId;
    }

    /**
     * Absence is signalled by throwing, not by returning null, and an empty stored string counts
     * as absent.
     */
    public static String getCachedAdvertisingId() throws Exception {
        String value = prefs.getString("gaid", "");
        if (TextUtils.isEmpty(value)) {
            throw new Exception("Google AdvertisingId doesn't exist in SharedPreference");
        }
        Logger.d(TAG, "getCachedAdvertisingId: " + value);
        return value;
    }

    public static Observable<String> getAdvertisingIdObservable() {
        return advertisingIdCache.get();
    }

    /**
     * apply() makes the new value visible to prefs readers at once and writes it to disk
     * asynchronously.
     */
    private static void saveAdvertisingId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gaid", id);
        editor.apply();
    }
}
