package com.ss.android.wenda.model;

import com.bytedance.article.common.impression.ImpressionDetail;
import com.ss.android.wenda.utils.TextLayoutCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A comment on an answer.
 */
public class Comment {
    public String comment_id;
    public String content;
    public long create_time;
    public int digg_count;
    public int user_digg;
    public User user;

    /** Set once the text was shown in full; kept only on the client. */
    public transient boolean hasExpend;
    /** Layouts of the text, measured once per width; kept only on the client. */
    public transient TextLayoutCache mTextMeasurementManager;

    /**
     * Impression of this comment, keyed by its id, with the position given as comment_position.
     */
    public ImpressionDetail toImpressionItem(final String commentPosition) {
        return new ImpressionDetail() {
            @Override
            public long getImpressionGroupId() {
                return 0;
            }

            @Override
            public long getImpressionItemId() {
                return 0;
            }

            @Override
            public float getStayRatio() {
                return 0;
            }

            @Override
            public int getImpressionType() {
                return 20;
            }

            @Override
            public String getImpressionKey() {
                return comment_id;
            }

            @Override
            public JSONObject getImpressionExtras() {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("comment_position", commentPosition);
                    ret.put("comment_type", "comment");
                } catch (JSONException e) {
                    // the keys are plain strings
                }
                return ret;
            }
        };
    }
}
