/*
 * Reads an int "from" extra after the base setup and hides the more button for any value other
 * than 2, 3 or the missing default -1.
 */
package com.ss.android.application.app.browser;

import android.content.Intent;
import android.view.View;

import com.ss.android.uilib.util.ViewUtils;

public class MiscBrowserActivity extends BrowserActivity {
    private int fromType;
    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        if (intent != null) {
            fromType = intent.getIntExtra("from", -1);
            if (fromType != -1) {
                // For example, from=1, 4 or 7 hides the button, while 2 or 3 leaves it as the base
                // class set it, possibly already hidden by hide_more_button.
                switch (fromType) {
                    case 1:
                        ViewUtils.setVisibility(moreButton, View.INVISIBLE);
                        break;
                    case 2:
                    case 3:
                        break;
                    case 4:
                        ViewUtils.setVisibility(moreButton, View.INVISIBLE);
                        break;
                    default:
                        ViewUtils.setVisibility(moreButton, View.INVISIBLE);
                        break;
                }
            }
        }
    }
}
