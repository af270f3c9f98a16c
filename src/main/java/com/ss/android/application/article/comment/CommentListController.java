/*
 * Keeps a paged list of comments for one article in step with the server and with local edits, and
 * pushes that list to an adapter and to status callbacks. loadComments returns a deferred
 * Observable: requestComments and parseComments fetch and parse a page on an IO scheduler, and the
 * new, de-duplicated items are then merged into the shared CommentList on the main thread.
 * addComment, insertReply, removeComment and updateComment edit the same list on the main thread,
 * keeping reply order, reply counts and validCount aligned. The visibility flags decide whether a
 * finished load refreshes the adapter at once or waits for onVisibilityChanged.
 */
package com.ss.android.application.article.comment;

import rx.android.schedulers.AndroidSchedulers;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ss.android.application.app.core.AppState;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;

public class CommentListController {

    public static int MODE_ALL = 0;
    public static int MODE_REPLY = 1;
    public static int MODE_HOT = 2;

    private Context context;
    private CommentList commentList;
    private CommentAdapter adapter;
    private SpipeItem item;
    private AppState callback;
    private View emptyView;
    /**
     * Number of listed items that pass CommentItem.isValid, raised and lowered by every add and
     * remove path; updateEmptyState shows the empty state when it is zero or less even if the list
     * has items.
     */
    private int validCount;

    /**
     * True from the call to loadComments until its main-thread step has merged the result.
     */
    private boolean loading = false;
    private boolean visible = true;
    /**
     * Set when a load finishes while hidden, or fails; only a successful refreshAdapter clears it.
     */
    private boolean pendingRefresh = false;

    /**
     * Outcome of the most recent load, which refreshAdapter replays when the view becomes visible.
     */
    private CommentState lastResult;

    public CommentListController(Context context,
                                 SpipeItem item,
                                 CommentAdapter adapter,
                                 AppState callback, View emptyView) {
        this.context = context;
        // The list starts empty and is never replaced, so every method below edits this one
        // instance.
        this.commentList = new CommentList();
        this.item = item;
        this.adapter = adapter;
        this.callback = callback;
        this.emptyView = emptyView;
    }

