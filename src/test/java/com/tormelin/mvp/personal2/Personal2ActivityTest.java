package com.tormelin.mvp.personal2;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Personal2ActivityTest {

    @Test
    public void showsTheSignedInAccount() throws Exception {
        String account = TestReader.signIn(true);
        Activity activity = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        assertTrue(shows(activity, account));
        assertEquals("150", ((TextView) activity.findViewById(R.id.gift_tv)).getText().toString());
    }
}
