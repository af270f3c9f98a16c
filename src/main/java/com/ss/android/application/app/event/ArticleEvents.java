/*
 * Defines the app's analytics event types as static nested classes of one container; most name
 * their event through getTagName and carry their payload in public fields whose Gson
 * @SerializedName keys become the reported keys. Many classes also override toV3, which builds a
 * separate AbsTaggedEvent. That method merges a parameter map drawn from an EventParams through
 * one of the EventParams2 fill helpers, copies or rescales selected fields, maps raw labels
 * through StatEventLabels lookup tables, and points mOriginEvent back at the source event.
 * Abstract bases such as ArticleEventBase, ArticleCommentBase, ArticleReportBase, PushEventBase
 * and LoginEventBase hold field sets shared by their subclasses. Fields are public and mostly left
 * unset by constructors, so a converter reads whatever values are present when it runs.
 */
package com.ss.android.application.app.event;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.AbsTaggedEvent;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.NamedTaggedEvent;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.event.StatEventLabels.*;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The outer class only groups the event types. Its nested classes are static, so any of them can
 * be created without an ArticleEvents instance. They can refer to one another regardless of
 * declaration order, as ArticleWriteCommentV3 does with ArticleCommentBase, which is declared far
 * below it.
 */
public class ArticleEvents extends StatisticEvents
{
  /**
   * Non-V3 article-click event with no fields of its own. Its payload is the group, class,
   * impression, view and source fields inherited from ArticleEventBase. ArticleClickNotification
   * reports under the same tag name with a different field set.
   */
  public static class ArticleClick extends ArticleEvents.ArticleEventBase
  {
    @Override
    public String getTagName()
    {
      return "Article Click";
    }
  }

  /**
   * Non-V3 stay event for the comment area. mStayTime is a whole number sent exactly as set, with
   * no unit conversion, unlike the V3 class below, which scales its value in toV3.
   */
  public static class ArticleCommentAreaStay extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Source Tab")
    public String mSourceTab;

    @SerializedName("Stay Time")
    public long mStayTime;

