/*
 * Shows the user's vouchers fetched from the server, either for browsing or for choosing one to
 * apply. launchVoucherWithRecharge picks the mode from the balance it is given and passes it in
 * extras. onCreate reads them, builds the views and adapter, then loadCoupons pulls the list. In
 * selection mode, bindCoupons puts usable vouchers first and preselects one through
 * selectBestCoupon; row clicks and the opt-out toggle change the choice, and the confirm button
 * returns it as the activity result. VoucherAdapter greys out vouchers whose spending threshold
 * exceeds the balance.
 */
package com.tormelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import changdu.android.support.v4.view.DashedLineView;
import changdu.android.support.v4.view.DashedLineView1;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 代金券列表界面
 *
 */
public class VoucherActivity extends BaseActivity {

    /** 已选择的代金券id */
    private final static String EXTRA_SELECTED_COUPON = "SELECTED_COUPON";
    /** 跳转到VoucherActivity界面时附带的状态值 */
    public final static String EXTRA_IS_VISIT = "isvisit";
    /**
     * Mode flags stored under EXTRA_IS_VISIT: VISIT is selection mode, opened for a result, and
     * NOT_VISIT is browse-only.
     */
    private final static int NOT_VISIT = -1, VISIT = 0;
    /** 跳转到VoucherActivity界面时，传过去的用户总余额 */
    public final static String EXTRA_RECHARGE = "recharge";
    /** 跳转到VoucherActivity界面时,是否不使用代金券 1 是,0 否 */
    public final static String EXTRA_NO_USER_COUPON = "nousercoupon";

    /**
     * Result extras: the chosen voucher id as a long, or -1 when the user opted out, and the
     * voucher object itself.
     */
    public final static String EXTRA_RESULT_CODE = "RESULT_CODE";
    public final static String EXTRA_RESULT_DATA = "RESULT_DATA";
    /**
     * Confirming returns RESULT_OK whether a voucher, the opt-out or nothing was chosen.
     */
    private final static int RESULT_SUCCESS = RESULT_OK;
    private final static int DEFAULT_NO_USER_COUPON = 0;

    // 不使用代金券的选择框
    private ImageView unuseImage;
    private Button confirmButton;
    private ListView bodyListView;
    private View emptyView;
    private RelativeLayout bottomLayout;
    private LinearLayout mainLayout;
    private ViewStub footerStub;

    // 从服务器获取的所有数据
    private List<CouponItem> coupons;

    VoucherAdapter adapter;

    // 传入的参数
    private int visitFlag = VISIT; // 是由哪个界面跳转过来
    private int rechargeAmount = 0; // 用户总余额
    int selectedState = 0;
    /** 已选择的代金券id */
    private long selectedCouponId;
    /**
     * 1 means the opt-out toggle starts selected.
     */
    private int noUserCoupon = DEFAULT_NO_USER_COUPON;

    /**
     * Set only to -1 or 0 here, so it works as a flag that some voucher is chosen rather than as a
     * list position; confirm sends a voucher only when it is 0.
     */
    private int selectedIndex = -1;

    public static final void launchVoucher(Activity activity, int requestCode) {

        // A negative balance selects browse mode, so the other arguments are not sent.
        launchVoucherWithRecharge(activity, requestCode, -1, 0, 0);
    }

    /**
     * 跳转到本界面
     *
     * @param activity
     * @param requestCode 请求码，如果结果子界面返回该结果，则通过此动作中的处理器来处理
     * @param recharge    >=0 以选择模式打开并返回结果，<0 仅浏览
     * @param noUserCoupon
     * @param selectedCouponId
     */
    public static final void launchVoucherWithRecharge(Activity activity,
                                                       int requestCode, int recharge, int noUserCoupon,
                                                       long selectedCouponId) {

        Intent i = new Intent(activity, VoucherActivity.class);
        // A balance of 0 still opens selection mode; only negative values mean browse, and in
        // browse mode no result comes back.
        if (recharge >= 0) {
            i.putExtra(EXTRA_IS_VISIT, VISIT);
            i.putExtra(EXTRA_RECHARGE, recharge);
            i.putExtra(EXTRA_NO_USER_COUPON, noUserCoupon);
            i.putExtra(EXTRA_SELECTED_COUPON, selectedCouponId);
            activity.startActivityForResult(i, requestCode);
        } else {
            i.putExtra(EXTRA_IS_VISIT, NOT_VISIT);
            activity.startActivity(i);
        }
    }

