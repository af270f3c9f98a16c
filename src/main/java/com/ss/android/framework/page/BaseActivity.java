/*
 * Sets up the status bar tint, the content view and an optional title bar, and pauses image
 * loading when it launches an activity with a transparent theme. onCreate applies the
 * StatusBarTint before setting content. It then uses either a view from createContentView or the
 * layout from getLayoutId, and binds the title bar views in initViews. Starting an activity for a
 * result looks up the target's theme; a match in TRANSPARENT_THEMES makes the next onPause pause
 * ImageLoader requests for this activity, and onResume resumes them. The back key also posts a
 * KeyCodeEvent to the default EventBus.
 */
package com.ss.android.framework.page;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

public class BaseActivity extends AbsActivity {
    private boolean transparentTheme; // set when the started activity uses a transparent theme
    /**
     * Theme resource ids that applyActivityTheme compares against the launched activity's manifest
     * theme; only exact id matches count.
     */
    private static final int[] TRANSPARENT_THEMES = new int[]{
            R.style.AppTheme_Slidable,
            R.style.AppTheme_Transparent,
            R.style.AppTheme_Card,
            R.style.AppTheme_Card_WithAnim,
            R.style.Theme_Transparent,
            R.style.TransparentTheme,
            R.style.Theme_AppCompat_DeviceDefault_Transparent,
            R.style.dislike_dialog_style
    };

    protected TextView titleText;
    protected TextView rightText;
    protected View backButton;
    protected ImageView titleMoreView;
    protected View titleBar;
    protected ProgressBar titleProgress;
    protected View rootView;
    protected StatusBarTint delegate;

    protected int getLayoutId() {
        return R.layout.fragment_activity;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply status bar config
        StatusBarTint.StatusBarConfig config = new StatusBarTint.StatusBarConfig()
                .setPaddingEnabled(true).setLightStatusBar(true)
                .setLightIcons(false).setOverlay(false)
                .setCompatEnabled(true);
        // delegate must be assigned before setContentView below, because setting content calls
        // onContentChanged, which dereferences delegate.
        delegate = new StatusBarTint(this, config);
        delegate.applyStatusBar();

        setupWindow();

        View contentView = createContentView();
        // A view from createContentView is used only if it has no parent; otherwise, or when it is
        // null, the layout id is used if it is positive. With neither, initViews never runs, the
        // title fields stay null and setTitle does nothing.
        if (contentView != null && contentView.getParent() == null) {
            setContentView(contentView);
            initViews();
        } else if (getLayoutId() > 0) {
            setContentView(getLayoutId());
            initViews();
        }
    }

    protected View createContentView() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Writes the app's own locale back into the resources configuration after every
        // configuration change; failures from updateConfiguration are ignored.
        Configuration config = getResources().getConfiguration();
        Locale locale = AppCore.getInstance().getAppLocale();
        config.locale = locale;
        try {
            getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        } catch (Exception e) {

        }

    }

    protected void setupWindow() {
        supportRequestWindowFeature(10);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return false;
    }

    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        titleBar = findViewById(R.id.title_bar);
        // Title views are looked up only inside title_bar, so a layout without it leaves them
        // null, and backButton gets its click listener only if it was found.
        if (titleBar != null) {
            backButton = titleBar.findViewById(R.id.back);
            rightText = (TextView) titleBar.findViewById(R.id.right_text);
            titleText = (TextView) titleBar.findViewById(R.id.title);
            titleMoreView = (ImageView) titleBar.findViewById(R.id.top_more_title);
            titleProgress = (ProgressBar) titleBar.findViewById(R.id.right_progress);
        }
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        delegate.attachPaddingView();
    }

    protected void onBackClicked() {
        onBackPressed();
    }

    public void onBackPressed(View view) {
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ImageLoader.isPaused(this)) {
            ImageLoader.resumeRequests(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped when requests are already paused; the flag is cleared here so that one
        // transparent launch pauses requests only once.
        if (!ImageLoader.isPaused(this) && transparentTheme) {
            // a transparent-themed activity was started on top, pause image requests
            transparentTheme = false;
            ImageLoader.pauseRequests((Object) this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // check whether it is themed with transparent style
        applyActivityTheme(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        // check whether it is themed with transparent style
        applyActivityTheme(intent);
    }

    private void applyActivityTheme(Intent intent) {
        // Only explicit intents with a component are checked, and for others the flag keeps its
        // previous value. A match sets the flag, but a non-match does not clear it; only onPause
        // or a failed lookup does.
        ComponentName componentName = intent.getComponent();
        if (componentName != null) {
            PackageManager packageManager = getPackageManager();
            try {
                ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);
                final int[] themes = TRANSPARENT_THEMES;
                for (int t : themes) {
                    if (t == activityInfo.theme) {
                        transparentTheme = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                transparentTheme = false;
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super.onKeyUp still runs afterwards, so posting the event adds to normal back handling
        // rather than replacing it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PageFragment.KeyCodeEvent keyCodeEvent = new PageFragment.KeyCodeEvent();
            keyCodeEvent.pressed = true;
            EventBus.getDefault().post(keyCodeEvent);
        }
        return super.onKeyUp(keyCode, event);
    }
}
