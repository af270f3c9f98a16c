/*
 * Holds one feed article as a mutable record and moves it between three forms: the server's feed
 * JSON, a compact extras string kept in mExtJson, and the parsed fields themselves. updateFromJson
 * reads server JSON and hands nested objects to private parse helpers. buildExtJson writes a
 * subset of fields to mExtJson and parseExtJson reads the same keys back, so both key lists must
 * change together. copyFrom merges another instance into an existing one. parseTranscodeRules
 * builds its payload from the title, images, author and URL, so it must run after those are
 * parsed.
 */
package com.ss.android.application.article.article;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.ad.inhouse.TimedAd;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.subscribe.SubscribeSource;
import com.ss.android.application.article.video.VideoModel;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.model.Question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as mGroupId, mItemId, mReadTimestamp, mImpressionTimestamp, mUserLike, mLikeCount,
 * mBanComment, mUserRepin and mShareUrl are read and written here but come from SpipeItem.
 */
public class Article extends SpipeItem {
    /**
     * KEY_VIDEO names the video object itself. Most other KEY_VIDEO_* names are keys inside that
     * object or inside the author object. Some are reused elsewhere: KEY_VIDEO_AUTHOR is read from
     * the top-level object, and KEY_VIDEO_TITLE and KEY_VIDEO_AUTHOR_AVATAR also name fields of
     * the transcode payload.
     */
    public static final String KEY_VIDEO = "video";
    public static final String KEY_VIDEO_SITE = "site";
    public static final String KEY_VIDEO_AUTO_PLAY = "auto_play";
    public static final String KEY_VIDEO_RULES = "rules";
    public static final String KEY_VIDEO_DEGRADE = "degrade";
    public static final String KEY_VIDEO_REFERER_VARS = "referer_vars";
    public static final String KEY_VIDEO_RULES_PATTERN = "pattern";
    public static final String KEY_VIDEO_RULES_OPERATIONS = "operations";
    public static final String KEY_VIDEO_ID = "id";
    public static final String KEY_VIDEO_WIDTH = "width";
    public static final String KEY_VIDEO_HEIGHT = "height";
    public static final String KEY_VIDEO_LANDSCAPE_ENABLED = "landscape_enabled";
    public static final String KEY_VIDEO_TYPE = "type";
    public static final String KEY_VIDEO_STATUS = "video_status";
    public static final String KEY_VIDEO_EXTRA = "extra";
    public static final String KEY_VIDEO_EXTRA_ORIGIN = "origin";
    public static final String KEY_VIDEO_EXTRA_RULE = "rule";
    public static final String KEY_VIDEO_DURATION = "duration";
    public static final String KEY_VIDEO_TITLE = "title";
    public static final String KEY_VIDEO_DESCRIPTION = "description";
    public static final String KEY_VIDEO_AUTHOR = "author";
    public static final String KEY_VIDEO_AUTHOR_NAME = "name";
    public static final String KEY_VIDEO_AUTHOR_AVATAR = "avatar";
    public static final String KEY_LIVE_VIDEO_AVATAR_CLICKABLE = "avatar_clickable";


    public static final String KEY_ARTICLE_TAG = "article_tag";
    public static final String KEY_READ_COUNT = "read_count";
    public static final String KEY_VIEW_COUNT = "view_count";
    public static final String KEY_RECOMMEND_COUNT = "recommend_count";
    public static final String KEY_FORUM = "forum";
    public static final String KEY_SUBSCRIPTION = "subscription";
    public static final String KEY_PGC_DIRECT_URL = "cdn_url";
    public static final String KEY_ACTIVITY_INFO = "activity_info";
    public static final String KEY_ACTIVITY_LINK = "activity_link";
    public static final String KEY_ACTIVITY_TEXT = "activity_text";
    public static final String KEY_REBACK_FLAG = "reback_flag";
    public static final String KEY_TOOLBAR_STYLE = "toolbar_type";
    /**
     * video_detail_str appears only in mExtJson, where the video object is kept as a string.
     * top_comments is an array in server JSON but a string in mExtJson.
     */
    public static final String KEY_VIDEO_DETAIL_STR = "video_detail_str";
    public static final String KEY_GOD_COMMENT_STR = "top_comments";

    public static final String KEY_OUTER_SCHEMA = "outer_schema";
    public static final String KEY_OPEN_PAGE_URL = "open_page_url";
    public static final String KEY_LOG_PB = "log_pb";
    public static final String KEY_IMPR_ID = "impr_id";

    public static final String KEY_ARTICLE_CLASS = "article_class";
    public static final String KEY_ARTICLE_SUB_CLASS = "article_sub_class";
    public static final String KEY_SHOW_DETAIL_OPTION_BUTTON = "show_option_button";
    public static final String KEY_DISPLAY_TIME = "display_time";

    public static final String KEY_FUNCTION_DIRECT = "function_direct";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_DELETE = "delete";
    public static final String KEY_ARTICLE_STATUS = "article_status";
    public static final String KEY_ARTICLE_STATUS_TEXT = "article_status_text";
    public static final String KEY_DROPPED = "dropped";
    public static final String KEY_SHARE_COUNT = "share_count";
    public static final String KEY_ARTICE_GROUP_SOURCE = "group_source";
    public static final String KEY_POST_VIDEO_AD = "post_video_ad";

    public static final String KEY_LIST_STYLE = "list_style";

    /**
     * The first three name fields of the payload built by parseTranscodeRules rather than server
     * keys. The two transcode keys after them are read from both server JSON and mExtJson.
     */
    public static final String KEY_BASE_PATH ="base_path";
    public static final String KEY_IMAGE_URLS ="image_urls";
    public static final String KEY_XPATHS ="XPaths";
    public static final String KEY_ARTICLE_TRANSCODE_RULE = "app_transcode_rule";
    public static final String KEY_PRELOAD_CLIENT_TRANSCODE = "preload_client_transcode";
    public static final String KEY_ARTICLE_ABSTRACT = "abstract";

    public static final String KEY_COMSCORE_TRACK_URL = "comscore_track_url";

    public static final String KEY_DETAIL_CONTENT_FOLD = "detail_content_fold";
    public static final String KEY_DETAIL_ORIGINAL_DELAY = "detail_original_delay";
    public static final String KEY_DETAIL_LOAD_URL_SILENCED = "detail_load_url_silenced";

    /**
     * Prefix of the keys made by getRelatedImpressionKey; isRelatedImpressionKey accepts any key
     * that starts with it.
     */
    public static final String PREFIX_RELATED_IMPRESSION_KEY = "r";
    /**
     * Cleared at the start of every updateFromJson and set again only when parseComment accepts a
     * positive comment_id.
     */
    public CommentItem mComment;
    public int mSmartViewType;
    public boolean mHaveShowHotComment = false;
    @Deprecated
    public ListFields mListFields;
    public String mGodCommentStr;
    /**
     * Filled by parseGodComments from the top-comment array text; stays null until a non-empty
     * array is seen.
     */
    public List<CommentItem> mGodCommentList;
    public Question mQuestion;
    public SubscribeSource mSubscribeItem;
    public String mActivityLink;
    public String mActivityText;
    /**
     * While false, needsRemoteLoad may ask for detail content. It is also the fallback for the
     * preload flag in parseTranscodeRules.
     */
    public boolean mContentLoaded;
    public boolean mIsPreloadedNativeTransCode = false;
    public boolean mDetailContentFold;
    public boolean mDetailLoadUrlSilenced;
    /**
     * Both parsers read this with optLong, so the values they store are whole numbers.
     */
    public double mDetailOriginalDelay;

    /**
     * isPgc, isPgcCanPlay, articleStatus and articleStatusText are set only in updateFromJson,
     * from the video object. isPgc is true when that object has a video_status key, and the other
     * three are written only in that case.
     */
    public boolean isPgcCanPlay;
    public boolean isLocalPgc;
    public String articleStatusText;
    public int articleStatus;
    public boolean isPgc;

