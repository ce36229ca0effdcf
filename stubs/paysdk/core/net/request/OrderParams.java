/*
 * Stand-in for the pay SDK's order parameters (paysdk.core.net.request.OrderParams): the fields
 * of a new order, sent as one encoded OrderInfo field of the signed request.
 */
package paysdk.core.net.request;

import app.pay.order.PaySource;
import app.util.NetworkChecker;

public class OrderParams implements PaySource {
    public int channelId;
    public int payType;
    public long appId;
    public String channel;
    public String uuid;
    public String merchandiseName;
    public String moneyText;
    public String extra;
    public long timestamp;
    public String memberId;
    public String moneyValue;
    public String orderRemark;
    public String paySource;
    public String timeValue;
    public int pointCount;

    @Override
    public String getName() {
        return "OrderInfo";
    }

    @Override
    public String getValue() {
        return getName() + "=" + NetworkChecker.encodeParam(toString());
    }

    @Override
    public String toString() {
        return "ChannelId:" + channelId + ",PayType:" + payType + ",AppId:" + appId + ",Channel:" + channel
                + ",Uuid:" + uuid + ",MerchandiseName:" + merchandiseName + ",MoneyText:" + moneyText
                + ",Extra:" + extra + ",Timestamp:" + timestamp + ",MemberId:" + memberId
                + ",MoneyValue:" + moneyValue + ",OrderRemark:" + orderRemark + ",PaySource:" + paySource
                + ",TimeValue:" + timeValue + ",PointCount:" + pointCount;
    }
}
