/*
 * Drives the payment screen. loadChargeItems fetches protocol 3703, picks a default charge item
 * and shows the list; loadTickets then fetches protocol 50037, and updateTicketSelection picks a
 * coupon and shows the pay details. The user's choices arrive through setChargeItem,
 * selectCouponById, selectTicket and setPayType, which update the shared selection fields. pay()
 * turns that selection into either a third-party payment URL, which the view opens, or a recharge
 * action, which the view runs, and it relies on a charge-item load that has already succeeded.
 */
package com.tormelin.pay.money;

import app.pay.order.PayConstants;
import app.util.NetworkChecker;
import app.util.PayConfig;
import app.util.PayManager;

import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.EmptyModel;
import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.RequestPayNdAction;

import java.util.ArrayList;
import java.util.List;

public class PayPresenter extends BasePresenter<PayContract.PayView, Model> implements PayContract.PayPresenterContract {

    /**
     * Set only by selectCouponById(-1) and cleared by setChargeItem; while it is true, pay sends
     * coupon id 0 even if a ticket is still selected.
     */
    private boolean noCoupon = false;

    NetDataManager requester = new NetDataManager();
    private ProtocolData.ChargeItem_3703 selectedItem;
    /**
     * Stays 0 until setPayType is called; pay compares it with each ChargeItemOther.code, and the
     * value 15 selects the third-party URL branch.
     */
    private int payType;


    /**
     * Null until loadTickets gets an answer, and again after any failed or rejected ticket
     * request.
     */
    private List<ProtocolData.Response_50037_TicketItem> ticketItems;

    private ProtocolData.Response_50037_TicketItem selectedTicket;

    /**
     * Set only from a 3703 response whose resultState is 10000; findDefaultChargeItem and pay read
     * it, so they depend on that load having succeeded.
     */
    private ProtocolData.Response_3703 chargeResponse;


    public PayPresenter(PayContract.PayView payView) {
        super(payView);

    }

    //刷新充值项选中状态
    private void refreshChargeItem() {
        showChargeItem(selectedItem);
    }

    private void showChargeItem(ProtocolData.ChargeItem_3703 item) {
        getView().showChargeItems(chargeResponse, item);
    }

    @Override
    public Model createModel() {
        return new EmptyModel();
    }

    /**
     * Picks the item to preselect: first the item whose price matches, ignoring case, the amount
     * pay() saved under pay_num, then the first item flagged isDfault, then the first item; an
     * empty list gives null. Example: a saved 30 with items 6, 30 and 98 picks 30 even if 98 is
     * flagged as default.
     */
    private ProtocolData.ChargeItem_3703 findDefaultChargeItem() {

        ProtocolData.Response_3703 response3703 = chargeResponse;
        String defaultPrice = NetworkChecker.getString("pay_num");
        //按"上次选中"支付金额找充值项
        ProtocolData.ChargeItem_3703 result = null;
        for (ProtocolData.ChargeItem_3703 item : response3703.items) {
            if (item.price.equalsIgnoreCase(defaultPrice)) {
                result = item;
                break;
            }
        }

        //按找默认的充值项
        if (result == null) {
            for (ProtocolData.ChargeItem_3703 item : response3703.items) {
                if (item.isDfault) {
                    result = item;
                    break;
                }
            }
        }

        //前一种查找都没有按最先的一个算
        if (result == null && response3703.items.size() > 0) {
            result = response3703.items.get(0);
        }

        return result;
    }

    private boolean hasTicketItems() {
        return ticketItems != null && ticketItems.size() > 0;
    }