    /**
     * Starts as an empty VideoModel so getVideoKey and the source-type checks can run before any
     * video JSON arrives. parseVideoDetail replaces the whole instance.
     */
    public VideoModel mVideo = new VideoModel();
    public String mVideoDetailStr;
    public boolean mLiveVideoAvatarClickable = false;
    public long mVideoPlayedTime;
    public boolean mHasImage;
    public boolean mHasVideo;
    public int mDetailType;
    public long mViewCount;
    @Deprecated
    public int mRebackFlag;
    public String mArticleClass;
    public String mArticleSubClass;
    public long mDisplayTime;
    public int mGroupType;
    public String mLogPb;
    public String mImprId;
    public int mNatantLevel;
    /**
     * Bit set tested against the GROUP_FLAG_MASK_* constants, for example by isHiddenOrLite.
     */
    public int mGroupFlags;
    public long mPublishTime;
    public String mAppSchema;
    public String mOpenUrl;
    public String mOpenPageUrl;
    public long mReadCount;
    public long mRecommendCount;
    public String mRecommendReason;
    public String mTitle;
    public String mContent;
    /**
     * Raw image_list JSON, kept only when at least one entry parsed; otherwise it stays "" and
     * mImageInfoList stays null.
     */
    public String mImageList;
    public List<ImageInfo> mImageInfoList;
    public ImageInfo mLargeImage;
    /**
     * Raw JSON kept next to the parsed image, set only when parsing returned a non-null ImageInfo.
     * The middle image follows the same rule.
     */
    public String mLargeImageJson;
    public ImageInfo mMiddleImage;
    public String mMiddleImageJson;
    public long mItemVersion;
    public String mTcHeadText;

    public String mCommentJson;
    /**
     * Raw JSON of article_tag and subscription. These are private, so they move only through
     * copyFrom and, for the subscription, through mExtJson.
     */
    private String mArticleTagStr;
    private String mSubscriptionStr;
    public ArticleTag mArticleTag;

    public String mArticleUrl;
    public String mArticleAltUrl;

    /**
     * Extras string written by buildExtJson and read by parseExtJson; setDetailType and
     * setSmartViewType patch single keys inside it.
     */
    public String mExtJson;
    public String mKeywords;
    public String mSource;
    public long mSubjectGroupId;
    public String mAuthorJson;
    public String mAuthorName;
    public ImageInfo mAuthorAvatar;
    public int mHot;
    public String mDisplayUrl;
    public String mDisplayTitle;
    public int mVideoWidth;
    public String mSrcUrl;
    public String mSubjectLabel;
    public int mArticleType;
    /**
     * Raw function_direct JSON. parseExtJson rebuilds mFunctionDirect from it with Gson when the
     * object is missing.
     */
    private String mFunctionDirectStr;
    public FunctionDirect mFunctionDirect;

    public long mMediaId;
    public boolean mDeleted;
    public boolean mDropped;
    public int mShareCount;
    public int mToolbarStyle;
    /**
     * Defaults to 1 here and in both parsers when the key is absent.
     */
    public int mShowDetailOptionButton = 1;

    public String mPostVideoCommonAdStr;
    public TimedAd mPostVideoCommonAd;

    public int mArticleSubType;

    /**
     * -1 stands for no list style. parseExtJson resets to it when the key is missing, while
     * updateFromJson's optInt gives 0 instead.
     */
    public int mListStyle = -1;
    /* 1:always preload web, 2:preload when WIFI, 0:never preload */
    public int mPreloadWeb;

    public String mBrief;

    public int mGroupSource;

    /**
     * mArticleTransCodeRules holds the server's rule object. The next three fields are built from
     * it by parseTranscodeRules, and that payload is made only once per instance.
     */
    public JSONObject mArticleTransCodeRules;

    public JSONObject mArticleTransCode;

    public JSONArray mArticleTransCodeImageUrls;

    public JSONArray mArticleTransCodeXpath;

    /**
     * copyFrom keeps the larger of the two mWebTypeLoadTime values, so a merge never moves it
     * back.
     */
    public long mWebTypeLoadTime;

    public long mWebTypeTryLoadTime;

    public long mWebTcLoadTime;

    /**
     * Values of mArticleType, compared in isTranscodeArticle and isExternalArticle.
     */
    public static final int TYPE_TRANSCODE = 0;
    public static final int TYPE_SIMPLE_WAP = 1;

    public static final String TAG = "Article";

    /**
     * Single-bit masks with values 1, 2, 8 and 16.
     */
    public static final int TIP_MASK_HOT = 1;
    public static final int TIP_MASK_RECOMMEND = 1 << 1;
    public static final int TIP_MASK_FIRST = 1 << 3;
    public static final int TIP_MASK_EXCLU = 1 << 4;

    /**
     * Codes for mListStyle. The numbering has gaps and is not declared in order, so compare by
     * constant name.
     */
    public static final int LIST_STYLE_ARTICLE_NO = 0;
    public static final int LIST_STYLE_ARTICLE_RIGHT = 1;
    public static final int LIST_STYLE_ARTICLE_LIST = 2;
    public static final int LIST_STYLE_ARTICLE_LARGE = 3;
    public static final int LIST_STYLE_VIDEO_RIGHT = 5;
    public static final int LIST_STYLE_VIDEO_LARGE = 6;
    public static final int LIST_STYLE_VIDEO_LARGE_FOR_YOU = 7;
    public static final int LIST_STYLE_VIDEO_NO = 8;
    public static final int LIST_STYLE_WIDGET = 9;
    public static final int LIST_STYLE_GIF_LARGE_FOR_YOU = 10;
    public static final int LIST_STYLE_GIF_LARGE = 11;
    public static final int LIST_STYLE_GIF_RIGHT = 12;
    public static final int LIST_STYLE_GIF_STATIC = 13;
    public static final int LIST_STYLE_GALLERY_LIST = 14;
    public static final int LIST_STYLE_GALLERY_RIGHT = 15;
    public static final int LIST_STYLE_GALLERY_LARGE = 16;
    public static final int LIST_STYLE_GIF_STATIC_RIGHT = 17;
    public static final int LIST_STYLE_ESSAY = 18;
    public static final int LIST_STYLE_ESSAY_RIGHT = 19;
    public static final int LIST_STYLE_FUNC_DIRECT = 20;
    public static final int LIST_STYLE_DOUBLE_LIST_FEED = 27;
    public static final int LIST_STYLE_DOUBLE_LIST = 28;
    public static final int LIST_STYLE_SHORT_VIDEO_TOPIC = 29;

    public static final int LIST_STYLE_TEXT_AND_IMAGE = 26;
    // purely text, no images.
    public static final int LIST_STYLE_PURE_TEXT = 25;
    public static final int LIST_STYLE_THUMBNAIL_IMAGE = 24;
    public static final int LIST_STYLE_STAGGERED = 23;

    /**
     * Values of mPreloadWeb; the field's own comment covers 0.
     */
    public static final int PRELOAD_ALWAYS = 1;
    public static final int PRELOAD_WIFI = 2;

    /**
     * Values of mGroupType; hasNewVersion compares versions only for GT_TOPIC.
     */
    public static final int GT_NORML = 0;
    public static final int GT_TOPIC = 1;

    public static final int VIDEO_BYTEDANCE_SP = 0;
    public static final int VIDEO_LETV_SP = 1;

    /**
     * Bits of mGroupFlags. GROUP_FLAG_MASK_DISPLAYTYPE is 0x7000, the union of the three display
     * masks further down (0x1000 | 0x2000 | 0x4000).
     */
    public static final int GROUP_FLAG_MASK_VIDEO = 0x1;
    public static final int GROUP_FLAG_MASK_TC = 0x10;
    public static final int GROUP_FLAG_MASK_RELATED_SHOW_IMAGE = 0x20;
    public static final int GROUP_FLAG_MASK_HALF_CLOSE = 0x100;
    public static final int GROUP_FLAG_MASK_DISPLAYTYPE = 0x7000;