    /**
     * 返回金额满足并且面值最大的代金券
     *
     * @param list
     * @param amount 用户总余额
     * @return
     */
    public static CouponItem selectBestCoupon(List<CouponItem> list,
                                              int amount) {
        // Among vouchers whose threshold needCharge is at most amount, picks the one with the
        // largest face value; ties keep the earlier voucher. Example with amount 100 and (face 5,
        // need 50), (10, 80), (10, 20): the second wins, because the third's 10 is not larger.
        // Returns null for an empty list or when nothing is affordable.
        int size = list.size();
        // 当前选中的代金券
        CouponItem best = null;
        for (int i = 0; i < size; i++) {
            CouponItem item = list.get(i);
            // 余额满足使用门槛
            if (item.needCharge <= amount) {
                if (best != null) {
                    try {
                        // 通过代金券面值比较大小
                        if (Integer.valueOf(best.money) < Integer.valueOf(item.money)) {
                            best = item;
                        } else {
                            // 已选面值不小于比较对象面值，跳到下一循环
                            continue;
                        }
                    } catch (Throwable e) {
                        // 面值无法解析时通过使用门槛比较
                        if (best.needCharge >= item.needCharge) {
                            // Reached only when a face value does not parse as an integer. The
                            // newer voucher replaces best only if its threshold is strictly
                            // higher; equal thresholds keep the earlier one.
                            continue;
                        }
                    }
                }
                // 被比较对象赋值，继续循环。
                best = item;
            }
        }
        return best;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Needs setContentView to have run first, since every lookup below searches the inflated
        // layout.
        coupons = new ArrayList<CouponItem>();
        bodyListView = (ListView) findViewById(R.id.voucher_body_lv);
        unuseImage = (ImageView) findViewById(R.id.voucher_bottom_unuse);
        unuseImage.setImageDrawable(DrawableFactory.createSelectedSelector(
                ResourceUtil.getDrawable4(R.drawable.voucher_item_use),
                ResourceUtil.getDrawable4(R.drawable.voucher_item_unuse)));

        bottomLayout = (RelativeLayout) findViewById(R.id.voucher_bottom);
        mainLayout = (LinearLayout) findViewById(R.id.voucher_main);
        emptyView = findViewById(R.id.voucher_isempty);
        footerStub = (ViewStub) findViewById(R.id.voucher_footer);

        // The adapter keeps rechargeAmount from this moment, so onCreate has to read the extras
        // before calling initViews.
        adapter = new VoucherAdapter(this, rechargeAmount);
        bodyListView.setAdapter(adapter);

        confirmButton = (Button) findViewById(R.id.voucher_bottom_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // There are three outcomes. If opt-out is selected, the result is id -1 with an
                // empty CouponItem. If a voucher is chosen, it is the first selected adapter item.
                // Otherwise the result carries no extras. The screen finishes in every case.
                boolean sign = !unuseImage.isSelected();
                Intent intent = new Intent();
                if (sign) {
                    if (selectedIndex != -1) {
                        List<CouponItem> list = adapter.getSelectItems();
                        if (list.size() > 0) {
                            intent.putExtra(EXTRA_RESULT_CODE, list.get(0).id);
                            intent.putExtra(EXTRA_RESULT_DATA, list.get(0));
                        }
                    }
                } else {
                    intent.putExtra(EXTRA_RESULT_CODE, -1l);
                    intent.putExtra(EXTRA_RESULT_DATA, new CouponItem());
                }
                VoucherActivity.this.setResult(RESULT_SUCCESS, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 从服务器获取并加载代金券
     *
     * @param context
     */
    public void loadCoupons(Context context) {
        // The manager is bound to the main looper, and the listener below updates views directly.
        NetDataManager dataManager = new NetDataManager(Looper.getMainLooper());
        NetWriter writer = new NetWriter();
        String iniString = writer.url(50037);
        // The same request id builds the URL and is passed as the pull's id; the response is
        // parsed into Response_50037.
        dataManager.submitPullIfExpired(DataSourceType.ACT,
                50037, iniString,
                ProtocolData.Response_50037.class, null, null,
                new DataListener<ProtocolData.Response_50037>() {

                    @Override
                    public void onPulled(int whatId,
                                         ProtocolData.Response_50037 response50037, DataResult dataResult) {

                        // 存储从服务器获取的代金券信息
                        List<CouponItem> items = new ArrayList<CouponItem>();
                        // Each network ticket is copied field by field into a CouponItem; only
                        // these fields reach the screen.
                        for (ProtocolData.Response_50037_TicketItem netItem : response50037.items) {

                            CouponItem item = new CouponItem();
                            item.id = netItem.iD;
                            item.money = netItem.money;
                            item.name = netItem.name;
                            item.desc = netItem.desc;
                            item.expireTime = netItem.expireTime;
                            item.needCharge = netItem.needCharge;
                            item.endTime = netItem.endTime;
                            item.couponExtIcon = netItem.couponExtIcon;
                            item.couponRemark = netItem.couponRemark;
                            items.add(item);
                        }

                        // Replaces the earlier list; bindCoupons later reorders this same list
                        // object in place.
                        coupons = items;
                        // 没有数据显示空界面
                        if (coupons.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            // Browse mode already hides the bottom bar in onCreate, so only
                            // selection mode needs hiding here.
                            if (visitFlag != NOT_VISIT) {
                                bottomLayout.setVisibility(View.GONE);
                            }
                            // 填充使用说明的容器
                            footerStub.inflate();
                            mainLayout.setVisibility(View.GONE);
                            unuseImage.setClickable(false);
                            // With nothing to choose, the opt-out toggle is made unclickable and
                            // the chosen flag is cleared.
                            selectedIndex = -1;
                            return;
                        }

                        // Shown before binding; bindCoupons hides it again if no voucher is
                        // usable.
                        if (visitFlag != NOT_VISIT) {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }

                        // 将数据绑定到视图
                        bindCoupons(adapter, coupons, rechargeAmount, visitFlag);

                        emptyView.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);

                        // The opt-out listener is attached only once non-empty data has arrived,
                        // so before that a tap does not toggle it.
                        unuseImage
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    @SensorsDataInstrumented
                                    public void onClick(View v) {
                                        unuseImage.setSelected(!unuseImage
                                                .isSelected());
                                        // Turning opt-out on clears the selection. Turning it off
                                        // reselects the best usable voucher from the adapter's
                                        // current, reordered data, which can differ from a voucher
                                        // the caller passed in.
                                        if (unuseImage.isSelected()) {
                                            adapter.setSelectItem(null);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            adapter.setSelectItem(selectBestCoupon(adapter.getData(), rechargeAmount));
                                        }

                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    }
                                });

                    }

                    @Override
                    public void onError(int whatId, int errorCode,
                                        DataResult dataResult) {

                        // Any error hides both the list and the bottom bar and shows the same
                        // empty view as an empty result.
                        String error = "pullNdData 50037 error:" + errorCode;
                        emptyView.setVisibility(View.VISIBLE);
                        mainLayout.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onException(int whatId, int seq_id,
                                            DataResult dataResult, Throwable e) {
                        // Exceptions go to the shared helper and leave the views unchanged here.
                        DataListenerHelper.notifyException(this, whatId,
                                seq_id, dataResult, e);
                    }
                }, false);
    }

    /**
     * 填充数据并与视图绑定
     *
     * @param items
     * @param amount        用户总余额
     * @param isMinGoodsVal 跳转状态值，0时按可用性排序并自动选择
     */
    public void bindCoupons(VoucherAdapter voucherAdapter,
                            List<CouponItem> items, int amount, int isMinGoodsVal) {
        // In selection mode the list is split into usable vouchers (needCharge at most amount) and
        // unusable ones. Example with amount 30 and thresholds A 50, B 10, C 0: usable is B, C,
        // and the final order is B, C, A, each group keeping its original order.
        List<CouponItem> sign = new ArrayList<CouponItem>();
        List<CouponItem> unusualSign = new ArrayList<CouponItem>();
        if (isMinGoodsVal == VISIT) {
            for (int i = 0; i < items.size(); i++) {
                // 满足使用门槛的代金券
                if (items.get(i).needCharge <= amount) {
                    sign.add(items.get(i));
                } else {
                    unusualSign.add(items.get(i));
                }
            }
            // 获取面值最大的可用代金券
            CouponItem carid = selectBestCoupon(sign, amount);
            // 优先保留调用方传入的已选代金券
            for (CouponItem item : sign) {
                // A voucher id passed by the caller wins over the computed best, but only if that
                // voucher is usable; 0 means none was passed.
                if (selectedCouponId != 0 && item.id == selectedCouponId) {
                    carid = item;
                    break;
                }
            }
            // Removing the list from itself empties it in place, so the caller's list, here the
            // coupons field, ends up in the new order.
            items.removeAll(items);
            // 可用的代金券加入到items最前
            items.addAll(sign);
            items.addAll(unusualSign);

            voucherAdapter.setDataArray(items);
            // May be null when nothing is usable, leaving no row checked.
            voucherAdapter.setSelectItem(carid);
            // 选择框处于选中状态
            if (carid != null) {
                selectedIndex = 0;
            }
            // 没有可用的代金券时隐藏底部栏
            if (sign.size() == 0) {
                // With no usable voucher the bottom bar is hidden, so neither confirm nor opt-out
                // can be reached.
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            // Browse mode keeps the server order and selects nothing.
            voucherAdapter.setDataArray(items);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.voucher);

        // 跳转过来的时候区分是否需要返回使用过的代金券
        Intent intent = getIntent();
        // 1000 applies when the extra is absent, as in browse launches through launchVoucher.
        rechargeAmount = intent.getIntExtra(EXTRA_RECHARGE, 1000);
        // Defaults to browse mode when the extra is absent.
        visitFlag = intent.getIntExtra(EXTRA_IS_VISIT, NOT_VISIT);
        noUserCoupon = intent.getIntExtra(EXTRA_NO_USER_COUPON,
                DEFAULT_NO_USER_COUPON);
        // 0 means no preselected voucher.
        selectedCouponId = intent.getLongExtra(EXTRA_SELECTED_COUPON, 0);

        // Runs after the extras are read, because the adapter captures rechargeAmount.
        initViews();

        bodyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Picking a voucher turns the opt-out off. The list does not deliver clicks for
                // rows the adapter reports as disabled, so only usable vouchers in selection mode
                // reach here.
                unuseImage.setSelected(false);

                CouponItem selectedData = (CouponItem) parent
                        .getItemAtPosition(position);
                if (selectedData != null) {
                    //描红选中的
                    adapter.setSelectItem(selectedData);
                    selectedIndex = 0;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        loadCoupons(getApplicationContext());

        // Hidden here for browse mode; the load callbacks show it again only in selection mode.
        if (visitFlag == NOT_VISIT) {
            bottomLayout.setVisibility(View.GONE);
        }
        // bindCoupons may still preselect a voucher, but confirm reads this toggle first, so the
        // opt-out wins.
        if (noUserCoupon == 1) {
            unuseImage.setSelected(true);
        }
    }

    /**
     * 代金券数据适配器
     *
     */
    public class VoucherAdapter extends
            ViewHolderAdapter<CouponItem, VoucherAdapter.VoucherItemViewHolder> {

        private Context context;

        /**
         * Balance fixed at construction; rows are judged against it rather than against the
         * activity field.
         */
        private int userCharge;

        public VoucherAdapter(Context context, int userCharge) {
            super(context);
            this.context = context;
            this.userCharge = userCharge;
        }

        @Override
        protected VoucherItemViewHolder createViewHolder(ViewGroup parent,
                                                         int viewType) {
            View view = inflateView(R.layout.voucher_lv_item);
            return new VoucherItemViewHolder(this, view);
        }

        @Override
        public boolean isEnabled(int position) {
            // A row is enabled only in selection mode and only when the balance covers its
            // threshold. With a balance of 100, a voucher needing 120 is disabled and one needing
            // 100 is enabled.
            if (userCharge >= ((CouponItem) getItem(position)).needCharge) {
                if (visitFlag != NOT_VISIT) {
                    return super.isEnabled(position);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Holds one row's views, looked up once when the row is inflated.
         */
        private class VoucherItemViewHolder extends
                ViewHolderAdapter.ViewHolder<CouponItem> {
            TextView yuanText;
            TextView priceText;
            TextView typeText;
            TextView detailText;
            TextView validityText;
            ImageView checkedImage;
            ImageView backgroundImage;
            DashedLineView normalDashLine;
            DashedLineView1 unusefulDashLine;

            private ViewHolderAdapter mAdapter;

            public VoucherItemViewHolder(ViewHolderAdapter adapter, View view) {
                super(view);
                this.mAdapter = adapter;

                this.yuanText = (TextView) view.findViewById(R.id.voucher_item_yuan);
                this.priceText = (TextView) view.findViewById(R.id.voucher_item_price);
                this.typeText = (TextView) view.findViewById(R.id.voucher_item_type);
                this.detailText = (TextView) view.findViewById(R.id.voucher_item_detail);
                this.validityText = (TextView) view
                        .findViewById(R.id.voucher_item_validity);
                this.checkedImage = (ImageView) view
                        .findViewById(R.id.voucher_item_ischecked);
                this.backgroundImage = (ImageView)view.findViewById(R.id.voucher_bg_bottom);
                this.normalDashLine = (DashedLineView) view
                        .findViewById(R.id.voucher_item_dashline_normal);
                this.unusefulDashLine = (DashedLineView1) view
                        .findViewById(R.id.voucher_item_dashline_unuseful);
            }

            private int priceTextSize(CouponItem item) {
                int textSize = 35;
                if (item == null) {
                    return textSize;
                } else {
                    String price = String.valueOf(item.money);
                    int priceLength = price.length();
                    if (priceLength > 4) {
                        textSize = 20;
                    } else if (priceLength > 3) {
                        textSize = 28;
                    }
                }
                return textSize;
            }

            // 绑定数据
            @Override
            protected void bindData(CouponItem data) {
                // 填充数据
                priceText.setText(data.money);
                typeText.setText(data.name);
                detailText.setText(data.desc);
                validityText.setText(data.expireTime);

                // 判断是否选中该项
                if (userCharge < data.needCharge && visitFlag == VISIT) {
                    // Unusable vouchers in selection mode get the greyed style and no check mark.
                    // In browse mode every row takes the normal style, whatever its threshold.
                    checkedImage.setVisibility(View.INVISIBLE);
                    backgroundImage.setBackgroundResource(R.drawable.voucher_item_bottom_unuseful);
                    yuanText.setTextColor(context.getResources().getColor(R.color.voucher_text_unuseful));
                    priceText.setTextColor(context.getResources().getColor(R.color.voucher_text_unuseful));
                    typeText.setTextColor(context.getResources().getColor(R.color.voucher_text_unuseful));
                    detailText.setTextColor(context.getResources().getColor(R.color.voucher_text_unuseful));
                    validityText.setTextColor(context.getResources().getColor(R.color.voucher_text_unuseful));
                    normalDashLine.setVisibility(View.GONE);
                    unusefulDashLine.setVisibility(View.VISIBLE);
                } else {
                    // The check mark follows the adapter's current selection.
                    checkedImage.setVisibility(this.mAdapter
                            .isSelected(data) ? View.VISIBLE : View.INVISIBLE);
                    backgroundImage.setBackgroundResource(R.drawable.voucher_item_bottom_normal);
                    yuanText.setTextColor(context.getResources().getColor(R.color.voucher_text_red));
                    priceText.setTextColor(context.getResources().getColor(R.color.voucher_text_red));
                    typeText.setTextColor(context.getResources().getColor(R.color.voucher_text_red));
                    detailText.setTextColor(context.getResources().getColor(R.color.voucher_text_gray));
                    validityText.setTextColor(context.getResources().getColor(R.color.voucher_text_gray));
                    normalDashLine.setVisibility(View.VISIBLE);
                    unusefulDashLine.setVisibility(View.GONE);
                }
            }
        }
    }

}
