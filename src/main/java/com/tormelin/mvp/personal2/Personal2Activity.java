/*
 * Shows the personal center page: profile header, coin and gift counts, a VIP card, three fixed
 * menu tabs, a list of further navigation entries and one banner. onCreate binds the views, styles
 * them, registers for user info updates and asks the presenter to load. The loaded data is shown
 * through showPersonalData, and each user info update refreshes the counts and loads again. Clicks
 * are routed by view id in onClick to small open helpers, while the menu entries, banner and VIP
 * button carry action strings in view tags that go to executeNdAction.
 */
package com.tormelin.mvp.personal2;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.ReportSender.ReportBuilder;
import com.tormelin.bookshelf.usergrade.ExpLevelView;
import com.tormelin.bookshelf.usergrade.GiftMoneyDetailsActivity;
import com.tormelin.bookshelf.usergrade.MailBindingActivity;
import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.bookshelf.usergrade.PhoneBindingActivity;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.ImageDensity;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.database.DatabaseManager;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoListener;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.Markers.TypeMarker;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.setting.SettingAll;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.MetaDetailActivity;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

@TypeMarker
public class Personal2Activity extends BaseMvpActivity<Personal2Contract.PersonalPresenter> implements Personal2Contract.PersonalView, View.OnClickListener, UserInfoListener {

    private TextView rechargeTipView;
    private TextView messageCountView;
    private UserHeadView headView;

    private TextView weekReadTimeView;
    private TextView vipLevelText;
    private ExpLevelView expLevelView;
    private View userLevelGroup;
    private TextView userNameView;
    private ImageView vipIconView;
    private TextView coinCountView;
    private TextView freeCoinsTitleView;
    private TextView giftCountView;
    private View vipGroup;
    private TextView vipTitleView;
    private TextView vipSubTitleView;
    private TextView vipGoButton;
    private View menuGroup;
    private RoundedImageView bannerView;

    private RecyclerView menuList;

    MenuTab[] menuTabs;

    MenuAdapter menuAdapter;

    View phoneBindGroup;
    View emailBindGroup;

