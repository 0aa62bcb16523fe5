/*
 * Runs one Robolectric test method as the app's launch. start() reads the start.* system
 * properties set by Start.main and can point the config_server setting at another url before any
 * activity exists. It then builds and sets up the launcher activity and pumps the main looper
 * against real time, so work posted from other threads reaches the screen. printTexts and save
 * only read the view tree that results; save sizes its bitmap from the decor view, so that view
 * must already be laid out.
 */
package com.facebook.video.downloader.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.facebook.video.downloader.util.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start, run by Start.main: the manifest's application is created by Robolectric, then the
 * launcher activity is started with the launcher intent (made a SEND intent when --share is given),
 * the main looper runs for a while, the texts visible on screen are printed and the window is saved
 * as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        String configServer = System.getProperty("start.config-server");
        if (configServer != null) {
            // Written before the activity is built, so anything that reads config_server during
            // startup sees this url; without --config-server the stored value is left as it is.
            Config.set("config_server", configServer);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String share = System.getProperty("start.share");
        if (share != null) {
            // Only the action, type and extra text change; the component stays set, so the same
            // launcher activity receives the shared text.
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share);
        }
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the window exists before
        // the looper is pumped.
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

        // --seconds defaults to 3; for example --seconds 5 gives 5 × 1000 = 5000 ms of real time.
        // A value that is not a number throws NumberFormatException and fails the run.
        long end = System.currentTimeMillis() + Config.Const.MILLIS_PER_SECOND * Integer.parseInt(System.getProperty("start.seconds", "3"));
        while (System.currentTimeMillis() < end) {
            // idle() runs only what is already queued on the main looper; the 50 ms sleeps give
            // background threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last pass, so tasks posted during the final sleep are handled before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        // Every window is walked, not only the activity's, so dialogs and popups print their texts
        // too.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            printTexts(window);
        }
        save(activity.getWindow().getDecorView(), System.getProperty("start.png", "target/start.png"));
    }

    private static void printTexts(View view) {
        // isShown() is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // White fills whatever the window leaves transparent.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        // An existing file is overwritten; its folder, target/ by default, must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
