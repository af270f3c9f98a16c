/*
 * Shows one subscribe source: a title bar with the source's name, icon and follow button, above a
 * detail fragment built from the same intent data. The data JSON in the intent supplies the id,
 * title, image and description, and an unparsable or non-positive id finishes the activity. A tap
 * on follow flips the state through the shared SubscribeManager before sending the action, reverts
 * the button if the request fails, and reports follow or unfollow events merged with the ext_json
 * and source-view fields. The activity registers as a change listener in initViews and unregisters
 * in onDestroy; pause and back go to the shared video player.
 */
package com.ss.android.application.article.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.mainpage.ContainerProvider;
import com.ss.android.application.app.nativeprofile.follow.FollowRequester;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class SubscribeSourceDetailActivity extends AbsSlideBackActivity implements ContainerProvider,
        SubscribeManager.SubscribeChangeListener {

    /////////////////////////////////////////////////////////////////////// 成员变量 ////////////////////////////////////////////////////////////////////

    private LinearLayout titleLayout;
    private TextView titleView;
    private TextView followButton;
    private SSImageView iconView;
    /**
     * Parsed from category_parameter in the data JSON. It stays 0 if parsing fails.
     */
    private long sourceId;
    /**
     * The last state passed to setTitleVisible, used to skip repeated animations.
     */
    private boolean titleVisible;
    /**
     * Icon URL from the data JSON, also used as the icon of the source sent in follow actions.
     */
    private String titleImage;
    private String title;
    private String description;
    private SubscribeManager followManager;
    /**
     * Handed to SubscribeManager with each follow or unfollow action.
     */
    private ActionSender batchActionHelper;
    /**
     * Raw ext_json extra that buildExtEvent merges into every subscribe event. It is null when the
     * extra is absent.
     */
    private String extJson;

    /////////////////////////////////////////////////////////////////////// 生命周期方法 ////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The follow and unfollow events read this value back as their source field.
        eventParamHelper.putObject("follow_position", "source_page");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.subscribe_source_detail_activity;
    }

    @Override
    protected void initViews() {
        super.initViews();
        batchActionHelper = new ActionSender(this, AppCore.getInstance());
        followManager = SubscribeManager.getInstance();
        // Removed again in onDestroy. While registered, onSubscribeChanged keeps the button in
        // step with changes made through the manager.
        followManager.addListener(this);

        rootView = findViewById(R.id.root_view);
        titleLayout = (LinearLayout) findViewById(R.id.subscribe_source_title_layout);
        titleView = (TextView) findViewById(R.id.subscribe_source_title);
        iconView = (SSImageView) findViewById(R.id.subscribe_source_icon);
        followButton = (TextView) findViewById(R.id.follow_btn);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until the result callback enables it again, so a
                // second tap cannot start another toggle while one is pending.
                v.setEnabled(false);
                final boolean shouldSubscribe = !followManager.isSubscribed(sourceId);
                // The button shows the new state before the request finishes.
                SubscribeSourceDetailActivity.this.updateFollowButton(shouldSubscribe);

                SubscribeSource source = new SubscribeSource();
                source.setDescription(description);
                source.setIconUrl(titleImage);
                source.setSourceId(sourceId);
                source.setSourceName(title);

                // The manager's local state is updated before the network action is sent.
                if (shouldSubscribe) {
                    followManager.subscribeSource(source, true);
                } else {
                    followManager.unsubscribeSource(sourceId, true);
                }
                SubscribeManager.getInstance().sendSubscribeAction(batchActionHelper, shouldSubscribe, source, new SubscribeManager.SubscribeResultCallback() {
                    @Override
                    public void onSubscribeResult(boolean success, long followId, boolean subscribed) {
                        followButton.setEnabled(true);
                        if (!success) {
                            // On failure the button goes back to the state it had before the tap.
                            SubscribeSourceDetailActivity.this.updateFollowButton(shouldSubscribe ? false : true);
                        }
                    }
                });

                Map<String, Object> extraParams = new HashMap<>();

                FollowRequester.reportArticleEvent(getEventParamHelper(), null,
                        "0", 0L, 0L, null);

                // Log data built from the same null and zero values is merged into the follow or
                // unfollow event below.
                String logPbJson = FollowRequester.buildEventJson(null, "0", 0L, 0L, null);

                if (shouldSubscribe) {
                    ArticleEvents.SubscribeSourceFollow event = new ArticleEvents.SubscribeSourceFollow();
                    event.mSubscribeSourceId = String.valueOf(sourceId);
                    // Reads back the follow_position value stored in onCreate.
                    event.mSource = (String) eventParamHelper.getParam("follow_position", 2);
                    event.combineJsonObject(logPbJson);
                    // Each event is reported twice: once through sendStatistic, merged with the
                    // subscribe context, and once in its v3 form.
                    sendStatistic(event, extraParams);
                    EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParamHelper));
                } else {
                    ArticleEvents.SubscribeSourceUnfollow event = new ArticleEvents.SubscribeSourceUnfollow();
                    event.mSubscribeSourceId = String.valueOf(sourceId);
                    event.mSource = (String) eventParamHelper.getParam("follow_position", 2);
                    event.combineJsonObject(logPbJson);
                    sendStatistic(event, extraParams);
                    EventReporter.report(BaseApplication.getInstance(), event.toV3(eventParamHelper));
                }

            }
        });

        String category = null;
        String data = null;
        Intent intent = getIntent();
        if (intent != null) {
            category = intent.getStringExtra("category");
            data = intent.getStringExtra("data");
            try {
                JSONObject object = new JSONObject(data);
                // An empty or non-numeric category_parameter makes Long.valueOf throw, and the
                // catch turns that into finish.
                sourceId = Long.valueOf(object.optString("category_parameter"));
                titleImage = object.optString("title_image");
                title = object.optString("title");
                description = object.optString("description");

                // finish only schedules the close and execution continues, so the button, title
                // and fragment are still set up for a zero or negative id.
                if (sourceId <= 0) {
                    finish();
                }
                //设置初始化状态
                updateFollowButton(followManager.isSubscribed(sourceId));
            } catch (Exception e) {
                finish();
            }
            // Read even when the data JSON failed to parse.
            extJson = intent.getStringExtra("ext_json");
        }
        // optString returns an empty string for a missing key, so an absent title or image leaves
        // the view's default content.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(titleImage)){
            ImageLoader.loadImage(this, titleImage, iconView, 4, 0, R.drawable.ic_pgc_empty);
        }

        Bundle b = new Bundle();
        b.putString("category", category);
        // The fragment gets the id as a string, which is "0" if parsing failed.
        b.putString("category_parameter", String.valueOf(sourceId));
        b.putString("data", data);

        SubscribeSourceDetailFragment fragment = new SubscribeSourceDetailFragment();
        fragment.setArguments(b);

        getSupportFragmentManager().beginTransaction().replace(com.ss.android.media.R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Sets text, selected state, text color and leading icon together. A selected button shows the
     * following text in the channel text color with style 0; an unselected one shows the follow
     * text in white with the follow icon style.
     */
    private void updateFollowButton(boolean isSelected) {
        if (followButton != null) {
            followButton.setText(isSelected ? com.ss.android.ad.R.string.subscribe_following
                    : com.ss.android.ad.R.string.subscribe_follow);
            followButton.setSelected(isSelected);
            // Reads back the selected state set just above, so the color and icon always match the
            // text.
            followButton.setTextColor(ContextCompat.getColor(this, followButton.isSelected() ? R.color
                    .channels_text_color : com.ss.android.uilib.R.color.white));
            followButton.setCompoundDrawablesWithIntrinsicBounds(IconDrawables.buildStyledIcon(this, followButton.isSelected() ? 0 : R.style
                    .FontIcon_IconFollow), null, null, null);
        }
    }

    public void setTitleVisible(boolean titleVisible) {
        // An unchanged value returns early, so the slide animation runs only on a real change.
        if (titleVisible != this.titleVisible) {
            this.titleVisible = titleVisible;
            // show title block
            Animation anim = titleVisible ? AnimationUtils.loadAnimation(this, R.anim.detail_title_slide_in) :
                    AnimationUtils.loadAnimation(this, R.anim.detail_title_slide_out);
            titleLayout.startAnimation(anim);
            // Hiding uses INVISIBLE, so the title layout keeps its space in the layout.
            ViewUtils.setVisibility(titleLayout, titleVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the activity is finishing and followManager.isEmpty() is true, the category list is
        // refreshed.
        if (isFinishing() && followManager.isEmpty()) {
            CategoryManager.getInstance(this).refresh();
        }
    }

    /////////////////////////////////////////////////////////////////////// 重写父类方法 ////////////////////////////////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        followManager.removeListener(this);
    }

    @Override
    public void onSubscribeChanged(long sourceId, boolean subscribed) {
        // The id passed to the callback is ignored. The button is always recomputed for this
        // page's own sourceId field.
        SubscribeSourceDetailActivity.this.updateFollowButton(followManager.isSubscribed(this.sourceId));
    }

    @Override
    protected void onPause() {
        // A finishing page releases the shared player. Otherwise it only pauses the player for
        // this activity.
        if (isFinishing()) {
            VideoPlayerController2.getInstance().release(true);
        } else {
            VideoPlayerController2.getInstance().onPause(this);
        }
        super.onPause();
    }

    /////////////////////////////////////////////////////////////////////// 统计 ////////////////////////////////////////////////////////////////////

    private void sendStatistic(BaseEvent event, Map<String, Object> extraParams) {
        // Adds the ext_json and source-view fields, then the caller's extra map, before reporting.
        event.combineEvent(buildSubscribeEvent());
        event.combineMap(extraParams);
        EventReporter.report(this, event);
    }

    /**
     * Video play events carry view fields and video over events carry source fields. Both name
     * this source with channel "72" and the id as the channel parameter.
     */
    public ObservableEvent buildSourceViewEvent(boolean video) {
        CombinableEvent sourceCombineEvent;
        if (video) {
            ArticleEvents.VideoPlayEventEmpty videoPlayEvent = new ArticleEvents.VideoPlayEventEmpty();
            sourceCombineEvent = videoPlayEvent;
            videoPlayEvent.mView = "Source Home Page";
            videoPlayEvent.mViewSourceId = sourceId;
            videoPlayEvent.mViewChannel = "72";
            videoPlayEvent.mViewChannelParameter = sourceId + "";
        } else {
            ArticleEvents.VideoOverEventEmpty videoOverEvent = new ArticleEvents.VideoOverEventEmpty();
            sourceCombineEvent = videoOverEvent;
            videoOverEvent.mSource = "Source Home Page";
            videoOverEvent.mSourceSourceId = sourceId;
            videoOverEvent.mSourceChannel = "72";
            videoOverEvent.mSourceChannelParameter = sourceId + "";
        }
        return sourceCombineEvent;
    }

    public ObservableEvent buildExtEvent() {
        ArticleEvents.VideoOverEventEmpty videoOverEvent = new ArticleEvents.VideoOverEventEmpty();
        // Wraps the raw ext_json in an otherwise empty event so it can be combined with other
        // events.
        videoOverEvent.combineJsonObject(extJson);
        return videoOverEvent;
    }

    public ObservableEvent buildSubscribeEvent() {
        ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
        ObservableEvent ext = buildExtEvent();
        // Subscribe events always use the video form of the source-view fields.
        ObservableEvent source = buildSourceViewEvent(true);
        logPbEvent.combineEvent(ext, source);
        return logPbEvent;
    }

    @Override
    public ViewGroup getContainerView() {
        return (ViewGroup) rootView;
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to handle back. Only when it returns false does the
        // activity go back.
        if (!VideoPlayerController2.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }
}
