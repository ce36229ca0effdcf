package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.PayPanelItem;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.textpanel.BatchBuyDialog;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.TestReader;
import com.tormelin.slide.MoneyActivityGroup;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ChapterItem;
import com.tormelin.zone.novelzone.ChapterListItem;
import com.tormelin.zone.novelzone.ROChapterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** R9: paid chapters are unlocked with the reader's coins, a batch at a time or the whole book. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPurchaseTest {

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * R9: signed in with no coins, the reader shows a paid chapter's pay panel in the page; a tap
     * on its top-up offer opens the recharge screen.
     */
    @Test
    public void aPaidChapterWithoutCoinsOffersATopUpInThePage() throws Exception {
        TestReader.signIn(false);
        UserInfoManager.loadUserInfoNow();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NdActionDispatcher.create(host).dispatchUrl(NdlStubOpenTest.readLink(1005, "Ash and Amber"), false);
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get());
        // Read on into the first paid chapter.
        PayPanelItem[] pay = {null};
        for (int i = 0; i < 50 && pay[0] == null; i++) {
            reader.textDraw.nextPage();
            TextViewerActivityTest.idle();
            for (ReadPage p : reader.textDraw.getCurrentPage() == null ? new java.util.LinkedList<ReadPage>()
                    : reader.textDraw.getCurrentPage().getParagraphs()) {
                if (p instanceof PayPanelItem) {
                    pay[0] = (PayPanelItem) p;
                }
            }
        }
        assertNotNull("no pay panel", pay[0]);
        View panel = pay[0].getView();
        View topUp = panel.findViewById(R.id.options);
        Rect at = new Rect();
        topUp.getHitRect(at);
        for (View v = topUp; v != panel; ) {
            v = (View) v.getParent();
            at.offset((int) v.getX(), (int) v.getY());
        }
        TextViewerActivityTest.tap(reader.textDraw, at.exactCenterX(), at.exactCenterY() + pay[0].getTopOffset());
        TextViewerActivityTest.idle();
        Intent recharge = shadowOf(reader).getNextStartedActivity();
        assertNotNull(recharge);
        assertEquals(MoneyActivityGroup.class.getName(), recharge.getComponent().getClassName());
    }

    @Test
    public void batchOptionsAndTheWholeBookAreBoughtWithCoins() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // 10112: the options from the first chapter on, with the coins held; the one the coins
        // reach is handed to the buyer.
        ProtocolData.MulityWMLInfo[] chosen = {null};
        BatchBuyDialog batch = new BatchBuyDialog(host, "1005", v -> chosen[0] = (ProtocolData.MulityWMLInfo) v.getTag(),
                null, 0, true, "", null, "");
        batch.show();
        TextView gifts = batch.findViewById(R.id.gifts);
        waitFor(() -> "150".equals(gifts.getText().toString()));
        batch.findViewById(R.id.btn_action).performClick();
        assertNotNull(chosen[0]);
        assertEquals("1", chosen[0].value);
        assertTrue(chosen[0].href.contains("20004"));
        batch.dismiss();

        // 20011: the whole book for coins; its chapters are then the reader's.
        ProtocolData.BuyFullBookResponse[] bought = {null};
        BuyFullBookDialog whole = new BuyFullBookDialog(host, "1005", "Ash and Amber", 6, new BuyFullBookDialog.BuyFullBookListener() {
            @Override
            public void onBought(ProtocolData.BuyFullBookResponse response) {
                bought[0] = response;
            }

            @Override
            public void dismiss() {
            }
        });
        whole.show();
        whole.findViewById(R.id.comfirm_buy).performClick();
        waitFor(() -> bought[0] != null);
        assertEquals(150 - 32, bought[0].giftMoney + bought[0].money);

        Intent list = new Intent(host, ROChapterActivity.class);
        list.putExtra("bookid", "1005");
        list.putExtra("bookname", "Ash and Amber");
        list.putExtra("siteid", "");
        ROChapterActivity chapters = Robolectric.buildActivity(ROChapterActivity.class, list).setup().get();
        ListView view = findList(chapters.getWindow().getDecorView());
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == 6);
        ChapterItem last = ((ChapterListItem) view.getAdapter().getItem(5)).chapter;
        assertTrue(last.isFree());
    }
}
