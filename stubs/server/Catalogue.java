// Stand-in for the app's own server: its small catalogue and state (books with chapters and
// prices, user accounts with coin balances and bought chapters). The answers in Answers are
// computed from here.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Catalogue {

    public static class Chapter {
        public final Book book;
        public final int index;
        public final long id;
        public final String name;
        public final int price;

        Chapter(Book book, int index, String name, int price) {
            this.book = book;
            this.index = index;
            this.id = book.id * 1000 + index;
            this.name = name;
            this.price = price;
        }

        /** The chapter's text: its title, then paragraphs drawn in turn from the book's lines. */
        public String text() {
            StringBuilder text = new StringBuilder(name).append("\n\n");
            for (int p = 0; p < 6; p++) {
                text.append("    ").append(book.lines[(index + p) % book.lines.length]).append("\n\n");
            }
            return text.toString();
        }
    }

    public static class Book {
        public final long id;
        public final String name;
        public final String author;
        public final String category;
        public final String intro;
        public final String[] lines;
        public final List<Chapter> chapters = new ArrayList<>();
        /** Month tickets readers spent urging the next chapters (7002). */
        public int urges;
        /** When its last chapter was added (1013): when the catalogue took the book in. */
        public String updated;

        Book(long id, String name, String author, String category, String intro, int chapterCount, int freeChapters,
             int price, String... lines) {
            this.id = id;
            this.name = name;
            this.author = author;
            this.category = category;
            this.intro = intro;
            this.lines = lines;
            for (int i = 1; i <= chapterCount; i++) {
                chapters.add(new Chapter(this, i, "Chapter " + i, i <= freeChapters ? 0 : price));
            }
        }

        public int words() {
            int n = 0;
            for (Chapter c : chapters) {
                n += c.text().split("\\s+").length;
            }
            return n;
        }

        public Chapter chapter(long chapterId) {
            for (Chapter c : chapters) {
                if (c.id == chapterId || c.index == chapterId) {
                    return c;
                }
            }
            return null;
        }
    }

    public static class User {
        public final long uid;
        public final String account;
        public String password;
        public String nick;
        public int coins;
        public int giftCoins;
        public final Set<Long> bought = new HashSet<>();
        public int sex;
        public String province = "", city = "", birthday = "", country = "", intro = "", phone = "", email = "";
        /** The Facebook id bound to the account (611/612), and the head image uploaded with 129. */
        public String facebook = "";
        public byte[] avatar;
        /** An SMS code sent (50013/50025) and the phone it was sent to. */
        public String smsCode, smsPhone;
        /** Books read (130), favourites (1003), books bought automatically (20006), newest last. */
        public final Set<Long> footprints = new LinkedHashSet<>();
        public final Set<Long> favorites = new LinkedHashSet<>();
        public final Set<Long> autoBuy = new LinkedHashSet<>();
        /** Books whose new chapters the user asked to be told of (70006). */
        public final Set<Long> chapterAlerts = new LinkedHashSet<>();
        /** Users followed (40022) and blocked from messaging (41001). */
        public final Set<Long> follows = new LinkedHashSet<>();
        public final Set<Long> blocked = new LinkedHashSet<>();
        /** Messages waiting to be pulled (3011). */
        public final List<Message> inbox = new ArrayList<>();
        public final Set<String> pushTokens = new LinkedHashSet<>();
        /** Coin movements, newest last: purchases, top-ups, gifts (1004, 1005, 1028, 10005). */
        public final List<Entry> ledger = new ArrayList<>();
        public final Set<String> redeemed = new HashSet<>();
        /** Devices that signed in (6011), keyed by device id, and the account protection flag. */
        public final Map<String, Device> devices = new LinkedHashMap<>();
        public boolean acctProtect;
        /** The privacy switches (122, 123): recent reading and my comments, 1 on, 0 off. */
        public int recentBookStatus, myCommentStatus;
        /** Days signed in (3503), points (3505, 3504), points-shop orders (3516), delivery address (3513). */
        public final TreeSet<LocalDate> signDays = new TreeSet<>();
        public int points;
        public final List<Entry> pointsLog = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
        public String sendName = "", sendAddress = "", sendPhone = "";
        /** Seconds read per day (3907) and the reading rewards taken (50051). */
        public final Map<LocalDate, Integer> readSeconds = new LinkedHashMap<>();
        public final Set<String> rewardsTaken = new HashSet<>();
        /** Welfare gifts taken (3902-3904), VIP days (10301/1030), month tickets (40012), fonts bought (20007). */
        public final Set<String> welfareTaken = new HashSet<>();
        public LocalDate vipUntil;
        public int tickets;
        public final Set<String> fonts = new HashSet<>();
        /** EPUB editions bought (108), reading backgrounds owned (90080), coupons held (50037). */
        public final Set<Long> epubs = new HashSet<>();
        public final Set<Integer> backgrounds = new HashSet<>();
        public final List<Coupon> coupons = new ArrayList<>();
        /** The day the account was made: the new-reader week (3901) counts from it. */
        public LocalDate since;
        public boolean welfareCarouselOpen = true;
        /** The newest reply to the user's comments seen on the replies tab (30021). */
        public long repliesSeen;

        public boolean isVip(LocalDate today) {
            return vipUntil != null && !vipUntil.isBefore(today);
        }

        User(long uid, String account, String password, String nick, int coins, int giftCoins) {
            this.uid = uid;
            this.account = account;
            this.password = password;
            this.nick = nick;
            this.coins = coins;
            this.giftCoins = giftCoins;
        }
    }

    /** A comment on a book (paragraph >= 0 for a paragraph comment of a chapter), or a reply to one. */
    public static class Comment {
        public final long id, bookId, chapterId, replyTo;
        public final int paragraph, score;
        public final User user;
        public final String text, time;
        public final Set<Long> votes = new HashSet<>();
        public boolean secret;

        Comment(long id, long bookId, long chapterId, int paragraph, long replyTo, User user, int score, String text, String time) {
            this.id = id;
            this.bookId = bookId;
            this.chapterId = chapterId;
            this.paragraph = paragraph;
            this.replyTo = replyTo;
            this.user = user;
            this.score = score;
            this.text = text;
            this.time = time;
        }
    }

    /** Coins, month tickets or a gift given to a book by a user (40006, 40012, 40019). */
    public static class Support {
        public final User user;
        public final Book book;
        public final String kind, time, message;
        public final int coins, count;

        Support(User user, Book book, String kind, int coins, int count, String message, String time) {
            this.user = user;
            this.book = book;
            this.kind = kind;
            this.coins = coins;
            this.count = count;
            this.message = message;
            this.time = time;
        }
    }

    /** A gift readers can send to a book (40018): its price in coins. */
    public static class Gift {
        public final int id, coins;
        public final String name;

        Gift(int id, String name, int coins) {
            this.id = id;
            this.name = name;
            this.coins = coins;
        }
    }

    /** A coupon: coins off a recharge of at least need coins, until it expires. */
    public static class Coupon {
        public final long id;
        public final int money, need;
        public final LocalDate expires;

        Coupon(long id, int money, int need, LocalDate expires) {
            this.id = id;
            this.money = money;
            this.need = need;
            this.expires = expires;
        }
    }

    /** A typeface on sale (20008): a TrueType file of this machine, and its price. */
    public static class Font {
        public final int id, price;
        public final String name;
        public final java.nio.file.Path file;

        public Font(int id, String name, java.nio.file.Path file, int price) {
            this.id = id;
            this.name = name;
            this.file = file;
            this.price = price;
        }
    }

    /** A reading background (90080): day (mode 0) or night (1) colours; free ones belong to everyone. */
    public static class Background {
        public final int id, mode, points;
        public final String name, page, text;

        Background(int id, String name, int mode, String page, String text, int points) {
            this.id = id;
            this.name = name;
            this.mode = mode;
            this.page = page;
            this.text = text;
            this.points = points;
        }
    }

    /** A private message (type 1) or a notice (type 0). */
    public static class Message {
        public final long id, from, to;
        public final String nick, text, time;
        public final int type;

        Message(long id, long from, String nick, long to, String text, String time, int type) {
            this.id = id;
            this.from = from;
            this.nick = nick;
            this.to = to;
            this.text = text;
            this.time = time;
            this.type = type;
        }
    }

    /** A line of a coin or points log: what, when, coins and gift coins (negative when spent), the book. */
    public static class Entry {
        public final String title, time;
        public final int coins, gift;
        public final Book book;
        public final Chapter chapter;

        Entry(String title, String time, int coins, int gift, Book book, Chapter chapter) {
            this.title = title;
            this.time = time;
            this.coins = coins;
            this.gift = gift;
            this.book = book;
            this.chapter = chapter;
        }
    }

    public static class Device {
        public final String guid, name;
        public String lastLogin;
        public boolean blocked;

        Device(String guid, String name, String lastLogin) {
            this.guid = guid;
            this.name = name;
            this.lastLogin = lastLogin;
        }
    }

    /** Goods of the points shop, and an order of them. */
    public static class Goods {
        public final int id, points;
        public final String name;
        public int stock;

        Goods(int id, String name, int points, int stock) {
            this.id = id;
            this.name = name;
            this.points = points;
            this.stock = stock;
        }
    }

    public static class Order {
        public final String id, time, address;
        public final Goods goods;

        Order(String id, Goods goods, String time, String address) {
            this.id = id;
            this.goods = goods;
            this.time = time;
            this.address = address;
        }
    }

    /** Coin packs on sale: coins, price in US cents, store product id. */
    public final int[][] coinPacks = {{60, 99}, {300, 499}, {680, 999}, {1500, 1999}};

    public final Map<Long, Book> books = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Session id (the Sid the app sends) to the user signed in on it. */
    public final Map<String, User> sessions = new LinkedHashMap<>();
    /** Session id to the device it was begun on. */
    public final Map<String, String> sessionDevices = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Support> supports = new ArrayList<>();
    /** Gifts on sale (40018); the month ticket (id 6, as the app knows it) is given from the reader's month tickets first. */
    public final List<Gift> gifts = List.of(new Gift(1, "Rose", 10), new Gift(2, "Lantern", 50), new Gift(3, "Crown", 200),
            new Gift(6, "Month ticket", 100));
    /** Redeem codes (40032) and the gift coins each gives once per user. */
    public final Map<String, Integer> redeemCodes = new LinkedHashMap<>();
    public final Map<Integer, Goods> goods = new LinkedHashMap<>();
    /** Reports the app sends (events, shares, error reports, feedback): action id and fields. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    /** The kinds of error a reader may report in a passage (8100); each one's id is its place, from 1. */
    public final List<String> errorTypes = List.of("Wrong words", "Missing text", "Garbled text", "Other");
    /** Messages written to support, those it has answered (41008), and its frequent questions (41005). */
    public final List<Message> supportLog = new ArrayList<>();
    public final Set<Long> supportAnswered = new HashSet<>();
    public final List<String> faq = List.of("How do I buy coins?", "Why is a chapter locked?", "How do I change my password?",
            "Where are my downloaded books?");
    /** The support account's id: messages to it get its answers. */
    public final long supportUid = 37535164;
    /** How often each keyword was searched (5001): the hot words (40053, 50031) come from it. */
    public final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    public final List<Font> fonts = new ArrayList<>();
    public final List<Background> backgroundList = List.of(new Background(1, "Parchment", 0, "#F4ECD8", "#3B3024", 0),
            new Background(2, "Midnight", 1, "#1E2430", "#A8B0BF", 0), new Background(3, "Sage", 0, "#DDE8D6", "#26331F", 300));
    /** The server's overrides of the app's strings (1300), served as a JSON file. */
    public final Map<String, String> stringOverrides = new LinkedHashMap<>();
    public Clock clock = Clock.systemDefaultZone();
    private long nextId = 1;

    public Catalogue() {
        add(new Book(1001, "The Lantern Keeper", "Mara Quill", "Fantasy",
                "A lighthouse keeper finds that her lamp shows ships that have not yet sailed.", 12, 3, 10,
                "The lamp turned slowly, and each sweep of light drew a ship out of the fog.",
                "Ada counted the hulls as she always did, writing each name in the ledger by the stairs.",
                "None of the ships tonight had names she knew, and one had no crew at all.",
                "By dawn the sea was empty again, but the ledger held three new pages in a hand not her own.",
                "She climbed to the gallery and waited for the tide to tell her what it had seen."));
        add(new Book(1002, "Salt and Circuit", "Jon Avery", "Science Fiction",
                "A repair drone on a drowned city's sea wall starts keeping a diary.", 10, 2, 12,
                "The wall hummed under the drone's treads, old concrete patched with newer regret.",
                "Unit Nine logged the cracks, then, for no reason it could name, logged the gulls too.",
                "Below, the city kept its lights on for residents who had left decades ago.",
                "A storm was due at nightfall, and the patch kit held exactly enough for one breach.",
                "It chose the breach nearest the old school, and wrote down why."));
        add(new Book(1003, "The Orchard Letters", "Ines Calder", "Romance",
                "Two strangers exchange letters through a hollow tree in a village orchard.", 8, 2, 8,
                "The first letter was only a question about the best apples for pies.",
                "The answer came folded into a paper boat, wedged where the bark had split.",
                "By autumn the letters were longer than the evenings, and neither signed a name.",
                "When the tree was marked for felling, both of them came to the orchard at once.",
                "They recognised each other by the handwriting on the shopping lists in their hands."));
        add(new Book(1004, "A Quiet Murder in Fenwick", "Harold Vane", "Mystery",
                "The only witness to a murder in a sleepy town is a parrot who repeats the wrong name.", 9, 3, 10,
                "Inspector Lowe disliked parrots, and this one disliked him back.",
                "\"Tuesday,\" said the bird, every time anyone asked who had been in the study.",
                "There was no one in Fenwick called Tuesday, which was the first useful clue.",
                "The housekeeper kept her calendar in the study, and Tuesday's page was torn out.",
                "Lowe put the parrot in his car and drove it back to the scene, to listen again."));
        add(new Book(1005, "Ash and Amber", "Mara Quill", "Fantasy",
                "A glassblower's apprentice learns that every bead she makes remembers a fire.", 6, 2, 8,
                "The furnace breathed out, and the amber glass on the pipe glowed like a held sunset.",
                "Nell turned it slowly, the way old Tamsin had taught her, never once looking away.",
                "When the bead cooled it was warm again in her palm, warm with a fire she had never lit.",
                "In the market a stranger bought the whole string and asked which bead was the oldest.",
                "She had made them all that morning, yet she pointed without hesitation to the third."));
        users.put("reader", new User(20001, "reader", "secret", "Reader", 100, 0));
        users.put("writer", new User(20002, "writer", "quill", "Mara Quill", 0, 0));
        credit(users.get("reader"), 0, 20, "Welcome gift");
        redeemCodes.put("WELCOME50", 50);
        goods.put(1, new Goods(1, "Bookmark set", 200, 20));
        goods.put(2, new Goods(2, "Reading lamp", 1200, 5));
        goods.put(3, new Goods(3, "10 gift coins", 100, 1000));
        goods.put(4, new Goods(4, "7 days of VIP", 700, 100));
        goods.put(5, new Goods(5, "Sage reading background", 300, 100));
        stringOverrides.put("newer_welfare", "New reader week");
        stringOverrides.put("book_details_coments_hot", "Most liked");
        for (User u : users.values()) {
            u.since = today();
        }
        for (String dir : new String[]{System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts"}) {
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(java.nio.file.Paths.get(dir))) {
                files.filter(f -> f.toString().endsWith(".ttf")).sorted().limit(3 - fonts.size()).forEach(f ->
                        fonts.add(new Font(fonts.size() + 1, f.getFileName().toString().replace(".ttf", ""), f, fonts.isEmpty() ? 0 : 50)));
            } catch (Exception e) {
                // no fonts in this folder
            }
        }
    }

    public synchronized long nextId() {
        return nextId++;
    }

    public LocalDate today() {
        return LocalDate.now(clock);
    }

    public String now() {
        return LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    public synchronized Comment comment(Book book, long chapterId, int paragraph, long replyTo, User user, int score, String text) {
        Comment c = new Comment(nextId(), book.id, chapterId, paragraph, replyTo, user, score, text, now());
        comments.add(c);
        return c;
    }

    public Comment commentById(long id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    public User userById(long uid) {
        for (User u : users.values()) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    /**
     * The app sends passwords as the Base64 of AES (key: MD5 of its fixed text) of the password;
     * the server checks them by encrypting its own copy the same way. Plain text passes too.
     */
    public static boolean passwordMatches(String password, String sent) {
        if (password.equals(sent)) {
            return true;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest("n7=7=7d".getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8))).equals(sent);
        } catch (Exception e) {
            return false;
        }
    }

    /** Charges coins (gift coins first) and logs it; false when the coins don't reach. */
    public synchronized boolean charge(User user, int price, String title, Book book, Chapter chapter) {
        if (user.coins + user.giftCoins < price) {
            return false;
        }
        int fromGift = Math.min(user.giftCoins, price);
        user.giftCoins -= fromGift;
        user.coins -= price - fromGift;
        user.ledger.add(new Entry(title, now(), -(price - fromGift), -fromGift, book, chapter));
        return true;
    }

    /** Adds coins or gift coins and logs it. */
    public synchronized void credit(User user, int coins, int gift, String title) {
        user.coins += coins;
        user.giftCoins += gift;
        user.ledger.add(new Entry(title, now(), coins, gift, null, null));
    }

    /** Adds (or with a negative amount spends) points and logs it. */
    public synchronized void addPoints(User user, int points, String title) {
        user.points += points;
        user.pointsLog.add(new Entry(title, now(), points, 0, null, null));
    }

    private void add(Book book) {
        book.updated = now();
        books.put(book.id, book);
    }

    public Book book(String id) {
        try {
            return books.get(Long.parseLong(id.trim()));
        } catch (Exception e) {
            return null;
        }
    }

    /** Books whose name, author or category holds the keyword (any case). */
    public List<Book> search(String keyword) {
        List<Book> found = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (Book b : books.values()) {
            if ((b.name + " " + b.author + " " + b.category).toLowerCase(Locale.ROOT).contains(k)) {
                found.add(b);
            }
        }
        return found;
    }

    public synchronized User register(String account, String password, String nick) {
        if (account == null || account.isEmpty() || users.containsKey(account)) {
            return null;
        }
        User user = new User(20001 + users.size(), account, password, nick == null || nick.isEmpty() ? account : nick, 0, 0);
        user.since = today();
        users.put(account, user);
        return user;
    }

    public synchronized User login(String sid, String account, String password) {
        User user = users.get(account);
        if (user == null || password == null || !passwordMatches(user.password, password)) {
            return null;
        }
        sessions.put(sid, user);
        return user;
    }

    /** The price of the book's chapters the user has not bought yet. */
    public int remainingPrice(User user, Book book) {
        int sum = 0;
        for (Chapter c : book.chapters) {
            if (c.price > 0 && !user.bought.contains(c.id)) {
                sum += c.price;
            }
        }
        return sum;
    }

    /** Buys every chapter still unbought, in one charge; false when the coins don't reach. */
    public synchronized boolean buyAll(User user, Book book) {
        if (!charge(user, remainingPrice(user, book), book.name, book, null)) {
            return false;
        }
        for (Chapter c : book.chapters) {
            user.bought.add(c.id);
        }
        return true;
    }

    /** Charges the chapter's price to the user (gift coins first) unless it is free or bought. */
    public synchronized boolean buy(User user, Chapter chapter) {
        if (chapter.price == 0 || user.bought.contains(chapter.id)) {
            return true;
        }
        if (!charge(user, chapter.price, chapter.book.name + " " + chapter.name, chapter.book, chapter)) {
            return false;
        }
        user.bought.add(chapter.id);
        return true;
    }
}
