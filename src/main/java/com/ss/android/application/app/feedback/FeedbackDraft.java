/*
 * Plain data holder for a feedback draft's text, contact, image and metadata.
 */
package com.ss.android.application.app.feedback;

public class FeedbackDraft {
    public String content;
    public String title;
    public String contact;
    public String imageUrl;
    public String imagePath;
    public long createTime;
    public String appVersion;
}
