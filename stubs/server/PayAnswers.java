// Stand-in for the pay server (the pay SDK's paysdk.ashx on the address in R.string.pay_base_url,
// here the same server): it hands out the pay configuration with the dynamic key, creates orders
// and takes order reports. Its answers are in the format app.pay.reader.PayReader reads: int code,
// int success flag, message, data, then the body as an optional record. It offers Google Play
// only, and, holding no Google key, confirms no reported purchase.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PayAnswers {
    private final String base;
    private final AtomicLong nextOrder = new AtomicLong(1);

    public PayAnswers(String base) {
        this.base = base;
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
        String orderId = "CD" + nextOrder.getAndIncrement();
        return head(120006, true, "").i(1).rec(w -> {
            w.l(Long.parseLong(orderId.substring(2))).i(12).s(base + "paycallback", "", orderId, "", "").i(12);
            w.l(Double.doubleToLongBits(0)).s("", "", "", "");
        }).bytes();
    }

    /** paycallback: a purchase report; confirmed only when its Google signature verifies, which needs a key this server lacks. */
    public byte[] report(Map<String, String> params) {
        return "fail".getBytes(StandardCharsets.UTF_8);
    }

    private static Wire head(int code, boolean success, String message) {
        return new Wire().i(code).i(success ? 1 : 0).s(message, "");
    }

    private static byte[] config(String appId) {
        return ("{\"Code\":\"CHDU\",\"SignKey\":\"\",\"Categories\":[{\"Id\":" + Long.parseLong(appId)
                + ",\"Groups\":[{\"Label\":\"googlepay\",\"PayCode\":12,\"Products\":[{\"Name\":\"Google Play\","
                + "\"ChannelId\":12,\"PayType\":12,\"PayId\":12}]}]}]}").getBytes(StandardCharsets.UTF_8);
    }
}
