/*
 * Robolectric test of the device list reached from the Me page. One account is signed in through
 * the app and, by a direct server request, on a second phone. The test logs that phone out and
 * checks the list both on screen and on the server. It then checks the account-protection switch's
 * description and that a tap selects it. Helpers shows and find come from other test classes, and
 * TestServer.awaitAnswers lets background requests finish before each check.
 */
package com.tormelin.mvp.devices;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static com.tormelin.zone.style.StyleActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.mvp.personal2.Personal2Activity;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {

    /**
     * Me → My devices logs out the account's other device; the list's header shows its title alone;
     * The account-protection switch has its word.
     */
    @Test
    public void logsOutTheOtherDevice() throws Exception {
        String account = TestReader.signIn(false);
        // the same account signed in on another phone, as its app asks the server
        TestReader.request("ActionID=6010&account=" + account + "&pwd=secret&guid=other&device=OtherPhone");
        Activity me = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        RecyclerView menu = me.findViewById(R.id.menu_list);
        // The menu fills in asynchronously. The loop polls up to 50 times, 50 ms apart, until at
        // least five rows exist, because position 4 is tapped next.
        for (int i = 0; i < 50 && menu.getAdapter().getItemCount() < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Scrolling gives the fifth row a bound view holder before it is clicked.
        menu.scrollToPosition(4);
        ShadowLooper.idleMainLooper();
        menu.findViewHolderForAdapterPosition(4).itemView.performClick();
        Activity devices = Robolectric.buildActivity(DeviceActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        assertTrue(shows(devices, "Devices in use"));
        View decor = devices.getWindow().getDecorView();
        // The header row holds the title but no Log out button.
        assertNull(find((View) find(decor, TextView.class, "Devices in use").getParent(), TextView.class, "Log out"));
        ListView list = devices.findViewById(R.id.list);
        int rows = list.getCount();
        // Selecting the last row brings it into view, where the other phone is expected. Its
        // logout view is then reached through the row holding the name.
        list.setSelection(rows - 1);
        assertTrue(shows(devices, "OtherPhone"));
        View logout = ((View) find(decor, TextView.class, "OtherPhone").getParent()).findViewById(R.id.logout);
        assertTrue(logout.isShown());
        logout.performClick();
        TestServer.awaitAnswers();
        assertNull(find(decor, TextView.class, "OtherPhone"));
        // the server no longer holds it either
        Activity again = Robolectric.buildActivity(DeviceActivity.class).setup().get();
        assertTrue(shows(again, "Devices in use"));
        // A fresh DeviceActivity reloads from the server and lists one row fewer than before.
        assertEquals(rows - 1, ((ListView) again.findViewById(R.id.list)).getCount());

        // the switch beside "Account protection" is described so, and a tap turns the protection on
        View protect = again.findViewById(R.id.switch_img);
        assertEquals("Account protection", protect.getContentDescription());
        assertTrue(find((View) protect.getParent(), TextView.class, "Account protection").isShown());
        protect.performClick();
        TestServer.awaitAnswers();
        ShadowLooper.idleMainLooper();
        // The selected state is read only after the server has answered and the main looper has
        // run the update.
        assertTrue(protect.isSelected());
    }
}
