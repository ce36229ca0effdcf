package com.tormelin.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    private Catalogue.User login(String account, String password) {
        sid = pd.new LoginResponse(ask(6010, "account", account, "pwd", password)).sID;
        return catalogue.sessions.get(sid);
    }

    @Test
    public void footprintsFollowReadingNewestFirst() {
        login("reader", "secret");
        ask(1007, "bookid", "1003");
        ask(1007, "bookid", "1001");
        ask(1007, "bookid", "1003");

        ProtocolData.Response_130 steps = pd.new Response_130(ask(130, "pi", "1", "ps", "20"));
        assertEquals(2, steps.books.size());
        assertEquals("The Orchard Letters", steps.books.get(0).bookName);
        assertEquals(1001, steps.books.get(1).bookId);
        assertEquals(2, steps.pageinfo.recordNum);

        assertEquals(10000, pd.new BaseResponse(ask(131, "bookid", "1003")).resultState);
        assertEquals(1, pd.new Response_130(ask(130)).books.size());
        ask(131, "bookid", "1001", "value", "-1");
        assertEquals(0, pd.new Response_130(ask(130)).books.size());
    }

    @Test
    public void profileBindingsPasswordAndCodesChangeTheAccount() {
        Catalogue.User user = login("reader", "secret");
        ask(30011, "nkname", "Ada", "sexy", "2", "city", "Fenwick");
        assertEquals(10001, pd.new BaseResponse(ask(50014, "smscode", "1")).resultState);
        ask(50013, "phone", "5550100");
        ask(50014, "smscode", user.smsCode);
        ask(50056, "email", "ada@example.org");
        ProtocolData.GetUserInfoResponse me = pd.new GetUserInfoResponse(ask(1001));
        assertEquals("Ada", me.nickName);
        assertEquals(2, me.sex);
        assertEquals("Fenwick", me.city);
        assertEquals("5550100", me.phone);
        assertTrue(me.emailBoundStatus);

        assertEquals(10001, pd.new BaseResponse(ask(605, "oldpwd", "wrong", "pwd", "lamp")).resultState);
        ask(605, "oldpwd", "secret", "pwd", "lamp");
        assertNull(login("reader", "secret"));
        assertNotNull(login("reader", "lamp"));

        ProtocolData.Response_40032 code = pd.new Response_40032(ask(40032, "sn", "welcome50"));
        assertEquals(50, code.newCoin);
        assertEquals(10001, pd.new Response_40032(ask(40032, "sn", "WELCOME50")).resultState);
        ProtocolData.GiftCoinDetailResponse gifts = pd.new GiftCoinDetailResponse(ask(10005));
        assertEquals(70, gifts.total);
        assertEquals(50, gifts.gifts.get(0).num);
    }

    @Test
    public void registrationAndPhoneSignInGiveSessions() {
        ProtocolData.GetRndAccountResponse offer = pd.new GetRndAccountResponse(ask(6044));
        ProtocolData.LoginResponse made = pd.new LoginResponse(ask(604, "account", offer.account, "accountid",
                String.valueOf(offer.accountId), "pwd", "tide"));
        assertEquals(offer.account, made.account);
        sid = made.sID;
        assertEquals(offer.account, pd.new GetUserInfoResponse(ask(1001)).account);
        assertEquals(10001, pd.new LoginResponse(ask(604, "account", offer.account, "pwd", "other")).resultState);

        sid = "";
        assertEquals(10000, pd.new BaseResponse(ask(50025, "phone", "5550199")).resultState);
        assertEquals(10001, pd.new RegPhoneAccountResponse(ask(50035, "phone", "5550199", "smscode", "0")).resultState);
        String code = server.smsSentTo("5550199");
        byte[] answer = ask(50035, "phone", "5550199", "smscode", code);
        assertEquals("5550199", pd.new RegPhoneAccountResponse(answer).phone);
        com.tormelin.netprotocol.netreader.NetReader header = new com.tormelin.netprotocol.netreader.NetReader(answer);
        header.check();
        sid = header.getStrStime();
        assertEquals("5550199", pd.new GetUserInfoResponse(ask(1001)).phone);
    }

    @Test
    public void favouritesPurchasesAndDevicesOfThePersonalCentre() {
        login("reader", "secret");
        assertEquals(1, pd.new Response_7001(ask(3004, "bookid", "1004", "add", "1")).actionNewStatus);
        ask(3004, "bookid", "1002", "add", "1");
        ProtocolData.GetUserFavoriteResponse favourites = pd.new GetUserFavoriteResponse(ask(1003));
        assertEquals("Salt and Circuit", favourites.content.get(0).bookName);
        assertEquals(2, favourites.pageinfo.recordNum);
        ask(3004, "bookid", "1002");
        assertEquals(1, pd.new GetUserFavoriteResponse(ask(1003)).content.size());
        ask(3005);
        assertEquals(0, pd.new GetUserFavoriteResponse(ask(1003)).content.size());

        ask(20002, "bookid", "1001", "chapterid", "1001004");
        ProtocolData.GetBuyListResponse bought = pd.new GetBuyListResponse(ask(1004));
        assertEquals(4, bought.items.get(0).chapterIndex);
        assertEquals(10, pd.new RecentConsumBooksResponse(ask(1005)).items.get(0).giftConsum);
        ProtocolData.Response_1028 month = pd.new Response_1028(ask(1028));
        assertEquals(10, month.giftAmount);
        assertEquals(1, month.items.get(0).paymentType);

        String device = catalogue.sessionDevices.get(sid);
        ProtocolData.Response_6011 devices = pd.new Response_6011(ask(6011));
        assertEquals(device, devices.items.get(0).deviceGuid);
        ask(6012, "type", "2", "deviceguid", device, "acctprotect", "1");
        assertEquals(10003, pd.new GetUserInfoResponse(ask(1001)).resultState);
        assertNull(login("reader", "secret"));
    }

    @Test
    public void followingShowsOnBothSidesAndOnTheProfile() {
        login("reader", "secret");
        ask(1007, "bookid", "1005");
        login("writer", "quill");
        ask(40024, "op", "0", "userid", "20001");
        assertEquals("Reader", pd.new Response_40022(ask(40022)).frients.get(0).nickName);
        ProtocolData.Response_121 page = pd.new Response_121(ask(121, "userid", "20001"));
        assertTrue(page.uInfo.isFollow);
        assertEquals("Ash and Amber", page.recentBooks.get(0).bookName);
        assertTrue(pd.new Response_1015(ask(1015, "userid", "20001")).isFavorite);

        login("reader", "secret");
        assertEquals("Mara Quill", pd.new Response_40022(ask(40023)).frients.get(0).nickName);
        login("writer", "quill");
        ask(40024, "op", "1", "userid", "20001");
        assertEquals(0, pd.new Response_40022(ask(40022)).frients.size());
    }

    @Test
    public void messagesWaitInTheInboxUntilPulled() {
        login("writer", "quill");
        ask(41003, "clientid", "token-1");
        ask(41000, "touserid", "20001", "message", "Thanks for reading");
        login("reader", "secret");
        ProtocolData.Response_3011 inbox = pd.new Response_3011(ask(3011));
        assertEquals("Thanks for reading", inbox.msgList.get(0).msg);
        assertEquals(20002, inbox.msgList.get(0).uid);
        assertEquals(0, pd.new Response_3011(ask(3011)).msgList.size());

        ask(41001, "banuserid", "20002");
        assertEquals("Mara Quill", pd.new GetBanUserListResponse(ask(41004)).userList.get(0).nick);
        login("writer", "quill");
        assertEquals(10001, pd.new SendMessageResponse(ask(41000, "touserid", "20001", "message", "Hello?")).resultState);

        ProtocolData.SendMessageResponse sent = pd.new SendMessageResponse(ask(41000, "touserid", "37535164", "message", "Why is a chapter locked?"));
        assertNotNull(sent.autoReplyMsg);
        ask(41008);
        assertTrue(pd.new Response_3011(ask(3011)).msgList.get(0).msg.contains("Why is a chapter locked?"));
        assertTrue(pd.new GetHostProblemResponse(ask(41005)).problemList.get(1).isRedNotice);

        ProtocolData.Response_1013 sync = pd.new Response_1013(ask(1013, "bookids", "1001,1003"));
        assertEquals("Chapter 8", sync.pandaChapterInfoList.get(1).lastChapterName);
    }

    @Test
    public void reportsAreKept() {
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
        ask(31001, "bookid", "1001", "chapterid", "1001002", "pindex", "3", "content", "Only mine", "issecret", "1");
        ProtocolData.Response_31002 chapter = pd.new Response_31002(ask(31002, "bookid", "1001", "chapterid", "1001002"));
        assertEquals(3, chapter.items.get(0).pIndex);
        assertEquals(2, chapter.items.get(0).commentCount);

        login("writer", "quill");
        ask(31004, "commentid", String.valueOf(note.commentData.get(0).pCommentId), "dotype", "0");
        ProtocolData.Response_31003 page = pd.new Response_31003(ask(31003, "bookid", "1001", "chapterid", "1001002", "pindex", "3"));
        assertEquals(1, page.commentData.size());
        assertEquals("1", page.commentData.get(0).upCount);

        login("reader", "secret");
        ProtocolData.Response_40006 reward = pd.new Response_40006(ask(40006, "bookid", "1001", "rewardnum", "100"));
        assertEquals(1, reward.ticket);
        assertEquals(0, reader.coins + reader.giftCoins - 20);
        ProtocolData.Response_40013 tickets = pd.new Response_40013(ask(40013, "bookid", "1001"));
        assertEquals(1, tickets.ticket);
        assertEquals(3, tickets.ticketCfgs.size());
        assertEquals(1, pd.new Response_7001(ask(40012, "bookid", "1001", "ticketnum", "1")).actionNewCount);
        assertEquals("1", pd.new Response_40016(ask(40016)).content.get(0).ticketCount);
        assertEquals("100", pd.new Response_40017(ask(40017)).content.get(0).rewardNum);
        assertEquals(10011, pd.new Response_40006(ask(40019, "bookid", "1001", "giftid", "3")).resultState);
        assertEquals("Reader", pd.new Response_40018(ask(40018, "bookid", "1001")).heroRanks.get(0).userAccount);
    }

    @Test
    public void bookCommentsRepliesAndVotesReachTheListsAndPages() {
        login("reader", "secret");
        ask(30001, "bookid", "1003", "content", "A gentle story", "score", "5");
        login("writer", "quill");
        ProtocolData.Response_6799 list = pd.new Response_6799(ask(6661, "bookid", "1003"));
        ProtocolData.DataItemList first = list.commentDataList.get(0).dataItemList.get(0);
        assertEquals("A gentle story", first.content);
        ask(30004, "commentid", first.commentID, "content", "Thank you!");
        ask(30002, "commentid", first.commentID);
        assertEquals("0", pd.new Response_7701(ask(6663, "commentid", first.commentID, "statetype", "1")).actionNewCountString);

        ProtocolData.Response_8001 book = pd.new Response_8001(ask(8001, "bookid", "1003"));
        ProtocolData.PortalItem_Style9 shown = (ProtocolData.PortalItem_Style9) book.formList.get(3).dataItemList.get(0);
        assertEquals("Thank you!", shown.childList.get(0).content);
        assertTrue(shown.href.contains("actionid=30002"));
        assertEquals("1", pd.new Response_6660(ask(6660, "bookid", "1003")).commentCount);

        login("reader", "secret");
        assertEquals(1, pd.new GetUserInfoResponse(ask(1001)).unReadComment);
        ProtocolData.Response_30020 replies = pd.new Response_30020(ask(30020));
        assertEquals("Thank you!", replies.myComments.get(0).content);
        assertEquals("A gentle story", replies.myComments.get(0).child.content);
        ask(30021);
        assertEquals(0, pd.new GetUserInfoResponse(ask(1001)).unReadComment);
        assertEquals("A gentle story", pd.new Response_30019(ask(30019)).myComments.get(0).content);
        ask(30022, "commentid", first.commentID);
        assertEquals(0, pd.new Response_6799(ask(6661, "bookid", "1003")).commentDataList.get(0).dataItemList.size());
    }
}
