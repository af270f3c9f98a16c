/*
 * Gson model of the server-sent dislike settings: the list of options to show plus a separate
 * report entry, each read from its named JSON key.
 */
package com.ss.android.application.article.dislike;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 描述后台下发的不喜欢配置
public class DislikeConfig {
  public static class DislikeOption extends DislikeItem {   // 描述不喜欢-item 通用
    @SerializedName("target_type")
    public String target;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
  }

  @SerializedName("dislike_options")
  public List<DislikeOption> dislike_options;
  // 描述不喜欢-举报 Item
  @SerializedName("report")
  public DislikeOption report;
}
