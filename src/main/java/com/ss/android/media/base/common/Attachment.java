package com.ss.android.media.base.common;

import java.io.Serializable;

/**
 * One media item picked or made by the user. createType says how it came to be, e.g. "shooting"
 * or "localfile".
 */
public abstract class Attachment implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String createType;

    public void setCreateType(String createType) {
        this.createType = createType;
    }
}
