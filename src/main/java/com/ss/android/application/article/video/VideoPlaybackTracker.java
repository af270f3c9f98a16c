/*
 * Turns the callbacks of one video playback into statistics events. Each listener method records
 * timestamps, counters or context, builds ArticleEvents events from that state, or both; each
 * event goes to the ArticleEventReporter held weakly since onArticleStatistics and, as a V3 event
 * built from the shared EventParams, to EventReporter. onArticleStatistics must come first, since
 * without a reporter every event is dropped while state still updates. Timestamps pair up across
 * calls: onPlayResumed and onUnsupported set the load and ready starts that onPlayStarted turns
 * into a load event, onPlayStarted and onPlayStopped accumulate watch time that onPlayPaused
 * reports, and onProgressUpdate opens a stall that onBufferProgress closes and counts.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.net.Uri;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.bytedance.framwork.core.monitor.MonitorReporter;
import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPlaybackTracker implements VideoPlaybackListener {

    private static final String TAG = VideoPlaybackTracker.class.getSimpleName();

    /**
     * Held weakly, so the tracker does not keep the reporter alive; every report path re-reads it
     * and skips the event when it is unset or collected.
     */
    private WeakReference<ArticleEventReporter> mPlayerRef;

    private Context mContext;
    //region fields
    private Article mArticle;
    private String mAutoType;

    /**
     * Watch time summed in milliseconds over start/stop spans; a start time of 0 means no span is
     * open.
     */
    private long mPlayDuration = 0; //ms
    private long mPlayStartTime = 0;

    /**
     * Same scheme as the play duration, but closed and reported slice by slice through onSeek.
     */
    private long mSwitchDuration = 0; //ms
    private long mSwitchStartTime = 0;

    /**
     * Set by onPlayResumed and onUnsupported respectively; 0 means unset, and both must be
     * non-zero for onPlayStarted to send the load event.
     */
    private long mLoadStartTime = 0; //ms
    private long mReadyStartTime = 0; //ms

    /**
     * Last value passed to onPlayFailed; its host goes into the load event and the whole string
     * into the common parameters.
     */
    private String mLeechUrl;

    private boolean mAutoPlay = false;
    private boolean mAutoReleech = false;

    private String mPlayerName;

    /**
     * Stays -1 until onDurationChanged; only 0, 1 and 2 map to a player name.
     */
    private int mPlayerType = -1;
    private int mRemainLength;
    /**
     * Pending stall context from onProgressUpdate; a start time of 0 means no stall is open, and a
     * source of -1 means none was recorded.
     */
    private long mStallStartTime = 0; //ms
    private int mStallReason = 0;
    private int mStallSource = -1; //-1, 0, 1, 2
    private int mStallLastPosition = -1;
    private boolean mHitCache = false;

    private String mVideoSite;
    private double mCurrentSpeed = 0;

    private String mVideoType;

    /**
     * Size of the article's video URL list, or 0 when the article, its video or the list is
     * missing.
     */
    private int mMultiUrlCount = 0;
    private EventParams mStatsSender;
    /**
     * Per-source stall counts, raised by onBufferProgress and flushed by sendStallSummary; once
     * mStallReported is true, no later summary is sent by this tracker.
     */
    private int mStallCount = 0;
    private int mStallCountBySeek = 0;
    private int mStallCountByLastPosition = 0;
    private boolean mStallReported = false;
    //endregion

    protected VideoPlaybackTracker(Context context, String playerName, String videoSite, String videoType) {
        // Keeps the application context rather than the one passed in.
        mContext= context.getApplicationContext();
        mPlayerName = playerName;
        mVideoSite = videoSite;
        mVideoType = videoType;
    }

    //region listener
    public static VideoPlaybackListener create(Context context, String playerName, String videoSite, String videoType){
        // Returns the tracker typed as the listener interface, since the constructor is protected.
        return new VideoPlaybackTracker(context, playerName, videoSite, videoType);
    }

    @Override
    public void onArticleStatistics(ArticleEventReporter reporter, Article article,
                                    EventParams eventParams) {
        // A null reporter leaves all earlier state in place, including any reporter set before.
        if(reporter!=null){
            mPlayerRef = new WeakReference<ArticleEventReporter>(reporter);
            mArticle = article;
            mStatsSender = eventParams;
            // For example, a video with three URLs gives 3; the count is written into the shared
            // EventParams and repeated in every common parameter map.
            mMultiUrlCount = mArticle != null && mArticle.mVideo != null && mArticle.mVideo.urlList != null ? mArticle.mVideo.urlList.size() : 0;
            mStatsSender.putInt("multiple_url_count", mMultiUrlCount);
        }
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        ArticleEventReporter reporter = null;
        if (mPlayerRef != null){
            reporter = mPlayerRef.get();
        }
        if(reporter!=null) {
            ArticleEvents.VideoFullscreen event = new ArticleEvents.VideoFullscreen();
            event.mVideoPlayMode = fullscreen ? "Fullscreen" : "Normal";
            event.mVideoPlayerType = mPlayerName;
            event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
            event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
            reporter.reportArticleEvent(event, mArticle, null);
            EventReporter.report(mContext, event.toV3Event(mStatsSender));
        }
        Logger.d(TAG, "onFullscreen... " + (fullscreen ? "on" : "off"));
    }

    @Override
    public void onUnsupported(String leechResult) {
        Logger.d(TAG, "onVideoStarted...");
        // Marks the ready start for the load event that onPlayStarted may send next.
        mReadyStartTime = System.currentTimeMillis();

        ArticleEventReporter reporter = null;
        if (mPlayerRef != null){
            reporter = mPlayerRef.get();
        }
        if(reporter!=null) {
            ArticleEvents.VideoPlay event = new ArticleEvents.VideoPlay();
            event.combineMap(buildCommonParams());
            event.mAutoPlay = mAutoPlay;
            event.mPreLeechHit = leechResult;
            event.mVideoPlayerType = mPlayerName;
            event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
            event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
            reporter.reportArticleEvent(event, mArticle, null);
            EventReporter.report(mContext, event.toV3Event(mStatsSender));
        }
    }

    @Override
    public void onPlayStarted() {
        mPlayStartTime = System.currentTimeMillis();
        mSwitchStartTime = System.currentTimeMillis();

        // Both starts must be set, and sendLoadFinished zeroes them, so the load event goes out at
        // most once per resume/ready pair. Example: resumed at 1000 ms, ready at 1400 ms and
        // started at 2000 ms gives a load time of about 1.0 s and a ready time of about 0.6 s.
        if (mLoadStartTime > 0 && mReadyStartTime > 0) {
            sendLoadFinished();
        }
        Logger.d(TAG, "onPlaying");
    }

    @Override
    public void onPlayFailed(String leechResult){
        // Only stored here; later load events and common parameters read it.
        mLeechUrl = leechResult;
    }

    @Override
    public void onPlayStopped() {
        // Closes both the play span and the slice span; neither is reported here, they wait for
        // onPlayPaused or onSeek.
        addPlayDuration();
        addSwitchDuration();
        Logger.d(TAG, "onPause");
    }

    @Override
    public void onVideoPlay(String errorCode, String errorMsg, float duration, boolean open_url_invoked) {
        ArticleEventReporter reporter = null;
        if (mPlayerRef != null){
            reporter = mPlayerRef.get();
        }

        // Clearing both starts before reporting means a later onPlayStarted sends no load event
        // for this attempt.
        mReadyStartTime = 0;
        mLoadStartTime = 0;

        if (reporter != null) {
            ArticleEvents.VideoError event = new ArticleEvents.VideoError();
            event.combineMap(buildCommonParams());
            event.mErrorCode = errorCode;
            event.mErrorSubCode = errorMsg;

            event.mVideoPlayerType = mPlayerName;
            event.mSuccessiveDegrade = open_url_invoked ? 1 : 0;

            // A negative position is reported as 0.
            event.mVideoEndPosition = Math.max(0, duration);
            event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
            event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();

            reporter.reportArticleEvent(event, mArticle, null);
            EventReporter.report(mContext, event.toV3Event(mStatsSender));
            // The player option queue is sent only when AppCore's queue mode equals 2; the same
            // check follows the over and cancel events.
            if  (AppCore.getInstance().getVideoPlayQueueMode() == 2) {
                JSONArray playQueue = PlayerSelector.getInstance().getPlayerOptions();
                if (playQueue != null && playQueue.length() > 0) {
                    sendPlayQueue(playQueue);
                }
            }
        }
    }


    @Override
    public void onPlayPaused(int percent) {
        // Adds any open span first. Example: started at 0, stopped at 4000, restarted at 10000 and
        // paused here at 13000 gives 7000 ms, reported as 7.0.
        addPlayDuration();
        // Zero total time sends nothing, but the totals are still reset below.
        if (mPlayDuration > 0) {
            float playDuration = mPlayDuration / 1000f;

            ArticleEventReporter reporter = null;
            if (mPlayerRef != null){
                reporter = mPlayerRef.get();
            }
            if(reporter!=null) {
                ArticleEvents.VideoOver event = new ArticleEvents.VideoOver();
                event.combineMap(buildCommonParams());
                event.mAutoPlay = mAutoPlay;
                event.mVideoPlayDuration = Math.max(0, playDuration);
                event.mVideoPlayerType = mPlayerName;
                event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
                event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
                event.percent = percent;

                reporter.reportArticleEvent(event, mArticle, null);
                EventReporter.report(mContext, event.toV3Event(mStatsSender));

                if  (AppCore.getInstance().getVideoPlayQueueMode() == 2) {
                    JSONArray playQueue = PlayerSelector.getInstance().getPlayerOptions();
                    if (playQueue != null && playQueue.length() > 0) {
                        sendPlayQueue(playQueue);
                    }
                }
            }
            Logger.d(TAG, "sendVideoOverEvent, duration = " + playDuration);
        }
        // Reset so the next start counts from zero.
        mPlayDuration = 0;
        mPlayStartTime = 0;

        // A pause also closes and reports the current slice, then flushes the stall counts, in
        // that order.
        onSeek(percent);
        sendStallSummary();
    }

    private void sendStallSummary() {
        // Sent at most once per tracker. The counters are reset even when the reporter is gone,
        // but then mStallReported stays false, so later stalls can still be summarised.
        if (!mStallReported && ((mStallCount > 0 || mStallCountBySeek > 0 || mStallCountByLastPosition > 0))) {
            ArticleEventReporter reporter = null;
            if (mPlayerRef != null){
                reporter = mPlayerRef.get();
            }
            if(reporter!=null) {
                ArticleEvents.VideoStallUnique event = new ArticleEvents.VideoStallUnique();
                event.combineMap(buildCommonParams());
                event.mVideoPlayerType = mPlayerName;
                event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
                event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
                event.mStallCount = mStallCount;
                event.mStallCountBySeek = mStallCountBySeek;
                event.mStallCountByLastPosition = mStallCountByLastPosition;
                reporter.reportArticleEvent(event, mArticle, null);
                EventReporter.report(mContext, event.toV3Event(mStatsSender));
                mStallReported = true;
            }
            mStallCount = 0;
            mStallCountBySeek = 0;
            mStallCountByLastPosition = 0;
        }
    }

    @Override
    public void onSeek(int percent) {
        addSwitchDuration();
        // Zero slice time sends nothing, for example a second seek with no onPlayStarted since the
        // first.
        if (mSwitchDuration > 0) {
            float switchDuration = mSwitchDuration / 1000f;

            ArticleEventReporter reporter = null;
            if (mPlayerRef != null){
                reporter = mPlayerRef.get();
            }
            if(reporter!=null) {
                ArticleEvents.VideoOverSlice event = new ArticleEvents.VideoOverSlice();
                event.combineMap(buildCommonParams());
                event.mVideoPlayDuration = Math.max(0, switchDuration);
                event.mVideoPlayerType = mPlayerName;
                event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
                event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
                event.percent = percent;

                reporter.reportArticleEvent(event, mArticle, null);
                EventReporter.report(mContext, event.toV3Event(mStatsSender));
            }
            Logger.d(TAG, "sendVideoSwitchEvent, duration = " + switchDuration);
        }
        mSwitchDuration = 0;
        mSwitchStartTime = 0;
    }

    @Override
    public void onPlayResumed() {
        Logger.d(TAG, "startLoad...");
        // Starts the load timer that onPlayStarted or onFinish reads.
        mLoadStartTime = System.currentTimeMillis();
    }

    /**
     * 视频打点
     */
    public void sendLoadFinished() {
        // Neither start is checked for zero here, unlike in onFinish; onPlayStarted calls this
        // only once both are set.
        double duration = (System.currentTimeMillis() - mLoadStartTime) / 1000.0;
        mLoadStartTime = 0;

        double readyDuration = (System.currentTimeMillis() - mReadyStartTime) / 1000.0;
        mReadyStartTime = 0;

        Logger.d(TAG, "finishLoad...Video Load Time:" + duration + " Ready Time:" + readyDuration);

        ArticleEventReporter reporter = null;
        if (mPlayerRef != null){
            reporter = mPlayerRef.get();
        }
        if(reporter!=null) {
            ArticleEvents.VideoLoad event = new ArticleEvents.VideoLoad();
            event.combineMap(buildCommonParams());
            event.mVideoType = mPlayerName;
            event.mVideoLoadTime = duration;
            event.mVideoReadyTime = readyDuration;

            if (mCurrentSpeed > 0) {
                event.mCurrentSpeed = mCurrentSpeed;
                mCurrentSpeed = 0;
            }

            event.mHitCache = mHitCache;
            event.mRemainLength = mRemainLength;

            // A null or empty leech URL gives the host UNKNOWN; otherwise the parsed host is used,
            // which is null for a string that has no host part.
            if (!TextUtils.isEmpty(mLeechUrl)) {
                Uri uri = Uri.parse(mLeechUrl);
                event.mHttpHost = uri.getHost();
            }else{
                event.mHttpHost = "UNKNOWN";
            }
            event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
            event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();

            reporter.reportArticleEvent(event, mArticle, null);
            // The V3 event is mirrored to the monitor only when toV3 returns a VideoLoadEvent.
            AbsTaggedEvent videoLoadV3Event = event.toV3(mStatsSender);
            EventReporter.report(mContext, videoLoadV3Event);
            if (videoLoadV3Event instanceof StatEventLabels.VideoLoadEvent) {
                reportMonitor(((StatEventLabels.VideoLoadEvent)videoLoadV3Event));
            }
        }
    }

    /**
     * Copies selected load fields into a JSON object for MonitorReporter under the event's tag
     * name; any Throwable, including a JSONException, is logged to Crashlytics rather than thrown.
     */
    private void reportMonitor(StatEventLabels.VideoLoadEvent event) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("hit_cache", event.mHitCache);
            jsonObject.put("remain_length", event.mRemainLength);
            jsonObject.put("video_load_time", event.mVideoLoadTime);
            jsonObject.put("video_ready_time", event.mVideoReadyTime);
            jsonObject.put("video_cache_size", event.mVideoCacheSize);
            jsonObject.put("video_player_type", event.mVideoPlayerType);
            jsonObject.put("video_cache_switch", event.mVideoCacheSwitch);
            MonitorReporter.reportEvent(event.getTagName(), jsonObject, null);
        } catch (Throwable t) {
            Crashlytics.logException(t);
        }
    }


    /**
     * Reports a cancel event with load and ready times measured from the stored timestamps (0 for
     * one not set), then zeroes both timestamps.
     */
    @Override
    public void onFinish() {
        Logger.d(TAG, "sendVideoCancel...");

        //track
        double duration = mLoadStartTime > 0 ? (System.currentTimeMillis() - mLoadStartTime) / 1000.0 : 0;
        mLoadStartTime = 0;

        double readyDuration = mReadyStartTime > 0 ? (System.currentTimeMillis() - mReadyStartTime) / 1000.0 : 0;
        mReadyStartTime = 0;

        ArticleEventReporter reporter = null;
        if (mPlayerRef != null){
            reporter = mPlayerRef.get();
        }
        if(reporter!=null) {
            ArticleEvents.VideoCancel event = new ArticleEvents.VideoCancel();
            event.combineMap(buildCommonParams());

            event.mVideoPlayType = mPlayerName;
            event.mVideoLoadTime = duration;
            event.mVideoReadyTime = readyDuration;

            reporter.reportArticleEvent(event, mArticle, null);
            EventReporter.report(mContext, event.toV3(mStatsSender));
            if  (AppCore.getInstance().getVideoPlayQueueMode() == 2) {
                JSONArray playQueue = PlayerSelector.getInstance().getPlayerOptions();
                if (playQueue != null && playQueue.length() > 0) {
                    sendPlayQueue(playQueue);
                }
            }
        }
    }

    /**
     * Each array element is sent as its own event on the video_playq channel. getJSONObject throws
     * on an element that is not an object, which ends the loop with the earlier elements already
     * sent.
     */
    private void sendPlayQueue(JSONArray playQueue) {
        try {
            if (null != playQueue && playQueue.length() > 0) {
                for (int i = 0; i < playQueue.length(); i++) {
                    JSONObject obj = playQueue.getJSONObject(i);
                    StatisticManager.sendByChannel(mContext, "video_playq", obj);
                }
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean autoPlay, String autoType) {
        // Read by buildCommonParams, where autoType appears only while autoPlay is true.
        mAutoPlay = autoPlay;
        mAutoType = autoType;
    }

    @Override
    public void onProgressUpdate(int uiPercent, int play_action, int lastProgress) {
        // A second call before onBufferProgress overwrites the pending stall, so only the latest
        // start is timed.
        mStallStartTime = System.currentTimeMillis();
        mStallReason = uiPercent;
        mStallSource = play_action;
        mStallLastPosition = lastProgress;
    }

    @Override
    public void onBufferProgress(int percent) {
        // Does nothing unless a stall is open. Example: a stall opened at 10000 ms and a buffer
        // update at 12500 ms gives 2.5 s.
        if (mStallStartTime > 0) {
            double stallDuration = (System.currentTimeMillis() - mStallStartTime) / 1000.0;
            sendStallEvent(percent, stallDuration, mStallReason, mStallLastPosition);
            // The recorded source picks which counter grows; any other source, such as -1, is
            // reported but not counted.
            if (mStallSource == 0) {
                mStallCount += 1;
            } else if (mStallSource == 1) {
                mStallCountBySeek += 1;
            } else if (mStallSource == 2) {
                mStallCountByLastPosition += 1;
            }
            // Resetting to these values closes the stall, so later buffer updates are not reported
            // again.
            mStallStartTime = 0;
            mStallReason = 0;
            mStallSource = -1;
            mStallLastPosition = -1;
        }
    }

    @Override
    /**
     * 1 IJKPLAYER_TYPE
     * 0 NATIVE_PLAYER_TYPE
     * 2 SDK_PLAYER_TYPE
     */
    public void onDurationChanged(int playerType) {
        // The type is kept even when mStatsSender is null, so buildCommonParams can still use it.
        mPlayerType = playerType;
        // Writing into the shared EventParams puts the name into every later V3 event built from
        // it; a type outside 0 to 2 writes nothing.
        if (mStatsSender != null && mPlayerType >= 0) {
            String playerTypeStr = null;
            if (mPlayerType == 0) {
                playerTypeStr = "Android";
            } else if (mPlayerType == 1) {
                playerTypeStr = "IJKPLAYER";
            } else if (mPlayerType == 2) {
                playerTypeStr = "TTVideo";
            }
            if (!StringUtils.isEmpty(playerTypeStr)) {
                mStatsSender.putString("media_player_type", playerTypeStr);
            }
        }
    }

    @Override
    public void onSeekState(boolean hit, int remainLength) {
        // Stored for the next load event.
        mHitCache = hit;
        mRemainLength = remainLength;
    }
    //endregion

    //region internal
    private void sendStallEvent(int result, double stallDuration, long totalStallDuration, int stallLastPosition) {
        ArticleEventReporter reporter = null;
        if (mPlayerRef != null){
            reporter = mPlayerRef.get();
        }
        if(reporter!=null) {
            ArticleEvents.VideoStall event = new ArticleEvents.VideoStall();
            event.combineMap(buildCommonParams());
            event.mVideoPlayerType = mPlayerName;
            event.mVideoCacheSwitch = AppCore.getInstance().isVideoCacheSwitch() ? "ON" : "OFF";
            event.mVideoCacheSize = AppCore.getInstance().getVideoCacheMaxSize();
            // A result other than 0, 1 or 2 leaves the result field unset.
            if (result == 1) {
                event.mStallResult = "Cancel";
            } else if (result == 0) {
                event.mStallResult = "Ready";
            } else if (result == 2) {
                event.mStallResult = "Fail";
            }
            if (mCurrentSpeed > 0) {
                event.mCurrentSpeed = mCurrentSpeed;
                mCurrentSpeed = 0;
            }
            // Reads the pending stall source directly, so this must run before onBufferProgress
            // resets it.
            event.mBySeek = mStallSource == 1;
            // -1 is the reset value meaning no recorded position; the buffer type is left unset
            // then.
            if (stallLastPosition >= 0) {
                event.mBufferType = stallLastPosition;
            }
            event.mStallDuration = stallDuration;
            event.mStallTime = totalStallDuration;

            reporter.reportArticleEvent(event, mArticle, null);
            EventReporter.report(mContext, event.toV3(mStatsSender));
        }

    }

    private void addPlayDuration() {
        // A start time of 0 means no span is open, so a repeated stop adds nothing twice.
        if (mPlayStartTime > 0) {
            mPlayDuration += (System.currentTimeMillis() - mPlayStartTime);
            mPlayStartTime = 0;
            Logger.d(TAG, "addPlayDuration, duration = " + (mPlayDuration/1000f));
        }
    }

    private void addSwitchDuration() {
        if (mSwitchStartTime > 0) {
            mSwitchDuration += (System.currentTimeMillis() - mSwitchStartTime);
            mSwitchStartTime = 0;
            Logger.d(TAG, "addSwitchPlayDuration, duration = " + (mSwitchDuration/1000f));
        }
    }

    // region construction
    /**
     * 公共事件参数
     * eg: autoplay、video_type、Article Video Duration、autotype、Auto Releech、Media Player Type、
     * Leech Url、Video Site、multiple_url_count
     */
    private Map<String, Object> buildCommonParams() {
        // A new map is built on every call, so its values reflect the tracker's state at that
        // moment.
        Map<String, Object> params = new ArrayMap<>();
        params.put("autoplay", mAutoPlay ? 1 : 0);
        params.put("video_type", mVideoType);
        // Falls back to 0.0 when the article or its video is missing.
        params.put("Article Video Duration", (mArticle != null && mArticle.mVideo != null ? mArticle.mVideo.duration : 0.0));
        if (mAutoPlay) {
            params.put("autotype", mAutoType);
        }
        if(mAutoReleech){
            params.put("Auto Releech", 1);
        }

        // Same name mapping as in onDurationChanged; a change to one should be made in both.
        if (mPlayerType >= 0) {
            String playerTypeStr = null;
            if (mPlayerType == 0) {
                playerTypeStr = "Android";
            } else if (mPlayerType == 1) {
                playerTypeStr = "IJKPLAYER";
            } else if (mPlayerType == 2) {
                playerTypeStr = "TTVideo";
            }
            if (!StringUtils.isEmpty(playerTypeStr)) {
                params.put("Media Player Type", playerTypeStr);
            }
        }

        if (!StringUtils.isEmpty(mLeechUrl)) {
            params.put("Leech Url", mLeechUrl);
        }

        if (!StringUtils.isEmpty(mVideoSite)) {
            params.put("Video Site", mVideoSite);
        }

        params.put("multiple_url_count", mMultiUrlCount);

        return params;
    }

    //endregion
}
