/*
 * Serves payment actions by numeric id through handleAction. Some actions answer at once from the
 * given ActionData, and others start network requests whose answers go back through listeners. The
 * listeners and the shared NetDataManager live in the PayState singleton. A request action stores
 * its listener there and creates the requester if needed; the response callback then reads the
 * listener, calls it once and clears it. Action 10002 destroys the requester and drops the balance
 * listener. Return values are 0 when handled, -1 for bad or missing data, -2 when refused, -1001
 * for an unknown id, and the user id for 100101.
 */
package com.tormelin.common.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.dispatch.ActionData;
import app.core.action.ActionHandler;
import app.core.charge.model.ChargeData;
import app.pay.order.PaySession;
import app.core.report.model.PayInfo;
import app.util.NetworkChecker;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.slide.MoneyActivityGroup;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.ralmetix.widget.ItemsChangeListener;
import com.ralmetix.widget.ItemsListener;
import com.ralmetix.widget.StateChangeListener;

import java.util.ArrayList;

public class PayActionHandler implements ActionHandler {

    /**
     * Replaced by actions 10003 and 10004 with the PayInfo they receive.
     */
    private PayInfo payInfo = new PayInfo();

    /**
     * Answers action 11001: resultState 10000 reports success with money and gift money, while any
     * other result or an error reports failure with zeros, and the listener is cleared each time
     * so it fires at most once per request.
     */
    private DataListener<ProtocolData.GetUserInfoResponse> userInfoCallback = new DataListener<ProtocolData.GetUserInfoResponse>() {

        @Override
        public void onPulled(int sourceType, ProtocolData.GetUserInfoResponse response, DataResult dataResult) {
            if(response != null && response.resultState == 10000){
                if(PayState.INSTANCE.payCallback !=null) {
                    PayState.INSTANCE.payCallback.onStateChanged(true,response.money,response.giftMoney);
                }
                PayState.INSTANCE.payCallback = null;
            } else {
                if(PayState.INSTANCE.payCallback !=null) {
                    PayState.INSTANCE.payCallback.onStateChanged(false,0,0);
                }
                PayState.INSTANCE.payCallback = null;
            }
        }

        @Override
        public void onError(int sourceType, int dataType, DataResult dataResult) {
            if(PayState.INSTANCE.payCallback !=null) {
                PayState.INSTANCE.payCallback.onStateChanged(false,0,0);
            }
            PayState.INSTANCE.payCallback = null;
        }

        @Override
        public void onException(int sourceType, int dataType, DataResult dataResult, Throwable e) {
            // Exceptions go to the shared helper instead of the balance listener, so payCallback
            // stays set in this path.
            DataListenerHelper.notifyException(this, sourceType, dataType, dataResult, e);
        }
    };

    /**
     * Converts a 3703 response into ChargeInfo items and hands them to chargeListCallback; nothing
     * is built when no listener is set.
     */
    private void dispatchChargeItems(ProtocolData.Response_3703 response) {
        if (PayState.INSTANCE.chargeListCallback == null) {
            return;
        }

        ArrayList<ChargeData.ChargeInfo> items = new ArrayList<>();
        ChargeData.ChargeInfo item;
        for (ProtocolData.ChargeItem_3703 chargeItem_3703 : response.items) {
            item = new ChargeData.ChargeInfo();
            item.id = chargeItem_3703.id;
            item.title = chargeItem_3703.title;
            item.detail = chargeItem_3703.detail;
            item.remark = chargeItem_3703.remark;
            item.tipStr = chargeItem_3703.tipStr;
            item.extStr = chargeItem_3703.extStr;
            item.shopItemId = chargeItem_3703.shopItemId;
            item.itemId = chargeItem_3703.itemId;
            item.shopItemType = chargeItem_3703.shopItemType;
            item.tipColor = chargeItem_3703.tipColor;
            item.price = chargeItem_3703.price;
            // The source field is spelled isDfault in the protocol class.
            item.isDefault = chargeItem_3703.isDfault;
            item.shopPayType = chargeItem_3703.shopPayType;
            item.oldItemId = chargeItem_3703.oldItemId;
            items.add(item);
        }

        // Unlike the request listeners, this call leaves chargeListCallback set.
        PayState.INSTANCE.chargeListCallback.onTopItemsChanged(items);
    }

