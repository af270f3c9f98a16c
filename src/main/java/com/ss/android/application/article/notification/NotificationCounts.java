/*
 * Gson model for notification counts, each kept as the string the server sends. toString lists
 * them one per line under the class name.
 */
package com.ss.android.application.article.notification;

import com.google.gson.annotations.SerializedName;

public class NotificationCounts {

    @SerializedName("update_count")
    public String mUpdateCount;

    @SerializedName("message")
    public String mMessageCount;

    @SerializedName("digg")
    public String mDiggCount;

    @SerializedName("income")
    public String mIncomeCount;

    @SerializedName("tpoint_count")
    public String tpoinitAmount;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(this.getClass().getSimpleName())
                .append(" = {\n") ;
        sb.append("update_count = ").append(mUpdateCount).append(",\n");
        // The message count is labelled "comment" in this output.
        sb.append("comment = ").append(mMessageCount).append(",\n");
        sb.append("digg = ").append(mDiggCount).append(",\n");
        // The income and tpoint_count entries share one line, with no separator between them.
        sb.append("income = ").append(mIncomeCount).append("tpoint_count = ").append(tpoinitAmount).append("}");
        return sb.toString();
    }


}
