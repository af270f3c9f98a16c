/*
 * Persists one pending notification and its delayed-show state in a multi-process preference file,
 * so that a message can be held back and shown later. Callers store a message with
 * saveNotifyMessage. ScreenStateReceiver changes isShowing and screenOnTime through
 * updateScreenOnState when it schedules or cancels the show job. The discard methods clear the
 * message when a matching id or group id is given. saveMessage and discardMessage write
 * pendingMessage, messageSavedFlag and isShowing in one bulk edit, so those three values change
 * together.
 */
package com.ss.android.application.app.notify.strategy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.app.GsonTypeAdapter;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

/**
 * 延迟显示 本地状态储存（SP）
 * isShowing 延时显示任务是否处于等待显示状态
 * pendingMessage 待显示的消息
 * screenOnTime 上次开屏的时间
 */
public class DelayShowStore extends MultiProcessSharedPrefModel {

    /**
     * Double-checked singleton. The volatile field lets threads that skip the lock see a fully
     * built instance.
     */
    private volatile static DelayShowStore sInstance = null;
    /**
     * Migration version reported to the base class; onMigrate acts only on this value.
     */
    private static final int VERSION_1 = 1;
    /**
     * 两次显示需要间隔10秒钟
     */
    public static final long DELAY_WINDOW_MS = TimeUnit.SECONDS.toMillis(10);

    /**
     * 上一次开屏的时间
     */
    public volatile LongPref screenOnTime = new LongPref("delay_show_screen_on_time", -1L);
    /**
     * 状态切换的时候：这个参数会跟随着 是否有消息待发送 参数一起改变
     */
    public volatile BooleanPref isShowing = new BooleanPref("notify_is_showing", false);
    /**
     * saveMessage sets this to true and discardMessage sets it to false. The receiver reads it
     * through isMessageSaved to decide whether there is a message to schedule or cancel.
     */
    public volatile BooleanPref messageSavedFlag = new BooleanPref("message_is_saved", false);

    /**
     * Holds the pending message as JSON and defaults to null when nothing has been saved. After a
     * discard it holds an empty DelayedMessage whose message is null, and matchesMessage treats
     * that as no match.
     */
    public volatile GsonPref<DelayedMessage> pendingMessage = new GsonPref<DelayedMessage>("key_message_delay_model", null, new GsonTypeAdapter() {
        @Override
        protected Object getTypeToken() {
            return createTypeToken();
        }

        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can parse
        // the stored JSON back into a DelayedMessage.
        protected TypeToken<DelayedMessage> createTypeToken() {
            return new TypeToken<DelayedMessage>() {
            };
        }
    });

    /**
     * 以下时间不要求持久化，随进程变化
     */
    public volatile long lastScreenOnMillis = -1L;

    /**
     * Stored record holding the parsed model, the raw message string it came from, and the time it
     * was received. The time is 0 when buildMessage did not stamp it.
     */
    public static class DelayedMessage {

        @SerializedName("message_model")
        public NotifyMessage model;
        @SerializedName("message")
        public String message;
        @SerializedName("message_receive_time")
        public long messageReceiveTime;
    }

    /**
     * Private, so getInstance is the only way to create the store, and the migration check runs
     * once per process before any caller reaches the prefs.
     */
    private DelayShowStore() {
        doMigrate();
    }

