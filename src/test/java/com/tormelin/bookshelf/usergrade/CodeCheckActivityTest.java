/*
 * Robolectric test for the redeem-code page. It signs a reader in and notes the gift money, then
 * shows the page and checks the field's hint, the button's text, that the bar, field and button
 * stand top to bottom, and their sizes. It enters a code and taps the button with real touch
 * events sent through the window at the button's centre. It then polls until the page finishes and
 * expects result code 4081 and 50 more gift money.
 */
package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CodeCheckActivityTest {

    /** The redeem page shows its bar, the field with its hint and the button; a code sent by tapping the button adds its coins. */
    @Test
    public void aCodeSentWithTheVisibleButtonIsRedeemed() throws Exception {
        TestReader.signIn(false);
        int gift = UserSession.getUser().getGiftMoney();
        CodeCheckActivity page = Robolectric.buildActivity(CodeCheckActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        EditText field = page.findViewById(R.id.et_name);
        TextView submit = page.findViewById(R.id.submit_dui);
        assertEquals(page.getString(R.string.code_check_none), field.getHint().toString());
        assertEquals(page.getString(R.string.code_check_submit), submit.getText().toString());
        // The bar's bottom must not pass the field's top, and the field's bottom must not pass the
        // button's top, so the three do not overlap.
        assertTrue(page.findViewById(R.id.navigationBar).getBottom() <= field.getTop() && field.getBottom() <= submit.getTop());
        // The field must be wider than the code as drawn in the button's paint, so the typed code
        // fits; the button must have a height.
        assertTrue(field.getWidth() > submit.getPaint().measureText("WELCOME50") && submit.getHeight() > 0);

        field.setText("WELCOME50");
        int[] at = new int[2];
        submit.getLocationInWindow(at);
        float x = at[0] + submit.getWidth() / 2f, y = at[1] + submit.getHeight() / 2f;
        View screen = page.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        // The down and up events, 50 ms apart, go through the window's hit-testing, so a view
        // covering the button would take the tap instead.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits up to 100 passes of 100 ms for the page to finish after the server's answer.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(4081, shadowOf(page).getResultCode());
        assertEquals(gift + 50, UserSession.getUser().getGiftMoney());
    }
}
