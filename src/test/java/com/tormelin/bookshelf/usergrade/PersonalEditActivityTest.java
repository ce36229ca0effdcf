package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tormelin.R;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.host.PermissionAnswer;
import com.tormelin.host.TestServer;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PersonalEditActivityTest {

    public static void logIn() throws Exception {
        com.tormelin.pay.TestReader.signOut();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_user)).setText("reader");
        ((EditText) login.findViewById(R.id.input_pwd)).setText("secret");
        login.findViewById(R.id.login).performClick();
        for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(UserSession.isLoggedIn());
    }

    @Test
    public void aNewNicknameIsSavedOnTheServer() throws Exception {
        TestServer.start();
        logIn();
        // the server may be shared with other runs, so the name is a new one each time
        String nick = "Owl " + System.currentTimeMillis() % 100000;
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        assertTrue(edit.findViewById(R.id.logout_tv).getHeight() > 0);

        edit.findViewById(R.id.et_name_rt).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(UserEditNameActivity.class.getName(), asked.intent.getComponent().getClassName());
        UserEditNameActivity name = Robolectric.buildActivity(UserEditNameActivity.class, asked.intent).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText(nick);
        name.findViewById(R.id.right_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());

        shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals(nick, ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // the answer is the account, which the page shows on: the same account with the new name
        assertEquals("reader", ((TextView) edit.findViewById(R.id.tv_account)).getText().toString());
        assertEquals(nick, ((TextView) edit.findViewById(R.id.et_name)).getText().toString());
        // the server keeps it: a new login brings the new name back
        logIn();
        assertEquals(nick, UserSession.getUser().getNickName());
    }

    /** A second new avatar shows on the page: the head link changes with the picture, so the image cache gives the new one. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecondAvatarShowsOnThePage() throws Exception {
        TestServer.start();
        logIn();
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        shadowOf(edit).getNextStartedActivityForResult(); // the location permission the page asks for
        for (int color : new int[] {Color.RED, Color.BLUE}) {
            // Change avatar → From gallery → the picture (no crop app here: the picture goes up as it is)
            edit.findViewById(R.id.et_avatar_rt).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.ly_from_gallery).performClick();
            Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(color);
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            ImageView avatar = (ImageView) ((ViewGroup) edit.findViewById(R.id.iv_change_head)).getChildAt(0);
            for (int i = 0; i < 100 && centre(avatar) != color; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertEquals(Integer.toHexString(color), Integer.toHexString(centre(avatar)));
        }
    }

    /** Take a photo for the avatar: the camera app can save the photo where the page asks, on a first start too. */
    @Test
    public void theCameraCanSaveTheAvatarPhoto() throws Exception {
        TestServer.start();
        logIn();
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        assertTrue(PermissionAnswer.allow(edit, shadowOf(edit).getNextStartedActivity())); // the location permission the page asks for
        // Each test has files of its own, where a phone keeps the app's: FileProvider lets go of
        // the roots it read in an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Change avatar → Take a photo → Allow the camera
        edit.findViewById(R.id.et_avatar_rt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ly_from_camera).performClick();
        assertTrue(PermissionAnswer.allow(edit, shadowOf(edit).getNextStartedActivity()));
        ShadowLooper.idleMainLooper();
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the photo into the file the page names, and the page reads it back
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap taken = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        taken.eraseColor(Color.GREEN);
        try (java.io.OutputStream out = edit.getContentResolver().openOutputStream(photo)) {
            taken.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (java.io.InputStream in = edit.getContentResolver().openInputStream(photo)) {
            assertEquals(Integer.toHexString(Color.GREEN), Integer.toHexString(android.graphics.BitmapFactory.decodeStream(in).getPixel(20, 20)));
        }
    }

    /** The name and password pages open with their title bar at the top, the whole width, above their fields. */
    @Test
    public void editPagesShowTheirBarOnTop() throws Exception {
        TestServer.start();
        logIn();
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        for (int[] row : new int[][] {{R.id.et_name_rt, R.id.et_name}, {R.id.rt_set_passward, R.id.first_passward}}) {
            edit.findViewById(row[0]).performClick();
            Intent asked = shadowOf(edit).getNextStartedActivityForResult().intent;
            Activity page = Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked).setup().get();
            View content = page.findViewById(android.R.id.content), bar = page.findViewById(R.id.navigationBar);
            int[] top = new int[2], at = new int[2], field = new int[2];
            content.getLocationInWindow(top);
            bar.getLocationInWindow(at);
            page.findViewById(row[1]).getLocationInWindow(field);
            assertTrue(at[1] == top[1] && bar.getWidth() == content.getWidth() && field[1] >= at[1] + bar.getHeight());
        }
    }

    /** The colour at the middle of the picture the view shows. */
    private static int centre(ImageView view) {
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
