package com.ss.android.application.app.notify.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;

import com.ss.android.application.app.notify.PopupWindowHolder;
import com.ss.android.application.app.notify.model.NotifyPayload;

/**
 * Base of the activities that show a push message as a floating popup, also over the device
 * lock. The shown activity is kept in PopupWindowHolder so a message of another window mode can
 * close it.
 */
public abstract class AbsNotifyPopupWindowActivity extends Activity {

    private int floatWindowMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        PopupWindowHolder.getInstance().setActivity(this);
        readMode(getIntent());
        onSetupPopup();
        showNotifyDialog(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readMode(intent);
        onNewIntentReceived(intent);
        showNotifyDialog(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PopupWindowHolder.getInstance().clearActivity(this);
    }

    private void readMode(Intent intent) {
        if (intent != null) {
            floatWindowMode = intent.getIntExtra("floating_window_mode", floatWindowMode);
        }
    }

    /**
     * The window mode of the message shown, as NotifyMessage.floatWindowMode.
     */
    public int getFloatWindowMode() {
        return floatWindowMode;
    }

    /**
     * A popup is only shown while the activity is alive.
     */
    protected boolean canShowPopup() {
        return !isFinishing();
    }

    protected abstract void onSetupPopup();

    protected abstract void showNotifyDialog(Intent intent);

    public abstract void onNewIntentReceived(Intent intent);

    /**
     * Shows the popup of the payload with its loaded image; true when it is on screen.
     */
    public abstract boolean showPopupWithBitmap(NotifyPayload payload, Bitmap bitmap);
}
