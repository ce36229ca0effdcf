package com.tormelin.mvp.personal;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.R;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

    @Test
    public void showsAnotherUsersPageAndFollowsThem() throws Exception {
        TestReader.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class);
        intent.putExtra(PersonActivity.USER_ID_KEY, "20002");
        Activity activity = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
        assertTrue(shows(activity, "Mara Quill"));

        activity.findViewById(R.id.flow_interest).performClick();
        assertTrue(shows(activity, activity.getString(R.string.cancel_interest)));
    }
}
