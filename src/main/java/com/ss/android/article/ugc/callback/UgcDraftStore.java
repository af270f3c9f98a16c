/*
 * Storage contract for one string draft: read, save, clear, enable toggle.
 */
package com.ss.android.article.ugc.callback;

public interface UgcDraftStore {

    String getDraft();

    void saveDraft(String draft);

    boolean setDraftEnabled(boolean enabled);

    void clearDraft();

}
