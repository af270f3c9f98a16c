/*
 * Shows a search prompt. It inflates the search tip layout into this frame, puts a search icon at
 * the start of its text view and fills in the hint text.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.article.pagenewark.R;

public class SearchTipView extends FrameLayout {
    private View rootView;
    private TextView inputView;

    public SearchTipView(Context context) {
        this(context, null);
    }

    public SearchTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        rootView = inflate(getContext(), R.layout.search_tip_layout, this);
        inputView = (TextView) rootView.findViewById(R.id.search_tip_input);
        inputView.setCompoundDrawablesWithIntrinsicBounds(IconDrawables.searchIconC3(getContext()), null, null, null);
        // The hint string is formatted with search_hint_name as its argument.
        inputView.setText(getResources().getString(com.ss.android.ad.R.string.search_hint,
                getResources().getString(com.ss.android.ad.R.string.search_hint_name)));
    }
}
