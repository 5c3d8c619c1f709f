/*
 * Appends each log call as one CSV record to a single file under the app's files folder. The file
 * is opened and closed on every call. The builder only sets the tag used when a call passes none.
 */
package com.quamevan.player.common.log;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.quamevan.player.common.UtilBase;
import com.orhanobut.logger.FormatStrategy;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each log line as CSV (time, level, tag, message) to the latest log file, which
 * LogUtil.uploadLatestLog reads.
 */
public class CsvFormatStrategy implements FormatStrategy {

    private final String tag;

    private CsvFormatStrategy(String tag) {
        this.tag = tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static String getLatestLogPath() {
        return new File(UtilBase.getAppContext().getFilesDir(), "logs/latest.csv").getAbsolutePath();
    }

    @Override
    public synchronized void log(int priority, @Nullable String onceOnlyTag, @NonNull String message) {
        File file = new File(getLatestLogPath());
        file.getParentFile().mkdirs();
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            // Commas become semicolons and newlines become spaces, so each record stays one line
            // of four fields: "a,b\nc" is written as "a;b c". The priority is written as its
            // number.
            writer.write(time + "," + priority + "," + (onceOnlyTag == null ? tag : onceOnlyTag) + ","
                    + message.replace(",", ";").replace("\n", " ") + "\n");
        } catch (IOException ignored) {
        }
    }

    public static class Builder {
        private String tag;

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public CsvFormatStrategy build() {
            return new CsvFormatStrategy(tag);
        }
    }
}
