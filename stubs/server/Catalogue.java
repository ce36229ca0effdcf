// Stand-in for the app's own server: its small catalogue and state (books with chapters and
// prices, user accounts with coin balances and bought chapters). The answers in Answers are
// computed from here.
package server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

        User(long uid, String account, String password, String nick, int coins, int giftCoins) {
            this.uid = uid;
            this.account = account;
            this.password = password;
            this.nick = nick;
            this.coins = coins;
            this.giftCoins = giftCoins;
        }
    }

    /** Coin packs on sale: coins, price in US cents, store product id. */
    public final int[][] coinPacks = {{60, 99}, {300, 499}, {680, 999}, {1500, 1999}};

    public final Map<Long, Book> books = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Session id (the Sid the app sends) to the user signed in on it. */
    public final Map<String, User> sessions = new LinkedHashMap<>();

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
        users.put("reader", new User(20001, "reader", "secret", "Reader", 100, 20));
    }

    private void add(Book book) {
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
        users.put(account, user);
        return user;
    }

    public synchronized User login(String sid, String account, String password) {
        User user = users.get(account);
        if (user == null || !user.password.equals(password)) {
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
        int price = remainingPrice(user, book);
        if (user.coins + user.giftCoins < price) {
            return false;
        }
        int fromGift = Math.min(user.giftCoins, price);
        user.giftCoins -= fromGift;
        user.coins -= price - fromGift;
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
        if (user.coins + user.giftCoins < chapter.price) {
            return false;
        }
        int fromGift = Math.min(user.giftCoins, chapter.price);
        user.giftCoins -= fromGift;
        user.coins -= chapter.price - fromGift;
        user.bought.add(chapter.id);
        return true;
    }
}
