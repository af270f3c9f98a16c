/*
 * Field names match the server's JSON keys. writeToParcel and CREATOR both go through Gson on the
 * whole object, so every non-transient field, including the nested Content and ShareInfo, crosses
 * the Parcel. A new field needs no change to either method.
 */
package com.ss.android.wenda.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.ss.android.framework.image.Image;

import java.util.List;

/**
 * A question as the server sends it. It travels in a Parcel as its JSON text.
 */
public class Question implements Parcelable {
    public String qid;
    public String title;
    public Content content;
    public int nice_ans_count;
    public int normal_ans_count;
    public int follow_count;
    public int is_follow;
    public int status;
    public int is_anonymous_ask;
    public int can_delete;
    public int can_edit;
    public String post_answer_url;
    public String question_list_schema;
    public ShareInfo share_data;

    /**
     * The text and pictures that describe the question.
     */
    public static class Content {
        public String text;
        public List<Image> large_image_list;
    }

    @Override
    public int describeContents() {
        // Only a string is written and no file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            // The string read here is the one that writeToParcel wrote, so the two must stay a
            // single writeString/readString pair.
            return new Gson().fromJson(source.readString(), Question.class);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
}
