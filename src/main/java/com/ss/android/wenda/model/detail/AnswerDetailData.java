package com.ss.android.wenda.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ss.android.wenda.model.Answer;

/**
 * The body of an answer detail page: the answer with its content, and the extras its page script
 * reads. It travels in a Parcel as its JSON text.
 */
public class AnswerDetailData implements Parcelable {
    public Answer answer;
    public JsonObject wenda_extra;
    public int wenda_detail_type;
    public int smart_type;

    /** wenda_extra as the text handed to the page script; kept only on the client. */
    public transient String mWendaExtraStr;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
        dest.writeString(mWendaExtraStr);
    }

    public static final Creator<AnswerDetailData> CREATOR = new Creator<AnswerDetailData>() {
        @Override
        public AnswerDetailData createFromParcel(Parcel source) {
            AnswerDetailData data = new Gson().fromJson(source.readString(), AnswerDetailData.class);
            data.mWendaExtraStr = source.readString();
            return data;
        }

        @Override
        public AnswerDetailData[] newArray(int size) {
            return new AnswerDetailData[size];
        }
    };
}