    public static final int GROUP_FLAG_MASK_WAP = 0x4;
    public static final int GROUP_FLAG_VIDEO_LIST_PLAY = 0x8000;
    public static final int GROUP_FLAG_VIDEO_SP = 0x10000;

    /**
     * 5 * 60 * 60 * 1000 = 18,000,000 ms, or five hours. It is computed in int arithmetic, where
     * it fits, and then widened to long. The try interval is 30,000 ms.
     */
    public static final long RELOAD_WEB_INTERVAL = 5 * 60 * 60 * 1000;
    public static final long RELOAD_WEB_TRY_INTERVAL = 30 * 1000;

    /**
     * Values of mDetailType. updateFromJson defaults to DETAIL_SMARTVIEW when the key is absent,
     * while parseExtJson defaults to 0, which is DETAIL_SINGLE_WEBVIEW.
     */
    public static final int DETAIL_SINGLE_WEBVIEW = 0;
    public static final int DETAIL_SMARTVIEW = 1;
    public static final int DETAIL_WEBVIEW = 2;
    public static final int DETAIL_LOCAL_VIDEO = 5;
    public static final int DETAIL_H5_VIDEO = 6;
    public static final int DETAIL_GALLERY = 7;
    public static final int DETAIL_STATIC_IMAGE = 9;
    public static final int DETAIL_QUOTE = 10;

    /**
     * Values of mSmartViewType. updateFromJson defaults to FLASH, and resetAsTranscode switches to
     * SWIPE.
     */
    public static final int SMART_VIEW_TYPE_DEFAULT = 1;
    public static final int SMART_VIEW_TYPE_FLASH = 2;
    public static final int SMART_VIEW_TYPE_FLOAT = 3;
    public static final int SMART_VIEW_TYPE_TRANSLUCENT = 4;
    public static final int SMART_VIEW_TYPE_SWIPE = 6;

    public static final String RECOMMEND_REASON = "reason";

    public static final int INSTANT_VIEW_TYPE_ALERT = 0;
    public static final int INSTANT_VIEW_TYPE_CHECK_BOX = 1;

    public static final int VIDEO_AUTO_PLAY_DISABLE = 0;
    public static final int VIDEO_AUTO_PLAY_ENABLE = 1;

    // display type
    public static final int DISPLAY_TYPE_NORMAL = 0;
    public static final int DISPLAY_TYPE_NO_COMMENT = 1;
    public static final int DISPLAY_TYPE_INVISIBLE = 2;
    public static final int DISPLAY_TYPE_LITE = 3;
    // group flag mask
    public static final int GROUP_FLAG_MASK_NO_COMMENT = 0x1000;
    public static final int GROUP_FLAG_MASK_INVISIBLE = 0x2000;
    public static final int GROUP_FLAG_MASK_LITE = 0x4000;
    public String mAbstract;

    // detail status
    public static final int STATUS_HAS_NOT_SHOWN = 0;
    public static final int STATUS_HAS_SHOWN = 1;
    public static final int STATUS_HAS_READ = 2;

    public String mCity;

    public UgcUploadTask ugcUploadTask;

    public String comScoreTrackUrl;

    /**
     * Builds an article that carries only a share URL and a title; every other field keeps its
     * default.
     */
    public static Article fromShare (String shareUrl, String title) {
        return new Article(shareUrl, title);
    }

    private Article(String shareUrl, String title) {
        super(ItemType.ARTICLE, 0);
        mShareUrl = shareUrl;
        mTitle = title;
    }

    /**
     * Delegates with no tracking URL, so comScoreTrackUrl starts null until JSON sets it.
     */
    public Article(long groupId, long itemId, int aggrType) {
        this(groupId, itemId, aggrType, null);
    }

    public Article(long groupId, long itemId, int aggrType, String trackUrl) {
        super(ItemType.ARTICLE, groupId, itemId, aggrType);
        comScoreTrackUrl = trackUrl;
    }

    /**
     * Prefers the item id when it is positive. groupId 5 with itemId 9 gives "i_9", while itemId 0
     * gives "g_5". getItemKey builds the same format from the instance fields.
     */
    public static String buildItemKey(long groupId, long itemId) {
        return itemId > 0 ? "i_" + String.valueOf(itemId) : "g_" + String.valueOf(groupId);
    }

    /**
     * Returns STATUS_HAS_NOT_SHOWN for a null article. Otherwise an article without a read
     * timestamp counts as shown.
     */
    public static int getDetailStatus(Article article) {
        return article == null ? STATUS_HAS_NOT_SHOWN
                : (article.mReadTimestamp <= 0 ? STATUS_HAS_SHOWN : STATUS_HAS_READ);
    }

    @Override
    public String getItemKey() {
        return (mItemId > 0) ? "i_" + mItemId : "g_" + mGroupId;
    }

    /**
     * Joins the video's type, site and id with underscores; parts A, B and C give "A_B_C".
     */
    public String getVideoKey() {
        return mVideo.type + "_" + mVideo.site + "_" + mVideo.id;
    }

