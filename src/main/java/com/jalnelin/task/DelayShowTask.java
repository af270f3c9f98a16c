/*
 * Runs one pass of the delayed-show check. On the background scheduler it reads the single stored
 * delayed message and keeps it only if shouldDelayShow says its window is still open. The message
 * is then handed to the main thread, where it is shown through MessageShowHandler marked as a
 * delayed show. Errors on either side are logged and not rethrown.
 */
package com.jalnelin.task;

import android.content.Context;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.notify.MessageHandler;
import com.ss.android.application.app.notify.NotifyMessage;
import com.ss.android.application.app.notify.MessageShowHandler;
import com.ss.android.application.app.notify.strategy.DelayShowStore;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Delays the display of push notify messages.
 * A stored message is shown only while its delay timeout has not passed;
 * an expired message is discarded.
 *
 * @see DelayShowStore
 */
public class DelayShowTask {
    private static final String TAG = "DELAY_TEST";


    /**
     * The context is captured here and used later on the main thread when the message is shown.
     */
    public static void executeJob(final Context context) {
        Observable.create(new Observable.OnSubscribe<DelayShowStore.DelayedMessage>() {
            @Override
            public void call(Subscriber<? super DelayShowStore.DelayedMessage> subscriber) {
                try {
                    Logger.d(TAG, "Start tryNotifyDelayShow");
                    DelayShowStore.DelayedMessage message = DelayShowStore.getInstance().getMessage();
                    // At most one message is emitted; when the check fails, the stream completes
                    // empty and nothing is shown.
                    if (shouldDelayShow(message)) {
                        subscriber.onNext(message);
                    }
                    subscriber.onCompleted();
                } catch (Throwable e) {
                    // onError takes the place of onCompleted here, so the main-thread subscriber
                    // only logs the failure.
                    subscriber.onError(e);
                    Logger.e(TAG, "DelayShowTask executeJob Error " + e);
                }
            }
        })
        .subscribeOn(ThreadPools.backgroundScheduler())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<DelayShowStore.DelayedMessage>() {
            @Override
            public void onCompleted() {
                Logger.i(TAG, "DelayShowTask onCompleted ");
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(TAG, "DelayShowTask onError " + e);
            }

            @Override
            public void onNext(DelayShowStore.DelayedMessage message) {
                if (message != null) {
                    try {
                        NotifyMessage notifyMessage = message.model;
                        String rawMessage = message.message;
                        // The extra tells the show path that this is a delayed show, and whether
                        // the message first came from a local pull.
                        MessageHandler.MessageExtra extra = new MessageHandler.MessageExtra();
                        extra.mFromLocalPull = notifyMessage.isFromLocalPull();
                        extra.mFromDelayShow = true;
                        MessageShowHandler.showMessageWithExtras(context, rawMessage, AppCore.getInstance(), extra);

                        Logger.d(TAG, "onReceiveFromDelayShow handleMessage " + rawMessage);
                    } catch (Throwable e) {
                        Logger.e(TAG, "DelayShowTask handleMessage Error " + e);
                    }
                }
            }
        });
    }


    /**
     * Returns true only for a stored message whose model has a non-zero delayShowStrategyType and
     * whose delayShowTimeout, in seconds, has not yet elapsed since messageReceiveTime, in
     * milliseconds. Example: with a timeout of 600 and receipt 100000 ms ago, 100000 < 600000
     * gives true. With receipt 700000 ms ago the limit of 600000 is reached, so the store discards
     * its message and false is returned. Null input, a null model or strategy type 0 also give
     * false without discarding anything.
     */
    public static boolean shouldDelayShow(DelayShowStore.DelayedMessage storedMessage) {
        boolean result = false;
        if (storedMessage != null) {
            NotifyMessage message = storedMessage.model;
            if (message != null && message.delayShowStrategyType != 0) {
                //判断时间间隔
                long messageReceiveTime = storedMessage.messageReceiveTime;

                if (System.currentTimeMillis() - messageReceiveTime >= TimeUnit.SECONDS.toMillis(message.delayShowTimeout)) {
                    Logger.d(TAG, "Delay Show Message TimeOut ");

                    //超时则把该消息丢弃
                    DelayShowStore.getInstance().discardMessage();
                } else {
                    result = true;
                }
            }
        }

        return result;
    }
}
