/*
 * Keeps the fold schema and tracking JSON given to bind, and opens that schema with the JSON as an
 * extra when the row is tapped. updateCount changes only the shown number and keeps the stored
 * schema.
 */
package com.ss.android.wenda.list.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.article.pagenewark.R;

/**
 * The last row of a question's answers: how many answers are folded away, and a tap opens them
 * (the fold schema, with the page's tracking JSON as gd_ext_json).
 */
public class FoldAnswerFooterView extends LinearLayout {
    private final TextView countView;
    private String foldSchema;
    private String gdExtJson;

    public FoldAnswerFooterView(Context context) {
        this(context, null);
    }

    public FoldAnswerFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldAnswerFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER);
        countView = new TextView(context);
        addView(countView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before bind, or with an empty schema, a tap does nothing.
                if (!TextUtils.isEmpty(foldSchema)) {
                    Bundle extras = new Bundle();
                    // gdExtJson may be null; it is put into the bundle as it is.
                    extras.putString("gd_ext_json", gdExtJson);
                    SchemeRouter.getInstance().openUriWithExtras(getContext(), foldSchema, extras, null);
                }
            }
        });
    }

    public void bind(int count, String foldSchema, String gdExtJson) {
        this.foldSchema = foldSchema;
        this.gdExtJson = gdExtJson;
        updateCount(count);
    }

    public void updateCount(int count) {
        // The count is passed as the format argument of fold_answer_count.
        countView.setText(getContext().getString(R.string.fold_answer_count, count));
    }
}
