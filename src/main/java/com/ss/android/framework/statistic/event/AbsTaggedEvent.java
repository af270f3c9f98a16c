/*
 * Base for v3 tagged events, which go only to the app log on channel 1. The constructor sets a
 * staging flag, serialized as "_staging_flag", when the tag name is in a fixed core set and the
 * new-app-log config equals 1. The inherited combine methods are final and blocked, and the V3
 * variants call the parent versions instead.
 */
package com.ss.android.framework.statistic.event;

import com.google.gson.annotations.SerializedName;
import com.ss.android.framework.applog.AppLogConfigModel;
import com.ss.android.utils.kit.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public abstract class AbsTaggedEvent extends BaseEvent {
    @SerializedName("_local_test_v1_origin")
    public String mLocalTestV1Origin;

    @SerializedName("_staging_flag")
    public Integer mStagingFlag;

    /**
     * Transient, so Gson leaves it out of the serialized event.
     */
    public transient BaseEvent mOriginEvent;

    public AbsTaggedEvent() {
        // getTagName runs here before any subclass fields are assigned, so a tag read from a
        // subclass field is still null at this point and the flag stays null.
        mStagingFlag = isStaging() ? 1 : null;
    }

    @Override
    public String getCategory() {
        return "AppLog";
    }

    @Override
    public int getAppLogChannel() {
        return 1;
    }

    @Override
    @Deprecated
    public final void mergeArticleParamsToViewWithPrefix(ObservableEvent unionEvent, boolean prefix) {
        // Final and throwing, so no subclass can merge article params through this path.
        throw new RuntimeException("Don't call this method");
    }

    @Override
    @Deprecated
    public final void combineEvent(ObservableEvent... unionEvents) {

    }

    @Override
    @Deprecated
    public final void combineJsonObject(JSONObject... jsonObjects) {

    }

    @Override
    @Deprecated
    public final void combineJsonObject(String jsonString) {

    }

    @Override
    @Deprecated
    public final void combineMap(Map<String, ?> map) {

    }

    public void combineJsonObjectV3(JSONObject... jsonObjects) {
        super.combineJsonObject(jsonObjects);
    }

    public void combineEventV3(ObservableEvent... unionEvents) {
        super.combineEvent(unionEvents);
    }

    public void combineMapV3(Map<String, Object> map) {
        super.combineMap(map);
    }

    public void combineJsonObjectV3(String jsonString) {
        super.combineJsonObject(jsonString);
    }

    public final boolean isStaging() {

        Logger.d("AbsTaggedEventV3", "isStaging: " + getTagName() + " " + (sCoreEvent.contains(getTagName())));
        // True only when the tag is in sCoreEvent and useNewAppLog equals 1.
        return sCoreEvent.contains(this.getTagName()) && AppLogConfigModel.getInstance().useNewAppLog.get() == 1;
    }

    /**
     * Filled by the static block during class initialization, before any constructor calls
     * isStaging.
     */
    private static final Set<String> sCoreEvent = new HashSet<>();

    static {
        sCoreEvent.addAll(Arrays.asList("article_comment_area_stay", "category_refresh", "detail_mode_click", "enter_category", "enter_launch", "enter_tab", "gif_load", "gif_over", "gif_over_slice", "gif_play", "go_detail", "group_click", "group_impression", "push_click", "push_filter", "push_receive", "push_show", "rt_bury", "rt_cancel_bury", "rt_cancel_like", "rt_comment_like", "rt_comment_post_comment", "rt_dislike", "rt_dislike_author", "rt_favourite", "rt_follow", "rt_like", "rt_post_comment", "rt_report", "rt_share_to_platform", "rt_unfavourite", "rt_unfollow", "rt_write_comment", "stay_category", "stay_page", "video_auto_over", "video_auto_play", "video_cancel", "video_error", "video_fullscreen", "video_load", "video_over", "video_over_slice", "video_play"));
    }
}