    @Override
    public int handleAction(int actionId, ActionData actionData) {

        switch (actionId) {

            // recharge click, throttled per view
            case 10001:

                // The data must be the clicked View, whose hashCode keys the throttling.
                if (actionData == null || !(actionData.data instanceof View)) {
                    return -1;
                }

                // Returns -2 when AppUtils reports the same view key again within the window set
                // by 1000.
                if (!AppUtils.isFrameEnabled(((View)actionData.data).hashCode(), 1000)){
                    return -2;
                }

                return 0;

            // hands the application object back to the caller
            case 10007:

                if (actionData == null) {
                    return -1;
                }

                // The caller reads the result from extra.
                actionData.extra = ApplicationInit.appContext;

                return 0;

            case 1023:
                // The data is cast to Activity without a type check, so the caller must pass one.
                NdActionDispatcher.create((Activity)actionData.data).openOfficialSite();
                return 0;

            // reports a recharge url
            case 10004:

                if (actionData == null || actionData.data == null)
                    return -1;

                // Kept in the field so the last reported PayInfo stays available.
                payInfo = (PayInfo) actionData.data;

                String uri;

                uri = payInfo.getReplaceUrl();
                // Prefers the replacement url when it is non-null and non-empty, and otherwise
                // falls back to the plain url.
                uri = (uri != null && uri.length() > 0 ? payInfo.getReplaceUrl() : payInfo.getUrl());

                AppUtils.reportUrlReplace(payInfo.getId(),
                        uri);

                return 0;

            // rewrites the host of the recharge url and returns the info
            case 10003:

                if (actionData == null || actionData.data == null)
                    return -1;

                payInfo = (PayInfo) actionData.data;

                // The url is rewritten in place on the caller's PayInfo object, which is also
                // handed back through extra.
                payInfo.setUrl(AppUtils.replaceHostByMapping(payInfo.getUrl()));
                actionData.extra = payInfo;

                return 0;

            case 10008:

                if (actionData == null) {
                    return -1;
                }

                // Any failure, including data that is not an Activity, is printed and the action
                // still returns 0.
                try {
                    Activity act = (Activity) actionData.data;
                    AppUtils.startRechargeSuccess(act,
                            NetworkChecker.getString("pay_num"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return 0;

            case 100101:
                UserSession2 session2 = UserSession.getUser();
                // Returns the logged-in user's id narrowed to int, or 0 when there is no session
                // or no uid.
                return (session2 == null || session2.getUid() == null ? 0 : session2.getUid().intValue());
            // loads the account balance
            case 11001:

                if (actionData == null
                        || !(actionData.data instanceof StateChangeListener)) {
                    return -1;
                }

                // Stored before the request because userInfoCallback reads it from PayState, not
                // from the action data.
                PayState.INSTANCE.payCallback = (StateChangeListener) actionData.data;

                // Created lazily and shared by every request action until action 10002 destroys
                // it.
                if (PayState.INSTANCE.dataRequester == null) {
                    PayState.INSTANCE.dataRequester = new NetDataManager();
                }
                // The cache name is built from the same source type, id and response class as the
                // pull below.
                String cacheName = PayState.INSTANCE.dataRequester.buildCacheName(DataSourceType.QT, 1001, null, null, ProtocolData.GetUserInfoResponse.class);

                String url = MetaDetailHelper.getUrl(1001, null);
                PayState.INSTANCE.dataRequester.submitPullIfExpired(DataSourceType.QT, 1001, url, ProtocolData.GetUserInfoResponse.class, null, cacheName, userInfoCallback, true);

                return 0;

            // loads the ticket list
            case 11002:

                if (actionData == null
                        || !(actionData.data instanceof ItemsListener)) {
                    return -1;
                }

                // Overwrites any listener still waiting from an earlier 11002 request, so only the
                // latest one is answered.
                PayState.INSTANCE.ticketCallback = (ItemsListener) actionData.data;

                if (PayState.INSTANCE.dataRequester == null) {
                    PayState.INSTANCE.dataRequester = new NetDataManager();
                }

                NetWriter writer = new NetWriter();
                url = writer.url(50037);

                PayState.INSTANCE.dataRequester.submitPullIfExpired(DataSourceType.ACT, 50027,
                        url, ProtocolData.Response_50037.class, null, null,
                        new DataListener<ProtocolData.Response_50037>() {

                            @Override
                            public void onPulled(int sourceType, ProtocolData.Response_50037 response, DataResult dataResult) {
                                // Returns without effect when 10002 or an earlier answer has
                                // already cleared the listener.
                                if (PayState.INSTANCE.ticketCallback == null) return;
                                if (response.resultState == 10000) {
                                    ArrayList<PaySession> item = new ArrayList();
                                    PaySession paySession;
                                    // Each ticket item becomes one PaySession, with its fields
                                    // copied as assigned below.
                                    for (ProtocolData.Response_50037_TicketItem ticket : response.items) {
                                        paySession = new PaySession();
                                        paySession.time = ticket.iD;
                                        paySession.sessionId = ticket.money;
                                        paySession.userId = ticket.extText;
                                        paySession.code = ticket.needCharge;
                                        paySession.message = ticket.endTime;
                                        item.add(paySession);
                                    }
                                    PayState.INSTANCE.ticketCallback.onItemsLoaded(item);
                                } else {
                                    // A non-success result reports null rather than an empty list.
                                    PayState.INSTANCE.ticketCallback.onItemsLoaded(null);
                                }
                                PayState.INSTANCE.ticketCallback = null;
                            }

                            @Override
                            public void onError(int sourceType, int dataType, DataResult dataResult) {
                                if (PayState.INSTANCE.ticketCallback == null) return;
                                PayState.INSTANCE.ticketCallback.onItemsLoaded(null);
                                PayState.INSTANCE.ticketCallback = null;
                            }

                            @Override
                            public void onException(int sourceType, int dataType, DataResult dataResult, Throwable e) {
                                DataListenerHelper.notifyException(this, sourceType, dataType, dataResult, e);
                            }
                        }, true);

                return 0;

            // loads the charge items of a channel
            case 11003:
                if (actionData == null
                        || !(actionData.data instanceof ItemsChangeListener)) {
                    return -1;
                }
                // Same one-shot listener pattern as 11002, answered through onBottomItemsChanged.
                PayState.INSTANCE.chargeItemCallback = (ItemsChangeListener) actionData.data;
                if (PayState.INSTANCE.dataRequester == null) {
                    PayState.INSTANCE.dataRequester = new NetDataManager();
                }

                writer = new NetWriter();
                // The channel comes from actionData.param and is sent as the channelid value.
                writer.append("channelid", actionData.param);
                url = writer.url(3701);

                PayState.INSTANCE.dataRequester.submitPullIfExpired(DataSourceType.ACT, 3701,
                        url, ProtocolData.Response_3701.class, null, null,
                        new DataListener<ProtocolData.Response_3701>() {

                            @Override
                            public void onPulled(int sourceType, ProtocolData.Response_3701 response, DataResult dataResult) {
                                if (PayState.INSTANCE.chargeItemCallback == null) return;

                                // resultState 10000 maps each charge item to a PayItem with its
                                // price, amount and two text fields.
                                if (response.resultState == 10000) {
                                    ArrayList<ChargeData.PayItem> item = new ArrayList();
                                    ChargeData.PayItem payItem;
                                    for (ProtocolData.ChargeItem_3701 chargeItem : response.items) {
                                        payItem = new ChargeData.PayItem();
                                        payItem.price = chargeItem.price;
                                        payItem.amount = chargeItem.amount;
                                        payItem.extStr = chargeItem.extStr;
                                        payItem.tipStr = chargeItem.tipStr;
                                        item.add(payItem);
                                    }
                                    PayState.INSTANCE.chargeItemCallback.onBottomItemsChanged(item);
                                } else {
                                    PayState.INSTANCE.chargeItemCallback.onBottomItemsChanged(null);
                                }
                                PayState.INSTANCE.chargeItemCallback = null;
                            }

                            @Override
                            public void onError(int sourceType, int dataType, DataResult dataResult) {
                                if (PayState.INSTANCE.chargeItemCallback == null) return;
                                PayState.INSTANCE.chargeItemCallback.onBottomItemsChanged(null);
                                PayState.INSTANCE.chargeItemCallback = null;
                            }

                            @Override
                            public void onException(int sourceType, int dataType, DataResult dataResult, Throwable e) {
                                DataListenerHelper.notifyException(this, sourceType, dataType, dataResult, e);
                            }
                        }, true);
                return 0;
            // opens the money screen group
            case 12001:
                // Refused with -2 when the product flag is set, before the data is checked.
                if(ResourceUtil.getBoolean2(R.bool.is_stories_product)){
                    return -2;
                }
                if (actionData == null) return -2;
                Object act = actionData.data;
                // Data and extra are both type-checked; if either is missing or of another type,
                // the action returns -2 without starting anything.
                Activity from = act instanceof Activity ? (Activity) act : null;
                Object temp = actionData.extra;
                Intent pending =  temp instanceof Intent? (Intent) temp : null;
                if(from != null && pending != null){
                    MoneyActivityGroup.startFrom(from, pending);
                }else{
                    return -2;
                }
                return 0;
            // sends the charge order with its coupon
            case 1022:

                // String.valueOf turns a null value into the text null, so both parameters are
                // appended in every case.
                String data = String.valueOf(actionData.data);
                String sessionId = String.valueOf(actionData.extra);

                writer = new NetWriter();

                writer.append("PayInfo", data);
                writer.append("couponId", sessionId);
                url = writer.url(1022);

                if (PayState.INSTANCE.dataRequester == null) {
                    PayState.INSTANCE.dataRequester = new NetDataManager();
                }

                // The response is passed to no caller; errors are ignored, and exceptions go to
                // the shared helper.
                PayState.INSTANCE.dataRequester.submitPullIfExpired(DataSourceType.ACT, 1022, url.toString(), ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {

                    @Override
                    public void onPulled(int sourceType, ProtocolData.BaseResponse response, DataResult dataResult) {
                        if (response.resultState == 10000) {

                        }
                    }

                    @Override
                    public void onError(int sourceType, int dataType, DataResult dataResult) {

                    }

                    @Override
                    public void onException(int sourceType, int dataType, DataResult dataResult, Throwable e) {
                        DataListenerHelper.notifyException(this, sourceType, dataType, dataResult, e);
                    }
                }, true);
                // Leaves the switch and reaches the final return 0.
                break;

            // releases the requester and the balance callback
            case 10002:
                // Destroys and forgets the shared requester, so the next request action builds a
                // new one.
                if (PayState.INSTANCE.dataRequester != null) {
                    PayState.INSTANCE.dataRequester.destroy();
                    PayState.INSTANCE.dataRequester = null;
                }

                // Only the balance listener is cleared; the ticket and charge listeners stay set.
                PayState.INSTANCE.payCallback = null;
                return  -2;
            // Unknown ids get -1001, so callers can tell them apart from the -1 given for bad
            // input.
            default:
                return -1001;
        }

        return 0;
    }
}
