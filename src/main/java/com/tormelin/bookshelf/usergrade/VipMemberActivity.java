/*
 * Shows the VIP centre as a passive MVP view. onCreate wires the tabs, the pay button and the back
 * button to the presenter and asks it to loadData. The presenter then calls the show methods back
 * to fill the header, the three row lists and the tab selection. Each list is rebuilt from scratch
 * on every call, and each clickable row reports its item or index to the presenter, which decides
 * what becomes selected. Activity results are forwarded to the presenter too.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.h.VipContract;
import com.tormelin.mvp.h.VipPresenterImpl;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP member centre (40071): the user's VIP state, a first tab with the pay ways and member
 * options and a pay button, and a second tab with the VIP privileges.
 */
public class VipMemberActivity extends BaseMvpActivity<VipContract.VipPresenter> implements VipContract.VipView {

    /**
     * One VIP product group that can be bought.
     */
    public static class MemberItem {
        public int id;
        /**
         * Drawable resource drawn left of the member row; 0 leaves no icon.
         */
        public int iconRes;
        public String label;
        /**
         * Drawn as the row's selected state; the presenter sets this flag and the view only
         * reflects it.
         */
        public boolean selected;
    }

    private UserHeadView headView;
    private TextView nameView;
    private TextView subTitleView;
    /**
     * tabViews and tabPanels are parallel arrays indexed by tab number, 0 for the first tab and 1
     * for the second; showSelectedIndex relies on their equal length.
     */
    private TextView[] tabViews;
    private View[] tabPanels;
    private LinearLayout moneyList;
    private LinearLayout memberList;
    private LinearLayout privilegeList;

    /**
     * When ActivityUtils.getActivity finds an Activity, the screen starts for a result. Otherwise
     * it needs FLAG_ACTIVITY_NEW_TASK, the request code is unused and no result comes back.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, VipMemberActivity.class);
        Activity activity = ActivityUtils.getActivity(context);
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected VipContract.VipPresenter createPresenter() {
        return new VipPresenterImpl(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_member);
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.vip_recharge));
        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView = (UserHeadView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        subTitleView = (TextView) findViewById(R.id.sub_title);
        tabViews = new TextView[]{(TextView) findViewById(R.id.tab_first), (TextView) findViewById(R.id.tab_second)};
        tabPanels = new View[]{findViewById(R.id.panel_first), findViewById(R.id.panel_second)};
        moneyList = (LinearLayout) findViewById(R.id.money_list);
        memberList = (LinearLayout) findViewById(R.id.member_list);
        privilegeList = (LinearLayout) findViewById(R.id.privilege_list);
        tabViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().selectFirstTab();
            }
        });
        tabViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().selectSecondTab();
            }
        });
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().onPayClick();
            }
        });
        // Loading starts only after every view is found and every listener set, because the
        // presenter's callbacks write into these fields.
        getPresenter().loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The presenter receives every activity result, whatever the request code.
        getPresenter().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showRechargeInfo(ProtocolData.Response_40071 response) {
        headView.setHeadUrl(response.headImgUrl);
        headView.setVip(response.isVip, response.headFrameUrl);
        nameView.setText(response.userName);
        subTitleView.setText(response.subTitle);
        showMoneyItems(response.listMoney);
        showPrivileges(response.vipPrivileges);
    }

    @Override
    public void showSelectedIndex(int selectedIndex) {
        // For example, selectedIndex 1 marks the second tab selected, shows panel_second and sets
        // panel_first to GONE; an index outside 0..1 hides both panels.
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == selectedIndex);
            tabPanels[i].setVisibility(i == selectedIndex ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showPrivileges(List<ProtocolData.Privilege> result) {
        // Old rows are removed before the null check, so a null list leaves the section empty
        // rather than stale.
        privilegeList.removeAllViews();
        if (result == null)
            return;
        for (ProtocolData.Privilege privilege : result) {
            // Privilege rows get no click listener; title and subtitle are stacked on two lines.
            privilegeList.addView(row(privilege.title + "\n" + privilege.subTitle, false, null));
        }
    }

    @Override
    public void showMoneyItems(ArrayList<ProtocolData.MoneyItem> listMoney) {
        moneyList.removeAllViews();
        if (listMoney == null)
            return;
        for (final ProtocolData.MoneyItem item : listMoney) {
            // Row text is leftWord, money and midWord joined by spaces. A row starts selected when
            // isChoose equals 1, and a click passes the item itself, not its index.
            moneyList.addView(row(item.leftWord + " " + item.money + " " + item.midWord, item.isChoose == 1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onMoneySelected(item);
                }
            }));
        }
    }

    @Override
    public void showVipMembers(List<MemberItem> vipMembers) {
        memberList.removeAllViews();
        if (vipMembers == null)
            return;
        for (int i = 0; i < vipMembers.size(); i++) {
            // Copied into a final local so each anonymous listener reports its own position.
            final int index = i;
            MemberItem item = vipMembers.get(i);
            TextView view = row(item.label, item.selected, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onMemberSelected(index);
                }
            });
            view.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
            memberList.addView(view);
        }
    }

    private TextView row(String text, boolean selected, View.OnClickListener listener) {
        // Inflated with a null parent, so the row root's layout attributes are dropped and the
        // list's default params apply on addView. The row layout's root must be a TextView or the
        // cast fails.
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.vip_member_row, null);
        view.setText(text);
        view.setSelected(selected);
        view.setOnClickListener(listener);
        return view;
    }
}
