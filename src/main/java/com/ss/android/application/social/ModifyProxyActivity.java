package com.ss.android.application.social;

import android.content.Intent;
import android.os.Bundle;

import com.ss.android.framework.page.AbsActivity;

import java.lang.ref.WeakReference;

/**
 * Shows the profile editing dialog over an empty page, for callers that have no fitting activity
 * at hand, and closes when the dialog closes. The callback set with setModifyCallback learns how
 * the dialog ended.
 */
public class ModifyProxyActivity extends AbsActivity {
    private static WeakReference<ModifyProfileDialog.ModifyCallback> modifyCallback;
    private ModifyProfileDialog dialog;

    public static void setModifyCallback(ModifyProfileDialog.ModifyCallback callback) {
        modifyCallback = callback == null ? null : new WeakReference<>(callback);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        dialog = ModifyProfileDialog.create(this);
        dialog.setCallback(new ModifyProfileDialog.ModifyCallback() {
            @Override
            public void onDismissed(boolean canceled) {
                ModifyProfileDialog.ModifyCallback callback = modifyCallback == null ? null : modifyCallback.get();
                if (callback != null) {
                    callback.onDismissed(canceled);
                }
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            // Only the window is released here: the dialog did not end, so its callback is not told.
            dialog.setCallback(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }

    /** The camera and gallery (0, 1) go to the dialog's helper; 13 is the cropped photo. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 13 && resultCode == RESULT_OK) {
            dialog.setAvatarChanged(true);
            dialog.updateAvatar();
        } else {
            dialog.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
