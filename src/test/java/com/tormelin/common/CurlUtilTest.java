/*
 * Checks CurlUtil's page-turn geometry on a 600 by 900 screen: which touches start a turn, which
 * corner a drag curls, how a touch on the page edge is clamped, where two fold lines cross and
 * where a released page scrolls to. Each helper either fills a PointF passed in or returns a new
 * Point, so every result is checked by value.
 */
package com.tormelin.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.PointF;

import com.tormelin.ApplicationInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class CurlUtilTest {

    /**
     * One screen is shared by every call, so all corners and targets below are in its 600 by 900
     * pixel space.
     */
    private final ScreenSize screen = new ScreenSize(600, 900);

    @Test
    public void touchInTheMiddleThirdSlidesAndNearTheEdgesCurlsTheNearestCorner() {
        PointF touch = new PointF();
        PointF down = new PointF();
        // With the screen 900 high, y = 450 lies in the middle third (300 to 600) and y = 850 in
        // the bottom third; the accepted touch is copied into down.
        assertTrue(CurlUtil.initTouch(screen, touch, down, 500, 450, false));
        assertEquals(new PointF(500, 450), down);
        // The same bottom-third point is refused while the last flag is false and accepted once it
        // is true.
        assertFalse(CurlUtil.initTouch(screen, touch, down, 500, 850, false));
        assertTrue(CurlUtil.initTouch(screen, touch, down, 500, 850, true));

        PointF corner = new PointF();
        // A touch at (500, 850) picks the bottom-right corner (600, 900); a move to (400, 100)
        // then swaps it to the top-right (600, 0), so x stays on the right edge.
        CurlUtil.computeCorner(corner, new PointF(500, 850), touch, screen);
        assertEquals(new PointF(600, 900), corner);
        assertTrue(CurlUtil.isRightSideCorner(screen, corner));
        CurlUtil.updateCorner(corner, new PointF(400, 100));
        assertEquals(new PointF(600, 0), corner);
        CurlUtil.computeCorner(corner, new PointF(100, 100), touch, screen);
        assertFalse(CurlUtil.isRightSideCorner(screen, corner));

        PointF onCorner = new PointF(600, 300);
        // A touch exactly on the corner's x (600) is pulled one pixel inside, to 599.
        CurlUtil.clampTouchPoint(onCorner, new PointF(600, 900));
        assertEquals(599f, onCorner.x, 0f);
    }

    @Test
    public void foldLinesMeetAndReleasedPagesFinishOnTheRightSide() {
        PointF out = new PointF();
        // The line through (0, 0) and (2, 2) is y = x, the other is y = 4 - x, and they cross
        // where x = 4 - x, at (2, 2).
        CurlUtil.getIntersection(out, new PointF(0, 0), new PointF(2, 2), new PointF(0, 4), new PointF(4, 0));
        assertEquals(2f, out.x, 1e-4f);
        assertEquals(2f, out.y, 1e-4f);

        PointF right = new PointF(600, 900);
        assertEquals(new Point(-600, 900), CurlUtil.getCurlScrollTarget(new PointF(), right, screen, PageCurl.STATE_BACKWARD));
        assertEquals(new Point(1200, 0), CurlUtil.getCurlScrollTarget(new PointF(), new PointF(0, 0), screen, PageCurl.DIRECTION_FORWARD));
        assertEquals(new Point(600, 900), CurlUtil.getCurlScrollTarget(new PointF(), right, screen, PageCurl.STATE_FORWARD));

        // A slide keeps the touch's y (300) and moves x a full screen width (600) to one side, the
        // sign set by the mode passed.
        assertEquals(new Point(-600, 300), CurlUtil.getSlideScrollTarget(new PointF(10, 300), screen, PageCurl.STATE_BACKWARD));
        assertEquals(new Point(600, 300), CurlUtil.getSlideScrollTarget(new PointF(10, 300), screen, PageCurl.DIRECTION_BACKWARD));
    }
}
