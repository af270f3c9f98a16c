package com.ss.android.wenda.model;

import com.ss.android.framework.image.Image;

import java.util.List;

/**
 * An answer as the server sends it, in the detail data, in answer lists and after posting.
 */
public class Answer {
    public String ansid;
    public String qid;
    public String source;
    public String source_url;
    public String answer_schema;
    public String content;
    public int is_digg;
    public int is_buryed;
    public int is_repin;
    public int is_answer_delete;
    public int digg_count;
    public int bury_count;
    public int comment_count;
    public User user;
    public ShareInfo share_data;
    public List<Image> large_image_list;

    /**
     * Takes every field that the other answer carries: its counts and states always, its objects
     * and texts where they are set.
     */
    public void merge(Answer other) {
        if (other == null || other == this) {
            return;
        }
        if (other.ansid != null) ansid = other.ansid;
        if (other.qid != null) qid = other.qid;
        if (other.source != null) source = other.source;
        if (other.source_url != null) source_url = other.source_url;
        if (other.answer_schema != null) answer_schema = other.answer_schema;
        if (other.content != null) content = other.content;
        is_digg = other.is_digg;
        is_buryed = other.is_buryed;
        is_repin = other.is_repin;
        is_answer_delete = other.is_answer_delete;
        digg_count = other.digg_count;
        bury_count = other.bury_count;
        comment_count = other.comment_count;
        if (other.user != null) user = other.user;
        if (other.share_data != null) share_data = other.share_data;
        if (other.large_image_list != null) large_image_list = other.large_image_list;
    }
}
