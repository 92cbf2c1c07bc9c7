/*
 * Appends timestamped text lines to per-day log files in a directory under the app's internal
 * storage. Init stores that directory in the shared static logPath, and it must run before Error
 * or Trace, because both build their file names from it. Each logging call starts its own thread
 * that opens the day's file in append mode, writes one line and closes it, so the caller never
 * waits on disk I/O.
 */
package com.welraria.common;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ZBLogger {
    private ZBLogger() {

    }

    /**
     * Set only by Init and read by every logging thread.
     */
    static String logPath;

    public static void Init(Context context) {
        synchronized (ZBLogger.class) {
            logPath = context.getFilesDir() + "/" + ZBAppUtil.getAppName() + "Log";
            File file = new File(logPath);
            if (!file.exists()) {
                // mkdir creates a single level only, which is enough here because the parent is
                // the app's files directory.
                file.mkdir();
            }
        }
    }


    /**
     * Lines from calls made close together can reach the file out of call order, since nothing
     * orders the threads that are started.
     */
    public static void Error(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileWriter writer = null;
                try {
                    // The day in the name gives a new file each day, Error(yyyyMMdd) with the
                    // current digits; the true flag appends rather than truncates.
                    writer = new FileWriter(logPath + "/Error(" + ZBTimeUtil.getCurrentDate("yyyyMMdd") + ")"
                            , true);
                    writer.write(ZBTimeUtil.getCurrentDate() + "  " + msg + "\n");
                } catch (IOException e) {
                    // I/O failures are only printed, so the message is lost and the caller is
                    // never told.
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Works like Error, but the line goes to the day's Trace file.
     */
    public static void Trace(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileWriter writer = null;
                try {
                    writer = new FileWriter(logPath + "/Trace(" + ZBTimeUtil.getCurrentDate("yyyyMMdd") + ")"
                            , true);
                    writer.write(ZBTimeUtil.getCurrentDate() + "  " + msg + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }
}
