package com.tormelin.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.ndb.cache.NdbShelfRefresher;
import com.tormelin.database.DatabaseManager;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

/** A paid EPUB edition is priced [107], bought [108] and downloaded to the shelf, closing the dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EpubRechargeActivityTest.App.class)
public class EpubRechargeActivityTest {

    /**
     * The app started as a new process: no database of an earlier run is still open, and the
     * download tables are there (the init task makes them, but this JVM may hand it a pool
     * thread that already has a looper).
     */
    public static class App extends ApplicationInit {
        @Override
        public void onCreate() {
            DatabaseManager.closeAll();
            super.onCreate();
            NdbShelfRefresher.refreshShelf();
        }
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void buysThePaidEpubAndDownloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestReader.signIn(true);

        // "Ash and Amber": four paid chapters of 8 coins, the edition at four fifths of 32.
        EpubRechargeActivity dialog = Robolectric.buildActivity(EpubRechargeActivity.class,
                new Intent(app, EpubRechargeActivity.class).putExtra(EpubRechargeActivity.BOOK_ID_KEY, "1005")).setup().get();
        idleUntil(() -> dialog.findViewById(R.id.comfirm_buy) != null);
        assertEquals("Ash and Amber", ((TextView) dialog.findViewById(R.id.buy_book)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.book_price)).getText().toString().startsWith("25"));

        // Bought [108]: the edition's file comes down as a finished shelf download (state 2).
        dialog.findViewById(R.id.comfirm_buy).performClick();
        idleUntil(() -> DatabaseManager.getReadRecordDatabase().queryDownloadState(9, "1005", 268435712) == 2);
        assertEquals(2, DatabaseManager.getReadRecordDatabase().queryDownloadState(9, "1005", 268435712));
        // The finished .epub closes the dialog as bought.
        idleUntil(dialog::isFinishing);
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    private static void tap(Activity activity, int x, int y) {
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The dialog shows its buy and top-up buttons; a tap on the dialog keeps it, a tap outside closes it. */
    @Test
    public void dialogShowsItsButtonsAndClosesOnATapOutside() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestReader.signIn(false);
        EpubRechargeActivity dialog = Robolectric.buildActivity(EpubRechargeActivity.class,
                new Intent(app, EpubRechargeActivity.class).putExtra(EpubRechargeActivity.BOOK_ID_KEY, "1005")).setup().get();
        idleUntil(() -> dialog.findViewById(R.id.comfirm_buy) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView buy = dialog.findViewById(R.id.comfirm_buy);
        assertEquals(dialog.getString(R.string.btn_buy_now), buy.getText().toString());
        assertTrue(buy.getWidth() > 0 && buy.isShown());
        assertEquals(dialog.getString(R.string.recharge), ((TextView) dialog.findViewById(R.id.charge_text)).getText().toString());

        Rect main = new Rect();
        dialog.findViewById(R.id.ll_main).getGlobalVisibleRect(main);
        tap(dialog, main.centerX(), main.centerY());
        assertFalse(dialog.isFinishing());
        tap(dialog, main.centerX(), main.top / 2);
        assertTrue(dialog.isFinishing());
    }
}