    private void initView() {
        // When the navigation bar needs a top inset, the group is resized in a posted task so its
        // measured height is known. The height grows by the inset and the same amount becomes top
        // padding, so 120 measured with an inset of 40 gives height 160 and padding 40.
        int paddingTop = SmartBarUtils.getNavigationBarPaddingTop(this);
        if (paddingTop > 0) {
            final int finalPaddingTop = paddingTop;
            find(R.id.top_bar_group).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int height = find(R.id.top_bar_group).getMeasuredHeight();
                        find(R.id.top_bar_group).getLayoutParams().height = height + finalPaddingTop;
                        find(R.id.top_bar_group).setPadding(0, finalPaddingTop, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        headView.setVipFrameResource(R.drawable.header_frame_normal);
        setupCountBackgrounds();

        menuAdapter = new MenuAdapter(this);
        // Runs the action of a list item whose view carries a navigation entry under
        // R.id.style_click_wrap_data; clicks without such a tag are only tracked.
        menuAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v.getTag(R.id.style_click_wrap_data) instanceof ProtocolData.Response_1204_Navigation) {
                    executeNdAction(((ProtocolData.Response_1204_Navigation) v.getTag(R.id.style_click_wrap_data)).ndAction);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        menuList.setAdapter(menuAdapter);
        // Items created by this layout manager default to full width and content height instead of
        // wrapping in both directions.
        menuList.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * Must run before initView, which uses headView, rechargeTipView, messageCountView and
     * menuList found here.
     */
    private void bindViews() {
        phoneBindGroup = find(R.id.bind_phone_gift_group);
        emailBindGroup = find(R.id.bind_email_gift_group);
        bannerView = (RoundedImageView) find(R.id.banner_view);
        menuGroup = find(R.id.menu_group);
        weekReadTimeView = (TextView) find(R.id.week_read_time_tv);
        vipLevelText = (TextView) find(R.id.vip_title_tv);
        expLevelView = (ExpLevelView) find(R.id.exp_level_view);
        userLevelGroup = find(R.id.user_level_group);
        userNameView = (TextView) find(R.id.user_name);
        vipIconView = (ImageView) find(R.id.vip_icon);
        coinCountView = (TextView) find(R.id.coin_tv);
        freeCoinsTitleView = (TextView) find(R.id.title_free_coins);
        freeCoinsTitleView.setText(ResourceUtil.getString(R.string.free_coins) + " >");
        giftCountView = (TextView) find(R.id.gift_tv);
        vipGroup = find(R.id.vip_group);
        vipTitleView = (TextView) find(R.id.vip_title);
        vipSubTitleView = (TextView) find(R.id.vip_sub_title);
        vipGoButton = (TextView) find(R.id.vip_go_tv);
        // Tab i receives navigation entry i in showPersonalData, so the order here is the display
        // order.
        menuTabs = new MenuTab[]{new MenuTab(find(R.id.menu_tab1)), new MenuTab(find(R.id.menu_tab2)), new MenuTab(find(R.id.menu_tab3))};
        headView = (UserHeadView) find(R.id.header);
        rechargeTipView = (TextView) find(R.id.recharge_dis);
        messageCountView = (TextView) find(R.id.message_count);

        find(R.id.message_group).setOnClickListener(this);
        find(R.id.setting_img).setOnClickListener(this);
        find(R.id.personal_info_click).setOnClickListener(this);
        find(R.id.to_gift_detail_group).setOnClickListener(this);
        find(R.id.go_recharge).setOnClickListener(this);
        find(R.id.vip_go_tv).setOnClickListener(this);
        bannerView.setOnClickListener(this);
        phoneBindGroup.setOnClickListener(this);
        emailBindGroup.setOnClickListener(this);
        menuList = (RecyclerView) find(R.id.menu_list);
        // Shared by the three tabs. The plain tag holds the entry's action string set by
        // MenuTab.bind, so that action runs first. Then the entry's red dot flag is cleared and
        // the tab is rebound, so the dot disappears at once; a later rebind from a new response
        // applies whatever flag that response carries.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (v.getTag() instanceof String) {
                    executeNdAction((String) v.getTag());
                }
                if (v.getTag(MenuTab.tagKeyNavigation) instanceof ProtocolData.Response_1204_Navigation && v.getTag(MenuTab.tagKeyHolder) instanceof MenuTab) {
                    MenuTab menuTab = (MenuTab) v.getTag(MenuTab.tagKeyHolder);
                    ProtocolData.Response_1204_Navigation navigation = (ProtocolData.Response_1204_Navigation) v.getTag(MenuTab.tagKeyNavigation);
                    navigation.isShowRed = 0; // 标记已点击
                    menuTab.bind(navigation);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        for (MenuTab menuTab : menuTabs) {
            menuTab.root.setOnClickListener(listener);
        }
    }

    private void refreshMessageCount() {
        MessageMetaDBHelper messageDb = DatabaseManager.getMessageDbHelper();
        if (messageDb != null) {
            // The badge is capped at 99, so 150 unread shows 99, and zero hides it. With no
            // database helper the badge is left untouched.
            int noReadCount = messageDb.countNoRead();
            if (noReadCount > 0) {
                noReadCount = Math.min(noReadCount, 99);
                messageCountView.setText(String.valueOf(noReadCount));
                messageCountView.setVisibility(View.VISIBLE);
            } else {
                messageCountView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty action stored under BIND_EMAIL_ACTION replaces the built-in screen. Otherwise
     * the mail binding screen opens under request code 10001, with the current email when a
     * session exists.
     */
    private void openEmailBinding() {
        String action = MmkvHelper.getDefault().getString("BIND_EMAIL_ACTION", "");
        if (!StringUtil.isEmpty(action)) {
            executeNdAction(action);
        } else {
            Intent intent = new Intent(getActivity(), MailBindingActivity.class);
            UserSession2 userData = UserSession.getUser();
            if (userData != null) {
                intent.putExtra("eMail", userData.getEMail());
            }
            startActivityForResult(intent, 10001);
        }
    }

    /**
     * Does nothing without a user session; otherwise it passes the account and phone to the
     * binding screen under request code 372.
     */
    private void openPhoneBinding() {
        UserSession2 user = UserSession.getUser();
        if (user != null) {
            Intent intent = new Intent(getActivity(),
                    PhoneBindingActivity.class);
            intent.putExtra("account", user.getAccount());
            intent.putExtra("phone", user.getPhone());
            startActivityForResult(intent,
                    372);
        }
    }

    /**
     * Follows the same pattern as email binding: an action stored under FREE_COIN_ACTION wins,
     * otherwise the gift money details screen opens.
     */
    private void openFreeCoins() {
        String action = MmkvHelper.getDefault().getString("FREE_COIN_ACTION", "");
        if (!StringUtil.isEmpty(action)) {
            executeNdAction(action);
        } else {
            // 跳转赚取更多金币
            Intent intent = new Intent(
                    getActivity(), GiftMoneyDetailsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Guests are sent to login. Logged-in users get the message center, described by an entry with
     * code Message, the localized title and the user's head image URL trimmed by cleanIconUrl.
     */
    private void openMessageCenter() {
        if (!UserSession.isLoggedIn()) {
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
        } else {
            Intent secondEntrance = new Intent(getActivity(), MetaDetailActivity.class);
            UserSession2 user = UserSession.getUser();
            MetaDetailHelper.Entry data = new MetaDetailHelper.Entry();
            data.templet = MetaDetailHelper.Entry.Templet.auto;
            data.code = "Message";
            data.title = ResourceUtil.getString(R.string.userCenter_message);
            data.iconResURL = cleanIconUrl(user.getUserHeadImg());
            secondEntrance.putExtra("meta_data", data);
            secondEntrance.putExtra("isFriendModule", true);
            startActivity(secondEntrance);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingAll.class);
        startActivity(intent);
    }

    /**
     * Reports the click with track id 40010200 and saves it as the temporary track path before
     * opening the profile editor.
     */
    private void openPersonalInfo() {
        long trackId = 40010200L;
        AnalyticsReporter.reportClickPositionTime(trackId);
        saveTempTrackPath(trackId);
        PersonalEditActivity.start(this);
    }

    /**
     * Cuts the URL at the first comma after the first question mark. For a/b.jpg?w=1,h=2 the mark
     * is at 7 and the comma at 11, giving a/b.jpg?w=1. The URL comes back unchanged when it has no
     * question mark, has it at index 0, or has no comma after it. Null and empty values are also
     * returned as they are.
     */
    private String cleanIconUrl(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            int indexOfMark = iconUrl.indexOf("?");
            int comma = iconUrl.indexOf(",", indexOfMark);
            if (indexOfMark > 0 && comma > 0) {
                iconUrl = iconUrl.substring(0, comma);
            }
        }
        return iconUrl;
    }

    /**
     * The recharge tip gets a left-to-right blue gradient with 6dp on the first six radius values
     * and 0 on the last pair, so one corner stays square. The unread badge gets a red fill rounded
     * 5dp on all four corners.
     */
    private void setupCountBackgrounds() {
        GradientDrawable rechargeTipBackground = DrawableFactory.createGradientDrawableStroked(this, new int[]{
                Color.parseColor("#6e7ce6"),
                Color.parseColor("#67a0f7"),
        }, GradientDrawable.Orientation.LEFT_RIGHT, 0, Color.TRANSPARENT, 0);
        DrawableFactory.applyCornerRadii(rechargeTipBackground, new float[]{
                AppUtils.getFrameDpInt(6.0f),
                AppUtils.getFrameDpInt(6.0f),
                AppUtils.getFrameDpInt(6.0f),
                AppUtils.getFrameDpInt(6.0f),
                AppUtils.getFrameDpInt(6.0f),
                AppUtils.getFrameDpInt(6.0f),
                0,
                0,
        });
        rechargeTipView.setBackground(rechargeTipBackground);

        GradientDrawable messageCountBackground = DrawableFactory.createCornerRadiiDrawable(this, Color.parseColor("#ff5959"), 0, 0, new float[]{
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
                AppUtils.getFrameDpInt(5.0f),
        });
        messageCountView.setBackground(messageCountBackground);
    }

    /**
     * Splits the value by 60 into quotient and remainder and fills them, in that order, into
     * msg_read_time; 135 gives 2 and 15.
     */
    private void showReadTime(long time) {
        int minutes = (int) (time / 60);
        int seconds = (int) (time % 60);
        weekReadTimeView.setText(String.format(getResources().getString(R.string.msg_read_time), minutes, seconds));
    }

    /**
     * Called through UserInfoManager while registered, which is from onCreate until onDestroy. The
     * counts come from the stored session first, and then the presenter is asked to load the page
     * again.
     */
    @Override
    public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse response) {
        UserSession2 userData = UserSession.getUser();
        if (userData != null && coinCountView != null) {
            coinCountView.setText(String.valueOf(userData.getMoney()));
            giftCountView.setText(String.valueOf(userData.getGiftMoney()));
        }
        getPresenter().loadData();
    }

    @Override
    public void onUserInfoError() {
    }

    @Override
    public void showBanner(ProtocolData.Response_1204_Banners data) {
        boolean show = data != null && !StringUtil.isEmpty(data.img);
        bannerView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            DrawablePulloverHolder.getPuller().pullForImageView(data.img, bannerView);
            bannerView.setTag(data);
        }
    }

    @Override
    public void showPersonalData(ProtocolData.Response_1204 response) {
        // The whole block is skipped when userInfo is null, leaving the previous values on screen.
        if (response.userInfo != null) {
            ProtocolData.Response_1204_UserInfo userInfo = response.userInfo;
            headView.setHeadUrl(userInfo.headImg);
            // The frame from the server is applied first; an empty frame URL falls back to the
            // default frame resource.
            headView.setVip(true, userInfo.headFrameUrl);
            if (TextUtils.isEmpty(userInfo.headFrameUrl)) {
                headView.setVipFrameResource(R.drawable.header_frame_normal);
            }
            userNameView.setText(userInfo.nick);
            // The text is set even while hidden, so a level of 0 still writes VIP0 into an
            // invisible view.
            vipLevelText.setVisibility(userInfo.vipLv > 0 ? View.VISIBLE : View.GONE);
            vipLevelText.setText("VIP" + userInfo.vipLv);
            expLevelView.setExpImgString(userInfo.expImg);
            // The level group is hidden only when there is neither an experience image nor a VIP
            // level. Otherwise it is shown again.
            userLevelGroup.setVisibility(TextUtils.isEmpty(userInfo.expImg) && userInfo.vipLv < 1 ? View.GONE : View.VISIBLE);
            // 用户金币
            coinCountView.setText(String.valueOf(userInfo.coinsNum));
            // 限免金币
            giftCountView.setText(String.valueOf(userInfo.freeCoinsNum));

            rechargeTipView.setText(userInfo.tip);
            rechargeTipView.setVisibility(TextUtils.isEmpty(userInfo.tip) ? View.GONE : View.VISIBLE);

            emailBindGroup.setVisibility(userInfo.isShowEmailBound ? View.VISIBLE : View.GONE);
            phoneBindGroup.setVisibility(userInfo.isShowPhoneBound ? View.VISIBLE : View.GONE);

            // weekReadTime is divided by 60 here and again inside showReadTime, so 8100 becomes
            // 135 and is shown as 2 and 15.
            long time = userInfo.weekReadTime / 60;
            showReadTime(time);
        }

        // The VIP card appears only when cardInfo is present. Its button keeps the card's action
        // under R.id.style_click_wrap_data, where onClick reads it back.
        boolean has = response.cardInfo != null;
        vipGroup.setVisibility(has ? View.VISIBLE : View.GONE);
        if (has) {
            vipTitleView.setText(response.cardInfo.title);
            vipSubTitleView.setText(response.cardInfo.subTitle);
            vipGoButton.setText(response.cardInfo.btnName);
            vipGoButton.setTag(R.id.style_click_wrap_data, response.cardInfo.ndAction);

            // A non-empty expiry replaces the subtitle set above with the valid-until label, a
            // colon and the formatted date.
            if (!TextUtils.isEmpty(response.cardInfo.expireTime)) {
                String validUntil = getString(R.string.bundle_detail_valid_until);
                StringBuilder stringBuilder = new StringBuilder(validUntil).append(":").append(AppUtils.formatDate(response.cardInfo.expireTime, true));
                vipSubTitleView.setText(stringBuilder.toString());
            }
            DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(response.cardInfo.iconUrl), vipIconView);
        }

        // Tab corners follow the entry count: the first tab gets style 1, the tab at the last
        // entry index gets style 2, and the others get 0. With 3 entries the styles are 1, 0, 2.
        // With 2 entries they are 1, 2 and the third tab is hidden. With 1 entry the first tab
        // takes style 1 because isFirst is checked first, and the other two tabs hide. With 5
        // entries only the first three show, styled 1, 0, 0.
        if (response.navigation != null && !response.navigation.isEmpty()) {
            int size = response.navigation.size();
            for (int i = 0; i < menuTabs.length; i++) {
                boolean isFirst = i == 0;
                boolean isLast = i == size - 1;
                ProtocolData.Response_1204_Navigation navigation = i < size ? response.navigation.get(i) : null;
                int cornerStyle = isFirst ? 1 : isLast ? 2 : 0;
                menuTabs[i].applyCorners(navigation, cornerStyle);
            }
            menuGroup.setVisibility(View.VISIBLE);
        } else {
            menuGroup.setVisibility(View.GONE);
        }

        // Only the first banner of the response is shown; null or empty banners hide the view.
        showBanner(response.banners != null && !response.banners.isEmpty() ? response.banners.get(0) : null);

        // A null list leaves the adapter's current items in place.
        if (response.listNavigation != null) {
            menuAdapter.setDataArray(response.listNavigation);
        }
    }

    /**
     * Every click is tracked after the switch, whatever its id.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_phone_gift_group: // 绑定手机
                openPhoneBinding();
                break;
            case R.id.banner_view:
                if (v.getTag() instanceof ProtocolData.Response_1204_Banners) {
                    ProtocolData.Response_1204_Banners data = (ProtocolData.Response_1204_Banners) v.getTag();
                    // The action runs inside a try, so a failure still reaches the banner click
                    // report.
                    try {
                        executeNdAction(data.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getPresenter().reportBannerClick();
                }
                break;
            case R.id.personal_info_click:
                openPersonalInfo();
                break;
            case R.id.bind_email_gift_group:
                openEmailBinding();
                break;
            case R.id.setting_img:
                openSettings();
                break;
            case R.id.message_group:
                openMessageCenter();
                break;
            case R.id.go_recharge:
                // Reports the click with track id 40020600 and sends a Click event before handing
                // over to payIfLoggedIn.
                long trackId = 40020600;
                AnalyticsReporter.reportClickPositionTime(trackId);
                saveTempTrackPath(trackId);
                new ReportBuilder("Click").setSerial1("12010000").setField3("1").send();
                NdActionDispatcher.create(getActivity()).payIfLoggedIn();
                break;
            case R.id.vip_go_tv:
                new ReportBuilder("Click").setSerial1("12020000").setField3("1").send();
                // Reads the action stored by showPersonalData; with an empty action, nothing runs
                // beyond the report.
                String ndAction = (String) v.getTag(R.id.style_click_wrap_data);
                if (!StringUtil.isEmpty(ndAction)) {
                    executeNdAction(ndAction);
                }
                break;
            case R.id.to_gift_detail_group: // 跳转赚取更多金币
                openFreeCoins();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: setContentView must precede bindViews, and bindViews must precede
        // initView, which styles the views it found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_new_layout);
        bindViews();
        initView();
        UserInfoManager.addListener(this);
        getPresenter().loadData();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown, so no user info callback reaches this screen
        // once it is destroyed.
        UserInfoManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected Personal2Contract.PersonalPresenter createPresenter() {
        // The page's presenter is a BannerPresenter bound to this view.
        return new BannerPresenter(this);
    }

    @Override
    public boolean isNeedExcuteFlingExit() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When this screen is hosted inside a parent activity, this tab is saved as the last
        // visited page. The unread badge is recomputed on every resume, so it reflects messages
        // read elsewhere.
        if (getParent() != null) {
            MmkvHelper.getDefault().putInt("lastVisitPage", R.id.changdu_tab_personal);
        }
        refreshMessageCount();
    }
}
