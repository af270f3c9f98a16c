/*
 * Setter contract through which the app registers its UGC callback implementations. UgcComponents
 * implements it, and publish state is the only component that can be read back through this
 * interface.
 */
package com.ss.android.article.ugc.callback;

/**
 * 用于应用注册监听器，根据需求设定。
 */

public interface UgcComponentRegistry {

    /**
     * 设置运行时的事件监听器
     *
     * @param eventReporter 应用的事件监听器
     */
    void setEventReporter(UgcEventReporter eventReporter);

    void setErrorMapper(UgcErrorMapper errorMapper);

    void setActivityLauncher(UgcActivityLauncher launcher);

    void setUrlResolver(UgcUrlResolver resolver);

    void setDraftStore(UgcDraftStore draftStore);

    void setEventLogger(UgcEventLogger eventLogger);

    void setPublishState(UgcPublishState publishState);

    void setFragmentHost(UgcFragmentHost fragmentHost);

    UgcPublishState getPublishState();
}
