package com.tormelin.home;

import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.tormelin.R;
import com.tormelin.settings.MmkvHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScratchStartDebug {
    @Test
    public void debug() {
        MmkvHelper.getDefault().putBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, true);
        Changdu c = Robolectric.buildActivity(Changdu.class, new Intent()).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("DBG current=" + c.getCurrentActivity() + " parent=" + (c.getCurrentActivity() == null ? null : c.getCurrentActivity().getParent()));
        RecyclerView tabs = c.findViewById(R.id.tabs);
        System.out.println("DBG tabs=" + tabs.getChildCount() + " adapter=" + tabs.getAdapter().getItemCount());
        View v = tabs.getChildAt(1);
        System.out.println("DBG tag=" + v.getTag(R.id.style_click_wrap_data) + " clickable=" + v.hasOnClickListeners());
        v.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println("DBG after current=" + c.getCurrentActivity());
    }
}
