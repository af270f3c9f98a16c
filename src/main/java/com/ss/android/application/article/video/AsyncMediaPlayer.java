/*
 * Wraps an IMediaPlayer so that each control call becomes a numbered message on a private
 * HandlerThread, and each player callback is re-posted to the main thread. The constructor starts
 * that thread and queues player creation first. Because one queue serves every operation, later
 * calls find the player built and run in the order they were made. Getters instead read the player
 * directly on the caller's thread and return a default (0, false, null or -1) until creation has
 * run. An inner dispatcher is registered for all seven callback kinds and forwards each event to
 * whichever outside listener field is set when the main thread runs it. Release clears those
 * fields and ends by quitting the worker thread.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.utils.player.CacheKeyPlayer;
import com.ss.android.utils.kit.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * IMediaPlayer的异步包装类，内部帮助处理IMediaPlayer的方法和OnXXXListener的线程切换:
 * <ul>
 * <li>IMediaPlayer的方法调用放入子线程执行
 * <li>IMediaPlayer的OnXXXListener方法放入主线程执行
 * </ul>
 */
public class AsyncMediaPlayer implements PlayerErrorSource, WeakHandler.IHandler, CacheKeyPlayer, IMediaPlayer {

    private static final String TAG = "MediaPlayerAsyncWrapper";
    /**
     * Message codes. Each queued public call maps to one of these, and handleMsg switches on them
     * to make the matching call on the real player on the worker thread.
     */
    private static final int OP_CREATE_PLAYER = 0;
    private static final int OP_SET_DISPLAY = 1;
    private static final int OP_PREPARE = 2;
    private static final int OP_SET_DATA_SOURCE = 4;
    private static final int OP_SET_SURFACE = 5;
    private static final int OP_START = 6;
    private static final int OP_PAUSE = 7;
    private static final int OP_STOP = 8;
    private static final int OP_RESET = 9;
    private static final int OP_RELEASE = 10;
    private static final int OP_SET_SCREENONWHILEPLAYING = 11;
    private static final int OP_SEEK_TO = 12;
    private static final int OP_SET_VOLUME = 13;
    private static final int OP_SET_LOG_ENABLED = 14;
    private static final int OP_SET_AUDIO_STREAM_TYPE = 15;
    private static final int OP_SET_KEEP_IN_BACKGROUND = 16;
    private static final int OP_SET_LOOPING = 17;
    private static final int OP_SET_CACHE_KEY = 18;
    private static final int OP_MUTE = 19;

    /**
     * Built on the worker thread by OP_CREATE_PLAYER and stays null until that message has run;
     * the getters read it from whatever thread calls them.
     */
    private IMediaPlayer player = null;
    /**
     * The single object registered as every listener on the real player; it moves each event to
     * the main thread.
     */
    private ListenerDispatcher listenerDispatcher = null;

    /**
     * Bound to handlerThread's looper with this object as the message target, so queued ops reach
     * handleMsg on the worker thread.
     */
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * Outside listeners, stored on the caller's thread and read only when a dispatched event runs
     * on the main thread; a null field means that event is dropped.
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener;
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private Context context;

    /**
     * The thread must be started before its looper is fetched for the handler. The decode value is
     * boxed so handleMsg can tell it apart from a missing argument.
     */
    public AsyncMediaPlayer(Context context, int decode) {
        this.context = context;
        handlerThread = new HandlerThread("MediaPlayerAsync");
        handlerThread.start();
        handler = new WeakHandler(handlerThread.getLooper(), this);
        listenerDispatcher = new ListenerDispatcher();
        sendMessage(OP_CREATE_PLAYER, Integer.valueOf(decode));
    }

    /**
     * Overridable creation hook; the default asks PlayerFactory and keeps only the holder's
     * player, dropping the recorded type.
     */
    protected PlayerHolder createPlayer(int decode) {
        return PlayerFactory.getInstance().createPlayer(context, decode);
    }

