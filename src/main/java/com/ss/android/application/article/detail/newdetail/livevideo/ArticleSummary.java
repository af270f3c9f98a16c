/*
 * Copies six fields of an Article into an immutable Parcelable and back. The Article constructor
 * reads the fields, writeToParcel writes them in a fixed order, and CREATOR rebuilds an instance
 * through the Parcel constructor, which reads them in that same order. toArticle then makes a new
 * Article with only these fields set.
 */
package com.ss.android.application.article.detail.newdetail.livevideo;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.application.article.article.Article;

/**
 * The few fields of an article that a comment panel needs, small enough for fragment arguments.
 */
public class ArticleSummary implements Parcelable {
    public final long groupId;
    public final long itemId;
    public final int aggrType;
    public final String title;
    public final int commentCount;
    public final boolean banComment;

    public ArticleSummary(Article article) {
        this.groupId = article.mGroupId;
        this.itemId = article.mItemId;
        this.aggrType = article.mAggrType;
        this.title = article.mTitle;
        this.commentCount = article.mCommentCount;
        this.banComment = article.mBanComment;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: long, long, int, string,
     * int, int. Changing one side without the other would shift every later read.
     */
    protected ArticleSummary(Parcel in) {
        groupId = in.readLong();
        itemId = in.readLong();
        aggrType = in.readInt();
        title = in.readString();
        commentCount = in.readInt();
        // The boolean is read back from an int, so any non-zero value counts as true.
        banComment = in.readInt() != 0;
    }

    /**
     * An article with these fields, the rest at their defaults.
     */
    public Article toArticle() {
        Article article = new Article(groupId, itemId, aggrType);
        article.mTitle = title;
        article.mCommentCount = commentCount;
        article.mBanComment = banComment;
        return article;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeLong(itemId);
        dest.writeInt(aggrType);
        dest.writeString(title);
        dest.writeInt(commentCount);
        // Written as 1 for true and 0 for false, because the boolean goes into the parcel as an
        // int.
        dest.writeInt(banComment ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ArticleSummary> CREATOR = new Creator<ArticleSummary>() {
        @Override
        public ArticleSummary createFromParcel(Parcel in) {
            return new ArticleSummary(in);
        }

        @Override
        public ArticleSummary[] newArray(int size) {
            return new ArticleSummary[size];
        }
    };
}
