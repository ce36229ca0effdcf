// Stand-in for the app's own server: what readers earn and are offered, computed from the
// Catalogue: daily sign-in, tasks and points (350x), the lottery (40048, 3512), the shelf's sign
// panel (3525), the points shop and its orders (3504-3523),
// the new-reader week (390x), VIP and sign-card offers (10301, 1030), the VIP member centre (40071),
// recharge items, bundles and coupons (3703, 3708, 50037, 3709, 3014) and VIP free books (3300x). Offers paid through the
// store are only listed: purchases there go through the billing stand-in.
package server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WelfareAnswers {
    private final Answers a;
    private final Catalogue c;
    /** Points for the 1st to 7th day of a sign-in run. */
    static final int[] DAY_GAIN = {10, 15, 20, 25, 30, 35, 50};

    WelfareAnswers(Answers a) {
        this.a = a;
        this.c = a.catalogue;
        a.on(this::signIn, 3503);
        a.on(this::taskReward, 3505);
        a.on(this::videoReward, 3509);
        a.on(this::lottery, 40048);
        a.on(this::draw, 3512);
        a.on(this::shelfPanel, 3525);
        a.on(this::shop, 3504);
        a.on(this::goodsDetail, 3523);
        a.on(this::exchange, 3508);
        a.on(this::address, 3513, 3516);
        a.on(this::exchanges, 3506);
        a.on(this::pointsLog, 3507);
        a.on(this::week, 3901);
        a.on(this::newReaderGift, 3902);
        a.on(this::claimDayTask, 3903);
        a.on(this::carousel, 3904);
        a.on(this::vipOffers, 10301);
        a.on(this::vipCentre, 40071);
        a.on(this::signCard, 1030);
        a.on(this::rechargeItems, 3703);
        a.on(this::bundles, 3708);
        a.on(this::coupons, 50037);
        a.on(this::retention, 3709);
        a.on(this::recharged, 3014);
        a.on(this::vipPage, 33001);
        a.on(this::vipBooks, 33002, 33003);
    }

    // ---- sign-in (Response_3503): signing happens on the first request of the day ----
    /** Days in a row signed in, up to today. */
    int streak(Catalogue.User u) {
        return streak(u, c.today());
    }

    /** Days in a row signed in, up to the given day. */
    int streak(Catalogue.User u, LocalDate last) {
        int n = 0;
        for (LocalDate d = last; u.signDays.contains(d); d = d.minusDays(1)) {
            n++;
        }
        return n;
    }

    byte[] signIn(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int gain = 0;
        synchronized (u.signDays) {
            if (u.signDays.add(c.today())) {
                gain = DAY_GAIN[(streak(u) - 1) % 7];
                c.addPoints(u, gain, "Daily sign-in");
            }
        }
        int signed = gain, run = streak(u);
        LocalDate first = c.today().minusDays((run - 1) % 7);
        List<LocalDate> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            days.add(first.plusDays(i));
        }
        boolean vip = u.isVip(c.today());
        return Wire.answer(id, Answers.OK, signed > 0 ? "You got " + signed + " points" : "", w -> {
            w.s(u.nick, a.headImg(u)).i(u.points).i(1).i(vip ? 1 : 0).i(run).i(0);
            w.list(new ArrayList<>(c.goods.values()), this::shopItem);
            w.list(dailyTasks(u), this::task);
            w.i(DAY_GAIN.length);
            for (int g : DAY_GAIN) {
                w.i(g);
            }
            w.obj(signed == 0 ? null : s -> s.i(signed).i(0).i(0).i(0).s("").i(0));
            w.list(days, (i, d) -> i.s(d.toString()).i(u.signDays.contains(d) ? 1 : 0).i(DAY_GAIN[days.indexOf(d)])
                    .b(d.equals(c.today())).b(days.indexOf(d) == 6));
            w.i(0).i(0).s("", "").b(vip);
            w.list(baseTasks(u), this::task);
            w.s("");
        });
    }

    /** JiFenShopItem; its volume is how many of the goods readers took (exchanged or won). */
    void shopItem(Wire i, Catalogue.Goods g) {
        int taken = 0;
        for (Catalogue.User u : c.users.values()) {
            taken += (int) u.orders.stream().filter(o -> o.goods == g).count();
        }
        i.i(g.id).s(g.name, g.points + " points", image(g)).i(g.points).i(0).s(g.name).b(g.id == 1).i(itemType(g)).i(taken)
                .s("", "", "", "", "", g.name + " for " + g.points + " points");
    }

    /** Goods that need no delivery: coins, VIP days, a reading background. */
    static boolean virtual(Catalogue.Goods g) {
        return g.id >= 3;
    }

    /** The app's ItemType: 2 (JiFen, exchanged for points) for virtual goods, 5 (Actual) for goods sent by post. */
    static int itemType(Catalogue.Goods g) {
        return virtual(g) ? 2 : 5;
    }

    /** The goods' picture, served by the server. */
    String image(Catalogue.Goods g) {
        return a.base + "goods/" + g.id + ".png";
    }

    /** A task: id, name, points, whether done, and where to go to do it. */
    static class Task {
        final int id, points;
        final String name, link;
        final boolean done, taken;

        Task(int id, String name, int points, boolean done, boolean taken, String link) {
            this.id = id;
            this.name = name;
            this.points = points;
            this.done = done;
            this.taken = taken;
            this.link = link;
        }
    }

    List<Task> dailyTasks(Catalogue.User u) {
        LocalDate today = c.today();
        boolean commented = c.comments.stream().anyMatch(cm -> cm.user == u && cm.time.startsWith(today.toString()));
        return List.of(
                task(u, 1, "Sign in today", 5, u.signDays.contains(today), "", true),
                task(u, 2, "Read for 10 minutes", 10, u.readSeconds.getOrDefault(today, 0) >= 600, "ndaction:tobookshelf()", true),
                task(u, 3, "Comment on a book", 10, commented, "ndaction:tobookstore()", true));
    }

    List<Task> baseTasks(Catalogue.User u) {
        return List.of(task(u, 101, "Bind your phone", 50, !u.phone.isEmpty(), "ndaction:gotobindphone()", false),
                task(u, 102, "Bind your e-mail", 50, !u.email.isEmpty(), "ndaction:tobindemail()", false));
    }

    /** Daily tasks are taken once a day, the others once. */
    Task task(Catalogue.User u, int id, String name, int points, boolean done, String link, boolean daily) {
        return new Task(id, name, points, done, u.rewardsTaken.contains(taskKey(id, daily)), link);
    }

    String taskKey(int id, boolean daily) {
        return "task" + id + (daily ? "@" + c.today() : "");
    }

    /** JiFenTaskItem. */
    void task(Wire i, Task t) {
        i.i(t.id).s(t.name, t.points + " points", "").b(t.done).b(t.taken).s(t.done ? "1/1" : "0/1").i(0).s(t.link);
    }

    // ---- 3505: take a finished task's points (Response_3505) ----
    byte[] taskReward(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Task> all = new ArrayList<>(dailyTasks(u));
        all.addAll(baseTasks(u));
        for (Task t : all) {
            if (t.id == Answers.parse(p.get("taskid"), -1)) {
                if (!t.done) {
                    return Answers.fail(id, "Finish the task first");
                }
                if (!u.rewardsTaken.add(taskKey(t.id, t.id < 100))) {
                    return Answers.fail(id, "You have taken this reward");
                }
                c.addPoints(u, t.points, t.name);
                return Wire.answer(id, Answers.OK, "You got " + t.points + " points", w -> w.i(t.points));
            }
        }
        return Answers.fail(id, "No such task");
    }

    // ---- 3509: points for watching a video, once a day (BaseResponse) ----
    byte[] videoReward(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (!u.rewardsTaken.add("video@" + c.today())) {
            return Answers.fail(id, "Come back tomorrow for another video reward");
        }
        c.addPoints(u, 5, "Watched a video");
        return Wire.answer(id, Answers.OK, "You got 5 points", null);
    }

    // ---- 40048: the prizes of the lottery open after 7 days of signing in (Response_40048) ----
    byte[] lottery(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        boolean drawn = u.rewardsTaken.contains(lotteryKey(u));
        return Wire.answer(id, Answers.OK, streak(u) >= 7 ? "" : "Sign in " + (7 - streak(u)) + " more days to draw",
                w -> w.list(new ArrayList<>(c.goods.values()), (i, g) -> i.i(g.id).s(g.name, image(g)))
                        .b(streak(u) >= 7 && !drawn).b(drawn).s(drawn ? "ndaction:tomyexchange()" : ""));
    }

    /** One draw for each run of sign-ins: the run is known by its first day. */
    String lotteryKey(Catalogue.User u) {
        return "lottery@" + c.today().minusDays(streak(u) - 1);
    }

    // ---- 3512: draw the lottery (Response_3512): a prize among the goods in stock, picked by the account and the run ----
    byte[] draw(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (streak(u) < 7) {
            return Answers.fail(id, "Sign in " + (7 - streak(u)) + " more days to draw");
        }
        List<Catalogue.Goods> prizes = new ArrayList<>();
        for (Catalogue.Goods g : c.goods.values()) {
            if (g.stock > 0 && prizes.size() < 6) {
                prizes.add(g);
            }
        }
        if (prizes.isEmpty()) {
            return Answers.fail(id, "No prizes left");
        }
        if (!u.rewardsTaken.add(lotteryKey(u))) {
            return Answers.fail(id, "You have drawn in this run of sign-ins");
        }
        Catalogue.Goods g = prizes.get((int) ((u.uid + c.today().toEpochDay()) % prizes.size()));
        synchronized (c) {
            g.stock--;
            deliver(u, g, 1);
        }
        return Wire.answer(id, Answers.OK, "You won " + g.name, w -> w.s("You won " + g.name, image(g), "ndaction:tomyexchange()", "")
                .i(g.id).i(itemType(g)).l(0).s("", "", "", "", "", "").i(0).i(0).s(""));
    }

    // ---- 3525: the shelf's sign panel (Response_3525): a book not read yet, no ads, the day's sign-in state ----
    byte[] shelfPanel(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book book = c.books.values().iterator().next();
        for (Catalogue.Book b : c.books.values()) {
            if (u != null && !u.footprints.contains(b.id)) {
                book = b;
                break;
            }
        }
        Catalogue.Book pick = book;
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(List.of(pick), (i, b) -> i.s(a.cover(b), b.name, b.intro, a.detailLink(b), String.valueOf(b.id)));
            w.i(0);
            w.obj(u == null ? null : s -> {
                boolean signed = u.signDays.contains(c.today());
                long left = dailyTasks(u).stream().filter(t -> !t.done).count();
                // signed: the tasks left to do; not yet: the days signed in a row until yesterday
                s.b(signed).b(left == 0).i(signed ? (int) left : streak(u, c.today().minusDays(1)));
            });
        });
    }

    // ---- points shop: 3504 goods (Response_3504), 3523 one (Response_3523), 3508 exchange (BaseResponse) ----
    byte[] shop(int id, Map<String, String> p) {
        List<Catalogue.Goods> all = new ArrayList<>(c.goods.values());
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> w.list(Answers.pageOf(all, pi, ps), this::shopItem).i((all.size() + ps - 1) / ps));
    }

    byte[] goodsDetail(int id, Map<String, String> p) {
        Catalogue.Goods g = c.goods.get(Answers.parse(p.get("shopitemid"), -1));
        if (g == null) {
            return Answers.fail(id, "No such goods");
        }
        Catalogue.User u = a.user(p);
        return Wire.answer(id, Answers.OK, "", w -> w.s(g.name).i(g.points).f(0).s(g.name + " for " + g.points + " points")
                .b(u != null && u.points >= g.points && g.stock > 0).list(List.of(image(g)), Wire::s).i(g.id));
    }

    byte[] exchange(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.Goods g = c.goods.get(Answers.parse(p.get("shopitemid"), -1));
        int num = Math.max(1, Answers.parse(p.get("num"), 1));
        if (g == null) {
            return Answers.fail(id, "No such goods");
        }
        if (!virtual(g) && u.sendAddress.isEmpty()) {
            return Answers.fail(id, "Add a delivery address first");
        }
        synchronized (c) {
            if (g.stock < num) {
                return Answers.fail(id, "Out of stock");
            }
            if (u.points < g.points * num) {
                return Wire.answer(id, 10014, "Not enough points", null);
            }
            g.stock -= num;
            c.addPoints(u, -g.points * num, "Exchanged " + g.name);
            deliver(u, g, num);
        }
        return Wire.answer(id, Answers.OK, "You exchanged " + num + " x " + g.name, null);
    }

    /** num of the goods for the user (exchanged or won): an order each, and what virtual goods give. */
    void deliver(Catalogue.User u, Catalogue.Goods g, int num) {
        for (int i = 0; i < num; i++) {
            u.orders.add(new Catalogue.Order(String.valueOf(c.nextId()), g, c.now(),
                    virtual(g) || u.sendAddress.isEmpty() ? "" : u.sendName + ", " + u.sendAddress + ", " + u.sendPhone));
        }
        if (g.id == 3) {
            c.credit(u, 0, 10 * num, "Points shop");
        } else if (g.id == 4) {
            LocalDate from = u.isVip(c.today()) ? u.vipUntil : c.today();
            u.vipUntil = from.plusDays(7L * num);
        } else if (g.id == 5) {
            u.backgrounds.add(3);
        }
    }

    // ---- 3513 save the delivery address (BaseResponse), 3516 read it (Response_3516) ----
    byte[] address(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (id == 3516) {
            return Wire.answer(id, Answers.OK, "", w -> w.s(u.sendName, u.sendAddress, u.sendPhone));
        }
        String name = p.getOrDefault("sendname", "").trim(), address = p.getOrDefault("sendaddress", "").trim(),
                phone = p.getOrDefault("sendphone", "").trim();
        if (name.isEmpty() || address.isEmpty() || phone.isEmpty()) {
            return Answers.fail(id, "Name, address and phone are needed");
        }
        u.sendName = name;
        u.sendAddress = address;
        u.sendPhone = phone;
        return Answers.ok(id);
    }

    // ---- 3506 exchanges (Response_3506), 3507 points log (Response_3507) ----
    byte[] exchanges(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Order> all = new ArrayList<>(u.orders);
        java.util.Collections.reverse(all);
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(Answers.pageOf(all, pi, ps), (i, o) -> i.l(Long.parseLong(o.id)).i(o.goods.id).s(o.goods.name,
                    o.time + (o.address.isEmpty() ? "" : " to " + o.address), image(o.goods), "", "").i(itemType(o.goods))
                    .list(List.of(o.goods.name), Wire::s));
            w.i((all.size() + ps - 1) / ps);
            Answers.pagination(w, all.size(), pi, ps);
        });
    }

    byte[] pointsLog(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Entry> all = new ArrayList<>(u.pointsLog);
        java.util.Collections.reverse(all);
        int added = all.stream().filter(e -> e.coins > 0).mapToInt(e -> e.coins).sum();
        int spent = all.stream().filter(e -> e.coins < 0).mapToInt(e -> -e.coins).sum();
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.i(added).i(spent).list(Answers.pageOf(all, pi, ps), (i, e) -> i.s(e.title, e.time).i(e.coins));
            w.i((all.size() + ps - 1) / ps);
            Answers.pagination(w, all.size(), pi, ps);
        });
    }

    // ---- the new-reader week: 3901 page, 3902 take the gift, 3903 take a day's task reward, 3904 show others' rewards ----
    /** The day of the user's new-reader week (1 on the day the account was made). */
    int dayIndex(Catalogue.User u) {
        return (int) ChronoUnit.DAYS.between(u.since, c.today()) + 1;
    }

    /** A day task's state: 0 to come, 1 read 10 minutes that day, 2 reward ready, 3 reward taken. */
    int taskState(Catalogue.User u, int day) {
        if (day < 1 || day > 7 || day > dayIndex(u)) {
            return 0;
        }
        if (u.welfareTaken.contains("day" + day)) {
            return 3;
        }
        return u.readSeconds.getOrDefault(u.since.plusDays(day - 1), 0) >= 600 ? 2 : 1;
    }

    int taskCoins(int day) {
        return 10 * day;
    }

    /** DayTaskContent. */
    void dayTask(Wire i, Catalogue.User u, int day) {
        int state = taskState(u, day);
        i.i(day).s("Day " + day, u.since.plusDays(day - 1).toString(), state == 3 ? "Taken" : "").b(day == dayIndex(u)).i(state)
                .s(state == 1 ? "ndaction:tobookshelf()" : "", "", state == 2 ? "Take" : state == 3 ? "Taken" : "Read",
                        "Read 10 minutes for " + taskCoins(day) + " gift coins");
        i.list(List.of(day), (r, d) -> welfareInfo(r, taskCoins(d) + " gift coins", "Day " + d));
        i.s(state >= 2 ? "" : "10 minutes to read").i(0);
    }

    /** WelfareInfo: the reward's picture (also over its detail card), title, remarks and button. */
    void welfareInfo(Wire i, String title, String remark) {
        String picture = a.base + "gift.png";
        i.s(picture, title, remark, remark, "OK", picture, picture, picture);
    }

    byte[] week(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int day = dayIndex(u);
        if (day > 7) {
            return Answers.fail(id, "Your new-reader week is over");
        }
        List<String[]> others = new ArrayList<>();
        for (Catalogue.User x : c.users.values()) {
            for (int d = 1; d <= 7; d++) {
                if (x != u && x.welfareTaken.contains("day" + d)) {
                    others.add(new String[]{x.nick, taskCoins(d) + " gift coins on day " + d});
                }
            }
        }
        List<Integer> days = List.of(1, 2, 3, 4, 5, 6, 7);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.obj(f -> first(f, u));
            w.obj(s -> {
                s.s("Seven days of reading", "Read 10 minutes a day").i(day);
                s.list(days, (i, d) -> welfareInfo(i, taskCoins(d) + " gift coins", "Day " + d));
                s.list(days, (i, d) -> dayTask(i, u, d));
                s.obj(t -> t.b(u.welfareCarouselOpen).s("What other readers got").list(others, (r, o) -> r.s(o[0], o[1])));
                s.s("The week ends on " + u.since.plusDays(6));
            });
            w.obj(t -> {
                t.s("Books to start with");
                t.obj(k -> k.s("Categories", "").list(a.categories(), (i, name) -> i.i(a.categories().indexOf(name) + 1).i(1).s(name).i(0)
                        .s(String.valueOf(a.sameCategory(null, 0, name).size())).i(0)
                        .s("ndaction:readbyte(" + a.api(8001, "PageID=category&Name=" + Answers.enc(name)) + ")")).s(""));
                t.list(new ArrayList<>(c.books.values()), (i, b) -> i.s(b.name, a.cover(b), b.intro, String.valueOf(b.words()), "Finished",
                        "ndaction:pushtoshelf(bookId=" + b.id + "&bookName=" + Answers.enc(b.name) + "&readOnLineHref=" + Answers.enc(a.readLink(b)) + ")",
                        a.readLink(b)).l(b.chapters.get(0).id).l(b.id).i(1).i(a.categories().indexOf(b.category) + 1).s(b.category).i(0)
                        .s(b.author).b(false));
            });
            w.s("");
        });
    }

    /** NoviceWelfareFirst: the new-reader gift. */
    void first(Wire f, Catalogue.User u) {
        boolean taken = u.welfareTaken.contains("gift");
        long left = ChronoUnit.SECONDS.between(java.time.LocalDateTime.now(c.clock), u.since.plusDays(7).atStartOfDay());
        f.s("New reader gift", "Welcome, " + u.nick, "100 gift coins").i((int) Math.max(0, left)).s(Math.max(0, left / 86400) + " days left")
                .b(taken).s("Taken").s("Take it");
    }

    byte[] newReaderGift(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (dayIndex(u) > 7) {
            return Answers.fail(id, "Your new-reader week is over");
        }
        if (u.welfareTaken.add("gift")) {
            c.credit(u, 0, 100, "New reader gift");
        }
        long left = ChronoUnit.SECONDS.between(java.time.LocalDateTime.now(c.clock), u.since.plusDays(7).atStartOfDay());
        return Wire.answer(id, Answers.OK, "", w -> w.b(true).s("Taken", Math.max(0, left / 86400) + " days left").i((int) Math.max(0, left)));
    }

    byte[] claimDayTask(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int day = Answers.parse(p.get("taskid"), -1);
        int state = taskState(u, day);
        if (state != 2) {
            return Answers.fail(id, state == 3 ? "You have taken this reward" : "Read 10 minutes that day first");
        }
        u.welfareTaken.add("day" + day);
        c.credit(u, 0, taskCoins(day), "New reader week, day " + day);
        return Wire.answer(id, Answers.OK, "You got " + taskCoins(day) + " gift coins", w -> w.i(0).obj(t -> dayTask(t, u, day)));
    }

    byte[] carousel(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        u.welfareCarouselOpen = !u.welfareCarouselOpen;
        return Answers.ok(id);
    }

    // ---- VIP (10301) and sign-card (1030) offers, with the user's state ----
    /** Store offers: item id, title, days, price in whole currency units (as the app prints and pays it). */
    static final Object[][] VIP = {{"vip_month", "VIP for a month", 30, 5}, {"vip_year", "VIP for a year", 365, 40}};

    byte[] vipOffers(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        boolean vip = u != null && u.isVip(c.today());
        String until = vip ? u.vipUntil.toString() : "";
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(List.of(VIP), (i, o) -> i.list(List.of((String) o[0]), this::googlePlay).i(0).s("").b(true).s((String) o[0], (int) o[2] + " days of VIP")
                    .i((int) o[3]).i((int) o[3]).s((String) o[0]).i(0).s(price((int) o[3] * 100), "", (String) o[1]));
            w.i(0).i(0);
            w.list(List.<String[]>of(new String[]{"Free chapters", "VIP members read VIP books free and pay half for EPUB editions."}), (i, r) -> i.s(r[1], r[0]));
            w.obj(i -> i.s("", u == null ? "" : a.headImg(u)).b(vip).s(u == null ? "" : u.nick, vip ? "" : "Not a VIP member", "", "ndaction:tovip()", until));
            w.s("VIP", "SVIP", "").obj(null).s("");
            w.obj(i -> i.b(vip).b(false).b(false));
            w.i(0).s("");
        });
    }

    /** What VIP members get from this server: free VIP books each week (33003), half-price EPUB editions (107). */
    static final String[][] PRIVILEGES = {{"Free VIP books", "Take one of this week's VIP books free"},
            {"Half-price EPUB editions", "VIP members pay half for a book's EPUB edition"}};

    // ---- The VIP member centre (Response_40071): the user, the offers above through Google Play, the privileges ----
    byte[] vipCentre(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        boolean vip = u != null && u.isVip(c.today());
        List<Object[]> offers = List.of(VIP);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.s(u == null ? "" : a.headImg(u), u == null ? "" : u.nick).b(vip).s(vip ? "VIP until " + u.vipUntil : "Not a VIP member");
            w.list(offers, (i, o) -> i.s((String) o[1]).i(12).s(String.valueOf(o[3]), "USD").i(offers.indexOf(o) == 0 ? 1 : 0).i(0).s((String) o[0]));
            w.obj(r -> r.list(List.of(12), (i, type) -> i.i(type).i(1).i(type)));
            w.list(List.of(PRIVILEGES), (i, r) -> i.s("", r[0], r[1]));
            w.s("");
        });
    }

    static String price(int cents) {
        return String.format("$%d.%02d", cents / 100, cents % 100);
    }

    /** ChargeItemOther: the Google Play channel (code 12) and the offer's product there. */
    void googlePlay(Wire i, String product) {
        i.i(12).i(12).s(product).i(12).s("").s("");
    }

    byte[] signCard(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        boolean vip = u != null && u.isVip(c.today());
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(List.<Object[]>of(new Object[]{"sign_card", "Sign card", 30, 3}), (i, o) -> i.i(0).i(0).s("").i(1).b(false).s("").i((int) o[3]).i(1)
                    .i((int) o[3]).s((String) o[1], "20 coins every day for 30 days", "", (String) o[0], (String) o[0]).i(0).i(1).i(0).i(1).i(600).i(0)
                    .list(List.of((String) o[0]), this::googlePlay));
            w.list(List.<String[]>of(new String[]{"Daily coins", "Sign in each day to collect the card's coins."}), (i, r) -> i.s(r[1], r[0]));
            w.obj(i -> i.s("").b(false).s("You have no sign card").s(""));
            w.obj(i -> i.s(vip ? u.vipUntil.toString() : "").b(vip));
            w.s("");
        });
    }

    // ---- Recharge items (Response_3703), bundles (Response_3708), coupons (Response_50037) ----
    boolean firstCharge(Catalogue.User u) {
        return u == null || u.ledger.stream().noneMatch(e -> e.title.startsWith("Top-up"));
    }

    /** A price in cents as the whole currency units the app reads, sends and counts coupons in. */
    static int units(int cents) {
        return (cents + 50) / 100;
    }

    /** Whether the user holds a coupon, not expired, for a recharge of this amount. */
    boolean couponFits(Catalogue.User u, int amount) {
        return u != null && u.coupons.stream().anyMatch(x -> !x.expires.isBefore(c.today()) && x.need <= amount);
    }

    /** The seconds left of the coin shop's offer of the day (3707's countdown); another starts tomorrow. */
    long offerSecondsLeft() {
        return ChronoUnit.SECONDS.between(java.time.LocalDateTime.now(c.clock), c.today().plusDays(1).atStartOfDay());
    }

    /**
     * The seconds left of the first-recharge bonus (3703's countdown, while the local recharge
     * takes payments): the new-reader week of an account that has not topped up yet, today without one.
     */
    long firstChargeSecondsLeft(Catalogue.User u) {
        LocalDate end = u == null ? c.today().plusDays(1) : u.since.plusDays(7);
        return firstCharge(u) ? Math.max(0, ChronoUnit.SECONDS.between(java.time.LocalDateTime.now(c.clock), end.atStartOfDay())) : 0;
    }

    byte[] rechargeItems(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        List<int[]> packs = List.of(c.coinPacks);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(packs, (i, pack) -> {
                // A one-off purchase (no shop item), paid through Google Play (the local recharge's type 2).
                int amount = units(pack[1]);
                i.i(packs.indexOf(pack) + 1).s(pack[0] + " coins", price(pack[1]), "", "", "").i(0).s("coins_" + pack[0])
                        .i(0).s("", String.valueOf(amount)).b(packs.indexOf(pack) == 0).i(2).b(couponFits(u, amount)).b(firstCharge(u)).s(firstCharge(u) ? "2" : "")
                        .i(pack[0]).i(pack[1]).list(List.of("coins_" + pack[0]), this::googlePlay);
            });
            w.s("Recharge", "").list(List.of("Coins never expire.", "Gift coins are spent first."), Wire::s);
            w.l(firstChargeSecondsLeft(u)).b(false).s("", "");
        });
    }

    /** Bundles: days, coins at once, coins each day, price in cents. */
    static final int[][] BUNDLES = {{7, 300, 50, 499}, {30, 600, 60, 999}};

    byte[] bundles(int id, Map<String, String> p) {
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(List.of(BUNDLES), (i, b) -> i.s(b[0] + "-day bundle", "", String.valueOf(b[1]), "0", String.valueOf(b[2]),
                    String.valueOf(b[1] + b[0] * b[2]), "Buy", "").i(1)
                    .s(b[1] + " now and " + b[2] + " a day", "bundle_" + b[0], "", "bundle_" + b[0]).f(b[3] / 100f)
                    .i(b[0]).i(12).s("", "", ""));
            w.list(List.<String[]>of(new String[]{"Daily coins", "Sign in each day to collect the bundle's coins."}), (i, r) -> i.s(r[1], r[0]));
            w.i(0).i(0).i(0).i(0).s("", "");
        });
    }

    byte[] coupons(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        long after = Answers.parse(p.get("maxid"), 0);
        List<Catalogue.Coupon> valid = new ArrayList<>();
        for (Catalogue.Coupon x : u.coupons) {
            if (x.id > after && !x.expires.isBefore(c.today())) {
                valid.add(x);
            }
        }
        long max = u.coupons.stream().mapToLong(x -> x.id).max().orElse(0);
        return Wire.answer(id, Answers.OK, "", w -> w.list(valid, (i, x) -> i.l(x.id).s(String.valueOf(x.money), x.money + " coins off",
                "On a recharge of " + x.need + " or more", x.expires.toString()).i(x.need).s(x.money + " coins off", x.expires.toString(), x.money + " coins off", ""))
                .l(max));
    }

    // ---- 3709 a coupon offered when a recharge is left (Response_3709); 3014 after a recharge (Response_3014) ----
    byte[] retention(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int money = Answers.parse(p.get("money"), 0);
        if (money <= 0) {
            return Answers.fail(id, "No recharge to keep");
        }
        Catalogue.Coupon coupon = new Catalogue.Coupon(c.nextId(), Math.max(1, money / 10), money, c.today().plusDays(1));
        u.coupons.add(coupon);
        return Wire.answer(id, Answers.OK, "", w -> w.i(600).i(2).obj(t -> t.s("Recharge", String.valueOf(money), "", ""))
                .obj(t -> t.s("Coupon", String.valueOf(coupon.money), "Extra", String.valueOf(coupon.money))).l(coupon.id)
                .s(coupon.expires.toString(), "Wait, a coupon for you", coupon.money + " coins off this recharge", "Valid for 10 minutes", ""));
    }

    byte[] recharged(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        Catalogue.Book next = u == null || u.footprints.isEmpty() ? c.books.values().iterator().next()
                : c.books.get(new ArrayList<>(u.footprints).get(u.footprints.size() - 1));
        return Wire.answer(id, Answers.OK, "", w -> w.s(a.cover(next), a.readLink(next)));
    }

    // ---- The VIP page (Response_33001); VIP free books this week (Response_33002), 33003 take one ----
    byte[] vipPage(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        boolean vip = u != null && u.isVip(c.today());
        List<String> perks = List.of("Free VIP books every week", "Half price EPUB editions", "A VIP badge");
        List<Catalogue.Book> books = new ArrayList<>(c.books.values());
        java.util.function.Consumer<Wire> user = i -> i.s(u == null ? "" : a.headImg(u), "", u == null ? "" : u.nick,
                vip ? "VIP until " + u.vipUntil : "", vip ? "Enjoy your free books" : "Become a VIP", vip ? "Renew" : "Join").b(true)
                .s("ndaction:showvippayview()");
        java.util.function.Consumer<Wire> task = i -> i.s("ndaction:toviptask()", "This week's free books", vip ? "Take one" : "For VIP members");
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(perks, (i, t) -> i.s("", t, "")).list(perks, (i, t) -> i.s("", t, "")).i(0);
            w.obj(user).obj(task).obj(user).obj(task);
            w.obj(f -> f.s("More", "ndaction:tobookstore()", "Categories").list(a.categories(), (i, name) -> i.i(0).s("", name,
                    "ndaction:readbyte(" + a.api(8001, "PageID=category&Name=" + Answers.enc(name)) + ")")));
            w.obj(f -> f.s("For VIP members", "ndaction:toviptask()", "More").list(books, (i, b) -> i.s(a.cover(b), b.name, a.detailLink(b)).l(b.id)));
            w.i(vip ? 0 : 1);
        });
    }

    /** This week's task: its id, and the two books offered. */
    long weekId() {
        return c.today().toEpochDay() / 7;
    }

    byte[] vipBooks(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        boolean vip = u.isVip(c.today());
        List<Catalogue.Book> offered = new ArrayList<>(c.books.values());
        java.util.Collections.rotate(offered, (int) -(weekId() % offered.size()));
        List<Catalogue.Book> week = offered.subList(0, 2);
        String key = "vipbook@" + weekId();
        if (id == 33003) {
            Catalogue.Book b = a.book(p);
            if (!vip) {
                return Answers.fail(id, "Free books are for VIP members");
            }
            if (b == null || !week.contains(b) || Answers.parse(p.get("cfgid"), -1) != weekId()) {
                return Answers.fail(id, "This book is not free this week");
            }
            if (!u.rewardsTaken.add(key)) {
                return Answers.fail(id, "You have taken this week's free book");
            }
            b.chapters.forEach(ch -> u.bought.add(ch.id));
            return Wire.answer(id, Answers.OK, b.name + " is yours", null);
        }
        boolean taken = u.rewardsTaken.contains(key);
        return Wire.answer(id, Answers.OK, "", w -> w.l(weekId()).s("VIP members take one of these books each week.")
                .list(week, (i, b) -> i.l(b.id).s(b.name, a.cover(b), b.intro, b.author, a.readLink(b), a.detailLink(b))
                        .i(vip && !taken ? 1 : 0).i(taken && b.chapters.stream().allMatch(ch -> u.bought.contains(ch.id)) ? 1 : 0)));
    }
}