    /**
     * Values read with optString, optInt or optLong are overwritten on every call and become "" or
     * 0 when their key is missing. Several blocks instead keep the old value when their key is
     * absent: activity info, the post-video ad, video, top comments, subscription, author,
     * user_like, like_count, the reback flag, function direct, article tag and mBrief.
     */
    @Override
    public void updateFromJson(JSONObject obj) {
        // Parent fields are read first; later lines here, such as the ban-comment flag, overwrite
        // some of them.
        super.updateFromJson(obj);
        comScoreTrackUrl = obj.optString(KEY_COMSCORE_TRACK_URL);
        mSource = obj.optString("source");
        mTitle = obj.optString("title");
        mSrcUrl = obj.optString("url");
        mDisplayUrl = obj.optString("display_url");
        mDisplayTitle = obj.optString("display_title");
        mCity = obj.optString("city");
        mKeywords = obj.optString("keywords");
        mPublishTime = obj.optLong("publish_time");
        mHot = obj.optInt("hot");
        mHasImage = obj.optBoolean("has_image");
        mAbstract = obj.optString(KEY_ARTICLE_ABSTRACT);
        mListStyle = obj.optInt(KEY_LIST_STYLE);
        mGroupSource = obj.optInt(KEY_ARTICE_GROUP_SOURCE);

        // Reset before parsing so that a missing or broken image_list leaves no entries from an
        // earlier update. The comment and both single images below follow the same pattern.
        mImageList = "";
        mImageInfoList = null;
        if (obj.has("image_list")) { // image_list key is parallel with large_image & middle_image
            try {
                parseImageList(obj.optJSONArray("image_list"));
            } catch (Exception e) {
                Logger.i(TAG, "parse image_list exception: " + e);
            }
        }

        mCommentJson = "";
        mComment = null;
        if (obj.has("comment")) {
            try {
                JSONObject objComment = obj.getJSONObject("comment");
                parseComment(objComment);
                // mComment stays null when parseComment rejects the id, so the JSON is stored only
                // for an accepted comment.
                if (mComment != null) {
                    mCommentJson = objComment.toString();
                }
            } catch (Exception e) {
            }
        }

        mLargeImageJson = "";
        mLargeImage = null;
        if (obj.has("large_image")) {
            try {
                JSONObject objImage = obj.getJSONObject("large_image");
                if (objImage != null) {
                    mLargeImage = ImageInfo.fromJson(objImage, true);
                    if (mLargeImage != null) {
                        mLargeImageJson = objImage.toString();
                    }
                }
            } catch (Exception e) {
            }
        }

        mMiddleImageJson = "";
        mMiddleImage = null;
        if (obj.has("middle_image")) {
            try {
                JSONObject objMiddleImage = obj.getJSONObject("middle_image");
                mMiddleImage = ImageInfo.fromJson(objMiddleImage, false);
                if (mMiddleImage != null) {
                    mMiddleImageJson = objMiddleImage.toString();
                }
            } catch (Exception e) {
            }
        }

        // mBrief keeps its old value when the key is missing, unlike mAbstract above, which
        // becomes "".
        if (obj.has(KEY_ARTICLE_ABSTRACT)) {
            mBrief = obj.optString(KEY_ARTICLE_ABSTRACT);
        }

        mGroupType = obj.optInt("group_type");
        mSubjectLabel = obj.optString("subject_label");

        mItemVersion = obj.optLong("item_version");
        mSubjectGroupId = obj.optLong("subject_group_id");
        mArticleType = obj.optInt("article_type");
        mArticleSubType = obj.optInt("article_sub_type");
        mArticleUrl = obj.optString("article_url");
        mArticleAltUrl = obj.optString("article_alt_url");
        mPreloadWeb = obj.optInt("preload_web");
        mBanComment = obj.optInt("ban_comment") > 0;
        mNatantLevel = obj.optInt("natant_level");
        mGroupFlags = obj.optInt("group_flags");
        mTcHeadText = obj.optString("tc_head_text");

        mOpenUrl = obj.optString("open_url");
        mAppSchema = obj.optString(KEY_OUTER_SCHEMA);
        mOpenPageUrl = obj.optString(KEY_OPEN_PAGE_URL);
        mViewCount = obj.optLong(KEY_VIEW_COUNT);
        mArticleClass = obj.optString(KEY_ARTICLE_CLASS);
        mArticleSubClass = obj.optString(KEY_ARTICLE_SUB_CLASS);
        mLogPb = obj.optString(KEY_LOG_PB);
        mImprId = obj.optString(KEY_IMPR_ID);
        JSONObject activityObj = obj.optJSONObject(KEY_ACTIVITY_INFO);
        if (null != activityObj) {
            mActivityLink = activityObj.optString("url");
            mActivityText = activityObj.optString("text");
        }
        mRecommendCount = obj.optLong(KEY_RECOMMEND_COUNT);
        mReadCount = obj.optLong(KEY_READ_COUNT);
        mDetailContentFold = obj.optBoolean(KEY_DETAIL_CONTENT_FOLD);
        mDetailOriginalDelay = obj.optLong(KEY_DETAIL_ORIGINAL_DELAY);
        mDetailLoadUrlSilenced = obj.optBoolean(KEY_DETAIL_LOAD_URL_SILENCED);

        JSONObject postVideoAdObj = obj.optJSONObject(KEY_POST_VIDEO_AD);
        if (postVideoAdObj != null) {
            // The ad is passed on as a string so the same parser also handles the string form
            // stored in mExtJson.
            parsePostVideoAd(postVideoAdObj.toString());
        }
        mLiveVideoAvatarClickable = obj.optBoolean(KEY_LIVE_VIDEO_AVATAR_CLICKABLE, false);

        JSONObject videoJsonObject = obj.optJSONObject(Article.KEY_VIDEO);
        if (videoJsonObject != null) {
            mVideoDetailStr = videoJsonObject.toString();
            // The video object is stored as text first so buildExtJson can write it out;
            // parseVideoDetail stores the same string again once parsing succeeds.
            parseVideoDetail(mVideoDetailStr);
        } else {
            // Without a video object, a static-GIF list item takes the large image's size. This is
            // why large_image must be parsed before this point.
            if (mListStyle == Article.LIST_STYLE_GIF_STATIC && mLargeImage != null) {
                mVideo.width = mLargeImage.mWidth;
                mVideo.height = mLargeImage.mHeight;
            }
        }

        JSONArray jsonArray = obj.optJSONArray(Article.KEY_GOD_COMMENT_STR);
        // An empty array is skipped, so the earlier top comments remain.
        if (jsonArray != null && jsonArray.length() > 0) {
            mGodCommentStr = jsonArray.toString();
            parseGodComments(mGodCommentStr);
        }

        JSONObject subscriptionObj = obj.optJSONObject(KEY_SUBSCRIPTION);
        if (subscriptionObj != null) {
            mSubscriptionStr = subscriptionObj.toString();
            parseSubscribeItem(mSubscriptionStr);
        }

        JSONObject authorObj = obj.optJSONObject(Article.KEY_VIDEO_AUTHOR);
        if (authorObj != null) {
            mAuthorJson = authorObj.toString();
            parseAuthorInfo(mAuthorJson);
        }

        // These defaults differ from parseExtJson, which reads missing values as 0.
        mDetailType = obj.optInt("detail_type", DETAIL_SMARTVIEW);
        mSmartViewType = obj.optInt("smart_view_type", SMART_VIEW_TYPE_FLASH);

        // Overwritten only when present, so a like made locally survives a response that omits
        // these keys.
        if (obj.has("user_like")) {
            mUserLike = obj.optBoolean("user_like");
        }
        if (obj.has("like_count")) {
            mLikeCount = obj.optInt("like_count");
        }
        mRecommendReason = obj.optString(Article.RECOMMEND_REASON);
        // A new ListFields is made on every call. The highlight arrays stay null when the block is
        // absent or fails, and tip becomes 0 when it is missing.
        mListFields = new ListFields();
        try {
            JSONObject highlightJson = obj.optJSONObject("highlight");
            if (highlightJson != null) {
                // Each highlight entry is a [start, length] pair that parseHighlightRanges
                // converts to start and end bounds. Any exception abandons the rest of the block.
                mListFields.titleHighlight = parseHighlightRanges(highlightJson.optJSONArray("title"));
                mListFields.abstractHighlight = parseHighlightRanges(highlightJson.optJSONArray("abstract"));
            }
        } catch (Exception ignored) {
        }
        mListFields.tip = obj.optInt("tip");
        if (obj.has(Article.KEY_REBACK_FLAG)) {
            mRebackFlag = obj.optInt(Article.KEY_REBACK_FLAG);
        }
        mToolbarStyle = obj.optInt(KEY_TOOLBAR_STYLE);
        mShowDetailOptionButton = obj.optInt(Article.KEY_SHOW_DETAIL_OPTION_BUTTON, 1);
        mDisplayTime = obj.optLong(Article.KEY_DISPLAY_TIME);

        JSONObject functionDirectObj = obj.optJSONObject(KEY_FUNCTION_DIRECT);
        if (functionDirectObj != null) {
            mFunctionDirect = FunctionDirect.fromJson(functionDirectObj);
            mFunctionDirectStr = functionDirectObj.toString();
        }

        JSONObject articleTagObj = obj.optJSONObject(KEY_ARTICLE_TAG);
        if (articleTagObj != null) {
            mArticleTag = ArticleTag.fromJson(articleTagObj);
            mArticleTagStr = articleTagObj.toString();
        }

        mMediaId = obj.optLong(KEY_MEDIA_ID);
        // The server sends these flags as integers, while mExtJson stores them as booleans; each
        // side reads them with the matching method.
        mDeleted = obj.optInt(KEY_DELETE) > 0;
        mDropped = obj.optInt(KEY_DROPPED) > 0;

        mShareCount = obj.optInt(KEY_SHARE_COUNT, 0);

        // Must run after the title, image list, author, publish time and article URL are set,
        // because the transcode payload copies them.
        parseTranscodeRules(obj);

        // The status fields change only when a video object exists. isPgc is true when that object
        // has a video_status key, and playback is allowed only when that value's string form is
        // "1".
        JSONObject videoObj = obj.optJSONObject(Article.KEY_VIDEO);
        if (videoObj != null) {
            isPgc = videoObj.has(KEY_VIDEO_STATUS);
            if (isPgc) {
                articleStatus = videoObj.optInt(KEY_ARTICLE_STATUS);
                isPgcCanPlay = "1".equals(videoObj.optString(KEY_VIDEO_STATUS));
                articleStatusText = videoObj.optString(KEY_ARTICLE_STATUS_TEXT);
            }
        }
    }

