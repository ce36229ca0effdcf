// Stand-in for the app's own server: comments and what readers give books, computed from the
// Catalogue's comments, votes and supports: book comments and replies with their votes (the
// 300xx links of server-built pages, the comment list 666x, my comments 3001x/3002x), paragraph
// comments (3100x), rewards, month tickets and gifts (400xx), in the field order the app reads.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

class CommentAnswers {
    private final Answers a;
    private final Catalogue c;

    CommentAnswers(Answers a) {
        this.a = a;
        this.c = a.catalogue;
        a.on(this::post, 30001, 30004);
        a.on(this::vote, 30002, 30003, 30015, 30016);
        a.on(this::commentsPage, 30005);
        a.on(this::detailPage, 30006);
        a.on(this::postParagraph, 31001);
        a.on(this::chapterParagraphs, 31002);
        a.on(this::paragraph, 31003);
        a.on(this::voteParagraph, 31004);
        a.on(this::bookHead, 6660);
        a.on(this::commentList, 6661);
        a.on(this::voteFromList, 6663);
        a.on(this::delete, 30022);
        a.on(this::mine, 30019, 30020);
        a.on(this::repliesRead, 30021);
        a.on(this::rewardInfo, 40010);
        a.on(this::reward, 40006, 40019);
        a.on(this::ticketInfo, 40013);
        a.on(this::ticket, 40012);
        a.on(this::ticketSummary, 40015);
        a.on(this::supportLog, 40016, 40017);
        a.on(this::gifts, 40018);
        a.on(this::fans, 40014);
        a.on(this::rewardList, 40063, 40065);
        a.on(this::giftList, 40064);
        a.on(this::giftRank, 40021);
    }

    boolean visible(Catalogue.Comment cm, Catalogue.User viewer) {
        return !cm.secret || cm.user == viewer;
    }

    /** A book's comments (not replies, not paragraph comments), newest first. */
    List<Catalogue.Comment> bookComments(long bookId) {
        List<Catalogue.Comment> list = new ArrayList<>();
        for (Catalogue.Comment cm : c.comments) {
            if (cm.bookId == bookId && cm.replyTo == 0 && cm.paragraph < 0) {
                list.add(0, cm);
            }
        }
        return list;
    }

    List<Catalogue.Comment> replies(long commentId) {
        List<Catalogue.Comment> list = new ArrayList<>();
        for (Catalogue.Comment cm : c.comments) {
            if (cm.replyTo == commentId) {
                list.add(cm);
            }
        }
        return list;
    }

    // ---- 30001 comment on a book, 30004 reply to a comment (Response_7001) ----
    byte[] post(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String text = p.getOrDefault("content", "").trim();
        Catalogue.Comment to = c.commentById(Answers.parse(p.get("commentid"), -1));
        Catalogue.Book b = to != null ? c.books.get(to.bookId) : a.book(p);
        if (b == null || (id == 30004 && to == null)) {
            return Answers.fail(id, "No such book or comment");
        }
        if (text.isEmpty()) {
            return Answers.fail(id, "Write something first");
        }
        int score = Math.max(0, Math.min(5, Answers.parse(p.get("score"), 0)));
        Catalogue.Comment posted = c.comment(b, 0, -1, to == null ? 0 : to.id, u, score, text);
        long count = to == null ? bookComments(b.id).size() : replies(to.id).size();
        // Response_7001 with the posted comment as a style-9 form: the open lists add it from there.
        return Wire.answer(id, Answers.OK, "", w -> w.s(String.valueOf(id), "0").i(0).s(to == null ? "Your comment is posted" : "Your reply is posted")
                .i(1).l(count).s("").list(List.of(commentForm(b, List.of(posted), 1, u)), (f, form) -> form.accept(f)).i(0));
    }

    // ---- 30002/30015 vote for a comment or reply, 30003/30016 take the vote back (Response_7001) ----
    byte[] vote(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Comment cm = c.commentById(Answers.parse(p.get("commentid"), -1));
        if (cm == null) {
            return Answers.fail(id, "No such comment");
        }
        synchronized (cm.votes) {
            if (id == 30002 || id == 30015) {
                cm.votes.add(u.uid);
            } else {
                cm.votes.remove(u.uid);
            }
        }
        return Answers.userDo(id, "", 1, cm.votes.size());
    }

