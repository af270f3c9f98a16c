/*
 * Stores per-item user actions, item state columns and impression records in a local SQLite
 * database that a subclass supplies. Write requests are packed into ContentValues tagged with an
 * ss_op_key, or for impressions into a list with an op code, and posted to a handler on a
 * thread-pool looper. handleMsg unpacks each message, opens the database lazily and hands the work
 * to executeOp or executeOtherOp. Reads, confirmations and direct impression saves run on the
 * caller's thread instead. Every path that touches the shared database handle holds the instance
 * lock. Subclasses provide openDatabase and one ItemTypeSpec per ItemType, which names the item
 * table and says whether tag and dislike columns apply.
 */
package com.ss.android.application.app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.batchaction.ActionRecord;
import com.ss.android.application.app.batchaction.ItemAction;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.article.ItemType;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.impression.ImpressionItem;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 处理本地数据库的基本工具类
 */
public abstract class SpipeItemDbHelper implements WeakHandler.IHandler {

    protected static final String TAG = "SSDBHelper";

    protected final Context context;
    /**
     * Every queued op is posted here, so ops run one at a time and in the order they were
     * enqueued, on the thread-pool looper's thread.
     */
    private final Handler handler;

    /**
     * Holds numeric action rows, which ss_op_key 3 and 4 write and delete and which
     * queryItemActions and confirmItemActions read and delete.
     */
    private static final String ITEM_ACTION_TABLE_NAME = "item_action";
    /**
     * Holds rows keyed by an action name string, written by ss_op_key 5 and 6; those ops are
     * dropped when this table does not exist.
     */
    private static final String ITEM_ACTION_V3_TABLE_NAME = "item_action_v3";

    /**
     * Opened lazily by ensureDatabaseOpen and reset to null by closeDatabase, so the next use
     * opens it again.
     */
    protected SQLiteDatabase database;
    /**
     * While true, ensureDatabaseOpen reports failure, so queued ops are dropped and queries return
     * empty results.
     */
    protected volatile boolean disabled = false;

    protected SpipeItemDbHelper(Context context) {
        this.context = context;
        this.handler = new WeakHandler(ThreadPools.getLooper(), this);
    }

    protected abstract SQLiteDatabase openDatabase(Context c);

    protected abstract ItemTypeSpec<?> getItemTypeSpec(ItemType itemType);

    /**
     * Per-item-type description supplied by the subclass; executeOp case 1 uses it to pick the
     * table and the shape of the WHERE clause, and recordItemState uses it to decide whether
     * dislike state is written.
     */
    public static interface ItemTypeSpec<T extends SpipeItem> {
        public String[] getColumns();
        public T parseItem(Cursor cursor);
        public String getTableName();
        // whether rows of this item type are keyed by tag as well
        public boolean hasTag();
        public boolean supportsDislike();
    }

    /**
     * SQLite has no boolean type, so flags are stored as the integers 1 and 0.
     */
    public static int boolToInt(boolean b) {
        return b ? 1 : 0;
    }

    /**
     * Returns true only when the helper is not disabled and the handle is open. Every caller in
     * this class calls it while holding the instance lock, which keeps the lazy open from running
     * twice.
     */
    protected boolean ensureDatabaseOpen() {
        boolean ok = false;
        if (!disabled) {
            if (database == null) {
                database = openDatabase(context);
            }
            if (database != null && database.isOpen()) {
                ok = true;
            } else {
                Logger.d(TAG, "db not establish and open");
            }
        }
        return ok;
    }