    private static String extractHost(String url) {
        String host = "";

        if (url == null || url.length() == 0) {
            return host;
        }

        int doubleSlash = url.indexOf("//");
        if (doubleSlash == -1) {
            doubleSlash = 0;
        } else {
            doubleSlash += 2;
        }

        int end = url.indexOf('/', doubleSlash);
        end = end >= 0 ? end : url.length();

        int port = url.indexOf(':', doubleSlash);
        // A colon found after the first slash, such as one in a query string, is outside the host
        // and is ignored; port > 0 also ignores a colon at index 0.
        end = (port > 0 && port < end) ? port : end;

        host = url.substring(0, end < 0 ? 0 : end);

        return host;
    }

    /**
     * Turns [start, length] pairs into a flat array of start/end values; [[2,3],[7,1]] gives
     * [2,5,7,8]. It returns null for a null or empty array, more than ten pairs, a pair without
     * exactly two items, a length of zero or less, or a range that starts before the previous one
     * ends. Ranges may touch, so [[0,2],[2,3]] is accepted. A non-array or non-integer item throws
     * JSONException to the caller.
     */
    private static int[] parseHighlightRanges(JSONArray array) throws JSONException {
        if (array != null && array.length() > 0) {
            int count = array.length();
            // Only 10 highlight ranges at most
            if (count > 10) {
                return null;
            }

            int[] result = new int[count * 2];
            int previousEnd = 0;
            int destIndex = 0;
            for (int i = 0; i < count; i++) {
                JSONArray range = array.getJSONArray(i);
                if (range.length() != 2) {
                    return null;
                }
                int start = range.getInt(0);
                int end = start + range.getInt(1);
                // end <= start also catches an int overflow of start + length, which wraps to a
                // negative value.
                if (start < previousEnd || end <= start) {
                    return null;
                }
                previousEnd = end;

                result[destIndex++] = start;
                result[destIndex++] = end;
            }

            return result;
        }
        return null;
    }

    /**
     * getLong throws JSONException when comment_id is missing, and the caller swallows it. A
     * non-positive id leaves mComment unchanged. Some keys are read twice and the later read wins,
     * so mUserName ends up from user_name, not screen_name.
     */
    public void parseComment(JSONObject objComment) throws JSONException {
        CommentItem commentItem = new CommentItem();
        commentItem.mId = objComment.getLong("comment_id");
        if (commentItem.mId > 0) {
            commentItem.mPublishTime = objComment.optLong("create_time");
            commentItem.mUserId = objComment.optLong("user_id");
            commentItem.mUserName = objComment.optString("screen_name");
            commentItem.mAvatar = objComment.optString("avatar_url");
            commentItem.mContent = objComment.optString("text");
            commentItem.mDiggCount = objComment.optInt("digg_count");
            commentItem.mBuryCount = objComment.optInt("bury_count");
            commentItem.mUserDigg = objComment.optInt("user_digg") > 0;
            commentItem.mUserBury = objComment.optInt("user_bury") > 0;
            commentItem.mId = objComment.optLong("comment_id");
            commentItem.mCommentCount = objComment.optInt("reply_count");
            commentItem.mUserId = objComment.optLong("user_id");
            commentItem.mAvatar = objComment.optString("avatar_url");
            commentItem.mUserName = objComment.optString("user_name");
            commentItem.mUserVerified = objComment.optBoolean("user_verified");
            // Keeps the count consistent with the user's own digg: a digg with a count of 0 is
            // shown as 1.
            if (commentItem.mUserDigg && commentItem.mDiggCount <= 0) {
                commentItem.mDiggCount = 1;
            }
            mComment = commentItem;
        }
    }

    /* parses image_list. Parallel with large_image & middle_image*/
    public void parseImageList(JSONArray jsonArray) throws JSONException {
        // A list with no usable entries leaves both fields as they were, which after
        // updateFromJson's reset means "" and null.
        List<ImageInfo> imageInfoList = parseImageInfos(jsonArray);
        if (!imageInfoList.isEmpty()) {
            mImageList = jsonArray.toString();
            mImageInfoList = imageInfoList;
        }
    }

    /**
     * Skips entries for which ImageInfo.fromJson returns null. A non-object element makes
     * getJSONObject throw, which abandons the whole list.
     */
    private List<ImageInfo> parseImageInfos(JSONArray jsonArray) throws JSONException {
        List<ImageInfo> imageInfoList = new ArrayList<>();
        ImageInfo info;
        int count = jsonArray.length();
        for (int i = 0; i < count; ++i) {
            info = ImageInfo.fromJson(jsonArray.getJSONObject(i), false);
            if (info != null) {
                imageInfoList.add(info);
            }
        }
        return imageInfoList;
    }

    /**
     * True for the simple-WAP type with a non-empty article URL; needsRemoteLoad skips web details
     * of this kind.
     */
    public boolean isExternalArticle() {
        return mArticleType == TYPE_SIMPLE_WAP && !StringUtils.isEmpty(mArticleUrl);
    }

    public boolean isTranscodeArticle() {
        return mArticleType == TYPE_TRANSCODE;
    }

    /**
     * Requires the single-webview detail type plus a URL. isDetailWebViewWithUrl is the same test
     * for DETAIL_WEBVIEW.
     */
    public boolean isWebDetail() {
        return mDetailType == DETAIL_SINGLE_WEBVIEW && !StringUtils.isEmpty(mArticleUrl);
    }

    public boolean isDetailSmartView() {
        return mDetailType == DETAIL_SMARTVIEW;
    }

    public boolean isDetailSingleWebView() {
        return mDetailType == DETAIL_SINGLE_WEBVIEW;
    }

    public boolean isDetailGallery() {
        return mDetailType == DETAIL_GALLERY;
    }

    public boolean isDetailWebViewWithUrl() {
        return !StringUtils.isEmpty(mArticleUrl) && mDetailType == DETAIL_WEBVIEW;
    }

    public boolean isReserved() {
        return false;
    }

    /**
     * Only topic groups compare versions: with GT_TOPIC and mItemVersion 3, newVersion 4 gives
     * true. A normal group always gives false.
     */
    public boolean hasNewVersion(long newVersion) {
        return (mGroupType == GT_TOPIC) && (newVersion != mItemVersion);
    }

    /**
     * Check whether this item needs to request the server for detail content.
     * Embedded videos and items with an open url never do.
     *
     * @return True for web, smart view and gallery details which don't have content yet.
     */

    public boolean needsRemoteLoad() {
        // Example: a gallery detail with mContentLoaded false and an empty mOpenUrl needs loading.
        // The same item does not once its content has loaded or when it has an open URL. A
        // single-webview detail counts only when it is not an external article.
        return ((isWebDetail() && !isExternalArticle()) ||
                isDetailSmartView() || isDetailGallery()) &&
                !mContentLoaded
                && !isH5OrLocalVideo()
                && StringUtils.isEmpty(mOpenUrl);
    }

    /**
     * Requires a non-empty rule object whose JSON text is at least 10 characters long. {"a":1} has
     * one key but only 7 characters, so it fails.
     */
    public boolean hasTranscodeRules() {
        return mArticleTransCodeRules != null && mArticleTransCodeRules.length() >= 1
                && mArticleTransCodeRules.toString().length() >= 10;
    }


    /**
     * True when any of the no-comment, invisible or lite bits (together 0x7000) is set, or when
     * mNatantLevel is 2. For example, flags 0x2001 give true and 0x0011 give false.
     */
    public boolean isHiddenOrLite() {
        return (mGroupFlags & GROUP_FLAG_MASK_DISPLAYTYPE) != 0
                || mNatantLevel == 2;
    }

    public boolean isH5OrLocalVideo() {
        return mDetailType == DETAIL_LOCAL_VIDEO || mDetailType == DETAIL_H5_VIDEO;
    }

    public boolean isGifRight() {
        return mListStyle == LIST_STYLE_GIF_RIGHT;
    }

    public int getToolbarStyle() {
        return mToolbarStyle;
    }

