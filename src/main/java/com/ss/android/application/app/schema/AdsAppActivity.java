package com.ss.android.application.app.schema;

/**
 * The activity that app links and push urls open: AdsAppBaseActivity routes the url and finishes.
 */
public class AdsAppActivity extends AdsAppBaseActivity {
}
