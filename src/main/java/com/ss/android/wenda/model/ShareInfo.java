package com.ss.android.wenda.model;

/**
 * Share text of a question or an answer.
 */
public class ShareInfo {
    public String title;
    public String content;
    public String share_url;
}