    /**
     * Registers the dispatcher for every callback kind. A null player or dispatcher throws in
     * debug builds and is silently skipped otherwise.
     */
    private void attachListeners(IMediaPlayer mp) {
        if (mp == null || listenerDispatcher == null) {
            if (Logger.isDebug()) {
                throw new IllegalStateException("mp or ListenerHolder must not be NULL");
            }
            return;
        }
        mp.setOnPreparedListener(listenerDispatcher);
        mp.setOnBufferingUpdateListener(listenerDispatcher);
        mp.setOnCompletionListener(listenerDispatcher);
        mp.setOnSeekCompleteListener(listenerDispatcher);
        mp.setOnVideoSizeChangedListener(listenerDispatcher);
        mp.setOnErrorListener(listenerDispatcher);
        mp.setOnInfoListener(listenerDispatcher);
    }

    /**
     * Drops only the outside listeners. The dispatcher stays registered on the real player, so
     * events still arrive but find null fields and do nothing.
     */
    private void clearListeners() {
        preparedListener = null;
        bufferingListener = null;
        completionListener = null;
        seekCompleteListener = null;
        videoSizeListener = null;
        errorListener = null;

        infoListener = null;
    }

    @Override
    public void setCacheKey(String cacheKey) {
        sendMessage(OP_SET_CACHE_KEY, cacheKey);
    }

    @Override
    public Exception getException() {
        // instanceof is also false for a null player, so before creation this returns null.
        if (player instanceof PlayerErrorSource) {
            return ((PlayerErrorSource) player).getException();
        }
        return null;
    }

    @Override
    public int getBufferingType() {
        // -1 means no player exists yet.
        if (player != null) return player.getBufferingType();

        return -1;
    }

