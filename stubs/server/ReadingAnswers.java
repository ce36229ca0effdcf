// Stand-in for the app's own server: the reading side of its answers, computed from the
// Catalogue: EPUB editions and their purchase, a chapter's online extras, batch purchase of
// chapters, reading time and its rewards, hot search words, end-of-book recommendations, fonts,
// reading backgrounds, string overrides, audiobooks (a chapter's voice is a WAV made here) and the
// kinds of error a reader may report.
package server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ReadingAnswers {
    private final Answers a;
    private final Catalogue c;
    /** How many times each session asked for other recommendations after a book (400261). */
    private final Map<String, Integer> turns = new java.util.concurrent.ConcurrentHashMap<>();

    ReadingAnswers(Answers a) {
        this.a = a;
        this.c = a.catalogue;
        a.on(this::epubInfo, 107, 108);
        a.on(this::chapterExtras, 30010);
        a.on(this::buyOptions, 10111, 10112);
        a.on(this::checkBatch, 20004);
        a.on(this::buyBatch, 20003);
        a.on(this::boughtIds, 20005);
        a.on(this::readTime, 50043);
        a.on(this::opened, 50051, 3013);
        a.on(this::readingReward, 3907);
        a.on(this::hotWords, 40053, 50031);
        a.on(this::otherBooks, 400261);
        a.on(this::leavingOffer, 400262);
        a.on(this::fonts, 20008);
        a.on(this::buyFont, 20007);
        a.on(this::backgrounds, 90080);
        a.on(this::strings, 1300);
        a.on(this::voiceChapters, 1009);
        a.on(this::voice, 20019, 20020);
        a.on(this::buyVoiceBook, 20026);
        a.on(this::voiceExtras, 111);
        a.on(this::voiceBuyPage, 112);
        a.on(this::voiceDownload, 113);
        a.on(this::errorTypes, 8100);
    }

    // ---- 107 an EPUB edition's price, or its file when owned (Response_107); 108 buy it (Response_108) ----
    int epubPrice(Catalogue.Book b) {
        int sum = 0;
        for (Catalogue.Chapter ch : b.chapters) {
            sum += ch.price;
        }
        return sum * 8 / 10;
    }

    byte[] epubInfo(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Catalogue.User u = a.user(p);
        boolean vip = u != null && u.isVip(c.today());
        int price = epubPrice(b), discount = vip ? price / 2 : 0;
        String message = "";
        if (id == 108 && u == null) {
            return Answers.needLogin(id);
        }
        if (id == 108 && !u.epubs.contains(b.id)) {
            if (c.charge(u, vip ? discount : price, b.name + " (EPUB)", b, null)) {
                u.epubs.add(b.id);
            } else {
                message = "Not enough coins";
            }
        }
        String url = price == 0 || (u != null && u.epubs.contains(b.id)) ? a.base + "epub/" + b.id + "-" + a.key(b) + ".epub" : "";
        return Wire.answer(id, Answers.OK, message, w -> {
            w.l(b.id).s(b.name).i(price).i(discount).i(u == null ? 0 : u.coins).i(u == null ? 0 : u.giftCoins).s(url);
            if (id == 107) {
                w.i(price == 0 ? 1 : 0).b(vip).s(vip ? "" : "VIP members pay half", vip ? "" : "ndaction:tovip()", "");
            }
        });
    }

    // ---- 30010: a chapter's comments and links shown with it (Response_30010) ----
    byte[] chapterExtras(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.Chapter ch = b == null ? null : b.chapter(Answers.parse(p.get("chapterid"), -1));
        if (ch == null) {
            return Answers.fail(id, "No such chapter");
        }
        Catalogue.User u = a.user(p);
        List<Catalogue.Comment> onChapter = new ArrayList<>();
        Catalogue.Comment authors = null;
        for (Catalogue.Comment cm : c.comments) {
            if (cm.chapterId == ch.id && a.comments.visible(cm, u)) {
                onChapter.add(cm);
                authors = cm.user.nick.equals(b.author) ? cm : authors;
            }
        }
        onChapter.sort((x, y) -> y.votes.size() - x.votes.size());
        int votes = onChapter.stream().mapToInt(x -> x.votes.size()).sum();
        Catalogue.Comment note = authors;
        List<String[]> links = List.of(new String[]{"Comments", "ndaction:readbyte(" + a.act(30005, "bookid=" + b.id) + ")"},
                new String[]{"Reward the author", "ndaction:readuserdo(" + a.act(40006, "bookid=" + b.id) + ",10)"});
        return Wire.answer(id, Answers.OK, "", w -> {
            w.obj(note == null ? null : i -> commentItem(i, note));
            w.i(0);
            w.list(onChapter.subList(0, Math.min(3, onChapter.size())), this::commentItem);
            w.i(votes).i(onChapter.size()).obj(null);
            w.list(links, (i, l) -> i.s(l[0], l[1]));
            w.obj(null);
        });
    }

    /** Response_30010_CommentItem, in its reader's order. */
    void commentItem(Wire i, Catalogue.Comment cm) {
        i.l(cm.id).s(cm.user.nick, a.headImg(cm.user), cm.time, cm.text).i(cm.votes.size()).s("", "", "", "").obj(null);
    }

    // ---- 10111 (from the first locked chapter) and 10112 (from CharpterIndex): ways to buy chapters,
    // each ready to buy (2) or to top up first (3) ----
    /** The book's unbought paid chapters from the given one (a chapter id or index) on. */
    List<Catalogue.Chapter> unbought(Catalogue.User u, Catalogue.Book b, long from) {
        List<Catalogue.Chapter> list = new ArrayList<>();
        Catalogue.Chapter start = b.chapter(from);
        for (Catalogue.Chapter ch : b.chapters) {
            if ((start == null || ch.index >= start.index) && ch.price > 0 && (u == null || !u.bought.contains(ch.id))) {
                list.add(ch);
            }
        }
        return list;
    }

    static int price(List<Catalogue.Chapter> chapters) {
        return chapters.stream().mapToInt(ch -> ch.price).sum();
    }

    byte[] buyOptions(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Catalogue.User u = a.user(p);
        List<Catalogue.Chapter> left = unbought(u, b, Answers.parse(p.get("charpterindex"), -1));
        int coins = u == null ? 0 : u.coins, gift = u == null ? 0 : u.giftCoins;
        boolean auto = u != null && u.autoBuy.contains(b.id);
        if (id == 10111) {
            return Wire.answer(id, Answers.OK, "", w -> options(w.s("10111", "0").i(0), u, left).i(auto ? 1 : 0).i(coins + gift).b(true));
        }
        return Wire.answer(id, Answers.OK, "", w -> options(w.s("10112", "0").i(0).i(auto ? 1 : 0).i(coins)
                .s(left.isEmpty() ? "All chapters are yours" : "").i(gift), u, left));
    }

    /** The options (MulityWMLInfo) for the chapters left: the next 1, 5 and 10 where more are left, and all. */
    Wire options(Wire w, Catalogue.User u, List<Catalogue.Chapter> left) {
        List<int[]> options = new ArrayList<>();
        for (int n : new int[]{1, 5, 10}) {
            if (n < left.size()) {
                options.add(new int[]{n, price(left.subList(0, n))});
            }
        }
        options.add(new int[]{-1, price(left)});
        int coins = u == null ? 0 : u.coins, gift = u == null ? 0 : u.giftCoins;
        return w.list(options, (i, o) -> i.s(String.valueOf(o[0]),
                o[0] < 0 ? "All " + left.size() + " remaining chapters" : "Next " + o[0] + " chapters", String.valueOf(o[0]), "",
                a.act(20004, "typevalue=" + o[0])).i(o[1]).i(o[1]).s("", "").i(o[1] > coins + gift ? 3 : 2).s(o[1] + " coins", o[1] > coins + gift ? "Top up first" : "",
                a.api(3707, "")).b(options.indexOf(o) == 0).i(0));
    }

    /** The chapters an option (typevalue: how many, -1 all) covers from ChapterId on. */
    List<Catalogue.Chapter> covered(Catalogue.User u, Catalogue.Book b, Map<String, String> p) {
        List<Catalogue.Chapter> left = unbought(u, b, Answers.parse(p.get("chapterid"), -1));
        int n = Answers.parse(p.get("typevalue"), -1);
        return n < 0 ? left : left.subList(0, Math.min(n, left.size()));
    }

    // ---- 20004: what a batch costs (MultiBuyCheckResponse; 10011 when the coins don't reach) ----
    byte[] checkBatch(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Chapter> chapters = covered(u, b, p);
        int price = price(chapters);
        int need = Math.max(0, price - u.coins - u.giftCoins);
        String buy = a.act(20003, "bookid=" + b.id + "&chapterid=" + p.getOrDefault("chapterid", "") + "&typevalue="
                + p.getOrDefault("typevalue", "-1"));
        return Wire.answer(id, need > 0 ? Answers.NOT_BOUGHT : Answers.OK, need > 0 ? "Not enough coins" : "", w -> w
                .obj(i -> i.s(chapters.size() + " chapters for " + price + " coins", buy).i(0))
                .s("", a.api(3707, "")).i(u.coins).i(u.giftCoins).i(need).i(0));
    }

    // ---- 20003: buy a batch and get each chapter's file (MultiBuyResponse) ----
    byte[] buyBatch(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Chapter> chapters = covered(u, b, p);
        int price = price(chapters);
        boolean bought = c.charge(u, price, b.name + " (" + chapters.size() + " chapters)", b, chapters.isEmpty() ? null : chapters.get(0));
        if (bought) {
            for (Catalogue.Chapter ch : chapters) {
                u.bought.add(ch.id);
            }
        }
        return Wire.answer(id, bought ? Answers.OK : Answers.NOT_BOUGHT, bought ? "Bought " + chapters.size() + " chapters" : "Not enough coins", w -> {
            w.list(bought ? chapters : List.of(), (i, ch) -> i.s(String.valueOf(ch.id), a.chapterFile(ch, a.grant(ch))).i(0).s("").i(0));
            w.i(bought ? chapters.size() : 0).s("", a.api(3707, "")).i(u.coins).i(u.giftCoins).i(bought ? 0 : price - u.coins - u.giftCoins).i(0);
        });
    }

    // ---- 20005: the ids of the book's chapters the user has bought (GetBuyChaptersInfoResponse) ----
    byte[] boughtIds(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Long> ids = new ArrayList<>();
        for (Catalogue.Chapter ch : b == null ? List.<Catalogue.Chapter>of() : b.chapters) {
            if (u.bought.contains(ch.id)) {
                ids.add(ch.id);
            }
        }
        return Wire.answer(id, Answers.OK, "", w -> {
            w.i(ids.size());
            ids.forEach(w::l);
        });
    }

    // ---- 50043 reading time (Times seconds), 50051/3013 a book opened (BaseResponse) ----
    byte[] readTime(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int seconds = Answers.parse(p.getOrDefault("times", p.get("time")), 0);
        if (seconds <= 0 || seconds > 12 * 3600) {
            return Answers.fail(id, "Invalid reading time");
        }
        u.readSeconds.merge(c.today(), seconds, Integer::sum);
        return Answers.ok(id);
    }

    byte[] opened(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Answers.footprint(a.user(p), b);
        return Answers.ok(id);
    }

    // ---- 3907: the reading reward ready to take, if any (Response_3907) ----
    byte[] readingReward(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int day = a.welfare.dayIndex(u);
        boolean ready = a.welfare.taskState(u, day) == 2;
        int minutes = u.readSeconds.getOrDefault(c.today(), 0) / 60;
        return Wire.answer(id, Answers.OK, "", w -> w.b(ready).s("You read " + minutes + " minutes today",
                "Take " + a.welfare.taskCoins(day) + " gift coins").i(day).s("", "Take", "ndaction:tonewerwelfare()"));
    }

    // ---- 40053 hot search words (Response_40053), 50031 the same as a file (GetHotWordResponse) ----
    byte[] hotWords(int id, Map<String, String> p) {
        List<String> words = new ArrayList<>(c.searchCounts.keySet());
        words.sort((x, y) -> c.searchCounts.get(y) - c.searchCounts.get(x));
        for (Catalogue.Book b : c.books.values()) {
            if (words.size() < 8 && !words.contains(b.name)) {
                words.add(b.name);
            }
        }
        List<String> top = words.subList(0, Math.min(8, words.size()));
        return Wire.answer(id, Answers.OK, "", w -> w.list(top, Wire::s));
    }

    // ---- 400261: other books to read after this one, a new choice each time (Response_400261) ----
    byte[] otherBooks(int id, Map<String, String> p) {
        Catalogue.Book book = a.book(p);
        if (book == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Book> others = new ArrayList<>(c.books.values());
        others.remove(book);
        int turn = turns.merge(p.getOrDefault("sid", "") + "/" + book.id, 1, Integer::sum);
        java.util.Collections.rotate(others, -2 * turn);
        List<Catalogue.Book> pick = others.subList(0, Math.min(2, others.size()));
        return Wire.answer(id, Answers.OK, "", w -> w.list(pick, (i, b) -> a.endBook(i, b, book)));
    }

    // ---- 400262: books offered on leaving the reader, the author's and the kind's first, shown at
    // most once a day (Response_400262: books, interval in seconds, whether shown, version) ----
    byte[] leavingOffer(int id, Map<String, String> p) {
        Catalogue.Book book = a.book(p);
        if (book == null) {
            return Answers.fail(id, "No such book");
        }
        List<Catalogue.Book> others = new ArrayList<>(c.books.values());
        others.remove(book);
        others.sort(java.util.Comparator.comparingInt(b -> (b.author.equals(book.author) ? 0 : 2) + (b.category.equals(book.category) ? 0 : 1)));
        return Wire.answer(id, Answers.OK, "", w -> w.list(others, (i, b) -> i.l(b.id).s(b.name, b.author, a.cover(b), b.intro,
                a.readLink(b), a.detailLink(b))).i(24 * 3600).b(!others.isEmpty()).s("1"));
    }

    // ---- 20008 typefaces on sale (GetFontInfoResponse); 20007 buy one (BuyFontResponse) ----
    String fontUrl(Catalogue.Font f) {
        return a.base + "font/" + f.id + "-" + a.key(f) + ".ttf";
    }

    byte[] fonts(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        return Wire.answer(id, Answers.OK, "", w -> w.list(c.fonts, (i, f) -> {
            boolean owned = f.price == 0 || (u != null && u.fonts.contains(String.valueOf(f.id)));
            i.i(f.id).s(f.name, "").i(f.price).b(owned).s(owned ? fontUrl(f) : "");
        }));
    }

    byte[] buyFont(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Font font = null;
        for (Catalogue.Font f : c.fonts) {
            font = f.id == Answers.parse(p.get("fontid"), -1) ? f : font;
        }
        if (font == null) {
            return Answers.fail(id, "No such typeface");
        }
        if (font.price > 0 && !u.fonts.contains(String.valueOf(font.id))) {
            if (!c.charge(u, font.price, "Typeface " + font.name, null, null)) {
                return Wire.answer(id, Answers.NOT_BOUGHT, "Not enough coins", null);
            }
            u.fonts.add(String.valueOf(font.id));
        }
        String url = fontUrl(font);
        return Wire.answer(id, Answers.OK, "", w -> w.s(url));
    }

    // ---- 90080: the reading backgrounds the user owns (Response90080) ----
    byte[] backgrounds(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        List<Catalogue.Background> owned = new ArrayList<>();
        for (Catalogue.Background bg : c.backgroundList) {
            if (bg.points == 0 || (u != null && u.backgrounds.contains(bg.id))) {
                owned.add(bg);
            }
        }
        return Wire.answer(id, Answers.OK, "", w -> w.list(owned, (i, bg) -> i.s("{\"chapterNameFirstBgColor\":\"" + bg.page
                + "\",\"chapterNameFirstTextColor\":\"" + bg.text + "\",\"chapterNameSeparatorColor\":\"" + bg.text
                + "\",\"topChapterNameSeparatorColor\":\"" + bg.text + "\",\"contentTextColor\":\"" + bg.text
                + "\",\"readBgColor\":\"" + bg.page + "\"}").i(bg.id).i(0).i(bg.mode)
                .s(a.base + "background/" + bg.id + ".png", a.base + "background/" + bg.id + ".png")));
    }

    // ---- 1300: where the string overrides are and their MD5 (Response_1300) ----
    byte[] strings(int id, Map<String, String> p) {
        String md5 = md5(stringsJson());
        return Wire.answer(id, Answers.OK, "", w -> w.s(a.base + "lang/strings.json", md5));
    }

    byte[] stringsJson() {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, String> e : c.stringOverrides.entrySet()) {
            json.append(json.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"").append(e.getValue()).append('"');
        }
        return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", x & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- 8100: the kinds of error a reader may report in a passage (Response_8100, ErrorType) ----
    byte[] errorTypes(int id, Map<String, String> p) {
        return Wire.answer(id, Answers.OK, "", w -> w.list(c.errorTypes, (i, t) -> i.l(c.errorTypes.indexOf(t) + 1).s(t)));
    }

    // ---- audiobooks: 1009 chapters (Response_1009), 20019/20020 a chapter's voice (Response_20019; a paid
    // chapter not bought yet is bought by asking for it), 20026 buy all, 112/113 the download page ----
    /** License of a voice chapter for the user: "2" playable (free or bought), "1" to buy. */
    static String license(Catalogue.User u, Catalogue.Chapter ch) {
        return ch.price == 0 || (u != null && u.bought.contains(ch.id)) ? "2" : "1";
    }

    /** Response_1009_VoiceInfo list: the chapter's voice, its WAV url only when playable. */
    void voices(Wire w, Catalogue.User u, Catalogue.Chapter ch) {
        boolean open = license(u, ch).equals("2");
        w.list(List.of(ch), (v, x) -> v.s(open ? voiceUrl(x) : "")
                .i(seconds(x)).s(wav(x).length / 1024 + " KB"));
    }

    String voiceUrl(Catalogue.Chapter ch) {
        return a.base + "voice/" + ch.book.id + "/" + ch.index + "-" + a.key(ch) + ".wav";
    }

    /** A chapter's voice lasts a tenth of a second per word. */
    static int seconds(Catalogue.Chapter ch) {
        return Math.max(1, ch.text().split("\\s+").length / 10);
    }

    /** The chapter's voice: 8 kHz mono 8-bit PCM, a soft tone per word. */
    static byte[] wav(Catalogue.Chapter ch) {
        int rate = 8000, n = rate * seconds(ch);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new Wire().i(36 + n).bytes());
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new Wire().i(16).bytes());
        out.writeBytes(new byte[]{1, 0, 1, 0});
        out.writeBytes(new Wire().i(rate).i(rate).bytes());
        out.writeBytes(new byte[]{1, 0, 8, 0});
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new Wire().i(n).bytes());
        for (int s = 0; s < n; s++) {
            boolean word = (s / 800) % 2 == 0;
            out.write(128 + (word ? (int) (20 * Math.sin(2 * Math.PI * 220 * s / rate)) : 0));
        }
        return out.toByteArray();
    }

    byte[] voiceChapters(int id, Map<String, String> p) {
        Catalogue.Book b = c.book(p.getOrDefault("bookid", p.getOrDefault("albumid", "")));
        if (b == null) {
            return Answers.fail(id, "No such audiobook");
        }
        Catalogue.User u = a.user(p);
        int pi = Answers.pi(p), ps = Answers.ps(p, 50);
        List<Catalogue.Chapter> page = Answers.pageOf(b.chapters, pi, ps);
        int full = price(unbought(u, b, -1));
        return Wire.answer(id, Answers.OK, "", w -> {
            w.l(b.id).s(b.name, a.cover(b), b.intro, b.author, "Narrated by the server", "Finished", String.valueOf(full));
            w.list(page, (i, ch) -> {
                i.s(String.valueOf(ch.id), ch.name, license(u, ch), String.valueOf(ch.price), String.valueOf(ch.price));
                voices(i, u, ch);
                i.s(String.valueOf(ch.index), "");
            });
            Answers.pagination(w, b.chapters.size(), pi, ps);
            w.l(0).s(a.readLink(b), a.cover(b)).i(0).i(full).i(full).s("");
        });
    }

    byte[] voice(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.Chapter ch = b == null ? null : b.chapter(Answers.parse(p.get("index"), -1));
        if (ch == null) {
            return Answers.fail(id, "No such chapter");
        }
        Catalogue.User u = a.user(p);
        if (id == 20020 || license(u, ch).equals("1")) {
            if (u == null) {
                return Answers.needLogin(id);
            }
            boolean whole = "2".equals(p.get("price_type"));
            List<Catalogue.Chapter> chapters = whole ? unbought(u, b, -1) : unbought(u, b, ch.id).subList(0, Math.min(1, unbought(u, b, ch.id).size()));
            if (!c.charge(u, price(chapters), b.name + " (audio)", b, ch)) {
                return Wire.answer(id, Answers.NOT_BOUGHT, "Not enough coins", null);
            }
            chapters.forEach(x -> u.bought.add(x.id));
        }
        return Wire.answer(id, Answers.OK, "", w -> {
            w.s(String.valueOf(ch.id), ch.name, license(u, ch), String.valueOf(ch.price), String.valueOf(ch.price));
            voices(w, u, ch);
            w.s(String.valueOf(ch.index), "");
        });
    }

    byte[] buyVoiceBook(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such audiobook");
        }
        int price = c.remainingPrice(u, b);
        if (!c.buyAll(u, b)) {
            int need = price - u.coins - u.giftCoins;
            return Wire.answer(id, Answers.NOT_BOUGHT, "Not enough coins", w -> w.i(need).b(false).i(0));
        }
        return Wire.answer(id, Answers.OK, b.name + " is yours to listen to", w -> w.i(0).b(false).i(0));
    }

    // ---- 112: the download page's options (Response_112): the chapter, the 3, 5 or 10 chapters from it, or all from it,
    // each priced at its chapters not bought yet; 113 buys an option's chapters and gives their voices (Response_113) ----
    /** The chapters an option (typevalue: how many, -1 all) covers from the chapter index on. */
    static List<Catalogue.Chapter> fromChapter(Catalogue.Book b, int index, int count) {
        List<Catalogue.Chapter> list = new ArrayList<>();
        for (Catalogue.Chapter ch : b.chapters) {
            if (ch.index >= index && (count < 0 || list.size() < count)) {
                list.add(ch);
            }
        }
        return list;
    }

    static int price(Catalogue.User u, List<Catalogue.Chapter> chapters) {
        return chapters.stream().filter(ch -> u == null || !u.bought.contains(ch.id)).mapToInt(ch -> ch.price).sum();
    }

    byte[] voiceBuyPage(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such audiobook");
        }
        Catalogue.User u = a.user(p);
        int index = Answers.parse(p.get("chapterindex"), 1);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(List.of(1, 3, 5, 10, -1), (i, n) -> {
                List<Catalogue.Chapter> chapters = fromChapter(b, index, n);
                String first = chapters.isEmpty() ? "" : chapters.get(0).name;
                String name = chapters.size() <= 1 ? first : first + " to " + chapters.get(chapters.size() - 1).index;
                i.s(n < 0 ? "All from " + first : name, "").i(n).i(price(u, chapters)).i(price(u, chapters))
                        .s(a.act(113, "bookid=" + b.id + "&chapterindex=" + index + "&typevalue=" + n));
            });
            w.i(u == null ? 0 : u.coins).s("Gift coins are spent first", "#999999", "", "").i(u == null ? 0 : u.giftCoins).b(true);
        });
    }

    byte[] voiceDownload(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (b == null) {
            return Answers.fail(id, "No such audiobook");
        }
        List<Catalogue.Chapter> chapters = fromChapter(b, Answers.parse(p.get("chapterindex"), 1), Answers.parse(p.get("typevalue"), 1));
        int price = price(u, chapters);
        if (price > 0 && !c.charge(u, price, b.name + " (audio, " + chapters.size() + " chapters)", b, chapters.isEmpty() ? null : chapters.get(0))) {
            return Wire.answer(id, Answers.NOT_BOUGHT, "Not enough coins", null);
        }
        chapters.forEach(ch -> u.bought.add(ch.id));
        return Wire.answer(id, Answers.OK, "", w -> w.l(b.id).list(chapters, (i, ch) -> i.i(ch.index).s(voiceUrl(ch), ch.name)));
    }

    // ---- 111: the audiobook page's supporters, links and comment count (Response_111) ----
    byte[] voiceExtras(int id, Map<String, String> p) {
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such audiobook");
        }
        List<Catalogue.User> supporters = new ArrayList<>();
        for (Catalogue.Support s : c.supports) {
            if (s.book == b && !supporters.contains(s.user)) {
                supporters.add(s.user);
            }
        }
        return Wire.answer(id, Answers.OK, "", w -> w.list(supporters, (i, s) -> i.s(a.headImg(s)))
                .s("ndaction:readbyte(" + a.act(40018, "bookid=" + b.id) + ")", a.detailLink(b),
                        String.valueOf(a.comments.bookComments(b.id).size()), "ndaction:readbyte(" + a.act(30005, "bookid=" + b.id) + ")")
                .i(0).i(0));
    }
}
