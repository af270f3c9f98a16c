package com.ss.android.utils.kit.file;

import android.content.Context;

import com.ss.android.utils.kit.Logger;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A debug trace kept in a file (files/ss_debug.log) so that it survives the process; written only
 * while debug logging is on, and cut when it passes 512 KB.
 */
public class FileLogger {

    private static final long MAX_SIZE = 512 * 1024;

    public static synchronized void log(Context context, String message) {
        if (context == null || !Logger.isDebug()) {
            return;
        }
        Logger.d("FileLogger", message);
        File file = new File(context.getFilesDir(), "ss_debug.log");
        FileWriter writer = null;
        try {
            boolean append = file.length() < MAX_SIZE;
            writer = new FileWriter(file, append);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + message + "\n");
        } catch (Exception e) {
            Logger.w("FileLogger", "log: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
