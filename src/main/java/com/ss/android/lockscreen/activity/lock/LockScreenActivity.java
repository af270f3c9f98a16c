package com.ss.android.lockscreen.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.android.lockscreen.activity.lock.cell.ArticleCell;
import com.ss.android.lockscreen.activity.lock.listener.CellListener;
import com.ss.android.lockscreen.http.data.ScreenCell;

/**
 * Shown over the device lock when the screen goes off: it shows the current cell, and opening or
 * disliking the cell closes it.
 */
public class LockScreenActivity extends Activity implements CellListener {

    /**
     * True from create to destroy.
     */
    public static volatile boolean isLaunched;

    /**
     * True while the activity is resumed.
     */
    public static volatile boolean isOnTop;

    private ArticleCell cell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLaunched = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        FrameLayout container = new FrameLayout(this);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        cell = new ArticleCell();
        container.addView(cell.createView(LayoutInflater.from(this), container, this));
        cell.setListener(this);
        cell.bindView(ScreenCell.currentCell, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        cell.bindView(ScreenCell.currentCell, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnTop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnTop = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLaunched = false;
    }

    @Override
    public void onCellClick(View view, ScreenCell screenCell) {
        if (screenCell != null && screenCell.openUrl != null && screenCell.openUrl.length() > 0) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(screenCell.openUrl)));
            } catch (Exception e) {
                // nothing can open the url; the lock screen just closes
            }
        }
        finish();
    }

    @Override
    public void onDislikeClick(View cellView, ScreenCell screenCell) {
        ScreenCell.currentCell = null;
        finish();
    }
}
