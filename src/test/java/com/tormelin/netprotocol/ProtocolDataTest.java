/*
 * Reads server answers as raw bytes straight from Answers, with no network in between, and parses
 * them with the app's ProtocolData response classes and NetReader. Response classes are inner
 * classes of ProtocolData, hence the getInstance().new form. The shared answers field suits
 * requests that need no session. Tests that need a logged-in user or changed balances create their
 * own Catalogue, log in through it and pass the same session id back, so the session lives in the
 * catalogue that answers. Failed answers are checked for their result state and for the body
 * fields they leave unset.
 */
package com.tormelin.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.netprotocol.netreader.NetReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import server.Answers;
import server.ApiServer;
import server.Catalogue;

/**
 * Server answers in the wire format, read through the app's own NetReader and parsers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolDataTest {
    /**
     * JUnit creates a new test instance for each method, so each test gets this Catalogue afresh.
     */
    private final Answers answers = new Answers(new Catalogue(), ApiServer.BASE);

    /**
     * Builds the parameter map from name, value pairs; an odd count throws
     * ArrayIndexOutOfBoundsException on the last name, and a repeated name keeps its later value.
     */
    private byte[] answer(int actionId, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return answers.answer(actionId, params);
    }

    @Test
    public void storePageReadsIntoForms() {
        // pageid=home asks for the store page; the same ActionID answers a book page when given a
        // bookid instead.
        ProtocolData.Response_8001 page = ProtocolData.getInstance().new Response_8001(answer(8001, "pageid", "home"));

        assertEquals(10000, page.resultState);
        assertEquals("Featured", page.title);
        assertEquals(2, page.formList.size());
        ProtocolData.PortalForm banner = page.formList.get(0);
        // toFormStyle maps the form's numeric style to the FormStyle enum, so the comparison is by
        // enum, not by raw number.
        assertEquals(NdDataConst.FormStyle.WIN_AD, NdDataConst.FormStyle.toFormStyle(banner.style));
        assertEquals("The Lantern Keeper", ((ProtocolData.PortalItem_Style1) banner.dataItemList.get(0)).title);
        ProtocolData.PortalForm list = page.formList.get(1);
        assertEquals("New and notable", list.caption);
        assertEquals("form4", list.formName);
        // The fourth item of the second form is cast to the Style4 item type; a different item
        // type there throws ClassCastException.
        ProtocolData.PortalItem_Style4 book = (ProtocolData.PortalItem_Style4) list.dataItemList.get(3);
        assertEquals("A Quiet Murder in Fenwick", book.title);
        assertEquals("Harold Vane", book.author);
        assertTrue(book.href.startsWith("ndaction:readbyte(" + ApiServer.BASE));
        assertEquals("", book.chapterID);
    }

    @Test
    public void bookPageReadsHeadButtonsAndList() {
        ProtocolData.Response_8001 page = ProtocolData.getInstance().new Response_8001(answer(8001, "bookid", "1001"));

        // The first form's first item is read as the book's head.
        ProtocolData.PortalItem_Style8 head = (ProtocolData.PortalItem_Style8) page.formList.get(0).dataItemList.get(0);
        assertEquals("The Lantern Keeper", head.title);
        assertEquals("1001", head.resID);
        assertNull(head.vipInfo);
        ProtocolData.PortalItem_Style7 read = (ProtocolData.PortalItem_Style7) page.formList.get(1).dataItemList.get(0);
        assertTrue(read.href.startsWith("ndaction:readonline("));
        // the introduction and the category's other books follow; the other buttons end the page, a second row of them
        assertEquals(NdDataConst.FormStyle.WIN_MIX.value, page.formList.get(3).style);
        // The last form is found through size() minus 1, so it stays last however many forms come
        // before it.
        assertEquals(NdDataConst.FormStyle.OPT_WIDGET_BUTTON.value, page.formList.get(page.formList.size() - 1).style);
        assertNull(page.unReadReply);
    }

    @Test
    public void chapterListReadsChaptersAndPaging() {
        // Page 2 with page size 5 starts at chapter (2 - 1) * 5 + 1 = 6; twelve chapters at five a
        // page make three pages.
        ProtocolData.GetChaptersResponse chapters = ProtocolData.getInstance().new GetChaptersResponse(
                answer(1007, "bookid", "1001", "pi", "2", "ps", "5"));

        assertEquals(10000, chapters.resultState);
        assertEquals(5, chapters.pandanotes.size());
        ProtocolData.PandaChapterInfoForBinary sixth = chapters.pandanotes.get(0);
        assertEquals("0006 Chapter 6", sixth.name);
        assertEquals(6, sixth.volumeallindex);
        // With no session the chapter is locked and comes with an empty URL.
        assertEquals(1, sixth.isLock);
        assertEquals("", sixth.url);
        assertEquals(2, chapters.pageinfo.pageIndex);
        assertEquals(3, chapters.pageinfo.pageNum);
        assertEquals(12, chapters.pageinfo.recordNum);
        assertEquals("Mara Quill", chapters.bookInfoDetail.bookAuthor);
        assertNull(chapters.footerAd);
    }

    @Test
    public void failedAnswerKeepsItsStateAndReadsNoBody() {
        // An unknown book id gives 10001 with an error message; the body is not read, so the
        // chapter list stays null.
        ProtocolData.GetChaptersResponse missing = ProtocolData.getInstance().new GetChaptersResponse(answer(1007, "bookid", "9"));
        assertEquals(10001, missing.resultState);
        assertEquals("No such book", missing.errMsg);
        assertNull(missing.pandanotes);

        // A paid chapter asked for without a session: not logged in, no download link.
        ProtocolData.BuyResponse buy = ProtocolData.getInstance().new BuyResponse(answer(20002, "bookid", "1001", "chapterid", "1001005"));
        assertEquals(10003, buy.resultState);
        assertNull(buy.downloadUrl);

        // A cut-off answer fails the length check.
        byte[] cut = answer(10011);
        // Arrays.copyOf with length minus 1 drops the last byte, so the bytes no longer match the
        // length the answer declares.
        NetReader reader = new NetReader(java.util.Arrays.copyOf(cut, cut.length - 1));
        assertEquals(false, reader.check());
    }

    @Test
    public void unboughtChapterReadsPreviewThroughNestedParsers() {
        // A separate Catalogue holds the logged-in user so its balance can be set to zero before
        // the purchase.
        Catalogue catalogue = new Catalogue();
        Answers withUser = new Answers(catalogue, ApiServer.BASE);
        Catalogue.User user = catalogue.login("s1", "reader", "secret");
        user.coins = 0;
        user.giftCoins = 0;
        Map<String, String> params = new HashMap<>();
        params.put("sid", "s1");
        params.put("bookid", "1001");
        params.put("chapterid", "1001004");

        ProtocolData.BuyResponse buy = ProtocolData.getInstance().new BuyResponse(withUser.answer(20002, params));

        // With coins and gift coins both zero, the purchase is refused with 10011 and need reports
        // 10 coins.
        assertEquals(10011, buy.resultState);
        assertEquals(10, buy.need);
        assertTrue(buy.forAmountNotEnough.fewLines.startsWith("Chapter 4"));
        assertEquals(0, buy.forAmountNotEnough.footLinks.size());
        assertEquals("", buy.forAmountNotEnough.separator);
    }

    @Test
    public void loginGivesTheSessionThatUserInfoNeeds() {
        // An empty sid reads user info as 10003.
        assertEquals(10003, ProtocolData.getInstance().new GetUserInfoResponse(answer(1001, "sid", "")).resultState);
        // A wrong password gives 10001 and no usable session.
        ProtocolData.LoginResponse wrong = ProtocolData.getInstance().new LoginResponse(answer(6010, "account", "reader", "pwd", "x"));
        assertEquals(10001, wrong.resultState);

        ProtocolData.LoginResponse login = ProtocolData.getInstance().new LoginResponse(answer(6010, "account", "reader", "pwd", "secret"));
        assertEquals(10000, login.resultState);
        assertEquals(20001, login.userId);
        // The sID from the successful login is the session user info needs.
        ProtocolData.GetUserInfoResponse me = ProtocolData.getInstance().new GetUserInfoResponse(answer(1001, "sid", login.sID));
        assertEquals("Reader", me.nickName);
        assertEquals(100, me.money);
        assertEquals(20, me.giftMoney);
        assertTrue(me.bookStoreShowSwitch);
        assertEquals(0, me.bonusIsShowRedPoint);
        ProtocolData.Response_1204 personal = ProtocolData.getInstance().new Response_1204(answer(1204, "sid", login.sID));
        assertEquals(100, personal.userInfo.coinsNum);
        assertEquals("Coin packs", personal.navigation.get(0).title);
    }

    @Test
    public void endOfBookPutsTheSameCategoryFirst() {
        // Both calls go to the same answers, so the second reads end-of-book books for another
        // book id in the same catalogue.
        ProtocolData.Response_40026 end = ProtocolData.getInstance().new Response_40026(answer(40026, "bookid", "1002"));
        assertEquals(10000, end.resultState);
        assertEquals(4, end.books.size());
        assertEquals("The Lantern Keeper", end.books.get(0).bookName);
        assertEquals("Jon Avery", end.authorName);

        end = ProtocolData.getInstance().new Response_40026(answer(40026, "bookid", "1001"));
        assertEquals("Ash and Amber", end.books.get(0).bookName);
        assertEquals(1, end.books.get(0).sameAuthor);
        assertEquals(0, end.isChangeBook);
    }

    @Test
    public void coinPacksAndUrgeInfoRead() {
        ProtocolData.Response_3707 packs = ProtocolData.getInstance().new Response_3707(answer(3707));
        assertEquals(4, packs.items.size());
        assertEquals("coins_300", packs.items.get(1).itemId);
        assertEquals(5f, packs.items.get(1).price, 0.001f);
        assertEquals(300, packs.items.get(1).sumCoin);
        assertEquals(12, packs.items.get(1).code);

        Catalogue catalogue = new Catalogue();
        catalogue.login("s2", "reader", "secret");
        Map<String, String> params = new HashMap<>();
        params.put("sid", "s2");
        params.put("resid", "1001");
        // This reader takes the bytes in its own constructor rather than as a ProtocolData inner
        // class.
        RequestUrgeInfoNdData urge = new RequestUrgeInfoNdData(new Answers(catalogue, ApiServer.BASE).answer(7002, params));
        // the account's month tickets
        assertEquals("0", urge.ticketCount);
        // split takes a regular expression, so the pipe is escaped; three parts are expected.
        assertEquals(3, urge.urgeType.split("\\|").length);
    }

    @Test
    public void buyingTheWholeBookUnlocksItsChapters() {
        // Its own Catalogue lets the balance be set between the two purchase attempts on the same
        // params map.
        Catalogue catalogue = new Catalogue();
        Answers server = new Answers(catalogue, ApiServer.BASE);
        Catalogue.User user = catalogue.login("s3", "reader", "secret");
        Map<String, String> params = new HashMap<>();
        params.put("sid", "s3");
        params.put("bookid", "1005");

        user.coins = 10;
        // With 10 coins the whole-book purchase is refused with 10011, and need and the book's
        // name are still filled in.
        ProtocolData.BuyFullBookResponse short_ = ProtocolData.getInstance().new BuyFullBookResponse(server.answer(20011, params));
        assertEquals(10011, short_.resultState);
        assertEquals(32, short_.need);
        assertEquals("Ash and Amber", short_.book.bookName);

        user.coins = 100;
        ProtocolData.BuyFullBookResponse bought = ProtocolData.getInstance().new BuyFullBookResponse(server.answer(20011, params));
        assertEquals(10000, bought.resultState);
        assertEquals(88, bought.money);
        // The same params, with sid and bookid, ask for the chapter list after the purchase.
        ProtocolData.GetChaptersResponse list = ProtocolData.getInstance().new GetChaptersResponse(server.answer(1007, params));
        // Index 5 is the sixth chapter, now unlocked.
        assertEquals(0, list.pandanotes.get(5).isLock);
        assertTrue(list.pandanotes.get(5).url.matches(".*chapter/1005/6-[0-9a-f]+\\.zip"));
        // replaceAll strips everything up to the last slash and replace drops the .zip suffix,
        // leaving "6-" plus the hex part as the download key; the bare chapter number "6" is
        // refused with null.
        assertNotNull(server.download(1005, list.pandanotes.get(5).url.replaceAll(".*/", "").replace(".zip", "")));
        assertNull(server.download(1005, "6"));
    }

    @Test
    public void zoneConfigReadsFrameTabs() {
        ProtocolData.Response_10011 config = ProtocolData.getInstance().new Response_10011(answer(10011));

        assertEquals(600, config.nextUpdateTimeSpan);
        assertEquals("50", config.quickRecharge.DefaultMoney);
        ProtocolData.ClientFrame frame = config.clientFrame.get(0);
        assertEquals("Featured", frame.frameTabList.get(0).title);
        assertEquals(5, frame.frameTabList.size());
        // toClientFrameType maps the config's numeric frame type to the ClientFrameType enum.
        assertEquals(NdDataConst.ClientFrameType.CLIENT, NdDataConst.ClientFrameType.toClientFrameType(config.clientFrameType));
        assertEquals(0, config.cpGameMap.size());
    }
}
