/*
 * Carries one server-set category flag, which Gson fills from the "show_double_digg" key, and
 * moves it across Parcel boundaries as a single byte. writeToParcel and the Parcel constructor
 * must stay in step, writing and reading exactly one byte in the same position.
 */
package com.ss.android.application.article.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryConfigExtra implements Parcelable {

    @SerializedName("show_double_digg")
    public boolean enableDoubleTapToDigg;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enableDoubleTapToDigg ? (byte) 1 : (byte) 0);
    }

    public CategoryConfigExtra() {
    }

    protected CategoryConfigExtra(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel only writes 0 or 1.
        this.enableDoubleTapToDigg = in.readByte() != 0;
    }

    public static final Creator<CategoryConfigExtra> CREATOR = new Creator<CategoryConfigExtra>() {
        @Override
        public CategoryConfigExtra createFromParcel(Parcel source) {
            return new CategoryConfigExtra(source);
        }

        @Override
        public CategoryConfigExtra[] newArray(int size) {
            return new CategoryConfigExtra[size];
        }
    };
}