    // ---- 30005 all comments of a book, 30006 a comment with its replies (Response_8001 pages) ----
    byte[] commentsPage(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Comment> all = bookComments(b.id);
        Catalogue.User u = a.user(p);
        // its like votes for the first comment (or takes the vote back), whose vote the app shows on it
        String like = all.isEmpty() ? "" : "ndaction:readuserdo(" + a.act(u != null && all.get(0).votes.contains(u.uid) ? 30003 : 30002,
                "commentid=" + all.get(0).id) + ",7)";
        return a.pageOf(id, b.name, List.of(commentForm(b, all, all.size(), u)),
                controls(all.size(), "ndaction:readuserdo(" + a.act(30001, "bookid=" + b.id) + ",9)", like, 0));
    }

    /**
     * A comment page's fields after its forms, read as Response_9002 too: focus form, controls (the
     * write box posts to the first, captioned with the count; the second, the page's like, is
     * captioned with the page count), sort order (0 newest first: a sent one goes first; 1 oldest
     * first: it goes last).
     */
    static Consumer<Wire> controls(int count, String post, String like, int asc) {
        List<String[]> controls = List.of(new String[]{String.valueOf(count), post}, new String[]{"1", like});
        return w -> w.s("").list(controls, (i, x) -> i.s("", x[0], x[1], "").i(0).i(0).s("", "").i(0).obj(null)).i(asc);
    }

    byte[] detailPage(int id, Map<String, String> p) {
        Catalogue.Comment cm = c.commentById(Answers.parse(p.get("commentid"), -1));
        if (cm == null) {
            return Answers.fail(id, "No such comment");
        }
        Catalogue.Book b = c.books.get(cm.bookId);
        List<Catalogue.Comment> all = new ArrayList<>(List.of(cm));
        all.addAll(replies(cm.id));
        Catalogue.User u = a.user(p);
        boolean voted = u != null && cm.votes.contains(u.uid);
        // its write box replies to the comment; its like votes for it (or takes the vote back), as the comment's row does
        return a.pageOf(id, b.name, List.of(commentForm(b, all, all.size(), u)),
                controls(all.size(), "ndaction:readuserdo(" + a.act(30004, "commentid=" + cm.id) + ",20)",
                        "ndaction:readuserdo(" + a.act(voted ? 30003 : 30002, "commentid=" + cm.id) + ",7)", 1));
    }

    /**
     * A form of style 9 (COMMENT), in PortalItem_Style9_Parser's order: one item per comment, its
     * commenter's head (image type 1, no book link: the page is the book's) leading to the
     * commenter, and the bar of Like and Reply its tap opens; captioned with count (a book page's
     * shows its latest 3 under the book's count).
     */
    Consumer<Wire> commentForm(Catalogue.Book b, List<Catalogue.Comment> list, int count, Catalogue.User viewer) {
        return Answers.form(9, "Comments (" + count + ")", w -> w.list(list, (i, cm) -> {
            boolean voted = viewer != null && cm.votes.contains(viewer.uid);
            boolean reply = cm.replyTo != 0;
            int up = reply ? (voted ? 30016 : 30015) : (voted ? 30003 : 30002);
            List<Catalogue.Comment> replies = replies(cm.id);
            // nested under it: its replies that the form doesn't list as items of their own (a comment's page does)
            List<Catalogue.Comment> nested = new ArrayList<>(replies);
            nested.removeAll(list);
            List<String[]> controls = List.of(new String[]{"Like", "ndaction:readuserdo(" + a.act(up, "commentid=" + cm.id) + ",2)"},
                    new String[]{"Reply", "ndaction:readuserdo(" + a.act(30004, "commentid=" + cm.id) + ",20)"});
            i.s(String.valueOf(cm.id)).i(cm.score).s(cm.time).i(reply ? 2 : 1).s("", a.headImg(cm.user)).i(1).s("", cm.time, String.valueOf(cm.id), "", cm.text,
                    cm.user.nick, userLink(cm.user), "", String.valueOf(cm.votes.size()), String.valueOf(replies.size()), "").i(0);
            i.s("ndaction:readuserdo(" + a.act(up, "commentid=" + cm.id) + ",7)",
                    "ndaction:readuserdo(" + a.act(30004, "commentid=" + cm.id) + ",20)");
            i.list(nested, (t, r) -> t.s(String.valueOf(r.id)).i(r.score).s("", r.time, "", a.headImg(r.user)).i(0).s("", r.time, String.valueOf(r.id), "",
                    r.text, r.user.nick, userLink(r.user), cm.user.nick, String.valueOf(r.votes.size())).i(0)
                    .s("ndaction:readuserdo(" + a.act(r.votes.contains(viewer == null ? -1 : viewer.uid) ? 30016 : 30015, "commentid=" + r.id) + ",7)", "")
                    .i(5).s(a.detailLink(b)).i(viewer != null && r.votes.contains(viewer.uid) ? 1 : 0).i(1).i(0));
            i.i(5).s("").i(0).s("", "", names(cm)).i(cm.user.isVip(c.today()) ? 1 : 0).s("").i(voted ? 1 : 0);
            i.list(controls, (t, x) -> t.s(x[0], x[0], x[1], "").i(0).i(0).s("", String.valueOf(cm.id)).i(0).obj(null)).i(0).i(0);
        }));
    }

