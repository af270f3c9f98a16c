/*
 * Decides whether the camera can be opened for capture and, if so, starts capture through
 * UgcFacade. openCamera sends a signed-out user through the launcher from UgcComponents and calls
 * itself again once the listener reports sign-in. Otherwise it starts the upload task with the
 * server-supplied upload config and lets hasCamera gate startCapture. hasCamera counts the
 * cameras, then asks canOpenCamera, which probes camera 0 when isFlyme() is true, and shows a
 * toast for each refusal. The isFlyme result is computed once and cached in the shared singleton.
 */
package com.ss.android.application.ugc;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.ss.android.ad.R;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcActivityLauncher;
import com.ss.android.article.ugc.callback.UgcFlagListener;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.uilib.toast.ToastUtils;

public class CameraChecker {
    /**
     * Null until isFlyme first runs; after that it holds the cached answer, so the Build fields
     * are read only once for the singleton.
     */
    private Boolean flymeFlag;
    private static CameraChecker instance;

    private CameraChecker() {
    }

    /**
     * Creates the single instance on the first call, so every caller shares the same flymeFlag
     * cache.
     */
    public static CameraChecker getInstance() {
        if (instance == null) {
            instance = new CameraChecker();
        }
        return instance;
    }

    public void openCamera(Activity activity, EventParams eventParams) {
        // Passes a null bundle, which is handed to startCapture unchanged.
        openCamera(activity, eventParams, null);
    }

    /**
     * A null activity does nothing. A signed-out person is asked to sign in first (the registered
     * UgcActivityLauncher) and goes on once signed in. Capture starts only when the facade reports
     * pending uploads and hasCamera passes, and hasCamera may show a toast.
     */
    public void openCamera(final Activity activity, final EventParams eventParams, final Bundle bundle) {
        if (activity == null) {
            return;
        }
        UgcActivityLauncher launcher = UgcComponents.getInstance().getActivityLauncher();
        // A null launcher skips the sign-in step entirely, so capture goes ahead as if the user
        // were signed in.
        if (launcher != null && !launcher.isLaunchable()) {
            launcher.launch(new UgcFlagListener() {
                @Override
                public void onFlag(boolean signedIn) {
                    if (signedIn) {
                        // Calls openCamera again with the same arguments, so every check, the
                        // launcher check included, runs again after sign-in.
                        openCamera(activity, eventParams, bundle);
                    }
                }
            }, activity, UgcComponents.getInstance().getActivityCallback());
            return;
        }
        // The upload settings (file and video hosts, user key) come with the server's settings.
        UgcFacade.getInstance().startTask(activity, AppCore.getInstance().getAppSettings().optString("video_upload_config"));
        if (UgcFacade.getInstance().hasPendingUploads() && hasCamera()) {
            UgcFacade.getInstance().startCapture(activity, bundle);
        }
    }

    public boolean hasCamera() {
        // Any exception from the camera calls returns false from the final line, and no toast is
        // shown.
        try {
            if (Camera.getNumberOfCameras() <= 0) {
                ToastUtils.show(R.string.no_available_camera, Toast.LENGTH_SHORT);
                return false;
            }

            if (canOpenCamera())
                return true;

            ToastUtils.show(
                    R.string.video_camera_permission_deny,
                    Toast.LENGTH_LONG);
            return false;
        } catch (Exception ignored) {
        }
        return false;
    }

    // On Flyme, access is probed by opening the camera and starting a preview
    private boolean canOpenCamera() {
        if (isFlyme()) {
            Camera camera = null;
            try {
                // Opening camera 0, writing back its own parameters and starting a preview is the
                // whole probe; an exception at any of these steps means no access.
                camera = Camera.open(0);
                Camera.Parameters parameters = camera.getParameters();
                camera.setParameters(parameters);
                camera.startPreview();
                // The finally block still runs after this return, so the preview is stopped and
                // the camera released before hasCamera sees true.
                return true;
            } catch (Exception e) {
                return false;
            } finally {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                }
            }
        }
        // When isFlyme() is false the probe is skipped and access is assumed, so hasCamera then
        // fails only when no camera exists.
        return true;
    }

    private boolean isFlyme() {
        if (flymeFlag != null) {
            return flymeFlag;
        }
        // Matches the checked word in either of the two capitalisations anywhere in the display
        // string, or a build user equal to the lower-case word; any other spelling does not match.
        flymeFlag = Build.DISPLAY.contains("Flyme") || Build.DISPLAY.contains("flyme")
                || Build.USER.equals("flyme");
        return flymeFlag;
    }
}
