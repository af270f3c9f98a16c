/*
 * Bottom-tab holder for spacer rows; bindData does nothing, so the inflated layout shows as it is.
 */
package com.ss.android.application.app.bottomtab.holder;

import android.view.View;

public class BlankHolder extends BottomTabHolder {

    public BlankHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindData() {

    }
}