    /**
     * Flags loading at once, before any subscriber exists, and captures commentList.totalCount
     * now, so the page parameters reflect the list size at call time rather than at subscription.
     */
    public Observable<CommentState> loadComments() {
        loading = true;
        final ArticleCommentParams articleCommentParams = new ArticleCommentParams(0,
                item,
                1,
                commentList.totalCount,
                20,
                0L,
                true);
        // the request chain is built lazily on subscription
        return Observable.defer(new rx.functions.Func0<Observable<CommentState>>() {
            @Override
            public Observable<CommentState> call() {
                Observable<ArticleCommentParams> observable = Observable.just(articleCommentParams);
                return observable.observeOn(ThreadPools.ioScheduler())
                        .map(new rx.functions.Func1<ArticleCommentParams, List<CommentItem>>() {
                            @Override
                            public List<CommentItem> call(ArticleCommentParams commentParams) {
                                boolean result = requestComments(context, commentParams);
                                // pageIndex holds the server's total_count after a successful
                                // request, or -1 when the response lacks it, so a stored count is
                                // only overwritten with a real, changed value.
                                if (result && articleCommentParams.pageIndex >= 0
                                        && articleCommentParams.article.mCommentCount != articleCommentParams.pageIndex) {
                                    articleCommentParams.article.mCommentCount = articleCommentParams.pageIndex;
                                    ArticleDbHelper.getInstance(context).saveCommentCount(articleCommentParams.article.mGroupId,
                                            articleCommentParams.article.mItemId,
                                            articleCommentParams.pageIndex
                                    );
                                }
                                // A null return marks failure for the next step. On success, the
                                // parsed comments are passed on and filtered on the main thread.
                                return result ? commentParams.commentList.items : null;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new rx.functions.Func1<List<CommentItem>, CommentState>() {
                            @Override
                            public CommentState call(List<CommentItem> items) {
                                // In debug builds this check fails fast if the observeOn above was
                                // removed, since commentList is also edited by the
                                // main-thread-only methods below.
                                if (Logger.isDebug() && Looper.myLooper() != Looper.getMainLooper()) {
                                    throw new IllegalStateException("Edit commentList at wrong thread");
                                }
                                CommentState commentState = new CommentState();
                                commentState.loaded = items != null;
                                // On failure requestComments has written its error code into
                                // position, so total carries that code to refreshAdapter.
                                commentState.total = articleCommentParams.position;
                                commentState.list = commentList;
                                lastResult = commentState;
                                if (commentState.loaded) {
                                    // only comments whose ids are not already listed are added
                                    items = CommentListController.filterNewComments(commentList.items, items);
                                    commentList.items.addAll(items);
                                    // update valid count
                                    validCount += countFlagged(items);
                                    commentList.totalCount = commentList.totalCount + items.size();
                                    // cursor takes the server's total count rather than an offset,
                                    // and totalCount grows only by the items actually added after
                                    // de-duplication.
                                    commentList.hasMore = articleCommentParams.commentList.hasMore;
                                    commentList.cursor = articleCommentParams.pageIndex;
                                    if (visible) {
                                        refreshAdapter();
                                    } else {
                                        pendingRefresh = true;
                                    }
                                } else {
                                    // A failed load does not show its error now; refreshAdapter
                                    // reports it the next time onVisibilityChanged makes the view
                                    // visible.
                                    pendingRefresh = true;
                                }
                                loading = false;
                                return commentState;
                            }
                        });
            }
        });
    }

    /**
     * Only records the flag; unlike onVisibilityChanged it neither clears the adapter nor applies
     * a pending refresh.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        // Hiding empties the adapter but keeps commentList, so showing again can rebuild the
        // adapter from the kept list.
        if (!visible) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
            if (callback != null) {
                callback.hideAll();
            }
        } else if (pendingRefresh) {
            refreshAdapter();
        }
    }

    private void refreshAdapter() {
        // Does nothing until a load has completed, so showing the view before the first result
        // changes nothing.
        if (lastResult == null || adapter == null) return;
        if (!lastResult.loaded && callback != null) {
            // 12 is the code requestComments sets when no network is available.
            if (lastResult.total == 12) {
                callback.showNetworkError();
            } else {
                callback.showNetworkError();
            }
        } else {
            adapter.setData(commentList);
            adapter.notifyDataSetChanged();
            pendingRefresh = false;
            // pendingRefresh is cleared only on this success path, so a failed result is reported
            // again on each later show.
            updateEmptyState();
        }
    }

    /**
     * Returns true only for a response whose message is "success"; every other outcome stores an
     * error code in commentParams.position and returns false.
     */
    private boolean requestComments(Context context,
                                    ArticleCommentParams commentParams) {
        // Kept as the error code when the response is empty or its status is not "success"; only a
        // missing network or a thrown error replaces it.
        int error = 18;
        try {
            boolean connected = true;
            try {
                connected = NetworkUtils.isNetworkAvailable(context);
            } catch (Exception ignored) {
                // a failed connectivity check does not stop the request
            }
            if (!connected) {
                error = 12;
            } else {
                String url = SocialAccountManager.commentsPath;
                StringBuilder url_builder = new StringBuilder(url);
                url_builder.append("?group_id=").append(commentParams.article.mGroupId);
                if (commentParams.article != null) {
                    url_builder.append("&item_id=").append(commentParams.article.mItemId);
                    url_builder.append("&aggr_type=").append(commentParams.article.mAggrType);
                }
                // Query values come straight from the params: replyCount as the page size,
                // commentCount as the offset and source as the sort key.
                url_builder.append("&count=").append(commentParams.replyCount);
                url_builder.append("&offset=").append(commentParams.commentCount);
                url_builder.append("&sort=").append(commentParams.source);

                url = url_builder.toString();
                String response = RetrofitApiClient.getInstance().resolveStaticDns(url);
                if (response != null && response.length() != 0) {
                    JSONObject json;
                    JSONObject data;
                    String status;
                    CommentList list;
                    JSONArray comments_array;

                    json = new JSONObject(response);
                    status = json.getString("message");
                    if ("success".equals(status)) {
                        list = new CommentList();
                        data = json.optJSONObject("data");
                        comments_array = data.optJSONArray("data");
                        // Items whose own group id is missing or non-positive inherit the params'
                        // groupId; see parseComments.
                        parseComments(comments_array, list.items, commentParams.groupId);
                        list.hasMore = AbsApiThread.getHasMore(data, false);
                        commentParams.pageIndex = data.optInt("total_count", -1);
                        commentParams.loading = false;
                        // Only for source 1 does the parsed list replace
                        // commentParams.commentList, which loadComments then reads as the page's
                        // items.
                        if (commentParams.source == 1) {
                            commentParams.commentList = list;
                        }
                        return true;
                    }
                    Logger.d("snssdk", "get_comments status: " + status);
                }
            }
        } catch (Throwable e) {
            // Any JSON, network or parsing failure lands here and is turned into an API error
            // code.
            error = NetworkServiceHelper.toApiErrorCode(context, e);
        }
        commentParams.position = error;
        return false;
    }

    /**
     * A JSONException from a malformed element propagates to requestComments, which turns it into
     * an error code, so a partly parsed page is never reported as success.
     */
    private static void parseComments(JSONArray jArray, List<CommentItem> comments,
                                      long parent_groupId)
            throws JSONException {
        if (jArray == null)
            return;
        int N = jArray.length();
        for (int i = 0; i < N; i++) {
            JSONObject jobj = jArray.getJSONObject(i);
            CommentItem item = new CommentItem();
            item.parseFromJson(jobj);
            if (item.mGroupId <= 0) {
                item.mGroupId = parent_groupId;
            }
            comments.add(item);
        }
    }

    /**
     * Returns a fresh list and leaves both inputs unchanged. Items keep their order and drop out
     * if their id is already in oldComments or appeared earlier in newComments; for example old
     * ids {1, 2} and new ids [2, 3, 3, 4] give [3, 4]. A null or empty newComments gives an empty
     * list, and a null oldComments is treated as empty.
     */
    public static List<CommentItem> filterNewComments(List<CommentItem> oldComments, List<CommentItem> newComments) {
        List<CommentItem> result = new ArrayList<>();
        if (newComments == null || newComments.isEmpty()) return result;
        if (oldComments == null) oldComments = new ArrayList<>();
        // The map is used as an id set, so one shared placeholder value serves every key.
        Object data = new Object();
        Map<Long, Object> map = new HashMap<>();
        // init map with oldComments
        for (CommentItem item : oldComments) {
            map.put(item.mId, data);
        }
        // for each newComment
        for (CommentItem item : newComments) {
            if(!map.containsKey(item.mId)) {
                // new comment id found, add into result (no duplicated)
                map.put(item.mId, data);
                result.add(item);
            }
        }
        return result;
    }

    public boolean hasMore() {
        // True while the server reports more pages; updateEmptyState reads this as "still
        // loading".
        return (commentList != null && commentList.hasMore);
    }

    public boolean isLoading() {
        return loading;
    }

    // This is ok because it runs in ui thread.
    public void addComment(CommentItem comment) {
        if (Logger.isDebug() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Edit commentList at wrong thread");
        }
        // A reply goes under the comment it answers, when the list holds it; a comment tops the list.
        CommentItem parent = null;
        // Only a positive mReplyId can match, so a top-level comment (reply id 0) never finds a
        // parent.
        for (CommentItem item : commentList.items) {
            if (comment.mReplyId > 0 && item.mId == comment.mReplyId) {
                parent = item;
                break;
            }
        }
        // insertReply already updates validCount and the adapter, so only the empty state is left
        // to refresh here; if it inserts nothing, the reply falls through and is placed at the top
        // like a comment.
        if (parent != null && insertReply(parent, comment)) {
            updateEmptyState();
            return;
        }
        commentList.items.add(0, comment);
        if (CommentItem.isValid(comment)) {
            validCount += 1;
        }
        if (adapter != null) {
            adapter.setData(commentList);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    // This is ok because it runs in ui thread.
    public void removeComment(CommentItem comment) {
        if (Logger.isDebug() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Edit commentList at wrong thread");
        }
        // Null comments and non-positive ids are ignored, as such ids cannot match a stored item.
        if (comment == null || comment.mId <= 0) return;
        int count = 0;
        // comment or reply is deleted
        // reply id equals to 0 means comment
        boolean isDeletingComment = comment.mReplyId == 0;
        boolean foundComment = false;
        CommentItem commentItemForDeletingReply = null;
        Iterator<CommentItem> iter = commentList.items.iterator();
        while(iter.hasNext()) {
            CommentItem currentCommentItem = iter.next();
            if (isDeletingComment) {
                // Deleting a top-level comment also removes each item whose mReplyId is its id,
                // wherever those replies sit in the list.
                if (currentCommentItem.mId == comment.mId || currentCommentItem.mReplyId == comment.mId) {
                    iter.remove();
                    if (CommentItem.isValid(currentCommentItem)) {
                        validCount -= 1;
                    }
                    count += 1;
                }
            } else {
                // The parent is only recorded if it comes before the reply in the list, which
                // insertReply's placement ensures; otherwise its mCommentCount is left unchanged.
                if (currentCommentItem.mReplyId == 0 && currentCommentItem.mId == comment.mReplyId) {
                    // record the parent comment of the reply
                    commentItemForDeletingReply = currentCommentItem;
                }

                // Siblings after the removed reply move up by one position, e.g. replies with
                // indexes 1, 2, 3 become 1, 2 after the one at index 2 goes.
                if (foundComment && currentCommentItem.mReplyId == comment.mReplyId)
                    currentCommentItem.mReplyIndex -= 1;

                if (currentCommentItem.mId == comment.mId) {
                    foundComment = true;
                    iter.remove();
                    if (commentItemForDeletingReply != null)
                        commentItemForDeletingReply.mCommentCount -= 1;
                    if (CommentItem.isValid(currentCommentItem)) {
                        validCount -= 1;
                    }
                    count += 1;
                }
            }
        }
        // The adapter and empty state are only touched when something was removed and an adapter
        // exists.
        if (count > 0 && adapter != null) {
            adapter.setData(commentList);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    private void updateEmptyState() {
        // A list with more pages is treated as loading, so the empty view is left as it is until
        // the last page has arrived.
        boolean isEmpty = false;
        boolean isLoading = hasMore();
        if (!isLoading) {
            // change empty view visibility
            if (commentList.items.isEmpty()) {
                if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
                isEmpty = true;
            } else {
                if (emptyView != null) emptyView.setVisibility(View.GONE);
            }
        }
        // refresh callback state
        if (callback != null) {
            // Priority order: an empty list hides all callback views (the empty view shows
            // instead), more pages show loading, zero valid items show the empty state, and
            // otherwise all is hidden. For example, three items with hasMore false and validCount
            // 0 give showEmpty.
            if (isEmpty) {
                callback.hideAll();
            } else if (isLoading) {
                callback.showLoading();
            } else if (validCount <= 0) {
                callback.showEmpty();
            } else {
                callback.hideAll();
            }
        }
    }

    public boolean isEmpty() {
        // Judged from the adapter rather than commentList, so it reads as empty while hidden (the
        // adapter is cleared) and when there is no adapter.
        return adapter == null || adapter.getCount() == 0;
    }

    // This is ok because it runs in ui thread.
    public boolean insertReply(CommentItem parent, CommentItem reply) {
        if (Logger.isDebug() && Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Edit commentList at wrong thread");
        }
        // Replies are kept one level deep: a reply to a reply is attached to the same top-level
        // comment, placed after that comment's last existing reply.
        boolean changed = false;
        if (!commentList.items.isEmpty()) {
            // A parent with reply id 0 is top-level; otherwise the scan looks for the top-level
            // comment the parent belongs to, and that comment's count is raised as soon as it is
            // found.
            boolean isNewComment = parent.mReplyId == 0;
            int parentIndex = -1;
            int lastReplyIndex = -1;

            for (int i = 0; i < commentList.items.size(); i++) {
                CommentItem currentComment = commentList.items.get(i);
                if (isNewComment) {
                    if (currentComment.mId == parent.mId) {
                        parentIndex = i;
                    }

                    if (currentComment.mReplyId == parent.mId) {
                        lastReplyIndex = i;
                    }
                } else {
                    if (currentComment.mId == parent.mReplyId) {
                        currentComment.mCommentCount += 1;
                        parentIndex = i;
                    }

                    if (currentComment.mReplyId == parent.mReplyId) {
                        lastReplyIndex = i;
                    }
                }
            }
            if (parentIndex != -1 || lastReplyIndex != -1) {
                changed = true;
                reply.mCommentCount = 0;
                reply.mReplyId = isNewComment ? parent.mId : parent.mReplyId;
                // the reply index is the distance of the last existing reply from the parent comment
                int index = isNewComment ? (lastReplyIndex != -1 ? lastReplyIndex - parentIndex : 0) : lastReplyIndex - parentIndex;
                reply.mReplyIndex = index;
                if (isNewComment) {
                    parent.mCommentCount += 1;
                }
                commentList.items.add(Math.max(parentIndex, lastReplyIndex) + 1, reply);
                if (CommentItem.isValid(reply)) {
                    validCount += 1;
                }
                if (adapter != null) {
                    adapter.setData(commentList);
                    adapter.notifyDataSetChanged();
                }
            }
        }
        // False when the list is empty or neither the parent nor any of its replies was found; the
        // list is then unchanged.
        return changed;
    }

    // This is ok because it runs in ui thread. A comment on this item that the list lacks is one
    // added meanwhile: it joins the list (a reply under its comment) and counts 1.
    public int updateComment(CommentItem comment) {
        // Result is the change in the comment's reply count, e.g. stored 3 and incoming 5 give 2;
        // it stays 0 for a null comment or one that matches nothing.
        int replyDiff = 0;
        if (comment != null) {
            boolean found = false;
            long deletedParentId = -1;
            for (Iterator<CommentItem> itr = commentList.items.iterator(); itr.hasNext();) {
                CommentItem commentItem = itr.next();
                if (commentItem != null) {
                    // Once a deleted comment is removed, the loop keeps going and drops every
                    // later item replying to it; replies placed before it are kept.
                    if (deletedParentId > 0) {
                        if (commentItem.mReplyId == deletedParentId) {
                            // remove replies of deleted comment
                            itr.remove();
                            if (CommentItem.isValid(commentItem)) {
                                // remove valid count
                                if (validCount > 0) validCount -= 1;
                            }
                            continue;
                        }
                    }
                    if (comment.mId == commentItem.mId) {
                        found = true;
                        replyDiff = comment.mCommentCount - commentItem.mCommentCount;
                        commentItem.mAnonymousDiggCount = comment.mAnonymousDiggCount;
                        commentItem.mBuryCount = comment.mBuryCount;
                        commentItem.mDiggCount = comment.mDiggCount;
                        commentItem.mCommentCount = comment.mCommentCount;
                        commentItem.mReplyIndex = comment.mReplyIndex;
                        commentItem.mReplyId = comment.mReplyId;
                        commentItem.mContent = comment.mContent;
                        commentItem.mUserBury = comment.mUserBury;
                        commentItem.mUserDigg = comment.mUserDigg;
                        commentItem.mUserId = comment.mUserId;
                        commentItem.mUserName = comment.mUserName;
                        commentItem.mUserProfileUrl = comment.mUserProfileUrl;
                        commentItem.mUserVerified = comment.mUserVerified;

                        // A comment the user has liked shows at least one like, even when the
                        // incoming count is zero or negative.
                        if (commentItem.mUserDigg && commentItem.mDiggCount <= 0) {
                            commentItem.mDiggCount = 1;
                        }

                        // replyDiff is computed before removal, so for a deleted comment it is the
                        // negative count minus the stored count, e.g. -1 - 3 gives -4.
                        if (comment.mCommentCount < 0) {
                            // a negative count marks the comment as deleted
                            itr.remove();
                            // remove valid count
                            if (CommentItem.isValid(commentItem)) {
                                if (validCount > 0) validCount -= 1;
                            }
                            deletedParentId = comment.mId;
                        }
                    }
                }
            }
            // An unknown, non-deleted comment from the same group is added through addComment,
            // which refreshes the views itself, so the method returns 1 here.
            if (!found && comment.mCommentCount >= 0 && comment.mGroupId == item.mGroupId) {
                addComment(comment);
                return 1;
            }
            if (adapter != null) {
                adapter.setData(commentList);
                adapter.notifyDataSetChanged();
            }
            updateEmptyState();
        }

        return replyDiff;
    }

    /**
     * Null and empty lists count 0; loadComments adds the result for each merged page to
     * validCount.
     */
    private int countFlagged(List<CommentItem> list) {
        if (list == null || list.size() == 0) return 0;
        int count = 0;
        for (CommentItem item : list) {
            if (CommentItem.isValid(item)) count += 1;
        }
        return count;
    }

}
