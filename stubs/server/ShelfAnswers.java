// Stand-in for the app's own server: the shelf side of its answers, computed from the Catalogue:
// a book's basic information for the shelf's .ndl stubs (40004) and new-chapter alerts (70006, 1014).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ShelfAnswers {
    private final Answers a;
    private final Catalogue c;

    ShelfAnswers(Answers a) {
        this.a = a;
        this.c = a.catalogue;
        a.on(this::bookInfo, 40004);
        a.on(this::chapterAlerts, 70006);
        a.on(this::alertStatuses, 1014);
    }

    // ---- 40004: a book's basic information (BookBasicInfo) ----
    byte[] bookInfo(int id, Map<String, String> p) {
        Catalogue.Book b = c.book(p.getOrDefault("resid", ""));
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        Catalogue.Chapter last = b.chapters.get(b.chapters.size() - 1);
        int readers = 0, fans = 0;
        for (Catalogue.User u : c.users.values()) {
            readers += u.footprints.contains(b.id) ? 1 : 0;
            fans += u.favorites.contains(b.id) ? 1 : 0;
        }
        int readerNum = readers, focusNum = fans;
        return Wire.answer(id, Answers.OK, "", w -> w.l(b.id).s(b.name, b.author, a.cover(b), b.intro).i(0).i(readerNum).i(focusNum)
                .s(last.name, c.now()).i(b.chapters.size()).l(last.id).l(0).s(last.name, b.category, "", ""));
    }

    // ---- 70006: turn new-chapter alerts of the listed books on (StateType=1) or off (BaseResponse) ----
    byte[] chapterAlerts(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        boolean on = "1".equals(p.get("statetype"));
        int changed = 0;
        synchronized (u.chapterAlerts) {
            for (String bookId : p.getOrDefault("bookids", "").split("[^0-9]+")) {
                Catalogue.Book b = c.book(bookId);
                if (b != null) {
                    changed++;
                    if (on) {
                        u.chapterAlerts.add(b.id);
                    } else {
                        u.chapterAlerts.remove(b.id);
                    }
                }
            }
        }
        return changed > 0 ? Answers.ok(id) : Answers.fail(id, "No such book");
    }

    // ---- 1014: the books whose new-chapter alerts the user turned on (Response_1014, status 1) ----
    byte[] alertStatuses(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Long> on;
        synchronized (u.chapterAlerts) {
            on = new ArrayList<>(u.chapterAlerts);
        }
        return Wire.answer(id, Answers.OK, "", w -> w.s("1014", "0").i(0).list(on, (i, bookId) -> i.s(String.valueOf(bookId)).i(1)));
    }
}
