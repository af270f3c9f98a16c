/*
 * Keeps a local SQLite cache of articles, their cached bodies, answer details and per-category
 * cell lists. Pages enter through saveArticleList, which merges each incoming article with its
 * stored row, writes the category cells and records the newest and oldest time loaded for that
 * category. queryCategory reads a category back by joining cells to articles, adds the other cell
 * types and any card contents, then sorts and trims the result. Small writes are packed as
 * ContentValues tagged with an "ss_op_key"; those keys match the cases executeOp handles, and any
 * other key falls through to the superclass. Each successful ensureDatabaseOpen may start
 * cleanStale, at most once every twelve hours, and every method works on the one database handle
 * of the singleton.
 */
package com.ss.android.application.app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleComparator;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.ItemType;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.DetailGalleryItem;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.model.detail.AnswerDetailData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds article-specific tables, queries and queued operations to SpipeItemDbHelper; the
 * constructor is private, so instances come only from getInstance.
 */
public class ArticleDbHelper extends SpipeItemDbHelper {

    private static final String TAG = "DBHelper";

    /**
     * Column order matters here. queryCategory reads last_refresh_time and last_loadmore_time at
     * indices 1 and 2. Both queryCategory and saveArticleList read top_time and bottom_time at
     * indices 3 and 4.
     */
    public static final String[] categoryColumns = new String[] {
            "category",
            "last_refresh_time",
            "last_loadmore_time",
            "top_time",
            "bottom_time",
            "category_config_mark"
    };

    /**
     * readArticle reads the cursor by position in exactly this order, and readArticleCells expects
     * the extra category columns right after the last entry. Adding, removing or reordering a name
     * here needs the same change in readArticle. The item_id column holds an item's mGroupId and
     * group_item_id holds its mItemId, as articleToValues writes them.
     */
    public static final String[] articleColumns = new String[]{
            "item_id",
            "group_item_id",
            "aggr_type",
            "tag",
            "level",
            "behot_time",
            "share_url",
            "digg_count",
            "bury_count",
            "repin_count",
            "comment_count",
            "user_digg",
            "user_bury",
            "user_repin",
            "user_repin_time",
            "source",
            "title",
            "url",
            "city",
            "keywords",
            "publish_time",
            "hot",
            "tip",
            "has_image",
            "has_video",
            "abstract",
            "image_list",
            "comment_json",
            "large_image_json",
            "middle_image_json",
            "group_type",
            "subject_label",
            "item_version",
            "subject_group_id",
            "article_type",
            "article_sub_type",
            "article_url",
            "article_alt_url",
            "display_url",
            "display_title",
            "preload_web",
            "ban_comment",
            "natant_level",
            "group_flags",
            "tc_head_text",
            "open_url",
            "read_timestamp",
            "web_type_loadtime",
            "web_tc_loadtime",
            "stats_timestamp",
            "user_dislike",
            "ext_json",
    };

    static final String articleColumnsJoined = TextUtils.join(",", articleColumns);
    /**
     * readArticleCells reads back the five columns appended after the article columns in this
     * order, starting at index articleColumns.length.
     */
    static final String articleSelectPrefix =
            "SELECT " + articleColumnsJoined + ",cate_behot_time,cell_data, ad_id,card_id,card_order";
    /**
     * Takes five arguments in order: the category, the upper and lower cate_behot_time bounds
     * (both inclusive), the category config mark and a row limit. It returns only top-level
     * article cells (cell_type 0, card_id <= 0) whose article is not disliked, newest first.
     */
    static final String categoryRecentQuery = articleSelectPrefix +
            " FROM v30_category_list JOIN v30_article ON v30_category_list.category = ? " +
            " AND v30_category_list.cate_behot_time <= ? " +
            " AND v30_category_list.cate_behot_time >= ? " +
            " AND v30_category_list.category_config_mark = ? " +
            " AND v30_category_list.cell_type = 0 " +
            " AND v30_category_list.card_id <= 0 " +
            " AND v30_category_list.cell_id = v30_article.key" +
            " AND v30_article.user_dislike = 0 " +
            " ORDER BY v30_category_list.cate_behot_time DESC LIMIT ?";

    /**
     * Takes four arguments: the category, the card id, the card's exact cate_behot_time and a row
     * limit. It returns the article cells stored inside one card and does not filter on the config
     * mark.
     */
    static final String categoryFavorQuery = articleSelectPrefix +
            " FROM v30_category_list JOIN v30_article ON v30_category_list.category = ? " +
            " AND v30_category_list.card_id = ? " +
            " AND v30_category_list.cate_behot_time = ? " +
            " AND v30_category_list.cell_type = 0 " +
            " AND v30_category_list.cell_id = v30_article.key" +
            " AND v30_article.user_dislike = 0 " +
            " ORDER BY v30_category_list.card_id " +
            " ASC LIMIT ?";

    /**
     * readEmbeddedCells reads these by position: time, type, id, JSON data, card id, card order.
     */
    static final String[] categoryListColumns = new String[] {
            "cate_behot_time", "cell_type", "cell_id", "cell_data", "card_id", "card_order"
    };

    /**
     * getAnswerDetail reads the JSON from index 1.
     */
    static final String[] answerDetailColumns = new String[] {
            "answer_id", "data"
    };

    /**
     * Read and written only while holding lock, in getInstance and release.
     */
    private static ArticleDbHelper instance = null;
    private static final Object lock = new Object();


    /**
     * Describes the v30_article table to the generic queryItems code. Rows are selected with
     * articleColumns and parsed by readArticle, so both must stay aligned.
     */
    final ItemTypeSpec<Article> articleTable = new ItemTypeSpec<Article>() {
        @Override
        public Article parseItem(Cursor cursor) {
            return readArticle(cursor);
        }

        @Override
        public String getTableName() {
            return "v30_article";
        }

        @Override
        public String[] getColumns() {
            return articleColumns;
        }

        @Override
        public boolean hasTag() {
            return false;
        }

        @Override
        public boolean supportsDislike() {
            return true;
        }
    };


    /**
     * Creates the helper on the first call while holding lock, building it with the application
     * context rather than the context passed in. Later calls return the same object whatever
     * context they pass.
     */
    public static ArticleDbHelper getInstance(Context context) {
        synchronized (lock) {
            if (ArticleDbHelper.instance == null) {
                ArticleDbHelper.instance = new ArticleDbHelper(context.getApplicationContext());
            }
        }
        return ArticleDbHelper.instance;
    }


    /**
     * Closes the database but leaves instance set, so a later getInstance returns this same object
     * rather than a new one.
     */
    public static void release() {
        synchronized (lock) {
            if (instance != null) {
                instance.closeDatabase();
            }
        }
    }


    private ArticleDbHelper(Context context) {
        super(context);
    }


