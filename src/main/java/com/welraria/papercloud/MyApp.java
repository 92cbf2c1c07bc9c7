/*
 * Holds the single application object in a static field so helpers without a Context can reach it.
 * It also initialises the utilcode library and names the stroke log files and their folder in
 * private storage.
 */
package com.welraria.papercloud;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.welraria.common.ZBDirectoryUtil;

import java.io.File;

/**
 * The application. getInstance() is the app context used by code that has no activity at hand
 * (private files, toasts, colours, HomeActivity's field initialisers).
 */
public class MyApp extends Application {
    private static MyApp instance;

    // log files, in strokePath(), of stroke uploads and deletions the server did not take
    public static String uploadStroke = "uploadStroke.txt";
    public static String deleteStroke = "deleteStroke.txt";

    public MyApp() {
        // set as soon as the application object exists, before any screen is built
        instance = this;
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // utilcode's own init provider is not registered (no manifest merger)
        Utils.init(this);
    }

    /**
     * The folder of the stroke logs; created if missing.
     */
    public static String strokePath() {
        // The folder lies inside getFilesDir, private to the app, and is made on every call, so
        // callers can write to it at once. This relies on instance, which is set when the app
        // object is built.
        String path = new File(instance.getFilesDir(), "stroke").getPath();
        ZBDirectoryUtil.makeDirectory(path);
        return path;
    }
}