    String userLink(Catalogue.User u) {
        return "ndaction:readusermessage(" + a.api(1015, "UserId=" + u.uid) + ")";
    }

    /** A comment's voters by nickname, as the pages and the comment list show them. */
    String names(Catalogue.Comment cm) {
        StringBuilder s = new StringBuilder();
        for (long uid : cm.votes) {
            s.append(s.length() == 0 ? "" : " · ").append(c.userById(uid).nick);
        }
        return s.toString();
    }

    // ---- 31001 comment on a paragraph, answered with the new comment (Response_31001) ----
    byte[] postParagraph(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Book b = a.book(p);
        Catalogue.Chapter ch = b == null ? null : b.chapter(Answers.parse(p.get("chapterid"), -1));
        String text = p.getOrDefault("content", "").trim();
        if (ch == null || text.isEmpty()) {
            return Answers.fail(id, ch == null ? "No such chapter" : "Write something first");
        }
        Catalogue.Comment cm = c.comment(b, ch.id, Math.max(0, Answers.parse(p.get("pindex"), 0)), 0, u, 0, text);
        cm.secret = "1".equals(p.get("issecret"));
        return Wire.answer(id, Answers.OK, "Your note is saved", w -> w.list(List.of(cm), (i, x) -> pComment(i, x, u)));
    }

    /** PCommentEntity, in its parser's order. */
    void pComment(Wire w, Catalogue.Comment cm, Catalogue.User viewer) {
        w.l(cm.id).s(a.headImg(cm.user), cm.user.nick, cm.time, cm.text).i(viewer != null && cm.votes.contains(viewer.uid) ? 1 : 0)
                .s(String.valueOf(cm.votes.size())).i(cm.secret ? 1 : 0).i(cm.user.isVip(c.today()) ? 1 : 0).i(0).s("");
    }

    /** The visible comments on one paragraph of a chapter, newest first. */
    List<Catalogue.Comment> atParagraph(long chapterId, int paragraph, Catalogue.User viewer) {
        List<Catalogue.Comment> list = new ArrayList<>();
        for (Catalogue.Comment cm : c.comments) {
            if (cm.chapterId == chapterId && cm.paragraph == paragraph && visible(cm, viewer)) {
                list.add(0, cm);
            }
        }
        return list;
    }

