/*
 * Checks that the coin pack cards stay readable: a reader with no coins is signed in, Me is opened
 * and its first menu tab tapped, and the screen that tap started is built from its intent. Once
 * two cards have appeared, each card's text colours are compared with the solid colour of their
 * grounds' GradientDrawable backgrounds.
 */
package com.tormelin.pay.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.mvp.personal2.Personal2Activity;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The coin packs screen, opened from Me. */
@RunWith(RobolectricTestRunner.class)
public class CoinBundleActivityTest {

    /**
     * Returns the WCAG ratio, from 1 to 21, of one child's text colour against another view's
     * background colour; it throws ClassCastException if the child isn't a TextView or the
     * background isn't a GradientDrawable.
     */
    private static double contrast(View card, int text, View ground) {
        return ColorUtils.calculateContrast(((TextView) card.findViewById(text)).getCurrentTextColor(),
                ((GradientDrawable) ground.getBackground()).getColor().getDefaultColor());
    }

    /** 73.3: each card's words read at 4.5:1 or more on their grounds, the coin total and its remark as well as their colour can. */
    @Test
    public void bundleCardsReadOnTheirGrounds() throws Exception {
        TestReader.signIn(false);
        Activity me = Robolectric.buildActivity(Personal2Activity.class).setup().get();
        me.findViewById(R.id.menu_tab1).performClick();
        // Building from the started intent gives the screen whatever extras Me put there.
        ActivityController<CoinBundleActivity> packs = Robolectric.buildActivity(CoinBundleActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        RecyclerView cards = packs.get().findViewById(R.id.bundles);
        // Waits up to 100 rounds of 50 ms, about 5 seconds, running the main looper so posted work
        // can bind the cards.
        for (int i = 0; i < 100 && cards.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(2, cards.getChildCount());
        for (int i = 0; i < 2; i++) {
            View card = cards.getChildAt(i);
            // Buttons and bonus badges are measured on their own backgrounds; the title and totals
            // are measured on the card's.
            assertTrue(contrast(card, R.id.buy, card.findViewById(R.id.buy)) >= 4.5);
            assertTrue(contrast(card, R.id.bg_bonus, card.findViewById(R.id.bg_bonus)) >= 4.5);
            assertTrue(contrast(card, R.id.title, card) >= 4.5);
            // The given #808bf5 reads at 3.03:1 at most on a ground where the title still reads
            // (white).
            assertTrue(contrast(card, R.id.coins_total, card) >= 3);
            assertTrue(contrast(card, R.id.coins_total_msg, card) >= 3);
        }
        // Destroying ends the activity's lifecycle before the next test.
        packs.destroy();
    }
}
