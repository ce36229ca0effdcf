// Stand-in for the app's own server: computes the answer to each ActionID from the Catalogue and
// writes it in the field order the app's parsers read (ProtocolData and parser/elements).
package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class Answers {
    public static final int OK = 10000;
    public static final int FAILED = 10001;
    public static final int NOT_LOGGED_IN = 10003;
    public static final int NOT_BOUGHT = 10011;

    final Catalogue catalogue;
    final String base;
    /** Download keys handed out (20002, 107, 20007...), each for one chapter, book edition, font or voice. */
    final Map<String, Object> grants = new java.util.concurrent.ConcurrentHashMap<>();

    /** The answer to one ActionID, from the request's fields (keys in lower case). */
    interface Handler {
        byte[] answer(int actionId, Map<String, String> p);
    }

    /** Handlers of the ActionIDs beyond the switch below, registered by the answer groups. */
    final Map<Integer, Handler> handlers = new java.util.HashMap<>();
    final CommentAnswers comments;
    final AccountAnswers accounts;
    final WelfareAnswers welfare;
    final ReadingAnswers reading;
    final ShelfAnswers shelf;
    final StartAnswers start;

    public Answers(Catalogue catalogue, String base) {
        this.catalogue = catalogue;
        this.base = base;
        accounts = new AccountAnswers(this);
        comments = new CommentAnswers(this);
        welfare = new WelfareAnswers(this);
        reading = new ReadingAnswers(this);
        shelf = new ShelfAnswers(this);
        start = new StartAnswers(this);
    }

    /** The code "sent" by SMS to a phone for signing in (50025): the stand-in's SMS gateway. */
    public String smsSentTo(String phone) {
        return accounts.phoneCodeSent(phone);
    }

    void on(Handler handler, int... actionIds) {
        for (int id : actionIds) {
            handlers.put(id, handler);
        }
    }

    static byte[] ok(int actionId) {
        return Wire.answer(actionId, OK, "", null);
    }

    static byte[] fail(int actionId, String message) {
        return Wire.answer(actionId, FAILED, message, null);
    }

    static byte[] needLogin(int actionId) {
        return Wire.answer(actionId, NOT_LOGGED_IN, "Please log in", null);
    }

    /** The answer of a user action (Response_7001): its message and new state, no forms. */
    static byte[] userDo(int actionId, String message, int status, long count) {
        return Wire.answer(actionId, OK, "", w -> w.s(String.valueOf(actionId), "0").i(0).s(message).i(status).l(count).s("").i(0).i(0));
    }

    /** The items of page pi (from 1) of size ps. */
    static <T> List<T> pageOf(List<T> all, int pi, int ps) {
        long from = Math.min(all.size(), (Math.max(1, pi) - 1L) * Math.max(1, ps));
        return all.subList((int) from, (int) Math.min(all.size(), from + Math.max(1, ps)));
    }

    /** Pagination as an optional record: page index, page count, page size, record count. */
    static void pagination(Wire w, int total, int pi, int ps) {
        int size = Math.max(1, ps);
        w.obj(g -> g.i(Math.max(1, pi)).i((int) Math.max(1, (total + size - 1L) / size)).i(size).i(total));
    }

    static int pi(Map<String, String> p) {
        return Math.max(1, parse(p.get("pi"), 1));
    }

    static int ps(Map<String, String> p, int fallback) {
        return Math.max(1, parse(p.getOrDefault("ps", p.get("pagesize")), fallback));
    }

    /** The book the request names (BookId, BookID or id). */
    Catalogue.Book book(Map<String, String> p) {
        return catalogue.book(p.getOrDefault("bookid", p.getOrDefault("id", "")));
    }

    String headImg(Catalogue.User u) {
        // the link names the picture, so a new one is not taken for the one the app has cached
        return u.avatar == null ? "" : base + "avatar/" + u.uid + ".jpg?v=" + Integer.toHexString(java.util.Arrays.hashCode(u.avatar));
    }

    String api(int actionId, String params) {
        return base + "?ActionID=" + actionId + (params.isEmpty() ? "" : "&" + params);
    }

    /** A link the app inspects for "actionid=N" (lower case, as it matches it). */
    String act(int actionId, String params) {
        return base + "?actionid=" + actionId + (params.isEmpty() ? "" : "&" + params);
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    String cover(Catalogue.Book b) {
        return base + "cover/" + b.id + ".png";
    }

    String detailLink(Catalogue.Book b) {
        return "ndaction:readbyte(" + api(8001, "BookId=" + b.id) + ")";
    }

    String contentsLink(Catalogue.Book b) {
        return "ndaction:readuserdo(" + base + "?bookid=" + b.id + "&name=" + enc(b.name) + "&siteid=1,16)";
    }

    /** The book's read link; its resource type (5, a novel) is the type its stub on the shelf is kept under. */
    String readLink(Catalogue.Book b) {
        return "ndaction:readonline(" + base + "?BookId=" + b.id + "&BookName=" + enc(b.name) + "&SiteId=1&ResType=5)";
    }

    /** The Discover tab's page (/finder.html): the catalogue's categories and books, as links the app follows. */
    String finderPage() {
        StringBuilder page = new StringBuilder("<html><head><title>Discover</title></head><body><h1>Discover</h1><h2>Categories</h2>");
        for (String category : categories()) {
            page.append("<p><a href=\"").append(html("ndaction:readbyte(" + api(8001, "PageID=category&Name=" + enc(category)) + ")"))
                    .append("\">").append(html(category)).append("</a></p>");
        }
        page.append("<h2>Books</h2>");
        for (Catalogue.Book b : catalogue.books.values()) {
            page.append("<p><a href=\"").append(html(detailLink(b))).append("\">").append(html(b.name)).append("</a> by ")
                    .append(html(b.author)).append(" · <a href=\"").append(html(readLink(b))).append("\">Read</a></p>");
        }
        return page.append("<p><a href=\"ndaction:locallib()\">Books on this device</a></p></body></html>").toString();
    }

    /**
     * The small pages the app opens in its browser, built from the catalogue and from the account
     * the request's Sid names: Settings' feedback page (leading to the support chat) and the About
     * screen's pages. Null for another path.
     */
    String infoPage(String path, Map<String, String> p) {
        Catalogue.User u = user(p);
        StringBuilder page = new StringBuilder("<html><head><title>");
        switch (path) {
            case "/feedback":
                page.append("Feedback</title></head><body><h1>Feedback</h1><p>Hello ").append(html(u == null ? "reader" : u.nick))
                        .append(", tell us what went wrong or what you would like: support answers in the chat.</p><p><a href=\"")
                        .append(html("ndaction:toumengfeedback(Support," + catalogue.supportUid + "," + base + "avatar/" + catalogue.supportUid + ".jpg)"))
                        .append("\">Write to support</a></p><h2>Frequent questions</h2>");
                for (String q : catalogue.faq) {
                    page.append("<p>").append(html(q)).append("</p>");
                }
                break;
            case "/about.html":
                page.append("About</title></head><body><h1>About</h1><p>A reader for the books on your device and for the ")
                        .append(catalogue.books.size()).append(" books of the store, by ").append(authors().size()).append(" authors: ")
                        .append(html(String.join(", ", authors()))).append(".</p>");
                break;
            case "/refund.html":
                page.append("Refund policy</title></head><body><h1>Refund policy</h1><p>Coins are sold in packs of ")
                        .append(java.util.Arrays.stream(catalogue.coinPacks).map(x -> String.valueOf(x[0])).collect(java.util.stream.Collectors.joining(", ")))
                        .append(" coins. Coins not spent on chapters are refunded within 14 days of the purchase through the store you paid in;"
                        + " chapters bought stay yours.</p>");
                break;
            case "/service.html":
                page.append("Service terms and privacy</title></head><body><h1>Service terms and privacy</h1><p>")
                        .append(u == null ? "Without an account you read the free chapters of every book, and the server keeps nothing of yours."
                                : "Your account " + html(u.account) + " keeps your coins, purchases, favourites and reading time on the server,"
                                + " so your books come back on every device.").append("</p>");
                break;
            case "/agreement.html":
                page.append("User agreement</title></head><body><h1>User agreement</h1><p>The ").append(catalogue.books.size())
                        .append(" books of the store belong to their authors: read them in the app, do not copy them out. Comments are"
                                + " yours and stay visible to other readers until you delete them.</p>");
                break;
            default:
                return null;
        }
        return page.append("</body></html>").toString();
    }

    List<String> authors() {
        List<String> names = new ArrayList<>();
        for (Catalogue.Book b : catalogue.books.values()) {
            if (!names.contains(b.author)) {
                names.add(b.author);
            }
        }
        return names;
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /** A chapter's name as the chapter lists read it: four characters (its number) and a space before the name. */
    static String listName(Catalogue.Chapter ch) {
        return String.format("%04d %s", ch.index, ch.name);
    }

    /** The hot search words' grounds (105): light tones, so the app's dark grey words read on them. */
    static final String[] TAG_COLOURS = {"#FFE0B2", "#C8E6C9", "#BBDEFB", "#F8BBD0"};

    /** The answer to one request; params are the query and form fields, keys in lower case. */
    public byte[] answer(int actionId, Map<String, String> p) {
        switch (actionId) {
            case 10011:
                return Wire.answer(actionId, OK, "", this::zoneConfig);
            case 8001:
                return page(actionId, p);
            case 1007:
                return chapters(actionId, p);
            case 20002:
                return buy(actionId, p);
            case 20018:
                return chapterInfo(actionId, p);
            case 6010:
                return login(actionId, p);
            case 1001:
                return userInfo(actionId, p);
            case 1204:
                return personal(actionId, p);
            case 5001:
                return searchPage(actionId, p);
            case 5002:
                return suggestions(actionId, p);
            case 105:
                return Wire.answer(actionId, OK, "", w -> w.list(catalogue.books.values(), (t, b) ->
                        t.s(b.name, TAG_COLOURS[(int) (b.id % TAG_COLOURS.length)], detailLink(b))));
            case 8002:
                return Wire.answer(actionId, OK, "", w -> w.list(catalogue.books.values(), (t, b) ->
                        t.l(b.id).s(b.name, b.author, cover(b), b.intro, readLink(b), "").i(0).i(b.chapters.size()).s("")).i(0));
            case 40026:
                return endOfBook(actionId, p);
            case 3707:
                return recharge(actionId, p);
            case 20011:
                return buyBook(actionId, p);
            case 7002:
                return hastenInfo(actionId, p);
            default:
                Handler handler = handlers.get(actionId);
                return handler != null ? handler.answer(actionId, p) : Wire.answer(actionId, FAILED, "Unknown action " + actionId, null);
        }
    }

    // ---- 10011: store configuration (Response_10011) ----
    void zoneConfig(Wire w) {
        w.s("10011", "0").i(600);
        w.s(api(8001, "PageID=home"), api(5001, ""), api(8001, ""), "", "", "", "", "", "", "", api(8001, "PageID=novel"),
                "", "", api(8001, "PageID=home"), "");
        w.obj(q -> q.s("1", "10", "50"));
        w.i(5).i(500).i(300).i(200).i(300).i(200).i(10).i(20).i(0).i(2);
        w.s("", "", "", "ndaction:readuserdo(" + api(20006, "") + ",24)", "", "");
        w.b(false).s("", "").b(false).s("", "", "", api(1013, ""), "Coin shop");
        List<String[]> tabs = new ArrayList<>();
        tabs.add(new String[]{"home", "Featured"});
        for (String category : categories()) {
            tabs.add(new String[]{"category&Name=" + enc(category), category});
        }
        w.list(List.of(1), (f, x) -> f.s("store").list(tabs, (t, tab) ->
                t.s("ndaction:readbyte(" + api(8001, "PageID=" + tab[0]) + ")").i(tabs.indexOf(tab)).s(tab[1])));
        w.i(0);
    }

    List<String> categories() {
        List<String> names = new ArrayList<>();
        for (Catalogue.Book b : catalogue.books.values()) {
            if (!names.contains(b.category)) {
                names.add(b.category);
            }
        }
        return names;
    }

    // ---- 8001: a server-built page of forms (Response_8001, PortalForm) ----
    byte[] page(int actionId, Map<String, String> p) {
        String bookId = p.get("bookid");
        if (bookId != null) {
            Catalogue.Book book = catalogue.book(bookId);
            if (book == null) {
                return Wire.answer(actionId, FAILED, "No such book", null);
            }
            List<Catalogue.Comment> latest = comments.bookComments(book.id);
            List<Consumer<Wire>> buttons = buttonsForms(book);
            List<Consumer<Wire>> forms = new ArrayList<>(List.of(detailForm(book, user(p)), buttons.get(0), messageForm("Introduction", book.intro)));
            List<Catalogue.Book> more = sameCategory(book, book.id);
            if (!more.isEmpty()) {
                forms.add(bookListForm("More " + book.category, more));
            }
            forms.add(comments.commentForm(book, latest.subList(0, Math.min(3, latest.size())), latest.size(), user(p)));
            // the app takes the page's bar from the first item of the last form: the last row of buttons ends the page
            forms.addAll(buttons.subList(1, buttons.size()));
            return pageOf(actionId, book.name, forms);
        }
        String page = p.getOrDefault("pageid", "home");
        if (page.equals("reader")) {
            return accounts.readingPage(actionId, p);
        }
        if (page.equals("category")) {
            // a page of the category's books, with the link and count the app pages on with
            String name = p.getOrDefault("name", "");
            List<Catalogue.Book> all = sameCategory(null, 0, name);
            return pageOf(actionId, name, List.of(form(4, name, "ndaction:readbyte(" + api(8001, "PageID=category&Name=" + enc(name)) + ")",
                    all.size(), bookItems(pageOf(all, pi(p), ps(p, 20))))));
        }
        List<Catalogue.Book> all = new ArrayList<>(catalogue.books.values());
        return pageOf(actionId, "Featured", List.of(bannerForm(all), bookListForm("New and notable", all)));
    }

    List<Catalogue.Book> sameCategory(Catalogue.Book of, long except) {
        return sameCategory(of, except, of.category);
    }

    List<Catalogue.Book> sameCategory(Catalogue.Book of, long except, String category) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (Catalogue.Book b : catalogue.books.values()) {
            if (b.category.equals(category) && b.id != except) {
                list.add(b);
            }
        }
        return list;
    }

    /** Response_8001: action id, application id, update span, title, tab, frame, forms, trailer. */
    byte[] pageOf(int actionId, String title, List<Consumer<Wire>> forms) {
        return pageOf(actionId, title, forms, trailer(""));
    }

    /**
     * focus form, head button, its action (a fans page's top-bar Reward opens it), first share,
     * detail type; then the count of unread replies, read when the first item is a book head (style 8)
     */
    static Consumer<Wire> trailer(String action) {
        return w -> w.s("").i(0).s(action).b(false).i(0).i(0);
    }

    /** Response_8001 with the given fields after the forms (a comment page's are Response_9002's). */
    byte[] pageOf(int actionId, String title, List<Consumer<Wire>> forms, Consumer<Wire> trailer) {
        return Wire.answer(actionId, OK, "", w -> {
            w.s("8001", "0").i(0).s(title).i(0).s("store");
            w.list(forms, (f, form) -> form.accept(f));
            trailer.accept(w);
        });
    }

    /** PortalForm: header, the style's item list, the (empty) mixed list, trailing fields. */
    static Consumer<Wire> form(int style, String caption, Consumer<Wire> items) {
        return form(style, caption, "", 0, items);
    }

    /** A form whose items are one page of total, the next pages got through listAction. */
    static Consumer<Wire> form(int style, String caption, String listAction, long total, Consumer<Wire> items) {
        return w -> {
            w.i(style).s(caption, "").i(0).s("", "", listAction).l(total).i(1).i(1);
            items.accept(w);
            w.i(0);
            w.i(0).s("", "form" + style, "", "", "").l(0).i(0).s("").i(0).s("", "").i(0).i(0).l(0).i(0);
        };
    }

    /** Style 1 (WIN_AD): a banner per book. */
    Consumer<Wire> bannerForm(Collection<Catalogue.Book> books) {
        return form(1, "", w -> w.list(books, (i, b) ->
                i.s(b.name, cover(b), detailLink(b)).i(3).i(0).s(String.valueOf(b.id), "").i(0).i(0)));
    }

    /** Style 4 (WIN_MIX): a book list, in PortalItem_Style4_Parser's order. */
    Consumer<Wire> bookListForm(String caption, Collection<Catalogue.Book> books) {
        return form(4, caption, bookItems(books));
    }

    Consumer<Wire> bookItems(Collection<Catalogue.Book> books) {
        return w -> w.list(books, (i, b) -> {
            i.s(String.valueOf(b.id), b.name).i(b.words());
            i.s(b.chapters.size() + " chapters", "", b.category, b.author, detailLink(b), cover(b), b.intro, "0", "0", b.category, "");
            i.i(0).i(0).s("").i(0).s("").i(0).s("", "", "", "", "").i(0).s("").i(0).s("", "", "");
        });
    }

    /**
     * Style 5 (WIN_MESSAGE): a text, in PortalItem_Style5_Parser's order, folded to
     * three lines; no pictures, links, share link (the app's own is shared) or voice.
     */
    static Consumer<Wire> messageForm(String caption, String text) {
        return form(5, caption, w -> w.list(List.of(text), (i, x) -> i.s("", "", "", x).i(0).i(3).s("", "", "", "", "", "", "")));
    }

    /**
     * Style 8 (DETAIL_WEB): the head of a book's detail page, in PortalItem_Style8_Parser's order;
     * its favourite square shows how many accounts keep the book, whether u does, and sends the
     * Favourite button's action.
     */
    Consumer<Wire> detailForm(Catalogue.Book b, Catalogue.User u) {
        long fans = catalogue.users.values().stream().filter(x -> x.favorites.contains(b.id)).count();
        return form(8, b.name, w -> w.list(List.of(b), (i, x) -> {
            i.s(String.valueOf(b.id), cover(b), b.name, "", b.author + " · " + b.category, "");
            i.obj(null);
            i.s("", "0", "0", String.valueOf(fans), "0", "").i(u != null && u.favorites.contains(b.id) ? 1 : 0).i(0).i(0)
                    .s(favouriteLink(b), "", "", "1", String.valueOf(b.id), "1");
            i.obj(null);
        }));
    }

    /**
     * Style 7 (OPT_WIDGET_BUTTON): the detail page's buttons, in PortalItem_Style7_Parser's order,
     * a form for each six (the app's row of buttons holds six).
     */
    List<Consumer<Wire>> buttonsForms(Catalogue.Book b) {
        List<String[]> buttons = List.of(new String[]{"Read", readLink(b)}, new String[]{"Contents", contentsLink(b)},
                new String[]{"Buy", contentsLink(b).replace(",16)", ",17)")},
                new String[]{"Favourite", favouriteLink(b)},
                new String[]{"Comment", "ndaction:readuserdo(" + act(30001, "bookid=" + b.id) + ",9)"},
                new String[]{"All comments", "ndaction:tonewcomment(bookid=" + b.id + ")"},
                new String[]{"Reward", "ndaction:readuserdo(" + act(40006, "bookid=" + b.id) + ",10)"},
                new String[]{"Month ticket", "ndaction:readuserdo(" + act(40012, "bookid=" + b.id) + ",12)"},
                new String[]{"Urge update", "ndaction:readuserdo(" + act(7002, "id=" + b.id + "&res_type=1") + ",14)"},
                new String[]{"Top fans", "ndaction:readbyte(" + act(40014, "bookid=" + b.id) + ")"},
                new String[]{"Reward ranking", "ndaction:viewbookinfoaction(type=1&bookid=" + b.id + ")"},
                new String[]{"Gift ranking", "ndaction:viewbookinfoaction(type=0&bookid=" + b.id + ")"});
        List<Consumer<Wire>> rows = new ArrayList<>();
        for (int from = 0; from < buttons.size(); from += 6) {
            List<String[]> row = buttons.subList(from, Math.min(buttons.size(), from + 6));
            rows.add(form(7, "", w -> w.list(row, (i, x) ->
                    i.s(x[0], x[0], x[1], "").i(0).i(0).s("", String.valueOf(b.id)).i(0).obj(null))));
        }
        return rows;
    }

    String favouriteLink(Catalogue.Book b) {
        return "ndaction:readuserdo(" + api(3004, "BookId=" + b.id + "&Add=1") + ",1)";
    }

    // ---- 1007: chapter list of a book (GetChaptersResponse) ----
    byte[] chapters(int actionId, Map<String, String> p) {
        Catalogue.Book book = catalogue.book(p.getOrDefault("bookid", ""));
        if (book == null) {
            return Wire.answer(actionId, FAILED, "No such book", null);
        }
        int size = Math.max(1, parse(p.get("ps"), 100));
        int pageIndex = Math.max(1, parse(p.get("pi"), 1));
        int pages = (book.chapters.size() + size - 1) / size;
        List<Catalogue.Chapter> page = book.chapters.subList(Math.min(book.chapters.size(), (pageIndex - 1) * size),
                Math.min(book.chapters.size(), pageIndex * size));
        Catalogue.User user = user(p);
        footprint(user, book);
        // the whole book's price (what 20011 charges for the chapters not bought yet)
        int full = user == null ? book.chapters.stream().mapToInt(ch -> ch.price).sum() : catalogue.remainingPrice(user, book);
        return Wire.answer(actionId, OK, "", w -> {
            w.s("{0} coins", book.name, base, api(20002, ""), "0");
            w.list(page, (c, ch) -> {
                boolean open = ch.price == 0 || (user != null && user.bought.contains(ch.id));
                c.s(String.valueOf(ch.id), listName(ch), ch.price > 0 ? "1" : "0", open ? chapterFile(ch, grant(ch)).substring(base.length()) : "", String.valueOf(ch.price),
                        String.valueOf(ch.id), String.valueOf(ch.price), String.valueOf(ch.price), "");
                c.i(ch.price).i(ch.index).b(!open).i(0).i(0);
            });
            w.obj(g -> g.i(pageIndex).i(pages).i(size).i(book.chapters.size()));
            w.s("0", "1").i(0).s("").i(0).s("").i(0).i(full).i(full).i(0).s("").b(false).s("", "").i(0).s("", "").b(false);
            w.obj(d -> d.s(book.name, cover(book), book.author, book.category));
            w.s("").i(0).obj(null).obj(null);
        });
    }

    /** Puts the book last (newest) in the signed-in user's reading footprints (130). */
    static void footprint(Catalogue.User user, Catalogue.Book book) {
        if (user != null) {
            synchronized (user.footprints) {
                user.footprints.remove(book.id);
                user.footprints.add(book.id);
            }
        }
    }

    /** A download key for a paid chapter the user may read (none is needed for a free one). */
    String grant(Catalogue.Chapter ch) {
        if (ch.price == 0) {
            return null;
        }
        return key(ch);
    }

    /** A download key for the thing: its file is served only under a key handed out for it. */
    String key(Object thing) {
        String key = UUID.randomUUID().toString().replace("-", "");
        grants.put(key, thing);
        return key;
    }

    /** The thing a download key was handed out for. */
    public Object granted(String key) {
        return key == null ? null : grants.get(key);
    }

    String chapterFile(Catalogue.Chapter ch, String key) {
        return base + "chapter/" + ch.book.id + "/" + ch.index + (key == null ? "" : "-" + key) + ".zip";
    }

    /** The chapter a download path names, when it is free or carries a key that 20002 gave. */
    public Catalogue.Chapter download(long bookId, String file) {
        Catalogue.Book book = catalogue.books.get(bookId);
        String[] parts = file.split("-", 2);
        Catalogue.Chapter ch = book == null ? null : book.chapter(parse(parts[0], -1));
        if (ch == null || ch.book.id != bookId) {
            return null;
        }
        return ch.price == 0 || (parts.length == 2 && grants.get(parts[1]) == ch) ? ch : null;
    }

    // ---- 20002: unlock (buy) a chapter and get its download link (BuyResponse) ----
    byte[] buy(int actionId, Map<String, String> p) {
        Catalogue.Book book = catalogue.book(p.getOrDefault("bookid", ""));
        Catalogue.Chapter ch = book == null ? null : book.chapter(parse(p.get("chapterid"), -1));
        if (ch == null) {
            return Wire.answer(actionId, FAILED, "No such chapter", null);
        }
        Catalogue.User user = user(p);
        if (ch.price > 0 && user == null) {
            return Wire.answer(actionId, NOT_LOGGED_IN, "Please log in", null);
        }
        boolean bought = ch.price == 0 || catalogue.buy(user, ch);
        footprint(user, book);
        String link = bought ? chapterFile(ch, grant(ch)) : "";
        int coins = user == null ? 0 : user.coins;
        int gift = user == null ? 0 : user.giftCoins;
        return Wire.answer(actionId, bought ? OK : NOT_BOUGHT, bought ? "" : "Not enough coins", w -> {
            w.s(link, link).i(0).s("").i(0).s(cover(book), "").i(coins).i(gift).i(ch.price);
            w.obj(null);
            // when it can't be bought: the opening lines as a preview, the price to top up and the
            // coin packs to top up with
            w.obj(bought ? null : n -> n.s(ch.text().substring(0, Math.min(200, ch.text().length()))).i(ch.price)
                    .i(0).s(api(3707, ""), "", "Not enough coins", "", "", "").i(0).obj(shop -> packs(shop, user).i(0).i(0).s("")).s(""));
            w.b(false).obj(null).i(0).i(bought ? 1 : 0).s("", "", "", "").i(0).obj(null);
        });
    }

    // ---- 20018: a chapter's price and what the user holds (Action_20018_Response): its file when
    // it is open to the user; otherwise its opening lines as a preview, with the price to top up
    // and the coin packs for when the coins don't reach it ----
    byte[] chapterInfo(int actionId, Map<String, String> p) {
        Catalogue.Book book = catalogue.book(p.getOrDefault("bookid", ""));
        Catalogue.Chapter ch = book == null ? null : book.chapter(parse(p.get("chapterid"), -1));
        if (ch == null) {
            return Wire.answer(actionId, FAILED, "No such chapter", null);
        }
        Catalogue.User user = user(p);
        boolean open = ch.price == 0 || (user != null && user.bought.contains(ch.id));
        int coins = user == null ? 0 : user.coins;
        int gift = user == null ? 0 : user.giftCoins;
        int need = open ? 0 : Math.max(0, ch.price - coins - gift);
        String link = open ? chapterFile(ch, grant(ch)) : "";
        return Wire.answer(actionId, OK, "", w -> {
            w.i(coins).i(gift).i(need).b(need == 0).b(false).b(open).s(link, link);
            w.obj(null);
            w.obj(open ? null : n -> n.s(ch.text().substring(0, Math.min(200, ch.text().length()))).i(ch.price)
                    .i(0).s(api(3707, ""), "", "Not enough coins", "", "", "").i(0).obj(shop -> packs(shop, user).i(0).i(0).s("")).s(""));
            w.s(open ? "" : ch.name + " costs " + ch.price + " coins").b(false).obj(null);
            // the batch options from this chapter on, as the contents' batch button offers them (10112)
            reading.options(w, user, open ? List.of() : reading.unbought(user, book, ch.id)).i(0).s("", "", "").i(0).obj(null).obj(null);
        });
    }

    // ---- 40026: what to read after finishing a book (Response_40026) ----
    byte[] endOfBook(int actionId, Map<String, String> p) {
        Catalogue.Book book = catalogue.book(p.getOrDefault("bookid", ""));
        if (book == null) {
            return Wire.answer(actionId, FAILED, "No such book", null);
        }
        List<Catalogue.Book> next = sameCategory(book, book.id);
        for (Catalogue.Book b : catalogue.books.values()) {
            if (b != book && !next.contains(b)) {
                next.add(b);
            }
        }
        // the book page's reward link for the reward and present buttons, its comment link for the comment button
        String reward = "ndaction:readuserdo(" + act(40006, "bookid=" + book.id) + ",10)";
        return Wire.answer(actionId, OK, "", w -> {
            w.list(next, (i, b) -> endBook(i, b, book));
            w.s(reward, reward, "ndaction:readuserdo(" + act(30001, "bookid=" + book.id) + ",9)").i(0).i(0).b(false);
            w.s("You have finished " + book.name + ".", "", "").i(0).i(0).s(book.author).i(0).s("").i(0).i(0);
        });
    }

    /** Response_40026_BookInfo: a book to read after the given one. */
    void endBook(Wire i, Catalogue.Book b, Catalogue.Book after) {
        i.l(b.id).s(b.name, b.author, cover(b), b.intro, readLink(b), b.category).i(b.author.equals(after.author) ? 1 : 0)
                .s("", b.category, "1", chapterFile(b.chapters.get(0), null), listName(b.chapters.get(0)));
    }

    // ---- 20011: buy all of a book's remaining chapters at once (BuyFullBookResponse) ----
    byte[] buyBook(int actionId, Map<String, String> p) {
        Catalogue.Book book = catalogue.book(p.getOrDefault("bookid", ""));
        Catalogue.User u = user(p);
        if (book == null) {
            return Wire.answer(actionId, FAILED, "No such book", null);
        }
        if (u == null) {
            return Wire.answer(actionId, NOT_LOGGED_IN, "Please log in", null);
        }
        int price = catalogue.remainingPrice(u, book);
        boolean bought = catalogue.buyAll(u, book);
        return Wire.answer(actionId, bought ? OK : NOT_BOUGHT, bought ? "" : "Not enough coins", w -> {
            w.s("", cover(book), api(3707, "")).i(u.coins).i(u.giftCoins).i(bought ? 0 : price);
            w.obj(b -> b.l(book.id).s(book.name, book.author, cover(book), book.intro, readLink(book), "").i(0).i(book.chapters.size()).s(""));
        });
    }

    // ---- 3707: the coin shop's coin packs (Response_3707, ChargeItem_3707), offer and pay way; a pack
    // is a one-off purchase (no shop item), priced in whole currency units as 3703's ----
    byte[] recharge(int actionId, Map<String, String> p) {
        Catalogue.User u = user(p);
        return Wire.answer(actionId, OK, "", w -> {
            packs(w, u);
            // the day's offer, the bundles (3708's), ends at midnight (the shop counts down to it, then asks
            // again); they and the packs are paid through Google Play, the one pay way, as 3703's
            w.l(welfare.offerSecondsLeft()).list(List.of(WelfareAnswers.BUNDLES), (i, b) -> i.l(b[0]).s("Buy for " + WelfareAnswers.price(b[3]),
                    (b[1] + b[0] * b[2]) + " coins", b[1] + " coins now", b[2] + " coins a day", b[0] + " days").i(1)
                    .s("bundle_" + b[0], "", "bundle_" + b[0]).f(WelfareAnswers.units(b[3])).i(0).i(12).s(""));
            w.list(List.of(12), (i, code) -> i.s(base + "googleplay.png", "").i(code).f(0).s("", "", "")).s("").b(false).s("");
        });
    }

    /** The catalogue's coin packs (ChargeItem_3707 list), as 3707 and the pay panel's shop screen serve them. */
    Wire packs(Wire w, Catalogue.User u) {
        List<int[]> packs = List.of(catalogue.coinPacks);
        return w.list(packs, (i, pack) -> {
            String product = "coins_" + pack[0];
            int amount = WelfareAnswers.units(pack[1]);
            i.i(packs.indexOf(pack) + 1).s(pack[0] + " coins", String.format("$%d.%02d", pack[1] / 100, pack[1] % 100), "", "", "");
            i.i(0).s(product).i(0).s("").f(amount).b(packs.indexOf(pack) == 0).i(0).b(welfare.couponFits(u, amount)).b(false).s("");
            i.i(pack[0]).i(pack[1]).i(0).s("").i(12).s("").l(0).s("", "", "");
        });
    }

    // ---- 7002: what the user can spend on urging an update (RequestUrgeInfoNdData); posted with
    // an urge type and tickets (the book page's link), the urge itself (Response_7001) ----
    /** Urge types: name, type, month tickets it takes at least. */
    static final String[][] URGES = {{"Gentle", "1", "1"}, {"Eager", "2", "2"}, {"Desperate", "3", "3"}};

    byte[] hastenInfo(int actionId, Map<String, String> p) {
        Catalogue.User u = user(p);
        if (u == null) {
            return Wire.answer(actionId, NOT_LOGGED_IN, "Please log in", null);
        }
        Catalogue.Book b = catalogue.book(p.getOrDefault("resid", p.getOrDefault("id", "")));
        if (b == null) {
            return fail(actionId, "No such book");
        }
        if (p.containsKey("urgetype")) {
            return hasten(actionId, u, b, p);
        }
        List<String> types = new ArrayList<>();
        for (String[] t : URGES) {
            types.add(String.join(",", t));
        }
        return Wire.answer(actionId, OK, "", w -> w.s(u.nick, headImg(u), String.valueOf(u.tickets), String.join("|", types),
                "Urging spends month tickets and tells " + b.author + " you are waiting for more of " + b.name + "."));
    }

    byte[] hasten(int actionId, Catalogue.User u, Catalogue.Book b, Map<String, String> p) {
        int n = parse(p.get("ticketcount"), 0);
        String[] type = null;
        for (String[] t : URGES) {
            type = t[1].equals(p.get("urgetype")) ? t : type;
        }
        if (type == null) {
            return fail(actionId, "No such urge");
        }
        if (n < Integer.parseInt(type[2]) || n > u.tickets) {
            return fail(actionId, "You have " + u.tickets + " month tickets");
        }
        u.tickets -= n;
        b.urges += n;
        return userDo(actionId, b.author + " has been urged with " + b.urges + " month tickets", 1, b.urges);
    }

    // ---- 6010: log in with account and password (LoginResponse) ----
    byte[] login(int actionId, Map<String, String> p) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        Catalogue.User u = catalogue.login(sid, p.getOrDefault("account", ""), p.getOrDefault("pwd", ""));
        if (u == null) {
            return Wire.answer(actionId, FAILED, "Wrong account or password", null);
        }
        return signedIn(actionId, u, sid, p);
    }

    /** A session begun for the user on the request's device (refused when the device is blocked): LoginResponse. */
    byte[] signedIn(int actionId, Catalogue.User u, String sid, Map<String, String> p) {
        if (!begin(u, sid, p)) {
            return fail(actionId, "This device is blocked for the account");
        }
        boolean vip = u.isVip(catalogue.today());
        return Wire.answer(actionId, OK, "", w -> {
            w.s(u.account).l(u.uid).s(u.nick).i(u.sex).i(u.coins).i(u.giftCoins).b(u.signDays.contains(catalogue.today()))
                    .s(headImg(u), sid, api(3707, "")).i(vip ? 1 : 0).i(0).s(u.phone);
            w.b(false).i(unreadReplies(u)).s("", u.email).i(1).s("", u.province, u.city, u.birthday).b(false).s(u.country)
                    .i(fans(u).size()).b(vip).s(u.intro);
            w.obj(null).s("");
        });
    }

    /** Begins the session for the user on the request's device; false when the device is blocked. */
    boolean begin(Catalogue.User u, String sid, Map<String, String> p) {
        String guid = p.getOrDefault("guid", "");
        Catalogue.Device device = u.devices.get(guid);
        if (device != null && device.blocked) {
            catalogue.sessions.remove(sid);
            return false;
        }
        if (device == null) {
            device = new Catalogue.Device(guid, p.getOrDefault("device", "Android"), catalogue.now());
            u.devices.put(guid, device);
        }
        device.lastLogin = catalogue.now();
        catalogue.sessions.put(sid, u);
        catalogue.sessionDevices.put(sid, guid);
        return true;
    }

    /** Replies to the user's comments newer than the replies tab last seen (30021). */
    int unreadReplies(Catalogue.User u) {
        int n = 0;
        for (Catalogue.Comment cm : catalogue.comments) {
            Catalogue.Comment to = catalogue.commentById(cm.replyTo);
            n += to != null && to.user == u && cm.user != u && cm.id > u.repliesSeen ? 1 : 0;
        }
        return n;
    }

    /** The users who follow u. */
    List<Catalogue.User> fans(Catalogue.User u) {
        List<Catalogue.User> list = new ArrayList<>();
        for (Catalogue.User f : catalogue.users.values()) {
            if (f.follows.contains(u.uid)) {
                list.add(f);
            }
        }
        return list;
    }

    Catalogue.User user(Map<String, String> p) {
        return catalogue.sessions.get(p.getOrDefault("sid", ""));
    }

    // ---- 1001: the signed-in user's account (GetUserInfoResponse, for a product with neither
    // firstRun nor inited set; batches are bought on the new page, 10112); a device without a
    // session gets its guest account and a session for it, in the answer's header (the app keeps
    // it as its Sid) ----
    byte[] userInfo(int actionId, Map<String, String> p) {
        Catalogue.User u = user(p) != null ? user(p) : guest(p.getOrDefault("guid", ""));
        if (u == null) {
            return Wire.answer(actionId, NOT_LOGGED_IN, "Please log in", null);
        }
        String sid = user(p) != null ? "" : UUID.randomUUID().toString().replace("-", "");
        if (!sid.isEmpty() && !begin(u, sid, p)) {
            return fail(actionId, "This device is blocked for the account");
        }
        boolean vip = u.isVip(catalogue.today());
        int readToday = u.readSeconds.getOrDefault(catalogue.today(), 0);
        return Wire.answer(actionId, OK, "", sid, w -> {
            w.s(u.account).l(u.uid).s(u.nick).i(u.sex).i(u.coins).i(u.giftCoins).b(u.signDays.contains(catalogue.today()))
                    .s(headImg(u), api(3707, "")).i(vip ? 1 : 0).i(0);
            w.b(false).i(unreadReplies(u)).s("", u.email).i(1).s(u.phone).obj(null);
            w.s("", u.province, u.city, u.birthday).b(false).s(u.country).i(fans(u).size()).s("", "").b(false).i(0).l(0).i(0).b(vip).s(u.facebook);
            w.s("", u.intro).i(0).i(0).i(0).i(0).s(readToday / 60 + " min").i(0);
            w.b(!u.email.isEmpty()).b(false).b(false).s(vip ? u.vipUntil.toString() : "").obj(null).b(false).i(0).b(false).s("", "").i(0);
            w.s("").b(true).b(true).b(false).s("").b(true).i(0).obj(null).s("", "").b(true).obj(null).i(0);
        });
    }

    /** The guest account of a device (its guid) that asks without a session: made on its first ask. */
    Catalogue.User guest(String device) {
        Catalogue.User u = catalogue.users.get("guest" + device);
        return u != null || device.isEmpty() ? u : catalogue.register("guest" + device, UUID.randomUUID().toString(), "Guest");
    }

    // ---- 1204: the personal page (Response_1204), built from the account: the wallet's tabs
    // (coin packs, the local recharge while its first-recharge bonus runs, a redeem code) and the
    // list of the account's pages, each with what the account holds there ----
    byte[] personal(int actionId, Map<String, String> p) {
        Catalogue.User u = user(p);
        List<String[]> tabs = new ArrayList<>();
        tabs.add(new String[]{"Coin packs", "ndaction:tocoinpackdetail()"});
        if (welfare.firstChargeSecondsLeft(u) > 0) {
            tabs.add(new String[]{"Local recharge", "ndaction:localrecharge()"});
        }
        tabs.add(new String[]{"Redeem code", "ndaction:tocodecheck()"});
        List<String[]> links = new ArrayList<>();
        links.add(new String[]{"Purchases" + held(u == null ? 0 : u.ledger.stream().filter(e -> e.book != null).count()), "ndaction:topaymentdetail()"});
        links.add(new String[]{"Favourites" + held(u == null ? 0 : u.favorites.size()), "ndaction:favorite()"});
        links.add(new String[]{"Month tickets" + held(u == null ? 0 : u.tickets), "ndaction:tomonthticketrecord()"});
        links.add(new String[]{"Rewards" + held(u == null ? 0 : catalogue.supports.stream().filter(x -> x.user == u && !x.kind.equals("ticket")).count()),
                "ndaction:togiftdetail()"});
        links.add(new String[]{"My devices" + held(u == null ? 0 : u.devices.size()), "ndaction:tomydevices()"});
        links.add(new String[]{"Discover", "ndaction:todiscover()"});
        return Wire.answer(actionId, OK, "", w -> {
            w.obj(u == null ? null : i -> i.s("", "", u.nick).i(0).s("").l(0).i(u.coins).i(u.giftCoins).s("").b(false).b(false));
            w.obj(null);
            w.list(tabs, (n, x) -> n.s("", x[0]).i(0).s(x[1], ""));
            w.i(0);
            w.list(links, (n, x) -> n.s("", x[0]).i(0).s(x[1], ""));
        });
    }

    /** A count shown after an entry's name, when there is one. */
    static String held(long n) {
        return n > 0 ? " (" + n + ")" : "";
    }

    // ---- 5001: search results; 5002: suggestions while typing (Response_8001) ----
    byte[] searchPage(int actionId, Map<String, String> p) {
        String keyword = p.getOrDefault("keyword", p.getOrDefault("searchkey", ""));
        if (!keyword.trim().isEmpty()) {
            synchronized (catalogue.searchCounts) {
                catalogue.searchCounts.merge(keyword.trim(), 1, Integer::sum);
            }
        }
        List<Catalogue.Book> found = catalogue.search(keyword);
        return pageOf(actionId, keyword, List.of(bookListForm(found.size() + " results for \"" + keyword + "\"", found)));
    }

    byte[] suggestions(int actionId, Map<String, String> p) {
        List<Catalogue.Book> found = catalogue.search(p.getOrDefault("keyword", ""));
        return pageOf(actionId, "", List.of(form(3, "", w -> w.list(found, (i, b) ->
                i.s("", b.name, detailLink(b), "", "", "").i(0).s(String.valueOf(b.id)).i(0).s("", "", "", b.author, "", "")
                        .i(0).i(0).s("", b.category).i(0))), bookListForm("", found)));
    }

    static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
