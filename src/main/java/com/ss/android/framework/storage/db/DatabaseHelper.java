package com.ss.android.framework.storage.db;

import com.ss.android.framework.thirdparty.monitor.ArticleDbHelper;

/** The framework's own database (article ids and their open urls): closed when the app exits. */
public class DatabaseHelper {

    public static void closeDb() {
        ArticleDbHelper.closeDb();
    }
}
