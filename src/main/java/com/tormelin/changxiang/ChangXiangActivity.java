/*
 * Shows the VIP page: a vertical pager of membership cards above a reward task, an icon grid, a
 * VIP category grid, a banner, a book grid and a bottom open button that fades in on scroll.
 * onCreate sets the layout, which makes the framework call onContentChanged to look up the views,
 * and then initView wires the adapters and listeners. showTaskInfo receives the page data, builds
 * one or two cards and binds every section; selecting another card rebinds the task, icons and
 * bottom button from that card's svipStatus. Open buttons ask the presenter to claim an upgrade,
 * and showClaimResult turns a claim response into a charge dialog.
 */
package com.tormelin.changxiang;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changxiang.vip.VipBookAdapter;
import com.tormelin.changxiang.vip.VipCateAdapter;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.PayPolicyPanel;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.RequestPayNdAction;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 畅想Vip
 */
public class ChangXiangActivity extends BaseMvpActivity<VipPresenter> implements VipView, View.OnClickListener {
    public static final int REQUEST_CODE = 654;
    NavigationBar navigationBar;
    TextView taskTitle;
    TextView taskSubTitle;
    View taskPanel;
    ExpandableHeightGridView iconGrid;
    IconTextAdapter iconAdapter;
    TextView vipTitle;
    TextView vipMoreButton;
    ExpandableHeightGridView vipCardGrid;
    VipCateAdapter vipCardAdapter;
    RoundedImageView bannerImage;
    TextView bookTitle;
    TextView bookMoreButton;
    View bookPanel;
    ExpandableHeightGridView bookGrid;
    VipBookAdapter bookAdapter;
    NestedScrollView scrollView;
    /**
     * Last response from showTaskInfo, kept so onPageSelected can rebind sections for the newly
     * selected card; while it is null, changing cards rebinds nothing.
     */
    private ProtocolData.Response_33001 pageData;
    ViewPager2 cardPager;
    private CardPageAdapter2 cardAdapter;
    /**
     * Source id handed to the charge dialog; the bottom open button sets it to 40030400 before
     * claiming, while the card button path leaves it as it is.
     */
    private int payPosition;
    /**
     * Used as the card pager's offscreen page limit, so neighbouring cards stay created and the
     * transformer can place them.
     */
    private final int maxPages = 3;
    private TextView bottomOpenButton;
    /**
     * Scroll distance after which the bottom button starts to fade in, and also the length of that
     * fade.
     */
    private int scrollThreshold = AppUtils.getFrameDpInt(140);