    /**
     * Merges another instance into this one; null or this is ignored. Object fields are assigned
     * by reference, so afterwards both instances share the same image, video, comment and ad
     * objects. A few fields merge instead of overwriting: an empty abstract doesn't clear ours, a
     * ban is copied only when set, and mWebTypeLoadTime takes the larger value.
     */
    public void copyFrom(Article article) {
        if (article == null || article == this) {
            return;
        }
        // Parent state is copied first, then the article-specific fields.
        copyFrom((SpipeItem) article);
        comScoreTrackUrl = article.comScoreTrackUrl;
        mSource = article.mSource;
        mTitle = article.mTitle;
        mSrcUrl = article.mSrcUrl;
        mPublishTime = article.mPublishTime;

        if (!StringUtils.isEmpty(article.mAbstract)) {
            mAbstract = article.mAbstract;
        }

        this.mImageInfoList = article.mImageInfoList;
        this.mLargeImage = article.mLargeImage;
        this.mMiddleImage = article.mMiddleImage;
        this.mComment = article.mComment;
        if (article.mBanComment) {
            this.mBanComment = article.mBanComment;
        }
        this.mArticleType = article.mArticleType;
        this.mDetailType = article.mDetailType;
        this.mSmartViewType = article.mSmartViewType;
        this.mArticleSubType = article.mArticleSubType;
        this.mArticleUrl = article.mArticleUrl;
        this.mArticleAltUrl = article.mArticleAltUrl;
        this.mPreloadWeb = article.mPreloadWeb;
        this.mDisplayUrl = article.mDisplayUrl;
        this.mDisplayTitle = article.mDisplayTitle;
        this.mGroupType = article.mGroupType;
        this.mItemVersion = article.mItemVersion;
        this.mSubjectGroupId = article.mSubjectGroupId;
        this.mNatantLevel = article.mNatantLevel;
        this.mGroupFlags = article.mGroupFlags;
        this.mTcHeadText = article.mTcHeadText;
        this.mOpenUrl = article.mOpenUrl;
        this.mOpenPageUrl = article.mOpenPageUrl;
        this.mAppSchema = article.mAppSchema;
        this.mVideo = article.mVideo;
        this.mPostVideoCommonAdStr = article.mPostVideoCommonAdStr;
        this.mPostVideoCommonAd = article.mPostVideoCommonAd;
        this.mViewCount = article.mViewCount;
        this.mImprId = article.mImprId;
        this.mArticleClass = article.mArticleClass;
        this.mArticleSubClass = article.mArticleSubClass;
        this.mLogPb = article.mLogPb;
        this.mActivityLink = article.mActivityLink;
        this.mActivityText = article.mActivityText;
        // Top comments and subscription are copied as strings only; this method does not reassign
        // mGodCommentList or mSubscribeItem.
        this.mVideoDetailStr = article.mVideoDetailStr;
        this.mGodCommentStr = article.mGodCommentStr;
        this.mSubscriptionStr = article.mSubscriptionStr;
        this.mToolbarStyle = article.mToolbarStyle;
        this.mShowDetailOptionButton = article.mShowDetailOptionButton;
        this.mDisplayTime = article.mDisplayTime;
        this.mLiveVideoAvatarClickable = article.mLiveVideoAvatarClickable;
        this.mRecommendReason = article.mRecommendReason;
        if (article.mWebTypeLoadTime > this.mWebTypeLoadTime) {
            this.mWebTypeLoadTime = article.mWebTypeLoadTime;
        }
        this.mAuthorJson = article.mAuthorJson;
        this.mAuthorAvatar = article.mAuthorAvatar;
        this.mAuthorName = article.mAuthorName;

        this.mDetailContentFold = article.mDetailContentFold;
        this.mDetailOriginalDelay = article.mDetailOriginalDelay;
        this.mDetailLoadUrlSilenced = article.mDetailLoadUrlSilenced;

        this.mListStyle = article.mListStyle;
        this.mFunctionDirectStr = article.mFunctionDirectStr;
        this.mFunctionDirect = article.mFunctionDirect;
        this.mArticleTagStr = article.mArticleTagStr;
        this.mArticleTag = article.mArticleTag;

        this.mMediaId = article.mMediaId;
        this.mDeleted = article.mDeleted;
        this.mDropped = article.mDropped;
        this.mShareCount = article.mShareCount;
    }

    /**
     * Reads back the keys that buildExtJson writes, and does nothing when mExtJson is empty.
     * Missing keys reset most fields to "", 0 or false. Top comments, the post-video ad, video
     * detail, subscription and function direct change only when their string is non-empty. A
     * malformed mExtJson throws from the JSONObject constructor and leaves every field unchanged.
     */
    public void parseExtJson() {
        if (!StringUtils.isEmpty(mExtJson)) {
            try {
                JSONObject obj = new JSONObject(mExtJson);
                comScoreTrackUrl = obj.optString(KEY_COMSCORE_TRACK_URL);
                mImpressionTimestamp = obj.optLong("impression_timestamp");
                mRecommendReason = obj.optString(Article.RECOMMEND_REASON);
                mUserLike = obj.optBoolean("user_like");
                mLikeCount = obj.optInt("like_count");
                mDetailType = obj.optInt("detail_type");
                mSmartViewType = obj.optInt("smart_view_type");
                String videoDetail = obj.optString(KEY_VIDEO_DETAIL_STR);
                mViewCount = obj.optLong(KEY_VIEW_COUNT);

                mImprId = obj.optString(KEY_IMPR_ID);
                mArticleClass = obj.optString(KEY_ARTICLE_CLASS);
                mArticleSubClass = obj.optString(KEY_ARTICLE_SUB_CLASS);
                mLogPb = obj.optString(KEY_LOG_PB);
                mActivityLink = obj.optString(KEY_ACTIVITY_LINK);
                mActivityText = obj.optString(KEY_ACTIVITY_TEXT);
                mRecommendCount = obj.optLong(KEY_RECOMMEND_COUNT);
                mReadCount = obj.optLong(KEY_READ_COUNT);

                mDetailOriginalDelay = obj.optLong(KEY_DETAIL_ORIGINAL_DELAY);
                mDetailContentFold = obj.optBoolean(KEY_DETAIL_CONTENT_FOLD);
                mDetailLoadUrlSilenced = obj.optBoolean(KEY_DETAIL_LOAD_URL_SILENCED);

                // Subscription and top comments were written as strings, so they are read with
                // optString and parsed afterwards.
                String subscription = obj.optString(KEY_SUBSCRIPTION);
                String topComments = obj.optString(KEY_GOD_COMMENT_STR);
                if (!TextUtils.isEmpty(topComments)) {
                    parseGodComments(topComments);
                }

                String postVideoAd = obj.optString(KEY_POST_VIDEO_AD);
                if (!StringUtils.isEmpty(postVideoAd)) {
                    parsePostVideoAd(postVideoAd);
                }

                if (!TextUtils.isEmpty(videoDetail)) {
                    parseVideoDetail(videoDetail);
                }

                if (!TextUtils.isEmpty(subscription)) {
                    mSubscriptionStr = subscription;
                    parseSubscribeItem(subscription);
                }
                // An absent key gives "", which parseAuthorInfo ignores, so the previous author
                // name and avatar remain.
                mAuthorJson = obj.optString(KEY_VIDEO_AUTHOR);
                if (mAuthorJson != null) {
                    parseAuthorInfo(mAuthorJson);
                }
                mToolbarStyle = obj.optInt(KEY_TOOLBAR_STYLE);
                mShowDetailOptionButton = obj.optInt(Article.KEY_SHOW_DETAIL_OPTION_BUTTON, 1);
                mDisplayTime = obj.optLong(Article.KEY_DISPLAY_TIME);

                String functionDirect = obj.optString(KEY_FUNCTION_DIRECT);
                if (!TextUtils.isEmpty(functionDirect)) {
                    mFunctionDirectStr = functionDirect;
                }
                // Gson builds mFunctionDirect from the string only when none exists yet, so an
                // object set by updateFromJson is kept.
                if (!TextUtils.isEmpty(mFunctionDirectStr) && mFunctionDirect == null) {
                    mFunctionDirect = FunctionDirect.fromJson(mFunctionDirectStr);
                }
                // A missing key maps to -1, matching the field's initial value.
                if (obj.has(KEY_LIST_STYLE)) {
                    mListStyle = obj.optInt(KEY_LIST_STYLE);
                } else {
                    mListStyle = -1;
                }
                mGroupSource = obj.optInt(KEY_ARTICE_GROUP_SOURCE);
                mMediaId = obj.optLong(KEY_MEDIA_ID);
                // Read as booleans because buildExtJson stores them that way.
                mDeleted = obj.optBoolean(KEY_DELETE);
                mDropped = obj.optBoolean(KEY_DROPPED);
                mShareCount = obj.optInt(KEY_SHARE_COUNT);
                mLiveVideoAvatarClickable = obj.optBoolean(KEY_LIVE_VIDEO_AVATAR_CLICKABLE, false);
                // The stored rule object comes back under app_transcode_rule; the payload is
                // rebuilt only if this instance has none yet.
                parseTranscodeRules(obj);
            } catch (JSONException e) {
                Logger.d(TAG, "exception in parseExtraData : " + e.toString());
            }
        }
    }

