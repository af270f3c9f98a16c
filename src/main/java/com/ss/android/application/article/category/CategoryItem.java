/*
 * Models one news channel. Gson fills it from server JSON keys, while a Parcel round trip carries
 * only its category, name, web_url, category_parameter and list_style strings. Identity is the
 * category string alone, which CategoryExpandActivity relies on when matching items against
 * channel maps. Display state such as the indicator and the channel type is set by callers on
 * shared instances.
 */
package com.ss.android.application.article.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.ss.android.application.app.core.DoubleTapHelper;

/**
 * 表示一个新闻频道
 */
public class CategoryItem extends CategoryModel implements Parcelable {

    // immersive mode
    private static final String VIDEO_PLAYER_MODE_IMMERSIVE = "immersive";
    private static final String VIDEO_PLAYER_MODE_LIVE_VIDEO = "live_video";

    /**
     * Shared sentinel with empty category and name; its public fields can still be changed by any
     * holder.
     */
    public static final CategoryItem EMPTY = new CategoryItem("", "");

    @SerializedName("category")
    public String category;         // 类别Id

    @SerializedName(("name"))
    public String name;             // 名称

    @SerializedName("web_url")
    public String web_url;

    @SerializedName("category_parameter")
    public String category_parameter;

    @SerializedName("list_style")
    public String list_style = "default";

    @SerializedName("video_player_mode")
    public String video_player_mode = "default";

    @SerializedName("default_add")
    public boolean default_add;

    @SerializedName("tip_new")
    public int tip_new;

    @SerializedName("config_mark")
    public String config_mark = "general";

    /**
     * Not parcelled; CategoryExpandActivity sets it to mark the current channel.
     */
    @SerializedName("showIndicator")
    private boolean showIndicator = false;


    @SerializedName("config_extra")
    public CategoryConfigExtra configExtra;

    /**
     * Reads in the same order writeToParcel writes. Fields such as default_add, tip_new,
     * configExtra and video_player_mode come back at their declared defaults.
     */
    protected CategoryItem(Parcel in) {
        this.category = in.readString();
        this.name = in.readString();
        this.web_url = in.readString();
        this.category_parameter = in.readString();
        this.list_style = in.readString();
    }

    public CategoryItem(String category, String name, String webUrl, String listStyle) {
        this.category = category;
        this.name = name;
        this.web_url = webUrl;
        this.list_style = listStyle;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public CategoryItem(String category, String name) {
        this(category, name, "", "");
    }

    @Override
    public boolean equals(Object o) {
        // Only the category string is compared, so two items with the same category but different
        // names are equal. A null argument or one of another type gives false.
        if (!(o instanceof CategoryItem)) return false;
        return ((CategoryItem) o).category.equals(this.category);
    }

    /**
     * True for any positive count: 0 gives false and 2 gives true.
     */
    public boolean hasNewTip() {
        return tip_new >= 1;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getListStyle() {
        return list_style;
    }

    /**
     * Needs both the global always-show-tip setting and the server flag; a missing config_extra
     * gives false.
     */
    public boolean isDoubleTapToDiggEnabled() {
        return DoubleTapHelper.getInstance().getAlwaysShowTip() && configExtra != null &&
                configExtra.enableDoubleTapToDigg;
    }

    @Override
    public String toString() {
        return "CategoryItem{" +
                "category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", default_add='" + default_add+'\'' +
                ", channelType=" + channelType + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.name);
        dest.writeString(this.web_url);
        dest.writeString(this.category_parameter);
        dest.writeString(this.list_style);
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel source) {
            return new CategoryItem(source);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };

    /**
     * The constant is the receiver, so a null video_player_mode gives false rather than throwing.
     */
    public boolean isImmersiveMode() {
        return VIDEO_PLAYER_MODE_IMMERSIVE.equals(video_player_mode);
    }

    public boolean isLiveVideoMode() {
        return VIDEO_PLAYER_MODE_LIVE_VIDEO.equals(video_player_mode);
    }
}
