package com.tormelin.share;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.setting.SettingAll;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * A page's share link (ndaction:shareto) shares the link to Facebook, which first asks for a
 * Facebook sign-in; there is no Facebook here, so the sign-in is refused and the reader is told.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {

    @Test
    public void linkSharedToFacebookNeedsItsSignInFirst() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHandlerHolder.getListener().handle(page, "ndaction:shareto(target=101&title=Ash%20and%20Amber"
                + "&url=https%3A%2F%2F127.0.0.1%3A8765%2F%3FBookId%3D1005&Intro=A%20glassblower%27s%20apprentice)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Facebook login is not available", ShadowToast.getTextOfLatestToast());
    }

    /** A page's share link to platform code 4 shares to QQ, the platform whose code toPlatformCode gives as 4 (there is no QQ here, so the reader is told). */
    @Test
    public void aLinkToPlatformFourSharesToQq() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityHandlerHolder.getListener().handle(page, "ndaction:shareto(target=4&title=Ash%20and%20Amber"
                + "&url=https%3A%2F%2F127.0.0.1%3A8765%2F%3FBookId%3D1005)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, PlatformCodes.toPlatformCode(ShareConstants.TYPE_QQ));
        assertEquals("no implementation share for " + ShareConstants.TYPE_QQ, ShadowToast.getTextOfLatestToast());
    }

    /** A share link with no url and an introduction too long for the post shares it cut, ending in "···@" and the app's name. */
    @Test
    public void aLongIntroductionIsSharedCutWithAnEllipsis() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder intro = new StringBuilder();
        for (int i = 0; i < 15; i++) {
            intro.append("Ash%20and%20Amber%20");
        }
        ActivityHandlerHolder.getListener().handle(page, "ndaction:shareto(target=101&title=Ash%20and%20Amber&Intro=" + intro + ")");
        shadowOf(Looper.getMainLooper()).idle();
        String shared = ShareDownUpActivity.shareContent;
        assertTrue(shared, shared.startsWith(page.getString(R.string.changdu_share) + "Ash and Amber")
                && shared.endsWith("···@" + page.getString(R.string.app_name)));
    }

    /** A book page hands its share panel the book's introduction. */
    @Test
    public void aBookPageSharesItsIntroduction() throws Exception {
        TestServer.start();
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1003)");
        Activity book = Robolectric.buildActivity(StyleActivity.class, page).setup().get();
        assertTrue(shows(book, "Introduction"));
        book.findViewById(R.id.book_detail_share).performClick();
        assertEquals(ShareDownUpActivity.class.getName(), shadowOf(book).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertTrue(ShareDownUpActivity.shareContent, ShareDownUpActivity.shareContent.contains("Two strangers exchange letters through a hollow tree"));
    }

    /** Settings' "Share the app" opens the share panel with its platforms, Copy link last. */
    @Test
    public void settingsShareTheAppOffersThePlatforms() {
        Activity settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.panel_share_app).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ShareUiActivity share = Robolectric.buildActivity(ShareUiActivity.class, next).setup().get();
        GridView grid = share.findViewById(R.id.grid);
        View last = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        assertEquals(share.getString(R.string.label_copy), ((TextView) last).getText().toString());
    }
}
