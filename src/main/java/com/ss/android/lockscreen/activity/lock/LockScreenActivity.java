/*
 * Shows the lock screen's cards over the device lock. On create and on each new intent, loadCells
 * puts a loading cell in the list, fetches the cards on a plain background thread and hands them
 * to showCells on the UI thread. showCells renders them and records the first one as
 * ScreenCell.currentCell, and the dislike and destroy paths keep that field up to date. The static
 * flags isLaunched and isOnTop let other code tell whether the activity exists and whether it is
 * in front.
 */
package com.ss.android.lockscreen.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.R;
import com.ss.android.lockscreen.activity.lock.cell.ArticleCell;
import com.ss.android.lockscreen.activity.lock.cell.HigherArticleCell;
import com.ss.android.lockscreen.activity.lock.cell.LoadingCell;
import com.ss.android.lockscreen.activity.lock.cell.VideoHigherCell;
import com.ss.android.lockscreen.activity.lock.cell.base.CellRenderer;
import com.ss.android.lockscreen.activity.lock.listener.CellListener;
import com.ss.android.lockscreen.http.api.CellLoader;
import com.ss.android.lockscreen.http.data.ScreenCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Shown over the device lock when the screen goes off: it loads the cards from the lock screen API
 * (a loading cell meanwhile) and shows them, the first, the current cell, in its higher form.
 * Opening a card closes it; a disliked card leaves the list; its settings button opens the host's
 * lock screen settings.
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

    /**
     * Holds either the single loading cell or one view per card. Each load clears it before adding
     * anything.
     */
    private ViewGroup cellList;
    /**
     * Holds the same cards as cellList, in the same order, so a dislike can pick the next current
     * card without reading the views.
     */
    private final List<ScreenCell> shown = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any layout work, so the flag is already true while the first load is running.
        isLaunched = true;
        // These flags let the window appear above the keyguard and dismiss the keyguard when no
        // PIN, pattern or password is needed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.lockscreen_activity);
        cellList = (ViewGroup) findViewById(R.id.lockscreen_cells);
        findViewById(R.id.lockscreen_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no host delegate registered, the settings button does nothing.
                LockScreenApi.HostDelegate host = LockScreenManager.getInstance().getHostDelegate();
                if (host != null) {
                    host.openSettings(LockScreenActivity.this);
                }
            }
        });
        loadCells();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running activity fetches fresh cards instead of keeping the ones
        // already shown.
        loadCells();
    }

    private void loadCells() {
        cellList.removeAllViews();
        // The loading cell replaces any earlier cards, so old content is never shown next to it
        // while the fetch runs.
        cellList.addView(new LoadingCell().createView(getLayoutInflater(), cellList, this));
        // CellLoader.load blocks on the network, so it runs here, and only the result is posted
        // back to the UI thread, which owns the views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ScreenCell> cells = CellLoader.load(LockScreenActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCells(cells);
                    }
                });
            }
        }).start();
    }

    /**
     * Nothing loaded leaves the loading cell in place.
     */
    private void showCells(List<ScreenCell> cells) {
        // The fetch can finish after the user has left, and a finishing activity must not rebuild
        // its views.
        if (isFinishing() || cells.isEmpty()) {
            return;
        }
        cellList.removeAllViews();
        shown.clear();
        shown.addAll(cells);
        // The first card is the one shown in its higher form, so it becomes the current cell.
        ScreenCell.currentCell = cells.get(0);
        for (int i = 0; i < cells.size(); i++) {
            ScreenCell cell = cells.get(i);
            // Only position 0 gets the higher form. For cards [video, article, video] the
            // renderers are VideoHigherCell, ArticleCell and ArticleCell.
            CellRenderer<ScreenCell> renderer = i > 0 ? new ArticleCell()
                    : cell.isVideo ? new VideoHigherCell() : new HigherArticleCell();
            // createView runs first because the renderer builds its view there, and setListener
            // and bindView act on that view afterwards.
            cellList.addView(renderer.createView(getLayoutInflater(), cellList, this));
            renderer.setListener(this);
            renderer.bindView(cell, i);
        }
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
        // Once the activity is gone no card is on screen, so currentCell is cleared.
        ScreenCell.currentCell = null;
    }

    @Override
    public void onCellClick(View view, ScreenCell screenCell) {
        LockScreenApi.HostDelegate host = LockScreenManager.getInstance().getHostDelegate();
        // The scheme is opened only when there is a host delegate and a non-empty openUrl. The
        // activity closes whether or not anything was opened.
        if (host != null && screenCell != null && screenCell.openUrl != null && screenCell.openUrl.length() > 0) {
            host.openScheme(this, screenCell.openUrl);
        }
        finish();
    }

    @Override
    public void onDislikeClick(View cellView, ScreenCell screenCell) {
        cellList.removeView(cellView);
        shown.remove(screenCell);
        // The next remaining card becomes the current one. After the last dislike the list is
        // empty, currentCell becomes null and the activity closes.
        ScreenCell.currentCell = shown.isEmpty() ? null : shown.get(0);
        if (shown.isEmpty()) {
            finish();
        }
    }
}