    /**
     * An opening failure is logged to Crashlytics and returned as null instead of thrown.
     * getWritableDatabase is where ArticleOpenHelper runs onCreate or onUpgrade when the file is
     * new or at an older version.
     */
    @Override
    protected SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase database = null;
        try {
            final ArticleOpenHelper openHelper = new ArticleOpenHelper(context);
            database = openHelper.getWritableDatabase();
        } catch (Exception e) {
            Crashlytics.logException(e);
            database = null;
        }
        return database;
    }


    /**
     * Only ARTICLE maps to a table here; any other type yields null.
     */
    @Override
    protected ItemTypeSpec<?> getItemTypeSpec(ItemType itemType) {
        switch (itemType) {
            case ARTICLE: return articleTable;
            default: return null;
        }
    }


    /**
     * Every caller that checks the database before working also passes through the periodic
     * cleanup; shrinkCache itself decides whether enough time has gone by.
     */
    @Override
    protected boolean ensureDatabaseOpen() {
        final boolean open = super.ensureDatabaseOpen();
        if (open) {
            shrinkCache();
        }
        return open;
    }


    /**
     * Applies one queued write, chosen by the numeric op key. Null or empty values are dropped
     * before the switch. Keys not listed here go to the superclass, including key 1 from
     * saveReadTimestamp, saveArticleAction, saveArticleStatus, saveCommentCount and
     * saveWebLoadTime.
     */
    @Override
    protected void executeOp(int opKey, ContentValues values) {
        if (values == null || values.size() == 0) {
            return;
        }

        switch (opKey) {
            case 102: // clear category list
                clearCategoryList();
                break;

            case 107: // delete item
                // recordItemOp builds this op, putting the group id under item_id and the item id
                // under group_item_id. A missing aggr_type or item_id defaults to 0, and
                // deleteArticle then matches only on the item id taken from group_item_id.
                if (values.size() >= 1 && values.containsKey("group_item_id")) {
                    final long groupItemId = values.getAsLong("group_item_id");
                    if (groupItemId >= 0) {
                        final int aggrType = values.containsKey("aggr_type") ? values.getAsInteger("aggr_type") : 0;
                        final long itemId = values.containsKey("item_id") ? values.getAsLong("item_id") : 0;
                        final Article article = new Article(itemId, groupItemId, aggrType);
                        deleteArticle(article);
                    }
                }
                break;

            // saveCell builds this op. The four identifying keys become the WHERE arguments and
            // are then removed, so only the remaining columns (cell_data from saveCell) are
            // written. This case only updates: when no row matches nothing is inserted, and an
            // empty category or cell id skips the write.
            case 110: // update a single category cell
                final String category = values.getAsString("category");
                final int cellType = values.getAsInteger("cell_type");
                final String cellId = values.getAsString("cell_id");
                final String configMark = values.getAsString("category_config_mark");
                // A null mark becomes "" so the bound argument array holds no null.
                final String categoryConfigMark = configMark == null ? "" : configMark;
                if (!StringUtils.isEmpty(category) && !StringUtils.isEmpty(cellId)) {
                    final String[] args = new String[] { cellId, category, String.valueOf(cellType), categoryConfigMark };

                    values.remove("cell_type");
                    values.remove("category");
                    values.remove("cell_id");
                    values.remove("category_config_mark");
                    // Once the keys are removed the values may be empty, and an update with no
                    // columns is skipped.
                    if (values.size() > 0) {
                        database.update("v30_category_list", values,
                                "cell_id =? " +
                                        " AND category =? " +
                                        " AND cell_type =? " +
                                        " AND category_config_mark =?",
                                args);
                    }
                }
                break;

            // recordCellOp builds this op. All four keys must be present and non-empty, with a
            // known cell type, or the op is ignored. The row is matched on all four, so a cell
            // with the same id in another category or config mark stays.
            case 111: { // delete a category cell
                if (values.size() < 4 ||
                        !values.containsKey("category") ||
                        !values.containsKey("cell_type") ||
                        !values.containsKey("cell_id") ||
                        !values.containsKey("category_config_mark")) {
                    return;
                }
                final String cellId2 = values.getAsString("cell_id");
                final int cellType2 = values.getAsInteger("cell_type");
                final String category2 = values.getAsString("category");
                final String categoryConfigMark2 = values.getAsString("category_config_mark");
                if (!StringUtils.isEmpty(cellId2) && !StringUtils.isEmpty(category2) && CellRef.isKnownType(cellType2) && !StringUtils.isEmpty(categoryConfigMark2)) {
                    final String[] args = new String[] { cellId2, category2, String.valueOf(cellType2), categoryConfigMark2 };
                    final int deleteCount = database.delete("v30_category_list",
                            "cell_id =? " +
                            " AND category =? " +
                            " AND cell_type =? " +
                            " AND category_config_mark =?",
                            args);
                    Logger.d(TAG, "delete cell other, deleteCount-->" + deleteCount);
                }
                break;
            }

            // saveImpression builds this op. The article's current ext_json is read,
            // impression_timestamp, id and duration are merged into it (each only when positive or
            // non-empty), and the whole JSON is written back, so other keys already in ext_json
            // are kept. A group id of 0 or less skips the op.
            case 115: { // save impression
                final long groupId = values.getAsLong("group_id");
                if (groupId > 0) {
                    // A missing item_id defaults to 0, which becomes the second WHERE argument,
                    // matched against group_item_id.
                    final long itemId = values.containsKey("item_id") ? values.getAsLong("item_id") : 0;

                    final String[] whereArgs = {
                            String.valueOf(groupId),
                            String.valueOf(itemId)
                    };

                    try {
                        final String[] colums = { "ext_json" };
                        // When several rows match, the one with the highest max_behot_time
                        // supplies the JSON that is merged, while the update below writes the
                        // result to every matching row.
                        Cursor cursor = database.query("v30_article", colums,
                                "item_id =? " +
                                        " AND group_item_id = ?",
                                whereArgs, null, null, "max_behot_time DESC", "1");
                        String extJson;
                        if (cursor.moveToNext()) {
                            extJson = cursor.getString(0);
                        } else {
                            extJson = null;
                        }
                        closeCursor(cursor);

                        final JSONObject jsonObject;
                        // Empty or absent ext_json starts a fresh object. Malformed JSON throws
                        // into the catch, and the article is left unchanged.
                        if (StringUtils.isEmpty(extJson)) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = new JSONObject(extJson);
                        }

                        if (values.containsKey("impression_timestamp")) {
                            final long impressionTimestamp = values.getAsLong("impression_timestamp");
                            if (impressionTimestamp > 0) {
                                jsonObject.put("impression_timestamp", impressionTimestamp);
                            }
                        }

                        if (values.containsKey("id")) {
                            final String id = values.getAsString("id");
                            if (!StringUtils.isEmpty(id)) {
                                jsonObject.put("id", id);
                            }
                        }

                        if (values.containsKey("duration")) {
                            final int duration = values.getAsInteger("duration");
                            if (duration > 0) {
                                jsonObject.put("duration", duration);
                            }
                        }

                        // The same ContentValues object is reused for the update, so it is cleared
                        // first; otherwise the op's input keys would be sent to the update as
                        // column names.
                        values.clear();
                        values.put("ext_json", jsonObject.toString());

                        database.update("v30_article", values,
                                "item_id =? " +
                                        " AND group_item_id = ?",
                                whereArgs);
                    } catch (Exception e) {
                        Logger.d(TAG, "save article impression exception: " + e.toString());
                        Crashlytics.logException(e);
                    }
                }
                break;
            }

            // Removes every category cell that carries this ad id; ids of 0 or less are ignored.
            case 116: // delete ad
                if (values.size() >= 1 && values.containsKey("ad_id")) {
                    final long adId = values.getAsLong("ad_id");
                    if (adId > 0) {
                        deleteAd(adId);
                    }
                }
                break;

            default:
                super.executeOp(opKey, values);
                break;
        }
    }


    /**
     * Handles queued ops whose payload is an object rather than ContentValues. Key 112 comes from
     * queueCell and stores the cell with saveCategoryCell; a payload of any other type under that
     * key is ignored.
     */
    @Override
    protected void executeOtherOp(int opKey, Object opData) {
        switch (opKey) {

            case 112: // save a queued cell
                if (opData instanceof CellRef) {
                    saveCategoryCell((CellRef) opData);
                }
                break;

            default:
                super.executeOtherOp(opKey, opData);
                break;
        }
    }


    /**
     * Runs cleanStale at most once per 12 * 3600 * 1000 = 43,200,000 ms, measured against the time
     * kept in AppLocalSettingModel. The new time is saved before cleaning starts, so a cleanup
     * that fails is not retried until the next window.
     */
    void shrinkCache() {
        final long now = System.currentTimeMillis();
        final long lastShrink = AppLocalSettingModel.getInstance().lastShrinkDbTime.get();
        if (now - lastShrink > 12 * 3600 * 1000) {
            AppLocalSettingModel.getInstance().lastShrinkDbTime.set(now);
            cleanStale(now);

            Logger.d(TAG, "shrink cache time: " + (System.currentTimeMillis() - now));
        }
    }


    /**
     * Trims the cache in four steps, each with its own try so one failure does not stop the rest.
     * The steps keep only the newest articles that are not repinned, drop detail rows whose
     * article is gone, empty answer_detail, and cut each category list down to its newest cells.
     */
    private void cleanStale(final long now) {
        try {
            // LIMIT "200,1" skips 200 rows and returns the 201st newest max_behot_time among rows
            // whose user_repin is not 1. With 250 such rows, that value becomes min, and every
            // such row at or below it is deleted, leaving at most 200. With 200 or fewer rows
            // nothing comes back, min stays 0 and nothing is deleted.
            Cursor cursor = database.query("v30_article", new String[]{"max_behot_time"}, "user_repin != 1", null, null, null, "max_behot_time DESC", "200,1");
            long min = 0;
            if (cursor.moveToNext()) {
                min = cursor.getLong(0);
            }
            cursor.close();
            final String[] args = new String[]{String.valueOf(min)};
            if (min > 0) {
                database.delete("v30_article", "max_behot_time <= ? AND user_repin != 1", args);
            }
        } catch (Exception e) {
            Logger.d(TAG, "clean list exception: " + e);
            Crashlytics.logException(e);
        }

        try {
            // Pairs detail rows with articles by (v30_detail.group_id, v30_detail.item_id) =
            // (v30_article.item_id, v30_article.group_item_id), the same pairing getFullArticle
            // and insertDetail use.
            database.execSQL("DELETE FROM v30_detail WHERE NOT EXISTS (SELECT * FROM v30_article WHERE v30_article.item_id = v30_detail.group_id " +
                    "AND v30_article.group_item_id = v30_detail.item_id)");
        } catch (Exception e) {
            Logger.d(TAG, "clean detail exception: " + e);
            Crashlytics.logException(e);
        }

        try {
            // Every cached answer detail is dropped on each cleanup run, whatever its age.
            database.execSQL("DELETE FROM answer_detail");
        } catch (Exception e) {
            Logger.d(TAG, "clean answer detail exception: " + e);
            Crashlytics.logException(e);
        }

        Cursor cursor = null;
        try {
            // The per-category trimming runs in one transaction, marked successful only if every
            // category is processed without an exception.
            database.beginTransaction();

            // Empty category names are left out of the set below, so their rows are not trimmed.
            cursor = database.rawQuery("SELECT DISTINCT(category) FROM v30_category_list", null);
            final HashSet<String> categories = new HashSet<String>();
            while (cursor.moveToNext()) {
                final String category = cursor.getString(0);
                if (!StringUtils.isEmpty(category)) {
                    categories.add(category);
                }
            }
            cursor.close();
            // Clearing the reference means the finally block only ever receives a cursor that is
            // still open.
            cursor = null;

            final String[] columns = new String[]{"cate_behot_time"};
            final String[] cateOnly = new String[]{""};
            final String[] cateTime = new String[]{"", ""};
            for (String category : categories) {
                cateOnly[0] = category;
                cateTime[0] = category;
                // Category "0" keeps up to 100 cells and every other category up to 50. As with
                // articles, LIMIT "100, 1" reads the 101st newest cate_behot_time, and rows at or
                // below it are deleted. A category with too few rows yields min 0 and is left
                // alone.
                final boolean favor = "0".equals(category);
                final String limit = favor ? "100, 1" : "50, 1";
                cursor = database.query("v30_category_list", columns, "category=?", cateOnly, null, null, "cate_behot_time DESC", limit);
                long min = 0;
                if (cursor.moveToNext()) {
                    min = cursor.getLong(0);
                }
                cursor.close();
                cursor = null;
                if (min > 0) {
                    cateTime[1] = String.valueOf(min);
                    // Besides old rows, every cell in this category with a positive ad_id is
                    // deleted, however new it is, but only in categories long enough to reach the
                    // threshold.
                    database.delete("v30_category_list", "category=? AND (cate_behot_time<=? OR ad_id>0)", cateTime);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d(TAG, "clean category exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursorAndTransaction(cursor, database);
        }
    }


    /**
     * Despite the name, this matches on the group_item_id column, which holds the given item's
     * mItemId, so mGroupId is not checked. It returns the first such row, or null when the item is
     * not an article, the database cannot be opened, nothing matches or reading fails.
     */
    public synchronized Article getArticleByGroupId(SpipeItem article) {
        if (article == null || article.getItemType() != ItemType.ARTICLE) {
            return null;
        }
        if (!ensureDatabaseOpen()) {
            return null;
        }

        final String[] args = new String[]{String.valueOf(article.mItemId)};

        Cursor cursor = null;
        try {
            cursor = database.query("v30_article", articleColumns,
                    "group_item_id = ?",
                    args, null, null, null, "1");
            Article ret = null;
            if (cursor.moveToNext()) {
                ret = readArticle(cursor);
            }
            cursor.close();
            cursor = null;
            return ret;
        } catch (Exception e) {
            Logger.d(TAG, "get base article exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Looks the row up by both ids, binding mGroupId to item_id and mItemId to group_item_id.
     * Items with a group id of 0 or less are rejected before any query.
     */
    public synchronized Article getArticleByItemId(SpipeItem article) {
        if (article == null || article.getItemType() != ItemType.ARTICLE || article.mGroupId <= 0) {
            return null;
        }
        if (!ensureDatabaseOpen()) {
            return null;
        }

        final String[] args = new String[]{String.valueOf(article.mGroupId), String.valueOf(article.mItemId)};

        Cursor cursor = null;
        try {
            cursor = database.query("v30_article", articleColumns,
                    "item_id =? " +
                    " AND group_item_id = ?",
                    args, null, null, null, "1");
            Article ret = null;
            if (cursor.moveToNext()) {
                ret = readArticle(cursor);
            }
            cursor.close();
            cursor = null;
            return ret;
        } catch (Exception e) {
            Logger.d(TAG, "get base article exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    /**
     * Reads the stored JSON for one answer and turns it back into AnswerDetailData with Gson.
     * Returns null for an empty id, a database that cannot be opened, no row, or a parse failure.
     * Rows come from insertAnswerDetail, and cleanStale removes them all.
     */
    public synchronized AnswerDetailData getAnswerDetail(String ansid) {
        if (TextUtils.isEmpty(ansid) || !ensureDatabaseOpen()) {
            return null;
        }
        String[] args = {ansid};
        Cursor cursor = database.query("answer_detail", answerDetailColumns, "answer_id =? ", args, null, null, null, "1");
        AnswerDetailData answer = null;
        try {
            if (cursor.moveToNext()) {
                String detailJson = cursor.getString(1);
                answer = GsonProvider.getGson().fromJson(detailJson, AnswerDetailData.class);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.d(TAG, "get answer detail exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return answer;
    }

    /**
     * Whenever the result is non-null it carries the requested ids and aggr type. When loadArticle
     * is true the article row must exist, or the whole result is null. A missing v30_detail row is
     * not an error: the extras come back with only the ids (and article) filled, so callers must
     * check content themselves.
     */
    public synchronized ArticleDetailExtras getFullArticle(SpipeItem article, boolean loadArticle) {
        if (article == null || article.getItemType() != ItemType.ARTICLE || article.mGroupId <= 0) {
            return null;
        }
        if (!ensureDatabaseOpen()) {
            return null;
        }

        final String[] args = new String[]{String.valueOf(article.mGroupId), String.valueOf(article.mItemId)};

        Cursor cursor = null;
        try {
            final ArticleDetailExtras ret = new ArticleDetailExtras();
            ret.groupId = article.mGroupId;
            ret.itemId = article.mItemId;
            ret.aggrType = article.mAggrType;
            if (loadArticle) {
                cursor = database.query("v30_article", articleColumns,
                        "item_id =? " +
                        " AND group_item_id = ?",
                        args, null, null, null, "1");
                Article baseArticle = null;
                if (cursor.moveToNext()) {
                    baseArticle = readArticle(cursor);
                }
                cursor.close();
                cursor = null;

                if (baseArticle == null) {
                    return null;
                }
                ret.article = baseArticle;
            }

            // The detail columns are read by position: content, cache_token, timestamp and
            // expire_seconds, then the three JSON lists image_detail, thumb_image and
            // gallery_detail.
            cursor = database.query("v30_detail",
                    new String[]{"content", "cache_token", "timestamp", "expire_seconds", "image_detail", "thumb_image", "gallery_detail"},
                    "group_id =? " +
                    " AND item_id = ?",
                    args, null, null, null, "1");
            if (cursor.moveToNext()) {
                ret.content = cursor.getString(0);
                ret.cacheToken = cursor.getString(1);
                ret.timestamp = cursor.getLong(2);
                ret.expireSeconds = cursor.getLong(3);
                final String imageDetail = cursor.getString(4);

                // Each JSON list is parsed on its own. A malformed one is logged and its field
                // left unset, while the others are still read.
                if (!StringUtils.isEmpty(imageDetail)) {
                    try {
                        ret.imageDetailList = ImageInfo.parseImageList(new JSONArray(imageDetail), false);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                final String thumbImage = cursor.getString(5);
                if (!StringUtils.isEmpty(thumbImage)) {
                    try {
                        ret.thumbImageList = ImageInfo.parseImageList(new JSONArray(thumbImage), false);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                String groupImages = cursor.getString(6);
                if (!StringUtils.isEmpty(groupImages)) {
                    try {
                        ret.galleryItems = DetailGalleryItem.parseImageList(new JSONArray(groupImages));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }
            cursor.close();
            cursor = null;

            return ret;
        } catch (Exception e) {
            Logger.d(TAG, "get full article exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }


    /**
     * Convenience overload that wraps the ids in a temporary Article; a group id of 0 or less does
     * nothing.
     */
    public synchronized void updateDetailCache(long groupId, long articleId, int aggrType,
            String cacheToken, long timestamp, long expireSeconds) {
        if (groupId > 0) {
            updateDetailCache(
                    new Article(groupId, articleId, aggrType),
                    cacheToken, timestamp, expireSeconds);
        }
    }

    /**
     * Refreshes the cache metadata of an existing v30_detail row. It only updates, so when no row
     * exists nothing is written. An empty cacheToken leaves the stored token as it is, while
     * timestamp and expire_seconds are overwritten on every matching row.
     */
    public synchronized void updateDetailCache(SpipeItem article,
                                               String cacheToken, long timestamp, long expireSeconds) {
        if (article == null || article.getItemType() != ItemType.ARTICLE || article.mGroupId <= 0) {
            return;
        }
        if (!ensureDatabaseOpen()) {
            return;
        }

        try {

            final String[] args = new String[]{String.valueOf(article.mGroupId), String.valueOf(article.mItemId)};

            ContentValues values = new ContentValues();
            if (!StringUtils.isEmpty(cacheToken)) {
                values.put("cache_token", cacheToken);
            }
            values.put("timestamp", timestamp);
            values.put("expire_seconds", expireSeconds);
            database.update("v30_detail", values,
                    "group_id =? " +
                    " AND item_id = ?",
                    args);

        } catch (Exception e) {
            Logger.d(TAG, "update detail exception: " + e);
            Crashlytics.logException(e);
        }
    }


    /**
     * The string arguments images, imageList and thumbImage end up in the gallery_detail,
     * image_detail and thumb_image columns respectively. A group id of 0 or less returns 0 without
     * touching the database.
     */
    public synchronized long insertDetail(long groupId, long articleId, int aggrType,
            String content, String cacheToken, String images, String imageList, String thumbImage,
            long timestamp, long expireSeconds) {
        if (groupId <= 0) {
            return 0;
        }
        return insertDetail(
                new Article(groupId, articleId, aggrType),
                content, cacheToken, images, imageList, thumbImage, timestamp, expireSeconds);
    }

    /**
     * Each call adds a new row keyed by data.answer.ansid, holding the whole object as Gson JSON;
     * existing rows with the same answer_id are not replaced here. Returns the insert result, or 0
     * when data or its answer is null, the database cannot be opened, or an exception occurs.
     */
    public synchronized long insertAnswerDetail(AnswerDetailData data) {
        if (data == null || data.answer == null) return 0;
        if (!ensureDatabaseOpen()) {
            return 0;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("answer_id", data.answer.ansid);
            values.put("data", GsonProvider.getGson().toJson(data));
            return database.insert("answer_detail", null, values);
        } catch (Exception e) {
            Logger.d(TAG, "insert answer detail exception: " + e);
            Crashlytics.logException(e);
        }
        return 0;
    }

    /**
     * Replaces the cached body of one article. Any detail row for the pair of ids is deleted first
     * and a fresh one inserted, so a successful call leaves one row per article. Null image lists
     * and a null token are stored as empty strings, while content is stored as given.
     */
    public synchronized long insertDetail(SpipeItem article,
            String content, String cacheToken, String images, String imageList, String thumbImage,
            long timestamp, long expires) {
        if (article == null || article.getItemType() != ItemType.ARTICLE || article.mGroupId <= 0) {
            return 0;
        }
        if (!ensureDatabaseOpen()) {
            return 0;
        }

        try {

            final String[] args = new String[]{String.valueOf(article.mGroupId), String.valueOf(article.mItemId)};

            database.delete("v30_detail", "group_id =? " +
                    " AND item_id = ?", args);

            ContentValues values = new ContentValues();
            values.put("group_id", article.mGroupId);
            values.put("item_id", article.mItemId);
            values.put("aggr_type", article.mAggrType);
            if (imageList == null) {
                imageList = "";
            }
            if (thumbImage == null) {
                thumbImage = "";
            }
            if (images == null) {
                images = "";
            }
            values.put("content", content);
            values.put("gallery_detail", images);
            values.put("image_detail", imageList);
            values.put("thumb_image", thumbImage);
            if (cacheToken == null) {
                cacheToken = "";
            }
            values.put("cache_token", cacheToken);
            values.put("timestamp", timestamp);
            values.put("expire_seconds", expires);

            // Returns the new row id, or -1 when SQLite rejects the insert. It returns 0 for
            // rejected input or an exception.
            return database.insert("v30_detail", null, values);
        } catch (Exception e) {
            Logger.d(TAG, "insert detail exception: " + e);
            Crashlytics.logException(e);
        }
        return 0;
    }


    /**
     * Queues op 107 for this article. No aggr_type is put, so the op builds its Article with aggr
     * type 0 and deletes by the item id.
     */
    public void recordItemOp(SpipeItem article) {
        if (article == null || article.getItemType() != ItemType.ARTICLE) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 107);
        values.put("item_id", article.mGroupId);
        values.put("group_item_id", article.mItemId);
        enqueueOp(values);
    }


    /**
     * Queues op 111 to delete one category cell. It makes the same checks executeOp will make, so
     * an invalid op is not queued.
     */
    public void recordCellOp(int cellType, String cellId, String category, String categoryConfigMark) {
        if (!CellRef.isKnownType(cellType)
                || StringUtils.isEmpty(cellId)
                || StringUtils.isEmpty(category)
                || StringUtils.isEmpty(categoryConfigMark)) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 111);
        values.put("cell_type", cellType);
        values.put("cell_id", cellId);
        values.put("category", category);
        values.put("category_config_mark", categoryConfigMark);
        enqueueOp(values);
    }


    /**
     * Deletes ad cells immediately while holding the object lock; executeOp also reaches it
     * through key 116.
     */
    public synchronized void deleteAd(long adId) {
        if (!ensureDatabaseOpen()) {
            return;
        }
        if (adId <= 0) {
            return;
        }

        try {
            final String[] args = new String[]{String.valueOf(adId)};

            database.delete("v30_category_list", "ad_id =?", args);
        } catch (Exception e) {
            Logger.d(TAG, "delete Ad exception: " + e);
            Crashlytics.logException(e);
        }
    }


    /**
     * Removes an article from every cached table: its detail row and article row by mItemId, then
     * its category cells by item key with cell type 0, the type the article join queries read.
     * These are separate statements outside a transaction, so an exception part way leaves the
     * earlier deletes done.
     */
    public synchronized void deleteArticle(SpipeItem article) {
        if (article == null || article.getItemType() != ItemType.ARTICLE) {
            return;
        }
        if (!ensureDatabaseOpen()) {
            return;
        }

        try {
            final String[] args = new String[]{String.valueOf(article.mItemId)};

            database.delete("v30_detail", "item_id = ?", args);
            database.delete("v30_article", "group_item_id = ?", args);

            final String[] cellArgs = new String[]{article.getItemKey(), String.valueOf(0)};
            database.delete("v30_category_list", "cell_id=? AND cell_type=?", cellArgs);
        } catch (Exception e) {
            Logger.d(TAG, "delete article exception: " + e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Removes every cached row for this answer id.
     */
    public synchronized void deleteAnswerDetail(String ansid) {
        if (TextUtils.isEmpty(ansid) || !ensureDatabaseOpen()) {
            return;
        }
        try {
            final String[] args = new String[]{String.valueOf(ansid)};
            database.delete("answer_detail", "answer_id = ?", args);
        } catch (Exception e) {
            Logger.d(TAG, "delete answer detail exception: " + e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Drops only the cached body and leaves the article row and its category cells, so a later
     * getFullArticle finds no content.
     */
    public synchronized void deleteArticleContent(SpipeItem article) {
        if (article == null || article.getItemType() != ItemType.ARTICLE) {
            return;
        }
        if (!ensureDatabaseOpen()) {
            return;
        }

        try {
            final String[] args = new String[]{String.valueOf(article.mItemId)};

            database.delete("v30_detail", "item_id = ?", args);
        } catch (Exception e) {
            Logger.d(TAG, "delete article content exception: " + e);
            Crashlytics.logException(e);
        }
    }


    /**
     * Stores one page of a category in one transaction. Articles are merged with their stored rows
     * and may be removed from list, cacheCells writes the remaining cells, and a valid range
     * (category set, top > bottom > 0) updates the category's loaded range and its refresh or
     * load-more time. If hasDislike is given with at least one element, its first element is set
     * to true when an already impressed article was filtered out.
     */
    public synchronized void saveArticleList(List<CellRef> list, String category, String categoryConfigMark,
                                             long top, long bottom, boolean refresh, boolean[] hasDislike) {
        if (list == null || list.isEmpty() || !ensureDatabaseOpen()) {
            return;
        }

        // size is taken before saveArticles can shrink the list, so the log below reports the page
        // size as received.
        final int size = list.size();
        final long start = System.currentTimeMillis();

        Cursor cursor = null;
        try {
            database.beginTransaction();

            // Runs first and may remove entries from list, so cacheCells only sees the cells that
            // survive its filtering.
            saveArticles(list, category, categoryConfigMark, true, hasDislike);
            cacheCells(list, category);

            if (!StringUtils.isEmpty(category) && top > 0 && bottom > 0 && top > bottom) {
                final String[] args = {category, categoryConfigMark};
                cursor = database.query("article_category", categoryColumns, "category=? AND category_config_mark=?", args, null, null, null, "1");
                long oldTop = 0;
                long oldBottom = 0;
                if (cursor.moveToNext()) {
                    oldTop = cursor.getLong(3);
                    oldBottom = cursor.getLong(4);
                }
                // merge with the stored range when they overlap
                long newTop = top;
                long newBottom = bottom;
                // Example: with a stored top of 1000 and bottom of 500, a new page from 1200 to
                // 900 overlaps, and the range becomes 1200 to 500. A page from 400 to 300 does not
                // reach the stored bottom of 500, so it replaces the range rather than leaving a
                // gap inside it.
                if (oldTop > 0 && oldBottom > 0 && oldTop > oldBottom && bottom <= oldTop && top >= oldBottom) {
                    newTop = Math.max(top, oldTop);
                    newBottom = Math.min(bottom, oldBottom);
                }

                if (Logger.isDebug()) {
                    Logger.v(TAG, "update range " + category + ": " + top + " " + bottom + " " + oldTop + " " + oldBottom + " " + newTop + " " + newBottom);
                }
                final ContentValues values = new ContentValues();
                values.put("top_time", newTop);
                values.put("bottom_time", newBottom);
                long time = System.currentTimeMillis();
                // A refresh and a load-more stamp different columns; queryCategory later takes the
                // later of the two as the last load time.
                if (refresh) {
                    values.put("last_refresh_time", time);
                } else {
                    values.put("last_loadmore_time", time);
                }

                // article_category has no unique key. Updating first and inserting only when no
                // row matches keeps at most one row per category and mark for writes made through
                // this path.
                int count = database.update("article_category", values, "category=? AND category_config_mark=?", args);
                if (count <= 0) {
                    values.put("category", category);
                    values.put("category_config_mark", categoryConfigMark);
                    database.insert("article_category", null, values);
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d(TAG, "insert list exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursorAndTransaction(cursor, database);
        }

        Logger.v(TAG, "insert list: " + size + " in " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Writes every cell through saveCategoryCell, which skips any cell lacking an id, data, a
     * positive time or a known type. An empty category skips them all.
     */
    private void cacheCells(List<CellRef> list, String category) {
        if (list == null || list.isEmpty() || StringUtils.isEmpty(category)) {
            return;
        }
        for (CellRef cell : list) {
            saveCategoryCell(cell);
        }
    }


    /**
     * Merges the cells' articles into v30_article only. With an empty category no category rows
     * are written, and store false keeps disliked articles in list; already impressed, filterable
     * articles are still removed. It checks the handle directly instead of calling
     * ensureDatabaseOpen, so it neither opens the database nor triggers cleanup.
     */
    public synchronized void saveCells(List<CellRef> list) {
        if (list == null || list.isEmpty() || database == null || !database.isOpen()) {
            return;
        }
        try {
            database.beginTransaction();
            saveArticles(list, "", "", false, null);
            database.setTransactionSuccessful();
        } finally {
            closeCursorAndTransaction(null, database);
        }
    }


    /**
     * Inserts or updates the article of each article cell in v30_article, merging user state from
     * the stored row, and records the cell under category when one is given. Non-article cells and
     * cells without an article are skipped untouched. A cell is removed from list when its stored
     * row shows it impressed and filterable, or, with store set, when the merged article is
     * disliked. An exception stops the rest of the list, and earlier writes stay in the caller's
     * transaction.
     */
    private void saveArticles(List<CellRef> list, String category, String categoryConfigMark, boolean store, boolean[] hasDislike) {
        // For category "0", articleToValues sets from_stream = 1 on every row saved.
        final boolean isFavorTab = "0".equals(category);
        final boolean isCategoryTab = !StringUtils.isEmpty(category);
        Cursor cursor = null;
        try {
            final String[] detailColumns = new String[]{"user_repin", "user_digg", "user_bury", "digg_count", "bury_count", "user_repin_time", "read_timestamp", "max_behot_time", "user_dislike", "ban_comment", "web_type_loadtime", "web_tc_loadtime", "item_version", "ext_json"};
            // These argument arrays are reused for every cell: columns holds the group and item id
            // pair, and columns2 holds the cell id, category, cell type 0 and config mark.
            final String[] columns = new String[]{"0", "0"};
            final String[] columns2 = new String[]{"0", category, String.valueOf(0), categoryConfigMark};
            final String[] detailColums = new String[]{"group_id", "item_id", "aggr_type", "image_detail", "thumb_image"};
            final Iterator<CellRef> iterator = list.iterator();
            while (iterator.hasNext()) {
                final CellRef ref = iterator.next();
                final Article article = ref.article;
                if (ref.cellType != CellRef.TYPE_ARTICLE || article == null) {
                    continue;
                }
                boolean added = true;
                boolean hasDislike2 = false;
                long maxBehotTime = 0;
                // Every row written gets the current time as stats_timestamp.
                article.mStatsTimestamp = System.currentTimeMillis();

                columns[0] = String.valueOf(article.mGroupId);
                columns[1] = String.valueOf(article.mItemId);
                columns2[0] = article.getItemKey();
                cursor = database.query("v30_article", detailColumns,
                        "item_id =? " +
                        " AND group_item_id = ?",
                        columns, null, null, null, "1");
                // The row already exists, so the stored values below override or combine with the
                // incoming article before the update.
                if (cursor.moveToNext()) {
                    added = false;

                    // articleToValues does not write read_timestamp, so copying it into the
                    // article keeps the object in step with the stored column.
                    article.mReadTimestamp = cursor.getLong(6);
                    final String extJson = cursor.getString(13);
                    if (!StringUtils.isEmpty(extJson)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(extJson);
                            article.mImpressionTimestamp = jsonObject.optLong("impression_timestamp");
                        } catch (JSONException e) {
                            // Ignore JSONException
                        }

                        // An article already impressed and marked filterable is removed from the
                        // page and not written at all, and hasDislike[0] tells the caller
                        // something was dropped. This can only happen when ext_json held data.
                        if (article.isImpressed() && article.isFilterable()) {
                            if (hasDislike != null && hasDislike.length > 0) {
                                hasDislike[0] = true;
                            }
                            iterator.remove();
                            closeCursor(cursor);
                            cursor = null;
                            continue;
                        }
                    }

                    // Repin comes straight from the database, while the stored row can only switch
                    // digg, bury and ban_comment on. The counts keep the larger of the stored and
                    // incoming values: a stored digg_count of 12 against an incoming 10 keeps 12.
                    article.mUserRepin = cursor.getInt(0) > 0;
                    if (cursor.getInt(1) > 0) {
                        article.mUserDigg = true;
                    }
                    if (cursor.getInt(2) > 0) {
                        article.mUserBury = true;
                    }
                    final int diggCount = cursor.getInt(3);
                    final int buryCount = cursor.getInt(4);
                    if (diggCount > article.mDiggCount) {
                        article.mDiggCount = diggCount;
                    }
                    if (buryCount > article.mBuryCount) {
                        article.mBuryCount = buryCount;
                    }
                    article.mUserRepinTime = cursor.getLong(5);
                    // The stored max_behot_time is kept so the update below can write the larger
                    // of the stored and incoming times.
                    maxBehotTime = cursor.getLong(7);
                    article.mUserDislike = cursor.getInt(8) > 0;
                    if (cursor.getInt(9) > 0) {
                        article.mBanComment = true;
                    }
                    article.mWebTypeLoadTime = cursor.getLong(10);
                    article.mWebTcLoadTime = cursor.getLong(11);

                    // a new item version resets read and dislike state
                    if (article.hasNewVersion(cursor.getLong(12)) && (article.mUserDislike || article.mReadTimestamp > 0)) {
                        hasDislike2 = true;
                    }
                }

                closeCursor(cursor);
                cursor = null;
                if (!added) {
                    final ContentValues values = articleToValues(article, true, isFavorTab);
                    // articleToValues sets max_behot_time to the incoming behot_time, and it is
                    // raised back to the stored value when that is larger. A stored 2000 with an
                    // incoming 1500 keeps 2000; an incoming 2500 writes 2500.
                    if (maxBehotTime > article.mBehotTime) {
                        values.put("max_behot_time", maxBehotTime);
                    }
                    // articleToValues writes neither read_timestamp nor user_dislike, so a reset
                    // must put them here, or the stored values would stay.
                    if (hasDislike2) {
                        article.mReadTimestamp = 0;
                        article.mUserDislike = false;
                        values.put("read_timestamp", 0L);
                        values.put("user_dislike", 0);
                    }
                    database.update("v30_article", values,
                            "item_id =? " +
                            " AND group_item_id = ?",
                            columns);
                } else {
                    // New row: update is false, so the identity columns and behot_time are
                    // included. maxBehotTime is still 0 here, so max_behot_time equals behot_time.
                    final ContentValues values = articleToValues(article, false, isFavorTab);
                    if (maxBehotTime > article.mBehotTime) {
                        values.put("max_behot_time", maxBehotTime);
                    }
                    database.insert("v30_article", null, values);
                }

                // Updates first and inserts when nothing matches, keyed by item key, category,
                // cell type 0 and config mark. This runs even for articles that are removed for
                // dislike just below.
                if (isCategoryTab) {
                    final ContentValues values = new ContentValues();
                    values.put("cate_behot_time", ref.cateBehotTime);
                    values.put("cell_type", CellRef.TYPE_ARTICLE);
                    values.put("cell_data", ref.cellData);
                    values.put("card_id", ref.cardId);
                    values.put("card_order", ref.cardOrder);
                    int count = database.update("v30_category_list", values,
                            "cell_id =? " +
                            " AND category =? " +
                            " AND cell_type =? " +
                            " AND category_config_mark =?",
                            columns2);
                    if (count <= 0) {
                        values.put("category", category);
                        values.put("category_config_mark", categoryConfigMark);
                        values.put("cell_id", article.getItemKey());
                        database.insert("v30_category_list", null, values);
                    }
                }

                // Disliked articles leave the page only after both rows are written, so their
                // stored state is still updated.
                if (store && article.mUserDislike) {
                    iterator.remove();
                    continue;
                }

                // A detail row's presence is what sets mContentLoaded; this method does not clear
                // it.
                cursor = database.query("v30_detail", detailColums,
                        "group_id =? " +
                        " AND item_id = ?",
                        columns, null, null, null, "1");
                if (cursor.moveToNext()) {
                    article.mContentLoaded = true;
                }
                closeCursor(cursor);
                cursor = null;
            }
        } catch (Exception e) {
            Logger.d(TAG, "insert article list exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
    }


    /**
     * Stamps last_refresh_time without changing the stored range. With an empty config mark every
     * row of the category is stamped, whatever its mark. Nothing is inserted, so a row must
     * already exist.
     */
    public synchronized void updateRefreshTime(String category, String categoryConfigMark) {
        if (StringUtils.isEmpty(category) || !ensureDatabaseOpen()) {
            return;
        }
        try {
            final boolean configNull = TextUtils.isEmpty(categoryConfigMark);
            final String selection = configNull ? "category=?" : "category=? AND category_config_mark=?";
            final String[] args = configNull ? new String[]{category} : new String[]{category, categoryConfigMark};
            final long time = System.currentTimeMillis();
            final ContentValues values = new ContentValues();
            values.put("last_refresh_time", time);
            database.update("article_category", values, selection, args);
        } catch (Exception e) {
            Logger.v(TAG, "updateCategoryRefreshTime exception: " + e);
            Crashlytics.logException(e);
        }
    }


    /**
     * Sets mContentLoaded on each article cell that has a v30_detail row, using one query per
     * cell; cells without a row are left as they are.
     */
    private synchronized void fillContentLoaded(List<CellRef> list) {
        if (list == null || list.isEmpty() || !ensureDatabaseOpen()) {
            return;
        }

        Cursor cursor = null;
        try {
            String[] columns2 = new String[]{"0", "0"};
            String[] detailColums = new String[]{"group_id"};

            for (CellRef cellRef : list) {
                final Article article = cellRef.article;
                if (cellRef.cellType != CellRef.TYPE_ARTICLE || article == null) {
                    continue;
                }

                columns2[0] = String.valueOf(article.mGroupId);
                columns2[1] = String.valueOf(article.mItemId);
                cursor = database.query("v30_detail", detailColums,
                        "group_id =? " +
                        " AND item_id = ?",
                        columns2, null, null, null, "1");
                if (cursor.moveToNext()) {
                    article.mContentLoaded = true;
                }
                cursor.close();
                cursor = null;
            }

        } catch (Exception e) {
            Logger.d(TAG, "query content load status exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursorAndTransaction(cursor, database);
        }

    }

    /**
     * Reads one page of a category. With a startTime of 0 or less it starts from the range stored
     * in article_category; otherwise it starts from startTime with no lower bound. Article cells
     * and other cells are read separately, merged, sorted with ArticleComparator(0), marked for
     * loaded content and cut to limit, and then the children of each card in that page are
     * appended. hasRefreshed[0] reports whether a stored range was used.
     */
    public synchronized List<CellRef> queryCategory(long startTime, int limit, final String category, String categoryConfigMark, boolean[] hasRefreshed, long[] lastTimestamps) {
        List<CellRef> rAll = new ArrayList<CellRef>();

        if (StringUtils.isEmpty(category) || limit <= 0 || !ensureDatabaseOpen()) {
            return rAll;
        }

        final long time = System.currentTimeMillis();
        long top = 0;
        long bottom = 0;
        long startTs = startTime;
        Cursor cursor = null;
        try {
            if (startTs <= 0) {
                if (categoryConfigMark == null) {
                    categoryConfigMark = "";
                }
                cursor = database.query("article_category", categoryColumns, "category=? AND category_config_mark=?", new String[]{category, categoryConfigMark}, null, null, null, "1");
                if (cursor.moveToNext()) {
                    if (lastTimestamps != null && lastTimestamps.length > 0) {
                        final long now = System.currentTimeMillis();
                        // lastTimestamps[0] gets the later of the last refresh and load-more
                        // times, and a stored time later than now is capped to now.
                        lastTimestamps[0] = Math.max(cursor.getLong(1), cursor.getLong(2));
                        if (lastTimestamps[0] > now) {
                            lastTimestamps[0] = now;
                        }
                    }
                    top = cursor.getLong(3);
                    bottom = cursor.getLong(4);
                }
                cursor.close();
                cursor = null;
            }

            //top,bottom交错时，取top
            if (top > 0 && bottom > 0 && top > bottom) {
                // With a valid stored range the page starts at its top, and bottom becomes the
                // lower bound, so only cells inside the loaded range come back. Example: a top of
                // 1000 and a bottom of 500 read cells with times from 500 to 1000.
                startTs = top;
                if (hasRefreshed != null && hasRefreshed.length > 0) {
                    hasRefreshed[0] = true;
                }
            } else {
                // Without a valid range, a bottom of 0 removes the lower bound. This is also the
                // path whenever the caller passes its own startTime, since top and bottom then
                // stay 0.
                bottom = 0;
                if (hasRefreshed != null && hasRefreshed.length > 0) {
                    hasRefreshed[0] = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // On an error the start falls back to top, which is 0 unless the range was already
            // read; a start of 0 makes both readers below use their open upper bound.
            startTs = top;
        } finally {
            closeCursor(cursor);
        }

        // Both readers get the same bounds and limit, so before trimming the merged list can hold
        // up to twice the limit.
        rAll.addAll(queryArticleCells(category, categoryConfigMark, startTs, bottom, limit));
        rAll.addAll(queryOtherCells(category, categoryConfigMark, startTs, bottom, limit));

        //  排序
        Collections.sort(rAll, new ArticleComparator(0));

        Logger.v(TAG, "queryCategory time: " + (System.currentTimeMillis() - time) + " " + category + " " + rAll.size());

        fillContentLoaded(rAll);

        // 按需求只取部分
        final int size = rAll.size();
        // The list returned is a view on the first limit sorted entries. Adding to it inserts
        // right after them, so the trimmed tail of the backing list is not part of the result.
        final int firstresultsize = Math.min(size, limit);

        rAll = rAll.subList(0, firstresultsize);

        // The loop bound is fixed at the trimmed size, so card children appended during the loop
        // are not checked for cards themselves, and the result can be longer than limit. Those
        // children are added after fillContentLoaded, so their mContentLoaded is not set here.
        for (int i = 0; i < firstresultsize; i++) {
            CellRef cellref = rAll.get(i);
            if (cellref.isCard()) {
                rAll.addAll(queryCategoryCells(category, categoryConfigMark, cellref.cardId, cellref.cateBehotTime));
            }
        }
        return rAll;
    }

    /**
     * 返回一个分类下的card内的数据
     */
    private List<CellRef> queryCategoryCells(String category, String categoryConfigMark, long cardId, long cardCategoryTime) {
        // Returns a card's article cells followed by its other cells, each part capped at 100 and
        // not sorted. A negative card id returns nothing.
        List<CellRef> rAll = new ArrayList<CellRef>();

        if (!ensureDatabaseOpen() || StringUtils.isEmpty(category)
                || cardId < 0) {
            return rAll;
        }

        rAll.addAll(queryHotCells(category, categoryConfigMark, cardId, cardCategoryTime, 100));
        rAll.addAll(queryCardCells(category, categoryConfigMark, cardId, cardCategoryTime, 100));

        return rAll;
    }

    /**
     * Runs categoryRecentQuery. A start time of 0 or less is replaced by a fixed large upper
     * bound, and a switch time of 0 or less leaves the lower bound at 0, so each default leaves
     * that side effectively open. The limit falls back to 100 only when it is not positive.
     */
    private List<CellRef> queryArticleCells(String category, String categoryConfigMark, long startTime, long switchTimeStamp, int limit) {
        Cursor cursor = null;
        final ArrayList<CellRef> rAll = new ArrayList<CellRef>();

        if (!ensureDatabaseOpen() || StringUtils.isEmpty(category)) {
            return rAll;
        }
        String sqlQuery = null;
        String[] args = null;
        try {
            if (categoryConfigMark == null) {
                categoryConfigMark = "";
            }
            sqlQuery = categoryRecentQuery;
            args = new String[]{category, "0", "0", categoryConfigMark, "100"};
            if (startTime > 0) {
                args[1] = String.valueOf(startTime);
            } else {
                args[1] = String.valueOf(0x10000000000L);
            }
            if (switchTimeStamp > 0) {
                args[2] = String.valueOf(switchTimeStamp);
            }
            args[3] = categoryConfigMark;
            if (limit > 0) {
                args[4] = String.valueOf(limit);
            }
            cursor = database.rawQuery(sqlQuery, args);

            readArticleCells(cursor, rAll, category, categoryConfigMark);
            cursor.close();
            cursor = null;
        } catch (Exception e) {
            Logger.d(TAG, "querycategory exception " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return rAll;
    }

    /**
     * 查询card内的文章cell
     */
    private List<CellRef> queryHotCells(String category, String categoryConfigMark, long cardId, long cardCategoryTime, int limit) {
        // Runs categoryFavorQuery for one card, matching the card id and the card's own
        // cate_behot_time exactly. The config mark only ends up on the built cells. A limit of 0
        // or less falls back to 10.
        Cursor cursor = null;
        final ArrayList<CellRef> rAll = new ArrayList<CellRef>();

        if (!ensureDatabaseOpen() || StringUtils.isEmpty(category)) {
            return rAll;
        }
        String sqlQuery = null;
        String[] args = null;
        try {
            sqlQuery = categoryFavorQuery;
            args = new String[]{category, String.valueOf(cardId), String.valueOf(cardCategoryTime), "10"};
            if (limit > 0) {
                args[3] = String.valueOf(limit);
            }
            cursor = database.rawQuery(sqlQuery, args);
            readArticleCells(cursor, rAll, category, categoryConfigMark);
            cursor.close();
            cursor = null;
        } catch (Exception e) {
            Logger.d(TAG, "querycategory exception " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return rAll;
    }

    /**
     * Builds one CellRef per row: the article from the first articleColumns.length columns, then
     * the extra category columns in articleSelectPrefix order. Non-empty cell_data JSON adds its
     * extras to the cell. A row whose JSON does not parse ends the loop, keeping only the cells
     * read before it.
     */
    private void readArticleCells(Cursor cursor, List<CellRef> rAll, String category, String categoryConfigMark) {
        try {
            while (cursor.moveToNext()) {
                final Article article = readArticle(cursor);
                final CellRef cell = new CellRef(category, categoryConfigMark, article.mBehotTime, article);
                final int extraStartIndex = articleColumns.length;
                int index = extraStartIndex;
                cell.cateBehotTime = cursor.getLong(index++);
                cell.cellData = cursor.getString(index++);
                cell.adId = cursor.getLong(index++);
                cell.cardId = cursor.getLong(index++);
                cell.cardOrder = cursor.getInt(index++);
                if (!StringUtils.isEmpty(cell.cellData)) {
                    CellRef.extractAllExtras(cell, new JSONObject(cell.cellData), false);
                }
                rAll.add(cell);
            }
        } catch (Exception e) {
            Logger.d(TAG, "querycategory exception " + e);
            Crashlytics.logException(e);
        }
    }

    /**
     * Reads the cells whose type is listed in CellRef.cellTypesText and whose time lies between
     * switchTimeStamp and startTime. Cells outside cards are returned, and cells of type 1001 are
     * returned even when they carry a card id, while queryCardCells leaves type 1001 out. The
     * config mark is not part of the filter.
     */
    private List<CellRef> queryOtherCells(String category, String categoryConfigMark, long startTime, long switchTimeStamp, int limit) {
        final ArrayList<CellRef> rAll = new ArrayList<CellRef>();

        final long realStartTime = (startTime <= 0 ? 0x10000000000L : startTime);
        // An empty range returns early: with a startTime of 500 and a switchTimeStamp of 800, no
        // cell can lie between them. A start of 0 or less becomes a fixed large bound, so in that
        // case the method only returns early when switchTimeStamp is at least that large.
        if (StringUtils.isEmpty(category) || (realStartTime > 0 && realStartTime <= switchTimeStamp)) {
            return rAll;
        }

        Cursor cursor = null;

        try {
            if (!ensureDatabaseOpen()) {
                return rAll;
            }

            final StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("category=?");
            selectionBuilder.append(" AND cell_type IN (").append(CellRef.cellTypesText).append(") ");
            selectionBuilder.append(" AND (card_id <= 0 ");
            selectionBuilder.append(" OR cell_type = 1001) ");
            selectionBuilder.append(" AND cate_behot_time <= ? ");
            selectionBuilder.append(" AND cate_behot_time >= ? ");
            final String selection = selectionBuilder.toString();
            final String[] args = new String[] {
                    category, String.valueOf(realStartTime), String.valueOf(switchTimeStamp)
            };

            // Rows come newest first by cate_behot_time; the limit falls back to 100 when it is
            // not positive.
            String limitStr = limit > 0 ? String.valueOf(limit) : "100";
            cursor = database.query("v30_category_list", categoryListColumns, selection, args, null, null, "cate_behot_time DESC", limitStr);

            readEmbeddedCells(cursor, rAll, category, categoryConfigMark);
            cursor.close();
            cursor = null;
        }  catch (Exception e) {
            Logger.d(TAG, "query embeded cell exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }

        return rAll;
    }


    /**
     * Reads the cells of listed types stored inside one card, matching the card id and the card's
     * exact cate_behot_time, in card_id order. A negative card id returns nothing, and type 1001
     * is excluded. The limit falls back to 10 when it is not positive.
     */
    private List<CellRef> queryCardCells(String category, String categoryConfigMark, long cardId, long cardCategoryTime, int limit) {
        final ArrayList<CellRef> rAll = new ArrayList<CellRef>();

        if (StringUtils.isEmpty(category) || cardId < 0) {
            return rAll;
        }

        Cursor cursor = null;

        try {
            if (!ensureDatabaseOpen()) {
                return rAll;
            }

            final StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append("category=?");
            selectionBuilder.append(" AND cell_type IN (").append(CellRef.cellTypesText).append(") ");
            selectionBuilder.append(" AND card_id = ? ");
            selectionBuilder.append(" AND cate_behot_time = ? ");
            selectionBuilder.append(" AND cell_type <> 1001");
            final String selection = selectionBuilder.toString();
            final String[] args = new String[] {
                    category, String.valueOf(cardId), String.valueOf(cardCategoryTime)
            };

            String limitStr = limit > 0 ? String.valueOf(limit) : "10";
            cursor = database.query("v30_category_list", categoryListColumns, selection, args, null, null, "card_id ASC", limitStr);

            readEmbeddedCells(cursor, rAll, category, categoryConfigMark);
            cursor.close();
            cursor = null;
        }  catch (Exception e) {
            Logger.d(TAG, "query embeded cell exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }

        return rAll;
    }

    /**
     * Builds a CellRef from each row in categoryListColumns order. Rows with an unknown type, an
     * empty id or empty data are skipped, and a cell is kept only when CellRef.extractByType
     * accepts its JSON. A JSON parse error ends the loop, keeping the cells already added.
     */
    private void readEmbeddedCells(Cursor cursor, List<CellRef> rAll, String category, String categoryConfigMark) {
        try {
            while (cursor.moveToNext()) {
                final long behotTime = cursor.getLong(0);
                final int cellType = cursor.getInt(1);
                if (CellRef.isKnownType(cellType) && !StringUtils.isEmpty(cursor.getString(2))) {
                    final String data = cursor.getString(3);
                    if (!StringUtils.isEmpty(data)) {
                        final CellRef cellRef = new CellRef(cellType,category,categoryConfigMark,behotTime);
                        cellRef.cellData = data;
                        cellRef.cardId = cursor.getLong(4);
                        cellRef.cardOrder = cursor.getInt(5);
                        if (CellRef.extractByType(cellRef, new JSONObject(data))) {
                            rAll.add(cellRef);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.d(TAG, "query embeded cell exception: " + e);
            Crashlytics.logException(e);
        }
    }


    /**
     * Orders by user_repin_time by default, which also limits the result to rows whose user_repin
     * is above 0.
     */
    public <T extends SpipeItem> List<T> queryItems(ItemTypeSpec<T> itemTypeSpec, String tag, long startTime, int limit) {
        return queryItems(itemTypeSpec, tag, startTime, limit, true);
    }


    protected synchronized <T extends SpipeItem> List<T> queryItems(ItemTypeSpec<T> itemTypeSpec, String tag, long startTime, int limit, boolean orderByUserRepinTime) {
        return queryItems(itemTypeSpec, tag, startTime, limit, orderByUserRepinTime, null);
    }


    /**
     * Builds the WHERE clause from optional parts joined by AND: the tag match, the order column
     * below startTime for paging, user_repin > 0 when ordering by repin time, and extraFilter as
     * raw SQL. Example: tag "a", startTime 500 and repin ordering give "tag=? AND user_repin_time
     * < ? AND user_repin > 0". With no parts the selection stays null, and up to limit rows of the
     * whole table are read, newest first.
     */
    protected synchronized <T extends SpipeItem> List<T> queryItems(ItemTypeSpec<T> itemTypeSpec, String tag, long startTime, int limit, boolean orderByUserRepinTime, String extraFilter) {
        List<T> d = new ArrayList<T>();

        if (!ensureDatabaseOpen()) {
            return d;
        }

        Cursor cursor = null;
        try {
            final String tableName = itemTypeSpec.getTableName();
            if (tableName == null) {
                return d;
            }

            String OrderColumn = "behot_time";
            if (orderByUserRepinTime) {
                OrderColumn = "user_repin_time";
            }

            String selection = null;
            String[] args = null;
            String order = OrderColumn + " DESC";
            String limitStr = String.valueOf(limit);

            StringBuilder sb = new StringBuilder();

            if (!StringUtils.isEmpty(tag)) {
                if (startTime > 0) {
                    sb.append("tag=? AND ").append(OrderColumn).append(" < ?");
                    args = new String[]{tag, String.valueOf(startTime)};
                } else {
                    sb.append("tag=?");
                    args = new String[]{tag};
                }
            } else if (startTime > 0) {
                sb.append(OrderColumn).append(" < ?");
                args = new String[]{String.valueOf(startTime)};
            }
            if (orderByUserRepinTime) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append("user_repin").append(" > 0");
            }
            if (!StringUtils.isEmpty(extraFilter)) {
                if (sb.length() > 0) {
                    sb.append(" AND ");
                }
                sb.append(extraFilter);
            }

            if (sb.length() > 0) {
                selection = sb.toString();
            }

            final String[] columns = itemTypeSpec.getColumns();
            // Each row goes to itemTypeSpec.parseItem, so the spec's columns and parser must
            // match. An exception keeps the items parsed so far.
            cursor = database.query(tableName, columns, selection, args, null, null, order, limitStr);


            while (cursor.moveToNext()) {
                d.add(itemTypeSpec.parseItem(cursor));
            }
        } catch (Exception e) {
            Logger.d(TAG, "queryRecentOrFavor exception " + e);
            Crashlytics.logException(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return d;
    }


    /**
     * Returns up to limit repinned articles, wrapped as cells of the "__favor__" category, marked
     * for loaded content and sorted with ArticleComparator(1). The result is a new list. A
     * negative limit makes subList throw, which is logged and gives an empty list.
     */
    public List<CellRef> queryFavor(long startTime, int limit) {
        List<CellRef> list = new ArrayList<CellRef>();


        List<Article> articleList = queryItems(articleTable, null, startTime, limit);
        for (Article article : articleList) {
            list.add(new CellRef("__favor__", "", article.mBehotTime, article));
        }

        fillContentLoaded(list);

        Collections.sort(list, new ArticleComparator(1));

        List<CellRef> subList = new ArrayList<CellRef>();
        try {
            subList.addAll(list.subList(0, Math.min(limit, list.size())));
        } catch (Exception ex) {
            Logger.e(TAG, "exception in queryFavor : " + ex.toString());
            Crashlytics.logException(ex);
        }
        return subList;
    }


    /**
     * Wipes every category cell and every stored category range at once; article and detail rows
     * stay.
     */
    public synchronized void clearCategoryList() {
        if (!ensureDatabaseOpen()) {
            return;
        }

        Logger.d(TAG, "clear article category list");
        try {
            database.delete("v30_category_list", null, null);

            database.delete("article_category", null, null);
        } catch (Exception e) {
            Logger.d(TAG, "clear article category list exception: " + e);
            Crashlytics.logException(e);
        }

    }


    /**
     * Drops one cell's row from a category, matched by type, id, category and time.
     */
    public synchronized void removeCell(int cellType, String cellId, String category, long behotTime) {
        // Exceptions here are only logged through Logger, not sent to Crashlytics.
        if (!ensureDatabaseOpen() || StringUtils.isEmpty(cellId) || StringUtils.isEmpty(category)) {
            return;
        }
        try {
            database.delete("v30_category_list", "cell_type = ? AND cell_id = ? AND category = ? AND cate_behot_time = ?",
                    new String[]{String.valueOf(cellType), cellId, category, String.valueOf(behotTime)});
        } catch (Exception e) {
            Logger.d(TAG, "remove cell exception: " + e);
        }
    }

    /**
     * Deletes every cell of one category and leaves its row in article_category in place.
     */
    public synchronized void clearCategory(String id) {

        try {
            database.delete("v30_category_list", "category = ?", new String[]{id});
        } catch (Exception e) {
            Logger.d(TAG, "clear category exception: " + e);
            Crashlytics.logException(e);
        }

    }


    /**
     * Deletes every article row, then every category cell and range through clearCategoryList.
     * Cached bodies in v30_detail are left here, and the orphan step of cleanStale removes them
     * later.
     */
    public synchronized void clearArticles() {
        if (!ensureDatabaseOpen()) {
            return;
        }

        try {
            database.delete("v30_article", null, null);

            final ContentValues values = new ContentValues();
            values.put("from_stream", 0);
            database.update("v30_article", values, null, null);
        } catch (Exception e) {
            Logger.d(TAG, "clear data exception: " + e);
            Crashlytics.logException(e);
        }

        clearCategoryList();
    }


    /**
     * Queues key 1, which executeOp passes to the superclass, carrying the item type, both ids and
     * the read timestamp.
     */
    public void saveReadTimestamp(SpipeItem article) {
        if (article == null) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 1);
        values.put("op_item_type", article.getItemType().getValue());
        values.put("item_id", article.mGroupId);
        values.put("group_item_id", article.mItemId);
        values.put("read_timestamp", article.mReadTimestamp);
        enqueueOp(values);
    }


    /**
     * Queues op 110, which only updates cell_data on an existing matching row. A cell without an
     * id or data is not queued.
     */
    public void saveCell(CellRef cell) {
        if (cell == null || StringUtils.isEmpty(cell.cellId) || StringUtils.isEmpty(cell.cellData)) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 110);
        values.put("cell_type", cell.cellType);
        values.put("category", cell.category);
        values.put("cell_id", cell.cellId);
        values.put("cell_data", cell.cellData);
        values.put("category_config_mark", cell.categoryConfigMark);

        enqueueOp(values);
    }


    /**
     * Queues op 1 with the update-mode values from articleToValues, which leave out key,
     * behot_time and from_stream, plus both ids for matching. articleToValues also calls
     * buildExtJson on the article passed in.
     */
    public void saveArticleAction(Article article) {
        if (article == null || article.mGroupId <= 0) {
            return;
        }
        final ContentValues values = articleToValues(article, true);
        values.put("ss_op_key", 1);
        values.put("op_item_type", ItemType.ARTICLE.getValue());
        values.put("item_id", article.mGroupId);
        values.put("group_item_id", article.mItemId);

        enqueueOp(values);
    }


    /**
     * Queues op 115 carrying the impression time and the group id; executeOp writes the time only
     * when it is positive.
     */
    public void saveImpression(Article article) {
        if (article == null) return;
        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 115);
        values.put("impression_timestamp", article.mImpressionTimestamp);
        values.put("group_id", article.mGroupId);
        enqueueOp(values);
    }


    /**
     * Queues op 1 with whichever detail fields carry information, and queues nothing when none do
     * or the item id is not positive. A digg wins over a bury when both are set. Only true flags
     * are written, so this method cannot clear a stored digg or bury.
     */
    public void saveArticleStatus(ArticleDetailData articleDetail) {
        if (articleDetail == null || articleDetail.itemId <= 0) {
            return;
        }

        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 1);
        values.put("op_item_type", ItemType.ARTICLE.getValue());
        values.put("item_id", articleDetail.groupId);
        values.put("group_item_id", articleDetail.itemId);

        boolean store = false;
        if (articleDetail.userDigg) {
            store = true;
            values.put("user_digg", boolToInt(articleDetail.userDigg));
        } else if (articleDetail.userBury) {
            store = true;
            values.put("user_bury", boolToInt(articleDetail.userBury));
        }
        if (articleDetail.diggCount >= 0) {
            store = true;
            values.put("digg_count", articleDetail.diggCount);
        }
        if (articleDetail.buryCount >= 0) {
            store = true;
            values.put("bury_count", articleDetail.buryCount);
        }

        if (!StringUtils.isEmpty(articleDetail.shareUrl)) {
            store = true;
            values.put("share_url", articleDetail.shareUrl);
        }
        if (!StringUtils.isEmpty(articleDetail.displayUrl)) {
            store = true;
            values.put("display_url", articleDetail.displayUrl);
        }
        if (!StringUtils.isEmpty(articleDetail.displayTitle)) {
            store = true;
            values.put("display_title", articleDetail.displayTitle);
        }

        if (store) {
            values.put("stats_timestamp", System.currentTimeMillis());
            enqueueOp(values);
        }
    }


    /**
     * Queues op 1 updating only comment_count. A negative count or item id, or a group id of 0 or
     * less, is ignored, while an item id of 0 is accepted.
     */
    public void saveCommentCount(long groupId, long itemId, int commentCount) {
        if (groupId <= 0 || itemId < 0 || commentCount < 0) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 1);
        values.put("op_item_type", ItemType.ARTICLE.getValue());
        values.put("item_id", groupId);
        values.put("group_item_id", itemId);

        values.put("comment_count", commentCount);

        enqueueOp(values);
    }


    /**
     * Queues op 1 that writes the load time to web_tc_loadtime when isTC is set, and to
     * web_type_loadtime otherwise.
     */
    public void saveWebLoadTime(long groupId, long itemId, long loadTime, boolean isTC) {
        if (groupId <= 0 || itemId < 0) {
            return;
        }
        final ContentValues values = new ContentValues();
        values.put("ss_op_key", 1);
        values.put("op_item_type", ItemType.ARTICLE.getValue());
        values.put("item_id", groupId);
        values.put("group_item_id", itemId);

        if (isTC) {
            values.put("web_tc_loadtime", loadTime);
        } else {
            values.put("web_type_loadtime", loadTime);
        }

        enqueueOp(values);
    }


    /**
     * Reads an Article by position from a cursor whose first columns follow articleColumns
     * exactly; any columns after them are ignored. The JSON columns are parsed after the plain
     * fields. A JSON part that fails to parse is left unset, and the rest of the article is still
     * returned.
     */
    protected Article readArticle(Cursor cursor) {
        int index = 0;
        final long groupId = cursor.getLong(index++);
        final long itemId = cursor.getLong(index++);
        final int aggrType = cursor.getInt(index++);
        final Article article = new Article(groupId, itemId, aggrType);
        article.mTag = cursor.getString(index++);
        article.mLevel = cursor.getInt(index++);
        article.mBehotTime = cursor.getLong(index++);
        article.mShareUrl = cursor.getString(index++);
        article.mDiggCount = cursor.getInt(index++);
        article.mBuryCount = cursor.getInt(index++);
        article.mRepinCount = cursor.getInt(index++);
        article.mCommentCount = cursor.getInt(index++);
        article.mUserDigg = cursor.getLong(index++) > 0;
        article.mUserBury = cursor.getLong(index++) > 0;
        article.mUserRepin = cursor.getLong(index++) > 0;
        article.mUserRepinTime = cursor.getLong(index++);

        article.mSource = cursor.getString(index++);
        article.mTitle = cursor.getString(index++);
        article.mSrcUrl = cursor.getString(index++);
        article.mCity = cursor.getString(index++);
        article.mKeywords = cursor.getString(index++);

        article.mPublishTime = cursor.getLong(index++);
        article.mHot = cursor.getInt(index++);
        // skip "tip"
        index++;
        article.mHasImage = cursor.getInt(index++) > 0;
        article.mHasVideo = cursor.getInt(index++) > 0;

        article.mAbstract = cursor.getString(index++);

        final String imageList = cursor.getString(index++);
        final String commentJson = cursor.getString(index++);
        final String largeImage = cursor.getString(index++);
        final String middleImage = cursor.getString(index++);

        article.mGroupType = cursor.getInt(index++);
        article.mSubjectLabel = cursor.getString(index++);
        article.mItemVersion = cursor.getLong(index++);

        article.mSubjectGroupId = cursor.getLong(index++);
        article.mArticleType = cursor.getInt(index++);
        article.mArticleSubType = cursor.getInt(index++);
        article.mArticleUrl = cursor.getString(index++);
        article.mArticleAltUrl = cursor.getString(index++);
        article.mDisplayUrl = cursor.getString(index++);
        article.mDisplayTitle = cursor.getString(index++);
        article.mPreloadWeb = cursor.getInt(index++);
        article.mBanComment = cursor.getInt(index++) > 0;
        article.mNatantLevel = cursor.getInt(index++);
        article.mGroupFlags = cursor.getInt(index++);
        article.mTcHeadText = cursor.getString(index++);
        article.mOpenUrl = cursor.getString(index++);

        article.mReadTimestamp = cursor.getLong(index++);
        article.mWebTypeLoadTime = cursor.getLong(index++);
        article.mWebTcLoadTime = cursor.getLong(index++);
        article.mStatsTimestamp = cursor.getLong(index++);

        article.mUserDislike = cursor.getInt(index++) > 0;
        article.mExtJson = cursor.getString(index++);
        article.parseExtJson();

        // Post process images
        article.mImageList = "";
        article.mImageInfoList = null;
        if (!StringUtils.isEmpty(imageList)) {
            try {
                article.parseImageList(new JSONArray(imageList));
            } catch (Exception e) {
                Logger.v(TAG, "parse image_list exception: " + e);
                Crashlytics.logException(e);
            }
        }

        // The stored comment JSON is kept only when parsing produced a comment; otherwise
        // mCommentJson stays "", and articleToValues writes that back. The large and middle image
        // JSON below follow the same rule.
        article.mCommentJson = "";
        if (!StringUtils.isEmpty(commentJson)) {
            try {
                article.parseComment(new JSONObject(commentJson));
                if (article.mComment != null) {
                    article.mCommentJson = commentJson;
                }
            } catch (Exception ignored) {
            }
        }

        article.mLargeImageJson = "";
        if (!StringUtils.isEmpty(largeImage)) {
            try {
                article.mLargeImage = ImageInfo.fromJson(new JSONObject(largeImage), true);
                if (article.mLargeImage != null) {
                    article.mLargeImageJson = largeImage;
                }
            } catch (Exception ignored) {
            }
        }

        if (article.mListStyle == Article.LIST_STYLE_GIF_STATIC && article.mLargeImage != null) {
            // video height from the large image
            article.mVideo.height = article.mLargeImage.mHeight;
        }

        article.mMiddleImageJson = "";
        if (!StringUtils.isEmpty(middleImage)) {
            try {
                article.mMiddleImage = ImageInfo.fromJson(new JSONObject(middleImage), false);
                if (article.mMiddleImage != null) {
                    article.mMiddleImageJson = middleImage;
                }
            } catch (Exception ignored) {
            }
        }

        return article;
    }

    /**
     * Overload that does not set from_stream.
     */
    protected ContentValues articleToValues(Article article, boolean update) {
        return articleToValues(article, update, false);
    }

    /**
     * Builds the column values for an article row. With update false it adds the identity columns
     * item_id (mGroupId), key, group_item_id (mItemId) and behot_time; updates leave those columns
     * unchanged. read_timestamp, user_dislike and the web load times are not written, so callers
     * add them when needed.
     */
    protected ContentValues articleToValues(Article article, boolean update, boolean fromStream) {
        final ContentValues values = new ContentValues();

        if (!update) {
            values.put("item_id", article.mGroupId);
            values.put("key", article.getItemKey());
            values.put("group_item_id", article.mItemId);
            values.put("behot_time", article.mBehotTime);
        }
        values.put("aggr_type", article.mAggrType);
        if (fromStream) {
            values.put("from_stream", 1);
        }

        // Callers raise this afterwards when the stored max_behot_time is larger.
        values.put("max_behot_time", article.mBehotTime);

        values.put("tag", article.mTag);
        values.put("level", article.mLevel);
        values.put("share_url", article.mShareUrl);
        values.put("digg_count", article.mDiggCount);
        values.put("bury_count", article.mBuryCount);
        values.put("repin_count", article.mRepinCount);
        values.put("comment_count", article.mCommentCount);

        values.put("user_digg", boolToInt(article.mUserDigg));
        values.put("user_bury", boolToInt(article.mUserBury));
        values.put("user_repin", article.mUserRepin);
        values.put("user_repin_time", article.mUserRepinTime);

        values.put("source", article.mSource);
        values.put("title", article.mTitle);
        values.put("url", article.mSrcUrl);
        values.put("city", article.mCity);
        values.put("keywords", article.mKeywords);
        values.put("publish_time", article.mPublishTime);
        values.put("hot", article.mHot);

        values.put("has_image", boolToInt(article.mHasImage));
        values.put("has_video", boolToInt(article.mHasVideo));
        values.put("abstract", article.mAbstract);
        values.put("image_list", article.mImageList);
        values.put("comment_json", article.mCommentJson);
        values.put("large_image_json", article.mLargeImageJson);
        values.put("middle_image_json", article.mMiddleImageJson);

        values.put("group_type", article.mGroupType);
        values.put("subject_label", article.mSubjectLabel);
        values.put("item_version", article.mItemVersion);
        values.put("subject_group_id", article.mSubjectGroupId);
        values.put("article_type", article.mArticleType);
        values.put("article_sub_type", article.mArticleSubType);
        values.put("article_url", article.mArticleUrl);
        values.put("article_alt_url", article.mArticleAltUrl);
        values.put("display_url", article.mDisplayUrl);
        values.put("display_title", article.mDisplayTitle);
        values.put("preload_web", article.mPreloadWeb);
        values.put("ban_comment", boolToInt(article.mBanComment));
        values.put("natant_level", article.mNatantLevel);
        values.put("group_flags", article.mGroupFlags);
        values.put("tc_head_text", article.mTcHeadText);
        values.put("open_url", article.mOpenUrl);

        values.put("stats_timestamp", article.mStatsTimestamp);
        // buildExtJson runs first, so the mExtJson stored here is the one it produces on the
        // caller's article object.
        article.buildExtJson();
        values.put("ext_json", article.mExtJson);

        return values;
    }

    /**
     * Inserts or updates one cell in v30_category_list, keyed by cell id, category, type and
     * config mark. Cells without an id, data, a positive cate_behot_time or a known type are
     * ignored. Callers must already have the database open; it is reached from saveArticleList's
     * transaction and from queued op 112.
     */
    private void saveCategoryCell(CellRef cell) {
        if (cell == null || StringUtils.isEmpty(cell.cellId) || cell.cateBehotTime <= 0
                || StringUtils.isEmpty(cell.cellData)
                || !CellRef.isKnownType(cell.cellType)) {
            return;
        }
        // The array starts with placeholders, and the id and type are filled in next, so the order
        // matches the WHERE clause.
        final String[] args = new String[]{"0", cell.category, "0", cell.categoryConfigMark};
        args[0] = cell.cellId;
        args[2] = String.valueOf(cell.cellType);
        final ContentValues values = new ContentValues();
        values.put("cate_behot_time", cell.cateBehotTime);
        values.put("cell_data", cell.cellData);
        values.put("ad_id", cell.getAdId());
        values.put("card_id", cell.cardId);
        values.put("card_order", cell.cardOrder);

        if (cell.cellType == CellRef.TYPE_GROUP) {
            Logger.d(TAG, "saveCategoryOther, cardId-->" + cell.cardId + ", jsonData-->" + cell.cellData);
        }

        int count = database.update("v30_category_list", values,
                "cell_id =? " +
                " AND category =? " +
                " AND cell_type =? " +
                " AND category_config_mark =?",
                args);
        // No row matched, so the identity columns are added and a new row is inserted.
        if (count <= 0) {
            values.put("category", cell.category);
            values.put("category_config_mark", cell.categoryConfigMark);
            values.put("cell_type", cell.cellType);
            values.put("cell_id", cell.cellId);
            database.insert("v30_category_list", null, values);
        }
    }


    /**
     * Returns Article.getDetailStatus for the row found by getArticleByItemId, which passes null
     * when the item is not an article, has no positive group id, or is not stored.
     */
    public synchronized int getAggrType(SpipeItem item) {
        return Article.getDetailStatus(getArticleByItemId(item));
    }


    /**
     * Reads one cell back by its full key and rebuilds it from its JSON. Returns null for bad
     * input, no match, JSON that CellRef.extractByType rejects, or an error. The type and id are
     * checked again in the loop even though the query already filters on them.
     */
    public CellRef getCategoryCell(String cellId, String category, String categoryConfigMark, int cellType) {
        if (StringUtils.isEmpty(cellId) || StringUtils.isEmpty(category) || !CellRef.isKnownType(cellType)) {
            return null;
        }

        Cursor cursor = null;
        CellRef cell = null;
        try {
            if (!ensureDatabaseOpen()) {
                return null;
            }

            String selection = "cell_id =? " +
                    " AND category =? " +
                    " AND cell_type =? " +
                    " AND category_config_mark =?";
            String[] columns = new String[]{"cate_behot_time", "cell_type", "cell_id", "cell_data",};
            String[] args = new String[]{cellId, category, String.valueOf(cellType), categoryConfigMark};
            cursor = database.query("v30_category_list", columns, selection, args, null, null, null, "1");
            while (cursor.moveToNext()) {
                long ts = cursor.getLong(0);
                int storedCellType = cursor.getInt(1);
                if (storedCellType != cellType) {
                    continue;
                }
                String c = cursor.getString(2);
                if (StringUtils.isEmpty(c) || !cellId.equals(c)) {
                    continue;
                }

                String cellString = cursor.getString(3);
                if (!StringUtils.isEmpty(cellString)) {
                    final CellRef tmp = new CellRef(cellType, category, categoryConfigMark, ts);
                    if (CellRef.extractByType(tmp, new JSONObject(cellString))) {
                        cell = tmp;
                    }
                }
            }

        } catch (Exception e) {
            Logger.d(TAG, "query category others exception: " + e);
            Crashlytics.logException(e);
        } finally {
            closeCursor(cursor);
        }
        return cell;
    }


    /**
     * Defers saveCategoryCell to queued op 112, which executeOtherOp handles.
     */
    public void queueCell(CellRef cell) {
        enqueueOtherOp(112, cell);
    }


    /**
     * Creates and upgrades the schema of "article.db" at version 37; SQLiteOpenHelper compares
     * that number with the file's version to decide whether onUpgrade runs.
     */
    private static class ArticleOpenHelper extends SQLiteOpenHelper {
        public ArticleOpenHelper(Context context) {
            super(context, "article.db", null, 37);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // All tables and indexes are created in one try block. An exception ends the remaining
            // statements and is logged to Crashlytics instead of propagating.
            try {
                database.execSQL("CREATE TABLE v30_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR NOT NULL, item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, tag VARCHAR, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER NOT NULL, share_url VARCHAR, digg_count INTEGER NOT NULL, bury_count INTEGER NOT NULL, repin_count INTEGER NOT NULL, comment_count INTEGER NOT NULL, user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_repin_time INTEGER, source VARCHAR, title VARCHAR, url VARCHAR, city VARCHAR, keywords VARCHAR, publish_time INTEGER, hot INTEGER NOT NULL DEFAULT 0, tip INTEGER NOT NULL DEFAULT 0, has_image INTEGER NOT NULL DEFAULT 0, has_video INTEGER NOT NULL DEFAULT 0, abstract TEXT, image_list TEXT, comment_json TEXT, large_image_json TEXT, middle_image_json TEXT, group_type INTEGER NOT NULL DEFAULT 0, subject_label VARCHAR, item_version INTEGER NOT NULL DEFAULT 0, subject_group_id INTEGER NOT NULL DEFAULT 0, article_type INTEGER NOT NULL DEFAULT 0, article_sub_type INTEGER NOT NULL DEFAULT 0, article_url VARCHAR, article_alt_url VARCHAR, display_url VARCHAR, display_title VARCHAR, preload_web INTEGER NOT NULL DEFAULT 0, ban_comment INTEGER NOT NULL DEFAULT 0, natant_level INTEGER NOT NULL DEFAULT 0,group_flags INTEGER NOT NULL DEFAULT 0,tc_head_text TEXT, open_url VARCHAR, read_timestamp INTEGER, web_type_loadtime INTEGER NOT NULL DEFAULT 0, web_tc_loadtime INTEGER NOT NULL DEFAULT 0, stats_timestamp INTEGER, from_stream INTEGER NOT NULL DEFAULT 0, max_behot_time INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, user_dislike_time INTEGER NOT NULL DEFAULT 0, flag_dislike INTEGER NOT NULL DEFAULT 0, flag_repin INTEGER NOT NULL DEFAULT 0, flag_digg INTEGER NOT NULL DEFAULT 0, user_digg_time INTEGER NOT NULL DEFAULT 0, ext_json TEXT )");
                database.execSQL(" CREATE TABLE v30_detail ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL DEFAULT 0, item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, content TEXT, timestamp INTEGER, expire_seconds INTEGER, cache_token VARCHAR, image_detail TEXT, thumb_image TEXT,gallery_detail TEXT )");
                database.execSQL("CREATE TABLE v30_category_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR NOT NULL, cell_id VARCHAR NOT NULL, cell_type INTEGER NOT NULL DEFAULT -1, cell_data TEXT, ad_id INTEGER DEFAULT 0, cate_behot_time INTEGER NOT NULL DEFAULT 0, card_id INTEGER DEFAULT 0, card_order INTEGER DEFAULT 0, category_config_mark VARCHAR  )");
                database.execSQL("CREATE INDEX idx_stream ON v30_article (item_id, group_item_id)");
                database.execSQL("CREATE INDEX idx_stream_rank ON v30_article (behot_time DESC)");
                database.execSQL("CREATE INDEX idx_category ON v30_category_list (category, cell_id, cell_type)");
                database.execSQL("CREATE INDEX idx_category_rank ON v30_category_list (category, cate_behot_time DESC)");
                database.execSQL("CREATE INDEX idx_max_behot ON v30_article ( max_behot_time DESC)");

                database.execSQL("CREATE TABLE item_action (" +
                        "item_id INTEGER NOT NULL, " +
                        "group_item_id INTEGER NOT NULL DEFAULT 0, " +
                        "aggr_type INTEGER NOT NULL DEFAULT 0, " +
                        "action INTEGER NOT NULL, " +
                        "timestamp INTEGER NOT NULL, " +
                        "target_type INTEGER NOT NULL, " +
                        "ext_json TEXT NOT NULL" +
                        " );");
                database.execSQL("CREATE TABLE item_action_v3 (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "group_id INTEGER NOT NULL, " +
                        "item_id INTEGER NOT NULL DEFAULT 0, " +
                        "aggr_type INTEGER NOT NULL DEFAULT 0, " +
                        "target_type INTEGER NOT NULL, " +
                        "action VARCHAR NOT NULL, " +
                        "timestamp INTEGER NOT NULL, " +
                        "extra_data TEXT NOT NULL" +
                        " );");
                database.execSQL("CREATE INDEX idx_action_time ON item_action (timestamp)");
                // Holds one row per category and config mark, with the refresh times and the
                // loaded range from bottom_time to top_time that saveArticleList writes and
                // queryCategory reads.
                database.execSQL("CREATE TABLE article_category (" +
                        "category VARCHAR NOT NULL, " +
                        "last_refresh_time INTEGER NOT NULL DEFAULT 0, " +
                        "last_loadmore_time INTEGER NOT NULL DEFAULT 0, " +
                        "top_time INTEGER NOT NULL DEFAULT 0, " +
                        "bottom_time INTEGER NOT NULL DEFAULT 0, " +
                        "category_config_mark VARCHAR " +
                        " )");
                database.execSQL("CREATE TABLE impression (" +
                        "key_name VARCHAR, " +
                        "list_type INTEGER NOT NULL DEFAULT 0, " +
                        "session_id INTEGER NOT NULL DEFAULT 0, " +
                        "impression TEXT, " +
                        "extra TEXT " +
                        ")");
                database.execSQL(" CREATE TABLE answer_detail ( _id INTEGER PRIMARY KEY AUTOINCREMENT, answer_id INTEGER NOT NULL DEFAULT 0, data TEXT )");
            } catch (Exception e) {
                Logger.e(TAG, "create db exception " + e);
                Crashlytics.logException(e);
            }

        }


        /**
         * Failures are logged and swallowed, so SQLiteOpenHelper still records the new version
         * once this returns.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            try {
                migrate(database, oldVersion, newVersion);
            } catch (Exception e) {
                Logger.e(TAG, "onUpgrade " + oldVersion + " to " + newVersion + " exception: " + e);
                Crashlytics.logException(e);
            }
        }


        /**
         * Each step runs when the old version is below its number, so an upgrade applies every
         * later step in order; an upgrade from 34 runs the steps for 35, 36 and 37. Each step has
         * its own try, so a failing step does not stop the next.
         */
        private void migrate(SQLiteDatabase database, int oldVersion, int newVersion) {

            if (oldVersion < 32) {
                try {
                    database.execSQL("DROP TABLE IF EXISTS item_action");
                    database.execSQL("CREATE TABLE item_action (" +
                            "item_id INTEGER NOT NULL, " +
                            "group_item_id INTEGER NOT NULL DEFAULT 0, " +
                            "aggr_type INTEGER NOT NULL DEFAULT 0, " +
                            "action INTEGER NOT NULL, " +
                            "timestamp INTEGER NOT NULL, " +
                            "target_type INTEGER NOT NULL, " +
                            "ext_json TEXT NOT NULL" +
                            " );");
                    database.execSQL("CREATE INDEX idx_action_time ON item_action (timestamp)");
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            if (oldVersion < 33) {
                try {
                    database.execSQL("ALTER TABLE v30_detail ADD COLUMN gallery_detail TEXT");
                } catch (Throwable t) {
                    t.printStackTrace();
                    Crashlytics.logException(t);
                }
            }
            if (oldVersion < 34) {
                try {
                    database.execSQL("ALTER TABLE v30_category_list ADD COLUMN card_id INTEGER NOT NULL DEFAULT 0");
                    database.execSQL("ALTER TABLE v30_category_list ADD COLUMN card_order INTEGER NOT NULL DEFAULT 0");
                } catch (Throwable t) {
                    t.printStackTrace();
                    Crashlytics.logException(t);
                }
            }
            // Recreating article_category drops every stored range and refresh time, so after this
            // upgrade each category starts without a range.
            if (oldVersion < 35) {
                try {
                    // drop and recreate article_category, then add the config mark column to the cell list
                    database.execSQL("DROP TABLE IF EXISTS article_category");
                    database.execSQL("CREATE TABLE article_category (" +
                            "category VARCHAR NOT NULL, " +
                            "last_refresh_time INTEGER NOT NULL DEFAULT 0, " +
                            "last_loadmore_time INTEGER NOT NULL DEFAULT 0, " +
                            "top_time INTEGER NOT NULL DEFAULT 0, " +
                            "bottom_time INTEGER NOT NULL DEFAULT 0, " +
                            "category_config_mark VARCHAR " +
                            " )");
                    database.execSQL("ALTER TABLE v30_category_list ADD COLUMN category_config_mark VARCHAR");
                } catch (Throwable t) {
                    t.printStackTrace();
                    Crashlytics.logException(t);
                }
            }
            if (oldVersion < 36) {
                try {
                    database.execSQL("alter table impression ADD COLUMN extra TEXT");
                } catch (Exception e) {// if adding the column fails, drop and recreate the table
                    // When the column cannot be added, the impression table is dropped and created
                    // again with the new column, which loses its rows.
                    try {
                        database.execSQL("drop table if exists impression");
                        database.execSQL("CREATE TABLE impression (" +
                                "key_name VARCHAR, " +
                                "list_type INTEGER NOT NULL DEFAULT 0, " +
                                "session_id INTEGER NOT NULL DEFAULT 0, " +
                                "impression TEXT, " +
                                "extra TEXT " +
                                ")");
                        Crashlytics.logException(e);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            }
            // Creates the same answer_detail table that onCreate builds.
            if (oldVersion < 37) {
                try {
                    database.execSQL(" CREATE TABLE answer_detail ( _id INTEGER PRIMARY KEY AUTOINCREMENT, answer_id INTEGER NOT NULL DEFAULT 0, data TEXT )");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
