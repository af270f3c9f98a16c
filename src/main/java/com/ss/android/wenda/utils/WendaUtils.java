/*
 * Small static helpers for Q&A screens: building event parameter JSON, summing file sizes, lenient
 * long parsing, turning share info into an Article for the share dialog, and opening a Q&A cell's
 * schema through SchemeRouter.
 */
package com.ss.android.wenda.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.StringUtils2;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.wenda.model.DefaultBuzzQA;
import com.ss.android.wenda.model.FeedBuzzQA;
import com.ss.android.wenda.model.ShareInfo;

import java.io.File;

import org.json.JSONObject;

public class WendaUtils {
    /**
     * With an empty url, returns new JSON text holding the non-empty source and enterFrom.
     * Otherwise only source is put into the given string, and enterFrom is ignored.
     */
    public static String buildUrlWithSourceParams(String url, String enterFrom, String source) {
        if (TextUtils.isEmpty(url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!TextUtils.isEmpty(source)) {
                    jsonObject.put("source", source);
                }
                if (!TextUtils.isEmpty(enterFrom)) {
                    jsonObject.put("enter_from", enterFrom);
                }
                url = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!TextUtils.isEmpty(source)) {
                url = EventJsonUtils.putValue(url, "source", source);
            }
        }
        return url;
    }

    /**
     * Only direct children are summed, and unreadable entries are skipped. A child directory adds
     * its own File.length value, not its contents. A missing file gives 0.
     */
    public static long calculateFileSize(File file) {
        long size = 0;
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children == null) {
                    return 0;
                }
                for (File f : children) {
                    if (f != null && f.exists() && f.canRead()) {
                        size += f.length();
                    }
                }
            } else if ((file.isFile() && file.canRead())) {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * Never returns null: empty or unparsable input gives 0. For example "42" gives 42, while "
     * 42" and "4.2" give 0.
     */
    public static Long parseLongOrZero(String numStr) {
        Long result = 0L;
        if (StringUtils2.isEmpty(numStr)) {
            result = 0L;
        } else {
            try {
                result = Long.valueOf(numStr);
            } catch (NumberFormatException e) {
                result = 0L;
            }
        }
        return result;
    }

    /**
     * Builds an Article carrying only the question id, title, abstract and share URL, enough for
     * the share dialog to use.
     */
    public static Article articleFromShareInfo(long qid, ShareInfo shareInfo) {
        if (shareInfo == null) {
            return null;
        }
        Article article = new Article(qid, 0,0);
        article.mTitle = shareInfo.title;
        article.mAbstract = shareInfo.content;
        article.mShareUrl = shareInfo.share_url;
        return article;
    }

    /**
     * A null feed item gives null; otherwise the Article is built from qid alone.
     */
    public static Article articleFromFeedQa(long qid, FeedBuzzQA feedBuzzQA) {
        if (feedBuzzQA == null) {
            return null;
        }
        Article article = new Article(qid, 0,0);

        return article;
    }


    public static void openBuzzQaSchemaLegacy(CellRef cellRef, Context context) {
        // Nothing happens unless the cell, its Q&A payload, the context and a non-empty schema are
        // all present.
        if (cellRef != null && cellRef.buzzQa != null && context != null) {
            DefaultBuzzQA buzzQA = cellRef.buzzQa;
            if (!StringUtils2.isEmpty(buzzQA.schema)) {
                String schema = buzzQA.schema;
                SchemeRouter.getInstance().openUriWithExtras(context, schema, null, null);
                Log.d("WDUtils", "url = " + buzzQA.schema);
            }
        }
    }

    public static void openBuzzQaSchema(CellRef cellRef, Context context) {
        // Routes the cell's schema through SchemeRouter with no extras, under the same conditions
        // as the method above, and logs the URL opened.
        if (cellRef != null && cellRef.buzzQa != null && context != null) {
            DefaultBuzzQA buzzQA = cellRef.buzzQa;
            if (!StringUtils2.isEmpty(buzzQA.schema)) {
                String schema = buzzQA.schema;
                SchemeRouter.getInstance().openUriWithExtras(context, schema, null, null);
                Log.d("WDUtils", "url = " + buzzQA.schema);
            }
        }
    }
}