    @Override
    public String getTagName()
    {
      return "Article Comment Area Stay";
    }
  }

  /**
   * V3-capable counterpart of the comment-area stay event, sharing the "Article Comment Area Stay"
   * tag. It extends BaseEvent directly, so it carries none of the ArticleEventBase fields, only
   * the stay time and two counts.
   */
  public static class ArticleCommentAreaStayV3 extends BaseEvent
  {
    @SerializedName("Article Comment Stay Time")
    public double stayTime;
    @SerializedName("Article Comment Count")
    public int commentCount;
    @SerializedName("Article Comment Impr Count")
    public int imprCommentCount;

    @Override
    public String getTagName()
    {
      return "Article Comment Area Stay";
    }

    /**
     * Builds an ArticleCommentAreaStayStatEvent. Comment-stay parameters from eventParams are
     * merged first, then the two counts are copied and the stay time is multiplied by 1000: a
     * stayTime of 2.5 becomes a duration of 2500.0. The source event is linked through
     * mOriginEvent.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      ArticleCommentAreaStayStatEvent event = new ArticleCommentAreaStayStatEvent();
      event.combineMapV3(EventParams2.fillCommentStayParams(eventParams, null));
      event.commentCount = commentCount;
      event.commentImprCount = imprCommentCount;
      event.duration = stayTime * 1000;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Non-V3 undo of a comment like. mCommentId identifies the comment, and the article context
   * comes from the ArticleEventBase fields.
   */
  public static class ArticleCommentUndigg extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Comment ID")
    public String mCommentId;

    @Override
    public String getTagName()
    {
      return "Article Comment Undigg";
    }
  }

  public static class ArticleCommentDigg extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Comment ID")
    public String mCommentId;

    @Override
    public String getTagName()
    {
      return "Article Comment Digg";
    }
  }

  /**
   * Post-comment event whose V3 form depends on the comment level. Its tag name "Article Post
   * Comment" is shared with ArticlePostCommentLevel below.
   */
  public static class ArticlePostCommentRouted extends BaseEvent
  {
    @SerializedName("Level")
    public Integer mLevel;

    @Override
    public String getTagName()
    {
      return "Article Post Comment";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      AbsTaggedEvent event;
      // mLevel is an Integer and is unboxed by this comparison, so it must be set before toV3
      // runs; a null level throws NullPointerException. Level 0 yields an RtPostCommentStatEvent,
      // and any other value, for example 1, yields an RtCommentPostCommentStatEvent.
      if (this.mLevel == 0)
        event = new RtPostCommentStatEvent();
      else {
        event = new RtCommentPostCommentStatEvent();
      }
      // Comment parameters are merged after the class is chosen, so both branches receive the same
      // parameter set and differ only in event type.
      event.combineMapV3(EventParams2.fillCommentParams(eventParams, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Non-V3 post-comment event that carries the level alongside the ArticleEventBase fields. It has
   * no toV3 override, so its V3 form is whatever BaseEvent provides.
   */
  public static class ArticlePostCommentLevel extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Level")
    public Integer mLevel;

    @Override
    public String getTagName()
    {
      return "Article Post Comment";
    }
  }

  /**
   * Write-comment event with a V3 conversion. The level and comment ID come from
   * ArticleCommentBase, and the login state is captured once, when the object is constructed.
   */
  public static class ArticleWriteCommentV3 extends ArticleCommentBase
  {

    @SerializedName("login_status")
    public int mLoginStatus;

    public ArticleWriteCommentV3()
    {
      // Reads the login state from the SocialAccountManager singleton when the event object is
      // created: 1 when logged in and 0 otherwise. A login or logout between construction and
      // reporting does not change the value sent.
      this.mLoginStatus = SocialAccountManager.getInstance().isLoggedIn() ? 1 : 0;
    }

    @Override
    public String getTagName()
    {
      return "Article Write Comment";
    }

    /**
     * Produces an RtWriteCommentStatEvent from comment-action parameters, then copies the captured
     * login status and the inherited mLevel. This method does not copy mCommentId.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      RtWriteCommentStatEvent result = new RtWriteCommentStatEvent();
      result.combineMapV3(EventParams2.fillCommentActionParams(eventParams, null));
      result.mOriginEvent = this;
      result.loginStatus = this.mLoginStatus;
      result.level = this.mLevel;
      return result;
    }
  }

  /**
   * This event and the comment events after it, up to the first-one click, only name a tag. Their
   * Level and Comment ID payload comes from ArticleCommentBase, and none of them override toV3.
   */
  public static class ArticleCommentDetailShow extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Detail Show";
    }
  }

  public static class ArticleCommentWriteownClick extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Writeown Click";
    }
  }

  public static class ArticleCommentClickReply extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Click Reply";
    }
  }

  public static class ArticleCommentFirstoneClick extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Firstone Click";
    }
  }

  /**
   * Unlike the comment events around it, this top-reply click extends BaseEvent directly, so it
   * has no Level or Comment ID fields.
   */
  public static class ArticleCommentTopReplyClick extends BaseEvent
  {

    @Override
    public String getTagName()
    {
      return "Article Comment Top Reply Click";
    }
  }

  /**
   * V3-named undo of a comment like. Unlike ArticleCommentDiggV3 below, it does not override toV3,
   * so it relies on the conversion inherited from BaseEvent.
   */
  public static class ArticleCommentUndiggV3 extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Undigg";
    }
  }

  public static class ArticleCommentDiggV3 extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Digg";
    }

    /**
     * Wraps comment-action parameters in an RtCommentLikeStatEvent. This method does not copy the
     * inherited level and comment ID.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      AbsTaggedEvent event = new RtCommentLikeStatEvent();
      event.combineMapV3(EventParams2.fillCommentActionParams(eventParams, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class ArticleCommentDiggDetailShow extends ArticleEvents.ArticleCommentBase
  {
    @Override
    public String getTagName()
    {
      return "Article Comment Digg Detail Show";
    }
  }

  /**
   * Tag-only event that extends BaseEvent directly and declares no fields.
   */
  public static class CommentDiggDetail extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Comment Digg Detail";
    }
  }

  public static class ArticleCancelDigg extends ArticleEvents.ArticleEventBase
  {
    @Override
    public String getTagName()
    {
      return "Article Cancel Digg";
    }
  }

  public static class ArticleDigg extends ArticleEvents.ArticleEventBase
  {
    @Override
    public String getTagName()
    {
      return "Article Digg";
    }
  }

  /**
   * Article like event with a V3 conversion. The likeBy field is serialized in the non-V3 form,
   * while toV3 takes its like_by value from eventParams instead of from this field.
   */
  public static class ArticleDiggV3 extends BaseEvent
  {

    @SerializedName("like_by")
    public String likeBy;

    @Override
    public String getTagName()
    {
      return "Article Digg";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      AbsTaggedEvent event = new RtLikeStatEvent();
      // The map returned by fillActionParams is changed in place. like_by is written into it from
      // a typed String lookup on eventParams, replacing any like_by entry the helper already put
      // there, and then the whole map is merged into the RtLikeStatEvent.
      Map statMap = EventParams2.fillActionParams(eventParams, null);
      statMap.put("like_by", eventParams.getTypedParam(String.class, "like_by", 2));
      event.combineMapV3(statMap);
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class ArticleCommentCellClick extends ArticleCommentBase {
    @Override
    public String getTagName() {
      return "Article Comment Cell Click";
    }
  }

  /**
   * Non-V3 write-comment event. level is a primitive int here, so an unset level is reported as 0,
   * and position is a free-form string.
   */
  public static class ArticleWriteComment extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Level")
    public int level;

    @SerializedName("position")
    public String position;

    @Override
    public String getTagName()
    {
      return "Article Write Comment";
    }
  }

  public static class ArticleCancelBury extends ArticleEvents.ArticleEventBase
  {
    @Override
    public String getTagName()
    {
      return "Article Cancel Bury";
    }
  }

  /**
   * V3 cancel-bury event: action parameters only, wrapped in an RtCancelBuryStatEvent.
   */
  public static class ArticleCancelBuryV3 extends BaseEvent
  {

    @Override
    public String getTagName()
    {
      return "Article Cancel Bury";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      AbsTaggedEvent event = new RtCancelBuryStatEvent();
      event.combineMapV3(EventParams2.fillActionParams(eventParams, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Cancel-like event. After the action parameters are merged, count is copied into the
   * RtCancelLikeStatEvent; an unset count is 0.
   */
  public static class ArticleCancelDiggV3 extends BaseEvent
  {

    @SerializedName("count")
    public int count;

    @Override
    public String getTagName()
    {
      return "Article Cancel Digg";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      RtCancelLikeStatEvent event = new RtCancelLikeStatEvent();
      event.combineMapV3(EventParams2.fillActionParams(eventParams, null));
      event.count = this.count;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * V3 bury event, built the same way as the cancel-bury conversion but as an RtBuryStatEvent.
   */
  public static class ArticleBuryV3 extends BaseEvent
  {

    @Override
    public String getTagName()
    {
      return "Article Bury";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      AbsTaggedEvent event = new RtBuryStatEvent();
      event.combineMapV3(EventParams2.fillActionParams(eventParams, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class ArticleBury extends ArticleEvents.ArticleEventBase {
    @Override
    public String getTagName() {
      return "Article Bury";
    }
  }

  /**
   * Detail-page report submission with two V3 forms. toV3 yields the article report, while
   * toUserReportEvent, which toV3 does not call, yields a report of type "user". Both set the
   * submit type to "detail", whereas ArticleReportSubmitV2 uses "list".
   */
  public static class ArticleReportReasonSubmit extends ArticleReportBase {

    @SerializedName("Article Report Reasons")
    public String mOtherReasons;

    /**
     * Delegates to toReportEvent, which returns the concrete RtReportStatEvent type for callers
     * that need it.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toReportEvent(params);
    }

    @Override
    public String getTagName()
    {
      return "Article Report Reason Submit";
    }

    /**
     * Merges item parameters, then sets the reason from mOtherReasons, the submit type to "detail"
     * and the report type to "article". The group and item IDs inherited from ArticleReportBase
     * are not copied, so the V3 event's item data comes from eventParams.
     */
    public RtReportStatEvent toReportEvent(EventParams eventParams){
      RtReportStatEvent statEvent = new RtReportStatEvent();
      statEvent.combineMapV3(EventParams2.fillItemParams(eventParams, null));
      statEvent.mArticleReportReason = this.mOtherReasons;
      statEvent.mSubmitType = "detail";
      statEvent.mReportType = "article";
      statEvent.mOriginEvent = this;
      return statEvent;
    }

    /**
     * A ShareMediaUserEvent is returned as an RtReportStatEvent, so it is a subtype of that class.
     * media_id and user_id are read from eventParams rather than from the inherited mMediaId and
     * mUserId fields. String.valueOf turns a null lookup result into the text "null" rather than
     * null.
     */
    public RtReportStatEvent toUserReportEvent(EventParams eventParams){
      ShareMediaUserEvent statEvent = new ShareMediaUserEvent();
      statEvent.combineMapV3(EventParams2.fillItemParams(eventParams, null));
      statEvent.mMediaId = String.valueOf(eventParams.getParam("media_id", 2));
      statEvent.mUserId = String.valueOf(eventParams.getParam("user_id", 2));
      statEvent.mArticleReportReason = this.mOtherReasons;
      statEvent.mSubmitType = "detail";
      statEvent.mReportType = "user";
      statEvent.mOriginEvent = this;
      return statEvent;
    }
  }

  /**
   * Copy-link event with its own article identifiers. It extends BaseEvent directly and has no V3
   * conversion.
   */
  public static class ArticleCopyLink extends BaseEvent {

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Aggr Type")
    public int mAggreType;

    @SerializedName("View Section")
    public String mViewSection;

    @Override
    public String getTagName()
    {
      return "Article Copy Link";
    }
  }

  /**
   * Non-V3 favorite event: the ArticleEventBase context plus a View Section string.
   * ArticleUnfavorite below mirrors it under its own tag.
   */
  public static class ArticleFavorite extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("View Section")
    public String mViewSection;

    @Override
    public String getTagName()
    {
      return "Article Favorite";
    }
  }

  public static class ArticleUnfavorite extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("View Section")
    public String mViewSection;

    @Override
    public String getTagName()
    {
      return "Article Unfavorite";
    }
  }

  /**
   * Non-V3 report submission with a single reason string. ArticleReportSubmitV2 uses the same tag
   * name but carries the ArticleReportBase fields.
   */
  public static class ArticleReportSubmit extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Reason")
    public String reason;

    @Override
    public String getTagName()
    {
      return "Article Report Submit";
    }
  }

  /**
   * Report entry event whose fields mirror ArticleCopyLink: group, item, aggregation type and view
   * section.
   */
  public static class ArticleReport extends BaseEvent {
    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Aggr Type")
    public int mAggreType;

    @SerializedName("View Section")
    public String mViewSection;

    @Override
    public String getTagName()
    {
      return "Article Report";
    }
  }

  /**
   * List-side report submission. It has the same structure as ArticleReportReasonSubmit, but uses
   * the submit type "list" and takes its reasons from mReportReasons.
   */
  public static class ArticleReportSubmitV2 extends ArticleReportBase {

    @SerializedName("Article Report Reasons")
    public String mReportReasons;

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toReportEvent(params);
    }

    @Override
    public String getTagName()
    {
      return "Article Report Submit";
    }

    /**
     * Merges item parameters and sets the reason, the submit type "list" and the report type
     * "article"; toV3 routes here.
     */
    public RtReportStatEvent toReportEvent(EventParams eventParams){
      RtReportStatEvent statEvent = new RtReportStatEvent();
      statEvent.combineMapV3(EventParams2.fillItemParams(eventParams, null));
      statEvent.mArticleReportReason = this.mReportReasons;
      statEvent.mSubmitType = "list";
      statEvent.mReportType = "article";
      statEvent.mOriginEvent = this;
      return statEvent;
    }

    /**
     * User-type counterpart of toReportEvent. It reads media_id and user_id from eventParams, and
     * a null lookup becomes the string "null" through String.valueOf.
     */
    public RtReportStatEvent toUserReportEvent(EventParams eventParams){
      ShareMediaUserEvent statEvent = new ShareMediaUserEvent();
      statEvent.combineMapV3(EventParams2.fillItemParams(eventParams, null));
      statEvent.mMediaId = String.valueOf(eventParams.getParam("media_id", 2));
      statEvent.mUserId = String.valueOf(eventParams.getParam("user_id", 2));
      statEvent.mArticleReportReason = this.mReportReasons;
      statEvent.mSubmitType = "list";
      statEvent.mReportType = "user";
      statEvent.mOriginEvent = this;
      return statEvent;
    }

  }


  /**
   * Non-V3 share event: share type and share view strings next to the ArticleEventBase context.
   */
  public static class ArticleShare extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Article Share Type")
    public String mArticleShareType;

    @SerializedName("Share View")
    public String mShareView;

    @Override
    public String getTagName()
    {
      return "Article Share";
    }
  }

  /**
   * Non-V3 share outcome event; result is a free-form string.
   */
  public static class ArticleShareResult extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Article Share Type")
    public String mArticleShareType;

    @SerializedName("Share View")
    public String mShareView;

    @SerializedName("result")
    public String result;

    @Override
    public String getTagName()
    {
      return "Article Share Result";
    }
  }

  /**
   * Share-result event with two V3 forms that share fillCommonFields. toV3 builds a platform
   * result and merges platform parameters into it. toV3Event builds a homepage user event, reads
   * homepage type, media ID and user ID from eventParams, and does not merge platform parameters.
   */
  public static class ShareResultV3 extends BaseEvent
  {

    @SerializedName("Share Channel")
    public String mShareChannel;

    @SerializedName("Share View")
    public String mShareView;

    @SerializedName("Result Type")
    public String mResultType;

    @SerializedName("system_share_channel")
    public String mSystemShareChannel;

    @SerializedName("is_silent")
    public int mIsSilent;

    @SerializedName("homepage_type")
    public String mHomePageType;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("media_id")
    public String mMediaId;

    @Override
    public String getTagName()
    {
      return "Article Share Result";
    }

    /**
     * fillCommonFields first sets the mapped channel, view and result labels, the raw system
     * channel and the silent flag. Only then are the platform parameters from eventParams merged
     * into the RtShareToPlatformResultStatEvent.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      RtShareToPlatformResultStatEvent result = new RtShareToPlatformResultStatEvent();
      fillCommonFields(eventParams, result);
      result.combineMapV3(EventParams2.fillPlatformParams(eventParams, null));
      result.mOriginEvent = this;
      return result;
    }

    /**
     * A ShareHomepageUserEvent is passed to fillCommonFields, which takes an
     * RtShareToPlatformResultStatEvent, so it is a subtype and receives the same mapped labels.
     * Homepage type, media ID and user ID come from eventParams through String.valueOf, so a null
     * lookup yields "null". This method does not read the object's own mHomePageType, mMediaId and
     * mUserId fields.
     */
    public AbsTaggedEvent toV3Event(EventParams eventParams) {
      ShareHomepageUserEvent result = new ShareHomepageUserEvent();
      fillCommonFields(eventParams, result);
      result.mHomePageType = String.valueOf(eventParams.getParam("homepage_type", 2));
      result.mMediaId = String.valueOf(eventParams.getParam("media_id", 2));
      result.mUserId = String.valueOf(eventParams.getParam("user_id", 2));
      return result;
    }

    /**
     * Translates the raw channel, view and result labels through the lookup tables held by
     * RtShareToPlatformResultStatEvent. It copies the system channel and silent flag unchanged,
     * logs the tag name with the raw share view under the "eventv3_no_trace" tag, and links the
     * result back to this event. StatEventLabels.getMappedValue decides what a label missing from
     * its table becomes.
     */
    private void fillCommonFields(EventParams eventParams, RtShareToPlatformResultStatEvent result) {
      result.mSharePlatform = StatEventLabels.getMappedValue(RtShareToPlatformResultStatEvent.platformNameMap, this.mShareChannel);
      result.mSharePosition = StatEventLabels.getMappedValue(RtShareToPlatformResultStatEvent.positionNameMap, this.mShareView);
      result.mResult = StatEventLabels.getMappedValue(RtShareToPlatformResultStatEvent.resultNameMap, this.mResultType);
      result.mSystemShareChannel = this.mSystemShareChannel;
      result.mIsSilent = this.mIsSilent;
      Logger.d("eventv3_no_trace", result.getTagName() + " position: " + mShareView);
      result.mOriginEvent = this;
    }
  }

  /**
   * Share-start counterpart of ShareResultV3 with the same two-form layout. The platform label
   * comes from mArticleShareType rather than from a channel field, and there is no result label.
   */
  public static class ArticleShareV3 extends BaseEvent
  {

    @SerializedName("Article Share Type")
    public String mArticleShareType;

    @SerializedName("Share View")
    public String mShareView;

    @SerializedName("system_share_channel")
    public String mSystemShareChannel;

    @SerializedName("is_silent")
    public int mIsSilent;

    @SerializedName("homepage_type")
    public String mHomePageType;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("media_id")
    public String mMediaId;

    @Override
    public String getTagName()
    {
      return "Article Share";
    }

    /**
     * Builds an RtShareToPlatformStatEvent from the mapped labels, then merges platform parameters
     * from eventParams.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      RtShareToPlatformStatEvent result = new RtShareToPlatformStatEvent();
      fillCommonFields(eventParams, result);
      result.combineMapV3(EventParams2.fillPlatformParams(eventParams, null));
      result.mOriginEvent = this;
      return result;
    }

    /**
     * A ShareHomepageMediaEvent goes through fillCommonFields, so it is an
     * RtShareToPlatformStatEvent. Homepage type, media ID and user ID are read from eventParams
     * and passed through String.valueOf, so a null lookup gives "null".
     */
    public AbsTaggedEvent toV3Event(EventParams eventParams) {
      ShareHomepageMediaEvent result = new ShareHomepageMediaEvent();
      fillCommonFields(eventParams, result);
      result.mHomePageType = String.valueOf(eventParams.getParam("homepage_type", 2));
      result.mMediaId = String.valueOf(eventParams.getParam("media_id", 2));
      result.mUserId = String.valueOf(eventParams.getParam("user_id", 2));
      result.mOriginEvent = this;
      return result;
    }

    /**
     * Maps the share type and view through RtShareToPlatformStatEvent's tables and copies the
     * system channel and silent flag. It then sets the origin link and logs the tag name with the
     * raw view.
     */
    private void fillCommonFields(EventParams eventParams, RtShareToPlatformStatEvent result) {
      result.mPlatform = StatEventLabels.getMappedValue(RtShareToPlatformStatEvent.platformNameMap, this.mArticleShareType);
      result.mPosition = StatEventLabels.getMappedValue(RtShareToPlatformStatEvent.positionNameMap, this.mShareView);
      result.mSystemShareChannel = this.mSystemShareChannel;
      result.mIsSilent = this.mIsSilent;
      result.mOriginEvent = this;
      Logger.d("eventv3_no_trace", result.getTagName() + " position: " + mShareView);
    }
  }

  /**
   * Non-V3 detail-enter event. answer_count and comment_count are strings, so the counts are sent
   * as text.
   */
  public static class ArticleDetailEnter extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Source Tab")
    public String mSourceTab;

    @SerializedName("answer_count")
    public String answer_count;

    @SerializedName("comment_count")
    public String comment_count;

    @Override
    public String getTagName()
    {
      return "Article Detail Enter";
    }
  }

  /**
   * V3 detail-enter event: content parameters from params, plus mPosition copied into a
   * GoDetailWithTypeEvent.
   */
  public static class ArticleDetailEnterV3
          extends BaseEvent {

    @SerializedName("position")
    public String mPosition;

    @Override
    public String getTagName() {
      return "Article Detail Enter";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      GoDetailWithTypeEvent result = new GoDetailWithTypeEvent();
      result.combineMapV3(EventParams2.fillContentParams(params, null));
      result.mPosition = this.mPosition;
      result.mOriginEvent = this;
      return result;
    }
  }

  /**
   * Non-V3 detail stay event; its whole-number stay time is sent without conversion.
   */
  public static class ArticleDetailStay extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Source Tab")
    public String mSourceTab;

    @SerializedName("Stay Time")
    public long mStayTime;

    @Override
    public String getTagName()
    {
      return "Article Detail Stay";
    }
  }

  /**
   * Detail stay event with a V3 form. mStayTime is a boxed Double that toV3Event unboxes, so it
   * must be set before conversion.
   */
  public static class ArticleDetailStayV3
          extends BaseEvent {

    @SerializedName("Stay Time")
    public Double mStayTime;

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    @Override
    public String getTagName() {
      return "Article Detail Stay";
    }

    public StayPageDetailEvent toV3Event(EventParams params) {
      StayPageDetailEvent result = new StayPageDetailEvent();
      result.combineMapV3(EventParams2.fillDetailStayParams(params, null));

      // The multiplication happens before the cast, so the scaled value is truncated toward zero:
      // a stay of 1.2345 gives 1234.5, then 1234. A null mStayTime throws NullPointerException on
      // unboxing.
      result.mStayTime = ((long)(this.mStayTime * 1000));

      result.mOriginEvent = this;
      return result;
    }
  }

  /**
   * Stay event with a boxed Double stay time and no V3 conversion.
   */
  public static class ArticleDetailNatantStay extends BaseEvent
  {

    @SerializedName("Stay Time")
    public Double mStayTime;

    @Override
    public String getTagName()
    {
      return "Article Detail Natant Stay";
    }
  }

  /**
   * This event and the button-show and retry-show events after it carry no fields; they report
   * only their tag names.
   */
  public static class ArticleDetailLoad extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Article Detail Load";
    }
  }

  public static class ArticleDetailButtonShow extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Article Detail Button Show";
    }
  }

  public static class ArticleDetailRetryShow extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Article Detail Retry Show";
    }
  }

  /**
   * Menu-click event. resolveShareMenuType fills mShareMenuType from a BaseDetailActionDialog
   * display mode.
   */
  public static class ArticleMenuClick extends BaseEvent
  {

    @SerializedName("View Section")
    public String mViewSection;

    @SerializedName("Share Menu Type")
    public String mShareMenuType;

    @Override
    public String getTagName()
    {
      return "Article Menu Click";
    }

    /**
     * A switch on a null enum throws NullPointerException, so null is handled first and reported
     * as "More", the same label as SHARE_AND_ACTIONS_ARTICLE. SHARE_USER_PROFILE maps to
     * "Profile", JUST_ACTIONS_ARTICLE maps to "JustAction", and any other mode falls to
     * "JustShare".
     */
    public void resolveShareMenuType(BaseDetailActionDialog.DisplayMode mode) {
      if (mode == null) {
        this.mShareMenuType = "More";
        return;
      }
      switch (mode) {
        case SHARE_AND_ACTIONS_ARTICLE:
          this.mShareMenuType = "More";
          break;
        case SHARE_USER_PROFILE:
          this.mShareMenuType = "Profile";
          break;
        case JUST_ACTIONS_ARTICLE:
          this.mShareMenuType = "JustAction";
          break;
        default:
          this.mShareMenuType = "JustShare";
      }
    }
  }

  public static class MoreMenuClick extends BaseEvent
  {

    @SerializedName("View Section")
    public String mViewSection;

    @Override
    public String getTagName()
    {
      return "More Menu Click";
    }
  }

  public static class ShareMenuClick extends BaseEvent
  {

    @SerializedName("View Section")
    public String mViewSection;

    @Override
    public String getTagName()
    {
      return "Share Menu Click";
    }
  }

  /**
   * First-activation event carrying a channel string and the Android ID and Google ad ID strings,
   * all supplied by the caller.
   */
  public static class AppFirstActive extends BaseEvent
  {

    @SerializedName("Channel")
    public String channel;

    @SerializedName("Android Id")
    public String androidId;

    @SerializedName("Google Ad Id")
    public String googleAdId;

    @Override
    public String getTagName()
    {
      return "App First Active";
    }
  }

  public static class ActivityLinkClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Activity Link Click";
    }
  }

  public static class FaqEnter extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "FAQ Enter";
    }
  }

  /**
   * Plain data holder rather than an event: each instance is an element of StayPageLink's
   * link_list, serialized with snake_case keys. StayPageLink.toV3 uses the copy constructor to
   * rescale stay times on copies.
   */
  public static class StayPageLinkItem
  {

    @SerializedName("article_class")
    public String mArticleClass;

    @SerializedName("article_sub_class")
    public String mArticleSubClass;

    @SerializedName("group_id")
    public String mGroupId;

    @SerializedName("item_id")
    public String mItemId;

    @SerializedName("enter_from")
    public String mEnterFrom;

    @SerializedName("category_name")
    public String mCategoryName;

    @SerializedName("stay_time")
    public int mStayTime;

    @SerializedName("log_pb")
    public String mLogPb;

    @SerializedName("video_type")
    public String mVideoType;

    @SerializedName("link_position")
    public int mLinkPosition;

    public StayPageLinkItem()
    {
    }

    /**
     * Copies field by field: the int fields are copied by value, and the String fields point to
     * the same immutable objects. Changing the copy's mStayTime or reassigning its strings
     * therefore leaves item untouched. A null item throws NullPointerException.
     */
    public StayPageLinkItem(StayPageLinkItem item)
    {
      this.mArticleClass = item.mArticleClass;
      this.mArticleSubClass = item.mArticleSubClass;
      this.mGroupId = item.mGroupId;
      this.mItemId = item.mItemId;
      this.mEnterFrom = item.mEnterFrom;
      this.mCategoryName = item.mCategoryName;
      this.mStayTime = item.mStayTime;
      this.mLogPb = item.mLogPb;
      this.mVideoType = item.mVideoType;
      this.mLinkPosition = item.mLinkPosition;
    }
  }

  /**
   * Aggregate link-stay event: the first group ID, the total stay time, a link count and the list
   * of StayPageLinkItem entries.
   */
  public static class StayPageLink extends BaseEvent
  {

    @SerializedName("group_id_first")
    public String mGroupIdFirst;

    @SerializedName("stay_time_all")
    public int mStayTimeAll;

    @SerializedName("link_cnt")
    public int mLinkCnt;

    @SerializedName("link_list")
    public List<ArticleEvents.StayPageLinkItem> mLinkList;

    @Override
    public String getTagName()
    {
      return "stay_page_link";
    }

    /**
     * Multiplies the total and every item's stay time by 1000 in int arithmetic: a total of 12
     * becomes 12000, and an item stay of 3 becomes 3000. Values above 2147483 leave the int range
     * once scaled. mLinkCnt is copied as set and is not compared with the list size.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      StayPageLinkEvent event = new StayPageLinkEvent();
      event.mGroupIdFirst = this.mGroupIdFirst;
      event.mStayTimeAll = (this.mStayTimeAll * 1000);
      event.mLinkCnt = this.mLinkCnt;
      // mLinkList must be non-null at this point; an empty list gives the event an empty list. The
      // event receives a new list of matching capacity, so it does not share the source list.
      event.mLinkList = new ArrayList<>(this.mLinkList.size());
      // copies are scaled to milliseconds so the original items stay untouched
      for (ArticleEvents.StayPageLinkItem item : this.mLinkList) {
        ArticleEvents.StayPageLinkItem newItem = new ArticleEvents.StayPageLinkItem(item);
        newItem.mStayTime = (1000 * newItem.mStayTime);
        event.mLinkList.add(newItem);
      }
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Favorite event with a V3 form and its own identifiers. The unfavorite variants below extend it
   * and inherit its fields, and all of them except ArticleUnfavoriteV3 also inherit this toV3.
   */
  public static class ArticleFavoriteV2 extends BaseEvent
  {

    @SerializedName("View Section")
    public String mViewSection;

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Aggr Type")
    public int mAggrType;

    @Override
    public String getTagName()
    {
      return "Article Favorite";
    }

    /**
     * Merges favor parameters, then maps mViewSection through RtFavouriteStatEvent's position
     * table. The group, item and aggregation fields are not copied, so the V3 event depends on
     * params for them.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      RtFavouriteStatEvent statEvent = new RtFavouriteStatEvent();
      statEvent.combineMapV3(EventParams2.fillFavorParams(params, null));
      statEvent.mPosition = StatEventLabels.getMappedValue(RtFavouriteStatEvent.positionNameMap, this.mViewSection);
      statEvent.mOriginEvent = this;
      return statEvent;
    }
  }

  /**
   * Detail tab-switch event. toV3 merges tab-switch parameters into a DetailModeClickEvent and
   * does not copy the two tab fields.
   */
  public static class ArticleDetailTabClick extends BaseEvent
  {

    @SerializedName("Article Detail Tab")
    public String mArticleDetailTab;

    @SerializedName("Article Detail Tab From")
    public String mArticleDetailTabFrom;

    @Override
    public String getTagName()
    {
      return "Article Detail Tab Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new DetailModeClickEvent();
      event.combineMapV3(EventParams2.fillTabSwitchParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class ChannelManageEnter extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Channel Manage Enter";
    }
  }

  /**
   * Batch unfavorite with a count. It inherits ArticleFavoriteV2.toV3, so its V3 form is an
   * RtFavouriteStatEvent built from favor parameters, without mCount.
   */
  public static class ArticleUnfavoriteBatch extends ArticleEvents.ArticleFavoriteV2
  {

    @SerializedName("Count")
    public int mCount;

    @Override
    public String getTagName()
    {
      return "Article Unfavorite Batch";
    }
  }

  /**
   * Inherits ArticleFavoriteV2.toV3 unchanged, so it also yields an RtFavouriteStatEvent.
   */
  public static class UnfavoriteEdit extends ArticleEvents.ArticleFavoriteV2
  {
    @Override
    public String getTagName()
    {
      return "Unfavorite Edit";
    }
  }

  public static class ArticleUnfavoriteV3 extends ArticleEvents.ArticleFavoriteV2
  {

    @Override
    public String getTagName()
    {
      return "Article Unfavorite";
    }

    /**
     * Replaces the inherited conversion: it builds an RtUnfavouriteStatEvent from favor-action
     * parameters and maps mViewSection through that class's own position table.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      RtUnfavouriteStatEvent statEvent = new RtUnfavouriteStatEvent();
      statEvent.combineMapV3(EventParams2.fillFavorActionParams(params, null));
      statEvent.mPosition = StatEventLabels.getMappedValue(RtUnfavouriteStatEvent.positionNameMap, this.mViewSection);
      statEvent.mOriginEvent = this;
      return statEvent;
    }
  }

  public static class ArticleRelatedUnfold extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Article Related Unfold";
    }
  }

  public static class ArticleEntityClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Article Entity Click";
    }
  }

  public static class ArticleEntityShow extends BaseEvent
  {

    @SerializedName("Entities Count")
    public Integer mEntitiesCount;

    @Override
    public String getTagName()
    {
      return "Article Entity Show";
    }
  }

  /**
   * Follow event. toV3 delegates to toV3Event, which returns the concrete RtFollowEvent. After the
   * follow parameters are merged, the subscribed source's ID is copied into mMediaId; mSource is
   * not copied.
   */
  public static class SubscribeSourceFollow extends ArticleEvents.SubscribeSourceEventBase
  {

    @Override
    public String getTagName()
    {
      return "Subscribe Source Follow";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      return toV3Event(params);
    }

    public RtFollowEvent toV3Event(EventParams params) {
      RtFollowEvent statEvent = new RtFollowEvent();
      statEvent.combineMapV3(EventParams2.fillFollowParams(params, null));
      statEvent.mMediaId = this.mSubscribeSourceId;
      statEvent.mOriginEvent = this;
      return statEvent;
    }
  }

  /**
   * Unfollow mirror of SubscribeSourceFollow. It produces an RtUnfollowEvent with the source ID in
   * mMediaId.
   */
  public static class SubscribeSourceUnfollow extends ArticleEvents.SubscribeSourceEventBase
  {

    @Override
    public String getTagName()
    {
      return "Subscribe Source Unfollow";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public RtUnfollowEvent toV3Event(EventParams params) {
      RtUnfollowEvent statEvent = new RtUnfollowEvent();
      statEvent.combineMapV3(EventParams2.fillFollowParams(params, null));
      statEvent.mMediaId = this.mSubscribeSourceId;
      statEvent.mOriginEvent = this;
      return statEvent;
    }
  }

  /**
   * Shared source ID and source label for follow events. The class is abstract, so instances come
   * from subclasses such as the two above.
   */
  public abstract static class SubscribeSourceEventBase extends BaseEvent
  {

    @SerializedName("Subscribe Source ID")
    public String mSubscribeSourceId;

    @SerializedName("Source")
    public String mSource;
  }

  public static class SubscribePageEnter extends BaseEvent
  {

    @SerializedName("View")
    public String mView;

    @Override
    public String getTagName()
    {
      return "Subscribe Page Enter";
    }
  }

  public static class SubscribeListEnter extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Subscribe List Enter";
    }
  }

  public static class SubscribeSourceClick extends BaseEvent
  {

    @SerializedName("Subscribe Source ID")
    public String mSubscribeSourceId;

    @Override
    public String getTagName()
    {
      return "Subscribe Source Click";
    }
  }

  /**
   * Holds the category as a boxed Long rather than as a string.
   */
  public static class SubscribeCategoryEnter extends BaseEvent
  {

    @SerializedName("Subscribe Source Category")
    public Long mSubscribeSourceCategory;

    @Override
    public String getTagName()
    {
      return "Subscribe Category Enter";
    }
  }

  public static class VideoReplay extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Video Replay";
    }
  }

  /**
   * Empty ViewEvent subclass: it adds no fields and no tag, so its payload is whatever ViewEvent
   * defines.
   */
  public static class VideoPlayEventEmpty extends StatisticEvents.ViewEvent {
  }

  /** The source params of the page that is shown, with nothing added. */
  public static class SourceParams extends StatisticEvents.SourceEvent {
  }

  /** The same, for a click on a tab. */
  public static class TabSourceParams extends StatisticEvents.SourceEvent {
  }

  /**
   * Empty SourceEvent subclass, like SourceParams and TabSourceParams, that exists as a distinct
   * type with no additions.
   */
  public static class VideoOverEventEmpty extends StatisticEvents.SourceEvent {
  }

  /**
   * Holds only keyed fields and no tag name: it extends CombinableEvent and declares the By,
   * Direction and Video Play Mode keys.
   */
  public static class VideoPlayModeEvent extends CombinableEvent
  {

    @SerializedName("By")
    public String by;

    @SerializedName("Direction")
    public String direction;

    @SerializedName("Video Play Mode")
    public String mVideoPlayMode;
  }

  /**
   * Tag-less CombinableEvent with a Group ID plus qid and ansid keys, the same two keys that
   * ArticleEventBase also declares.
   */
  public static class ArticleGroupEventBase extends CombinableEvent
  {

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("qid")
    public String qid;

    @SerializedName("ansid")
    public String ansid;
  }

  /**
   * Refresh event. After the refresh parameters are merged, its V3 refresh type is looked up from
   * mStreamRefreshBy in CategoryRefreshEvent's table.
   */
  public static class StreamRefresh extends ArticleEvents.StreamRefreshBase
  {

    @Override
    public String getTagName()
    {
      return "Stream Refresh";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      CategoryRefreshEvent event = new CategoryRefreshEvent();
      event.combineMapV3(EventParams2.fillRefreshParams(params, null));
      event.mRefreshType = StatEventLabels.getMappedValue(CategoryRefreshEvent.refreshTypeMap, this.mStreamRefreshBy);
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Shares CategoryRefreshEvent with StreamRefresh but fixes the refresh type to "loadmore", so
   * the inherited mStreamRefreshBy does not affect the V3 form.
   */
  public static class StreamLoadmore extends ArticleEvents.StreamRefreshBase
  {

    @Override
    public String getTagName()
    {
      return "Stream Loadmore";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      CategoryRefreshEvent event = new CategoryRefreshEvent();
      event.combineMapV3(EventParams2.fillRefreshParams(params, null));
      event.mRefreshType = "loadmore";
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Holds the refresh trigger label shared by the refresh and load-more events.
   */
  public abstract static class StreamRefreshBase extends BaseEvent
  {

    @SerializedName("Stream Refresh By")
    public String mStreamRefreshBy;
  }

  /**
   * Widget ID as a long keyed field with no tag. WidgetHide and WidgetClick below carry only their
   * tag names.
   */
  public static class WidgetIdEvent extends CombinableEvent
  {

    @SerializedName("Widget ID")
    public long mWidgetId;
  }

  public static class WidgetHide extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Widget Hide";
    }
  }

  public static class WidgetClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Widget Click";
    }
  }

  /**
   * Tag-less group, item and aggregation-type keys, the same keys that several standalone events
   * declare themselves.
   */
  public static class ArticleAggrEvent extends CombinableEvent
  {

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Aggr Type")
    public int mAggrType;
  }

  /**
   * Tag-less fragment holding a single log_pb string.
   */
  public static class LogPbEvent extends CombinableEvent
  {

    @SerializedName("log_pb")
    public String mLogPb;
  }

  /**
   * Article stay event that also overrides getCategory to return "AppLog", the only class in this
   * container that does so. Its V3 form is a GroupImpressionEvent built from item-category
   * parameters; the stay times and view fields are not copied.
   */
  public static class ArticleStay extends BaseEvent
  {

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Aggr Type")
    public int mAggrType;

    @SerializedName("Stay Time")
    public Double mStayTime;

    @SerializedName("Max Stay Time")
    public Double mMaxStayTime;

    @SerializedName("View")
    public String mView;

    @SerializedName("View Notification Type")
    public String mViewNotificationType;

    @Override
    public String getTagName()
    {
      return "Article Stay";
    }

    @Override
    public String getCategory()
    {
      return "AppLog";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      return toV3Event(params);
    }

    public GroupImpressionEvent toV3Event(EventParams params) {
      GroupImpressionEvent event = new GroupImpressionEvent();
      event.combineMapV3(EventParams2.fillItemCategoryParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Stream stay event with a primitive double stay time, so unboxing cannot fail; toV3 scales it
   * to milliseconds.
   */
  public static class StreamStay extends BaseEvent
  {

    @SerializedName("Stay Time")
    public double mStayTime;

    @SerializedName("First Stream Request Status")
    public String mFirstStreamRequestStatus;

    @Override
    public String getTagName()
    {
      return "Stream Stay";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      StayCategoryEvent event = new StayCategoryEvent();
      event.combineMapV3(EventParams2.fillEnterTipsParams(params, null));
      // Multiplies, then truncates: a stay of 3.7509 gives 3750.9, and 3750 is stored in
      // mDuration.
      event.mDuration = (long)(this.mStayTime * 1000);
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Stream-enter event. Its V3 form merges enter-type parameters and translates mEnterBy through
   * EnterCategoryEvent's table; the channel name, source and notification type are not copied.
   */
  public static class StreamEnter extends BaseEvent
  {

    @SerializedName("Enter By")
    public String mEnterBy;

    @SerializedName("Channel Name")
    public String mChannelName;

    @SerializedName("Source")
    public String mSource;

    @SerializedName("Source Notification Type")
    public String mSourceNotificationType;

    @Override
    public String getTagName()
    {
      return "Stream Enter";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      EnterCategoryEvent event = new EnterCategoryEvent();
      event.combineMapV3(EventParams2.fillEnterTypeParams(params, (Map) null));
      event.mEnterType = StatEventLabels.getMappedValue(EnterCategoryEvent.enterTypeMap, this.mEnterBy);
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Tab-click event. toV3 merges tab parameters into an EnterTabEvent and does not copy
   * mSelectType.
   */
  public static class TabClick extends BaseEvent
  {

    @SerializedName("Tab Select Type")
    public String mSelectType;

    @Override
    public String getTagName()
    {
      return "Tab Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new EnterTabEvent();
      event.combineMapV3(EventParams2.fillTabParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Notification-entrance click whose V3 form is built from its own fields alone; params is not
   * consulted.
   */
  public static class NotifyEntranceClick extends BaseEvent
  {

    @SerializedName("Notify Entrance Badge Count")
    public String mNotifyEntranceBadgeCount;

    @SerializedName("login_status")
    public int mLoginStatus;

    @SerializedName("enter_by")
    public String mEnterBy;

    @SerializedName("impr_id")
    public String mImprId;

    @Override
    public String getTagName()
    {
      return "Notify Entrance Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    /**
     * Copies the badge count, login status, enter_by and impression ID one to one into a
     * NotifyEntranceClickEvent.
     */
    public NotifyEntranceClickEvent toV3Event(EventParams params) {
      NotifyEntranceClickEvent event = new NotifyEntranceClickEvent();
      event.mNotifyEntranceBadgeCount = this.mNotifyEntranceBadgeCount;
      event.mLoginStatus = this.mLoginStatus;
      event.mEnterBy = this.mEnterBy;
      event.mImprId = this.mImprId;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Notification-item click whose V3 payload comes from extraJson. The field is transient, so
   * Gson's default rules leave it out when serializing the non-V3 form.
   */
  public static class NotifyItemClick extends BaseEvent
  {

    public transient String extraJson;

    @SerializedName("Notify ID")
    public String mNotifyId;

    @SerializedName("Notify Type")
    public int mNotifyType;

    @Override
    public String getTagName()
    {
      return "Notify Item Click";
    }

    /**
     * Merges the JSON text held in extraJson, then links the origin; Notify ID and Notify Type are
     * not copied. combineJsonObjectV3 decides how null or malformed text is handled.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      NotifyItemClickEvent event = new NotifyItemClickEvent();
      event.combineJsonObjectV3(this.extraJson);
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class SettingsEntranceClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Settings Entrance Click";
    }
  }

  public static class FavoriteEntranceClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Favorite Entrance Click";
    }
  }

  /**
   * Entrance click that records a ViewSection key. The field is declared after the method but
   * serializes the same way.
   */
  public static class MyPostsEntranceClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "My Posts Entrance Click";
    }

    @SerializedName("ViewSection")
    public String viewSection;
  }

  public static class MyPostsShare extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "My Posts Share";
    }
  }

  public static class MyPostsDelete extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "My Posts Delete";
    }
  }

  /** The my-posts page was shown. */
  public static class MyPostsShowEvent extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "My Posts Show";
    }

    /**
     * The V3 form is a NamedTaggedEvent named "my_posts_show"; no parameters from params are
     * merged into it.
     */
    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new NamedTaggedEvent("my_posts_show");
      event.mOriginEvent = this;
      return event;
    }
  }

  /** The view params of the my-posts page, combined into its events. */
  public static class MyPostsPageEvent extends StatisticEvents.ViewEvent
  {
    /**
     * Sets the view to "My Posts" and the view tab to "Me" whenever an instance is constructed.
     */
    public MyPostsPageEvent()
    {
      mView = "My Posts";
      mViewTab = "Me";
    }
  }

  /** A failed UGC upload was retried; value tells from where. */
  public static class UploadRetryEvent extends BaseEvent
  {
    @SerializedName("Retry From")
    public String value;

    @Override
    public String getTagName()
    {
      return "UGC Upload Retry";
    }
  }

  public static class FollowInMeEntrance extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Follow in Me Entrance Click";
    }
  }

  /**
   * Empty abstract base that gives the settings-entrance events a common type; it adds no fields
   * and no behavior.
   */
  public abstract static class SettingsEventBase extends BaseEvent
  {
  }

  public static class SettingsEditionEntrance extends ArticleEvents.SettingsEventBase
  {
    @Override
    public String getTagName()
    {
      return "Settings Edition Entrance Click";
    }
  }

  public static class SettingsFontSizeEntrance extends ArticleEvents.SettingsEventBase
  {
    @Override
    public String getTagName()
    {
      return "Settings Font Size Entrance Click";
    }
  }

  public static class SettingsGifAutoplayEntrance extends ArticleEvents.SettingsEventBase
  {
    @Override
    public String getTagName()
    {
      return "Settings GIF Autoplay Entrance Click";
    }
  }

  public static class SettingsVideoAutoplayEntrance extends ArticleEvents.SettingsEventBase
  {
    @Override
    public String getTagName()
    {
      return "Settings Video Autoplay Entrance Click";
    }
  }

  public static class SettingsRateUsEntrance extends ArticleEvents.SettingsEventBase
  {
    @Override
    public String getTagName()
    {
      return "Settings Rate Us Entrance Click";
    }
  }

  public static class FeedbackEntranceClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Feedback Entrance Click";
    }
  }

  public static class ChangeNotificationStatus extends BaseEvent
  {

    @SerializedName("Notification Status")
    public int mNotificaionStatus;

    @Override
    public String getTagName()
    {
      return "Change Notification Status";
    }
  }

  /**
   * Shared push payload. The class is concrete and returns a null tag name, so its subclasses
   * supply the real tags. mFromLocalPull is reported under the "From Local Push" key.
   */
  public static class PushBase extends BaseEvent
  {

    @SerializedName("From Local Push")
    public Integer mFromLocalPull;

    @SerializedName("Message ID")
    public String mMessageId;

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Impr ID")
    public String mImprId;

    @SerializedName("push_article_type")
    public String mPushArticleType;

    @SerializedName("push_article_class")
    public String mPushArticleClass;

    @Override
    public String getTagName()
    {
      return null;
    }
  }

  /**
   * Push-receipt event that adds push type and screen status. Its V3 form merges push parameters
   * into a PushReceiveEvent.
   */
  public static class PushReceive extends PushBase {
    @SerializedName("Push Type")
    public String mPushType;

    @SerializedName("Screen Status")
    public String mScreenStatus;

    @Override
    public String getTagName() {
      return "Push Receive";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent event = new PushReceiveEvent();
      event.combineMapV3(EventParams2.fillPushParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Notification-style push show. triggerEventReport returns true. The V3 form is a PushShowEvent
   * with enterFrom fixed to "click_news_notify", the value that distinguishes it from the window
   * and alert shows, which use the same event class.
   */
  public static class PushNotifyShow extends PushEventBase
  {

    @SerializedName("Media Play")
    public Integer mMediaPlay;

    @Override
    public String getTagName()
    {
      return "Push Notify Show";
    }

    @Override
    public boolean triggerEventReport()
    {
      return true;
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      PushShowEvent event = new PushShowEvent();
      event.combineMapV3(EventParams2.fillPushShowParams(params, null));
      event.enterFrom = "click_news_notify";

      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Push failure event with location and cause strings. triggerEventReport is true, and its V3
   * form merges push-fail parameters without copying mAt or mCause.
   */
  public static class PushNotifyException extends PushEventBase
  {

    @SerializedName("At")
    public String mAt;

    @SerializedName("Cause")
    public String mCause;

    @Override
    public String getTagName()
    {
      return "Push Notify Exception";
    }

    @Override
    public boolean triggerEventReport()
    {
      return true;
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      PushExceptionEvent event = new PushExceptionEvent();
      event.combineMapV3(EventParams2.fillPushFailParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Window-style push show, converted the same way as PushNotifyShow but with enterFrom set to
   * "click_news_window".
   */
  public static class PushWindowShow extends PushEventBase
  {

    @SerializedName("Media Play")
    public Integer mMediaPlay;

    @Override
    public String getTagName()
    {
      return "Push Window Show";
    }

    @Override
    public boolean triggerEventReport()
    {
      return true;
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      PushShowEvent event = new PushShowEvent();
      event.combineMapV3(EventParams2.fillPushShowParams(params, null));
      event.enterFrom = "click_news_window";

      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Alert-style push show. It extends PushBase rather than PushEventBase, so it lacks the image
   * and screen fields; its enterFrom is "click_news_alert".
   */
  public static class PushAlertShow extends PushBase
  {

    @SerializedName("Media Play")
    public Integer mMediaPlay;

    @Override
    public String getTagName()
    {
      return "Push Alert Show";
    }

    @Override
    public boolean triggerEventReport()
    {
      return true;
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      PushShowEvent event = new PushShowEvent();
      event.combineMapV3(EventParams2.fillPushShowParams(params, null));
      event.enterFrom = "click_news_alert";

      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Badge-show event. Its V3 form merges tab parameters into a BadgeShowEvent; the badge number is
   * not copied.
   */
  public static class BadgeShow extends BaseEvent
  {

    @SerializedName("From Local Push")
    public Integer mFromLocalPull;

    @SerializedName("Badge Number")
    public int mBadgeNumber;

    @Override
    public String getTagName()
    {
      return "Badge Show";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new BadgeShowEvent();
      event.combineMapV3(EventParams2.fillTabParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Failure variant that inherits the badge-show conversion, so its V3 form is also a
   * BadgeShowEvent; only the tag name differs.
   */
  public static class BadgeFail extends BadgeShow
  {
    @Override
    public String getTagName()
    {
      return "Badge Fail";
    }
  }

  /**
   * Push-filter event with a filter type. triggerEventReport returns true, and its V3 form is
   * built from push-filter parameters.
   */
  public static class PushFilter extends PushBase
  {

    @SerializedName("Push Filter Type")
    public String mPushFilterType;

    @Override
    public String getTagName()
    {
      return "Push Filter";
    }

    @Override
    public boolean triggerEventReport()
    {
      return true;
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new PushFilterEvent();
      event.combineMapV3(EventParams2.fillPushFilterParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * The notify, alert and window push clicks share one V3 form, a PushClickEvent built from
   * push-click parameters, and none of these three override triggerEventReport.
   */
  public static class PushNotifyClick extends ArticleEvents.PushEventBase
  {

    @SerializedName("From Fcm")
    public Boolean mFromFcm;

    @Override
    public String getTagName()
    {
      return "Push Notify Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new PushClickEvent();
      event.combineMapV3(EventParams2.fillPushClickParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class PushAlertClick extends ArticleEvents.PushEventBase
  {

    @Override
    public String getTagName()
    {
      return "Push Alert Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new PushClickEvent();
      event.combineMapV3(EventParams2.fillPushClickParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Image and screen fields for the push show and click events. PushReceive declares its own
   * mScreenStatus under the same key because it extends PushBase directly.
   */
  public abstract static class PushEventBase extends ArticleEvents.PushBase
  {

    @SerializedName("Has Image Url")
    public Boolean mHasImageUrl;

    @SerializedName("Has Image")
    public Boolean mHasImage;

    @SerializedName("From Delay Show")
    public Integer mFromDelayShow;

    @SerializedName("Screen Status")
    public String mScreenStatus;

    @SerializedName("Screen IsLandScape")
    public Boolean mScreenIsLandScape;
  }

  public static class PushWindowClick extends ArticleEvents.PushEventBase
  {

    @Override
    public String getTagName()
    {
      return "Push Window Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new PushClickEvent();
      event.combineMapV3(EventParams2.fillPushClickParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Article click reported from a notification, under the same tag as ArticleClick but with its
   * own fields. Its V3 form is a GroupClickStatEvent with mEnterMethod copied and item parameters
   * merged.
   */
  public static class ArticleClickNotification extends BaseEvent
  {

    @SerializedName("View Notification Type")
    public String mViewNotificationType;

    @SerializedName("View")
    public String mView;

    @SerializedName("Source")
    public String mSource;

    @SerializedName("Aggr Type")
    public int mAggrType;

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Enter method")
    public String mEnterMethod;

    @SerializedName("Has Image Url")
    public Boolean mHasImageUrl;

    @SerializedName("Has Image")
    public Boolean mHasImage;

    @Override
    public String getTagName()
    {
      return "Article Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      GroupClickStatEvent event = new GroupClickStatEvent();
      event.enterMethod = mEnterMethod;
      event.combineMapV3(EventParams2.fillItemParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class CardClickMore extends BaseEvent
  {

    @SerializedName("Card ID")
    public String mCardId;

    @Override
    public String getTagName()
    {
      return "Card Click More";
    }
  }

  public static class ChannelEdit extends BaseEvent
  {

    @SerializedName("Channel Edit Offset")
    public int mChannelEditOffset;

    @SerializedName("Channel Edit Type")
    public String mChannelEditType;

    @SerializedName("Channel Edit Channel")
    public String mChannelEditChannel;

    @Override
    public String getTagName()
    {
      return "Channel Edit";
    }
  }

  /**
   * Alert-show event with an invite code. AlertClick and AlertDismiss below pair the alert ID with
   * a button ID or a dismiss action.
   */
  public static class AlertShow extends BaseEvent
  {

    @SerializedName("Alert ID")
    public String mAlertId;

    @SerializedName("Invite Code")
    public String inviteCode;

    @Override
    public String getTagName()
    {
      return "Alert Show";
    }
  }

  public static class AlertClick extends BaseEvent
  {

    @SerializedName("Alert ID")
    public String mAlertId;

    @SerializedName("Alert Button ID")
    public String mAlertButtonId;

    @Override
    public String getTagName()
    {
      return "Alert Click";
    }
  }

  public static class AlertDismiss extends BaseEvent
  {

    @SerializedName("Alert ID")
    public String mAlertId;

    @SerializedName("Dismiss Action")
    public String mDismissAction;

    @Override
    public String getTagName()
    {
      return "Alert Dismiss";
    }
  }

  /**
   * Launch time as a float and launch type as a string, both sent unconverted.
   */
  public static class AppLaunch extends BaseEvent
  {

    @SerializedName("Launch Time")
    public float mLaunchTime;

    @SerializedName("Launch Type")
    public String mLaunchType;

    @Override
    public String getTagName()
    {
      return "App Launch";
    }
  }

  /**
   * Package-discovery event that can append the found-package list to its JSON payload.
   */
  public static class PackageFound extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Package Found";
    }

    /**
     * With a non-null context, a mapping step is chained onto mCurrentJson and the result is
     * stored back, so later consumers of mCurrentJson get the step; the context itself serves only
     * as a null check. Calling this twice chains the step twice. The step passes the JSONObject
     * and NetModelPrefs' package check list to AppLog.addFoundPackages, then returns that same
     * object.
     */
    public void attachAppLogInfo(Context context)
    {
      if (context != null)
        this.mCurrentJson = this.mCurrentJson.map(new rx.functions.Func1<JSONObject, JSONObject>()
        {
          @Override
          public JSONObject call(JSONObject json)
          {
            return appendFoundPackages(json);
          }

          public JSONObject appendFoundPackages(JSONObject jsonObject) {
            AppLog.addFoundPackages(jsonObject, NetModelPrefs.getInstance().packageInstallCheckList.get());
            return jsonObject;
          }
        });
    }
  }

  /**
   * Cache-clean outcome whose final fields are fixed in the constructor; the primitive result is
   * boxed into a Boolean.
   */
  public static class CacheClean extends BaseEvent
  {

    @SerializedName("Type")
    public final String type;

    @SerializedName("State")
    public final String state;

    @SerializedName("Result")
    public final Boolean result;

    public CacheClean(String type, String state, boolean result)
    {
      this.state = state;
      this.type = type;
      this.result = Boolean.valueOf(result);
    }

    @Override
    public String getTagName() {
      return "Cache Clean";
    }
  }

  /**
   * Comment-report trigger. The constructor sets Type to "press" when isPressType is true and to
   * "click" otherwise.
   */
  public static class CommentReport extends BaseEvent
  {

    @SerializedName("Type")
    private final String type;

    @Override
    public String getTagName()
    {
      return "Comment Report";
    }

    public CommentReport(boolean isPressType) {
      this.type = (isPressType ? "press" : "click");
    }
  }

  /**
   * Comment report-reason submission. level is fixed at construction and serialized in the non-V3
   * form. toV3 routes to toV3Event, which merges item parameters and sets the report type to
   * "comment"; it copies neither mOtherReasons nor level.
   */
  public static class CommentReportReasonSubmit extends ArticleEvents.ArticleReportBase {

    @SerializedName("Report Reasons")
    public String mOtherReasons;

    @SerializedName("Level")
    private final int level;

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public CommentReportReasonSubmit(int level) {
      this.level = level;
    }

    @Override
    public String getTagName()
    {
      return "Comment Report Reason Submit";
    }

    public RtReportStatEvent toV3Event(EventParams params) {
      RtReportStatEvent event = new RtReportStatEvent();
      event.combineMapV3(EventParams2.fillItemParams(params, null));
      event.mReportType = "comment";
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Same layout as CommentReportReasonSubmit under a different tag, with the reasons in
   * mReportResons; its V3 form is built identically.
   */
  public static class CommentReportSubmit extends ArticleEvents.ArticleReportBase {

    @SerializedName("Comment Report Reasons")
    public String mReportResons;

    @SerializedName("Level")
    private final int level;

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public CommentReportSubmit(int level) {
      this.level = level;
    }

    @Override
    public String getTagName()
    {
      return "Comment Report Submit";
    }

    public RtReportStatEvent toV3Event(EventParams params) {
      RtReportStatEvent event = new RtReportStatEvent();
      event.combineMapV3(EventParams2.fillItemParams(params, null));
      event.mReportType = "comment";
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Shared report fields: report type, aggregation type, group and item IDs, view section, and
   * user and media IDs. The report converters above read their IDs from eventParams rather than
   * from these fields.
   */
  public abstract static class ArticleReportBase extends BaseEvent {

    @SerializedName("report_type")
    public String mReportType;

    @SerializedName("Aggr Type")
    public int mAggreType;

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("View Section")
    public String mViewSection;

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("media_id")
    public String mMediaId;
  }

  /**
   * Hide-reason selection event; mActionTimes holds the click count as a string, as does the undo
   * event below.
   */
  public static class ArticleHideReasonSelect extends ArticleReportBase {

    @SerializedName("Select Click Times")
    public String mActionTimes;

    @Override
    public String getTagName() {
      return "Article Hide Reason Select";
    }
  }

  public static class ArticleHideReasonUndo extends ArticleReportBase {

    @SerializedName("Undo Click Times")
    public String mActionTimes;

    @Override
    public String getTagName() {
      return "Article Hide Reason Undo";
    }
  }

  /**
   * Hide event whose V3 form is an RtDislikeStatEvent: the dislike reasons are set on it and the
   * action parameters are merged.
   */
  public static class ArticleHideV2 extends BaseEvent {

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Item ID")
    public String mItemId;

    @SerializedName("Aggr Type")
    public int mAggreType;

    @SerializedName("View Section")
    public String mViewSection;

    @SerializedName("Article Dislike Reasons")
    public String mArticleDislikeReasons;

    @Override
    public String getTagName() {
      return "Article Hide";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      RtDislikeStatEvent event = new RtDislikeStatEvent();
      event.mArticleDislikeReasons = this.mArticleDislikeReasons;
      event.combineMapV3(EventParams2.fillActionParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Non-V3 hide event that shares the "Article Hide" tag with ArticleHideV2 and carries a source
   * tab and dislike reasons on top of ArticleEventBase.
   */
  public static class ArticleHideDislike extends ArticleEvents.ArticleEventBase
  {

    @SerializedName("Source Tab")
    public String mSourceTab;

    @SerializedName("Article Dislike Reasons")
    public String mArticleDislikeReasons;

    @Override
    public String getTagName()
    {
      return "Article Hide";
    }
  }

  public static class Logout extends BaseEvent {

    @Override
    public String getTagName() {
      return "Logout";
    }
  }

  /**
   * Login skip event that adds an action label to the shared login fields.
   */
  public static class LoginSkip extends ArticleEvents.LoginEventBase {

    @SerializedName("Action")
    public String mAction;

    @Override
    public String getTagName() {
      return "Login Skip";
    }
  }

  /**
   * UGC entrance click. Its V3 clickBy is the "click_by" param turned into text by String.valueOf,
   * so a null lookup gives "null"; viewSection is not copied.
   */
  public static class UgcEntranceClick extends BaseEvent {

    @SerializedName("ViewSection")
    public String viewSection;

    @Override
    public String getTagName() {
      return "UGC Entrance Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      UgcEntranceClickEvent event = new UgcEntranceClickEvent();
      event.clickBy = String.valueOf(params.getParam("click_by", 2));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class UgcPostRecord extends BaseEvent {
    @SerializedName("Post by")
    public String value;
    @Override
    public String getTagName() {
      return "UGC Post Record";
    }
  }

  /**
   * The MeTab bubble and TitleBar bubble and red events from here on share one conversion pattern:
   * page-section parameters merged into a dedicated event class. The viewSection fields are not
   * copied.
   */
  public static class UgcMeTabBubbleClick extends BaseEvent {
    @SerializedName("ViewSection")
    public String viewSection;

    @Override
    public String getTagName() {
      return "UGC MeTab Bubble Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent absTaggedEvent = new UgcMeTabBubbleClickEvent();
      absTaggedEvent.combineMapV3(EventParams2.fillPageSectionParams(params, null));
      absTaggedEvent.mOriginEvent = this;
      return absTaggedEvent;
    }
  }

  public static class UgcMeTabBubbleShow extends BaseEvent {
    @SerializedName("ViewSection")
    public String viewSection;

    @Override
    public String getTagName() {
      return "UGC MeTab Bubble Show";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent absTaggedEvent = new UgcMeTabBubbleShowEvent();
      absTaggedEvent.combineMapV3(EventParams2.fillPageSectionParams(params, null));
      absTaggedEvent.mOriginEvent = this;
      return absTaggedEvent;
    }
  }

  public static class UgcTitleBarBubbleClick extends BaseEvent {
    @Override
    public String getTagName() {
      return "UGC TitleBar Bubble Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent absTaggedEvent = new UgcTitlebarBubbleClickEvent();
      absTaggedEvent.combineMapV3(EventParams2.fillPageSectionParams(params, null));
      absTaggedEvent.mOriginEvent = this;
      return absTaggedEvent;
    }
  }

  public static class UgcTitleBarBubbleShow extends BaseEvent {
    @Override
    public String getTagName() {
      return "UGC TitleBar Bubble Show";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent absTaggedEvent = new UgcTitlebarBubbleShowEvent();
      absTaggedEvent.combineMapV3(EventParams2.fillPageSectionParams(params, null));
      absTaggedEvent.mOriginEvent = this;
      return absTaggedEvent;
    }
  }

  public static class UgcTitleBarRedClick extends BaseEvent {
    @Override
    public String getTagName() {
      return "UGC TitleBar Red Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent absTaggedEvent = new UgcTitlebarRedClickEvent();
      absTaggedEvent.combineMapV3(EventParams2.fillPageSectionParams(params, null));
      absTaggedEvent.mOriginEvent = this;
      return absTaggedEvent;
    }
  }

  public static class UgcTitleBarRedShow extends BaseEvent {
    @Override
    public String getTagName() {
      return "UGC TitleBar Red Show";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent absTaggedEvent = new UgcTitlebarRedShowEvent();
      absTaggedEvent.combineMapV3(EventParams2.fillPageSectionParams(params, null));
      absTaggedEvent.mOriginEvent = this;
      return absTaggedEvent;
    }
  }

  public static class GoogleServicesPermissionError extends BaseEvent {

    @SerializedName("Permission")
    public String mPermission;

    @Override
    public String getTagName() {
      return "Google Services Permission Error";
    }
  }

  public static class LocalSelectShow extends BaseEvent {

    @SerializedName("Has GPS City")
    public int mHasGpsCity;

    @Override
    public String getTagName() {
      return "Local Select Show";
    }
  }

  public static class LocalSelectClick extends BaseEvent {

    @SerializedName("Selected City Type")
    public String mSelectedCityType;

    @Override
    public String getTagName() {
      return "Local Select Click";
    }
  }
  public static class LocalCitySearchClick extends BaseEvent {

    @Override
    public String getTagName() {
      return "Local City Search Click";
    }
  }

  public static class LocalCitySearchResultClick extends BaseEvent {

    @Override
    public String getTagName() {
      return "Local City Search Result Click";
    }
  }

  /**
   * Event whose tag name is chosen per instance. getTagName returns whatever string was passed,
   * null included, and promoteType is the only field with a serialized key.
   */
  public static class PromoteEvent extends BaseEvent
  {
    private String tagName;

    // the tag name is supplied by the caller
    public PromoteEvent(String tagName)
    {
      this.tagName = tagName;
    }

    @Override
    public String getTagName() {
      return tagName;
    }

    @SerializedName("Promote Type")
    public String promoteType;
  }

  public static class SearchBarClick extends BaseEvent
  {

    @Override
    public String getTagName() {
      return "Search Bar Click";
    }
  }

  public static class SearchHistoryDelete extends BaseEvent
  {

    @Override
    public String getTagName() {
      return "Search History Delete";
    }
  }

  public static class SearchHistoryClear extends BaseEvent
  {

    @Override
    public String getTagName() {
      return "Search History Clear";
    }
  }

  public static class SearchHistoryClearConfirm extends BaseEvent
  {

    @Override
    public String getTagName() {
      return "Search History Clear Confirm";
    }
  }

  /**
   * First feed-request log: result, time cost and failure cause, with the cost a long sent as set.
   */
  public static class FirstStreamRequestLog extends BaseEvent {

    @SerializedName("Result")
    public String mResult;

    @SerializedName("Time Cost")
    public long mTimeCost;

    @SerializedName("Failure Cause")
    public String mFailureCause;

    @Override
    public String getTagName() {
      return "First Stream Request Log";
    }
  }

  /**
   * Immersive-page stay event with a primitive double stay time and no V3 conversion.
   */
  public static class ImmersivePageStay extends BaseEvent {

    @SerializedName("Stay Time")
    public double mStayTime;

    @Override
    public String getTagName() {
      return "Immersive Page Stay";
    }
  }

  public static class ImmersivePlayMoreVideosShow extends BaseEvent {

    @Override
    public String getTagName() {
      return "Immersive Play More Videos Show";
    }
  }

  public static class ImmersivePlayAutoPlayNext extends BaseEvent {

    @Override
    public String getTagName() {
      return "Immersive Play Auto Play Next";
    }
  }

  public static class ImmersivePageEnter extends BaseEvent {

    @Override
    public String getTagName() {
      return "Immersive Page Enter";
    }
  }

  public static class ImmersivePlayMoreVideosTaped extends BaseEvent {

    @Override
    public String getTagName() {
      return "Immersive Play More Videos Taped";
    }
  }

  public static class DeferredAppLink extends BaseEvent {

    @SerializedName("Status")
    public String mStatus;

    @Override
    public String getTagName() {
      return "Deferred App Link";
    }
  }

  public static class AppShortcutClick extends BaseEvent {

    @SerializedName("Shortcut Id")
    public String mShortcutId;

    @Override
    public String getTagName() {
      return "App Shortcut Click";
    }
  }

  /**
   * The ad click and ad show events each merge their own ad parameter set into AdClickEvent and
   * AdShowEvent; the real-show and slot-fill events carry only their tag names.
   */
  public static class AdClick extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "AD Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new AdClickEvent();
      event.combineMapV3(EventParams2.fillAdClickParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class AdShow extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "AD Show";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new AdShowEvent();
      event.combineMapV3(EventParams2.fillAdShowParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class AdRealShow extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "AD Real Show";
    }
  }

  public static class AdSlotFill extends BaseEvent
  {

    @Override
    public String getTagName()
    {
      return "AD Slot Fill";
    }
  }

  /**
   * Slot-show event that merges ad-event parameters into an AdSlotShowEvent; its own ID, slot type
   * and style are not copied.
   */
  public static class AdSlotShow extends BaseEvent
  {

    @SerializedName("AD ID")
    public String mAdId;

    @SerializedName("AD Slot Type")
    public String mAdSlotType;

    @SerializedName("AD Style")
    public int mAdStyle;

    @Override
    public String getTagName()
    {
      return "AD Slot Show";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      AbsTaggedEvent event = new AdSlotShowEvent();
      event.combineMapV3(EventParams2.fillAdEventParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Ad-request event whose V3-style form comes from toRequestEvent, a separate method that takes
   * no EventParams and does not override toV3.
   */
  public static class AdRequest extends BaseEvent
  {

    @SerializedName("Request Status")
    public String mRequestStatus;

    @SerializedName("Error Message")
    public String mErrorMessage;

    @SerializedName("AD Slot")
    public String mAdSlot;

    @SerializedName("AD Slot Type")
    public String mAdSlotType;

    @SerializedName("AD Source")
    public int mAdSource;

    @SerializedName("AD Request Time")
    public double mAdRequestTime;

    @SerializedName("AD Provider Id")
    public int mAdProviderId;

    @Override
    public String getTagName()
    {
      return "AD Request";
    }

    public AbsTaggedEvent toRequestEvent() {
      AbsTaggedEvent event = new AdRequestEvent();
      Map<String, Object> map = new HashMap<>();

      map.put("Request Status", this.mRequestStatus);
      map.put("Error Message", this.mErrorMessage);
      map.put("AD Slot", this.mAdSlot);
      map.put("AD Slot Type", this.mAdSlotType);
      map.put("AD Source", Integer.valueOf(this.mAdSource));
      map.put("AD Request Time", Double.valueOf(this.mAdRequestTime));
      map.put("AD Provider Id", Integer.valueOf(this.mAdProviderId));

      event.combineMapV3(map);
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Ad-skip event that merges ad-action parameters into an AdSkipEvent.
   */
  public static class AdSkip extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "AD Skip";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new AdSkipEvent();
      event.combineMapV3(EventParams2.fillAdActionParams(params, null));
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Video-error event whose V3 form copies the cache, player and error fields and scales the end
   * position to milliseconds.
   */
  public static class VideoError extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("Error Code")
    public String mErrorCode;

    @SerializedName("Error SubCode")
    public String mErrorSubCode;

    @SerializedName("Video End Position")
    public Float mVideoEndPosition;

    @SerializedName("successive_degrade")
    public Integer mSuccessiveDegrade;

    @Override
    public String getTagName()
    {
      return "Video Error";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public VideoErrorEvent toV3Event(EventParams params) {
      VideoErrorEvent event = new VideoErrorEvent();
      event.combineMapV3(EventParams2.fillVideoErrorParams(params, null));
      event.mVideoPlayerType = this.mVideoPlayerType;
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch;
      event.mErrorCode = this.mErrorCode;
      event.mErrorSubcode = this.mErrorSubCode;
      // mVideoEndPosition must be non-null; a position of 12.5 becomes 12500.0. The player type,
      // cache switch and error codes are copied without lowercasing, unlike in VideoPlay.
      event.mVideoEndPosition = (1000.0F * this.mVideoEndPosition.floatValue());
      event.mSuccessiveDegrade = this.mSuccessiveDegrade;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Fullscreen event whose V3 form lowercases the player type, cache switch and play mode, so all
   * three must be non-null before conversion; for example, "Native" becomes "native".
   */
  public static class VideoFullscreen extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("Video Play Mode")
    public String mVideoPlayMode;

    @Override
    public String getTagName()
    {
      return "Video Fullscreen";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public VideoFullscreenEvent toV3Event(EventParams params) {
      VideoFullscreenEvent event = new VideoFullscreenEvent();
      event.combineMapV3(EventParams2.fillVideoModeParams(params, null));
      event.mVideoPlayerType = this.mVideoPlayerType.toLowerCase();
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch.toLowerCase();
      event.mVideoPlayMode = this.mVideoPlayMode.toLowerCase();
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Video-play event with a V3 form that branches on mAutoPlay.
   */
  public static class VideoPlay extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("Auto Play")
    public Boolean mAutoPlay;

    @SerializedName("pre_leech_hit")
    public String mPreLeechHit;

    @Override
    public String getTagName()
    {
      return "Video Play";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public VideoBaseEvent toV3Event(EventParams params) {
      VideoBaseEvent event;
      // mAutoPlay is unboxed here, so null throws NullPointerException. True gives a
      // VideoAutoPlayEvent with video-start parameters, and false gives a VideoPlayEvent with
      // plain video parameters. Both branches set mPreLeechHit through a cast to the concrete
      // class, because the variable is typed VideoBaseEvent.
      if (this.mAutoPlay.booleanValue()) {
        event = new VideoAutoPlayEvent();
        ((VideoAutoPlayEvent)event).mPreLeechHit = this.mPreLeechHit;
        event.combineMapV3(EventParams2.fillVideoStartParams(params, null));
      } else {
        event = new VideoPlayEvent();
        ((VideoPlayEvent)event).mPreLeechHit = this.mPreLeechHit;
        event.combineMapV3(EventParams2.fillVideoParams(params, null));
      }
      // The shared fields are set after the branch. The player type and cache switch are
      // lowercased and must be non-null, while the cache size is copied as an Integer that may be
      // null.
      event.mVideoPlayerType = this.mVideoPlayerType.toLowerCase();
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch.toLowerCase();
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Stall event whose V3 form lowercases the player type and cache switch and scales only the
   * stall duration.
   */
  public static class VideoStall extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("by_seek")
    public Boolean mBySeek;

    @SerializedName("buffer_type")
    public Integer mBufferType;

    @SerializedName("current_speed")
    public Double mCurrentSpeed;

    @SerializedName("Stall Result")
    public String mStallResult;

    @SerializedName("Stall Duration")
    public Double mStallDuration;

    @SerializedName("Stall Time")
    public Long mStallTime;

    @Override
    public String getTagName()
    {
      return "Video Stall";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      VideoStallEvent event = new VideoStallEvent();
      event.combineMapV3(EventParams2.fillVideoParams(params, null));
      event.mVideoPlayerType = this.mVideoPlayerType.toLowerCase();
      event.mVideoCacheSwitch = this.mVideoCacheSwitch.toLowerCase();
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mBySeek = this.mBySeek;
      event.mBufferType = this.mBufferType;
      event.mCurrentSpeed = this.mCurrentSpeed;
      event.mStallResult = this.mStallResult;
      // The stall duration is multiplied by 1000, so 0.8 becomes 800.0, and mStallDuration must be
      // non-null; mStallTime is copied unscaled.
      event.mStallDuration = (this.mStallDuration.doubleValue() * 1000.0D);
      event.mStallTime = this.mStallTime;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Per-playback stall totals under a snake_case tag. The V3 form copies the three counts and
   * lowercases the player type and cache switch.
   */
  public static class VideoStallUnique extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("stall_count")
    public int mStallCount;

    @SerializedName("stall_count_by_seek")
    public int mStallCountBySeek;

    @SerializedName("stall_count_by_last_position")
    public int mStallCountByLastPosition;

    @Override
    public String getTagName()
    {
      return "video_stall_unique";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public VideoStallUniqueEvent toV3Event(EventParams eventParams) {
      VideoStallUniqueEvent event = new VideoStallUniqueEvent();
      event.combineMapV3(EventParams2.fillVideoParams(eventParams, null));
      event.mVideoPlayerType = this.mVideoPlayerType.toLowerCase();
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mStallCount = this.mStallCount;
      event.mStallCountBySeek = this.mStallCountBySeek;
      event.mStallCountByLastPosition = this.mStallCountByLastPosition;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch.toLowerCase();
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Cancel event. Unlike VideoPlay, its V3 form copies the player type without lowercasing. It
   * multiplies the load and ready times by 1000, so 1.5 gives 1500.0, and both times must be
   * non-null.
   */
  public static class VideoCancel extends BaseEvent
  {

    @SerializedName("Video Player Type")
    public String mVideoPlayType;

    @SerializedName("Video Load Time")
    public Double mVideoLoadTime;

    @SerializedName("Video Ready Time")
    public Double mVideoReadyTime;

    @Override
    public String getTagName()
    {
      return "Video Cancel";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      VideoCancelEvent event = new VideoCancelEvent();
      event.combineMapV3(EventParams2.fillVideoParams(params, null));
      event.mVideoPlayerType = this.mVideoPlayType;
      event.mVideoLoadTime = (this.mVideoLoadTime.doubleValue() * 1000.0D);
      event.mVideoReadyTime = (this.mVideoReadyTime.doubleValue() * 1000.0D);
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Playback-slice event. percent is transient, so Gson's default rules leave it out of the non-V3
   * payload, while toV3Event copies it.
   */
  public static class VideoOverSlice extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("Video Play Duration")
    public Float mVideoPlayDuration;
    public transient int percent;

    @Override
    public String getTagName()
    {
      return "Video Over Slice";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public VideoOverSliceEvent toV3Event(EventParams params) {
      VideoOverSliceEvent event = new VideoOverSliceEvent();
      event.combineMapV3(EventParams2.fillVideoPauseParams(params, null));
      event.mVideoPlayerType = this.mVideoPlayerType.toLowerCase();
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch.toLowerCase();
      // Scales, then truncates to long: 7.2509 seconds gives 7250.9, then 7250. mVideoPlayDuration
      // must be non-null.
      event.mDuration = (long) (this.mVideoPlayDuration.floatValue() * 1000.0F);
      event.mPercent = this.percent;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Load event whose V3 form copies the player type and cache switch unchanged, without
   * lowercasing, and multiplies the load and ready times by 1000; the HTTP host is not copied.
   */
  public static class VideoLoad extends BaseEvent
  {

    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("HTTP Host")
    public String mHttpHost;

    @SerializedName("Video Player Type")
    public String mVideoType;

    @SerializedName("Video Load Time")
    public Double mVideoLoadTime;

    @SerializedName("Video Ready Time")
    public Double mVideoReadyTime;

    @SerializedName("current_speed")
    public Double mCurrentSpeed;

    @SerializedName("hit_cache")
    public Boolean mHitCache;

    @SerializedName("remain_length")
    public Integer mRemainLength;

    @Override
    public String getTagName()
    {
      return "Video Load";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      VideoLoadEvent event = new VideoLoadEvent();
      event.combineMapV3(EventParams2.fillVideoParams(params, null));
      event.mVideoPlayerType = this.mVideoType;
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch;
      event.mVideoLoadTime = (this.mVideoLoadTime.doubleValue() * 1000.0D);
      event.mCurrentSpeed = this.mCurrentSpeed;
      event.mVideoReadyTime = (this.mVideoReadyTime.doubleValue() * 1000.0D);
      event.mHitCache = this.mHitCache;
      event.mRemainLength = this.mRemainLength;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * The volume and seek conversions create their event classes without merging any parameters and
   * only set the origin link.
   */
  public static class VideoVolume extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Video Volume";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new VideoVolumeEvent();
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class VideoSeek extends BaseEvent
  {
    @Override
    public String getTagName()
    {
      return "Video Seek";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      AbsTaggedEvent event = new VideoSeekEvent();
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Playback-end event that branches on mAutoPlay, as VideoPlay does.
   */
  public static class VideoOver extends BaseEvent
  {
    @SerializedName("Video Cache Size")
    public Integer mVideoCacheSize;

    @SerializedName("Video Cache Switch")
    public String mVideoCacheSwitch;

    @SerializedName("Video Player Type")
    public String mVideoPlayerType;

    @SerializedName("Auto Play")
    public Boolean mAutoPlay;

    @SerializedName("Video Play Duration")
    public Float mVideoPlayDuration;
    public transient int percent;

    @Override
    public String getTagName()
    {
      return "Video Over";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      return toV3Event(params);
    }

    public VideoOverBaseEvent toV3Event(EventParams params) {
      VideoOverBaseEvent event;
      // A null mAutoPlay throws on unboxing. Auto play selects a VideoAutoOverEvent with finish
      // parameters, and manual play selects a VideoOverEvent with play-end parameters.
      if (this.mAutoPlay.booleanValue()) {
        event = new VideoAutoOverEvent();
        event.combineMapV3(EventParams2.fillVideoFinishParams(params, null));
      } else {
        event = new VideoOverEvent();
        event.combineMapV3(EventParams2.fillVideoPlayEndParams(params, null));
      }

      event.mVideoPlayerType = this.mVideoPlayerType.toLowerCase();
      event.mVideoCacheSize = this.mVideoCacheSize;
      event.mVideoCacheSwitch = this.mVideoCacheSwitch.toLowerCase();
      // The duration is scaled and truncated as in VideoOverSlice, and percent is copied from the
      // transient field.
      event.mDuration = (long) (this.mVideoPlayDuration.floatValue() * 1000.0F);
      event.mPercent = this.percent;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * The GIF cancel and error events carry timing and error fields and have no V3 conversion.
   */
  public static class GifCancel extends BaseEvent
  {

    @SerializedName("GIF Load Time")
    public Double mGifLoadTime;

    @SerializedName("GIF Ready Time")
    public Double mGifReadyTime;

    @Override
    public String getTagName()
    {
      return "GIF Cancel";
    }
  }

  public static class GifError extends BaseEvent
  {

    @SerializedName("GIF Error Type")
    public String mGifErrorType;

    @SerializedName("GIF Error SubCode")
    public String mGifErrorSubCode;

    @SerializedName("Video End Position")
    public Float mVideoEndPosition;

    @SerializedName("successive_degrade")
    public Integer mSuccessiveDegrade;

    @Override
    public String getTagName()
    {
      return "GIF Error";
    }
  }

  /**
   * GIF slice event. The transient playTime and duration drive the V3 values; the conversion does
   * not use the serialized GIF Duration, Play Times and Play Duration fields.
   */
  public static class GifOverSlice extends BaseEvent
  {

    @SerializedName("GIF Duration")
    public Long mGifDuration;

    @SerializedName("GIF Play Times")
    public Long mGifPlayTimes;

    @SerializedName("GIF Play Duration")
    public Float mGifPlayDuration;

    @SerializedName("GIF Cache Switch")
    public String mGifCacheSwitch;

    @SerializedName("GIF Cache Size")
    public Integer mGifCacheSize;
    public transient long playTime;
    public transient long duration;

    @Override
    public String getTagName()
    {
      return "GIF Over Slice";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      return toV3Event(params);
    }

    public GifOverSliceEvent toV3Event(EventParams params) {
      GifOverSliceEvent event = new GifOverSliceEvent();
      event.combineMapV3(EventParams2.fillGifPlayParams(params, null));
      // The percent is 100 × playTime / duration: 1500 played of 4000 gives 150000 / 4000, about
      // 37. A zero duration yields 0 instead of a division by zero. A playTime above duration
      // gives over 100; for example, 9000 of 4000 gives 225.
      event.mGifPlayDuration = this.playTime;
      if (this.duration == 0L)
      {
        event.mPercent = 0L;
      } else {
        event.mPercent = (100L * event.mGifPlayDuration / this.duration);
      }
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Completion counterpart of GifOverSlice that computes the percent the same way from its
   * transient playTime and duration.
   */
  public static class GifOver extends BaseEvent
  {

    @SerializedName("GIF Duration")
    public Long mGifDuration;

    @SerializedName("GIF Play Times")
    public Long mGifPlayTimes;

    @SerializedName("GIF Play Duration")
    public Float mGifPlayDuration;
    public transient long playTime;
    public transient long duration;

    @Override
    public String getTagName()
    {
      return "GIF Over";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      return toV3Event(params);
    }

    public GifOverEvent toV3Event(EventParams params) {
      GifOverEvent event = new GifOverEvent();
      event.combineMapV3(EventParams2.fillGifPlayParams(params, null));
      event.mGifPlayDuration = this.playTime;
      if (this.duration == 0L)
      {
        event.mPercent = 0L;
      } else {
        event.mPercent = (100L * event.mGifPlayDuration / this.duration);
      }
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * GIF stall event. The stall result is lowercased, so it must be non-null, and the stall
   * duration is copied unscaled, unlike in VideoStall.
   */
  public static class GifStall extends BaseEvent
  {

    @SerializedName("Stall Result")
    public String mStallResult;

    @SerializedName("Stall Duration")
    public Double mStallDuration;

    @SerializedName("Stall Time")
    public Long mStallTime;

    @SerializedName("by_seek")
    public Boolean mBySeek;

    @Override
    public String getTagName()
    {
      return "GIF Stall";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      GifStallEvent event = new GifStallEvent();

      event.combineMapV3(EventParams2.fillGifParams(params, null));

      event.mStallResult = this.mStallResult.toLowerCase();
      event.mStallDuration = this.mStallDuration;
      event.mStallTime = this.mStallTime;
      event.mBySeek = this.mBySeek;

      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * GIF play event; pre_leech_hit is copied before the GIF parameters are merged.
   */
  public static class GifPlay extends BaseEvent
  {

    @SerializedName("pre_leech_hit")
    public String mPreLeechHit;

    @Override
    public String getTagName()
    {
      return "GIF Play";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      GifPlayEvent event = new GifPlayEvent();

      event.mPreLeechHit = this.mPreLeechHit;
      event.combineMapV3(EventParams2.fillGifParams(params, null));

      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * GIF load event. The load time, ready time and duration are copied unscaled, unlike in
   * VideoLoad, and the HTTP host is not copied.
   */
  public static class GifLoad extends BaseEvent
  {

    @SerializedName("GIF Load Time")
    public Double mGifLoadTime;

    @SerializedName("GIF Ready Time")
    public Double mGifReadyTime;

    @SerializedName("GIF Duration")
    public Double mGifDuraiton;

    @SerializedName("HTTP Host")
    public String mHttpHost;

    @SerializedName("hit_cache")
    public Boolean mHitCache;

    @SerializedName("remain_length")
    public Integer mRemainLength;

    @Override
    public String getTagName()
    {
      return "GIF Load";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      GifLoadEvent event = new GifLoadEvent();

      event.combineMapV3(EventParams2.fillGifParams(params, null));

      event.mGifLoadTime = this.mGifLoadTime;
      event.mGifReadyTime = this.mGifReadyTime;
      event.mGifDuration = this.mGifDuraiton;
      event.mHitCache = this.mHitCache;
      event.mRemainLength = this.mRemainLength;

      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Level and Comment ID shared by the comment events. Level is a primitive int, so it reads 0
   * when unset.
   */
  public abstract static class ArticleCommentBase extends BaseEvent
  {

    @SerializedName("Level")
    public int mLevel;

    @SerializedName("Comment ID")
    public String mCommentId;
  }

  /**
   * Silent-share permission event whose V3 form copies the int flag and merges no parameters.
   */
  public static class SilentSharePermissionClick extends BaseEvent
  {

    @SerializedName("is_authorize_permission")
    public int mIsAuthPermission;

    @Override
    public String getTagName() {
      return "Silent Share Permission Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      SilentSharePermissionClickEvent event = new SilentSharePermissionClickEvent();
      event.mIsAuthPermission = this.mIsAuthPermission;
      event.mOriginEvent = this;
      return event;
    }
  }

  public static class ViewFullPostClick extends BaseEvent
  {

    @Override
    public String getTagName() {
      return "View Full Post Click";
    }
  }

  /**
   * Comment-icon click. Its V3 form takes only position from params through a typed String lookup;
   * the count and section are not copied.
   */
  public static class ArticleCommentIconClick extends BaseEvent
  {

    @SerializedName("Article Comment Count")
    public Integer mArticleCommentCount;

    @SerializedName("View Section")
    public String view_Section;

    @Override
    public String getTagName()
    {
      return "Article Comment Icon Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params)
    {
      ArticleCommentIconClickEvent event = new ArticleCommentIconClickEvent();
      event.position = params.getTypedParam(String.class, "position", 2);
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Post-icon click. Its V3 form merges comment parameters and copies the level and login value.
   * The post type is lowercased, so it must be non-null.
   */
  public static class CommentPostIconClick extends BaseEvent
  {

    @SerializedName("Post Type")
    public String mPostType;

    @SerializedName("Level")
    public Integer mLevel;

    @SerializedName("Login Status")
    public Integer mLogin;

    @Override
    public String getTagName()
    {
      return "Comment Post Icon Click";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams params) {
      CommentPostIconClickEvent event = new CommentPostIconClickEvent();

      event.combineMapV3(EventParams2.fillCommentParams(params, null));
      event.mLevel = this.mLevel;
      event.mPostType = this.mPostType.toLowerCase();
      event.mLogin = this.mLogin;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Typed-comment event. Its V3 form merges comment parameters and copies the boxed level and
   * login value as set, null included.
   */
  public static class ArticleCommentTyped extends BaseEvent
  {

    @SerializedName("Level")
    public Integer mLevel;

    @SerializedName("Login Status")
    public Integer mLogin;

    @Override
    public String getTagName()
    {
      return "Article Comment Typed";
    }

    @Override
    public AbsTaggedEvent toV3(EventParams eventParams)
    {
      ArticleCommentTypedEvent event = new ArticleCommentTypedEvent();
      event.combineMapV3(EventParams2.fillCommentParams(eventParams, null));
      event.mLevel = this.mLevel;
      event.mLogin = this.mLogin;
      event.mOriginEvent = this;
      return event;
    }
  }

  /**
   * Context fields shared by the non-V3 article events. g_source is a primitive int, so it is 0
   * when unset, and the other fields are strings that stay null unless set.
   */
  public abstract static class ArticleEventBase extends BaseEvent
  {

    @SerializedName("Group ID")
    public String mGroupId;

    @SerializedName("Article Class")
    public String mArticleClass;

    @SerializedName("Impr ID")
    public String mImprId;

    @SerializedName("qid")
    public String qid;

    @SerializedName("ansid")
    public String ansid;

    @SerializedName("g_source")
    public int g_source;

    @SerializedName("enterfrom_answerid")
    public String enterfrom_answerid;

    @SerializedName("View")
    public String mView;

    @SerializedName("View Channel")
    public String mViewChannel;

    @SerializedName("Source Channel")
    public String mSourceChannel;

    @SerializedName("Source")
    public String mSource;

    @SerializedName("parent_enterfrom")
    public String parent_enterfrom;
  }

  /**
   * Login context shared by the login events: type, origin and style strings plus two newsletter
   * option flags stored as ints, which are 0 when unset.
   */
  public abstract static class LoginEventBase extends BaseEvent
  {

    @SerializedName("Login Type")
    public String mLoginType;

    @SerializedName("Login From")
    public String mLoginFrom;

    @SerializedName("Login Style")
    public String mLoginStyle;

    @SerializedName("Newsletter Option Show")
    public int mNewsletterOptionShow;

    @SerializedName("Newsletter Option Checked")
    public int mNewsletterOptionChecked;
  }

  /**
   * Search event carrying the query and search-origin strings.
   */
  public static class SearchEvent extends BaseEvent
  {

    @SerializedName("Search Query")
    public String mSearchQuery;

    @SerializedName("Search From")
    public String mSearchFrom;

    @Override
    public String getTagName()
    {
      return "Search";
    }
  }

  public static class LoginShow extends ArticleEvents.LoginEventBase
  {
    @Override
    public String getTagName()
    {
      return "Login Show";
    }
  }

  public static class LoginClick extends ArticleEvents.LoginEventBase
  {
    @Override
    public String getTagName()
    {
      return "Login Click";
    }
  }

  public static class LoginSuccess extends ArticleEvents.LoginEventBase
  {
    @Override
    public String getTagName()
    {
      return "Login Success";
    }
  }

  /**
   * Rating-alert click event; the star count and button ID are held as strings.
   */
  public static class RateAlertClick extends BaseEvent
  {

    @SerializedName("Alert ID")
    public String alertId;

    @SerializedName("Stars Count")
    public String starsCount;

    @SerializedName("Alert Button ID")
    public String alertButtonId;

    @Override
    public String getTagName() {
      return "Rate Alert Click";
    }
  }

  public static class RateLayerShow extends BaseEvent {

    @SerializedName("Interrupted")
    public String interrupted;
    @Override
    public String getTagName() {
      return "Rate Layer Show";
    }
  }

  public static class ArticleMoreClick extends BaseEvent {
    @SerializedName("Group ID")
    public String groupId;

    @SerializedName("Item ID")
    public String itemId;

    @SerializedName("Aggr Type")
    public int aggrType;

    @Override
    public String getTagName() {
      return "Article More Click";
    }
  }

  /**
   * Clear-cache click event that carries two sizes as strings: the real cache size and the size
   * that was shown.
   */
  public static class SettingsClearCacheClick extends BaseEvent
  {
    @SerializedName("Cache Size")
    public String realCacheSize;

    @SerializedName("Showing Cache Size")
    public String cacheSize;

    @Override
    public String getTagName()
    {
      return "Settings Clear Cache Click";
    }
  }
}
