// Stand-in for the app's own server: the account side of its answers (profile, bindings,
// password, sign-in by phone or other account, favourites, footprints, coin logs, devices,
// following, private messages and support chat, push registration, shelf sync, reports, privacy switches),
// computed from the users' state in the Catalogue, in the field order the app's readers use.
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountAnswers {
    private final Answers a;
    private final Catalogue c;
    /** SMS codes sent for signing in by phone (50025), by phone number. */
    private final Map<String, String> phoneCodes = new LinkedHashMap<>();
    /** Accounts offered for registration (6044), by account id. */
    private final Map<Long, String> offered = new LinkedHashMap<>();

    AccountAnswers(Answers a) {
        this.a = a;
        this.c = a.catalogue;
        a.on(this::footprints, 130);
        a.on(this::removeFootprint, 131);
        a.on(this::editProfile, 30011);
        a.on(this::bindOther, 611);
        a.on(this::phoneBinding, 50013, 50014, 50015);
        a.on(this::bindMail, 50056);
        a.on(this::password, 605);
        a.on(this::forgotPassword, 606);
        a.on(this::follow, 40024);
        a.on(this::sendMessage, 41000);
        a.on(this::block, 41001, 41002);
        a.on(this::blockList, 41004);
        a.on(this::problems, 41005);
        a.on(this::welcome, 41006);
        a.on(this::report, 41007, 41009, 3500, 3007, 70032, 8101);
        a.on(this::supportReply, 41008);
        a.on(this::giftCoins, 10005);
        a.on(this::redeem, 40032);
        a.on(this::offerAccount, 6044);
        a.on(this::register, 604);
        a.on(this::otherLogin, 603, 612);
        a.on(this::phoneCode, 50025);
        a.on(this::phoneLogin, 50035);
        a.on(this::favorites, 1003);
        a.on(this::favorite, 3004, 3005);
        a.on(this::buyList, 1004);
        a.on(this::autoBuy, 20006);
        a.on(this::spentByBook, 1005);
        a.on(this::transactions, 1028);
        a.on(this::devices, 6011, 6012, 6013);
        a.on(this::profile, 121, 124);
        a.on(this::avatar, 129);
        a.on(this::friends, 40022, 40023);
        a.on(this::messageCard, 1015);
        a.on(this::pullMessages, 3011);
        a.on(this::pushToken, 41003);
        a.on(this::shelfSync, 1013);
        a.on(this::privacy, 123);
        a.on(this::setPrivacy, 122);
    }

    // ---- 130, 131: reading footprints (Response_130) and their removal ----
    byte[] footprints(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Book> all = newestFirst(u.footprints);
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(Answers.pageOf(all, pi, ps), (i, b) -> i.s(a.cover(b), b.name, b.intro, b.category, "5", a.readLink(b)).l(b.id));
            Answers.pagination(w, all.size(), pi, ps);
        });
    }

    byte[] removeFootprint(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        synchronized (u.footprints) {
            if ("-1".equals(p.get("value"))) {
                u.footprints.clear();
            } else if (!u.footprints.remove(Answers.parse(p.get("bookid"), -1) + 0L)) {
                return Answers.fail(id, "No such footprint");
            }
        }
        return Answers.ok(id);
    }

    List<Catalogue.Book> newestFirst(Iterable<Long> ids) {
        List<Catalogue.Book> list = new ArrayList<>();
        for (Long bookId : ids) {
            Catalogue.Book b = c.books.get(bookId);
            if (b != null) {
                list.add(0, b);
            }
        }
        return list;
    }

    // ---- 30011: edit the profile, answered with the account as 1001 (GetUserInfoResponse); 129: upload a head image ----
    byte[] editProfile(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String nick = p.get("nkname");
        if (nick != null && nick.trim().isEmpty()) {
            return Answers.fail(id, "The nickname may not be empty");
        }
        if (nick != null) {
            u.nick = nick.trim();
        }
        u.sex = Answers.parse(p.get("sexy"), u.sex);
        u.province = p.getOrDefault("province", u.province);
        u.city = p.getOrDefault("city", u.city);
        u.birthday = p.getOrDefault("birthday", u.birthday);
        u.country = p.getOrDefault("country", u.country);
        u.intro = p.getOrDefault("introduction", u.intro).trim();
        if (p.containsKey("img")) {
            u.avatar = Base64.getDecoder().decode(p.get("img"));
        }
        return a.userInfo(id, p);
    }

    byte[] avatar(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (!p.containsKey("img")) {
            return Answers.fail(id, "No image");
        }
        u.avatar = Base64.getDecoder().decode(p.get("img"));
        return Answers.ok(id);
    }

    // ---- 611, 612 with Login=0: bind a Facebook account (BaseResponse) ----
    byte[] bindOther(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String openId = p.getOrDefault("openid", "");
        if (openId.isEmpty()) {
            return Answers.fail(id, "No account to bind");
        }
        for (Catalogue.User other : c.users.values()) {
            if (other != u && openId.equals(other.facebook)) {
                return Answers.fail(id, "That account is bound to another user");
            }
        }
        u.facebook = openId;
        return Answers.ok(id);
    }

    // ---- 50013 send a code to a phone, 50014 bind it with the code, 50015 unbind (BaseResponse) ----
    byte[] phoneBinding(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (id == 50013) {
            String phone = p.getOrDefault("phone", "").trim();
            if (!phone.matches("\\+?[0-9]{6,15}")) {
                return Answers.fail(id, "Invalid phone number");
            }
            for (Catalogue.User other : c.users.values()) {
                if (other != u && phone.equals(other.phone)) {
                    return Answers.fail(id, "That phone is bound to another account");
                }
            }
            u.smsPhone = phone;
            u.smsCode = code();
            return Wire.answer(id, Answers.OK, "A code was sent to " + phone, null);
        }
        if (id == 50014) {
            if (u.smsCode == null || !u.smsCode.equals(p.get("smscode"))) {
                return Answers.fail(id, "Wrong code");
            }
            u.phone = u.smsPhone;
            u.smsCode = null;
            return Answers.ok(id);
        }
        if (u.phone.isEmpty()) {
            return Answers.fail(id, "No phone is bound");
        }
        u.phone = "";
        return Answers.ok(id);
    }

    static String code() {
        return String.valueOf(100000 + new java.util.Random().nextInt(900000));
    }

    // ---- 50056: bind a mail address (BaseResponse) ----
    byte[] bindMail(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String mail = p.getOrDefault("email", "").trim();
        if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Answers.fail(id, "Invalid e-mail address");
        }
        u.email = mail;
        return Answers.ok(id);
    }

    // ---- 605: change the password; 606: mail a new one (BaseResponse) ----
    byte[] password(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String old = p.get("oldpwd");
        if (old != null && !Catalogue.passwordMatches(u.password, old)) {
            return Answers.fail(id, "The old password is wrong");
        }
        String pwd = p.getOrDefault("pwd", "");
        if (pwd.isEmpty()) {
            return Answers.fail(id, "The new password may not be empty");
        }
        u.password = pwd;
        return Answers.ok(id);
    }

    byte[] forgotPassword(int id, Map<String, String> p) {
        String mail = p.getOrDefault("email", "").trim();
        for (Catalogue.User u : c.users.values()) {
            if (!mail.isEmpty() && mail.equalsIgnoreCase(u.email)) {
                u.password = code();
                record(id, Map.of("to", mail, "password", u.password));
                return Wire.answer(id, Answers.OK, "A new password was sent to " + mail, null);
            }
        }
        return Answers.fail(id, "No account has this e-mail address");
    }

    // ---- 40024: follow (Op=0) or unfollow (Op=1) a user; 40022 followed, 40023 fans (Response_40022) ----
    byte[] follow(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Catalogue.User other = c.userById(Answers.parse(p.get("userid"), -1));
        if (other == null || other == u) {
            return Answers.fail(id, "No such user");
        }
        if ("1".equals(p.get("op"))) {
            u.follows.remove(other.uid);
        } else {
            u.follows.add(other.uid);
        }
        return Answers.ok(id);
    }

    byte[] friends(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.User> list = new ArrayList<>();
        if (id == 40022) {
            for (long uid : u.follows) {
                list.add(c.userById(uid));
            }
        } else {
            list = a.fans(u);
        }
        List<Catalogue.User> all = list;
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            Answers.pagination(w, all.size(), pi, ps);
            w.list(Answers.pageOf(all, pi, ps), (i, f) -> i.s(f.nick, a.headImg(f), userLink(f), "").b(false).i(f.sex)
                    .i(f.isVip(c.today()) ? 1 : 0).s(""));
        });
    }

    String userLink(Catalogue.User u) {
        return "ndaction:readusermessage(" + a.api(1015, "UserId=" + u.uid) + ")";
    }

    // ---- 41000: send a private message (SendMessageResponse) ----
    byte[] sendMessage(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        long to = Answers.parse(p.get("touserid"), -1);
        Catalogue.User other = c.userById(to);
        String text = p.getOrDefault("message", "");
        if (text.isEmpty() && p.containsKey("image")) {
            text = "[image]";
        }
        if ((other == null && to != c.supportUid) || text.isEmpty()) {
            return Answers.fail(id, other == null ? "No such user" : "Empty message");
        }
        if (other != null && other.blocked.contains(u.uid)) {
            return Answers.fail(id, "This user does not take your messages");
        }
        long ts = c.clock.millis();
        Catalogue.Message sent = new Catalogue.Message(c.nextId(), u.uid, u.nick, to, text, c.now(), 1);
        Catalogue.Message auto = null;
        if (other != null) {
            synchronized (other.inbox) {
                other.inbox.add(sent);
            }
        } else {
            c.supportLog.add(sent);
            auto = new Catalogue.Message(c.nextId(), c.supportUid, "Support", u.uid,
                    "Thank you, " + u.nick + ". We have your message and will answer soon.", c.now(), 1);
        }
        Catalogue.Message reply = auto;
        return Wire.answer(id, Answers.OK, "", w -> {
            w.s(sent.time).l(ts);
            w.obj(reply == null ? null : m -> message(m, reply));
        });
    }

    /** MsgInfo, in MsgInfo_Parser's order. */
    void message(Wire w, Catalogue.Message m) {
        Catalogue.User from = c.userById(m.from);
        w.l(m.id).l(m.from).s(m.nick, from == null ? "" : a.headImg(from)).l(m.to).s(m.text, m.time).i(m.type)
                .s(m.type == 1 ? "ndaction:readmsg(" + m.from + ")" : "").l(m.id).i(0).i(0).s("");
    }

    // ---- 41001 block, 41002 unblock a user (BaseResponse); 41004 the blocked (GetBanUserListResponse) ----
    byte[] block(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        long uid = Answers.parse(p.get("banuserid"), -1);
        if (c.userById(uid) == null) {
            return Answers.fail(id, "No such user");
        }
        if (id == 41001) {
            u.blocked.add(uid);
        } else {
            u.blocked.remove(uid);
        }
        return Answers.ok(id);
    }

    byte[] blockList(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.User> list = new ArrayList<>();
        for (long uid : u.blocked) {
            list.add(c.userById(uid));
        }
        return Wire.answer(id, Answers.OK, "", w -> w.list(list, (i, b) -> i.l(b.uid).s(b.nick, a.headImg(b))));
    }

    // ---- 41005: support's frequent questions (GetHostProblemResponse); 41006: its greeting (WelcomeWordResponse) ----
    byte[] problems(int id, Map<String, String> p) {
        List<String> asked = new ArrayList<>();
        for (Catalogue.Message m : c.supportLog) {
            asked.add(m.text);
        }
        return Wire.answer(id, Answers.OK, "", w -> w.list(c.faq, (i, q) -> i.s(q).b(asked.contains(q))));
    }

    byte[] welcome(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        String name = u == null ? "reader" : u.nick;
        return Wire.answer(id, Answers.OK, "", w -> w.s("Hello " + name + ", how can we help?").b(true)
                .s("Write your question below; pick a frequent question to get its answer at once."));
    }

    // ---- 41008: support answers what the user wrote it since its last answer (BaseResponse) ----
    byte[] supportReply(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<String> open = new ArrayList<>();
        for (Catalogue.Message m : c.supportLog) {
            if (m.from == u.uid && !c.supportAnswered.contains(m.id)) {
                open.add(m.text);
                c.supportAnswered.add(m.id);
            }
        }
        if (open.isEmpty()) {
            return Answers.fail(id, "Support has answered all your messages");
        }
        synchronized (u.inbox) {
            for (String q : open) {
                u.inbox.add(new Catalogue.Message(c.nextId(), c.supportUid, "Support", u.uid,
                        "About \"" + q + "\": " + (c.faq.contains(q) ? "see the help page for the steps." : "we are looking into it."), c.now(), 1));
            }
        }
        return Answers.ok(id);
    }

    // ---- reports and feedback the app sends (BaseResponse): kept with their fields ----
    byte[] report(int id, Map<String, String> p) {
        record(id, p);
        return Answers.ok(id);
    }

    void record(int id, Map<String, String> fields) {
        Map<String, String> r = new LinkedHashMap<>(fields);
        r.put("actionid", String.valueOf(id));
        synchronized (c.reports) {
            c.reports.add(r);
        }
    }

    // ---- 10005: gift coins and where they came from (GiftCoinDetailResponse) ----
    byte[] giftCoins(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Entry> gifts = new ArrayList<>();
        for (Catalogue.Entry e : u.ledger) {
            if (e.gift > 0) {
                gifts.add(0, e);
            }
        }
        return Wire.answer(id, Answers.OK, "", w -> w.i(u.giftCoins).list(gifts, (i, e) ->
                i.s(e.title).i(e.gift).s(java.time.LocalDate.parse(e.time.substring(0, 10)).plusYears(1).toString())));
    }

    // ---- 40032: redeem a code (Response_40032) ----
    byte[] redeem(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String sn = p.getOrDefault("sn", "").trim().toUpperCase();
        Integer coins = c.redeemCodes.get(sn);
        if (coins == null) {
            return Answers.fail(id, "Invalid code");
        }
        if (!u.redeemed.add(sn)) {
            return Answers.fail(id, "You have used this code");
        }
        c.credit(u, 0, coins, "Code " + sn);
        return Wire.answer(id, Answers.OK, "", w -> w.i(0).s("You received " + coins + " gift coins").obj(null).s("").i(coins));
    }

    // ---- 6044 offer a free account name, 604 register it with a password and sign in (LoginResponse) ----
    byte[] offerAccount(int id, Map<String, String> p) {
        long accountId;
        String account;
        synchronized (offered) {
            do {
                accountId = c.nextId();
                account = "reader" + (1000 + accountId);
            } while (c.users.containsKey(account));
            offered.put(accountId, account);
        }
        String name = account;
        long aid = accountId;
        return Wire.answer(id, Answers.OK, "", w -> w.s(name).l(aid));
    }

    byte[] register(int id, Map<String, String> p) {
        String account = p.getOrDefault("account", "").trim();
        String pwd = p.getOrDefault("pwd", "");
        if (account.isEmpty() || pwd.isEmpty()) {
            return Answers.fail(id, "Account and password are needed");
        }
        if (!c.users.containsKey(account)) {
            String offer = offered.get((long) Answers.parse(p.get("accountid"), -1));
            if (offer != null && !offer.equals(account)) {
                return Answers.fail(id, "The account does not match the one offered");
            }
            c.register(account, pwd, account);
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        Catalogue.User u = c.login(sid, account, pwd);
        return u == null ? Answers.fail(id, "Wrong account or password") : a.signedIn(id, u, sid, p);
    }

    // ---- 603 (Exid), 612 (OpenId): sign in with another account, registering it on first use ----
    byte[] otherLogin(int id, Map<String, String> p) {
        if ("0".equals(p.get("login"))) {
            return bindOther(id, p);
        }
        String openId = p.getOrDefault("openid", p.getOrDefault("exid", "")).trim();
        if (openId.isEmpty() || p.getOrDefault("accesstoken", "").isEmpty()) {
            return Answers.fail(id, "The sign-in was not granted");
        }
        Catalogue.User u = null;
        for (Catalogue.User x : c.users.values()) {
            if (openId.equals(x.facebook)) {
                u = x;
            }
        }
        if (u == null) {
            u = c.register("fb" + openId, UUID.randomUUID().toString(), "Reader " + openId);
            if (u == null) {
                return Answers.fail(id, "The account could not be made");
            }
            u.facebook = openId;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        return a.signedIn(id, u, sid, p);
    }

    // ---- 50025 send a sign-in code to a phone (BaseResponse); 50035 sign in with it (RegPhoneAccountResponse) ----
    byte[] phoneCode(int id, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        if (!phone.matches("\\+?[0-9]{6,15}")) {
            return Answers.fail(id, "Invalid phone number");
        }
        synchronized (phoneCodes) {
            phoneCodes.put(phone, code());
        }
        return Wire.answer(id, Answers.OK, "A code was sent to " + phone, null);
    }

    public String phoneCodeSent(String phone) {
        return phoneCodes.get(phone);
    }

    byte[] phoneLogin(int id, Map<String, String> p) {
        String phone = p.getOrDefault("phone", "").trim();
        String code;
        synchronized (phoneCodes) {
            code = phoneCodes.get(phone);
            if (code == null || !code.equals(p.get("smscode"))) {
                return Answers.fail(id, "Wrong code");
            }
            phoneCodes.remove(phone);
        }
        Catalogue.User u = null;
        for (Catalogue.User x : c.users.values()) {
            if (phone.equals(x.phone)) {
                u = x;
            }
        }
        if (u == null) {
            u = c.register("p" + phone, UUID.randomUUID().toString(), "Reader " + phone.substring(phone.length() - 4));
            u.phone = phone;
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        c.sessions.put(sid, u);
        Catalogue.User me = u;
        boolean vip = u.isVip(c.today());
        return Wire.answer(id, Answers.OK, "", sid, w -> w.s(me.account).l(me.uid).s(me.nick).i(me.sex).i(me.coins).i(me.giftCoins)
                .b(me.signDays.contains(c.today())).s(a.headImg(me), a.api(3707, "")).i(vip ? 1 : 0).i(0).b(false).i(0)
                .s("", me.email).i(1).s(me.phone, "", me.province, me.city, me.birthday).b(false).s(me.country).i(a.fans(me).size()));
    }

    // ---- 1003 favourites (GetUserFavoriteResponse); 3004 remove one (Add=1 adds it, unless stateType=1), 3005 remove all ----
    byte[] favorites(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Book> all = newestFirst(u.favorites);
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(Answers.pageOf(all, pi, ps), (i, b) -> i.s(a.detailLink(b), b.author, String.valueOf(b.id), b.name, b.category, a.cover(b)));
            Answers.pagination(w, all.size(), pi, ps);
        });
    }

    /** Answers as Response_7001 (for the book page's button); BaseResponse readers take only its header. */
    byte[] favorite(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (id == 3005) {
            u.favorites.clear();
            return Answers.userDo(id, "Favourites cleared", 1, 0);
        }
        Catalogue.Book b = a.book(p);
        if (b == null) {
            return Answers.fail(id, "No such book");
        }
        // the book page's square sends the state from before the tap: stateType=1 (chosen) takes the book out, status 0
        if ("1".equals(p.get("add")) && "1".equals(p.get("statetype"))) {
            u.favorites.remove(b.id);
            return Answers.userDo(id, b.name + " was removed from your favourites", 0, u.favorites.size());
        }
        if ("1".equals(p.get("add"))) {
            u.favorites.add(b.id);
            return Answers.userDo(id, b.name + " is in your favourites", 1, u.favorites.size());
        }
        if (!u.favorites.remove(b.id)) {
            return Answers.fail(id, b.name + " is not in your favourites");
        }
        return Answers.userDo(id, b.name + " was removed from your favourites", 1, u.favorites.size());
    }

    // ---- 1004: chapters bought (GetBuyListResponse) ----
    byte[] buyList(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Entry> all = new ArrayList<>();
        for (Catalogue.Entry e : u.ledger) {
            if (e.book != null) {
                all.add(0, e);
            }
        }
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.list(Answers.pageOf(all, pi, ps), (i, e) -> i.s(String.valueOf(e.book.id)).l(e.chapter == null ? 0 : e.chapter.index)
                    .i(e.coins < 0 ? 0 : 1).s(e.book.name, String.valueOf(-(e.coins + e.gift)), e.time).i(0)
                    .s(-(e.coins + e.gift) + " coins", a.readLink(e.book), e.chapter == null ? "Whole book" : e.chapter.name));
            Answers.pagination(w, all.size(), pi, ps);
        });
    }

    // ---- 20006: books bought automatically (GetAutoBuyListResponse); with id and state it turns that on or off ----
    byte[] autoBuy(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (p.containsKey("state")) {
            Catalogue.Book b = a.book(p);
            if (b == null) {
                return Answers.fail(id, "No such book");
            }
            boolean on = "1".equals(p.get("state"));
            if (on) {
                u.autoBuy.add(b.id);
            } else {
                u.autoBuy.remove(b.id);
            }
            return Answers.userDo(id, on ? "Chapters of " + b.name + " will be bought automatically" : "Automatic buying of " + b.name + " is off",
                    on ? 1 : 0, u.autoBuy.size());
        }
        List<Catalogue.Book> all = newestFirst(u.autoBuy);
        return Wire.answer(id, Answers.OK, "", w -> w.list(all, (i, b) -> i.s(a.readLink(b),
                "ndaction:readuserdo(" + a.api(20006, "id=" + b.id + "&state=0") + ",24)", b.name, b.intro).f(4.5f)
                .s(b.chapters.size() + " chapters", a.cover(b))));
    }

    // ---- 1005: coins spent per book, latest first (RecentConsumBooksResponse) ----
    byte[] spentByBook(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        Map<Long, int[]> spent = new LinkedHashMap<>();
        Map<Long, String> last = new LinkedHashMap<>();
        for (Catalogue.Entry e : u.ledger) {
            if (e.book != null) {
                int[] sum = spent.computeIfAbsent(e.book.id, k -> new int[2]);
                sum[0] -= e.coins;
                sum[1] -= e.gift;
                last.put(e.book.id, e.time);
            }
        }
        List<Long> order = new ArrayList<>(spent.keySet());
        order.sort((x, y) -> last.get(y).compareTo(last.get(x)));
        return Wire.answer(id, Answers.OK, "", w -> w.list(order, (i, bookId) -> {
            Catalogue.Book b = c.books.get(bookId);
            int[] sum = spent.get(bookId);
            i.l(b.id).s(b.name, a.cover(b)).i(sum[0]).i(sum[1]).s(last.get(bookId), a.readLink(b), (sum[0] + sum[1]) + " coins spent");
        }));
    }

    // ---- 1028: the month's coin movements (Response_1028); year and month 0 (or none) are the current month ----
    byte[] transactions(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        int year = Answers.parse(p.get("year"), 0), monthOfYear = Answers.parse(p.get("month"), 0);
        String month = String.format("%04d-%02d", year > 0 ? year : c.today().getYear(), monthOfYear > 0 ? monthOfYear : c.today().getMonthValue());
        List<Catalogue.Entry> all = new ArrayList<>();
        for (Catalogue.Entry e : u.ledger) {
            if (e.time.startsWith(month)) {
                all.add(0, e);
            }
        }
        int pi = Answers.pi(p), ps = Answers.ps(p, 20);
        return Wire.answer(id, Answers.OK, "", w -> {
            w.i(u.giftCoins).i(u.coins);
            Answers.pagination(w, all.size(), pi, ps);
            w.list(Answers.pageOf(all, pi, ps), (i, e) -> i.s(e.title, e.time, coinDesc(e)).i(e.coins + e.gift < 0 ? 1 : 0));
        });
    }

    static String coinDesc(Catalogue.Entry e) {
        String s = e.coins == 0 ? "" : (e.coins > 0 ? "+" : "") + e.coins + " coins";
        String g = e.gift == 0 ? "" : (e.gift > 0 ? "+" : "") + e.gift + " gift coins";
        return s.isEmpty() || g.isEmpty() ? s + g : s + ", " + g;
    }

    // ---- 6011 devices (Response_6011); 6012 protect the account / block a device; 6013 sign a device out ----
    byte[] devices(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        if (id == 6012) {
            u.acctProtect = "1".equals(p.get("acctprotect"));
            Catalogue.Device d = u.devices.get(p.getOrDefault("deviceguid", ""));
            if (p.containsKey("type")) {
                if (d == null) {
                    return Answers.fail(id, "No such device");
                }
                d.blocked = "2".equals(p.get("type"));
                if (d.blocked) {
                    signOut(u, d.guid);
                }
            }
            return Answers.ok(id);
        }
        if (id == 6013) {
            Catalogue.Device d = u.devices.remove(p.getOrDefault("logoutdevice", ""));
            if (d == null) {
                return Answers.fail(id, "No such device");
            }
            signOut(u, d.guid);
            return Answers.ok(id);
        }
        String mine = c.sessionDevices.getOrDefault(p.getOrDefault("sid", ""), "");
        return Wire.answer(id, Answers.OK, "", w -> w.b(u.isVip(c.today())).s(mine).list(new ArrayList<>(u.devices.values()),
                (i, d) -> i.s(d.name, d.lastLogin, d.guid).b(d.blocked).i(4)));
    }

    void signOut(Catalogue.User u, String guid) {
        synchronized (c.sessions) {
            c.sessionDevices.entrySet().removeIf(e -> e.getValue().equals(guid) && c.sessions.get(e.getKey()) == u
                    && c.sessions.remove(e.getKey()) != null);
        }
    }

    // ---- 121 a user's page, 124 more of their comments (Response_121, Response_124) ----
    byte[] profile(int id, Map<String, String> p) {
        Catalogue.User me = a.user(p);
        Catalogue.User u = c.userById(Answers.parse(p.get("userid"), me == null ? -1 : (int) me.uid));
        if (u == null) {
            return Answers.fail(id, "No such user");
        }
        // on another's page, what its owner hid (123/122) is left out
        boolean others = u != me;
        Map<Long, List<Catalogue.Comment>> byBook = new LinkedHashMap<>();
        for (Catalogue.Comment cm : c.comments) {
            if (cm.user == u && cm.replyTo == 0 && !(others && u.myCommentStatus == 1)) {
                byBook.computeIfAbsent(cm.bookId, k -> new ArrayList<>()).add(0, cm);
            }
        }
        List<Long> books = new ArrayList<>(byBook.keySet());
        Collections.reverse(books);
        int pi = id == 124 ? Answers.parse(p.get("pi"), 1) : 1, ps = Answers.parse(p.get("ps"), 10);
        List<Long> page = Answers.pageOf(books, pi, ps);
        java.util.function.Consumer<Wire> comments = w -> w.list(page, (i, bookId) -> {
            Catalogue.Book b = c.books.get(bookId);
            i.s(a.cover(b), b.name, "", b.intro, b.author, b.category, "5");
            i.list(byBook.get(bookId), (t, cm) -> t.s(a.headImg(u), u.nick, cm.time, cm.text).i(cm.score).s(""));
            i.s(a.detailLink(b));
        });
        if (id == 124) {
            return Wire.answer(id, Answers.OK, "", w -> {
                Answers.pagination(w, books.size(), pi, ps);
                comments.accept(w);
            });
        }
        List<Catalogue.Book> recent = others && u.recentBookStatus == 1 ? List.of() : newestFirst(u.footprints);
        boolean vip = u.isVip(c.today());
        int weekSeconds = 0;
        for (Map.Entry<java.time.LocalDate, Integer> e : u.readSeconds.entrySet()) {
            if (!e.getKey().isBefore(c.today().minusDays(6))) {
                weekSeconds += e.getValue();
            }
        }
        int week = weekSeconds;
        return Wire.answer(id, Answers.OK, "", w -> {
            w.obj(i -> i.s(a.headImg(u), u.nick).i(u.sex).i(vip ? 1 : 0).i(1).i(vip ? 1 : 0).s(u.intro).i(week / 60).s("").f(0).s("")
                    .b(u == me).s("").b(me != null && me.follows.contains(u.uid)).s("", ""));
            w.s("Recently read").list(recent, (i, b) -> i.s(a.cover(b), b.name).l(b.id).s(a.readLink(b)));
            w.s("", "Comments", "");
            comments.accept(w);
            Answers.pagination(w, books.size(), pi, ps);
            w.s("").i(0).obj(null);
            w.list(List.of(new Object[]{u.follows.size(), "Following"}, new Object[]{a.fans(u).size(), "Fans"}),
                    (i, x) -> i.i((Integer) x[0]).s((String) x[1], ""));
            w.i(0);
        });
    }

    // ---- 1015: a user's card for messaging (Response_1015) ----
    byte[] messageCard(int id, Map<String, String> p) {
        Catalogue.User me = a.user(p);
        Catalogue.User u = c.userById(Answers.parse(p.get("userid"), -1));
        if (u == null) {
            return Answers.fail(id, "No such user");
        }
        // on another's card, recent reading its owner hid (122) is left out, as on their page (121)
        List<Catalogue.Book> recent = u != me && u.recentBookStatus == 1 ? List.of() : newestFirst(u.footprints);
        boolean vip = u.isVip(c.today());
        return Wire.answer(id, Answers.OK, "", w -> w.l(u.uid).s(u.nick, "ndaction:readbyte(" + a.api(8001, "PageID=reader&UserId=" + u.uid) + ")", a.headImg(u))
                .list(recent, (i, b) -> i.l(b.id).s(a.cover(b), b.name, a.readLink(b)))
                .i(u.sex).i(vip ? 1 : 0).i(1).s("").b(me != null && me.follows.contains(u.uid)).i(Answers.parse(p.get("source"), 0))
                .i(vip ? 1 : 0).s(""));
    }

    // ---- 8001 PageID=reader: what a user wrote of themselves and the books they read, newest first; a card's More (Response_8001) ----
    byte[] readingPage(int id, Map<String, String> p) {
        Catalogue.User me = a.user(p);
        Catalogue.User u = c.userById(Answers.parse(p.get("userid"), -1));
        if (u == null) {
            return Answers.fail(id, "No such user");
        }
        // another's page leaves out the recent reading its owner hid (122)
        List<Catalogue.Book> read = u != me && u.recentBookStatus == 1 ? List.of() : newestFirst(u.footprints);
        return a.pageOf(id, u.nick, List.of(Answers.messageForm("", u.intro), a.bookListForm("Books read", read)));
    }

    // ---- 3011: messages waiting for the user, taken from the inbox (Response_3011) ----
    byte[] pullMessages(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        List<Catalogue.Message> waiting;
        synchronized (u.inbox) {
            waiting = new ArrayList<>(u.inbox);
            u.inbox.clear();
        }
        return Wire.answer(id, Answers.OK, "", w -> w.list(waiting, this::message));
    }

    // ---- 41003: register the device's push token for the user (BaseResponse) ----
    byte[] pushToken(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        String token = p.getOrDefault("clientid", "");
        if (token.isEmpty()) {
            return Answers.fail(id, "No token");
        }
        u.pushTokens.add(token);
        return Answers.ok(id);
    }

    // ---- 1013: the latest chapter of each shelf book (Response_1013) ----
    byte[] shelfSync(int id, Map<String, String> p) {
        List<Catalogue.Book> found = new ArrayList<>();
        for (String bookId : p.getOrDefault("bookids", "").split("[^0-9]+")) {
            Catalogue.Book b = c.book(bookId);
            if (b != null) {
                found.add(b);
            }
        }
        return Wire.answer(id, Answers.OK, "", w -> w.s("1013", "0").i(0).list(found, (i, b) -> {
            Catalogue.Chapter last = b.chapters.get(b.chapters.size() - 1);
            i.s(String.valueOf(b.id), String.valueOf(last.id), last.name, b.name, a.readLink(b), "1", b.updated, String.valueOf(b.chapters.size()));
        }));
    }

    // ---- 123: the privacy switches (Response_122); 122: set them (BaseResponse) ----
    byte[] privacy(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        return Wire.answer(id, Answers.OK, "", w -> w.i(u.recentBookStatus).i(u.myCommentStatus));
    }

    byte[] setPrivacy(int id, Map<String, String> p) {
        Catalogue.User u = a.user(p);
        if (u == null) {
            return Answers.needLogin(id);
        }
        u.recentBookStatus = Answers.parse(p.get("setrecentbook"), u.recentBookStatus);
        u.myCommentStatus = Answers.parse(p.get("setmycomment"), u.myCommentStatus);
        return Answers.ok(id);
    }
}
