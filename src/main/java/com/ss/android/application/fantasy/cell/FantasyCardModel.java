/*
 * Gson-mapped fields of a fantasy card cell, each bound to its JSON key by SerializedName.
 */
package com.ss.android.application.fantasy.cell;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class FantasyCardModel {
    public static boolean isValid(JSONObject cell) {
        return true;
    }

    /**
     * Image section of a card; url_list holds untyped entries.
     */
    public static class MiddleImage {
        @SerializedName("url_list")
        List<Object> urlList;
    }

    @SerializedName("group_id")
    public String groupId;

    @SerializedName("item_id")
    public String itemId;


    /**
     * Mapped to a long, so the JSON value must be numeric.
     */
    @SerializedName("display_time")
    public long displayTime;


    @SerializedName("cell_type")
    public int cellType;

    @SerializedName("title")
    public String title;

    @SerializedName("text")
    public String text;

    @SerializedName("middle_image")
    public MiddleImage middleImage;

}
