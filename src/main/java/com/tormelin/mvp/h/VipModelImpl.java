/*
 * Holds the recharge response and derives from it the member list the view shows. Storing a
 * response rebuilds one member entry per product group in the pay manager's VIP category. It then
 * keeps the entries listed in the recharge-way config whose type matches the chosen money item and
 * marks the first one kept as selected. Choosing another money item moves the choose flag to it
 * and rebuilds the list the same way, and the selected member is later mapped back to its product
 * group for payment.
 */
package com.tormelin.mvp.h;

import com.tormelin.ApplicationInit;
import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.netprotocol.ProtocolData;

import app.pay.order.PayConstants;
import app.util.PayConfig;
import app.util.PayManager;

import java.util.ArrayList;
import java.util.List;

public class VipModelImpl implements VipContract.VipModel {
    private int selectedIndex = 0;
    private final String iconSuffix = "_icon";

    private List<VipMemberActivity.MemberItem> vipMembers;
    /**
     * One entry per VIP product group, with ids taken from the group's minVersion; the member
     * lists hold these same objects, so a selection flag set on a list shows here too.
     */
    private VipMemberActivity.MemberItem[] memberArray;
    private ProtocolData.Response_40071 response;

    public VipModelImpl() {
    }

    @Override
    public void setVipMembers(List<VipMemberActivity.MemberItem> vipMembers) {
        this.vipMembers = vipMembers;
    }

    @Override
    public void setResponse(ProtocolData.Response_40071 response) {
        this.response = response;
        // Order matters: the filter needs the member array built first and returns without
        // touching the list while the array is null.
        initMemberArray();
        filterVipMembers();
    }

    @Override
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public List<VipMemberActivity.MemberItem> getVipMembers() {
        return vipMembers;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ProtocolData.MoneyItem getSelectedMoney() {
        if (response != null) {
            // Returns the first item whose isChoose is 1; returns null when none is flagged or no
            // response is stored.
            for (ProtocolData.MoneyItem moneyItem : response.listMoney) {
                if (moneyItem.isChoose == 1) {
                    return moneyItem;
                }
            }
        }
        return null;
    }

    @Override
    public ProtocolData.Response_40071 getResponse() {
        return response;
    }

    @Override
    public void selectMoney(ProtocolData.MoneyItem moneyItem) {
        if (response != null) {
            for (ProtocolData.MoneyItem item : response.listMoney) {
                // Compares by reference, so only the exact object passed in becomes chosen; an
                // equal copy would leave every item unchosen.
                item.isChoose = (item == moneyItem) ? 1 : 0;
            }

            ProtocolData.VipRechargeWayCfg cfg = null;
            ArrayList<ProtocolData.VipRechargeWayCfg> cfgs = response.vipRechargeWay != null ? response.vipRechargeWay.cfgs : null;
            // When no config matches, the loop ends with cfg set to the last config, which is why
            // the type is checked again below.
            for (int i = 0; cfgs != null && i < cfgs.size(); i++) {
                cfg = cfgs.get(i);
                if (cfg.type == moneyItem.type) {
                    break;
                }
            }

            if (memberArray != null) {
                for (int m = 0; m < memberArray.length; m++) {
                    memberArray[m].selected = false;
                }
            }

            ArrayList<VipMemberActivity.MemberItem> list = new ArrayList<VipMemberActivity.MemberItem>();


            if (cfg != null && cfg.codes != null && memberArray != null && cfg.type == moneyItem.type) {
                boolean bFirst = true;// 标记第一个选中
                // Members are kept in member-array order, whereas filterVipMembers follows the
                // order of cfg.codes; a code listed twice adds the member twice.
                for (int m = 0; m < memberArray.length; m++) {
                    for (int n = 0; n < cfg.codes.size(); n++) {
                        if (memberArray[m].id == (cfg.codes.get(n))) {
                            if (bFirst) {
                                memberArray[m].selected = true;
                                bFirst = false;// 第一个选中之后就取消
                            }
                            list.add(memberArray[m]);
                        }
                    }
                }
            }


            // With no matching config the list is empty and no member is selected.
            setVipMembers(list);
        }
    }

    @Override
    public PayConfig.ProductGroup getSelectedCategory() {
        if (vipMembers != null) {
            for (int i = 0; i < vipMembers.size(); i++) {
                VipMemberActivity.MemberItem item = vipMembers.get(i);
                if (item.selected) {
                    // Member ids were taken from group.minVersion, so matching on it maps the
                    // selected member back to its product group; the first selected member with a
                    // matching group wins.
                    PayConfig.ProductCategory category = PayManager.getInstance().getProductCategory(PayConstants.VIP_CATEGORY);

                    for (int m = 0; m < category.groups.size(); m++) {
                        PayConfig.ProductGroup group = category.groups.get(m);
                        if (item.id == group.minVersion) {
                            return group;
                        }
                    }
                }
            }
        }

        return null;
    }

    public void filterVipMembers() {
        if (response == null || response.listMoney == null || response.vipRechargeWay == null || response.vipRechargeWay.cfgs == null || memberArray == null) {
            return;
        }
        // Stays -1 when no money item is chosen, which matches no config unless one has type -1,
        // and then the list ends up empty.
        int chooseType = -1;
        for (int i = 0; i < response.listMoney.size(); i++) {
            if (response.listMoney.get(i).isChoose == 1) {
                chooseType = response.listMoney.get(i).type;
                break;
            }
        }
        ArrayList<VipMemberActivity.MemberItem> list = new ArrayList<VipMemberActivity.MemberItem>();
        ArrayList<ProtocolData.VipRechargeWayCfg> cfgs = response.vipRechargeWay.cfgs;
        for (int i = 0; i < cfgs.size(); i++) {
            ProtocolData.VipRechargeWayCfg cfg = cfgs.get(i);
            if (cfg.type != chooseType) {
                continue;
            }
            boolean isFirst = true;
            for (int n = 0; n < cfg.codes.size(); n++) {
                for (int m = 0; m < memberArray.length; m++) {
                    if (memberArray[m].id == cfg.codes.get(n)) {
                        if (isFirst) {
                            memberArray[m].selected = true;
                            isFirst = false;
                        }
                        list.add(memberArray[m]);
                    }
                }
            }
            // Only the first config with the chosen type is used.
            break;
        }
        setVipMembers(list);
    }

    public void initMemberArray() {
        PayConfig.ProductCategory category = PayManager.getInstance().getProductCategory(PayConstants.VIP_CATEGORY);
        if (category == null || category.groups == null) {
            return;
        }
        // Rebuilt for every new response, so selection flags from an earlier response start again
        // at false.
        memberArray = new VipMemberActivity.MemberItem[category.groups.size()];

        for (int i = 0; i < category.groups.size(); i++) {
            PayConfig.ProductGroup group = category.groups.get(i);

            memberArray[i] = new VipMemberActivity.MemberItem();

            memberArray[i].id = group.minVersion;

            // Looks for a drawable named after the channel plus "_icon_new", then falls back to
            // the channel plus "_icon"; getIdentifier returns 0 when neither exists, and that 0 is
            // stored.
            int iconId = ApplicationInit.appContext.getResources().getIdentifier(group.channel + "_icon_new", "drawable",
                    ApplicationInit.appContext.getPackageName());
            if (iconId == 0) {
                iconId = ApplicationInit.appContext.getResources().getIdentifier(group.channel + iconSuffix, "drawable",
                        ApplicationInit.appContext.getPackageName());
            }
            memberArray[i].iconRes = iconId;

            memberArray[i].label = group.label;

            memberArray[i].selected = false;
        }

    }
}
