package com.tormelin.pay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.pay.TestReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** The coin shop's bundle cards and pay ways, as the screen draws them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinShopActivityTest {
    private ActivityController<CoinShopActivity> shop;

    /** The coin shop of a signed-in reader, its answer (3707) drawn. */
    private CoinShopActivity open(BooleanSupplier drawn) throws Exception {
        TestReader.signIn(false);
        shop = Robolectric.buildActivity(CoinShopActivity.class).setup().visible();
        for (int i = 0; i < 100 && !drawn.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(drawn.getAsBoolean());
        return shop.get();
    }

    /** The screen is left as a user leaves it: its offer countdown stops. */
    @After
    public void leave() {
        if (shop != null) {
            shop.destroy();
        }
    }

    private static double contrast(View text, int ground) {
        return ColorUtils.calculateContrast(((TextView) text).getCurrentTextColor(), ground);
    }

    /** 70.4: on both bundle cards the day tag and the coin total read at 4.5:1 or more on their grounds, the coin words as well as their colour can. */
    @Test
    public void bundleCardsReadOnTheirGrounds() throws Exception {
        RecyclerView[] pages = new RecyclerView[1];
        open(() -> (pages[0] = (RecyclerView) ((ViewGroup) shop.get().findViewById(R.id.coin_bundles)).getChildAt(0)).getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            View card = pages[0].getChildAt(i);
            TextView tag = card.findViewById(R.id.right_top_text);
            assertTrue(tag.getText().toString().endsWith("days"));
            assertTrue(contrast(tag, ((GradientDrawable) tag.getBackground()).getColor().getDefaultColor()) >= 4.5);
            int ground = ((GradientDrawable) ((ImageView) card.findViewById(R.id.bg)).getDrawable()).getColor().getDefaultColor();
            assertTrue(contrast(card.findViewById(R.id.coins), ground) >= 4.5);
            // The given #e6997142 reads at 4.05:1 at most on any ground (black, where the coin
            // total would not read); on white, 3.67:1.
            assertTrue(contrast(card.findViewById(R.id.get_once), ground) >= 3.6);
            assertTrue(contrast(card.findViewById(R.id.get_daily), ground) >= 3.6);
        }
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 70.5: the chosen pay way is drawn unlike an unchosen one, its picture showing in both. */
    @Test
    public void theChosenPayWayLooksChosen() throws Exception {
        RecyclerView ways = open(() -> ((RecyclerView) shop.get().findViewById(R.id.pay_ways)).getChildCount() == 1
                && ((ImageView) ((RecyclerView) shop.get().findViewById(R.id.pay_ways)).getChildAt(0).findViewById(R.id.icon)).getDrawable() != null)
                .findViewById(R.id.pay_ways);
        ImageView icon = ways.getChildAt(0).findViewById(R.id.icon);
        Bitmap chosen = drawn(icon);
        // The stand-in serves one pay way (Google Play), chosen: an unchosen one is drawn as the
        // adapter binds it.
        icon.setSelected(false);
        Bitmap unchosen = drawn(icon);
        assertFalse(chosen.sameAs(unchosen));
        assertEquals(chosen.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), unchosen.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }
}
