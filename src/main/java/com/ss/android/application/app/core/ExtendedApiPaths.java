/*
 * Adds more endpoint constants on top of ApiPaths, built the same way through the inherited
 * helpers, so callers can read both sets through this one class. It also carries four fixed int
 * arrays of four ids each, whose meaning is not defined here.
 */
package com.ss.android.application.app.core;

/**
 * 提供可直接使用的Api的path接口
 *
 */
public class ExtendedApiPaths extends ApiPaths {
    /**
     * Like every string field here, this one is fixed at class initialization. buildHttpsIUrl and
     * buildIsubUrl are the only helpers this class uses.
     */
    public static final String ARTICLE_CATEGORY = buildHttpsIUrl("/api/584/service/article_category");

    public static final String STREAM = buildHttpsIUrl("/api/584/stream");

    public static final String STREAM_REFRESH_TIP = buildHttpsIUrl("/api/584/stream/refresh_tip");

    public static final String ARTICLE_INFO = buildHttpsIUrl("/api/584/article/info");

    public static final String TPOINTS_CHECK_INVITE = buildHttpsIUrl("/api/584/tpoints/check_invite");

    // balance接口
    public static final String TPOINTS_BALANCE = buildHttpsIUrl("/api/584/tpoints/balance");

    // 提现接口
    public static final String TPOINTS_CASH_OUT = buildHttpsIUrl("/api/584/tpoints/cash_out");

    // 获取支付账号接口
    public static final String TPOINTS_ACCOUNT_STATUS = buildHttpsIUrl("/api/584/tpoints/account/get_status");

    // 管理，unbind接口
    public static final String TPOINTS_ACCOUNT_UNBIND = buildHttpsIUrl("/api/584/tpoints/account/unbind");

    // 解锁任务接口
    public static final String TPOINTS_DO_TASK = buildHttpsIUrl("/api/584/tpoints/do_task");

    // 收藏的列表
    public static final String FAVORITES = buildIsubUrl("/api/584/favorites");

    // 已发表的评论
    public static final String STREAM_MY_POSTS = buildIsubUrl("/api/584/stream/my_posts");

    // 看过的列表
    public static final String HISTORY = buildIsubUrl("/api/584/history");

    // 删除看过的列表
    public static final String HISTORY_DELETE = buildIsubUrl("/api/584/history/delete");

    // 点击过的列表
    public static final String LIKED = buildIsubUrl("/api/584/liked");

    // 短视频的Feed流
    public static final String STREAM_SHORT_VIDEO = buildIsubUrl("/api/584/stream/short_video");

    // 论坛头部
    public static final String FORUM_HOME_HEAD = buildIsubUrl("/api/584/forum/home/head");

    // 删除评论
    public static final String COMMENT_DELETE = buildHttpsIUrl("/api/584/comment/delete_comment");

    /**
     * final fixes only the array reference, so an element written by any caller is seen by every
     * reader of the same array.
     */
    public static final int[]  TYPE_IDS_PRIMARY = new int[] {17, 14, 18, 20};

    public static final int[]  TYPE_IDS_SECONDARY = new int[]  {15, 14, 18, 20};

    public static final int[]  TYPE_IDS_TERTIARY = new int[]  {14, 13, 15, 16};

    public static final int[]  TYPE_IDS_QUATERNARY = new int[]  {13, 12, 14, 15};


}
