/*
 * Process-wide holder for one MediaAttachmentList of video attachments, created on first
 * getInstance under a class lock. addAttachment appends non-null items to that list,
 * getAttachments recreates the list if it is ever null, and clearAttachments empties its video
 * entries through clearVideo.
 */
package com.ss.android.media;

import com.ss.android.media.model.MediaAttachmentList;
import com.ss.android.media.model.VideoAttachment;

public class MediaAttachmentManager {
    private static final String TAG = MediaAttachmentManager.class.getSimpleName();
    private static MediaAttachmentManager instance;
    private MediaAttachmentList attachments;

    private MediaAttachmentManager() {
        attachments = new MediaAttachmentList();
    }

    public static synchronized MediaAttachmentManager getInstance() {
        if (instance == null) {
            instance = new MediaAttachmentManager();
        }
        return instance;
    }

    public void clearAttachments() {
        if (attachments != null) {
            attachments.clearVideo();
        }
    }

    public void addAttachment(VideoAttachment videoAttachment) {
        if (videoAttachment != null) {
            MediaAttachmentList mediaAttachmentList = getAttachments();
            // Appends to the list returned by getMediaAttachments with no duplicate check, so
            // adding the same attachment twice stores it twice.
            mediaAttachmentList.getMediaAttachments().add(videoAttachment);
        }
    }

    public MediaAttachmentList getAttachments() {
        if (attachments == null) {
            attachments = new MediaAttachmentList();
        }
        return attachments;
    }
}
