/*
 * Gson-mapped user id and login platform, read from JSON keys prefixed guide_modify.
 */
package com.ss.android.application.social;

import com.google.gson.annotations.SerializedName;

public class GuideModifyInfo {

    @SerializedName("guide_modify_user_id")
    public long userid;

    /**
     * User's login platform.
     */
    @SerializedName("guide_modify_login_platform")
    public String platform = "";

}
