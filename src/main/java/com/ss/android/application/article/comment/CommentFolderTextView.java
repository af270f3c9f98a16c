package com.ss.android.application.article.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a comment folded to a few lines, ending in an ellipsis; a tap unfolds the whole text and
 * a second tap folds it again. New text starts folded.
 */
public class CommentFolderTextView extends TextView {
    public static final int FOLDED_LINES = 3;

    private boolean expanded;

    public CommentFolderTextView(Context context) {
        this(context, null);
    }

    public CommentFolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(FOLDED_LINES);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpanded(!expanded);
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (expanded) {
            setExpanded(false);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : FOLDED_LINES);
    }
}
