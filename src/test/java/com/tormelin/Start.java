package com.tormelin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, its host here: creates the launcher activity (or the one named by
 * -Dactivity=...), hands it -Ddata=... as the intent's data (as "open with" would), follows the
 * activities it starts, then writes the screen to target/screen.png and prints its visible text.
 * A dialog on the way is answered as a user would, by tapping its view named by -Dtap=... (default
 * button2: agreeing to the privacy prompt of a first start); a permission request, which this host
 * shows no dialog for, is answered with Allow.
 * Run through the README's start command; surefire does not pick it up as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The app's server (its stand-in in stubs/server), trusted by this host.
        com.tormelin.host.TestServer.start();
        // Shared storage is mounted, as on a phone (Robolectric starts it removed).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = System.getProperty("activity", "com.tormelin.common.guide.GuideActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String data = System.getProperty("data");
        if (data != null && !data.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.contains(":") ? data : Uri.fromFile(new File(data)).toString()));
        }
        Activity activity = launch(Class.forName(name).asSubclass(Activity.class), intent);
        int hops = Integer.getInteger("hops", 8);
        for (int i = 0; i < hops; i++) {
            settle(3000);
            tap(activity);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (com.tormelin.host.PermissionAnswer.allow(activity, next)) {
                System.out.println("allowed: " + String.join(", ", next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
                continue;
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            activity = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
        settle(1000);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            print(top);
        }
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getName() + " -> target/screen.png");
        print(root);
    }

    /** Lets time pass as on a phone: the main looper runs while background work gets real time. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static void tap(Activity activity) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        String name = System.getProperty("tap", "button2");
        View view = dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
        if (view != null) {
            System.out.println("tapped: " + name);
            view.performClick();
            settle(3000);
        }
    }

    private static Activity launch(Class<? extends Activity> type, Intent intent) {
        intent.setClassName("com.tormelin", type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().visible().get();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
