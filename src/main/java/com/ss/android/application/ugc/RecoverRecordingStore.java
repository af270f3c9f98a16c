/*
 * Stores the recovery draft in the shared publish state and uses a discarded flag to block saves
 * after a clear. clearDraft empties the stored info and sets the flag, saveDraft writes only while
 * the flag is unset, and setDraftEnabled(true) resets it.
 */
package com.ss.android.application.ugc;

import android.text.TextUtils;

import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.callback.UgcDraftStore;
import com.ss.android.article.ugc.callback.UgcPublishState;
import com.ss.android.utils.kit.Logger;

public class RecoverRecordingStore implements UgcDraftStore {

    private boolean discarded;

    @Override
    public boolean setDraftEnabled(boolean enabled) {
        if (enabled) {
            discarded = false;
        }
        UgcPublishState state = UgcComponents.getInstance().getPublishState();
        // True only when publish state exists and its recover info is non-null and non-empty; the
        // enabled argument does not affect the answer.
        return state != null && !TextUtils.isEmpty(state.getRecoverRecordingInfo());
    }

    @Override
    public String getDraft() {
        UgcPublishState state = UgcComponents.getInstance().getPublishState();
        return state != null ? state.getRecoverRecordingInfo() : null;
    }

    @Override
    public void clearDraft() {
        Logger.d("recoverRecording", "clearRecoverRecordingInfo");
        UgcPublishState state = UgcComponents.getInstance().getPublishState();
        if (state != null) {
            // Writes an empty string rather than null, so setDraftEnabled then reports no draft.
            state.setRecoverRecordingInfo("");
        }
        discarded = true;
    }

    @Override
    public void saveDraft(String draft) {
        Logger.d("recoverRecording", "setPossibleRecoverInfo 1");
        if (!discarded) {
            Logger.d("recoverRecording", "setPossibleRecoverInfo 2");
            UgcComponents.getInstance().getPublishState().setRecoverRecordingInfo(draft);
        }
    }
}
