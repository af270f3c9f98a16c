/*
 * Parses a comment-detail JSON response into one object that holds the main comment, the article
 * thumbnail and title, the users who dug the comment, the hot replies, the replies and the paging
 * state for more replies. fromJson builds an instance from one page. merge folds a later page into
 * an existing instance: it drops incoming users and replies that are already held, appends the
 * rest, and takes the newer paging state. merge changes the lists of both instances, so every list
 * must be mutable.
 */
package com.ss.android.application.article.detail.newdetail.commentdetail;

import com.ss.android.application.article.comment.CommentItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CommentDetailData {
    /**
     * These fields are public and final, but merge appends to the lists in place; the ArrayLists
     * built by fromJson allow that.
     */
    public final List<DiggUser> diggs;
    public final List<CommentItem> hotReplies;
    public final List<CommentItem> replies;

    private CommentItem comment;
    private String thumbnail;
    private String title;
    /**
     * Paging state for replies; merge overwrites both values with those of the incoming page, even
     * when they are older.
     */
    private boolean replyHasMore;
    private int replyCursor;

    /**
     * Throws JSONException when comment, diggs, hot_reply, reply, reply_has_more or reply_cursor
     * is missing or has the wrong type; only the article object is optional.
     */
    public static CommentDetailData fromJson(JSONObject obj) throws JSONException {
        CommentItem comment = new CommentItem();
        comment.parseFromJson(obj.getJSONObject("comment"));

        String thumbnail = null;
        String title = null;

        // Without an article block, thumbnail and title stay null, and merge treats null as
        // nothing to overwrite. optString returns an empty string, not null, for a missing key, so
        // an article block always yields non-null values.
        if (obj.has("article")) {
            JSONObject article = obj.getJSONObject("article");

            thumbnail = article.optString("thumbnail");
            title = article.optString("title");
            // Ids taken from the article override any values the comment JSON set for the same
            // fields.
            if (article.has("group_id")) {
                comment.mGroupId = article.getLong("group_id");
            }
            if (article.has("item_id")) {
                comment.mItemId = article.getLong("item_id");
            }
            if (article.has("aggr_type")) {
                comment.mAggrType = article.getInt("aggr_type");
            }
        }

        JSONArray diggArr = obj.getJSONArray("diggs");
        List<DiggUser> diggs = new ArrayList<>(diggArr.length());
        for (int i = 0; i < diggArr.length(); ++i) {
            diggs.add(DiggUser.fromJson(diggArr.getJSONObject(i)));
        }

        JSONArray hotReplyArr = obj.getJSONArray("hot_reply");
        List<CommentItem> hotReplies = new ArrayList<>(hotReplyArr.length());
        for (int i = 0; i < hotReplyArr.length(); ++i) {
            CommentItem e = new CommentItem();
            e.parseFromJson(hotReplyArr.getJSONObject(i));
            hotReplies.add(e);
        }

        JSONArray replyArr = obj.getJSONArray("reply");
        List<CommentItem> replies = new ArrayList<>(replyArr.length());
        for (int i = 0; i < replyArr.length(); ++i) {
            CommentItem e = new CommentItem();
            e.parseFromJson(replyArr.getJSONObject(i));
            replies.add(e);
        }

        return new CommentDetailData(comment, thumbnail, title,
                diggs, hotReplies, replies,
                obj.getBoolean("reply_has_more"),
                obj.getInt("reply_cursor"));
    }

    /**
     * Stores the lists as given, without copying them; merge later adds to and removes from them.
     */
    public CommentDetailData(CommentItem comment, String thumbnail, String title, List<DiggUser> diggs,
                 List<CommentItem> hotReplies, List<CommentItem> replies, boolean replyHasMore, int replyCursor) {
        this.comment = comment;
        this.thumbnail = thumbnail;
        this.title = title;
        this.diggs = diggs;
        this.hotReplies = hotReplies;
        this.replies = replies;
        this.replyHasMore = replyHasMore;
        this.replyCursor = replyCursor;
    }

    public CommentItem getComment() {
        return comment;
    }

    public void setComment(CommentItem comment) {
        this.comment = comment;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public boolean getReplyHasMore() {
        return replyHasMore;
    }

    public int getReplyCursor() {
        return replyCursor;
    }

    public void merge(CommentDetailData o) {
        // A comment with id 0 is treated as empty and does not replace the current one.
        if (o.comment != null && o.comment.mId != 0) {
            this.comment = o.comment;
        }
        if (o.thumbnail != null) {
            this.thumbnail = o.thumbnail;
        }
        if (o.title != null) {
            this.title = o.title;
        }

        // remove the same user items.
        removeCommon(this.diggs, o.diggs, new Comparator<DiggUser>() {
            @Override
            public int compare(DiggUser lhs, DiggUser rhs) {
                // removeCommon only tests for 0, so this comparator just signals equality by user
                // id and defines no ordering.
                return lhs.userId == rhs.userId ? 0 : 1;
            }
        });
        this.diggs.addAll(o.diggs);

        // remove the same comment items.
        Comparator<CommentItem> cc = new Comparator<CommentItem>() {
            @Override
            public int compare(CommentItem lhs, CommentItem rhs) {
                return lhs.mId == rhs.mId ? 0 : 1;
            }
        };
        // Existing entries win, because incoming duplicates are removed from o's lists before they
        // are appended. For example, this.replies with ids [1, 2] and o.replies with ids [2, 3]
        // leave o.replies as [3] and this.replies as [1, 2, 3].
        removeCommon(this.hotReplies, o.hotReplies, cc);
        this.hotReplies.addAll(o.hotReplies);

        removeCommon(this.replies, o.replies, cc);
        this.replies.addAll(o.replies);

        // update reply cursor and has_more.
        this.replyHasMore = o.replyHasMore;
        this.replyCursor = o.replyCursor;
    }

    /**
     * Removes from b every element that cc reports equal to some element of a, and leaves a
     * unchanged. Walking b from the end keeps the indices still to be visited valid after a
     * removal. Costs one comparison per pair of elements from a and b.
     */
    private static <T> void removeCommon(List<T> a, List<T> b, Comparator<T> cc) {
        for (int j = b.size() - 1; j >= 0; --j) {
            T bb = b.get(j);
            for (T aa : a) {
                if (cc.compare(aa, bb) == 0) {
                    b.remove(j);
                    break;
                }
            }
        }
    }

    public static class DiggUser {
        public final long userId;
        public final String userName;
        public final String profileImageUrl;
        public final boolean verified;

        public DiggUser(long userId, String userName, String profileImageUrl, boolean verified) {
            this.userId = userId;
            this.userName = userName;
            this.profileImageUrl = profileImageUrl;
            this.verified = verified;
        }

        /**
         * All four keys are required; a missing one throws JSONException.
         */
        public static DiggUser fromJson(JSONObject o) throws JSONException {
            return new DiggUser(o.getLong("user_id"), o.getString("user_name"),
                    o.getString("user_profile_image_url"), o.getBoolean("user_verified"));
        }
    }
}
