package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class PhoneBindingActivityTest {

    /** Profile → Phone number: a typed number goes with a tap on the clear control, and a tap on the help link opens the help. */
    @Test
    public void theClearControlAndTheHelpLinkCanBeTapped() throws Exception {
        PhoneBindingActivity phone = openPhoneBinding();
        EditText number = phone.findViewById(R.id.et_phone_num);
        number.setText("13812345678");

        tap(phone, phone.findViewById(R.id.edit_phone_clear));
        assertEquals("", number.getText().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        tap(phone, phone.findViewById(R.id.show_tip));
        Dialog help = ShadowDialog.getLatestDialog();
        assertNotNull(help);
        assertTrue(help != before && help.isShowing());
    }

    /** Profile → Phone number: the number a code was sent to is the one kept, even if the field is changed before confirming. */
    @Test
    public void theNumberTheCodeWasSentToIsTheOneKept() throws Exception {
        PhoneBindingActivity phone = openPhoneBinding();
        // the server may be shared with other runs, so the number is a new one each time
        String sent = "138" + (10000000 + System.nanoTime() % 90000000);
        EditText number = phone.findViewById(R.id.et_phone_num);
        number.setText(sent);
        tap(phone, phone.findViewById(R.id.et_phone_send));
        TestServer.awaitAnswers();

        Catalogue.User user = ApiServer.catalogue.sessions.get(NetWriter.getSessionID());
        number.setText("13900000000");
        ((EditText) phone.findViewById(R.id.et_phone_mes_num)).setText(user.smsCode);
        tap(phone, phone.findViewById(R.id.edit_phone_ok));
        TestServer.awaitAnswers();

        String kept = UserSession.getUser().getPhone();
        String bound = user.phone;
        user.phone = ""; // the account is left with no phone, as the other tests expect
        assertEquals(sent, bound);
        assertEquals(sent, kept);
    }

    /** A signed-in reader's profile page, then a tap on its phone number row. */
    private static PhoneBindingActivity openPhoneBinding() throws Exception {
        TestServer.start();
        PersonalEditActivityTest.logIn();
        PersonalEditActivity edit = Robolectric.buildActivity(PersonalEditActivity.class).setup().get();
        shadowOf(edit).getNextStartedActivityForResult(); // the location permission the page asks for
        edit.findViewById(R.id.rt_set_phone).performClick();
        return Robolectric.buildActivity(PhoneBindingActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** A finger's tap at the middle of where the view is on the screen. */
    public static void tap(Activity activity, View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