    @Override
    public void setWakeMode(Context context, int mode) {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        sendMessage(OP_SET_DISPLAY, sh);
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> map) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
    }

    @Override
    public void setDataSource(FileDescriptor fd) throws IOException, IllegalArgumentException, IllegalStateException {
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        // Queued, so the path reaches the player only after every earlier queued call, creation
        // included.
        sendMessage(OP_SET_DATA_SOURCE, path);
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
    }

    @Override
    public String getDataSource() {
        return null;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Returns at once; the outcome arrives later through the prepared or error listener on the
        // main thread.
        sendMessage(OP_PREPARE, null);
    }

    @Override
    public void start() throws IllegalStateException {
        sendMessage(OP_START, null);
    }

    @Override
    public void stop() throws IllegalStateException {
        sendMessage(OP_STOP, null);
    }

    @Override
    public void pause() throws IllegalStateException {
        sendMessage(OP_PAUSE, null);
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        sendMessage(OP_SET_SCREENONWHILEPLAYING, Boolean.valueOf(screenOn));
    }

    @Override
    public int getVideoWidth() {
        // Read straight from the player rather than through the queue, so it reflects only the ops
        // the worker has already run.
        return player != null ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    @Override
    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        // Boxed as Long to match the cast in handleMsg's OP_SEEK_TO branch.
        sendMessage(OP_SEEK_TO, Long.valueOf(msec));
    }

    @Override
    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    @Override
    public void release() {
        // Listeners are cleared first, so an event already posted to the main thread finds a null
        // field and does not reach the caller after release.
        clearListeners();
        if (handler != null) {
            try {
                // Discards every op still waiting in the queue, so release runs next instead of
                // after stale starts or seeks.
                handler.removeCallbacksAndMessages(null);
                sendMessage(OP_RELEASE, null);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void reset() {
        sendMessage(OP_RESET, null);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Both channels travel in one Pair; handleMsg checks the type before unpacking.
        sendMessage(OP_SET_VOLUME, new Pair(Float.valueOf(leftVolume), Float.valueOf(rightVolume)));
    }

    @Override
    public void setMute(boolean mute) {
        sendMessage(OP_MUTE, Boolean.valueOf(mute));
    }

    @Override
    public int getAudioSessionId() {
        return player != null ? player.getAudioSessionId() : 0;
    }

    @Override
    public MediaInfo getMediaInfo() {
        return player != null ? player.getMediaInfo() : null;
    }

    @Override
    public void setLogEnabled(boolean enable) {
        sendMessage(OP_SET_LOG_ENABLED, Boolean.valueOf(enable));
    }

    @Override
    public boolean isPlayable() {
        return player != null ? player.isPlayable() : false;
    }

    /**
     * Emits one dummy value and observes it on the main-thread scheduler, which runs the runnable
     * on the main thread; the emitted value is ignored.
     */
    private void postToMainThread(Runnable runnable) {
        Observable.just(Integer.valueOf(1))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer n) {
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        // The listener setters write the field directly without queuing, so a change applies to
        // the next event the main thread delivers.
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener listener) {
        this.seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        sendMessage(OP_SET_AUDIO_STREAM_TYPE, Integer.valueOf(streamtype));
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
        sendMessage(OP_SET_KEEP_IN_BACKGROUND, Boolean.valueOf(keepInBackground));
    }

    @Override
    public int getVideoSarNum() {
        return player != null ? player.getVideoSarNum() : 0;
    }

    @Override
    public int getVideoSarDen() {
        return player != null ? player.getVideoSarDen() : 0;
    }

    @Override
    public void setLooping(boolean looping) {
        sendMessage(OP_SET_LOOPING, Boolean.valueOf(looping));

    }

    @Override
    public boolean isLooping() {
        return player != null ? player.isLooping() : false;
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    @Override
    public void setSurface(Surface surface) {
        sendMessage(OP_SET_SURFACE, surface);
    }

    /**
     * Runs on the worker thread, one message at a time. Any Exception thrown here, whether by the
     * player or by a cast of a wrong argument type, is caught at the bottom and only logged in
     * debug builds, so callers of the public methods never see it.
     */
    @Override
    public void handleMsg(Message msg) {
        try {
            Logger.d(TAG, "handle op code " + msg.what);

            switch (msg.what) {
                case OP_CREATE_PLAYER:
                    /* init player */
                    int decode = -1;
                    // A missing or non-Integer argument falls back to decode 1.
                    if (msg.obj instanceof Integer) {
                        decode = (Integer) msg.obj;
                    } else {
                        decode = 1;
                    }
                    // If the native library for the requested decoder cannot be linked, creation
                    // is retried once with decode 0.
                    try {
                        player = createPlayer(decode).player;
                    } catch (UnsatisfiedLinkError ule) {
                        player = createPlayer(0).player;
                    }
                    // Listeners are attached right after creation and before any later queued op
                    // such as prepare, so the player's first events already reach the dispatcher.
                    attachListeners(player);
                    break;
                case OP_SET_DISPLAY:
                    if (player != null) {
                        player.setDisplay((SurfaceHolder) msg.obj);
                    }
                    break;
                case OP_PREPARE:
                    if (player != null) {
                        player.prepareAsync();
                    }
                    break;
                case OP_SET_DATA_SOURCE:
                    if (player != null) {
                        player.setDataSource((String) msg.obj);
                    }
                    break;
                case OP_SET_SURFACE:
                    if (player != null) {
                        player.setSurface((Surface) msg.obj);
                    }
                    break;
                case OP_START:
                    if (player != null) {
                        player.start();
                    }
                    break;
                case OP_PAUSE:
                    if (player != null) {
                        player.pause();
                    }
                    break;
                case OP_STOP:
                    if (player != null) {
                        player.stop();
                    }
                    break;
                case OP_RESET:
                    if (player != null) {
                        player.reset();
                    }
                    break;
                case OP_RELEASE:
                    Logger.d(TAG, "OP_CODE_RELEASE");
                    if (player != null) {
                        player.release();
                    }
                    // Quitting the looper stops the queue, so no op sent after release reaches
                    // handleMsg.
                    if (handler != null && handler.getLooper() != null) {
                        try {
                            handler.getLooper().quit();
                        } catch (Exception ex) {
                        }
                    }
                    if (handlerThread != null) {
                        // The field is cleared before the interrupt, and anything thrown by
                        // interrupt is only logged.
                        Thread tmp = handlerThread;
                        handlerThread = null;
                        try {
                            tmp.interrupt();
                        } catch (Throwable t) {
                            Logger.d(TAG, "Handler Thread interrupted");
                        }

                    }
                    break;
                case OP_SET_SCREENONWHILEPLAYING:
                    if (player != null) {
                        player.setScreenOnWhilePlaying((Boolean) msg.obj);
                    }
                    break;
                case OP_SET_KEEP_IN_BACKGROUND:
                    if (player != null) {
                        player.setKeepInBackground((Boolean) msg.obj);
                    }
                    break;

                case OP_SEEK_TO:
                    if (player != null) {
                        player.seekTo((Long) msg.obj);
                    }
                    break;
                case OP_SET_VOLUME:
                    // The Pair check skips a malformed argument instead of throwing.
                    if (player != null && msg.obj instanceof Pair) {
                        Pair<Float, Float> args = (Pair<Float, Float>) msg.obj;
                        player.setVolume(args.first, args.second);
                    }
                    break;
                case OP_SET_LOG_ENABLED:
                    if (player != null) {
                        player.setLogEnabled((Boolean) msg.obj);
                    }
                    break;
                case OP_SET_AUDIO_STREAM_TYPE:
                    if (player != null) {
                        player.setAudioStreamType((Integer) msg.obj);
                    }
                    break;
                case OP_SET_LOOPING:
                    if (player != null) {
                        player.setLooping((Boolean) msg.obj);
                    }
                    break;
                case OP_SET_CACHE_KEY:
                    // instanceof also covers the null check for a player not yet created.
                    if (player instanceof CacheKeyPlayer) {
                        ((CacheKeyPlayer) player).setCacheKey((String) msg.obj);
                    }
                    break;
                case OP_MUTE:
                    if (player != null && msg.obj instanceof Boolean) {
                        player.setMute((Boolean) msg.obj);
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                Logger.e(TAG, String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * obtainMessage takes a pooled Message holding the code and argument, and sendToTarget appends
     * it to the worker queue. A null handler throws in debug builds and drops the call otherwise.
     */
    private void sendMessage(int code, Object mObj) {
        if (handler == null) {
            if (Logger.isDebug()) {
                throw new IllegalStateException("OpHandler must not be NULL");
            }
            return;
        }

        Message msg = handler.obtainMessage(code, mObj);
        msg.sendToTarget();
    }

    /**
     * 监听IMediaPlayer回调，一般运行在子线程，在主线程中调用真正的监听接口
     */
    private class ListenerDispatcher implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {

        /**
         * Each callback captures its arguments as finals and looks up the listener inside the
         * runnable, so it uses whichever listener is current when the main thread runs it.
         */
        @Override
        public void onBufferingUpdate(final IMediaPlayer player, final int percent) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingUpdate(player, percent);
                    }
                }
            });

        }

        @Override
        public void onCompletion(final IMediaPlayer player) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (completionListener != null) {
                        completionListener.onCompletion(player);
                    }
                }
            });
        }

        @Override
        public boolean onError(final IMediaPlayer player, final int what, final int extra) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(player, what, extra);
                    }
                }
            });

            // Returns false to the real player at once, because the outside error listener runs
            // later on the main thread and its answer cannot be passed back.
            return false;
        }

        @Override
        public boolean onInfo(final IMediaPlayer player, final int what, final int extra) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(player, what, extra);
                    }
                }
            });

            // Returns false for the same reason as onError: the outside listener's answer comes
            // too late to return.
            return false;
        }

        @Override
        public void onPrepared(final IMediaPlayer player) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (preparedListener != null) {
                        preparedListener.onPrepared(player);
                    }
                }
            });

        }

        @Override
        public void onSeekComplete(final IMediaPlayer player) {
            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(player);
                    }
                }
            });
        }

        @Override
        public void onVideoSizeChanged(final IMediaPlayer player, final int width, final int height, final int sarNum, final int sarDen) {

            postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (videoSizeListener != null) {
                        videoSizeListener.onVideoSizeChanged(player, width, height, sarNum, sarDen);
                    }
                }
            });
        }
    }

}
