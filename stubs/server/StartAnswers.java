// Stand-in for the app's own server: the start side of its answers, computed from the Catalogue:
// a book named by an app link (8004), the book an install referrer or deep link leads to (1029),
// the default link for a start with none (1202), the privacy choice (40078) and the splash ad
// configuration (1020; the ad service is a stand-in, so there is never an ad), the home screen's
// settings (12042: the welfare centre's page) and the drawer's topics (10004: the server's own pages).
package server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StartAnswers {
    private static final Pattern BOOK_ID = Pattern.compile("(?i)bookid(?:=|%3D)(\\d+)");

    private final Answers a;
    private final Catalogue c;
    /** The privacy choice each user id reported last: 1 refused, 2 agreed. */
    final Map<String, Integer> privacyChoices = new ConcurrentHashMap<>();

    StartAnswers(Answers a) {
        this.a = a;
        this.c = a.catalogue;
        a.on(this::book, 8004);
        a.on(this::linkedBook, 1029);
        a.on(this::defaultLink, 1202);
        a.on(this::privacyChoice, 40078);
        a.on(this::splashAd, 1020);
        a.on(this::homeSettings, 12042);
        a.on(this::topics, 10004);
    }

    // ---- 8004: the book an app link names (Response_8004_Book) ----
    byte[] book(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        return Wire.answer(id, Answers.OK, "", w -> w.l(b.id).s(b.name, b.author, a.cover(b), b.intro, a.readLink(b), c.now())
                .i(b.chapters.size()));
    }

    // ---- 1029: the book a deep link or install referrer leads to (Response_1029; a report reads BaseResponse) ----
    byte[] linkedBook(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Matcher m = BOOK_ID.matcher(p.getOrDefault("content", ""));
        if (b == null && m.find()) {
            b = c.book(m.group(1));
        }
        Catalogue.Book found = b;
        return Wire.answer(id, Answers.OK, "", found == null ? null : w -> w.i((int) found.id));
    }

    // ---- 1202: the link a start with no link of its own opens: the catalogue's first book (Response_1202) ----
    byte[] defaultLink(int id, Map<String, String> p) {
        if (c.books.isEmpty()) {
            return Answers.fail(id, "No default link");
        }
        Catalogue.Book b = c.books.values().iterator().next();
        return Wire.answer(id, Answers.OK, "", w -> w.s("tormelin://book/openwith?bookid=" + b.id + "&needOpen=1"));
    }

    // ---- 40078: a user's privacy choice, OperateType 2 agreed, 1 refused (BaseResponse) ----
    byte[] privacyChoice(int id, Map<String, String> p) {
        int choice = Answers.parse(p.get("operatetype"), 0);
        if (choice != 1 && choice != 2) {
            return Answers.fail(id, "Unknown choice");
        }
        privacyChoices.put(p.getOrDefault("userid", ""), choice);
        return Answers.ok(id);
    }

    // ---- 1020: the splash ad configuration (Response_1019): no ad unit, as the ad service is a stand-in ----
    byte[] splashAd(int id, Map<String, String> p) {
        return Wire.answer(id, Answers.OK, "", w -> w.s("").i(0).i(0).i(0).list(java.util.List.of(), (x, y) -> { }));
    }

    // ---- 12042: the home screen's settings as key/value pairs (Response_12042): the welfare centre's page ----
    byte[] homeSettings(int id, Map<String, String> p) {
        return Wire.answer(id, Answers.OK, "", w -> w.list(java.util.List.of("welfareCenterUrl"), (x, k) -> x.s(k, a.base + "welfare.html")));
    }

    // ---- 10004: the drawer's topics (TopicQuickResponse): the welfare centre's and the Discover page, each opening its page ----
    byte[] topics(int id, Map<String, String> p) {
        String[][] pages = {{a.base + "gift.png", "Welfare centre", "Sign in and earn points", a.base + "welfare.html"},
                {a.cover(c.books.values().iterator().next()), "Discover", c.books.size() + " books in " + a.categories().size() + " categories",
                        a.base + "finder.html"}};
        java.util.List<String[]> list = java.util.List.of(pages);
        return Wire.answer(id, Answers.OK, "", w -> w.list(list, (x, t) -> x.i(list.indexOf(t) + 1).s(t)));
    }
}