    private void initView() {
        new PayPolicyPanel(findViewById(R.id.vip_agreement)).bindPolicies(this);
        taskPanel.setOnClickListener(this);
        vipMoreButton.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
        bookMoreButton.setOnClickListener(this);
        bottomOpenButton.setOnClickListener(this);
        // The bottom button starts hidden and disabled; the scroll listener bound in showTaskInfo
        // reveals it.
        bottomOpenButton.setAlpha(0);
        bottomOpenButton.setEnabled(false);


        iconAdapter = new IconTextAdapter(this);
        iconGrid.setAdapter(iconAdapter);
        iconGrid.setExpanded(true);

        vipCardAdapter = new VipCateAdapter(this);
        vipCardGrid.setNumColumns(2);
        vipCardGrid.setAdapter(vipCardAdapter);
        vipCardGrid.setTouchable(true);
        vipCardGrid.setExpanded(true);
        vipCardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked category comes from the item view's tag; anything other than a
                // VipCate is ignored apart from tracking.
                Object obj = view.getTag(R.id.style_click_wrap_data);
                if (obj instanceof ProtocolData.VipCate) {
                    ProtocolData.VipCate item = (ProtocolData.VipCate) obj;
                    executeNdAction(item.url);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        bookAdapter = new VipBookAdapter(this);
        bookGrid.setNumColumns(3);
        bookGrid.setAdapter(bookAdapter);
        bookGrid.setTouchable(true);
        bookGrid.setExpanded(true);
        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same lookup as the category grid, here expecting a VipBookItem.
                Object obj = view.getTag(R.id.style_click_wrap_data);
                if (obj instanceof ProtocolData.VipBookItem) {
                    ProtocolData.VipBookItem item = (ProtocolData.VipBookItem) obj;
                    executeNdAction(item.url);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        cardAdapter = new CardPageAdapter2(this);
        cardAdapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When AppUtils.isFrameEnabled rejects this view's hash with 1000, the click is
                // tracked but otherwise dropped; onClick below does the same with 1500.
                if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // The user info was tagged on the button in CardPageAdapter2's bindData; a
                // non-empty action string on it is run instead of claiming through the presenter.
                ProtocolData.UserInfo1 userInfo = (ProtocolData.UserInfo1) v.getTag(R.id.style_click_wrap_data);
                if (!StringUtil.isEmpty(userInfo.showVipNdaction)){
                    executeNdAction(userInfo.showVipNdaction);
                }else {
                    getPresenter().claimVipUpgrade(userInfo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cardAdapter.setUnlimited(true);
        cardPager.setAdapter(cardAdapter);
        // Same size rule as the cards: screen width less getFrameDpInt(13) per side, height kept
        // to vip_bg's aspect ratio, e.g. 1002 wide with a 690×300 drawable gives 435; it is set
        // before any data arrives, so every holder gets it.
        int width = AppUtils.getScreenSizeCached()[0] - AppUtils.getFrameDpInt(13) * 2;
        Drawable vipDrawable = ResourceUtil.getDrawable4(R.drawable.vip_bg);
        int height = width * vipDrawable.getIntrinsicHeight() / vipDrawable.getIntrinsicWidth();
        cardAdapter.setCardHeight(height);
        cardPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        cardPager.setOffscreenPageLimit(maxPages);
        cardPager.setPageTransformer(cardAdapter);

        cardPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A null item leaves the sections as they are.
                UserVipInfo userVipInfo = cardAdapter.getItem(position);

                if (userVipInfo != null) {
                    if (pageData != null) {
                        // svipStatus 0 makes the three sections use the VIP variants of the page
                        // data, any other value the ordinary ones.
                        bindRewardTask(pageData, userVipInfo.svipStatus);
                        bindIcons(pageData, userVipInfo.svipStatus);
                        bindVipUser(pageData, userVipInfo.svipStatus);
                    }
                }
            }
        });
    }

    /**
     * Called again with each response, replacing the previous listener so it always sees the
     * latest data.
     */
    private void bindScrollListener(final ProtocolData.Response_33001 response) {
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(response == null) return;
                int innerHeight = 0;
                try {
                    // If the content height can't be read it stays 0, so the end-of-content test
                    // below passes and the button is shown fully.
                    innerHeight = v.getChildAt(0).getHeight();
                }catch (Exception e){
                    e.printStackTrace();
                }
                int viewHeight = v.getHeight();
                // Reaching the end of the content is checked first, so a short page shows the
                // button fully even before the threshold.
                if (scrollY + viewHeight >= innerHeight) {
                    //锁定btn
                    bottomOpenButton.setAlpha(1);
                    bottomOpenButton.setEnabled(true);
                } else if (scrollY > scrollThreshold) {
                    // Linear fade over one more threshold length: with a threshold of 420, scrollY
                    // 630 gives (630-420)/420 = 0.5 and 840 gives 1.
                    float alpha = (float) (scrollY - scrollThreshold) / scrollThreshold;
                    bottomOpenButton.setAlpha(alpha);
                    bottomOpenButton.setEnabled(true);
                } else {
                    bottomOpenButton.setAlpha(0);
                    bottomOpenButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * currentPos 0 selects the VIP icon list, any other value the ordinary one.
     */
    private void bindIcons(ProtocolData.Response_33001 response, int currentPos) {
        ArrayList<ProtocolData.IconTextItem> itemList = null;
        if (currentPos == 0) {
            itemList = response.iconVipTextItems;
        } else {
            itemList = response.iconTextItems;
        }
        iconAdapter.setDataArray(itemList);
        // Columns follow the item count up to three: 2 items give 2 columns, 5 items give 3, and a
        // null list also gives 3.
        iconGrid.setNumColumns(itemList != null && itemList.size() <= 3 ? itemList.size() : 3);
    }

    private void bindRewardTask(ProtocolData.Response_33001 response, int currentPos) {
        ProtocolData.VipRewardTask task = null;
        if (currentPos == 0) {
            task = response.rewardTaskVip;
        } else {
            task = response.rewardTask;
        }
        taskPanel.setVisibility(task == null ? View.GONE : View.VISIBLE);
        if (task != null) {
            // A non-empty _title is shown as is; otherwise title is run through ContentFormatter.
            if (TextUtils.isEmpty(task._title)) {
                taskTitle.setText(ContentFormatter.format(task.title));
            } else {
                taskTitle.setText(task._title);
            }
            taskSubTitle.setText(ContentFormatter.format(task.subTitle));
        }
    }

    private void bindVipUser(ProtocolData.Response_33001 response, int currentPos) {
        ProtocolData.UserInfo1 userInfo = null;
        if (currentPos == 0) {
            userInfo = response.vipUInfo;
        } else {
            userInfo = response.uInfo;
        }
        // With no user info the bottom button keeps its earlier tag, visibility and text.
        if (userInfo != null) {
            // onClick reads this tag to know which account to claim the upgrade for.
            bottomOpenButton.setTag(R.id.style_click_wrap_data, userInfo);
            bottomOpenButton.setVisibility(userInfo.isShowVipBtn ? View.VISIBLE : View.GONE);
            bottomOpenButton.setText(userInfo.btnTitle);
        }
    }

    @Override
    public void showClaimResult(ProtocolData.Response_10301 response10301, final int vipType) {
        // Any Throwable while building or showing the dialog is printed instead of reaching the
        // caller.
        try {
            VipChargeDialog c = new VipChargeDialog(this, response10301, vipType);
            c.setSourceId(payPosition);
            c.setListener(new VipChargeDialog.PayCallback() {
                @Override
                public void onPayRequested(int feeType, String goodId, String goodName, int carrierId, String keyName, String channelId, int payType) {
                    // Turns the chosen product into a recharge url carrying the response's
                    // paySource and runs it as an action.
                    String url = RequestPayNdAction.buildRechargeUrlFull(feeType, carrierId, goodId, 0, goodName, "", keyName,
                            channelId, payType, response10301.paySource);
                    executeNdAction(url);
                }

                @Override
                public void onSuccess() {
                    // After payment the page data is reloaded, and RESULT_OK tells a caller that
                    // started this activity for a result that payment succeeded.
                    getPresenter().loadTaskInfo();
                    setResult(Activity.RESULT_OK);
                }

            });
            c.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showTaskInfo(ProtocolData.Response_33001 response) {
        this.pageData = response;
        boolean isMultiple = false;
        List<UserVipInfo> userVipInfos = new ArrayList<>();
        // With upgrade support there are two cards, the first from vipUInfo with both statuses 0
        // and the second from uInfo with both 1; otherwise only the first is built.
        if (ResourceUtil.getBoolean2(R.bool.support_vip_upgrade)) {
            UserVipInfo userVipInfo = new UserVipInfo();
            userVipInfo.userInfo = response.vipUInfo;
            userVipInfo.vipStatus = 0;
            userVipInfo.svipStatus = 0;
            userVipInfos.add(userVipInfo);
            UserVipInfo vipInfo = new UserVipInfo();
            vipInfo.userInfo = response.uInfo;
            vipInfo.vipStatus = 1;
            vipInfo.svipStatus = 1;
            userVipInfos.add(vipInfo);

            isMultiple = true;
        } else {
            UserVipInfo vipInfo = new UserVipInfo();
            vipInfo.userInfo = response.vipUInfo;
            vipInfo.vipStatus = 0;
            vipInfo.svipStatus = 0;
            userVipInfos.add(vipInfo);
            isMultiple = false;
        }
        cardAdapter.setDataArray(userVipInfos);
        // Two cards make the pager 1.2 times the card height to fit the shifted neighbour; a
        // single card gets exactly the card height, no transformer and setUnlimited(false).
        cardPager.getLayoutParams().height = (int) (cardAdapter.getCardHeight() * (isMultiple ? 1.2f : 1));
        cardPager.setPageTransformer(isMultiple ? cardAdapter : null);
        cardAdapter.setUnlimited(isMultiple);
        // Starts at getItemCount() divided by the card count plus showVipView, without animation;
        // e.g. if the adapter reported 1000 items for two cards, the pager would open at 500 +
        // showVipView.
        cardPager.setCurrentItem(cardAdapter.getItemCount() /userVipInfos.size() + response.showVipView, false);

        // showVipView follows the same convention as svipStatus: 0 picks the VIP variants.
        bindRewardTask(response, response.showVipView);
        bindIcons(response, response.showVipView);
        bindVipUser(response, response.showVipView);
        // Without cateForm the category section keeps whatever it showed before.
        if (response.cateForm != null) {
            vipTitle.setText(response.cateForm.title);
            vipMoreButton.setText(response.cateForm.moreText);
            // The plain tag holds the url that onClick runs for this button.
            vipMoreButton.setTag(response.cateForm.moreUrl);
            vipCardAdapter.setDataArray(response.cateForm.vipCates);
        }
        // A failure while setting up the banner is printed, so the book list below still gets
        // bound.
        try {

            if (response.banners != null && !response.banners.isEmpty()) {
                bannerImage.setVisibility(View.VISIBLE);
                find(R.id.banner_line).setVisibility(View.VISIBLE);
                // Only the first banner is used; its url is tagged under the banner's own id, the
                // key onClick reads it back with.
                bannerImage.setTag(bannerImage.getId(), response.banners.get(0).url);
                // Banner height keeps a 720:260 ratio over the screen width less both margins,
                // e.g. 1002 * 260 / 720 = 361.
                bannerImage.getLayoutParams().height = (getResources().getDisplayMetrics().widthPixels - AppUtils.getFrameDpInt(13) * 2) * 260 / 720;
                DrawablePulloverHolder.getPuller().pullForImageView(response.banners.get(0).imgUrl, bannerImage);
            } else {
                bannerImage.setVisibility(View.GONE);
                find(R.id.banner_line).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The book section appears only when the form exists and has a non-empty title.
        boolean hasBookList = response.bookListForm != null && !StringUtil.isEmpty(response.bookListForm.title);
        bookPanel.setVisibility(hasBookList ? View.VISIBLE : View.GONE);
        if (hasBookList) {
            bookTitle.setText(response.bookListForm.title);
            bookMoreButton.setText(response.bookListForm.moreText);
            bookMoreButton.setTag(response.bookListForm.moreUrl);
            bookAdapter.setDataArray(response.bookListForm.books);
        }
        bindScrollListener(response);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView triggers onContentChanged, which assigns the views initView uses, so
        // initView must come after it.
        setContentView(R.layout.activity_chang_xiang);
        initView();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs inside setContentView, before initView; every view field is assigned here.
        navigationBar = find(R.id.navigationBar);
        bottomOpenButton = findViewById(R.id.bottom_open);
        taskTitle = find(R.id.task_title);
        taskSubTitle = find(R.id.task_subTitle);
        taskPanel = findViewById(R.id.panel_task);
        iconGrid = findViewById(R.id.panel_icons);
        iconGrid.setExpanded(true);
        vipTitle = findViewById(R.id.vipTitle);
        vipMoreButton = findViewById(R.id.vipMore);
        vipCardGrid = findViewById(R.id.panel_vip_card);
        vipCardGrid.setExpanded(true);
        vipCardGrid.setNumColumns(2);
        bannerImage = find(R.id.banner);
        bookTitle = find(R.id.book_title);
        bookMoreButton = find(R.id.book_more);
        bookPanel = find(R.id.panel_books);
        bookGrid = find(R.id.book_vip_card);
        scrollView = find(R.id.scroll_view);
        cardPager = find(R.id.cards);
    }

    @Override
    public boolean onFlingExitExcute() {
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks that AppUtils.isFrameEnabled rejects for this view's hash with 1500 are only
        // tracked.
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1500)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.panel_task:
                getPresenter().openTaskLink();
                break;
            case R.id.btn_open:
            case R.id.bottom_open:
                // Reads the user info tagged on the button; bindVipUser sets it for the bottom
                // one.
                ProtocolData.UserInfo1 userInfo = (ProtocolData.UserInfo1) v.getTag(R.id.style_click_wrap_data);


                //补充统计
                payPosition = 40030400;
                reportTrackPositionRelative(payPosition);

                getPresenter().claimVipUpgrade(userInfo);
                break;
            case R.id.book_more:
            case R.id.vipMore:
                // Both buttons carry their target url as the plain tag, set in showTaskInfo.
                executeNdAction((String) v.getTag());
                break;
            case R.id.banner:
                // The banner's url sits under its own id; a missing or non-string tag does
                // nothing.
                Object obj = v.getTag(v.getId());
                if (obj instanceof String) {
                    executeNdAction((String) obj);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected VipPresenter createPresenter() {
        return new VipPresenterImpl(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
