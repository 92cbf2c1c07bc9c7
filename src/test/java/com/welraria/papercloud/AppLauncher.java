package com.welraria.papercloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The README's start command: Robolectric, the app's host here, starts the stand-in server on
 * 127.0.0.1, launches the launcher activity named in the manifest, saves a screenshot of the first
 * screen (with a dialog shown over it) to target/launcher.png and prints the texts it shows.
 * mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Also resets the app's static state and points its server setting at the new server.
        StubServer server = TestSupport.startServer();
        System.out.println("stand-in server: " + server.baseUrl());
        // Asks the package manager for the launcher intent, so the test follows whatever activity
        // the manifest marks as the entry point.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // buildActivity needs a Class, so the component's class name is loaded and checked to be
        // an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Until layout the decor view is 0 wide, and a bitmap of width 0 cannot be created.
        TestSupport.waitFor("the first screen", () -> activity.getWindow().getDecorView().getWidth() > 0);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        // May return null, or a dialog already dismissed; only one still showing is drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        if (shown != null) {
            // a dialog over the first screen (the consent on first use): dimmed screen, dialog centred
            canvas.drawColor(0x99000000);
            // Centres the dialog: with a 1080-wide screen and an 800-wide dialog the offset is
            // (1080 - 800) / 2 = 140.
            canvas.translate((root.getWidth() - shown.getWidth()) / 2f, (root.getHeight() - shown.getHeight()) / 2f);
            shown.draw(canvas);
        }
        // A relative path, resolved against the working directory of the test run.
        File png = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("launched " + launcher.getName() + ", screenshot " + png.getAbsolutePath());
        System.out.println("texts: " + TestSupport.texts(activity));
        if (shown != null) {
            System.out.println("dialog: " + TestSupport.texts(shown));
        }
        server.stop();
    }
}
