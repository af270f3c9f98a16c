package com.ss.android.framework.download;

import com.ss.android.utils.kit.Logger;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Downloads a url to a file, with a size limit. */
public class FileDownloader {

    private static final String TAG = "FileDownloader";
    private static OkHttpClient sClient;

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    /**
     * Downloads {@code url} into dir/fileName (through a ".tmp" file, renamed when complete).
     * False when the request fails, the answer is not 2xx, or the body passes {@code maxSize}
     * bytes (0 or less for no limit). A gzip body is unpacked. The arguments the app passes as
     * null (a temp folder, listeners, a mime type, cookies, task info, a status holder) are
     * optional: a status holder (int[1]) gets the HTTP status.
     */
    public static boolean downloadFile(int maxSize, String url, String dir, String tempDir, String fileName,
                                       Object listener, String mimeType, Object cookies,
                                       List<BasicNameValuePair> headers, Object taskInfo, int[] status) {
        if (url == null || dir == null || fileName == null) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        File tempFolder = tempDir == null ? folder : new File(tempDir);
        if (!tempFolder.exists() && !tempFolder.mkdirs()) {
            return false;
        }
        File temp = new File(tempFolder, fileName + ".tmp");
        File target = new File(folder, fileName);
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (BasicNameValuePair header : headers) {
                builder.header(header.getName(), header.getValue());
            }
        }
        Response response = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            response = client().newCall(builder.build()).execute();
            if (status != null && status.length > 0) {
                status[0] = response.code();
            }
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            in = response.body().byteStream();
            if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) > 0) {
                total += n;
                if (maxSize > 0 && total > maxSize) {
                    return false;
                }
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            if (target.exists() && !target.delete()) {
                return false;
            }
            return temp.renameTo(target);
        } catch (Exception e) {
            Logger.w(TAG, "downloadFile " + url + ": " + e);
            return false;
        } finally {
            close(out);
            close(in);
            if (response != null) {
                response.close();
            }
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
