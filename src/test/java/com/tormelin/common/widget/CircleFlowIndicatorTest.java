/*
 * Draws a CircleFlowIndicator into a bitmap and reads one pixel per dot to check which dot is
 * highlighted before and after a page change. Native graphics mode lets Robolectric render real
 * pixels, which the colour checks depend on.
 */
package com.tormelin.common.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleFlowIndicatorTest {

    /** A pager's dots are drawn, the page on screen's dot (red) moving with the page. */
    @Test
    public void theDotsShowThePageOnScreen() {
        CircleFlowIndicator dots = new CircleFlowIndicator(RuntimeEnvironment.getApplication());
        dots.setGetViewFlowListener(new FlowIndicator.FlowAdapter() {
            public int getCount() { return 3; }
            public int getWidth() { return 0; }
        });
        // An unspecified spec of size 0 lets the view pick its own size from the dot count.
        int any = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        dots.measure(any, any);
        dots.layout(0, 0, dots.getMeasuredWidth(), dots.getMeasuredHeight());
        assertEquals("e53935 757575 757575", drawn(dots));
        // Selecting page 1 moves the highlight from the first dot to the second.
        dots.onPageSelected(dots, 1);
        assertEquals("757575 e53935 757575", drawn(dots));
    }

    /** The colour at the left edge of each 16 px dot. */
    private static String drawn(View dots) {
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        StringBuilder colours = new StringBuilder();
        for (int i = 0; i < 3; i++)
            colours.append(i > 0 ? " " : "").append(String.format("%06x", bitmap.getPixel(16 * i + 2, dots.getHeight() / 2) & 0xFFFFFF));
        return colours.toString();
    }
}
