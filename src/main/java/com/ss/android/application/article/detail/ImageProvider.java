/*
 * A ContentProvider used only for reads: openFile turns the URI's url query parameter into a local
 * file through ImageLoader.downloadFile, waiting for the first result, and returns it read-only.
 * Before returning or throwing, it tells every registered Listener whether the image loaded, with
 * the index, the url and the group id parsed from the path. Listeners sit in a static list shared
 * by all instances, so pages register with addListener and must call removeListener themselves.
 * The other provider operations return null or 0.
 */
package com.ss.android.application.article.detail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ss.android.application.app.glide.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves the images of a detail page to its web view. A page asks for
 * content://AUTHORITY/GROUP_ID/INDEX?url=IMAGE_URL; the image is downloaded through the image
 * loader's cache and handed over as a file, and the pages listening hear whether it loaded.
 */
public class ImageProvider extends ContentProvider {
    public static final String EVENT_IMAGE_LOADED = "image_load_success";
    public static final String EVENT_IMAGE_FAILED = "image_load_fail";

    /**
     * Iteration works on a snapshot of the list, so adding or removing a listener during a
     * notification does not throw.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        // Null and duplicate listeners are ignored, so registering twice still gives one
        // notification per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private static void notifyListeners(String what, Map<String, Object> payload, long groupId) {
        for (Listener listener : listeners) {
            // Listeners run on whatever thread called openFile.
            listener.onImageEvent(what, payload, groupId);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        String url = uri.getQueryParameter("url");
        // Defaults used when the path is short or not numeric. Example: path 123/abc gives groupId
        // 123 and index -1, since the second parse fails after the first succeeded.
        long groupId = 0;
        int index = -1;
        try {
            if (segments.size() > 0) {
                groupId = Long.parseLong(segments.get(0));
            }
            if (segments.size() > 1) {
                index = Integer.parseInt(segments.get(1));
            }
        } catch (NumberFormatException ignored) {
        }
        Map<String, Object> payload = new HashMap<>();
        payload.put("index", index);
        payload.put("url", url);
        File file = null;
        // A missing url or context skips the download and goes straight to the failure path.
        if (url != null && getContext() != null) {
            try {
                // toBlocking().first() waits for the first file emitted; any exception becomes a
                // null file, and so a failure.
                file = ImageLoader.downloadFile(getContext(), url).toBlocking().first();
            } catch (Exception ignored) {
                file = null;
            }
        }
        // A file that no longer exists counts as a failure too; listeners hear of it before the
        // FileNotFoundException reaches the caller.
        if (file == null || !file.exists()) {
            notifyListeners(EVENT_IMAGE_FAILED, payload, groupId);
            throw new FileNotFoundException(uri.toString());
        }
        notifyListeners(EVENT_IMAGE_LOADED, payload, groupId);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same generic image type.
        return "image/*";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Hears the image events of the pages; groupId names the page.
     */
    public interface Listener {
        void onImageEvent(String what, Map<String, Object> payload, long groupId);
    }
}