    /**
     * Builds mArticleTransCode once per instance from the server rule object and from fields
     * parsed earlier. The payload holds the author avatar URL (when present), title, publish time,
     * all image URLs, the author name ("" when empty), a one-item XPaths array holding the rules,
     * and base_path from extractHost(mArticleUrl). An empty rule object is set back to null.
     * Exceptions are logged, not thrown.
     */
    private void parseTranscodeRules(JSONObject obj) {
        if (obj != null) {
            if (obj.has(KEY_PRELOAD_CLIENT_TRANSCODE)){
                // When the key exists but is not a boolean, mContentLoaded is used instead.
                mIsPreloadedNativeTransCode = obj.optBoolean(KEY_PRELOAD_CLIENT_TRANSCODE, mContentLoaded);
            }
            if (mArticleTransCode == null && obj.has(KEY_ARTICLE_TRANSCODE_RULE)) {
                try {
                    mArticleTransCodeRules = obj.getJSONObject(KEY_ARTICLE_TRANSCODE_RULE);
                    if (mArticleTransCodeRules.length() < 1) {
                        mArticleTransCodeRules = null;
                    } else {
                        mArticleTransCode = new JSONObject();

                        if (mAuthorAvatar != null){
                            mArticleTransCode.put(KEY_VIDEO_AUTHOR_AVATAR, mAuthorAvatar.mImageInfoUrl);
                        }

                        mArticleTransCodeImageUrls = new JSONArray();
                        if (mImageInfoList != null) {
                            for (ImageInfo imageInfo : mImageInfoList) {
                                mArticleTransCodeImageUrls.put(imageInfo.mImageInfoUrl);
                            }
                        }

                        mArticleTransCodeXpath = new JSONArray();
                        mArticleTransCodeXpath.put(mArticleTransCodeRules);

                        mArticleTransCode.put(Article.KEY_VIDEO_TITLE, mTitle);
                        mArticleTransCode.put("publish_time", mPublishTime);
                        mArticleTransCode.put(Article.KEY_IMAGE_URLS, mArticleTransCodeImageUrls);
                        mArticleTransCode.put(Article.KEY_VIDEO_AUTHOR, TextUtils.isEmpty(mAuthorName) ?
                                "" : mAuthorName);
                        mArticleTransCode.put(Article.KEY_XPATHS, mArticleTransCodeXpath);
                        mArticleTransCode.put(Article.KEY_BASE_PATH, extractHost(mArticleUrl));
                    }
                } catch (Exception e) {
                    Logger.i(TAG, "parse app_transcode_rule exception: " + e);
                }
            }
        }
    }

    public ObservableEvent toStatItem () {
        return buildStatItem(this);
    }

    /**
     * Copies only the group id and item id, both as strings, and the aggr type into the event; it
     * works on any SpipeItem.
     */
    public static ObservableEvent buildStatItem (SpipeItem spipeItem) {
        ArticleEvents.ArticleAggrEvent articleAggrEvent = new ArticleEvents.ArticleAggrEvent();
        articleAggrEvent.mGroupId = String.valueOf(spipeItem.mGroupId);
        articleAggrEvent.mItemId = String.valueOf(spipeItem.mItemId);
        articleAggrEvent.mAggrType = spipeItem.mAggrType;
        return articleAggrEvent;
    }

