package com.dorrarex.SDK;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The SDK log file (lines of Logger's log* calls, written on flush and cut back to empty once it
 * passes the maximum size) and the uploads of analytics points and crash logs.
 */
class LogManager {
    private static final LogManager INSTANCE = new LogManager();
    private final StringBuilder pending = new StringBuilder();
    private int maxSize;
    private File logFile;
    private boolean enabled;
    private CrashLogReporter crashReporter;

    static LogManager getInstance() {
        return INSTANCE;
    }

    LogManager setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    LogManager setLogPath(Context context, String path) {
        File dir = new File(path);
        dir.mkdirs();
        logFile = new File(dir, "dorrarex.log");
        return this;
    }

    LogManager setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    LogManager setCrashReporter(CrashLogReporter crashReporter) {
        this.crashReporter = crashReporter;
        return this;
    }

    void init(Context context) {
        if (crashReporter != null) {
            crashReporter.install();
        }
    }

    synchronized void append(String level, String tag, String message) {
        if (enabled) {
            pending.append(System.currentTimeMillis()).append(' ').append(level).append('/').append(tag)
                    .append(": ").append(message).append('\n');
        }
    }

    synchronized void flush() {
        if (logFile == null || pending.length() == 0) {
            return;
        }
        try {
            boolean append = logFile.length() + pending.length() <= maxSize;
            try (FileWriter writer = new FileWriter(logFile, append)) {
                writer.write(pending.toString());
            }
            pending.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void upload(ArrayList<HashMap<String, Object>> logs) {
        if (crashReporter != null && logs != null && logs.size() > 0) {
            crashReporter.sendLogs(logs);
        }
    }

    void sendStored() {
        if (crashReporter != null) {
            crashReporter.sendStored();
        }
    }
}