    /**
     * Picks the best coupon the current price qualifies for: tickets whose needCharge is above the
     * price are skipped, and among the rest the larger money wins. Example: price 50 with tickets
     * (needCharge 30, money 5), (50, 10) and (100, 20) skips the third and ends on the second. The
     * view is refreshed in every case, with null when no ticket qualifies.
     */
    public void updateTicketSelection() {

        selectedTicket = null;
        boolean hasTickets = ticketItems != null && ticketItems.size() > 0;
        if (hasTickets) {
            int currentValue = 0;
            try {
                // A price that is missing or not an integer leaves currentValue at 0, which skips
                // the automatic selection altogether.
                currentValue = Integer.valueOf(selectedItem.price);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (currentValue > 0) {

                if (ticketItems != null) {
                    for (ProtocolData.Response_50037_TicketItem t : ticketItems) {
                        if (currentValue < t.needCharge) {
                            continue;
                        }
                        if (selectedTicket == null) {
                            selectedTicket = t;
                        } else {
                            // If either money value is not an integer, the ticket with the higher
                            // needCharge wins instead; in both comparisons a tie keeps the earlier
                            // ticket.
                            try {
                                int cur = Integer.valueOf(selectedTicket.money);
                                int next = Integer.valueOf(t.money);
                                if (cur < next) {
                                    selectedTicket = t;
                                }
                            } catch (Throwable e) {
                                //防止数据格式错误
                                if (selectedTicket.needCharge < t.needCharge) {
                                    selectedTicket = t;
                                }
                            }
                        }
                    }
                }
            }
        }
        getView().showPayInfo(selectedItem, selectedTicket, hasTicketItems(), noCoupon);
    }

    @Override
    public void loadTickets() {
        NetWriter netWriter = new NetWriter();
        int protocolNum = 50037;
        String url = netWriter.url(protocolNum);
        requester.submitPullIfExpired(DataSourceType.ACT, protocolNum, url, ProtocolData.Response_50037.class, null, null, new DataListener<ProtocolData.Response_50037>() {
            @Override
            public void onPulled(int i, ProtocolData.Response_50037 response50037, DataResult dataResult) {
                // Any resultState other than 10000 counts as having no tickets, and the selection
                // is still recomputed, so the pay info is shown anyway.
                if (response50037 == null || response50037.resultState != 10000) {
                    ticketItems = null;
                } else {
                    ticketItems = response50037.items;
                }
                updateTicketSelection();
            }

            @Override
            public void onError(int i, int i1, DataResult dataResult) {
                ticketItems = null;
                updateTicketSelection();
            }

            @Override
            public void onException(int i, int i1, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, i, i1, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void cancel() {
            // Cancelling reloads everything, which resets the selected item to the default and
            // fetches the tickets again.
            loadChargeItems();
    }

    @Override
    public void selectTicket(ProtocolData.Response_50037_TicketItem ticketItem) {
        // Only stores the ticket: the view is not refreshed and noCoupon keeps its value, so after
        // an opt-out pay still sends no coupon.
        selectedTicket = ticketItem;
    }

    @Override
    public void setChargeItem(ProtocolData.ChargeItem_3703 selItem) {
        selectedItem = selItem;
        // A new item clears the opt-out, so the best coupon for the new price is picked again.
        noCoupon = false;
        updateTicketSelection();
    }

    @Override
    public void selectCouponById(long couponId) {
        // -1 means no coupon; an id not found in ticketItems also leaves selectedTicket null, but
        // without setting noCoupon.
        noCoupon = couponId == -1;
        selectedTicket = null;
        if (ticketItems!=null) {
            for (ProtocolData.Response_50037_TicketItem ticketItem : ticketItems) {
                if (ticketItem.iD == couponId) {
                    selectedTicket = ticketItem;
                    break;
                }
            }
        }
        getView().showPayInfo(selectedItem, selectedTicket, hasTicketItems(), noCoupon);
    }

    @Override
    public void loadChargeItems() {
        // onPulled and onError both hide the waiting indicator; a null response hides it and
        // returns without showing any message.
        getView().showDefaultWaiting();
        NetWriter writer = new NetWriter();
        writer.append("productId", PayConstants.PRODUCT_ID);
        writer.append("paymt", "4");
        String url = writer.url(3703);

        if (TestConfig.getInstance().isDebug()) {
            Logger.d(url);
        }

        requester.submitPullIfExpired(DataSourceType.ACT, 3703, url, ProtocolData.Response_3703.class, null, null, new DataListener<ProtocolData.Response_3703>() {
            @Override
            public void onPulled(int i, ProtocolData.Response_3703 response3703, DataResult dataResult) {
                getView().hideWaiting();
                if (response3703 == null) {
                    return;
                }
                if (response3703.resultState == 10000) {

                    // The order matters: chargeResponse is set before findDefaultChargeItem reads
                    // it, and tickets load only after selectedItem exists, because picking a
                    // ticket depends on the item's price.
                    chargeResponse = response3703;

                    selectedItem = findDefaultChargeItem();

                   refreshChargeItem();

                    loadTickets();
                } else {
                    getView().showMessage(response3703.errMsg);
                }
            }

            @Override
            public void onError(int i, int i1, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(i1);
            }

            @Override
            public void onException(int i, int i1, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, i, i1, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void setPayType(int payType) {
        this.payType = payType;
    }


    @Override
    public void pay() {
        if (selectedItem == null) {
            return;
        }
        int itemId = selectedItem.id;
        String productId = selectedItem.itemId;

        //查找充值项支付方式关联的ID
        ArrayList<ProtocolData.ChargeItemOther> chargeItemOtherList = selectedItem.chargeItemOthers;
        // The first entry in chargeItemOthers whose code equals payType overrides the item's own
        // id and itemId; if no entry matches, the defaults stay.
        if (chargeItemOtherList != null && !chargeItemOtherList.isEmpty()) {
            for (ProtocolData.ChargeItemOther other : selectedItem.chargeItemOthers) {
                if (other.code == payType) {
                    itemId = other.id;
                    productId = other.itemId;
                    break;
                }
            }
        }

        //保存支付金额到配置
        String key = "pay_num";
        // Saved before any parsing, so the next load preselects this amount through
        // findDefaultChargeItem.
        NetworkChecker.putString(key, selectedItem.price);

        int int_price = 0;
        try {
            int_price = Integer.valueOf(selectedItem.price);
        } catch (Throwable e) {
        }
        long tick = 0;
        // The ticket id is sent only when a ticket is selected, the item allows coupons and the
        // user has not opted out; otherwise 0 is sent.
        if (selectedTicket != null && selectedItem.canUseCoupon&&!noCoupon) {
            tick = selectedTicket.iD;
        }

        if (payType == 15) {

            // payid and paytype come from the first product of group 15, or 0 when there is no
            // such group or it has no products.
            PayConfig.ProductGroup payPlatformConf = PayManager.getInstance().getProductGroup(15);

            // The query parameters are appended to the thirdPaymentUrl from the 3703 response, and
            // the finished URL goes to the view to open.
            String url = chargeResponse.thirdPaymentUrl;
            NetWriter writer = new NetWriter(url);
            writer.append("payid", payPlatformConf == null || payPlatformConf.products.isEmpty() ? 0 : payPlatformConf.products.get(0).payId);
            writer.append("itemid", itemId);
            writer.append("shopitemid", selectedItem.shopItemId);//充值项ID
            writer.append("payconfigid", selectedItem.id); //充值项支付方式ID
            writer.append("paytype", payPlatformConf == null || payPlatformConf.products.isEmpty() ? 0 : payPlatformConf.products.get(0).payType);
            writer.append("money", int_price);
            writer.append("couponid", tick);
            String url2 = writer.url();
            getView().openPayUrl(url2);
        } else {
            // Every other pay type builds a recharge action URL carrying the price, the ids, the
            // coupon id and paySource, which the view then executes.
            String payUrl = RequestPayNdAction.buildRechargeUrlWithSource(payType, int_price, String.valueOf(selectedItem.shopItemId), itemId, productId, String.valueOf(tick), chargeResponse.paySource);
            getView().executeAction(payUrl);
        }
    }

    //显示最终支付金额提示，带优惠或者代金券扣减信息
    @Override
    public void showConfirmDialog() {
        // Hands the view the current item and ticket as they stand, with no recomputation here.
        getView().showPayConfirm(selectedItem, selectedTicket);
    }

}
