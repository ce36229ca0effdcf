// Stand-in for the pay server (the pay SDK's paysdk.ashx on the address in R.string.pay_base_url,
// here the same server): it hands out the pay configuration with the dynamic key, creates orders
// and takes order reports. Its answers are in the format app.pay.reader.PayReader reads: int code,
// int success flag, message, data, then the body as an optional record. It offers Google Play and
// the coin exchange (pay code 999: an item paid with the reader's coins, 100 to one unit of its
// price), and, holding no Google key, confirms no reported purchase.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayAnswers {
    private final String base;
    /** The readers and their coins; null for a pay server that knows no readers. */
    private final Catalogue catalogue;
    private final AtomicLong nextOrder = new AtomicLong(1);

    public PayAnswers(String base) {
        this(base, null);
    }

    public PayAnswers(String base, Catalogue catalogue) {
        this.base = base;
        this.catalogue = catalogue;
    }

    /** paysdk.ashx: a posted request carries its code (120006 creates an order); a plain GET asks for the config. */
    public byte[] answer(Map<String, String> params, boolean posted) {
        if (!posted) {
            return config(params.getOrDefault("appid", "1"));
        }
        int code = Answers.parse(params.get("code"), -1);
        if (code != 120006 || !params.containsKey("orderinfo")) {
            return head(code, false, "unknown request").bytes();
        }
        if ("999".equals(field(params.get("orderinfo"), "PayType"))) {
            return exchange(params.get("sid"), field(params.get("orderinfo"), "MoneyText"));
        }
        String orderId = "CD" + nextOrder.getAndIncrement();
        return head(120006, true, "").i(1).rec(w -> {
            w.l(Long.parseLong(orderId.substring(2))).i(12).s(base + "paycallback", "", orderId, "", "").i(12);
            w.l(Double.doubleToLongBits(0)).s("", "", "", "");
        }).bytes();
    }

    /** A coin exchange, paid at once from the signed-in reader's coins; the answer carries no record. */
    private byte[] exchange(String sid, String price) {
        Catalogue.User user = catalogue == null || sid == null ? null : catalogue.sessions.get(sid);
        if (user == null) {
            return head(120006, false, "Please log in").bytes();
        }
        int coins;
        try {
            coins = (int) Math.round(Double.parseDouble(price) * 100);
        } catch (Exception e) {
            coins = 0;
        }
        if (coins <= 0) {
            return head(120006, false, "No price").bytes();
        }
        if (!catalogue.charge(user, coins, "Coin exchange", null, null)) {
            return head(120006, false, "Not enough coins").bytes();
        }
        return head(120006, true, coins + " coins paid").bytes();
    }

    /** A field of an order's "Name:value,Name:value" text. */
    private static String field(String order, String name) {
        Matcher m = Pattern.compile("(?:^|,)" + name + ":([^,]*)").matcher(order);
        return m.find() ? m.group(1) : null;
    }

    /** paycallback: a purchase report; confirmed only when its Google signature verifies, which needs a key this server lacks. */
    public byte[] report(Map<String, String> params) {
        return "fail".getBytes(StandardCharsets.UTF_8);
    }

    private static Wire head(int code, boolean success, String message) {
        return new Wire().i(code).i(success ? 1 : 0).s(message, "");
    }

    /** The app's category (its appid) pays through Google Play or coins; VIP (category 2) through Google Play. */
    private static byte[] config(String appId) {
        String googlePlay = "{\"Label\":\"googlepay\",\"PayCode\":12,\"Products\":[{\"Name\":\"Google Play\","
                + "\"ChannelId\":12,\"PayType\":12,\"PayId\":12}]}";
        return ("{\"Code\":\"CHDU\",\"SignKey\":\"\",\"Categories\":[{\"Id\":" + Long.parseLong(appId)
                + ",\"Groups\":[" + googlePlay + ",{\"Label\":\"coinexchange\",\"PayCode\":999,\"Products\":"
                + "[{\"Name\":\"Coins\",\"ChannelId\":999,\"PayType\":999,\"PayId\":999}]}]},{\"Id\":2,\"Groups\":[" + googlePlay + "]}]}")
                .getBytes(StandardCharsets.UTF_8);
    }
}
