package com.tormelin.pay.money;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.tormelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class MoneyPickActivityTest {
    @Test
    public void rechargeCentreOpensWithGooglePlayOffered() {
        MoneyPickActivity activity = Robolectric.buildActivity(MoneyPickActivity.class).setup().get();

        assertFalse(activity.isFinishing());
        View google = activity.findViewById(R.id.pay_google);
        assertNotNull(google);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.panel_pay_google).getVisibility());
        // WeChat, Alipay and QQ have no pay module in this build.
        assertEquals(View.GONE, activity.findViewById(R.id.categories).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pay_qq).getVisibility());
    }
}
