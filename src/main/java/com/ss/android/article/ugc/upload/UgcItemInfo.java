package com.ss.android.article.ugc.upload;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item the user posts. It travels through the upload service's binder, so the parcel starts
 * with the concrete class name and CREATOR rebuilds that subclass; each subclass writes and reads
 * its own fields after the ones written here.
 */
public abstract class UgcItemInfo implements Parcelable {
    /**
     * When the item was made, in ms. Items are told apart by it, and newer tasks list first.
     */
    public long createTime;

    protected UgcItemInfo() {
        this.createTime = System.currentTimeMillis();
    }

    protected abstract void writeFields(Parcel dest);

    protected abstract void readFields(Parcel in);

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getClass().getName());
        dest.writeLong(createTime);
        writeFields(dest);
    }

    public static final Creator<UgcItemInfo> CREATOR = new Creator<UgcItemInfo>() {
        @Override
        public UgcItemInfo createFromParcel(Parcel in) {
            String className = in.readString();
            UgcItemInfo info;
            try {
                info = (UgcItemInfo) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("unknown ugc item info: " + className, e);
            }
            info.createTime = in.readLong();
            info.readFields(in);
            return info;
        }

        @Override
        public UgcItemInfo[] newArray(int size) {
            return new UgcItemInfo[size];
        }
    };
}
