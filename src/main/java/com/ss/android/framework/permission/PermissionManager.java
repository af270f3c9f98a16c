/*
 * Requests Android runtime permissions and reports each request's outcome to its callback once the
 * platform answers. requestPermissions drops permissions already held and may first show a dialog
 * the user cannot dismiss without a button. ask then files the callback under every missing
 * permission in the shared pending map and calls the platform with one fixed request code.
 * handleResult, fed from the activity's result, consumes the answered permissions from that map.
 * It reports a denial at once, but grants a callback only when none of its permissions is still
 * waiting. The pending map is the only state the two paths share, and every access locks on it.
 */
package com.ss.android.framework.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions and tells each request's callback the outcome. Permissions already
 * held are granted at once. When the user refused one before and a {@link Rationale} is given,
 * the rationale is shown first: its positive button goes on with the request, its negative one
 * ends it as denied. Activities forward onRequestPermissionsResult here.
 */
public class PermissionManager {

    /**
     * One code for every request; handleResult matches results to callbacks by permission name,
     * not by this code.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Created eagerly, so all callers share one pending map.
     */
    private static final PermissionManager INSTANCE = new PermissionManager();

    /** Pending callbacks, by the permission they wait for. */
    private final Map<String, List<PermissionCallback>> pending = new HashMap<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** The text shown to explain why the permissions are needed, with its buttons' listeners. */
    public static class Rationale {
        /**
         * The constructors set exactly one of these two; the other stays null or 0.
         */
        private final String message;
        private final int messageRes;
        /**
         * Optional extras that run before the manager's own button handling.
         */
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Rationale(String message) {
            this.message = message;
            this.messageRes = 0;
        }

        public Rationale(int messageRes) {
            this.message = null;
            this.messageRes = messageRes;
        }

        public void setPositiveListener(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
        }

        public void setNegativeListener(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
        }

        /**
         * Literal text wins; otherwise the resource is looked up. new Rationale((String) null) has
         * text null and id 0, so it yields "".
         */
        public String getMessage(Context context) {
            return message != null ? message : (messageRes != 0 ? context.getString(messageRes) : "");
        }
    }

    /**
     * False for a null context or a null permission, so a null entry in a request counts as
     * missing.
     */
    public boolean checkPermission(Context context, String permission) {
        return context != null && permission != null
                && PermissionUtils.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A null array counts as all held, and so does an empty one, since the loop never runs.
     */
    public boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(final Activity activity, String[] permissions, final PermissionCallback callback,
                                   Rationale rationale) {
        // Keeps the request's order and keeps duplicates and null entries, because each fails
        // checkPermission on its own.
        final List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!checkPermission(activity, permission)) {
                    missing.add(permission);
                }
            }
        }
        // Nothing to ask (null or empty array, or all held): the callback is granted
        // synchronously, with no dialog or system prompt.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // With no activity, checkPermission failed for every entry, so missing holds the whole
        // array and all of it is reported denied.
        if (activity == null) {
            if (callback != null) {
                callback.onDenied(missing);
            }
            return;
        }
        boolean explain = false;
        for (String permission : missing) {
            // Becomes true if the platform wants a rationale for at least one missing permission.
            explain |= PermissionUtils.shouldShowRationale(activity, permission);
        }
        // With no Rationale object, or when no permission needs one, the system prompt comes
        // straight away.
        if (rationale == null || !explain) {
            ask(activity, missing, callback);
            return;
        }
        final Rationale shown = rationale;
        // Not cancelable, so back presses and outside touches cannot close it; only its two
        // buttons end it.
        new AlertDialog.Builder(activity)
                .setMessage(shown.getMessage(activity))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The caller's listener runs before the request goes on.
                        if (shown.positiveListener != null) {
                            shown.positiveListener.onClick(dialog, which);
                        }
                        ask(activity, missing, callback);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (shown.negativeListener != null) {
                            shown.negativeListener.onClick(dialog, which);
                        }
                        // Denied without reaching the platform, so nothing was filed in pending
                        // for this request.
                        if (callback != null) {
                            callback.onDenied(missing);
                        }
                    }
                })
                .show();
    }

    /**
     * A null callback is not filed, but the platform request is still made.
     */
    private void ask(Activity activity, List<String> missing, PermissionCallback callback) {
        if (callback != null) {
            synchronized (pending) {
                for (String permission : missing) {
                    List<PermissionCallback> list = pending.get(permission);
                    if (list == null) {
                        list = new ArrayList<>();
                        pending.put(permission, list);
                    }
                    list.add(callback);
                }
            }
        }
        // The answer comes back through the activity to handleResult.
        PermissionUtils.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }

    /** The results of a request: each callback waiting on these permissions is told the outcome. */
    public void handleResult(Activity activity, String[] permissions, int[] grantResults) {
        // Null arrays are ignored and pending is left as it was.
        if (permissions == null || grantResults == null) {
            return;
        }
        // Each callback, with the permissions refused to it in this result.
        Map<PermissionCallback, List<String>> denied = new HashMap<>();
        // Each callback hit by this result, once, in first-seen order; these are the ones that may
        // be called below.
        List<PermissionCallback> touched = new ArrayList<>();
        synchronized (pending) {
            // Walks only as far as the shorter of the two arrays.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                // Consumes the whole waiting list, so a later result for the same permission finds
                // nobody.
                List<PermissionCallback> list = pending.remove(permissions[i]);
                if (list == null) {
                    continue;
                }
                for (PermissionCallback callback : list) {
                    if (!touched.contains(callback)) {
                        touched.add(callback);
                    }
                    // Example: a callback waits on CAMERA and RECORD_AUDIO, and RECORD_AUDIO comes
                    // back refused, so denied maps it to [RECORD_AUDIO].
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        List<String> names = denied.get(callback);
                        if (names == null) {
                            names = new ArrayList<>();
                            denied.put(callback, names);
                        }
                        names.add(permissions[i]);
                    }
                }
            }
            // a callback still waiting on another permission of its request hears later
            for (Iterator<PermissionCallback> it = touched.iterator(); it.hasNext(); ) {
                PermissionCallback callback = it.next();
                // Example: a request for CAMERA and RECORD_AUDIO gets a result for CAMERA only,
                // granted. The callback still sits in the RECORD_AUDIO list, so it is dropped here
                // and hears nothing until that result comes.
                for (List<PermissionCallback> list : pending.values()) {
                    if (list.contains(callback) && !denied.containsKey(callback)) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        // Callbacks run outside the first lock.
        for (PermissionCallback callback : touched) {
            List<String> names = denied.get(callback);
            if (names == null) {
                callback.onGranted();
            } else {
                // A denied callback is taken out of every other permission's list, so no later
                // result calls it again.
                synchronized (pending) {
                    for (List<PermissionCallback> list : pending.values()) {
                        list.remove(callback);
                    }
                }
                callback.onDenied(names);
            }
        }
    }
}