    /**
     * Writes the extras subset to mExtJson and is the counterpart of parseExtJson. JSONObject.put
     * with a null value removes the key, so null strings are left out and read back as "". On a
     * JSONException the previous mExtJson is kept.
     */
    public void buildExtJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_COMSCORE_TRACK_URL, comScoreTrackUrl);
            obj.put("impression_timestamp", mImpressionTimestamp);
            obj.put(Article.RECOMMEND_REASON, mRecommendReason);
            obj.put("user_like", mUserLike);
            obj.put("like_count", mLikeCount);
            obj.put("detail_type", mDetailType);
            obj.put("smart_view_type", mSmartViewType);
            obj.put(KEY_VIEW_COUNT, mViewCount);
            obj.put(KEY_ACTIVITY_LINK, mActivityLink);
            obj.put(KEY_ACTIVITY_TEXT, mActivityText);
            obj.put(KEY_RECOMMEND_COUNT, mRecommendCount);
            obj.put(KEY_READ_COUNT, mReadCount);
            obj.put(KEY_VIDEO_DETAIL_STR, mVideoDetailStr);
            obj.put(KEY_GOD_COMMENT_STR, mGodCommentStr);
            obj.put(KEY_SUBSCRIPTION, mSubscriptionStr);
            obj.put(KEY_VIDEO_AUTHOR, mAuthorJson);

            obj.put(KEY_DETAIL_ORIGINAL_DELAY, mDetailOriginalDelay);
            obj.put(KEY_DETAIL_CONTENT_FOLD, mDetailContentFold);
            obj.put(KEY_DETAIL_LOAD_URL_SILENCED, mDetailLoadUrlSilenced);

            obj.put(KEY_TOOLBAR_STYLE, mToolbarStyle);
            obj.put(KEY_SHOW_DETAIL_OPTION_BUTTON, mShowDetailOptionButton);
            obj.put(KEY_DISPLAY_TIME, mDisplayTime);

            obj.put(KEY_LIST_STYLE, mListStyle);
            obj.put(KEY_ARTICE_GROUP_SOURCE, mGroupSource);

            obj.put(KEY_FUNCTION_DIRECT, mFunctionDirectStr);
            obj.put(KEY_MEDIA_ID, mMediaId);
            obj.put(KEY_DELETE, mDeleted);
            obj.put(KEY_DROPPED, mDropped);
            obj.put(KEY_SHARE_COUNT, mShareCount);

            obj.put(KEY_IMPR_ID, mImprId);
            obj.put(KEY_ARTICLE_CLASS, mArticleClass);
            obj.put(KEY_ARTICLE_SUB_CLASS, mArticleSubClass);
            obj.put(KEY_ARTICLE_TRANSCODE_RULE, mArticleTransCodeRules);
            obj.put(KEY_PRELOAD_CLIENT_TRANSCODE, mIsPreloadedNativeTransCode);

            obj.put(KEY_LOG_PB, mLogPb);
            obj.put(KEY_POST_VIDEO_AD, mPostVideoCommonAdStr);
            obj.put(KEY_LIVE_VIDEO_AVATAR_CLICKABLE, mLiveVideoAvatarClickable);

            mExtJson = obj.toString();
        } catch (JSONException e) {
            Logger.d(TAG, "exception in appendExtraData : " + e.toString());
        }
    }

    /**
     * Changes mDetailType only together with the copy inside mExtJson. Nothing happens when the
     * value is unchanged or mExtJson is null. A parse failure leaves both as they were, because
     * the field is set last.
     */
    private void setDetailType(int detailType) {
        try {
            if (mDetailType != detailType && mExtJson != null) {
                JSONObject obj = new JSONObject(mExtJson);
                obj.put("detail_type", detailType);
                mExtJson = obj.toString();
                mDetailType = detailType;
            }
        } catch (Exception e) {
            Logger.d(TAG, "exception in setDetailType : " + e.toString());
        }
    }

    /**
     * Follows the same rules as setDetailType, for smart_view_type.
     */
    private void setSmartViewType(int smartViewType) {
        try {
            if (mSmartViewType != smartViewType && mExtJson != null) {
                JSONObject obj = new JSONObject(mExtJson);
                obj.put("smart_view_type", smartViewType);
                mExtJson = obj.toString();
                mSmartViewType = smartViewType;
            }
        } catch (Exception e) {
            Logger.d(TAG, "exception in setSmartViewType : " + e.toString());
        }
    }

    public boolean isPreloadedNativeTransCode() {
        return mIsPreloadedNativeTransCode;
    }

    public void setPreloadedNativeTransCode(boolean isPreloadedNativeTransCode) {
        mIsPreloadedNativeTransCode = isPreloadedNativeTransCode;
    }

    /**
     * mArticleType is set directly, while the two view types go through the setters. So with a
     * null mExtJson, only the article type changes.
     */
    public void resetAsTranscode() {
        mArticleType = Article.TYPE_TRANSCODE;
        setDetailType(Article.DETAIL_SMARTVIEW);
        setSmartViewType(Article.SMART_VIEW_TYPE_SWIPE);
    }

    /**
     * Gson maps the subscription JSON onto SubscribeSource. Any failure, including a runtime one,
     * is dropped and the previous mSubscribeItem stays.
     */
    private void parseSubscribeItem(String response) {
        if (response != null) {
            try {
                mSubscribeItem = GsonProvider.getGson().fromJson(response, SubscribeSource.class);
            } catch (Throwable throwable) {

            }
        }
    }

    /**
     * Stores a normalized copy of the array text, then rebuilds mGodCommentList in place. An empty
     * array leaves the old list untouched, and a failure partway leaves the items parsed so far.
     */
    private void parseGodComments(String response) {
        if (response != null) {
            try {
                JSONArray array = new JSONArray(response);
                mGodCommentStr = array.toString();
                if (array.length() > 0) {
                    if (mGodCommentList == null) {
                        mGodCommentList = new ArrayList<>();
                    }
                    mGodCommentList.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        CommentItem item = new CommentItem();
                        item.parseFromJson(jsonObject);
                        mGodCommentList.add(item);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the raw string even when parsing fails. mPostVideoCommonAd is assigned before
     * parseFromJson runs, so after a failure it holds a TimedAd whose parse did not complete. An
     * empty string changes nothing.
     */
    private void parsePostVideoAd(String postVideoAdStr){
        if (!StringUtils.isEmpty(postVideoAdStr)) {
            mPostVideoCommonAdStr = postVideoAdStr;
            mPostVideoCommonAd = null;
            try {
                mPostVideoCommonAd = new TimedAd();
                mPostVideoCommonAd.parseFromJson(null, new JSONObject(postVideoAdStr), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * mVideo is assigned only when VideoModel.parse returns, and the string only after that, so a
     * failed parse leaves both fields as they were.
     */
    private void parseVideoDetail(String response) {
        if (response != null) {
            try {
                mVideo = VideoModel.parse(response);
                mVideoDetailStr = response;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name is always overwritten, becoming "" when missing. The avatar is replaced only when
     * its key exists, so an older avatar can remain.
     */
    private void parseAuthorInfo(String response) {
        if (!StringUtils.isEmpty(response)) {
            try {
                JSONObject obj = new JSONObject(response);
                mAuthorName = obj.optString(KEY_VIDEO_AUTHOR_NAME);
                if (obj.has(KEY_VIDEO_AUTHOR_AVATAR)) {
                    mAuthorAvatar = ImageInfo.fromJson(obj.getJSONObject(KEY_VIDEO_AUTHOR_AVATAR), false);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Non-positive timestamps are ignored, so an existing impression can't be cleared through this
     * method. The log line is built only in debug mode.
     */
    public void setImpressionTimestamp(long timestamp) {
        if (timestamp > 0) {
            if (Logger.isDebug()){
                Logger.d(TAG, "set impression : gid = " + mGroupId
                        + ", iid = " + mItemId + ", aggr_type = " + mAggrType
                        + ", title = " + mTitle
                        + ", ts = " + timestamp);
            }
            mImpressionTimestamp = timestamp;
        }
    }

    /**
     * Either a read timestamp or an impression timestamp counts.
     */
    public boolean hasBeenSeen() {
        return mReadTimestamp > 0 || mImpressionTimestamp > 0;
    }

    public boolean hasRebackFlag() {
        return mRebackFlag > 0;
    }

    public boolean hasHotComment() {
        return mGodCommentList != null && !mGodCommentList.isEmpty();
    }

    /**
     * A shown article may be dropped from a new list unless the user kept it or the server
     * brought it back on purpose.
     */
    public boolean isFilterable() {
        return !mUserRepin && !hasRebackFlag();
    }

    /**
     * A deleted or dropped article has no detail to fetch.
     */
    public boolean isDetailDisabled() {
        return mDeleted || mDropped;
    }

    /**
     * For group 12 and item 34 this gives "r-g-12i-34".
     */
    public String getRelatedImpressionKey() {
        return (PREFIX_RELATED_IMPRESSION_KEY + "-g-") + String.valueOf(mGroupId) + "i-" + String.valueOf(mItemId);
    }

    /**
     * Matches on the single-letter prefix alone, so any non-empty key that starts with "r" counts.
     */
    public static boolean isRelatedImpressionKey(String key) {
        return !StringUtils.isEmpty(key) && key.startsWith(PREFIX_RELATED_IMPRESSION_KEY);
    }

    public boolean isEmbeddedVideo() {
        return isH5OrLocalVideo();
    }

    public boolean isLocalVideo() {
        return mDetailType == DETAIL_LOCAL_VIDEO;
    }

    public boolean isStaticImageDetail() {
        return mDetailType == DETAIL_STATIC_IMAGE;
    }

    public boolean isImageDetail() {
        return isStaticImageDetail() || mDetailType == DETAIL_QUOTE;
    }

    /**
     * Compares raw source-type codes from the parsed video model.
     */
    public boolean hasOtherVideoSource() {
        return mVideo.sourceType == 4 ||
                mVideo.sourceType == 8;
    }

    public boolean isLocalVideoSp() {
        return isLocalVideo() && mVideo.sourceType == 5;
    }

    public boolean isH5VideoSource() {
        return mVideo.sourceType == 6;
    }

    /**
     * List display data rebuilt by updateFromJson. The highlight arrays hold flat start/end pairs
     * from parseHighlightRanges, or null.
     */
    public static class ListFields {
        public int[] titleHighlight;
        public int[] abstractHighlight;

        public int tip;
    }

    /**
     * There are two builders. fromJson(JSONObject) turns missing keys into "", while the Gson
     * builder leaves them null. The SerializedName names match the keys read by hand.
     */
    public static class FunctionDirect {

        @SerializedName("sub_title")
        public String subTitle;

        @SerializedName("button_text")
        public String buttonText;

        public static FunctionDirect fromJson(JSONObject obj) {
            FunctionDirect functionDirect = new FunctionDirect();
            functionDirect.subTitle = obj.optString("sub_title");
            functionDirect.buttonText = obj.optString("button_text");
            return functionDirect;
        }

        public static FunctionDirect fromJson(String json) {
            return GsonProvider.getGson().fromJson(json, FunctionDirect.class);
        }

    }

    /**
     * Built by hand from JSON. style falls back to 0 when missing, so this path never leaves it
     * null.
     */
    public static class ArticleTag {

        @SerializedName("text")
        public String text;

        @SerializedName("style")
        public Integer style;

        public static ArticleTag fromJson(JSONObject obj) {
            ArticleTag articleTag = new ArticleTag();
            articleTag.text = obj.optString("text");
            articleTag.style = obj.optInt("style", 0);
            return articleTag;
        }

    }

}
