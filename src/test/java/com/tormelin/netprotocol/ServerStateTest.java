/*
 * Tests how the server's answers follow its own state: each test changes something through one
 * ActionID and reads it back through another, parsing every answer with the app's ProtocolData
 * classes. One Catalogue holds users, sessions, balances and the clock, and Answers replies from
 * it; both are instance fields, so each test method starts from a new catalogue. ask always sends
 * the current sid, and login swaps that sid for the one a login answer returns, so the order of
 * login calls decides whose account the next requests act on. Some tests change state directly,
 * through Catalogue.User fields or catalogue.clock, instead of through requests.
 */
package com.tormelin.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import server.Answers;
import server.ApiServer;
import server.Catalogue;

/**
 * The stand-in server's answers change with its state (users, balances, comments, sign-ins...):
 * each test acts through one ActionID and reads the change back through another, with the app's
 * own readers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStateTest {
    private final Catalogue catalogue = new Catalogue();
    private final Answers server = new Answers(catalogue, ApiServer.BASE);
    private final ProtocolData pd = ProtocolData.getInstance();
    /**
     * Starts empty, so requests before any login go out with an empty session.
     */
    private String sid = "";

    /** The answer to actionId with the fields given as name, value pairs, in the current session. */
    private byte[] ask(int actionId, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return server.answer(actionId, params);
    }

    /**
     * Stores the sID from the login answer as the current session and returns that session's user
     * from the catalogue; a failed login gives null, which several tests assert.
     */
    private Catalogue.User login(String account, String password) {
        sid = pd.new LoginResponse(ask(6010, "account", account, "pwd", password)).sID;
        return catalogue.sessions.get(sid);
    }

    @Test
    public void footprintsFollowReadingNewestFirst() {
        login("reader", "secret");
        // Reading 1003, 1001, then 1003 again leaves two footprints, 1003 first: a repeat moves
        // the book to the front rather than adding a second entry.
        ask(1007, "bookid", "1003");
        ask(1007, "bookid", "1001");
        ask(1007, "bookid", "1003");

        ProtocolData.Response_130 steps = pd.new Response_130(ask(130, "pi", "1", "ps", "20"));
        assertEquals(2, steps.books.size());
        assertEquals("The Orchard Letters", steps.books.get(0).bookName);
        assertEquals(1001, steps.books.get(1).bookId);
        assertEquals(2, steps.pageinfo.recordNum);

        // ActionID 131 with a bookid removes that book's footprint, leaving one.
        assertEquals(10000, pd.new BaseResponse(ask(131, "bookid", "1003")).resultState);
        // Without pi and ps the footprint list is still answered.
        assertEquals(1, pd.new Response_130(ask(130)).books.size());
        // With value -1 the request leaves the list empty.
        ask(131, "bookid", "1001", "value", "-1");
        assertEquals(0, pd.new Response_130(ask(130)).books.size());
    }

    @Test
    public void profileBindingsPasswordAndCodesChangeTheAccount() {
        Catalogue.User user = login("reader", "secret");
        ask(30011, "nkname", "Ada", "sexy", "2", "city", "Fenwick");
        // A code check before any phone is given is refused with 10001.
        assertEquals(10001, pd.new BaseResponse(ask(50014, "smscode", "1")).resultState);
        ask(50013, "phone", "5550100");
        // The code is read from the user object, where the server kept the code it issued for
        // 50013.
        ask(50014, "smscode", user.smsCode);
        ask(50056, "email", "ada@example.org");
        ProtocolData.GetUserInfoResponse me = pd.new GetUserInfoResponse(ask(1001));
        assertEquals("Ada", me.nickName);
        assertEquals(2, me.sex);
        assertEquals("Fenwick", me.city);
        assertEquals("5550100", me.phone);
        assertTrue(me.emailBoundStatus);

        // A wrong old password is refused and the password stays as it was.
        assertEquals(10001, pd.new BaseResponse(ask(605, "oldpwd", "wrong", "pwd", "lamp")).resultState);
        ask(605, "oldpwd", "secret", "pwd", "lamp");
        // After the change the old password no longer logs in and the new one does; each login
        // call also replaces the current session.
        assertNull(login("reader", "secret"));
        assertNotNull(login("reader", "lamp"));

        ProtocolData.Response_40032 code = pd.new Response_40032(ask(40032, "sn", "welcome50"));
        assertEquals(50, code.newCoin);
        // Redeeming again with the upper-case spelling is refused with 10001.
        assertEquals(10001, pd.new Response_40032(ask(40032, "sn", "WELCOME50")).resultState);
        ProtocolData.GiftCoinDetailResponse gifts = pd.new GiftCoinDetailResponse(ask(10005));
        // The gift total of 70 is the 20 gift coins this account has at login, seen in
        // ProtocolDataTest, plus the 50 from the code.
        assertEquals(70, gifts.total);
        assertEquals(50, gifts.gifts.get(0).num);
    }

    @Test
    public void registrationAndPhoneSignInGiveSessions() {
        ProtocolData.GetRndAccountResponse offer = pd.new GetRndAccountResponse(ask(6044));
        // Registers the offered account with its account id and a password, then uses the returned
        // session.
        ProtocolData.LoginResponse made = pd.new LoginResponse(ask(604, "account", offer.account, "accountid",
                String.valueOf(offer.accountId), "pwd", "tide"));
        assertEquals(offer.account, made.account);
        sid = made.sID;
        assertEquals(offer.account, pd.new GetUserInfoResponse(ask(1001)).account);
        // Registering the same account a second time is refused.
        assertEquals(10001, pd.new LoginResponse(ask(604, "account", offer.account, "pwd", "other")).resultState);

        // Phone sign-in starts with no session.
        sid = "";
        assertEquals(10000, pd.new BaseResponse(ask(50025, "phone", "5550199")).resultState);
        // A wrong SMS code is refused; smsSentTo returns the code the server issued for that
        // phone.
        assertEquals(10001, pd.new RegPhoneAccountResponse(ask(50035, "phone", "5550199", "smscode", "0")).resultState);
        String code = server.smsSentTo("5550199");
        byte[] answer = ask(50035, "phone", "5550199", "smscode", code);
        assertEquals("5550199", pd.new RegPhoneAccountResponse(answer).phone);
        // The new session comes in the answer's header, so it is read with NetReader; check is
        // called before getSid, as in ProtocolDataTest.
        com.tormelin.netprotocol.netreader.NetReader header = new com.tormelin.netprotocol.netreader.NetReader(answer);
        header.check();
        sid = header.getSid();
        assertEquals("5550199", pd.new GetUserInfoResponse(ask(1001)).phone);
    }

    @Test
    public void favouritesPurchasesAndDevicesOfThePersonalCentre() {
        login("reader", "secret");
        // add=1 adds a favourite and reports status 1; the same request without add removes it.
        assertEquals(1, pd.new Response_7001(ask(3004, "bookid", "1004", "add", "1")).actionNewStatus);
        ask(3004, "bookid", "1002", "add", "1");
        ProtocolData.GetUserFavoriteResponse favourites = pd.new GetUserFavoriteResponse(ask(1003));
        assertEquals("Salt and Circuit", favourites.content.get(0).bookName);
        assertEquals(2, favourites.pageinfo.recordNum);
        ask(3004, "bookid", "1002");
        assertEquals(1, pd.new GetUserFavoriteResponse(ask(1003)).content.size());
        // ActionID 3005 with no fields empties the favourites.
        ask(3005);
        assertEquals(0, pd.new GetUserFavoriteResponse(ask(1003)).content.size());

        // Buying chapter 4 of book 1001 feeds the purchase list, the recent spending and the
        // month's transactions read next.
        ask(20002, "bookid", "1001", "chapterid", "1001004");
        ProtocolData.GetBuyListResponse bought = pd.new GetBuyListResponse(ask(1004));
        assertEquals(4, bought.items.get(0).chapterIndex);
        // The chapter is paid with 10 gift coins, as giftConsum and the month's giftAmount both
        // show.
        assertEquals(10, pd.new RecentConsumBooksResponse(ask(1005)).items.get(0).giftConsum);
        // the transactions page asks first for year 0, month 0: the current month
        ProtocolData.Response_1028 month = pd.new Response_1028(ask(1028, "year", "0", "month", "0"));
        assertEquals(10, month.giftAmount);
        assertEquals(1, month.items.get(0).paymentType);

        // The catalogue maps each session to its device guid, and that guid is the one the device
        // list shows first.
        String device = catalogue.sessionDevices.get(sid);
        ProtocolData.Response_6011 devices = pd.new Response_6011(ask(6011));
        assertEquals(device, devices.items.get(0).deviceGuid);
        // Type 2 on this device with acctprotect=1 ends the session: user info then gives 10003
        // and the password login gives null.
        ask(6012, "type", "2", "deviceguid", device, "acctprotect", "1");
        assertEquals(10003, pd.new GetUserInfoResponse(ask(1001)).resultState);
        assertNull(login("reader", "secret"));
    }

    @Test
    public void followingShowsOnBothSidesAndOnTheProfile() {
        login("reader", "secret");
        // The reader reads book 1005 so it shows among the recent books on that reader's profile.
        ask(1007, "bookid", "1005");
        login("writer", "quill");
        // The writer follows user 20001, the reader's id from the login answer in
        // ProtocolDataTest; op 0 follows and op 1 unfollows.
        ask(40024, "op", "0", "userid", "20001");
        assertEquals("Reader", pd.new Response_40022(ask(40022)).frients.get(0).nickName);
        ProtocolData.Response_121 page = pd.new Response_121(ask(121, "userid", "20001"));
        assertTrue(page.uInfo.isFollow);
        assertEquals("Ash and Amber", page.recentBooks.get(0).bookName);
        assertTrue(pd.new Response_1015(ask(1015, "userid", "20001")).isFavorite);

        login("reader", "secret");
        // From the reader's side, 40023 lists the writer.
        assertEquals("Mara Quill", pd.new Response_40022(ask(40023)).frients.get(0).nickName);
        login("writer", "quill");
        ask(40024, "op", "1", "userid", "20001");
        assertEquals(0, pd.new Response_40022(ask(40022)).frients.size());
    }

    @Test
    public void messagesWaitInTheInboxUntilPulled() {
        login("writer", "quill");
        // The writer registers a client id before sending.
        ask(41003, "clientid", "token-1");
        ask(41000, "touserid", "20001", "message", "Thanks for reading");
        login("reader", "secret");
        ProtocolData.Response_3011 inbox = pd.new Response_3011(ask(3011));
        assertEquals("Thanks for reading", inbox.msgList.get(0).msg);
        assertEquals(20002, inbox.msgList.get(0).uid);
        // A second pull of the inbox is empty: pulling takes the messages out.
        assertEquals(0, pd.new Response_3011(ask(3011)).msgList.size());

        // The reader bans user 20002, the sender; the writer's next message is then refused with
        // 10001.
        ask(41001, "banuserid", "20002");
        assertEquals("Mara Quill", pd.new GetBanUserListResponse(ask(41004)).userList.get(0).nick);
        login("writer", "quill");
        assertEquals(10001, pd.new SendMessageResponse(ask(41000, "touserid", "20001", "message", "Hello?")).resultState);

        // Sending to this user id brings an automatic reply, and after 41008 the sent text shows
        // in the writer's inbox.
        ProtocolData.SendMessageResponse sent = pd.new SendMessageResponse(ask(41000, "touserid", "37535164", "message", "Why is a chapter locked?"));
        assertNotNull(sent.autoReplyMsg);
        ask(41008);
        assertTrue(pd.new Response_3011(ask(3011)).msgList.get(0).msg.contains("Why is a chapter locked?"));
        assertTrue(pd.new GetHostProblemResponse(ask(41005)).problemList.get(1).isRedNotice);

        ProtocolData.Response_1013 sync = pd.new Response_1013(ask(1013, "bookids", "1001,1003"));
        assertEquals("Chapter 8", sync.pandaChapterInfoList.get(1).lastChapterName);
        // a later sync finds the book as it was: no chapter has come since
        catalogue.clock = Clock.offset(catalogue.clock, Duration.ofHours(1));
        assertEquals(sync.pandaChapterInfoList.get(1).lastUpdateTime, pd.new Response_1013(ask(1013, "bookids", "1003")).pandaChapterInfoList.get(0).lastUpdateTime);
    }

    @Test
    public void reportsAreKept() {
        // Neither report needs a session; the catalogue keeps each request's fields in arrival
        // order, with the ActionID stored under "actionid".
        ask(3500, "s1", "shelf");
        ask(3007, "shareto", "3");
        assertEquals("shelf", catalogue.reports.get(0).get("s1"));
        assertEquals("3007", catalogue.reports.get(1).get("actionid"));
    }

    @Test
    public void paragraphCommentsRewardsAndTickets() {
        Catalogue.User reader = login("reader", "secret");
        ProtocolData.Response_31001 note = pd.new Response_31001(ask(31001, "bookid", "1001", "chapterid", "1001002", "pindex", "3",
                "content", "Lovely line"));
        assertEquals("Lovely line", note.commentData.get(0).content);
        // A second, secret note on the same paragraph still counts, so paragraph 3 shows two
        // comments.
        ask(31001, "bookid", "1001", "chapterid", "1001002", "pindex", "3", "content", "Only mine", "issecret", "1");
        ProtocolData.Response_31002 chapter = pd.new Response_31002(ask(31002, "bookid", "1001", "chapterid", "1001002"));
        assertEquals(3, chapter.items.get(0).pIndex);
        assertEquals(2, chapter.items.get(0).commentCount);

        login("writer", "quill");
        // The writer votes on the reader's public note; dotype 0 raises its up count to "1", and
        // the writer's page shows only one of the two notes.
        ask(31004, "commentid", String.valueOf(note.commentData.get(0).pCommentId), "dotype", "0");
        ProtocolData.Response_31003 page = pd.new Response_31003(ask(31003, "bookid", "1001", "chapterid", "1001002", "pindex", "3"));
        assertEquals(1, page.commentData.size());
        assertEquals("1", page.commentData.get(0).upCount);

        login("reader", "secret");
        ProtocolData.Response_40006 reward = pd.new Response_40006(ask(40006, "bookid", "1001", "rewardnum", "100"));
        assertEquals(1, reward.ticket);
        // The reader starts with 100 coins and 20 gift coins; after a reward of 100, 120 - 100 =
        // 20 is left.
        assertEquals(0, reader.coins + reader.giftCoins - 20);
        ProtocolData.Response_40013 tickets = pd.new Response_40013(ask(40013, "bookid", "1001"));
        assertEquals(1, tickets.ticket);
        assertEquals(3, tickets.ticketCfgs.size());
        assertEquals(1, pd.new Response_7001(ask(40012, "bookid", "1001", "ticketnum", "1")).actionNewCount);
        assertEquals("1", pd.new Response_40016(ask(40016)).content.get(0).ticketCount);
        assertEquals("100", pd.new Response_40017(ask(40017)).content.get(0).rewardNum);
        // Gift 3 is refused with 10011, the state given when the balance falls short.
        assertEquals(10011, pd.new Response_40006(ask(40019, "bookid", "1001", "giftid", "3")).resultState);
        assertEquals("Reader", pd.new Response_40018(ask(40018, "bookid", "1001")).heroRanks.get(0).userAccount);
        ProtocolData.Response_8001 fans = pd.new Response_8001(ask(40014, "bookid", "1001"));
        assertEquals("Reader", ((ProtocolData.PortalItem_Style10) fans.formList.get(0).dataItemList.get(0)).userAccount);
    }

    @Test
    public void bookCommentsRepliesAndVotesReachTheListsAndPages() {
        login("reader", "secret");
        // The reader comments on book 1003 with a score; the writer then replies to it and votes
        // on it through its commentID.
        ask(30001, "bookid", "1003", "content", "A gentle story", "score", "5");
        login("writer", "quill");
        ProtocolData.Response_6799 list = pd.new Response_6799(ask(6661, "bookid", "1003"));
        ProtocolData.DataItemList first = list.commentDataList.get(0).dataItemList.get(0);
        assertEquals("A gentle story", first.content);
        ask(30004, "commentid", first.commentID, "content", "Thank you!");
        ask(30002, "commentid", first.commentID);
        assertEquals("0", pd.new Response_7701(ask(6663, "commentid", first.commentID, "statetype", "1")).actionNewCountString);

        ProtocolData.Response_8001 book = pd.new Response_8001(ask(8001, "bookid", "1003"));
        // the comments come before the page's last row of buttons
        ProtocolData.PortalItem_Style9 shown = (ProtocolData.PortalItem_Style9) book.formList.get(book.formList.size() - 2).dataItemList.get(0);
        assertEquals("Thank you!", shown.childList.get(0).content);
        assertTrue(shown.href.contains("actionid=30002"));
        assertEquals("1", pd.new Response_6660(ask(6660, "bookid", "1003")).commentCount);

        login("reader", "secret");
        // The writer's reply counts as one unread comment for the reader, and 30021 clears the
        // count.
        assertEquals(1, pd.new GetUserInfoResponse(ask(1001)).unReadComment);
        ProtocolData.Response_30020 replies = pd.new Response_30020(ask(30020));
        assertEquals("Thank you!", replies.myComments.get(0).content);
        assertEquals("A gentle story", replies.myComments.get(0).child.content);
        ask(30021);
        assertEquals(0, pd.new GetUserInfoResponse(ask(1001)).unReadComment);
        assertEquals("A gentle story", pd.new Response_30019(ask(30019)).myComments.get(0).content);
        // ActionID 30022 removes the comment, leaving the book's comment list empty.
        ask(30022, "commentid", first.commentID);
        assertEquals(0, pd.new Response_6799(ask(6661, "bookid", "1003")).commentDataList.get(0).dataItemList.size());
    }

    @Test
    public void epubEditionIsBoughtOnceThenHandedOut() {
        Catalogue.User user = login("reader", "secret");
        // Before buying, the epub offer carries a price of 25 and an empty URL.
        ProtocolData.Response_107 offer = pd.new Response_107(ask(107, "bookid", "1005"));
        assertEquals(25, offer.price);
        assertEquals("", offer.url);
        ProtocolData.Response_108 bought = pd.new Response_108(ask(108, "bookid", "1005"));
        assertTrue(bought.url.endsWith(".epub"));
        // 120 - 25 = 95 left; a second 108 hands out the file again without charging.
        assertEquals(95, user.coins + user.giftCoins);
        // The regex strips everything through the last hyphen and the .epub suffix, leaving the
        // key that granted maps back to the book.
        assertTrue(server.granted(bought.url.replaceAll(".*-|\\.epub", "")) instanceof Catalogue.Book);
        ask(108, "bookid", "1005");
        assertEquals(95, user.coins + user.giftCoins);
        assertTrue(pd.new Response_107(ask(107, "bookid", "1005")).url.endsWith(".epub"));
    }

    @Test
    public void chapterExtrasCountTheChaptersComments() {
        login("writer", "quill");
        // Notes from the writer and the reader on different paragraphs both count towards the
        // chapter's two comments.
        ask(31001, "bookid", "1001", "chapterid", "1001003", "pindex", "1", "content", "A note from the author");
        login("reader", "secret");
        ask(31001, "bookid", "1001", "chapterid", "1001003", "pindex", "2", "content", "Agreed");
        ProtocolData.Response_30010 extras = pd.new Response_30010(ask(30010, "bookid", "1001", "chapterid", "1001003"));
        assertEquals(2, extras.chapterCommentCount);
        assertEquals("A note from the author", extras.authorComment.comment);
        assertEquals(2, extras.footLinks.size());
    }

    @Test
    public void buyOptionsFollowWhatIsLeftAndTheAutoBuySwitch() {
        Catalogue.User user = login("reader", "secret");
        ProtocolData.Response_10111 options = pd.new Response_10111(ask(10111, "bookid", "1004"));
        // yBCount is 120, the reader's 100 coins plus 20 gift coins.
        assertEquals(120, options.yBCount);
        ProtocolData.MulityWMLInfo all = options.pandaMulityWMLInfoList.get(options.pandaMulityWMLInfoList.size() - 1);
        assertEquals(60, all.coin);
        assertEquals(0, options.status);
        // State 1 switches automatic buying on; the options' status then follows it and the
        // automatic list names the book.
        assertEquals(1, pd.new Response_7001(ask(20006, "id", "1004", "state", "1")).actionNewStatus);
        assertEquals(1, pd.new Response_10111(ask(10111, "bookid", "1004")).status);
        assertEquals("A Quiet Murder in Fenwick", pd.new GetAutoBuyListResponse(ask(20006)).items.get(0).bookName);

        // Marking chapter 1004004 as bought directly lowers the price of the last batch option
        // from chapter 6 to 40.
        user.bought.add(1004004L);
        ProtocolData.Response_10112 batch = pd.new Response_10112(ask(10112, "bookid", "1004", "charpterindex", "6"));
        assertEquals(40, batch.batchBuyTypeList.get(batch.batchBuyTypeList.size() - 1).coin);
    }

    @Test
    public void batchPurchaseChecksBuysAndListsTheChapters() {
        Catalogue.User user = login("reader", "secret");
        // The check for five chapters from 1002003 answers with a link to the purchase, ActionID
        // 20003.
        ProtocolData.MultiBuyCheckResponse check = pd.new MultiBuyCheckResponse(ask(20004, "bookid", "1002", "chapterid", "1002003", "typevalue", "5"));
        assertEquals(10000, check.resultState);
        assertTrue(check.item.href.contains("actionid=20003"));
        ProtocolData.MultiBuyResponse bought = pd.new MultiBuyResponse(ask(20003, "bookid", "1002", "chapterid", "1002003", "typevalue", "5"));
        assertEquals(5, bought.items.size());
        assertEquals("1002003", bought.items.get(0).itemId);
        // Buying the five chapters costs 60 of the 120 balance.
        assertEquals(60, 120 - user.coins - user.giftCoins);
        assertEquals(5, pd.new GetBuyChaptersInfoResponse(ask(20005, "bookid", "1002")).items.size());

        // With 6 coins left, the rest of the book, typevalue -1, is refused with 10011 and need
        // 30.
        user.coins = 6;
        user.giftCoins = 0;
        ProtocolData.MultiBuyCheckResponse rest = pd.new MultiBuyCheckResponse(ask(20004, "bookid", "1002", "chapterid", "1002003", "typevalue", "-1"));
        assertEquals(10011, rest.resultState);
        assertEquals(30, rest.need);
    }

    @Test
    public void readingTimeEarnsTheDaysReward() {
        Catalogue.User user = login("reader", "secret");
        // Before any reading time is reported the reward popup is not shown.
        assertFalse(pd.new Response_3907(ask(3907, "bookid", "1001", "chapterindex", "2")).isShow);
        // Two reports, 400 and 300, add up to 700, and the popup then shows once; after its task
        // is claimed it no longer shows.
        ask(50043, "bookid", "1001", "times", "400");
        ask(50043, "bookid", "1001", "times", "300");
        ProtocolData.Response_3907 popup = pd.new Response_3907(ask(3907, "bookid", "1001", "chapterindex", "3"));
        assertTrue(popup.isShow);
        assertEquals(10000, pd.new Response_3903(ask(3903, "taskid", String.valueOf(popup.taskId))).resultState);
        // 30 gift coins is the 20 at login plus 10 from the task.
        assertEquals(30, user.giftCoins);
        assertFalse(pd.new Response_3907(ask(3907, "bookid", "1001", "chapterindex", "4")).isShow);
        // ActionID 50051 makes book 1003 the newest footprint.
        ask(50051, "bookid", "1003");
        assertEquals("The Orchard Letters", pd.new Response_130(ask(130)).books.get(0).bookName);
    }

    @Test
    public void hotWordsFollowSearches() {
        // Two searches for one word and one for another put the repeated word first in the hot
        // words.
        ask(5001, "keyword", "quill");
        ask(5001, "keyword", "quill");
        ask(5001, "keyword", "orchard");
        assertEquals("quill", pd.new Response_40053(ask(40053)).words.get(0));
        assertEquals("orchard", pd.new GetHotWordResponse(ask(50031)).items.get(1));
    }

    @Test
    public void signInOnceADayWithTasksAndPoints() {
        Catalogue.User user = login("reader", "secret");
        ProtocolData.Response_3503 first = pd.new Response_3503(ask(3503));
        // The first sign-in of the day gains 10 points; a second the same day comes back with no
        // signInfo, and the day's first task shows finished.
        assertEquals(10, first.signInfo.gain);
        assertEquals(10, first.myJiFen);
        assertEquals(1, first.signDays);
        ProtocolData.Response_3503 again = pd.new Response_3503(ask(3503));
        assertNull(again.signInfo);
        assertTrue(again.taskItems.get(0).hasFinished);
        assertTrue(pd.new GetUserInfoResponse(ask(1001)).signIn);

        // Task 1 gives 5 points once; a second claim, and a claim for task 2, are refused.
        assertEquals(5, pd.new Response_3505(ask(3505, "taskid", "1")).jiFen);
        assertEquals(10001, pd.new Response_3505(ask(3505, "taskid", "1")).resultState);
        assertEquals(10001, pd.new Response_3505(ask(3505, "taskid", "2")).resultState);
        ask(3509, "action", "12");
        // The points reach 20 after 3509 with action 12.
        assertEquals(20, user.points);
        assertTrue(pd.new Response_3503(ask(3503)).taskItems.get(0).hasGetReward);
        assertFalse(pd.new Response_40048(ask(40048)).canLottery);
    }

    @Test
    public void aWeekOfSignInsGivesOneDrawAndTheShelfPanelFollowsTheDay() {
        login("reader", "secret");
        ProtocolData.Response_3525 panel = pd.new Response_3525(ask(3525));
        assertEquals(1, panel.books.size());
        assertFalse(panel.signInfo.isSigned);
        assertEquals(0, panel.signInfo.num);
        // Keeps the real clock so the past sign-ins can be made by offsetting it 6 days back down
        // to 1, then set back.
        Clock today = catalogue.clock;
        for (int day = 6; day >= 1; day--) {
            catalogue.clock = Clock.offset(today, Duration.ofDays(-day));
            ask(3503);
        }
        catalogue.clock = today;
        // six days in a row until yesterday; the draw needs seven
        assertEquals(6, pd.new Response_3525(ask(3525)).signInfo.num);
        // Six days in a row is not enough and the draw is refused.
        assertEquals(10001, pd.new Response_3512(ask(3512)).resultState);

        // Signing today makes the seventh day, and the draw is then allowed once.
        ask(3503);
        ProtocolData.Response_3525 signed = pd.new Response_3525(ask(3525));
        assertTrue(signed.signInfo.isSigned);
        assertEquals(2, signed.signInfo.num);
        assertTrue(pd.new Response_40048(ask(40048)).canLottery);
        ProtocolData.Response_3512 prize = pd.new Response_3512(ask(3512));
        assertEquals(10000, prize.resultState);
        ProtocolData.Response_40048 after = pd.new Response_40048(ask(40048));
        assertFalse(after.canLottery);
        // The prize's id must be among the draw items and first in the exchange log; a second draw
        // is refused.
        assertTrue(after.items.stream().anyMatch(item -> item.lotteryId == prize.id));
        assertEquals(prize.id, pd.new Response_3506(ask(3506)).logItems.get(0).shopItemId);
        assertEquals(10001, pd.new Response_3512(ask(3512)).resultState);
    }

    @Test
    public void newReaderWeekGiftAndDayTasks() {
        Catalogue.User user = login("reader", "secret");
        ProtocolData.Response_3901 week = pd.new Response_3901(ask(3901));
        assertFalse(week.noviceFirstInfo.isGet);
        assertEquals(1, week.noviceSecondInfo.dayIndex);
        assertEquals(7, week.noviceSecondInfo.dayTaskContentInfo.size());
        assertEquals(1, week.noviceSecondInfo.dayTaskContentInfo.get(0).showType);
        assertEquals(0, week.noviceSecondInfo.dayTaskContentInfo.get(1).showType);
        assertEquals(5, week.noviceThirdInfo.bookInfo.size());
        // Taking the newcomer gift raises gift coins from 20 to 120.
        assertTrue(pd.new Response_3902(ask(3902)).isGet);
        assertEquals(120, user.giftCoins);
        // Task 1 is refused with 10001 for the new reader.
        assertEquals(10001, pd.new Response_3903(ask(3903, "taskid", "1")).resultState);
        assertTrue(pd.new Response_3901(ask(3901)).noviceFirstInfo.isGet);
        ask(3904);
        assertFalse(pd.new Response_3901(ask(3901)).noviceSecondInfo.dayTaskCarouselInfo.isOpen);
    }

    @Test
    public void pointsShopExchangesNeedPointsStockAndAnAddress() {
        Catalogue.User user = login("reader", "secret");
        // 1500 points are added directly so the exchanges below can be paid.
        catalogue.addPoints(user, 1500, "Gift");
        ProtocolData.Response_3504 shop = pd.new Response_3504(ask(3504));
        assertEquals(5, shop.items.size());
        // a bookmark set is sent by post, gift coins are not; each goods page has its picture
        assertFalse(shop.items.get(0).isVirtual());
        assertTrue(shop.items.get(2).isVirtual());
        assertEquals(1, pd.new Response_3523(ask(3523, "shopitemid", "1")).response_3523_ImgItems.size());
        // Item 1 is sent by post, so it is refused until 3513 stores a delivery address.
        assertEquals(10001, pd.new BaseResponse(ask(3508, "shopitemid", "1")).resultState);
        ask(3513, "sendname", "Ada", "sendaddress", "1 Harbour Road", "sendphone", "5550100");
        assertEquals("1 Harbour Road", pd.new Response_3516(ask(3516)).sendAddress);
        // Two of item 1 take 400 of the 1500 points, leaving 1100, and raise its exchange count to
        // 2.
        assertEquals(10000, pd.new BaseResponse(ask(3508, "shopitemid", "1", "num", "2")).resultState);
        assertEquals(1100, user.points);
        // the goods' card counts the exchanges
        assertEquals(2, pd.new Response_3504(ask(3504)).items.get(0).volume);
        assertFalse(pd.new Response_3523(ask(3523, "shopitemid", "2")).canExchange);
        ask(3508, "shopitemid", "3");
        // Item 3 adds 10 gift coins to the 20 at login.
        assertEquals(30, user.giftCoins);
    }

    @Test
    public void exchangeAndPointsLogsListWhatHappened() {
        Catalogue.User user = login("reader", "secret");
        catalogue.addPoints(user, 300, "Gift");
        // Item 3 takes 100 of the 300 points added, which shows as the log's 300 added, 100 spent
        // and the latest entry's -100.
        ask(3508, "shopitemid", "3");
        ProtocolData.Response_3506 exchanges = pd.new Response_3506(ask(3506));
        assertEquals("10 gift coins", exchanges.logItems.get(0).name);
        ProtocolData.Response_3507 points = pd.new Response_3507(ask(3507));
        assertEquals(300, points.sumAdd);
        assertEquals(100, points.sumConsume);
        assertEquals(-100, points.logItems.get(0).gainNum);
    }

    @Test
    public void otherRecommendationsChangeEachTime() {
        ProtocolData.Response_400261 one = pd.new Response_400261(ask(400261, "bookid", "1001"));
        // The same request twice gives a different first book.
        ProtocolData.Response_400261 two = pd.new Response_400261(ask(400261, "bookid", "1001"));
        assertEquals(2, one.books.size());
        assertFalse(one.books.get(0).bookName.equals(two.books.get(0).bookName));
    }

    @Test
    public void vipStateShowsInTheOffersAndSignCard() {
        Catalogue.User user = login("reader", "secret");
        assertFalse(pd.new Response_10301(ask(10301)).userVipInfo.isVipOrSvip);
        assertEquals(2, pd.new Response_10301(ask(10301)).vipItems.size());
        catalogue.addPoints(user, 700, "Gift");
        // Item 4, bought with the 700 points added, makes the reader a VIP until seven days after
        // catalogue.today().
        ask(3508, "shopitemid", "4");
        ProtocolData.Response_10301 offers = pd.new Response_10301(ask(10301));
        assertTrue(offers.userVipInfo.isVipOrSvip);
        assertEquals(catalogue.today().plusDays(7).toString(), offers.userVipInfo.vipEndDate);
        assertTrue(pd.new Response_1030(ask(1030)).VipCard.IsBuyVip);
    }

    @Test
    public void rechargeItemsBundlesAndCoupons() {
        login("reader", "secret");
        ProtocolData.Response_3703 items = pd.new Response_3703(ask(3703));
        assertEquals(4, items.items.size());
        assertTrue(items.items.get(0).isFirstCharge);
        assertFalse(items.items.get(3).canUseCoupon);
        assertEquals(2, pd.new Response_3708(ask(3708)).chargeBonusList.size());
        assertEquals(0, pd.new Response_50037(ask(50037)).items.size());

        // Asking with money 20 gives an offer of type 2 whose ticket then shows in the coupon list
        // and lets the fourth recharge item take a coupon.
        ProtocolData.Response_3709 offer = pd.new Response_3709(ask(3709, "money", "20"));
        assertEquals(2, offer.type);
        assertTrue(pd.new Response_3703(ask(3703)).items.get(3).canUseCoupon);
        ProtocolData.Response_50037 coupons = pd.new Response_50037(ask(50037));
        assertEquals(offer.ticketId, coupons.items.get(0).iD);
        // Asking again with maxid set to the list's maxId returns no coupons.
        assertEquals(0, pd.new Response_50037(ask(50037, "maxid", String.valueOf(coupons.maxId))).items.size());
        // Reading book 1004 first makes the payment link from 3014 carry that book's id.
        ask(1007, "bookid", "1004");
        assertTrue(pd.new Response_3014(ask(3014, "paymoney", "499")).href.contains("BookId=1004"));
    }

    @Test
    public void vipMembersTakeOneFreeBookAWeek() {
        Catalogue.User user = login("reader", "secret");
        ProtocolData.Response_33002 task = pd.new Response_33002(ask(33002));
        ProtocolData.Response_33002_Book book = task.books.get(0);
        assertEquals(0, book.canReceive);
        // Taking the free book is refused with 10001 while the reader is not a VIP; setting
        // vipUntil three days ahead lets the same request succeed.
        assertEquals(10001, pd.new BaseResponse(ask(33003, "cfgid", String.valueOf(task.cfgId), "bookid", String.valueOf(book.bookId))).resultState);
        assertEquals(1, pd.new Response_33001(ask(33001)).showVipView);
        user.vipUntil = catalogue.today().plusDays(3);
        assertEquals(10000, pd.new BaseResponse(ask(33003, "cfgid", String.valueOf(task.cfgId), "bookid", String.valueOf(book.bookId))).resultState);
        ProtocolData.GetChaptersResponse chapters = pd.new GetChaptersResponse(ask(1007, "bookid", String.valueOf(book.bookId)));
        // The last chapter of the book taken is unlocked.
        assertEquals(0, chapters.pandanotes.get(chapters.pandanotes.size() - 1).isLock);
        assertEquals(1, pd.new Response_33002(ask(33002)).books.get(0).hadReceive);
    }

    @Test
    public void fontsAreBoughtOnce() throws Exception {
        Catalogue.User user = login("reader", "secret");
        // The font list is replaced with a free font and one for 50 coins, both pointing at the
        // same temporary file.
        catalogue.fonts.clear();
        java.nio.file.Path file = java.nio.file.Files.createTempFile("serif", ".ttf");
        catalogue.fonts.add(new Catalogue.Font(1, "Serif", file, 0));
        catalogue.fonts.add(new Catalogue.Font(2, "Script", file, 50));
        ProtocolData.GetFontInfoResponse fonts = pd.new GetFontInfoResponse(ask(20008));
        assertTrue(fonts.fonts.get(0).hasBuy);
        assertFalse(fonts.fonts.get(1).hasBuy);
        assertTrue(pd.new BuyFontResponse(ask(20007, "fontid", "2")).downloadUrl.endsWith(".ttf"));
        // 120 - 50 = 70 left after buying the second font.
        assertEquals(70, user.coins + user.giftCoins);
        assertTrue(pd.new GetFontInfoResponse(ask(20008)).fonts.get(1).hasBuy);
    }

    @Test
    public void readingBackgroundsGrowWithThePointsShop() {
        Catalogue.User user = login("reader", "secret");
        assertEquals(2, pd.new Response90080(ask(90080)).hasBuyReadBackList.size());
        catalogue.addPoints(user, 300, "Gift");
        // Item 5, paid with the 300 points added, adds a third reading background.
        ask(3508, "shopitemid", "5");
        ProtocolData.Response90080 owned = pd.new Response90080(ask(90080));
        assertEquals(3, owned.hasBuyReadBackList.size());
        assertTrue(owned.hasBuyReadBackList.get(2).core12Config.contains("#DDE8D6"));
    }

    @Test
    public void stringOverridesComeWithTheirDigest() {
        ProtocolData.Response_1300 strings = pd.new Response_1300(ask(1300));
        assertTrue(strings.resourceUrl.endsWith("lang/strings.json"));
        // A 32-character digest is the hex length of MD5, and adding an override changes the
        // digest.
        assertEquals(32, strings.fileMD5.length());
        catalogue.stringOverrides.put("app_name", "Reader");
        assertFalse(strings.fileMD5.equals(pd.new Response_1300(ask(1300)).fileMD5));
    }

    @Test
    public void audiobookChaptersUnlockWhenBought() {
        Catalogue.User user = login("reader", "secret");
        // Audiobook 1003 lists all eight chapters on one page of 50.
        ProtocolData.Response_1009 list = pd.new Response_1009(ask(1009, "bookid", "1003", "pi", "1", "ps", "50"));
        assertEquals(8, list.pandanotes.size());
        assertEquals("2", list.pandanotes.get(0).license);
        assertEquals(1, list.pandanotes.get(0).voices.size());
        assertEquals("1", list.pandanotes.get(2).license);
        // Buying chapter index 3 changes its license from "1" to "2" and returns a wav URL, taking
        // 8 of the 120 balance.
        ProtocolData.Response_20019 third = pd.new Response_20019(ask(20020, "bookid", "1003", "index", "3", "price_type", "1"));
        assertEquals("2", third.license);
        assertTrue(third.voices.get(0).voice_url.endsWith(".wav"));
        assertEquals(112, user.coins + user.giftCoins);
        user.coins = 0;
        user.giftCoins = 0;
        // With coins and gift coins at zero, the whole audiobook is refused with 10011 and need
        // 40.
        ProtocolData.Response_20026 whole = pd.new Response_20026(ask(20026, "bookid", "1003"));
        assertEquals(10011, whole.resultState);
        assertEquals(40, whole.need);
        // A book comment raises the count read through ActionID 111 to "1".
        ask(30001, "bookid", "1003", "content", "Lovely to listen to");
        assertEquals("1", pd.new Response_111(ask(111, "bookid", "1003")).CommentNum);
    }
}
