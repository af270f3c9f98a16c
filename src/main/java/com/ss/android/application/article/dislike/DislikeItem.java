/*
 * Holds the selection state and kind shared by every dislike option. New items start as kind 1 and
 * unselected, and DislikeOption adds the display fields.
 */
package com.ss.android.application.article.dislike;

// 描述不喜欢-item 通用
public class DislikeItem {

    private int kind = 1;   // 1:不喜欢, 2:举报
    private Boolean selected = false;   // 是否选中

    public void setKind(int k) {
        kind = k;
    }
    public int getKind() {
        return kind;
    }

    public void setSelected(Boolean b) {
        selected = b;
    }
    public Boolean getSelected() {
        return selected;
    }

}
