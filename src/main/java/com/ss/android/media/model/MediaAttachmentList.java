package com.ss.android.media.model;

import com.ss.android.media.base.common.Attachment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The attachments picked for one post, passed between pages as a Serializable extra.
 */
public class MediaAttachmentList implements Serializable {
    private static final long serialVersionUID = 1L;

    private final ArrayList<Attachment> mediaAttachments = new ArrayList<>();

    public List<Attachment> getMediaAttachments() {
        return mediaAttachments;
    }

    /**
     * Drops the video attachments and keeps any other kind.
     */
    public void clearVideo() {
        Iterator<Attachment> it = mediaAttachments.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof VideoAttachment) {
                it.remove();
            }
        }
    }

    public int size() {
        return mediaAttachments.size();
    }
}
