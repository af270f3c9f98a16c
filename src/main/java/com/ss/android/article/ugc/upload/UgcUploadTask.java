/*
 * Holds one item's upload state, progress and last failure, and carries them across processes as a
 * Parcel. The item travels inside the task's parcel in UgcItemInfo's own layout, so the parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.ss.android.article.ugc.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The upload state of one item. States: 0 queued, 1 uploading, 2 paused, 3 failed, 4 uploaded and
 * publishing, 5 published, 6 deleted. The error fields describe the last failure.
 */
public class UgcUploadTask implements Parcelable {
    public UgcItemInfo itemInfo;
    public String postBy;
    /**
     * Set freely through setStatus, which accepts any int, not only the codes listed above.
     */
    public int state;
    public int progress;
    public int errorType;
    public String errorCode;
    public String errorMessage;

    public UgcUploadTask(UgcItemInfo itemInfo) {
        this.itemInfo = itemInfo;
    }

    /**
     * Reads in writeToParcel's order: a presence flag, the item only when the flag is nonzero,
     * then postBy, state, progress, errorType, errorCode and errorMessage; a new field has to go
     * at the same place in both.
     */
    protected UgcUploadTask(Parcel in) {
        if (in.readInt() != 0) {
            this.itemInfo = UgcItemInfo.CREATOR.createFromParcel(in);
        }
        this.postBy = in.readString();
        this.state = in.readInt();
        this.progress = in.readInt();
        this.errorType = in.readInt();
        this.errorCode = in.readString();
        this.errorMessage = in.readString();
    }

    public UgcItemInfo getItemInfo() {
        return itemInfo;
    }

    public String getPostBy() {
        return postBy;
    }

    public void setPostBy(String postBy) {
        this.postBy = postBy;
    }

    public int getStatus() {
        return state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Replaces only the three error fields; state and progress stay as they were, and a later
     * success does not clear them.
     */
    public void recordFailure(int errorType, String errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /**
     * The item's creation time, 0 without an item.
     */
    public long getCreateTime() {
        // Example: an item created at 1500 ms gives 1500, and a task built with a null item gives
        // 0.
        return itemInfo == null ? 0 : itemInfo.createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int flag lets a task without an item round-trip: 0 is written, and the reader then
        // leaves itemInfo null.
        if (itemInfo != null) {
            dest.writeInt(1);
            itemInfo.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(postBy);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeInt(errorType);
        dest.writeString(errorCode);
        dest.writeString(errorMessage);
    }

    public static final Creator<UgcUploadTask> CREATOR = new Creator<UgcUploadTask>() {
        @Override
        public UgcUploadTask createFromParcel(Parcel in) {
            return new UgcUploadTask(in);
        }

        @Override
        public UgcUploadTask[] newArray(int size) {
            return new UgcUploadTask[size];
        }
    };

    @Override
    public String toString() {
        return "UgcUploadTask{itemInfo=" + itemInfo + ", postBy=" + postBy + ", state=" + state
                + ", progress=" + progress + ", errorType=" + errorType + ", errorCode=" + errorCode
                + ", errorMessage=" + errorMessage + "}";
    }
}
