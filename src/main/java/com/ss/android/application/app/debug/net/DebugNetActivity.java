/*
 * Hosts the debug network screen: once the base activity builds its views, it places a
 * DebugNetFragment in the fragment container.
 */
package com.ss.android.application.app.debug.net;

import com.ss.android.framework.page.BaseActivity;
import com.ss.android.media.R;

public class DebugNetActivity extends BaseActivity {
    @Override
    protected void initViews() {
        super.initViews();
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, new DebugNetFragment())
            .commitAllowingStateLoss();
    }
}