    public static DelayShowStore getInstance() {
        if (sInstance == null) {
            synchronized (DelayShowStore.class) {
                if (sInstance == null) {
                    sInstance = new DelayShowStore();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getPrefName() {
        return "message_model_delay_show";
    }

    @Override
    protected int getMigrationVersion() {
        return VERSION_1;
    }

    @Override
    protected void onMigrate(int version) {
        // Migration hook for VERSION_1. It wipes every key in this preference file, so the store
        // starts empty under this version. Any failure is reported and swallowed.
        if (version == VERSION_1) {
            // 清理旧数据
            try {
                SharedPreferences preferences = BaseApplication.getInstance().getSharedPreferences(getPrefName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Stores the message as pending and resets isShowing to false, so a new message waits for the
     * next screen-on before it is scheduled. A null message is ignored.
     */
    public void saveMessage(final DelayedMessage delayedMessage) {
        if (delayedMessage != null && pendingMessage != null) {
            bulk(new BulkEdit() {
                @Override
                public void run(BulkEditor editor) {
                    try {
                        pendingMessage.set(delayedMessage);
                        messageSavedFlag.set(true);
                        isShowing.set(false);

                        Logger.d("DELAY_TEST", "saveMessage == " + delayedMessage.message);
                    } catch (Throwable e) {
                        CrashReporter.logException(e);
                    }
                }
            });
        }
    }

    /**
     * Returns the stored record, or null if none was saved or reading it threw. After
     * discardMessage it returns an empty record rather than null.
     */
    public DelayedMessage getMessage() {
        DelayedMessage delayedMessage = null;
        if (pendingMessage != null) {
            try {
                delayedMessage = pendingMessage.get();
            } catch (Throwable e) {
                CrashReporter.logException(e);
            }
        }
        return delayedMessage;
    }

    /**
     * Replaces the pending message with an empty record and clears both flags in one bulk edit.
     * After this the receiver no longer treats the store as holding a message.
     */
    public void discardMessage() {
        if (pendingMessage != null) {
            bulk(new BulkEdit() {
                @Override
                public void run(BulkEditor editor) {
                    try {
                        pendingMessage.set(new DelayedMessage());
                        messageSavedFlag.set(false);
                        isShowing.set(false);
                    } catch (Throwable e) {
                        CrashReporter.logException(e);
                    }

                }
            });

            Logger.d("DELAY_TEST", "discardMessage");
        }
    }

    /**
     * On the main thread the check is posted to ThreadPools, so the stored JSON is read and
     * rewritten off the UI thread. On any other thread it runs inline.
     */
    public void discardMessageById(final long id) {
        if (pendingMessage == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            discardMessageByIdAsync(id);
        } else {
            discardIfIdMatches(id);
        }
    }

    /**
     * Discards only when the stored model's id equals the given id, which is type 1 in
     * matchesMessage.
     */
    private void discardIfIdMatches(long id) {
        if (pendingMessage != null && matchesMessage(id, 1)) {
            discardMessage();

            Logger.d("DELAY_TEST", "discardMessage == " + id);
        }
    }

    /**
     * Always runs on a pool thread, whatever thread the caller is on.
     */
    public void discardMessageByIdAsync(final long id) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                discardIfIdMatches(id);
            }
        });
    }

    /**
     * 按 groupId 丢弃待显示的消息
     */
    public void discardMessageByGroup(final long groupId) {
        if (pendingMessage == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            discardMessageByGroupAsync(groupId);
        } else {
            discardIfGroupMatches(groupId);
        }
    }

    /**
     * Same as discardIfIdMatches, but compares groupId, which is type 2 in matchesMessage.
     */
    private void discardIfGroupMatches(long groupId) {
        if (pendingMessage != null && matchesMessage(groupId, 2)) {
            discardMessage();

            Logger.d("DELAY_TEST", "discardMessage == " + groupId);
        }
    }

    public void discardMessageByGroupAsync(final long groupId) {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                discardIfGroupMatches(groupId);
            }
        });
    }

    /**
     * @return boolean 是否一致
     */
    public boolean matchesMessage(long id, int type) {
        // Type 1 compares the model id and type 2 the groupId; any other type returns false. A
        // record whose message string is null, such as the empty one left by discardMessage, never
        // matches. Example: if the stored model has id 42 and groupId 7, then matchesMessage(42,
        // 1) is true and matchesMessage(42, 2) is false.
        boolean isSame = false;
        DelayedMessage message = getMessage();

        switch (type) {
            case 1: // check id
                isSame = message != null && message.message != null && id == message.model.id;
                break;
            case 2: // check group id
                isSame = message != null && message.message != null && id == message.model.groupId;
                break;
            default:
                break;
        }
        return isSame;
    }

    public boolean isMessageSaved() {
        return messageSavedFlag.get();
    }

    /**
     * Synchronized on the store, which is the same monitor ScreenStateReceiver locks, so a save
     * cannot interleave with its check-and-schedule step. If either argument is null, nothing is
     * stored.
     */
    public synchronized void saveNotifyMessage(String messageStr, NotifyMessage messageModel) {
        // build
        DelayedMessage message = buildMessage(messageStr, messageModel);

        // store
        if (message != null) {
            saveMessage(message);
        }
    }

    /**
     * Returns null when either argument is null. A model marked as coming from the delayed-show
     * path gets a fresh record that is not stamped, so its messageReceiveTime stays 0. Any other
     * message gets the current time.
     */
    public DelayedMessage buildMessage(String messageStr, NotifyMessage messageModel) {
        DelayedMessage message = null;
        if (messageStr == null || messageModel == null) {
            return message;
        }

        message = new DelayedMessage();
        message.message = messageStr;
        message.model = messageModel;
        if (!messageModel.isFromDelayShow()) {
            message.messageReceiveTime = System.currentTimeMillis();
            Logger.d("DELAY_TEST", "modelWrapper.messageReceiveTime saved");
        }

        return message;
    }

    /**
     * 更新 屏幕状态->开屏时间 & 延迟显示中
     * id == -100 时不更新开屏时间
     */
    public synchronized void updateScreenOnState(final long id, final boolean showing) {
        // The id parameter carries a time. The receiver passes the current millis when it
        // schedules the job and -1 on screen off, which makes screenOnTime.get() > 0 fail until
        // the next schedule. Passing -100 updates only isShowing.
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor editor) {
                try {
                    if (id != -100) {
                        screenOnTime.setBulk(id, editor); // value -> time
                    }
                    isShowing.setBulk(showing, editor);
                } catch (Throwable e) {
                    CrashReporter.logException(e);
                }
            }
        });
    }
}
