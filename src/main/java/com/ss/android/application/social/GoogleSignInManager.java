/*
 * Manages Google sign-in through a Play services GoogleApiClient tied to one FragmentActivity. The
 * constructor records the Play services status once. Each public operation then throws
 * GooglePlayServicesNotAvailableException, carrying that status, when services were found
 * unavailable. Callers build the client with initWithAutoManage before startSignIn, signOut or
 * stopAutoManage. They may route the result to a fragment with setFragment, and they pass activity
 * results to handleActivityResult, which turns a result bearing this manager's request code into a
 * GoogleSignInResult. The activity and fragment are held through weak references, so the manager
 * does not keep them alive.
 */
package com.ss.android.application.social;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;

public class GoogleSignInManager {
    public static final String TAG = GoogleSignInManager.class.getSimpleName();
    /**
     * startSignIn launches with this code, and handleActivityResult reacts only to results that
     * carry it.
     */
    private int requestCode = 0xfacf;

    private WeakReference<FragmentActivity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    private GoogleApiClient googleApiClient;
    /**
     * Extra statistics JSON that is merged into the permission error event when non-empty.
     */
    private String eventJson;

    /**
     * True for SUCCESS and also for SERVICE_VERSION_UPDATE_REQUIRED, so an outdated Play services
     * install still counts as available.
     */
    public boolean servicesAvailable;
    public int playServicesStatus;

    /**
     * Static and process-wide. Each client that is built takes the next value as its auto-manage
     * client id, so ids are not reused within the process.
     */
    public static int managerCount = 0;

    public GoogleSignInManager(Context context) {
        initAvailability(context);
    }

    private void initAvailability(Context context) {
        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        servicesAvailable = isPlayServicesAvailable(context);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS ||
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                        == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * eventJson is stored before the client is built, because buildGoogleApiClient reads it when
     * reporting a missing contacts permission.
     */
    public void initWithAutoManage(FragmentActivity activity,
                                   GoogleApiClient.OnConnectionFailedListener listener,
                                   String jsonStr)
            throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            eventJson = jsonStr;
            activityRef = new WeakReference<>(activity);
            googleApiClient = buildGoogleApiClient(activity, listener);
            Logger.d(TAG, "initWithAutoManage: " + activity);
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    /**
     * Checks whether the Play services package, not this app, holds READ_CONTACTS. Any result
     * other than granted or denied gives false.
     */
    private boolean hasContactsPermission(Context context) {
        boolean result = false;
        PackageManager pm = context.getPackageManager();
        int hasPerm = pm.checkPermission(Manifest.permission.READ_CONTACTS,
                "com.google.android.gms");
        switch (hasPerm) {
            case PackageManager.PERMISSION_GRANTED:
                result = true;
                break;
            case PackageManager.PERMISSION_DENIED:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Requests email, profile, an ID token and a server auth code, with the last two both tied to
     * the same server client id.
     */
    private GoogleSignInOptions buildSignInOptions(Context context) {

        String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
        Logger.i(TAG, "Login token: " + serverClientId);
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(serverClientId)  // 此处需要服务端client id
                .requestServerAuthCode(serverClientId)
                .build();
    }

    private GoogleApiClient buildGoogleApiClient(FragmentActivity activity,
                                                 GoogleApiClient.OnConnectionFailedListener listener)
            throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            // A missing contacts permission is only reported, and the client is still built. The
            // event's context comes from eventJson when it is set; otherwise it comes from the
            // activity if that is a StatisticsSource or NewDetailActivity, and if neither, the
            // event is sent without it.
            if (!hasContactsPermission(activity)) {
                ArticleEvents.GoogleServicesPermissionError errorEvent = new ArticleEvents.GoogleServicesPermissionError();
                errorEvent.mPermission = "CONTACTS";
                if (TextUtils.isEmpty(eventJson)) {
                    if (activity instanceof StatisticsSource) {
                        errorEvent.combineEvent(((StatisticsSource) activity).getStatisticEvent(true));
                    } else if (activity instanceof NewDetailActivity) {
                        errorEvent.combineEvent(((NewDetailActivity) activity).getStatisticEvent(true));
                    }
                } else {
                    errorEvent.combineJsonObject(eventJson);
                }
                EventReporter.report(activity, errorEvent);
            }
            managerCount++;
            // enableAutoManage ties the client's connect and disconnect to the activity's
            // lifecycle and sends connection failures to listener.
            return new GoogleApiClient.Builder(activity).enableAutoManage(activity, managerCount, listener)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, buildSignInOptions(activity)).build();
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    /**
     * Needs a client already built by initWithAutoManage for the same activity.
     */
    public void stopAutoManage(FragmentActivity fragmentActivity) throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            Logger.d(TAG, "stopAutoManage: " + fragmentActivity);
            googleApiClient.stopAutoManage(fragmentActivity);
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    public void setFragment(Fragment fragment) throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            fragmentRef = new WeakReference<>(fragment);
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    /**
     * A live fragment is preferred, so the result arrives in the fragment's onActivityResult. If
     * neither reference is alive, nothing is launched.
     */
    public void startSignIn() throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            if (fragmentRef != null && fragmentRef.get() != null) {
                fragmentRef.get().startActivityForResult(signInIntent, requestCode);
            } else if (activityRef != null && activityRef.get() != null) {
                activityRef.get().startActivityForResult(signInIntent, requestCode);
            }
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    public void signOut(ResultCallback callback) throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(callback);
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    /**
     * Results with other request codes, or that arrive before the client is built, are ignored.
     * With a null callback, the parsed result is dropped.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, SignInCallback callback) throws GooglePlayServicesNotAvailableException {
        if (servicesAvailable) {
            if (requestCode == this.requestCode && googleApiClient != null) {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        } else {
            throw new GooglePlayServicesNotAvailableException(playServicesStatus);
        }
    }

    /**
     * Receives the parsed result of a sign-in started by startSignIn.
     */
    public interface SignInCallback {
        void onResult(GoogleSignInResult result);
    }
}
