package com.ss.android.article.ugc.callback;

/**
 * The shared instance is read through UgcComponentRegistry.getPublishState.
 */
public interface UgcPublishState {

    void setProgress(int progress);

    void setMessage(String msg);

    void setPublishing(boolean isPublishing);

    boolean isPublishing();

    void setMaxProgress(int max);

    void setCanceled(boolean canceled);

    boolean isCanceled();

    void reset();

    void setState(int state);

    void setFinished(boolean finished);

    int getRetryCount();

    void setFailed(boolean failed);

    void setPaused(boolean paused);

    boolean isPaused();

    int getMaxRetries();

    void setVisible(boolean visible);

    void setReady(boolean isReady);

    boolean isReady();

    String getMessage();

    boolean isFailed();

    boolean isVisible();

    boolean isFinished();

    int getProgress();

    /**
     * There is no matching setter here, unlike progress and max retries.
     */
    int getMaxProgress();

    int getState();

    String getStatusText();

}
