/*
 * Stores answer drafts as text files in the app cache, with one directory per user and draft key
 * under a wenda folder, and creates timestamped image files in the same directory. saveDraft
 * writes on an AsyncTask and reports start and finish to a DraftListener, while readDraft reads
 * synchronously on the caller's thread. Before each write, the task keeps the current user's draft
 * directories bounded by deleting the least recently modified one. getDraftDir creates directories
 * on demand and returns null when no cache path was found; the read, delete, image and save paths
 * all treat that as having no storage.
 */
package com.ss.android.wenda.editor.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.common.utility.DebugUtils;
import com.bytedance.common.utility.StringUtils2;
import com.bytedance.common.utility.io.FileHelper;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.common.storage.StorageUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class AnswerDraftHelper
{
    private DraftListener listener;
    /**
     * Null when the cache directory path is empty. getDraftDir then logs a warning and returns
     * null, so nothing is read or written.
     */
    private String cacheRoot;

    public AnswerDraftHelper(DraftListener listener)
    {
        this.listener = listener;
        String path = StorageUtils.getCacheDirPath(BaseApplication.getInstance());
        if (!StringUtils2.isEmpty(path))
            cacheRoot = path + "/wenda/";
    }

    public void setListener(DraftListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns at once. onSaveStart fires on this thread before the background write, and
     * onSaveFinished fires with the result after it.
     */
    public void saveDraft(String draftKey, String draft)
    {
        new SaveDraftTask(draftKey).execute(draft);
    }

    /**
     * Returns null if there is no cache root or an I/O error occurs. For a key with no saved text
     * it returns an empty string, because getDraftFile creates an empty file when none exists.
     */
    public String readDraft(String draftKey)
    {
        String draft = null;
        File draftDir = getDraftDir(draftKey);
        if (draftDir != null)
        {
            File draftFile = getDraftFile(draftDir, draftKey);
            if (draftFile != null)
            {
                FileReader fileReader;
                char cbuf[];
                try
                {
                    StringBuilder sb = new StringBuilder();
                    fileReader = new FileReader(draftFile);
                    cbuf = new char[1024];
                    // Reads 1024 characters at a time until read returns -1 at end of file,
                    // appending only the count actually read each time.
                    int count = fileReader.read(cbuf);
                    for (; count > 0; count = fileReader.read(cbuf))
                        sb.append(cbuf, 0, count);

                    fileReader.close();
                    draft = sb.toString();
                } catch (FileNotFoundException e)
                {
                } catch (IOException e)
                {
                }
            }
        }
        return draft;
    }

    public void deleteDraft(String draftKey)
    {
        File draftDir = getDraftDir(draftKey);
        // Passes the whole draft directory, which also holds any images from createImageFile, to
        // FileHelper.deleteFile.
        if (draftDir != null)
            FileHelper.deleteFile(draftDir.getPath());
    }

    public File createImageFile(String draftKey)
    {
        File imageFile = null;
        File cacheDir = getDraftDir(draftKey);
        if(cacheDir != null)
        {
            // The name is IMG_ plus a yyyyMMdd_HHmmss timestamp plus .jpg, so the resolution is
            // one second. Two calls within the same second get the same name, and the existing
            // file is returned instead of a new one.
            String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
            String imageFileName = TextUtils.concat(new CharSequence[] {
                "IMG_", timestamp, ".jpg"
            }).toString();
            imageFile = new File(cacheDir, imageFileName);
            if(!imageFile.exists())
                try
                {
                    //noinspection ResultOfMethodCallIgnored
                    imageFile.createNewFile();
                } catch(IOException exception)
                {
                    // A null return means the file could not be created.
                    imageFile = null;
                }
        }
        return imageFile;
    }

    private File getDraftDir(String draftKey)
    {
        File cacheDir;
        if(StringUtils2.isEmpty(cacheRoot))
        {
            DebugUtils.warn("AnswerDraftHelper", "cache dir path is empty");
            cacheDir = null;
        } else
        {
            // The path joins cacheRoot, the user id and the draft key with separators, so drafts
            // are kept apart per account. The mkdirs result is not checked, so the returned File
            // may not exist.
            String userId = String.valueOf(SocialAccountManager.getInstance().getUserId());
            String cachePath = (new StringBuilder()).append(cacheRoot).append(File.separator).append(userId).append(File.separator).append(draftKey).append(File.separator).toString();
            cacheDir = new File(cachePath);
            if(!cacheDir.exists())
                //noinspection ResultOfMethodCallIgnored
                cacheDir.mkdirs();
        }
        return cacheDir;
    }

    private File getDraftFile(File cacheDir, String draftKey)
    {
        // The draft text lives in a file named after the key, inside the key's own directory, so
        // the directory and the file share a name.
        File cacheFile = new File(cacheDir, draftKey);
        try
        {
            if(!cacheFile.exists())
                //noinspection ResultOfMethodCallIgnored
                cacheFile.createNewFile();
        } catch(IOException e)
        {
            cacheFile = null;
        }
        return cacheFile;
    }

    /**
     * Inner class, so it reads the helper's current listener and cacheRoot. The listener is looked
     * up each time a callback runs, so setListener also affects tasks already started.
     */
    public class SaveDraftTask extends AsyncTask<String, Integer, Boolean>
    {

        private final String draftKey;

        public SaveDraftTask(String draftKey)
        {
            this.draftKey = draftKey;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(listener != null)
                listener.onSaveStart(draftKey);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            // params[0] is the draft text passed to execute.
            return writeDraft(params);
        }

        protected Boolean writeDraft(String... params)
        {
            Boolean result = false;
            if(StringUtils2.isEmpty(cacheRoot))
                result = false;
            else
            {
                File dir = getDraftDir(draftKey);
                if(dir == null)
                    result = false;
                else
                {
                    if(dir.exists())
                    {
                        // The parent is the per-user directory, and each entry in it is one draft
                        // key's directory, including the one just created for this key.
                        File parent = dir.getParentFile();
                        File allCache[] = parent.listFiles();
                        int cacheCount = allCache.length;
                        // keep at most ten drafts: drop the oldest one
                        if(cacheCount > 10)
                        {
                            // Sorts newest first, so the last element is the least recently
                            // modified entry; if that is the directory being saved to, the one
                            // before it is deleted instead. Only one entry is removed per save, so
                            // 11 entries drop to 10.
                            Arrays.sort(allCache, new Comparator() {

                                @Override
                                public int compare(Object o1, Object o2)
                                {
                                    return compareByModified((File)o1, (File)o2);
                                }

                                public int compareByModified(File o1, File o2)
                                {
                                    long m1 = o1.lastModified();
                                    long m2 = o2.lastModified();
                                    return m1 > m2 ? -1 : (m1 < m2 ? 1 : 0);
                                }
                            });
                            File oldest = allCache[cacheCount - 1];
                            if(oldest.getName().equals(dir.getName()))
                                oldest = allCache[cacheCount - 2];
                            FileHelper.deleteFile(oldest.getAbsolutePath());
                        }
                    }
                    FileWriter fileWriter = null;
                    File draftFile;
                    try
                    {
                        draftFile = getDraftFile(dir, draftKey);
                        if(draftFile != null)
                        {
                            // FileWriter truncates the file, so the new text replaces the previous
                            // draft.
                            fileWriter = new FileWriter(draftFile);
                            fileWriter.write(params[0]);
                            fileWriter.flush();
                            // result stays false if the draft file could not be created or the
                            // write throws.
                            result = true;
                        }
                    } catch(IOException e)
                    {
                    } finally
                    {
                        // The writer is closed on every path. A failure while closing is ignored
                        // and does not change result.
                        try
                        {
                            if(fileWriter != null)
                                fileWriter.close();
                        } catch(IOException e) { }
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess)
        {
            // Runs on the main thread after the background write has finished.
            notifyResult(isSuccess);
        }

        protected void notifyResult(Boolean isSuccess)
        {
            super.onPostExecute(isSuccess);
            if(listener != null)
                listener.onSaveFinished(draftKey, isSuccess);
        }
    }

    public interface DraftListener
    {

        public void onSaveStart(String draftKey);

        public void onSaveFinished(String draftKey, boolean success);
    }
}
