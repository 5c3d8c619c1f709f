/*
 * Routes app logging through the Logger library to logcat and to a CSV log file, with both outputs
 * enabled only while UtilBase.isDebug() is true. The static block runs init when the class loads,
 * so callers need no setup. The logging methods join their arguments with spaces before passing
 * them on. A shared timestamp lets logStepCost time successive steps, and uploadLatestLog sends
 * the newest log file off the calling thread and then reinstalls the adapters.
 */
package com.quamevan.player.common;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.quamevan.player.common.log.CsvFormatStrategy;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class LogUtil {

    private static final String _TAG = "SUPER_V_PLAYER";
    /**
     * Single worker thread, so uploads run one at a time in submission order.
     */
    private static Executor logExecutor = Executors.newSingleThreadScheduledExecutor();

    static {
        init();
    }

    public static void init() {
        // Clearing first keeps a repeated init, as after an upload, from stacking duplicate
        // adapters.
        Logger.clearLogAdapters();
        //terminal
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                return UtilBase.isDebug();
            }
        });
        //file
        CsvFormatStrategy formatStrategy = CsvFormatStrategy.newBuilder().tag(_TAG).build();
        // The file adapter is added only when the builder returns a strategy.
        if (formatStrategy != null) {
            Logger.addLogAdapter(new DiskLogAdapter(formatStrategy) {
                @Override
                public boolean isLoggable(int priority, @Nullable String tag) {
                    return UtilBase.isDebug();
                }
            });
        }
    }

    /**
     * Appends every argument's string form plus a space, so i("a", 1) logs "a 1 "; it has no debug
     * check of its own and relies on the adapters' isLoggable.
     */
    public static void i(Object... args) {
        StringBuilder b = new StringBuilder();
        for (Object o : args) {
            b.append("" + o).append(" ");
        }
        Logger.i(b.toString());
    }

    public static void debug(String tag, Object... args) {
        if (!UtilBase.isDebug()) {
            return;
        }
        // A null varargs array, as from d((Object[]) null), logs nothing.
        if (args == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (Object o : args) {
            b.append("" + o).append(" ");
        }
        Logger.d(b.toString());
    }

    /**
     * Time of the previous step, null until the first call.
     */
    private static Long lastTime;

    public static void logStepCost(String prefix) {
        UtilBase.setCurrentStep(prefix);
        long cost = LogUtil.getStepCost();
        // Steps under 100 ms log at debug level, slower ones as errors.
        if (cost < 100) {
            LogUtil.d(">>>>> step cost(", prefix, "):  ", cost, System.currentTimeMillis());
        } else {
            LogUtil.e(">>>>> step cost(", prefix, "):  ", cost, System.currentTimeMillis());
        }
    }

    private static Long getStepCost() {
        // Measures from the previous call; the first call measures from now and returns about 0,
        // while a call at 1250 after one at 1000 returns 250.
        long lastTime1 = lastTime == null ? System.currentTimeMillis() : (lastTime);
        lastTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        return now - lastTime1;
    }

    public static void d(Object... args) {
        debug(_TAG, args);
    }

    public static void tag(String tag, Object... args) {
        if (!UtilBase.isDebug()) {
            return;
        }
        if (args == null) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (Object o : args) {
            b.append("" + o).append(" ");
        }
        Logger.d(b.toString());
    }

    public static void e(Object... args) {
        e(null, args);
    }

    public static void e(Throwable throwable, Object... args) {
        if (!UtilBase.isDebug()) {
            return;
        }
        StringBuilder b = new StringBuilder();
        for (Object o : args) {
            b.append("" + o).append(" ");
        }
        String msg = b.toString();
        // Without a throwable, an Exception carrying the message is created so Logger still prints
        // a stack trace.
        Logger.e(throwable != null ? throwable : new Exception(msg), msg);
    }

    public static void uploadLatestLog() {
        // Only the channel equal to "20002" uploads; every other channel does nothing.
        if (UtilBase.getChannel(UtilBase.getAppContext()).equals("20002")) {
            logExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String log = null;
                    try {
                        // An IOException while reading skips both the report and the reinit.
                        log = FileUtils.readFile(CsvFormatStrategy.getLatestLogPath());
                        // The report starts with the last and current step names joined by "::",
                        // then a newline and the log text.
                        StorageUtil.Companion.reportStorageLog(UtilBase.getLastStep() + "::" + UtilBase.getCurrentStep() + "\n" + log);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // init is posted to the main thread after the report is sent.
                                init();
                            }
                        });
                    } catch (IOException e) {
                    }
                }
            });
        }

    }
}