    /**
     * Swallows close errors. The handle is nulled only after a successful close, and that is what
     * lets ensureDatabaseOpen open a fresh one later.
     */
    protected synchronized void closeDatabase() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
                database = null;
            }
        } catch (Throwable e) {
            Logger.d(TAG, "closeDatabase error: " + e);
        }
    }

    /**
     * Posts a database op as message 10; a null op is ignored. The op must carry ss_op_key and at
     * least one other value, or handleMsg drops it.
     */
    protected void enqueueOp(ContentValues op) {
        if (op != null) {
            Message msg = handler.obtainMessage(10, op);
            handler.sendMessage(msg);
        }
    }

    /**
     * Posts a non-ContentValues op as message 11, with the op code in arg1; a null payload is
     * ignored.
     */
    protected void enqueueOtherOp(int opCode, Object obj) {
        if (obj != null) {
            Message msg = handler.obtainMessage(11, opCode, 0, obj);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleMsg(Message msg) {

        // Message 10 carries a ContentValues op; message 11 carries an op code and an arbitrary
        // payload. Any other value is ignored.
        if (msg.what == 10) {
            ContentValues op = null;
            try {
                if (msg.obj instanceof ContentValues) {
                    op = (ContentValues) msg.obj;
                }
                // Requires at least two entries: the ss_op_key plus one or more values for
                // executeOp to use.
                if (op == null || op.size() < 2 || !op.containsKey("ss_op_key")) {
                    Logger.d(TAG, "op action invalid: " + (op == null ? "null" : op.toString()));
                    return;
                }

                int opKey = op.getAsInteger("ss_op_key");
                // The key is removed before executeOp runs, because in case 1 every remaining
                // entry is written as a column value.
                op.remove("ss_op_key");

                // Holds the same lock as the synchronized query and impression methods, so a
                // queued write never interleaves with a synchronous read or transaction.
                synchronized (this) {
                    if (ensureDatabaseOpen()) {
                        executeOp(opKey, op);
                    }
                }

            } catch (Exception re) {
                Logger.d(TAG, "op action exception: " + re);
            }
        } else if (msg.what == 11) {
            if (msg.obj != null) {
                try {
                    // Runs without the instance lock here; the only handled code calls
                    // saveImpressions, which takes the lock itself.
                    executeOtherOp(msg.arg1, msg.obj);
                } catch (Exception e) {
                    Logger.d(TAG, "other op action exception: " + e);
                }
            }
        }
    }

    protected static void closeCursor(Cursor cur) {
        try {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Ends any open transaction. If setTransactionSuccessful was not called first, Android rolls
     * the transaction back.
     */
    protected static void closeCursorAndTransaction(Cursor cur, SQLiteDatabase db) {
        closeCursor(cur);
        try {
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Checks sqlite_master for a table with this exact name. Returns false for an empty name or on
     * any query error. It uses the database field directly, so callers must call
     * ensureDatabaseOpen first.
     */
    protected boolean tableExists(String tableName) {
        boolean isExists = false;
        if (!StringUtils.isEmpty(tableName)) {
            Cursor cursor = null;
            int count = 0;
            String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
            try {
                cursor = database.rawQuery(sql, new String[]{ tableName });
                if (cursor.moveToNext()) {
                    count = cursor.getInt(0);
                }
                cursor.close();
                cursor = null;
                if (count > 0) {
                    isExists = true;
                }
            } catch (Exception ex) {
                Logger.d(TAG, "isTableExists exception: " + ex);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
        return isExists;
    }

    /**
     * Interprets the op by its key. 3 and 4 upsert or delete rows in item_action, 5 and 6 do the
     * same in item_action_v3, and 1 updates state columns in the item's own table. Invalid or
     * missing required values make it return without touching the database.
     */
    protected void executeOp(int opKey, ContentValues op) {
        if (op == null || op.size() == 0) {
            return;
        }

        Long groupId = null, itemId = null;
        switch (opKey) {
        case 3: // insert or refresh an item action
        case 4: // delete an item action
            // In this table the item_id column holds the group id and group_item_id holds the item
            // id; the record methods below fill them the same way. A value of 0 is accepted here,
            // whereas case 5 requires a group id above 0.
            groupId = op.getAsLong("item_id");
            if (groupId == null || groupId < 0) {
                return;
            }
            itemId = 0L;
            if (op.containsKey("group_item_id")) {
                itemId = op.getAsLong("group_item_id");
            }
            Integer aggrType = 0;
            if (op.containsKey("aggr_type")) {
                aggrType = op.getAsInteger("aggr_type");
            }

            Integer action = op.getAsInteger("action");
            if (action == null || action <= 0) {
                return;
            }
            Integer targetType = op.getAsInteger("target_type");
            Long timestamp = op.getAsLong("timestamp");
            if (timestamp == null || timestamp <= 0) {
                return;
            }

            if (opKey == 4) {
                // A delete must match the exact timestamp, so it removes one specific recorded
                // occurrence of the action.
                String selection = "item_id=? AND group_item_id=? AND action=? AND timestamp=? " +
                        "AND target_type=?";
                String[] selectionArg = new String[]{
                        String.valueOf(groupId),
                        String.valueOf(itemId),
                        String.valueOf(action),
                        String.valueOf(timestamp),
                        String.valueOf(targetType)
                };
                database.delete(ITEM_ACTION_TABLE_NAME, selection, selectionArg);
            } else {
                String extJson = op.getAsString("ext_json");
                // The refresh matches on ext_json instead of timestamp. For example, recording
                // action 1 twice for the same item with empty ext_json keeps one row whose
                // timestamp is moved to the later time.
                String selection = "item_id=? AND group_item_id=? AND action=? AND target_type=? " +
                        "AND ext_json=?";
                String[] selectionArg = new String[]{
                        String.valueOf(groupId),
                        String.valueOf(itemId),
                        String.valueOf(action),
                        String.valueOf(targetType),
                        String.valueOf(extJson)
                };
                // The op is cleared so that only the timestamp is updated; leftover keys such as
                // op_item_type are not columns of this table.
                op.clear();
                op.put("timestamp", timestamp);
                int affected = database.update(ITEM_ACTION_TABLE_NAME,
                        op,
                        selection, selectionArg);
                // When no row matched, the same ContentValues is refilled with the identifying
                // columns and inserted, giving exactly one row per identity.
                if (affected <= 0) {
                    op.put("item_id", groupId);
                    op.put("group_item_id", itemId);
                    op.put("aggr_type", aggrType);
                    op.put("action", action);
                    op.put("target_type", targetType);
                    op.put("ext_json", extJson);
                    database.insert(ITEM_ACTION_TABLE_NAME, null, op);
                }
            }
            break;
        case 5: // insert or refresh a batch action
        case 6: // delete a batch action
            // The whole op is dropped when this table is missing from the opened database.
            if (!tableExists(ITEM_ACTION_V3_TABLE_NAME)) {
                return;
            }
            // The action here is a name string; it is compared and stored as text, unlike the
            // integer action of case 3.
            String key = op.getAsString("action");
            if (StringUtils.isEmpty(key)) {
                return;
            }
            groupId = op.getAsLong("group_id");
            if (groupId == null || groupId <= 0) {
                return;
            }
            itemId = 0L;
            if (op.containsKey("item_id")) {
                itemId = op.getAsLong("item_id");
            }
            aggrType = 0;
            if (op.containsKey("aggr_type")) {
                aggrType = op.getAsInteger("aggr_type");
            }

            targetType = op.getAsInteger("target_type");
            if (targetType == null || targetType <= 0) {
                return;
            }
            timestamp = op.getAsLong("timestamp");
            if (timestamp == null || timestamp <= 0) {
                return;
            }
            String content = op.getAsString("extra_data");
            if (opKey == 6) {
                String selection = "group_id=? AND item_id=? AND target_type=? AND action=? AND " +
                        "timestamp=?";
                String[] selectionArg = new String[]{
                        String.valueOf(groupId),
                        String.valueOf(itemId),
                        String.valueOf(targetType),
                        key,
                        String.valueOf(timestamp)
                };
                database.delete(ITEM_ACTION_V3_TABLE_NAME, selection, selectionArg);
            } else {
                // A null payload is stored as an empty string on insert or refresh.
                if (content == null) {
                    content = "";
                }
                // The refresh ignores extra_data and timestamp when matching, so the newest
                // timestamp and payload replace those of an existing row with the same group,
                // item, action and target type.
                String selection = "group_id=? AND item_id=? AND action=? AND target_type=?";
                String[] selectionArg = new String[]{
                        String.valueOf(groupId),
                        String.valueOf(itemId),
                        key,
                        String.valueOf(targetType)
                };
                op.clear();
                op.put("timestamp", timestamp);
                op.put("extra_data", content);
                int affected = database.update(ITEM_ACTION_V3_TABLE_NAME, op, selection, selectionArg);
                if (affected <= 0) {
                    op.put("group_id", groupId);
                    op.put("item_id", itemId);
                    op.put("aggr_type", aggrType);
                    op.put("action", key);
                    op.put("target_type", targetType);
                    database.insert(ITEM_ACTION_V3_TABLE_NAME, null, op);
                }
            }
            break;
        case 1: // update the state columns of the item in its own table
            // Filled by recordItemState and recordItemStats with the item's group id. It must be
            // above 0, while group_item_id defaults to 0 when absent.
            itemId = op.getAsLong("item_id");
            if (itemId == null || itemId <= 0) {
                return;
            }
            groupId = 0L;
            if (op.containsKey("group_item_id")) {
                groupId = op.getAsLong("group_item_id");
            }
            Integer itemType = op.getAsInteger("op_item_type");
            if (itemType == null) {
                return;
            }
            ItemType type = ItemType.fromValue(itemType);
            if (type == null) {
                return;
            }
            ItemTypeSpec<?> spec = getItemTypeSpec(type);
            if (spec == null) {
                return;
            }

            String[] selectionArgs;
            String sel;
            // Tagged item tables need a non-empty tag as well; without one the update is skipped
            // rather than run against every tag's row.
            if (spec.hasTag()) {
                String tagFilter = op.getAsString("tag");
                if (StringUtils.isEmpty(tagFilter)) {
                    return;
                }
                selectionArgs = new String[] {
                    tagFilter,
                    String.valueOf(itemId),
                    String.valueOf(groupId)
                };
                sel = "tag =? AND item_id =? AND group_item_id =?";
            } else {
                selectionArgs = new String[] {
                    String.valueOf(itemId),
                    String.valueOf(groupId)
                };
                sel = "item_id =? AND group_item_id =?";

            }
            // The identifying keys are removed so that only state columns remain. For example, a
            // digg op leaves user_digg, user_bury, digg_count and bury_count, and those four
            // columns are updated.
            op.remove("op_item_type");
            op.remove("item_id");
            op.remove("group_item_id");
            op.remove("tag");
            // An op that carried only identifying keys leaves nothing to update and is skipped.
            if (op.size() > 0) {
                String tableName = getTableName(type);
                if (!StringUtils.isEmpty(tableName)) {
                    database.update(tableName, op, sel, selectionArgs);
                }
            }
            break;
        }
    }

    protected void executeOtherOp(int opCode, Object obj) {
        List impressions;

        switch (opCode) {
            // Saves with both insert and update set, so each impression's existing row is deleted
            // and written again.
            case 10: // save impressions
                if (obj != null && obj instanceof List) {
                    impressions = (List) obj;
                    saveImpressions(impressions, true, true);
                }
                break;

            default:
                Logger.d(TAG, "unkown other op_code " + opCode);
        }

    }

    /**
     * Returns null when the type is null or the subclass has no spec for it.
     */
    protected String getTableName(ItemType itemType) {
        String tableName = null;
        if (itemType == null) {
            return tableName;
        }

        ItemTypeSpec<?> spec = getItemTypeSpec(itemType);
        if (spec != null) {
            tableName = spec.getTableName();
        }
        return tableName;
    }

    /**
     * The item must not be null, because the lines below read its fields directly. The state
     * update is enqueued first, so it is applied before the action row is written.
     */
    public void recordItemAction(int actionType, long actionTime, SpipeItem item) {
        recordItemState(actionType, actionTime, item);

        ContentValues cv = new ContentValues();
        cv.put("ss_op_key", 3);

        cv.put("op_item_type", item.mItemType.getValue());
        cv.put("item_id", item.mGroupId);
        cv.put("group_item_id", item.mItemId);
        cv.put("aggr_type", item.mAggrType);
        cv.put("action", actionType);
        cv.put("timestamp", actionTime);
        // Single-item actions always use target type 1 and an empty ext_json, which is the value
        // the refresh in executeOp case 3 matches on.
        cv.put("target_type", 1);
        cv.put("ext_json", "");
        enqueueOp(cv);
    }

    /**
     * Uses the same op as recordItemAction. Records with different extra strings are kept as
     * separate rows, because the refresh matches on ext_json.
     */
    public void recordBatchItemAction(ActionRecord record) {
        if (record == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ss_op_key", 3);
        cv.put("action", record.actionType);
        cv.put("target_type", record.targetType);
        cv.put("item_id", record.itemId.mGroupId);
        cv.put("group_item_id", record.itemId.mItemId);
        cv.put("aggr_type", record.itemId.mAggrType);
        cv.put("timestamp", record.time);
        cv.put("ext_json", record.extra);

        enqueueOp(cv);
    }

    /**
     * Writes to item_action_v3 through op 5. The source type becomes target_type, and it must be
     * above 0 or executeOp drops the op.
     */
    public void recordBatchAction(ItemAction action) {
        if (action == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ss_op_key", 5);
        cv.put("group_id", action.itemId.mGroupId);
        cv.put("item_id", action.itemId.mItemId);
        cv.put("aggr_type", action.itemId.mAggrType);

        cv.put("action", action.actionName);
        cv.put("timestamp", action.timestamp);
        cv.put("target_type", action.sourceType);
        cv.put("extra_data", action.rawExtra);
        enqueueOp(cv);
    }

    /**
     * Builds an op 1 that copies the item's current in-memory state columns into its table,
     * choosing the columns by action type. Action types not listed below enqueue nothing.
     */
    private void recordItemState(int actionType, long actionTime, SpipeItem item) {
        if (item == null) {
            return;
        }
        ItemTypeSpec<?> spec = getItemTypeSpec(item.mItemType);
        if (spec == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("ss_op_key", 1);
        cv.put("op_item_type", item.mItemType.getValue());
        cv.put("item_id", item.mGroupId);
        cv.put("group_item_id", item.mItemId);
        cv.put("tag", item.mTag);

        // Converts milliseconds to whole seconds by integer division; for example, 5250 becomes 5.
        actionTime /= 1000; // in seconds
        switch (actionType) {
            case 1:
            case 2: // digg / bury
                cv.put("user_digg", boolToInt(item.mUserDigg));
                cv.put("user_bury", boolToInt(item.mUserBury));

                cv.put("digg_count", item.mDiggCount);
                cv.put("bury_count", item.mBuryCount);

                break;

            case 4:
            case 5: // repin / unrepin
                // Updates the in-memory item as well, so the stored repin time and the object stay
                // in step.
                item.mUserRepinTime = actionTime;
                cv.put("user_repin", boolToInt(item.mUserRepin));
                cv.put("user_repin_time", item.mUserRepinTime);
                cv.put("repin_count", item.mRepinCount);
                break;

            case 9:
            case 10:
            case 18: // dislike state changes
                // Dislike changes are persisted only for types whose spec supports the column;
                // otherwise nothing is enqueued.
                if (spec.supportsDislike()) {
                    cv.put("user_dislike", boolToInt(item.mUserDislike));
                } else {
                    return;
                }
                break;

            default:
                return;
        }

        enqueueOp(cv);
    }

    /**
     * May enqueue two ops: an op 1 that writes the item's four count columns, and an op 4 that
     * deletes the stored action row with this exact timestamp and target type 1.
     */
    public void recordItemStats(int actionType, long timestamp, SpipeItem item, boolean updateCounts) {
        if (item == null) {
            return;
        }
        ItemTypeSpec<?> spec = getItemTypeSpec(item.mItemType);
        if (spec == null) {
            return;
        }

        // Count updates are honored only for the action types listed here; for any other type,
        // updateCounts is forced to false.
        switch (actionType) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 9:
            case 10:
                break;
            default:
                updateCounts = false;
        }

        ContentValues cv;
        if (updateCounts) {
            cv = new ContentValues();
            cv.put("ss_op_key", 1);
            cv.put("op_item_type", item.mItemType.getValue());
            cv.put("item_id", item.mGroupId);
            cv.put("group_item_id", item.mItemId);
            cv.put("tag", item.mTag);
            cv.put("digg_count", item.mDiggCount);
            cv.put("bury_count", item.mBuryCount);
            cv.put("comment_count", item.mCommentCount);
            cv.put("repin_count", item.mRepinCount);
            enqueueOp(cv);
        }

        // A timestamp of 0 or below skips the delete. executeOp would reject it anyway.
        if (timestamp > 0) {
            cv = new ContentValues();
            cv.put("ss_op_key", 4);
            cv.put("op_item_type", item.mItemType.getValue());
            cv.put("item_id", item.mGroupId);
            cv.put("group_item_id", item.mItemId);
            cv.put("aggr_type", item.mAggrType);
            cv.put("action", actionType);
            cv.put("target_type", 1);
            cv.put("timestamp", timestamp);
            enqueueOp(cv);
        }
    }

    /**
     * Enqueues an op 4, which deletes the stored row matching the record's ids, action, target
     * type and exact time.
     */
    public void recordPendingAction(ActionRecord action) {
        if (action == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ss_op_key", 4);
        cv.put("item_id", action.itemId.mGroupId);
        cv.put("group_item_id", action.itemId.mItemId);
        cv.put("aggr_type", action.itemId.mAggrType);
        cv.put("action", action.actionType);
        cv.put("target_type", action.targetType);
        cv.put("timestamp", action.time);

        enqueueOp(cv);
    }

    /**
     * Returns up to maxCount rows with a timestamp strictly above minTimeMillis, oldest first. The
     * result is empty when the database is unavailable, and may be partial if reading fails
     * partway through.
     */
    public synchronized List<ActionRecord> queryItemActions(long minTimeMillis, int maxCount) {
        ArrayList<ActionRecord> actions = new ArrayList<ActionRecord>();

        if (ensureDatabaseOpen()) {
            Cursor cur = null;

            try {
                String selection = "timestamp> ?";
                String[] selectionArg = new String[]{String.valueOf(minTimeMillis)};
                // The getter indexes below depend on this column order.
                String[] columns = new String[] {
                        "item_id", "group_item_id", "aggr_type", "action", "timestamp",
                        "target_type", "ext_json"
                };

                // LIMIT 0 returns no rows; in SQLite a negative limit means no upper bound.
                String limit = String.valueOf(maxCount);
                cur = database.query(ITEM_ACTION_TABLE_NAME, columns, selection,
                        selectionArg, null, null, "timestamp ASC", limit);

                while (cur.moveToNext()) {
                    long groupId = cur.getLong(0);
                    long itemId = cur.getLong(1);
                    int aggrType = cur.getInt(2);
                    int action = cur.getInt(3);
                    long timestamp = cur.getLong(4);
                    int targetType = cur.getInt(5);
                    String extra = cur.getString(6);

                    ActionRecord record = new ActionRecord(
                            new ItemIdInfo(groupId, itemId, aggrType),
                            action, targetType, extra, timestamp
                    );
                    actions.add(record);
                }
            } catch (Exception e) {
                Logger.d(TAG, "get item action v2 exception: " + e);
            } finally {
                closeCursor(cur);
            }
        }

        return actions;
    }

    /**
     * Deletes each record's row in one transaction. If any delete throws, setTransactionSuccessful
     * is skipped and the whole batch is rolled back.
     */
    public synchronized void confirmItemActions(List<ActionRecord> actions) {
        if (actions != null && !actions.isEmpty() && ensureDatabaseOpen()) {
            try {
                database.beginTransaction();
                String whereClause = "item_id=? AND group_item_id=? AND action=? AND timestamp=? " +
                        "AND target_type=?";
                String[] whereArgs = new String[5];
                ContentValues cv = new ContentValues();

                for (ActionRecord record : actions) {
                    cv.clear();
                    // The group id goes into the item_id column and the item id into
                    // group_item_id, matching how executeOp case 3 stored them.
                    whereArgs[0] = String.valueOf(record.itemId.mGroupId);
                    whereArgs[1] = String.valueOf(record.itemId.mItemId);
                    whereArgs[2] = String.valueOf(record.actionType);
                    whereArgs[3] = String.valueOf(record.time);
                    whereArgs[4] = String.valueOf(record.targetType);

                    database.delete(ITEM_ACTION_TABLE_NAME, whereClause, whereArgs);
                }
                database.setTransactionSuccessful();

            } catch (Exception re) {
                Logger.d(TAG, "confirm pending item action v2 exception: " + re);
            } finally {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Consumes up to maxCount impression rows of the session: it appends them to outList and
     * deletes them in the same transaction. It returns without effect for a session id of 0 or
     * below, a null list or a maxCount of 0 or below.
     */
    public synchronized void loadImpressions(long sessionId, List<ImpressionItem> outList, int maxCount) {
        if (sessionId <= 0 || outList == null || maxCount <= 0) {
            return;
        }

        Cursor cur = null;
        List<String[]> slist = null;
        try {
            if (ensureDatabaseOpen()) {
                if (tableExists("impression")) {
                    database.beginTransaction();

                    slist = new ArrayList<>();
                    String where = "session_id=?";
                    String[] args = new String[]{ String.valueOf(sessionId)};
                    cur = database.query("impression", new String[]{
                            "key_name",
                            "list_type",
                            "impression",
                            "extra"
                    }, where, args, null, null, null, String.valueOf(maxCount));
                    while (cur.moveToNext()) {
                        String key = cur.getString(0);
                        int position = cur.getInt(1);
                        String data = cur.getString(2);
                        String extra = cur.getString(3);

                        // Every row read with a non-empty key is queued for deletion, even when
                        // its data fails to parse as JSON or is an empty array, so such rows are
                        // dropped rather than read again.
                        if (!StringUtils.isEmpty(key)) {
                            slist.add(new String[]{key, String.valueOf(position), String.valueOf(sessionId)});
                            try {
                                JSONArray dataArray = new JSONArray(data);
                                if (dataArray.length() > 0) {
                                    ImpressionItem item = new ImpressionItem();
                                    item.impressionKey = key;
                                    item.position = position;
                                    // The session id is put in the item's timestamp field, the
                                    // same field saveImpressions writes back as session_id, so a
                                    // load-then-save round trip keeps the session.
                                    item.timestamp = sessionId;
                                    item.dataArray = dataArray;
                                    item.extraInfo = extra;
                                    outList.add(item);
                                }
                            } catch (Exception ex) {
                                // do nothing
                            }
                        }
                    }
                    cur.close();
                    cur = null;
                    for (String[] whereArgs : slist) {
                        // Deletes only the row that was read, matched by key, list type and session.
                        database.delete("impression", "key_name=? AND " +
                                "list_type=? AND session_id=?", whereArgs);
                    }
                    // Any exception before this point rolls back the deletes, but items already
                    // appended to outList stay there.
                    database.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            try {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                    cur = null;
                }
            } catch (Exception e) {
                // do nothing
            }

            try {
                if (database != null && database.inTransaction()) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Writes impressions in one transaction. With update set, any existing row with the same key,
     * position and session is deleted first; with insert set, a new row is written, so both
     * together replace rows. Items with an empty key or null data are skipped.
     */
    public synchronized void saveImpressions(List<ImpressionItem> impressions, boolean insert, boolean update) {
        if (impressions == null || impressions.isEmpty() || (!insert && !update)) {
            return;
        }

        boolean inserted = false;
        try {
            if (ensureDatabaseOpen()) {
                if (tableExists("impression")) {
                    database.beginTransaction();
                    // Records that a transaction was begun, so the finally block ends one only
                    // when it exists.
                    inserted = true;

                    String[] whereArgs = new String[]{ "", "", "" };
                    for (ImpressionItem item : impressions) {
                        String key = item.impressionKey;
                        int position = item.position;
                        long timestamp = item.timestamp;
                        String extra = item.extraInfo;
                        if (StringUtils.isEmpty(key) || item.dataArray == null) {
                            continue;
                        }
                        String data = item.dataArray.toString();

                        if (update) {
                            whereArgs[0] = key;
                            whereArgs[1] = String.valueOf(position);
                            whereArgs[2] = String.valueOf(timestamp);
                            database.delete("impression", "key_name=? AND " +
                                    "list_type=? AND session_id=?", whereArgs);
                        }

                        if (insert) {
                            ContentValues cv = new ContentValues();
                            cv.put("key_name", key);
                            cv.put("list_type", position);
                            cv.put("impression", data);
                            // The item's timestamp is stored as its session id, and
                            // loadImpressions queries by that column.
                            cv.put("session_id", timestamp);
                            cv.put("extra", extra);
                            database.insert("impression", null, cv);
                        }
                    }
                    database.setTransactionSuccessful();
                }
            }
        } catch (Exception e){
            // do nothing
        } finally{
            try {
                if (inserted) {
                    database.endTransaction();
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * Queues the list itself, without copying it, for an asynchronous saveImpressions on the
     * handler thread with both insert and update set.
     */
    public void enqueueImpressions(List<ImpressionItem> impressions) {
        if (impressions != null && !impressions.isEmpty()) {
            enqueueOtherOp(10, impressions);
        }
    }
}