    // ---- 31002: the paragraphs of a chapter that have comments (Response_31002) ----
    byte[] chapterParagraphs(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.Chapter ch = b == null ? null : b.chapter(Answers.parse(p.get("chapterid"), -1));
        if (ch == null) {
            return Answers.fail(id, "No such chapter");
        }
        Catalogue.User u = a.user(p);
        List<Integer> paragraphs = new ArrayList<>();
        for (Catalogue.Comment cm : c.comments) {
            if (cm.chapterId == ch.id && cm.paragraph >= 0 && visible(cm, u) && !paragraphs.contains(cm.paragraph)) {
                paragraphs.add(cm.paragraph);
            }
        }
        paragraphs.sort(null);
        return Wire.answer(id, Answers.OK, "", w -> w.list(paragraphs, (i, para) -> {
            List<Catalogue.Comment> list = atParagraph(ch.id, para, u);
            boolean secret = list.stream().anyMatch(x -> x.secret);
            i.i(secret ? 1 : 0).i(list.size()).i(para).list(list.subList(0, Math.min(3, list.size())), (t, x) -> pComment(t, x, u));
        }));
    }

    // ---- 31003: a page of one paragraph's comments (Response_31003) ----
    byte[] paragraph(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.Chapter ch = b == null ? null : b.chapter(Answers.parse(p.get("chapterid"), -1));
        if (ch == null) {
            return Answers.fail(id, "No such chapter");
        }
        Catalogue.User u = a.user(p);
        List<Catalogue.Comment> all = atParagraph(ch.id, Answers.parse(p.get("pindex"), 0), u);
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            Answers.pagination(w, all.size(), pi, ps);
            w.list(Answers.pageOf(all, pi, ps), (i, x) -> pComment(i, x, u));
        });
    }

    // ---- 31004: vote for a paragraph comment (DoType 0) or take it back (1) (BaseResponse) ----
    byte[] voteParagraph(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Comment cm = c.commentById(Answers.parse(p.get("commentid"), -1));
        if (cm == null) {
            return Answers.fail(id, "No such comment");
        }
        if ("1".equals(p.get("dotype"))) {
            cm.votes.remove(u.uid);
        } else {
            cm.votes.add(u.uid);
        }
        return Answers.ok(id);
    }

    // ---- 6660: the head of a book's comment list (Response_6660) ----
    byte[] bookHead(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Catalogue.User u = a.user(p);
        int fans = 0;
        for (Catalogue.User x : c.users.values()) {
            fans += x.favorites.contains(b.id) ? 1 : 0;
        }
        int fanCount = fans;
        return Wire.answer(id, Answers.OK, "", w -> w.s(String.valueOf(bookComments(b.id).size()), String.valueOf(fanCount)).l(b.id)
                .s(a.cover(b), b.name).b(u != null && u.nick.equals(b.author)));
    }

    // ---- 6661: a page of a book's comments, newest, most voted or the author's (Response_6799) ----
    byte[] commentList(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Catalogue.User u = a.user(p);
        List<Catalogue.Comment> all = bookComments(b.id);
        int type = Answers.parse(p.get("type"), 0);
        if (type == 1) {
            all.sort((x, y) -> y.votes.size() - x.votes.size());
        } else if (type == 2) {
            all.removeIf(x -> !x.user.nick.equals(b.author));
        }
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        int replyCount = 0;
        for (Catalogue.Comment cm : all) {
            replyCount += replies(cm.id).size();
        }
        int replyNum = replyCount;
        return Wire.answer(id, Answers.OK, "", w -> {
            w.obj(g -> g.i(pi).i(Math.max(1, (all.size() + ps - 1) / ps)).i(ps).i(all.size()));
            w.i(replyNum).s(b.name);
            w.list(List.of(Answers.pageOf(all, pi, ps)), (l, page) -> l.list(page, (i, cm) -> dataItem(i, cm, b, u)));
        });
    }

    /** DataItemList, in its parser's order. */
    void dataItem(Wire i, Catalogue.Comment cm, Catalogue.Book b, Catalogue.User viewer) {
        boolean voted = viewer != null && cm.votes.contains(viewer.uid);
        List<Catalogue.Comment> replies = replies(cm.id);
        i.s(a.headImg(cm.user), a.detailLink(b), cm.user.nick, userLink(cm.user), cm.time, "", cm.text, cm.time).i(cm.score)
                .s(String.valueOf(cm.votes.size()), String.valueOf(replies.size()), "").i(0).i(0).i(cm.paragraph >= 0 ? 1 : 0)
                .s("ndaction:readuserdo(" + a.act(30004, "commentid=" + cm.id) + ",20)").i(5).i(0).i(voted ? 1 : 0);
        i.list(replies, (t, r) -> t.s(r.user.nick, r.text).i(r.score).i(0).i(0)
                .s("ndaction:readuserdo(" + a.act(30004, "commentid=" + cm.id) + ",18)").i(5).i(0)
                .i(viewer != null && r.votes.contains(viewer.uid) ? 1 : 0).l(r.id).i(0).s(cm.user.nick));
        i.s(String.valueOf(cm.id), String.valueOf(cm.id)).i(0).s("", names(cm), "", "").i(0).i(1).i(cm.user.isVip(c.today()) ? 1 : 0)
                .s("", "", "ndaction:readbyte(" + a.act(30006, "commentid=" + cm.id) + ")").i(0).l(0).l(cm.replyTo).i(0);
    }

    // ---- 6663: vote (StateType 0) or take the vote back (1) from the comment list (Response_7701) ----
    byte[] voteFromList(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Comment cm = c.commentById(Answers.parse(p.get("commentid"), -1));
        if (cm == null) {
            return Answers.fail(id, "No such comment");
        }
        if ("1".equals(p.get("statetype"))) {
            cm.votes.remove(u.uid);
        } else {
            cm.votes.add(u.uid);
        }
        return h5(id, "", cm.votes.size());
    }

    /** Response_7701 with no comment, reply or list: a message, a status and a count. */
    static byte[] h5(int id, String message, int count) {
        return Wire.answer(id, Answers.OK, "", w -> w.s(String.valueOf(id), "0").i(0).s(message).i(1).l(count).s(String.valueOf(count))
                .i(0).i(0).i(0));
    }

    // ---- 30022: delete one's own comment and its replies (Response_7701) ----
    byte[] delete(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Comment cm = c.commentById(Answers.parse(p.get("commentid"), -1));
        if (cm == null || cm.user != u) {
            return Answers.fail(id, cm == null ? "No such comment" : "You can only delete your own comments");
        }
        synchronized (c) {
            c.comments.removeIf(x -> x == cm || x.replyTo == cm.id);
        }
        return h5(id, "Comment deleted", 0);
    }

    // ---- 30019 my comments, 30020 replies to them (Response_30019, Response_30020) ----
    byte[] mine(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Comment> all = new ArrayList<>();
        for (Catalogue.Comment cm : c.comments) {
            Catalogue.Comment to = c.commentById(cm.replyTo);
            if (id == 30019 ? cm.user == u : to != null && to.user == u && cm.user != u) {
                all.add(0, cm);
            }
        }
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(Answers.pageOf(all, pi, ps), (i, cm) -> {
                Catalogue.Book b = c.books.get(cm.bookId);
                Catalogue.Comment to = c.commentById(cm.replyTo);
                i.l(cm.id).l(cm.user.uid).s(cm.user.nick, a.headImg(cm.user), b.name, cm.text).i(cm.score).s(cm.time)
                        .i(cm.votes.size()).i(replies(cm.id).size()).s("ndaction:readbyte(" + a.act(30006, "commentid=" + (to == null ? cm.id : to.id)) + ")",
                                "ndaction:readuserdo(" + a.act(30004, "commentid=" + (to == null ? cm.id : to.id)) + ",20)")
                        .i(to == null ? 1 : 0).s(userLink(cm.user));
                // child: the book of a comment (type 1), or the comment a reply answers (type 0)
                i.obj(to == null ? t -> t.l(0).s("", a.cover(b), b.name, "").i(0).s("", a.readLink(b), "", b.name, "") : t -> t.l(to.user.uid).s(to.user.nick, a.headImg(to.user), b.name, to.text).i(to.score)
                        .s(to.time, a.readLink(b), userLink(to.user), b.name, to.user.nick));
                i.s(a.detailLink(b)).i(cm.user.isVip(c.today()) ? 1 : 0).s("");
                if (id == 30019) {
                    i.s(to == null ? "" : to.user.nick);
                }
            });
            Answers.pagination(w, all.size(), pi, ps);
        });
    }

    // ---- 30021: the replies tab was seen (BaseResponse) ----
    byte[] repliesRead(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        for (Catalogue.Comment cm : c.comments) {
            u.repliesSeen = Math.max(u.repliesSeen, cm.id);
        }
        return Answers.ok(id);
    }

    // ---- 40010 what a reward costs and gives (Response_40010); 40006 reward, 40019 send a gift (Response_40006) ----
    static final int[] REWARDS = {100, 500, 1000, 5000};

    byte[] rewardInfo(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book b = a.book(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        return Wire.answer(id, Answers.OK, "", w -> {
            w.s(u.nick, a.headImg(u)).i(u.coins + u.giftCoins).s(a.api(3707, ""), b.name);
            w.i(REWARDS.length);
            for (int r : REWARDS) {
                w.rec(i -> i.i(r).i(r / 100));
            }
            w.s("Thank you for supporting " + b.author);
        });
    }

    byte[] reward(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book b = a.book(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        int coins, count, used = 0;
        String kind;
        if (id == 40006) {
            coins = Answers.parse(p.get("rewardnum"), 0);
            count = 1;
            kind = "reward";
        } else {
            Catalogue.Gift gift = null;
            for (Catalogue.Gift g : c.gifts) {
                gift = g.id == Answers.parse(p.get("giftid"), -1) ? g : gift;
            }
            if (gift == null) {
                return Answers.fail(id, "No such gift");
            }
            count = Math.max(1, Answers.parse(p.get("num"), 1));
            // month tickets given are the reader's own first, those beyond bought at the gift's price
            used = gift.id == 6 ? Math.min(count, u.tickets) : 0;
            coins = gift.coins * (count - used);
            kind = gift.id == 6 ? "ticket" : gift.name;
        }
        if (coins <= 0 && used == 0) {
            return Answers.fail(id, "Choose an amount");
        }
        if (coins > 0 && !c.charge(u, coins, (id == 40006 ? "Reward to " : (kind.equals("ticket") ? "Month tickets" : kind) + " for ") + b.name, null, null)) {
            return Wire.answer(id, Answers.NOT_BOUGHT, "Not enough coins", null);
        }
        int tickets = kind.equals("ticket") ? 0 : coins / 100;
        u.tickets += tickets - used;
        synchronized (c.supports) {
            c.supports.add(new Catalogue.Support(u, b, kind, coins, count, p.getOrDefault("msg", ""), c.now()));
        }
        return Wire.answer(id, Answers.OK, "", w -> w.i(tickets).s("Thank you! " + b.author + " received " + (kind.equals("ticket") ? count + " month tickets" : coins + " coins")
                + (tickets > 0 ? " and you got " + tickets + " month tickets" : "")).i(0).i(0));
    }

    // ---- 40013 month tickets to give (Response_40013); 40012 give them (Response_7001) ----
    int ticketsThisMonth(Catalogue.Book b) {
        int n = 0;
        String month = c.now().substring(0, 7);
        for (Catalogue.Support s : c.supports) {
            n += s.book == b && s.kind.equals("ticket") && s.time.startsWith(month) ? s.count : 0;
        }
        return n;
    }

    byte[] ticketInfo(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book b = a.book(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        return Wire.answer(id, Answers.OK, "", w -> w.s(u.nick, a.headImg(u)).i(u.tickets).s("", a.act(40012, "bookid=" + b.id), b.name, b.author)
                .i(ticketsThisMonth(b)).i(0).i(0).i(100).i(3).i(1).i(2).i(5).s("A vote for " + b.name));
    }

    byte[] ticket(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book b = a.book(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        int n = Answers.parse(p.get("ticketnum"), 0);
        if (n <= 0 || n > u.tickets) {
            return Answers.fail(id, "You have " + u.tickets + " month tickets");
        }
        u.tickets -= n;
        synchronized (c.supports) {
            c.supports.add(new Catalogue.Support(u, b, "ticket", 0, n, p.getOrDefault("msg", ""), c.now()));
        }
        return Answers.userDo(id, b.name + " has " + ticketsThisMonth(b) + " month tickets", 1, ticketsThisMonth(b));
    }

    // ---- 40015 my month tickets (Response_40015); 40016 tickets given, 40017 rewards given (Response_40016/40017) ----
    byte[] ticketSummary(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        return Wire.answer(id, Answers.OK, "", w -> w.s("You have " + u.tickets + " month tickets",
                "<a href=\"ndaction:tobookstore()\">Reward a book in the store</a>",
                "<p>Every 100 coins of rewards give a month ticket.</p>", "<p>Tickets expire at the end of the month.</p>"));
    }

    byte[] supportLog(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Support> all = new ArrayList<>();
        for (Catalogue.Support s : c.supports) {
            if (s.user == u && (id == 40016) == s.kind.equals("ticket")) {
                all.add(0, s);
            }
        }
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            Answers.pagination(w, all.size(), pi, ps);
            w.list(Answers.pageOf(all, pi, ps), (i, s) -> i.s(s.book.name, String.valueOf(id == 40016 ? s.count : s.coins), a.cover(s.book), s.time,
                    a.detailLink(s.book), s.book.author));
        });
    }

    /** A book's supporters, most coins given first, with their sums. */
    Map<Catalogue.User, Integer> supporters(Catalogue.Book b) {
        Map<Catalogue.User, Integer> sums = new java.util.LinkedHashMap<>();
        for (Catalogue.Support s : c.supports) {
            if (b == null || s.book == b) {
                sums.merge(s.user, s.coins, Integer::sum);
            }
        }
        return sums;
    }

    // ---- 40014: a book's fans ranked by what they gave (Response_8001 page, style 10 DETAIL_HERO,
    // whose row shows its form's first item: name, rank at the right, coins as the extra line;
    // so a form for each fan, the first under the caption) ----
    byte[] fans(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Map<Catalogue.User, Integer> sums = supporters(b);
        List<Catalogue.User> ranks = new ArrayList<>(sums.keySet());
        ranks.sort((x, y) -> sums.get(y) - sums.get(x));
        List<Consumer<Wire>> forms = new ArrayList<>();
        for (int n = 0; n == 0 || n < ranks.size(); n++) {
            List<Catalogue.User> one = ranks.subList(Math.min(n, ranks.size()), Math.min(n + 1, ranks.size()));
            forms.add(Answers.form(10, n == 0 ? "Top fans" : "", w -> w.list(one, (i, u) -> i.s(a.headImg(u), "", "")
                    .i(ranks.indexOf(u) + 1).s(u.nick, "", "No. " + (ranks.indexOf(u) + 1)).i(0)
                    .s(String.valueOf(u.uid), userLink(u), sums.get(u) + " coins").i(u.isVip(c.today()) ? 1 : 0).s(""))));
        }
        return a.pageOf(id, b.name, forms,
                Answers.trailer("ndaction:readuserdo(" + a.act(40006, "bookid=" + b.id) + ",10)"));
    }

    // ---- 40018: gifts on sale and the book's top supporters (Response_40018) ----
    byte[] gifts(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book b = a.book(p);
        Map<Catalogue.User, Integer> sums = supporters(b);
        List<Catalogue.User> ranks = new ArrayList<>(sums.keySet());
        ranks.sort((x, y) -> sums.get(y) - sums.get(x));
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(c.gifts, (i, g) -> i.i(g.id).s(g.name, "", "").i(g.coins).i(100).i(g.id == 6 && u != null ? u.tickets : 0).b(false).s(g.coins + " coins", "").b(g.id == 1));
            w.list(ranks, (i, r) -> i.l(sums.get(r)).s(sums.get(r) + " coins", userLink(r)).i(0).b(false).s(String.valueOf(r.uid), a.headImg(r), "", "", r.nick, "").i(0).i(0));
            w.i(u == null ? 0 : ranks.indexOf(u) + 1).i(0).i(c.gifts.get(0).coins).i(u == null ? 0 : u.coins + u.giftCoins).s("Gifts go to the author").i(0);
        });
    }

    /** What was given to a book of one kind ("reward") or as gifts (any other kind but month tickets), newest first. */
    List<Catalogue.Support> given(Catalogue.Book b, boolean rewards) {
        List<Catalogue.Support> list = new ArrayList<>();
        for (Catalogue.Support s : c.supports) {
            if (s.book == b && !s.kind.equals("ticket") && s.kind.equals("reward") == rewards) {
                list.add(0, s);
            }
        }
        return list;
    }

    /** The givers of the supports, most coins first, with their sums. */
    static List<Catalogue.User> ranked(List<Catalogue.Support> list, Map<Catalogue.User, Integer> sums) {
        for (Catalogue.Support s : list) {
            sums.merge(s.user, s.coins, Integer::sum);
        }
        List<Catalogue.User> ranks = new ArrayList<>(sums.keySet());
        ranks.sort((x, y) -> sums.get(y) - sums.get(x));
        return ranks;
    }

    // ---- 40063 a book's rewards, 40065 its rewarders ranked, under the book's rewards of this week
    // and its rank among the books by them (Response_40063, Response_40065) ----
    byte[] rewardList(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        String monday = c.today().with(java.time.DayOfWeek.MONDAY).toString();
        Map<Catalogue.Book, Integer> week = new java.util.LinkedHashMap<>();
        for (Catalogue.Support s : c.supports) {
            if (s.kind.equals("reward") && s.time.compareTo(monday) >= 0) {
                week.merge(s.book, s.coins, Integer::sum);
            }
        }
        List<Catalogue.Book> books = new ArrayList<>(week.keySet());
        books.sort((x, y) -> week.get(y) - week.get(x));
        List<Catalogue.Support> rewards = given(b, true);
        Map<Catalogue.User, Integer> sums = new java.util.LinkedHashMap<>();
        List<Catalogue.User> ranks = ranked(rewards, sums);
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.s(a.cover(b), b.name, String.valueOf(week.getOrDefault(b, 0)), String.valueOf(books.indexOf(b) + 1), "0",
                    "Reward", "ndaction:readuserdo(" + a.act(40006, "bookid=" + b.id) + ",10)");
            if (id == 40063) {
                w.list(Answers.pageOf(rewards, pi, ps), (i, s) -> i.s(a.headImg(s.user), "", s.user.nick, userLink(s.user), String.valueOf(s.coins), s.time)
                        .i(s.user.isVip(c.today()) ? 1 : 0).s("")).i(rewards.size());
            } else {
                w.list(Answers.pageOf(ranks, pi, ps), (i, u) -> i.s(a.headImg(u), u.nick, String.valueOf(sums.get(u))).i(ranks.indexOf(u) + 1)
                        .s("", userLink(u)).i(u.isVip(c.today()) ? 1 : 0).s("")).i(ranks.size());
            }
        });
    }

    /** The gift panel of the book (40018, 40019). */
    String present(Catalogue.Book b) {
        return "ndaction:readuserdo(" + a.act(40019, "bookid=" + b.id) + ",13)";
    }

    // ---- 40064: the gifts sent to a book, newest first (Response_40064) ----
    byte[] giftList(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Support> gifts = given(b, false);
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> w.s("Send a gift", present(b))
                .list(Answers.pageOf(gifts, pi, ps), (i, s) -> i.s(a.headImg(s.user), "", s.user.nick, userLink(s.user), ": " + s.kind + " × " + s.count, s.time,
                        a.base + "gift.png").i(s.user.isVip(c.today()) ? 1 : 0).s("")).i(gifts.size()));
    }

    // ---- 40021: a book's gift senders ranked by the coins their gifts cost, each with the gifts sent (Response_40021) ----
    byte[] giftRank(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Support> gifts = given(b, false);
        List<Catalogue.User> ranks = ranked(gifts, new java.util.LinkedHashMap<>());
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> w.list(Answers.pageOf(ranks, pi, ps), (i, u) -> {
            Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (Catalogue.Support s : gifts) {
                if (s.user == u) {
                    counts.merge(s.kind, s.count, Integer::sum);
                }
            }
            i.s(a.headImg(u), u.nick).list(counts.values(), (g, n) -> g.s(a.base + "gift.png").i(n)).i(ranks.indexOf(u) + 1)
                    .s("", userLink(u)).i(u.isVip(c.today()) ? 1 : 0).s("");
        }).i(ranks.size()).s("Send a gift", present(b)));
    }
}
