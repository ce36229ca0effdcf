/*
 * Shows and edits the signed-in user's account page: avatar, nickname, gender, email, phone,
 * linked social accounts, and rows that open payment, ticket, reward, device, perks and asset
 * screens. onCreate reads the starting values from intent extras into fields, then initView binds
 * every row to those fields. Whenever UserInfoManager reports a load, onUserInfoLoaded refills the
 * fields from UserSession and runs initView again. Most rows open other screens with
 * startActivityForResult, and onActivityResult writes their replies back into the same fields and
 * views. Saving compares the edited name, gender and avatar with the loaded values, then either
 * runs ProfileEditTask or finishes.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.tormelin.Analytics;
import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.integral.remark.goods.GoodsRemarkActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoListener;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.mvp.devices.DeviceActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.share.AuthCallback;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.Map;

/**
 * Serves as the click listener for every row and dialog row on the page. It is also a
 * UserInfoListener, registered in onCreate and removed in onDestroy.
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener, UserInfoListener {
    /**
     * Avatar request codes: a gallery pick and a camera capture both lead to the crop screen, and
     * the cropped bitmap comes back under REQUEST_CODE_CROP.
     */
    public static final int REQUEST_CODE_GALLERY = 11;
    public static final int REQUEST_CODE_CAMERA = 12;
    public static final int REQUEST_CODE_CROP = 13;
    /**
     * Extra keys used on three kinds of intent: the one that opens this screen, the ones it sends
     * to the edit screens, and the results those screens return.
     */
    public static final String KEY_IMG = "img";
    public static final String KEY_NAME = "name";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_ACCOUNT = "account";
    public static final String KEY_MONEY = "money";
    public static final String KEY_GIFT_MONEY = "giftMoney";
    public static final String KEY_VIP_SCORE = "vipscore";
    public static final String KEY_VIP_LV = "viplv";
    public static final String KEY_INFO_URL = "infoUrl";
    public static final String KEY_EMAIL = "eMail";
    public static final String KEY_EMAIL_BIND_STATE = "EMAIL_BIND_STATE";
    public static final String KEY_FACEBOOK = "facebook";
    /**
     * The key text ends in a space, so senders and readers must both use this constant rather than
     * retyping the string.
     */
    public static final String KEY_IS_AUTO_ACCOUNT = "isAutoAccount ";
    public static final String KEY_EXP_LV = "explv";
    public static final String KEY_USER_IMG = "userImg";
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EXP_IMG = "expImg";
    public static final String KEY_PROVINCE = "province";
    public static final String KEY_CITY = "city";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_INTRODUCE = "introduce";

    public static final String PARAM_CHANGE_ACCOUNT = "param_change_account";

    /**
     * Request codes matched by the switch in onActivityResult. Every value must differ from the
     * public codes above and from 1365, because a duplicate case label would not compile.
     */
    private static final int REQUEST_CODE_CHANGE_ACCOUNT = 1100;
    private static final int REQUEST_CODE_EDIT_NAME = 1;
    private static final int REQUEST_CODE_BIND_EMAIL = 1010;
    private static final int REQUEST_CODE_BIND_PHONE = 1011;
    private static final int REQUEST_CODE_ADDRESS = 1012;
    private static final int REQUEST_CODE_RESET_PASSWORD = 1013;
    public static final int REQUEST_CODE_PERKS = 4081;

    /**
     * Stays null until onCreateDialog first builds the photo dialog. After that, the camera and
     * gallery rows dismiss it before they launch anything.
     */
    private BaseDialog pickPhotoDialog;
    /**
     * Id of the gender dialog in onCreateDialog. It shares the value 1 with REQUEST_CODE_EDIT_NAME,
     * but dialog ids and request codes are separate spaces.
     */
    private final int genderDialogId = 1;
    private final int pickPhotoDialogId = 2;

    private final String resultStateKey = "resultState/code";
    /**
     * String-array resource whose entries become the rows of the gender dialog.
     */
    private final int genderArrayRes = R.array.gender;
    /**
     * Set only by a crop result that carried a data extra, and cleared on every reload from the
     * session. hasProfileChanged reads it to decide whether saving has anything to send.
     */
    private boolean avatarChanged = false;
    /**
     * Target size of the on-screen avatar copy, from a 46 by 46 dp request in initData.
     */
    private ScreenSize avatarSize;

    /**
     * Request code for PersonalEditActivity. onActivityResult matches it with the literal 1365, so
     * the two values must change together.
     */
    private final int REQUEST_EDIT_INFO = 1365;
    /**
     * Created once in onCreate and handed to ProfileEditTask when saving.
     */
    private Intent resultIntent;
    /**
     * Full-size cropped bitmap kept for saving; onDestroy recycles it.
     */
    private Bitmap avatarBitmap;
    private TextView accountText;
    private String nickname;
    /**
     * gender is the value the page shows and saves, and initialGender is the loaded value it is
     * compared with. The -1 defaults never reach display, because initView turns anything outside
     * 0..2 into 0.
     */
    private int gender = -1;
    private int initialGender = -1;
    private String accountId;
    private int money;
    private int giftMoney;
    private String phone;
    private String email;
    private boolean emailBound;
    private int vipScore;
    private int vipLevel;
    private String infoUrl;
    private boolean autoAccount;
    private String facebookId;
    private String expImageUrl;
    private int expLevel;
    private String userImageUrl;
    private String province;
    private String city;
    private String birthday;
    /**
     * Birthday handed to ProfileEditTask. initView sets it from birthday after the 1900 check, and
     * the edit-info result sets both together. If the check cannot parse the text, this keeps its
     * old value, which is null on the first run.
     */
    private String validBirthday;
    private String country;
    private String introduce;

    private View changeView;
    private View hintView;
    private View bindView;
    private View nameGenderView;
    private TextView nameText;
    private RelativeLayout avatarLayout;
    private TextView changeUserView;

    private UserHeadView headView;
    /**
     * Image loader taken from DrawablePulloverHolder. onDestroy releases it and sets it to null,
     * after which setHeadImage does nothing.
     */
    private IDrawablePullover imagePullover;

    private ImageView moreAvatarImage;

    /**
     * Indexed with gender, so gender 1 reads entry 1 and gender 2 reads entry 2. Entries
     * holding 0 clear the image.
     */
    private int[] genderIcons = {
            0, R.drawable.sex_boy, R.drawable.sex_girl, 0
    };
    private ImageView genderImage;

    private LinearLayout galleryLayout;
    private LinearLayout cameraLayout;

    private RelativeLayout deviceLayout;
    private RelativeLayout paymentLayout;
    private ImageView resetPasswordImage;
    private RelativeLayout messageLayout;
    private RelativeLayout phoneLayout;
    private ImageView phoneImage;
    private TextView phoneText;

    private TextView monticketLabel;
    private RelativeLayout monticketLayout;
    private TextView auxText;

    private TextView rewardLabel;
    private RelativeLayout rewardLayout;

    private ImageView emailImage;
    private ScrollView scrollView;
    private TextView emailText;
    private TextView facebookText;
    private RelativeLayout passwordLayout;
    private TextView paymentText;
    private TextView monticketView;
    private TextView rewardView;

    private RelativeLayout exchangeLayout;
    private RelativeLayout perksCashLayout;

    private RelativeLayout personalAssetsLayout;

    private NavigationBar navigationBar;

    private TextView linkText;

    /**
     * Base address of the personal assets page. A click appends a timestamp to it, and an empty
     * value shows a no-feature toast instead.
     */
    String personalAssetsUrl = AppConfig.personalAssetUrl;

    /**
     * Returns true when the trimmed name differs from nickname, the chosen gender differs from
     * initialGender, or a new avatar was cropped. name must not be null, since equals is called on
     * it; the save click always passes a string.
     */
    private boolean hasProfileChanged(final String name, final int gender, final String province, final String city, final String birthday) {
        return (!name.equals(nickname)) || initialGender != gender || avatarChanged;
    }

    /**
     * An empty address shows nothing. Otherwise the address is followed, in parentheses, by the
     * bound label when emailBound is true or by the not-set label when it is false.
     */
    private void refreshEmailText() {
        String text = StringUtil.isEmpty(email) ? "" : email + (emailBound ? "(" + ResourceUtil.getString(R.string.binded) + ")" : "(" + ResourceUtil.getString(R.string.usergrade_edit_none_email) + ")");
        emailText.setText(text);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run first because initData already looks up a view. initData fills
        // the fields that initView reads, and initView creates linkText, which refreshLinkAccounts
        // needs, so these calls must keep this order.
        setContentView(R.layout.edit_activity);
        resultIntent = new Intent();

        imagePullover = DrawablePulloverHolder.getPuller();

        initData();
        initView();
        initHintViews();

        // Registered so that onUserInfoLoaded can refresh the page; onDestroy removes it again.
        UserInfoManager.addListener(this);
        refreshLinkAccounts();
    }

    /**
     * Copies each starting value from the intent extras. The intent must carry extras, or the
     * first getExtras call throws. A missing key reads as null for strings, 0 for ints and false
     * for booleans. The gender read here becomes initialGender and is clamped later in initView.
     */
    private void initData() {
        avatarSize = BitmapUtils.dpToSize(46, 46, 1);
        nickname = getIntent().getExtras().getString(UserEditActivity.KEY_NAME);
        initialGender = getIntent().getExtras().getInt(UserEditActivity.KEY_GENDER);
        accountId = getIntent().getExtras().getString(UserEditActivity.KEY_ACCOUNT);
        money = getIntent().getExtras().getInt(UserEditActivity.KEY_MONEY);
        giftMoney = getIntent().getExtras().getInt(UserEditActivity.KEY_GIFT_MONEY);
        vipScore = getIntent().getExtras().getInt(UserEditActivity.KEY_VIP_SCORE);
        vipLevel = getIntent().getExtras().getInt(UserEditActivity.KEY_VIP_LV);
        infoUrl = getIntent().getExtras().getString(UserEditActivity.KEY_INFO_URL);
        email = getIntent().getExtras().getString(UserEditActivity.KEY_EMAIL);
        emailBound = getIntent().getExtras().getBoolean(UserEditActivity.KEY_EMAIL_BIND_STATE);

        facebookId = getIntent().getExtras().getString(UserEditActivity.KEY_FACEBOOK);
        autoAccount = getIntent().getExtras().getBoolean(UserEditActivity.KEY_IS_AUTO_ACCOUNT);
        expLevel = getIntent().getExtras().getInt(UserEditActivity.KEY_EXP_LV);
        userImageUrl = getIntent().getExtras().getString(UserEditActivity.KEY_USER_IMG);
        phone = getIntent().getExtras().getString(UserEditActivity.KEY_PHONE);
        expImageUrl = getIntent().getExtras().getString(UserEditActivity.KEY_EXP_IMG);

        province = getIntent().getExtras().getString(UserEditActivity.KEY_PROVINCE);
        city = getIntent().getExtras().getString(UserEditActivity.KEY_CITY);
        birthday = getIntent().getExtras().getString(UserEditActivity.KEY_BIRTHDAY);
        country = getIntent().getExtras().getString(UserEditActivity.KEY_COUNTRY);
        introduce = getIntent().getExtras().getString(UserEditActivity.KEY_INTRODUCE);

        // Looked up here rather than in initView, so the repeated initView calls from
        // reloadUserInfo reuse this reference when they attach its listener.
        changeUserView = (TextView) findViewById(R.id.change_user);
    }

    // Cuts the head image URL at the first comma that follows the query mark.
    private String cleanHeadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            int queryIndex = url.indexOf("?");
            // Worked example: "h/a.jpg?s=1,2" has "?" at 7 and "," at 11, giving "h/a.jpg?s=1".
            // Without a "?", queryIndex is -1 and the URL comes back unchanged even if it holds a comma. A
            // "?" at index 0 also leaves it unchanged.
            int commaIndex = url.indexOf(",", queryIndex);
            if (queryIndex > 0 && commaIndex > 0) {
                url = url.substring(0, commaIndex);
            }
        }
        return url;
    }

    /**
     * Refills every field from the current UserSession user and rebuilds the views through
     * initView. The session must hold a user, because its getters are called without a null check.
     */
    private void reloadUserInfo() {
        UserSession2 user = UserSession.getUser();
        // When a non-empty account was shown before and the session now holds a different one, the
        // catalog cache is cleared before the new values replace the old ones. On a first load
        // with no account, nothing is cleared.
        if (!TextUtils.isEmpty(accountId) && !accountId.equals(user.getAccount())) {
            FileUtils.clearCatalogCache();
        }
        accountId = user.getAccount();
        nickname = user.getNickName();
        initialGender = user.getSex();

        money = user.getMoney();
        giftMoney = user.getGiftMoney();
        vipScore = user.getAcc();
        vipLevel = user.getVipLv();
        infoUrl = user.getInfoUrl();
        email = user.getEMail();
        autoAccount = user.isAutoAccount();
        expLevel = user.getExpLv();
        // The stored URL is cleaned here, and setHeadImage below cleans the raw value again on its
        // own.
        userImageUrl = cleanHeadUrl(user.getUserHeadImg());
        phone = user.getPhone();
        expImageUrl = user.getExpImg();

        province = user.getProvince();
        city = user.getCity();
        birthday = user.getBirthday();
        country = user.getCountry();

        // After a reload no avatar change counts as pending for hasProfileChanged.
        avatarChanged = false;
        facebookId = user.facebook;

        setHeadImage(headView, user.getUserHeadImg());
        initView();

        // consumeLoginPending is read once per reload. When it returns true, the page scrolls back
        // to the top 300 ms later, after the rebuilt views have been posted. The runnable checks
        // scrollView again because it runs later.
        boolean pending = user.consumeLoginPending();
        if (pending && scrollView != null) {
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollView != null) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                }
            }, 300);
        }

        // Runs last so the icons match the session user just loaded.
        refreshLinkAccounts();
    }

    /**
     * Binds every row of the page to the current fields. It runs from onCreate and again on each
     * reload, so each step must be safe to repeat: views are looked up again and listeners are set
     * again.
     */
    private void initView() {
        scrollView = (ScrollView) findViewById(R.id.edit_scrollview);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        findViewById(R.id.main).setOnClickListener(this);
        findViewById(R.id.l_main).setOnClickListener(this);
        navigationBar.setTitle(getResources().getString(R.string.account_label));
        // In debug builds the navigation bar gets a test label, and clicking it only records the
        // tap.
        if (AppConfig.debugLog || TestConfig.getInstance().isDebug()) {
            navigationBar.setUpRightView(null, getString(R.string.test_label),
                    null, R.color.btn_topbar_text_selector,
                    new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
        }

        View viewBindFacebook = findViewById(R.id.rt_bind_fb);
        View viewBindFacebookDivider = findViewById(R.id.div_bind_fb);
        View viewLink = findViewById(R.id.rt_link_account);
        View viewLinkDivider = findViewById(R.id.div_link_account);

        linkText = (TextView) findViewById(R.id.tv_link);

        viewLink.setOnClickListener(this);
        viewBindFacebook.setOnClickListener(this);

        // With auth support and a usable share API, the link row shows and the Facebook row hides.
        // Otherwise the Facebook row follows bindFaceBook and the link row hides.
        boolean isSupportAuth = getResources().getBoolean(R.bool.support_auth);
        boolean isSupport = (isSupportAuth && ShareApiProvider.isShareSupported(this));

        if (isSupport) {
            viewLink.setVisibility(View.VISIBLE);
            viewLinkDivider.setVisibility(View.VISIBLE);

            viewBindFacebook.setVisibility(View.GONE);
            viewBindFacebookDivider.setVisibility(View.GONE);
        } else {
            boolean isBindFaceBook = getResources().getBoolean(R.bool.bindFaceBook);

            viewBindFacebook.setVisibility(isBindFaceBook ? View.VISIBLE : View.GONE);
            viewBindFacebookDivider.setVisibility(isBindFaceBook ? View.VISIBLE : View.GONE);

            viewLink.setVisibility(View.GONE);
            viewLinkDivider.setVisibility(View.GONE);
        }

        // show_app_link then overrides the link row set in the block above, in every case. For
        // example, with share support but show_app_link false, both the link row and the Facebook
        // row end up hidden.
        boolean isShowAppLink = ResourceUtil.getBoolean2(R.bool.show_app_link);
        viewLink.setVisibility(isShowAppLink ? View.VISIBLE : View.GONE);
        viewLinkDivider.setVisibility(isShowAppLink ? View.VISIBLE : View.GONE);


        paymentLayout = (RelativeLayout) findViewById(R.id.et_payment_rt);
        paymentLayout.setOnClickListener(this);

        monticketLayout = (RelativeLayout) findViewById(R.id.et_monticket_rt);
        monticketLayout.setOnClickListener(this);

        rewardLayout = (RelativeLayout) findViewById(R.id.et_reward_rt);
        rewardLayout.setOnClickListener(this);
        rewardLayout.setVisibility(View.VISIBLE);

        deviceLayout = (RelativeLayout) findViewById(R.id.rt_set_device);
        deviceLayout.setOnClickListener(this);

        // The month-ticket row and its divider follow is_need_show_present.
        boolean isNeedShowPresent = ResourceUtil.getBoolean2(R.bool.is_need_show_present);

        monticketLayout.setVisibility(isNeedShowPresent ? View.VISIBLE : View.GONE);
        findViewById(R.id.dv_monticket_rt).setVisibility(isNeedShowPresent ? View.VISIBLE : View.GONE);

        avatarLayout = (RelativeLayout) findViewById(R.id.et_avatar_rt);
        avatarLayout.setOnClickListener(this);

        accountText = (TextView) findViewById(R.id.tv_account);
        accountText.setText(accountId);

        nameText = (TextView) findViewById(R.id.et_name);
        nameGenderView = findViewById(R.id.name_gender);

        // Checked before the new text is set. On the first run the view is empty, but on a reload
        // it still holds the old name, and only in that case is requestLayout called after the
        // text is replaced.
        boolean needRequestLayout = !nameText.getText().toString().isEmpty();
        nameText.setText(Smileyhelper.getInstance().toSmileySpannable(nickname));
        nameText.setOnClickListener(this);

        if (needRequestLayout) {
            nameText.requestLayout();
        }

        headView = (UserHeadView) findViewById(R.id.iv_change_head);
        genderImage = (ImageView) findViewById(R.id.gender);

        // Values outside 0..2 become 0, so gender below stays a valid index into genderIcons.
        // Gender 0 shows no icon and leaves genderIndex at its previous value. The gender dialog
        // uses genderIndex as its preselected item.
        if (initialGender > 2 || initialGender < 0) {
            initialGender = 0;
        }

        gender = initialGender;
        if (gender != 0) {
            genderIndex = gender - 1;
            genderImage.setImageResource(genderIcons[gender]);
        } else {
            genderImage.setImageResource(0);
        }

        emailText = (TextView) findViewById(R.id.tv_email);
        refreshEmailText();

        emailText.setOnClickListener(this);

        facebookText = (TextView) findViewById(R.id.tv_fb);
        // The Facebook label depends only on whether facebookId is non-empty. Its not-set text is
        // the same string resource that the email and phone rows use.
        if (!TextUtils.isEmpty(facebookId)) {
            facebookText.setText(getResources().getString(R.string.binded));
        } else {
            facebookText.setText(getResources().getString(R.string.usergrade_edit_none_email));
        }
        facebookText.setOnClickListener(this);

        messageLayout = (RelativeLayout) findViewById(R.id.rt_set_message);
        messageLayout.setOnClickListener(this);
        passwordLayout = (RelativeLayout) findViewById(R.id.rt_set_passward);
        passwordLayout.setOnClickListener(this);

        emailImage = (ImageView) findViewById(R.id.img_email);
        emailImage.setOnClickListener(this);
        resetPasswordImage = (ImageView) findViewById(R.id.img_reset_ps);
        resetPasswordImage.setOnClickListener(this);

        paymentText = (TextView) findViewById(R.id.et_payment);
        paymentText.setOnClickListener(this);

        monticketView = (TextView) findViewById(R.id.et_monticket);
        monticketView.setOnClickListener(this);

        rewardView = (TextView) findViewById(R.id.et_reward);
        rewardView.setOnClickListener(this);

        // On the first pass userImageUrl comes straight from the intent; on reloads it has already
        // been cleaned.
        headView.setHeadUrl(userImageUrl);

        // With no signed-in user, the VIP frame is off and the frame URL is empty.
        UserSession2 session = UserSession.getUser();

        headView.setVip(session != null && session.isVip, session == null ? "" : session.headFrameUrl);

        headView.setOnClickListener(this);
        changeUserView.setOnClickListener(this);

        moreAvatarImage = (ImageView) findViewById(R.id.more_avatar);
        moreAvatarImage.setOnClickListener(this);

        final View uniCharge = findViewById(R.id.et_uni_charge);
        uniCharge.setVisibility(View.GONE);
        uniCharge.setOnClickListener(this);
        uniCharge.setOnClickListener(this);

		exchangeLayout = (RelativeLayout) findViewById(R.id.rl_my_exchange);
		exchangeLayout.setOnClickListener(this);



		perksCashLayout = (RelativeLayout) findViewById(R.id.perks_cash);
		perksCashLayout.setOnClickListener(this);

        // When is_ereader_spain_product is true, the perks and personal-assets rows and their
        // dividers are hidden.
        boolean isEreaderSpain = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);

        perksCashLayout.setVisibility(isEreaderSpain ? View.GONE : View.VISIBLE);
        findViewById(R.id.dv_perks_cash).setVisibility(isEreaderSpain ? View.GONE : View.VISIBLE);

		personalAssetsLayout = (RelativeLayout) findViewById(R.id.personal_assets);
		personalAssetsLayout.setOnClickListener(this);
		
		personalAssetsLayout.setVisibility(isEreaderSpain ? View.GONE : View.VISIBLE);
		findViewById(R.id.dv_personal_assets).setVisibility(isEreaderSpain ? View.GONE : View.VISIBLE);





        phoneLayout = (RelativeLayout) findViewById(R.id.rt_set_phone);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneImage = (ImageView) findViewById(R.id.img_phone);

        phoneLayout.setOnClickListener(this);
        phoneText.setOnClickListener(this);
        phoneImage.setOnClickListener(this);

        // An empty phone shows the shared not-set text. onResume and the bind-phone result apply
        // the same rule again using the session's phone.
        if (TextUtils.isEmpty(phone)) {
            phoneText.setText(getResources().getText(R.string.usergrade_edit_none_email));
        } else {
            phoneText.setText(phone);
        }
        boolean isShowBindPhone = getResources().getBoolean(R.bool.show_bind_phone);
        phoneLayout.setVisibility(isShowBindPhone ? View.VISIBLE : View.GONE);
        findViewById(R.id.divider_bind_phone).setVisibility(isShowBindPhone ? View.VISIBLE : View.GONE);

        // Birthdays before 1900-01-01 are replaced by a default date.
        if (TextUtils.isEmpty(birthday)) {
            validBirthday = birthday;
        } else {
            try {
                // Dashes, spaces and colons are removed and the remaining digits are compared as
                // one number, so the bound 1900-01-01 becomes 19000101. A stored value below that
                // becomes 1990-01-01, and one equal to it is kept because the test is strictly
                // less than. A value with a time part, ending in hours, minutes and seconds, gains
                // six more digits and so compares far larger. Text with other characters makes
                // Long.valueOf throw; the catch only prints the trace.
                Long aLong = Long.valueOf(birthday.replaceAll("[-\\s:]", ""));
                Long bound = Long.valueOf("1900-01-01".replaceAll("[-\\s:]", ""));

                if (aLong < bound) {
                    birthday = "1990-01-01";
                }
                validBirthday = birthday;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The shared divider hides only when both rows above it are hidden. Both follow the same
        // flag, so this happens when is_ereader_spain_product is true.
        if (personalAssetsLayout.getVisibility() == View.GONE && perksCashLayout.getVisibility() == View.GONE) {
            findViewById(R.id.div_p_p_d).setVisibility(View.GONE);
        }
    }

    /**
     * Authorises with the platform, then sends the returned uid as OpenId and its access token as
     * AccessToken with Login 0 in request 611. Only resultState 10000 counts as bound, and a null
     * response does nothing. An authorisation error or cancel shows a long toast.
     */
    private void bindFacebook() {
        ShareApiProvider.getShareApi(this).getPlatformInfo(UserEditActivity.this, 901, new AuthCallback() {
            @Override
            public void onComplete(int platformId, int result, Map<String, String> data) {
                String strNickName = data.get("name");
                String strOpenId = data.get("uid");
                String strAccessToken = data.get("accessToken");

                // When accessToken is empty, the access_token key is tried instead.
                if (StringUtil.isEmpty(strAccessToken)) {
                    strAccessToken = data.get("access_token");
                }

                NetWriter netWriter = new NetWriter();
                netWriter.append("OpenId", strOpenId);
                netWriter.append("AccessToken", strAccessToken);
                netWriter.append("Login", 0);

                // Builds the URL for command 611 from the pairs appended above.
                String url2 = netWriter.url(611);

                NetDataManager netDataManager = new NetDataManager();
                netDataManager.submitPullIfExpired(DataSourceType.ACT, 611, url2, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
                    @Override
                    public void onPulled(int code, ProtocolData.BaseResponse pulledData, DataResult result) {
                        if (pulledData == null) {
                            return;
                        }
                        if (pulledData.resultState == 10000) {
                            facebookText.setText(R.string.binded);
                            ToastHelper.queueShortRes(R.string.usergrade_edit_seccess_facebook);
                        } else {
                            ToastHelper.queueShortText(pulledData.errMsg);
                        }
                    }

                    @Override
                    public void onError(int code, int errorCode, DataResult data) {
                        // Request errors show only the numeric error code.
                        ToastHelper.queueShortText("errorCode:" + errorCode);
                    }

                    @Override
                    public void onException(int code, int errorCode, DataResult data, Throwable exception) {
                        DataListenerHelper.notifyException(this, code, errorCode, data, exception);
                    }
                }, true);
            }

            @Override
            public void onError(int platformId, int action, Throwable t) {
                ToastHelper.queueLongText(platformId + getString(R.string.grant_failed) + t.getMessage());
            }

            @Override
            public void onCancel(int platformId, int action) {
                ToastHelper.queueLongRes(R.string.grant_cancel);
            }
        });
    }

    /**
     * Does nothing once the email is bound. Otherwise it opens MailBindingActivity with the
     * current address, and the reply arrives under REQUEST_CODE_BIND_EMAIL.
     */
    private void openMailBinding() {
        if (emailBound)
            return;

        Intent intent = new Intent(UserEditActivity.this, MailBindingActivity.class);
        intent.putExtra(UserEditActivity.KEY_EMAIL, email);
        startActivityForResult(intent, REQUEST_CODE_BIND_EMAIL);
    }

    /**
     * With no user the views are left untouched. Otherwise it shows the linked-account icons, or
     * the plain link text when no account is linked. linkText must already exist, so initView has
     * to have run first.
     */
    private void refreshLinkAccounts() {
        UserSession2 user = UserSession.getUser();
        if (user == null)
            return;

        boolean isLinked = !StringUtil.isEmpty(user.line) || !StringUtil.isEmpty(user.twitter) || !StringUtil.isEmpty(user.facebook);

        if (!isLinked) {
            findViewById(R.id.link_ll).setVisibility(View.GONE);
            linkText.setVisibility(View.VISIBLE);
        } else {
            linkText.setVisibility(View.GONE);
            findViewById(R.id.link_ll).setVisibility(View.VISIBLE);

            // The two arrays are parallel: index 0 is Twitter, 1 is Facebook and 2 is LINE, and
            // each icon shows only when its id is non-empty. For example, with only line set,
            // link_ll shows and holds just the LINE icon.
            String str[] = new String[]{user.twitter, user.facebook, user.line};
            ImageView iv[] = new ImageView[]{(ImageView) findViewById(R.id.link_tw), (ImageView) findViewById(R.id.link_fb), (ImageView) findViewById(R.id.link_line)};

            for (int i = 0; i < 3; i++) {
                iv[i].setVisibility(TextUtils.isEmpty(str[i]) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * The hint overlay offers change and bind buttons. onClick hides the overlay after either
     * button, and a tap on the overlay itself also hides it.
     */
    private void initHintViews() {
        hintView = findViewById(R.id.change_acount_hint);
        changeView = findViewById(R.id.change);
        bindView = findViewById(R.id.bind);

        hintView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        bindView.setOnClickListener(this);
    }

    // True when the device stored for the user is this device.
    public boolean hasDeviceAccess() {
        // An empty stored id gives false. Otherwise the stored id is compared with both
        // ApplicationInit.deviceId and AppUtils.getDeviceIdNow, and a match with either counts.
        // UserSession must hold a user here.
        String deviceId = UserSession.getUser().vipDeviceGuid;
        return !TextUtils.isEmpty(deviceId) && (deviceId.equals(ApplicationInit.deviceId) || deviceId.equals(AppUtils.getDeviceIdNow()));
    }

    /**
     * Skips the update when either the view or the loader is missing. After onDestroy
     * imagePullover is null, so this never updates then.
     */
    private void setHeadImage(final UserHeadView headView, final String imageUrl) {
        if (null != headView && null != imagePullover) {
            headView.setHeadUrl(cleanHeadUrl(imageUrl));
        }
    }

    /**
     * Asks the system crop screen for a square image returned inside the result, which the
     * REQUEST_CODE_CROP case reads from the data extra. Read permission is granted so the crop app
     * can open the FileProvider URI from the camera step. If no app handles the intent,
     * startActivityForResult throws and a no-gallery toast is shown.
     */
    private void startCrop(final Uri source) {
        try {
            final Intent cropImageIntent = new Intent("com.android.camera.action.CROP");
            cropImageIntent.setDataAndType(source, "image/*");
            cropImageIntent.putExtra("crop", true);
            // An aspect of 1 to 1 with a 360 by 360 output keeps the result square. return-data
            // asks for the bitmap to come back inside the result intent.
            cropImageIntent.putExtra("aspectX", 1);
            cropImageIntent.putExtra("aspectY", 1);
            cropImageIntent.putExtra("outputX", 360);
            cropImageIntent.putExtra("outputY", 360);
            cropImageIntent.putExtra("return-data", true);
            cropImageIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cropImageIntent, REQUEST_CODE_CROP);
        } catch (Exception e) {
            Logger.error("$$$ No Gallery.");
            ToastHelper.queueShortRes(R.string.tip_no_gallery);
        }
    }

    @Override
    public void onUserInfoError() {
    }

    /**
     * Each successful user-info load rebuilds the page from the session.
     */
    @Override
    public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse response) {
        if (AppConfig.debugLog) {
            Logger.debug("=================================onRefreshComplete");
        }

        reloadUserInfo();
    }

    /**
     * Preselected row of the gender dialog. It stays 0 until a non-zero gender has been shown.
     */
    private int genderIndex;

    /**
     * Called from change_user when neither a phone nor an email or Facebook id is known. The hint
     * is hidden again by its buttons, by a tap on it, or by MENU or BACK.
     */
    public void showHintView() {
        hintView.setVisibility(View.VISIBLE);
    }

    public void hideHintView() {
        hintView.setVisibility(View.GONE);
    }

    /**
     * Every touch event is passed on unchanged to the default dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        ev.getAction();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns province followed directly by city with no separator; for example, province A and
     * city B give AB.
     */
    public String getAddr() {
        String text = getResources().getString(R.string.user_no_setting);
        String mProvince = province;
        String mCity = city;
        text = mProvince + mCity;
        return text;
    }

    /**
     * Every result is first handed to the share API. The switch then applies results from this
     * screen's own requests by request code.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareApiProvider.getShareApi(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_BIND_EMAIL:
                // With no data intent the method returns at once, before the switch applies
                // anything.
                if (data == null)
                    return;
                String address = data.getExtras().getString(UserEditActivity.KEY_EMAIL);
                if (null != address) {
                    email = address;
                    refreshEmailText();
                }
                break;
            case REQUEST_CODE_CHANGE_ACCOUNT:
                // resultCode 0 is RESULT_CANCELED, so the page reloads from the session whether
                // the login screen was cancelled or succeeded. Any other custom code leaves the
                // page unchanged.
                if (resultCode == 0 || resultCode == RESULT_OK) {
                    reloadUserInfo();
                }
                break;
            // The full bitmap is kept for upload, and only a copy scaled to the 46dp avatar size is
            // shown. avatarChanged turns true whenever the "data" key is present, even when the
            // bitmap inside is null.
            case REQUEST_CODE_CROP:
                if (data == null)
                    return;
                final Bundle extras = data.getExtras();
                if (null != extras) {
                    if (extras.containsKey("data")) {
                        final Bitmap newAvatarBitmap = extras.getParcelable("data");
                        if (newAvatarBitmap != null) {
                            avatarBitmap = newAvatarBitmap;
                            final Bitmap resizedBitmap = Bitmap.createScaledBitmap(newAvatarBitmap, avatarSize.width, avatarSize.height, true);
                            headView.setImageBitmap(resizedBitmap);
                        }
                        avatarChanged = true;
                    }
                }
                break;
            // The picked URI goes straight to the crop step, whose result comes back under
            // REQUEST_CODE_CROP.
            case REQUEST_CODE_GALLERY:
                if (null != data) {
                    startCrop(data.getData());
                }
                break;
            // Only the label changes and nickname keeps its old value, so on save
            // hasProfileChanged treats the new name as a change. The data intent must carry
            // extras, since bu is used without a null check.
            case REQUEST_CODE_EDIT_NAME:
                if (null == data)
                    return;
                Bundle bu = data.getExtras();
                String name = bu.getString(UserEditActivity.KEY_NAME);
                nameText.setText(name);
                nameText.requestLayout();
                break;
            // Looks for the file the camera was told to write, only when the camera returned
            // RESULT_OK. With launchTime 0 or no file written, nothing happens.
            case REQUEST_CODE_CAMERA:
                if (resultCode == RESULT_OK && ApplicationInit.launchTime != 0) {
                    final File cameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), ApplicationInit.launchTime + ".jpg");
                    if (cameraFile.exists()) {
                        startCrop(FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", cameraFile));
                    }
                }
                break;
            // The phone shown comes from the session, not from the returned data; the data intent
            // only has to be non-null. A stored phone that equals the not-set text is treated as
            // empty.
            case REQUEST_CODE_BIND_PHONE:
                if (data != null) {
                    if (TextUtils.isEmpty(UserSession.getUser().getPhone()) || UserSession.getUser().getPhone().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
                        phoneText.setText(getResources().getText(R.string.usergrade_edit_none_email));
                    } else {
                        phoneText.setText(UserSession.getUser().getPhone());
                    }
                }
                break;
            // Address results change nothing on this page.
            case REQUEST_CODE_ADDRESS:
                break;

            // Performs the same refresh as reloadUserInfo, except that the catalog cache is never
            // cleared and the linked-account icons are not refreshed.
            case REQUEST_CODE_RESET_PASSWORD:
                if (data != null) {
                    UserSession2 user = UserSession.getUser();

                    autoAccount = user.isAutoAccount();
                    accountId = user.getAccount();
                    nickname = user.getNickName();
                    initialGender = user.getSex();
                    money = user.getMoney();
                    giftMoney = user.getGiftMoney();
                    vipScore = user.getAcc();
                    vipLevel = user.getVipLv();
                    infoUrl = user.getInfoUrl();
                    email = user.getEMail();
                    autoAccount = user.isAutoAccount();
                    expLevel = user.getExpLv();
                    userImageUrl = cleanHeadUrl(user.getUserHeadImg());
                    phone = user.getPhone();
                    expImageUrl = user.getExpImg();

                    province = user.getProvince();
                    city = user.getCity();
                    birthday = user.getBirthday();
                    country = user.getCountry();

                    avatarChanged = false;
                    facebookId = user.facebook;

                    setHeadImage(headView, user.getUserHeadImg());
                    initView();

                    boolean pending = user.consumeLoginPending();
                    if (pending && scrollView != null) {
                        scrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollView != null) {
                                    scrollView.smoothScrollTo(0, 0);
                                }
                            }
                        }, 300);
                    }
                }
                break;

            // Result of PersonalEditActivity, which was opened with REQUEST_EDIT_INFO. Missing
            // keys come back as null strings and gender 0. initialGender is not updated here, so a
            // returned gender that differs from the loaded one counts as a change on save.
            // birthday and validBirthday both take the returned value without the 1900 check.
            case 1365:
                if (data != null && data.getExtras() != null) {
                    Bundle bundle;
                    bundle = data.getExtras();

                    userImageUrl = bundle.getString(UserEditActivity.KEY_IMG);
                    headView.setHeadUrl(userImageUrl);

                    nickname = bundle.getString(UserEditActivity.KEY_NAME);
                    nameText.setText(nickname);
                    nameText.requestLayout();
                    nameGenderView.requestLayout();
                    gender = bundle.getInt(UserEditActivity.KEY_GENDER);
                    birthday = validBirthday = bundle.getString(UserEditActivity.KEY_BIRTHDAY);
                    province = bundle.getString(UserEditActivity.KEY_PROVINCE);
                    city = bundle.getString(UserEditActivity.KEY_CITY);
                    country = bundle.getString(UserEditActivity.KEY_COUNTRY);
                    introduce = bundle.getString(UserEditActivity.KEY_INTRODUCE);

                    // The returned gender is not limited to 0..2 as in initView, so an
                    // out-of-range value makes the array read throw and the catch shows
                    // genderIcons[0]. For example, gender 5 gives index 5 and falls back, and
                    // gender -1 gives index -1 and falls back. Gender 3 gives index 3, which holds
                    // 0.
                    try {
                        if (gender != 0) {
                            genderIndex = gender - 1;
                            genderImage.setImageResource(genderIcons[gender]);
                        } else {
                            genderImage.setImageResource(genderIcons[0]);
                        }
                    } catch (Throwable e) {
                        genderImage.setImageResource(genderIcons[0]);
                    }
                }
                break;
        }
    }


    /**
     * Before the switch, AppUtils.isFrameEnabled is checked with the view's hash code and 1000.
     * When it returns false, the click is only tracked. Every other path through the switch is
     * also tracked once at the end.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            // A blank trimmed name shows a centred toast and keeps the page open. Otherwise, when
            // hasProfileChanged reports a change, ProfileEditTask runs on the thread pool with
            // validBirthday. With no change the page just closes.
            case R.id.right_view:
                AppUtils.hideKeyboard(v);

                TextView view = nameText;
                String name = view != null && view.getText() != null && nameText.getText().toString() != null ? nameText.getText().toString().trim() : "";

                if ("".equals(name)) {
                    ToastHelper.showCustomRes(R.string.usergrade_edit_null_alert, Gravity.CENTER, 0);
                } else {
                    boolean commit = hasProfileChanged(name, gender, province, city, birthday);
                    if (commit) {
                        Bitmap bitmap = avatarBitmap;
                        new ProfileEditTask(UserEditActivity.this, resultIntent, bitmap, name, gender, province, city, validBirthday, country, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        finish();
                    }
                }
                break;
            // Sends the current profile to PersonalEditActivity. The reply comes back under
            // REQUEST_EDIT_INFO and is applied by the 1365 case.
            case R.id.et_avatar_rt:
            case R.id.more_avatar:
                Intent editInfoIntent = new Intent();
                editInfoIntent.setClass(this, PersonalEditActivity.class);
                editInfoIntent.putExtra(UserEditActivity.KEY_NAME, nickname);
                editInfoIntent.putExtra(UserEditActivity.KEY_GENDER, gender);
                editInfoIntent.putExtra(UserEditActivity.KEY_ACCOUNT, accountId);
                editInfoIntent.putExtra(UserEditActivity.KEY_INFO_URL, infoUrl);
                editInfoIntent.putExtra(UserEditActivity.KEY_INFO_URL, infoUrl);
                editInfoIntent.putExtra(UserEditActivity.KEY_VIP_SCORE, vipScore);
                editInfoIntent.putExtra(UserEditActivity.KEY_EMAIL, email);
                editInfoIntent.putExtra(UserEditActivity.KEY_EMAIL_BIND_STATE, emailBound);
                editInfoIntent.putExtra(UserEditActivity.KEY_VIP_LV, vipLevel);
                editInfoIntent.putExtra(UserEditActivity.KEY_EXP_LV, expLevel);
                editInfoIntent.putExtra(UserEditActivity.KEY_EXP_IMG, expImageUrl);

                editInfoIntent.putExtra(UserEditActivity.KEY_BIRTHDAY, birthday);
                editInfoIntent.putExtra(UserEditActivity.KEY_COUNTRY, country);
                editInfoIntent.putExtra(UserEditActivity.KEY_PROVINCE, province);
                editInfoIntent.putExtra(UserEditActivity.KEY_CITY, city);

                editInfoIntent.putExtra(UserEditActivity.KEY_USER_IMG, userImageUrl);
                editInfoIntent.putExtra(UserEditActivity.KEY_INTRODUCE, introduce);
                editInfoIntent.putExtra(UserEditActivity.KEY_PHONE, phone);
                startActivityForResult(editInfoIntent, REQUEST_EDIT_INFO);
                break;
            // Gender rows open the managed gender dialog. showDialog calls onCreateDialog only the
            // first time for an id and shows the same dialog on later calls.
            case R.id.et_gender_rt:
            case R.id.sp_gender:
                showDialog(genderDialogId);
                break;
            case R.id.more_gender:
                showDialog(genderDialogId);
                break;
            // The photo is written to the app's pictures folder under the launch-time name. It is
            // shared through the FileProvider authority made of the package name plus
            // .fileProvider, with write permission, and the result comes back under
            // REQUEST_CODE_CAMERA.
            case R.id.ly_from_camera:
                if (pickPhotoDialog != null) {
                    pickPhotoDialog.dismiss();
                }
                try {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // When no installed app accepts image capture, a toast is shown and the switch
                    // ends there.
                    if (!(i.resolveActivity(getPackageManager()) != null)) {
                        ToastHelper.queueShortRes(R.string.tip_no_gallery);
                        break;
                    }
                    final File photoDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    // Same file name that the camera result handler looks for.
                    File photo = new File(photoDir, ApplicationInit.launchTime + ".jpg");
                    if (photo != null) {
                        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
                        i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivityForResult(i, REQUEST_CODE_CAMERA);
                    }
                } catch (Exception e) {
                    Logger.error("$$$ No Camera.");
                    ToastHelper.queueShortRes(R.string.tip_no_gallery);
                }
                break;
            // Picks from the external image store. The returned URI then goes on to the crop step.
            case R.id.ly_from_gallery:
                if (pickPhotoDialog != null) {
                    pickPhotoDialog.dismiss();
                }
                try {
                    Intent i = new Intent(Intent.ACTION_PICK, null);
                    i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(i, REQUEST_CODE_GALLERY);
                } catch (Exception e) {
                    Logger.error("$$$ No Gallery.");
                    ToastHelper.queueShortRes(R.string.tip_no_gallery);
                }
                break;
            // Payment, ticket and reward follow one rule. Signed-in users open the matching
            // MetaDetail entry; others are sent to the login screen with no result expected.
            case R.id.et_payment_rt:
            case R.id.et_payment:
                if (UserSession.isLoggedIn()) {
                    MetaDetailHelper.toMetaDeatil(UserEditActivity.this, MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.payment), null);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, UserLoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.et_monticket_rt:
            case R.id.et_monticket:
                if (UserSession.isLoggedIn()) {
                    MetaDetailHelper.toMetaDeatil(UserEditActivity.this, MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.ticket), null);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, UserLoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.et_reward_rt:
            case R.id.et_reward:
                if (UserSession.isLoggedIn()) {
                    MetaDetailHelper.toMetaDeatil(UserEditActivity.this, MetaDetailHelper.getPersonalDataEntry(MetaDetail.Meta.reward), null);
                } else {
                    Intent loginIntent = new Intent();
                    loginIntent.setClass(this, UserLoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.rt_set_device:
                DeviceActivity.start(this);
                break;
            // The email rows open binding only while the email is not bound.
            case R.id.rt_set_message:
            case R.id.img_email:
            case R.id.tv_email:
                openMailBinding();
                break;
            case R.id.rt_set_phone:
            case R.id.img_phone:
            case R.id.tv_phone:
                // Sends the text shown in the phone row along with the account id. That text can
                // be the not-set label rather than a number.
                Intent bindPhoneIntent = new Intent(UserEditActivity.this, PhoneBindingActivity.class);
                bindPhoneIntent.putExtra(UserEditActivity.KEY_PHONE, phoneText.getText().toString().trim());
                bindPhoneIntent.putExtra(UserEditActivity.KEY_ACCOUNT, accountId);
                startActivityForResult(bindPhoneIntent, REQUEST_CODE_BIND_PHONE);
                break;
            case R.id.rt_set_passward:
            case R.id.img_reset_ps:
                // The reply under REQUEST_CODE_RESET_PASSWORD refreshes most fields from the
                // session.
                Intent resetPasswordIntent = new Intent(this, ResetPasswardActivity.class);
                resetPasswordIntent.putExtra(UserEditActivity.KEY_ACCOUNT, accountId);
                resetPasswordIntent.putExtra(UserEditActivity.KEY_IS_AUTO_ACCOUNT, autoAccount);
                startActivityForResult(resetPasswordIntent, REQUEST_CODE_RESET_PASSWORD);
                break;
            case R.id.rt_life_addr:
            case R.id.tv_life_addr:
                Intent addressIntent = new Intent(this, UserProvinceCicyActicivity.class);
                addressIntent.putExtra(UserEditActivity.KEY_COUNTRY, country);
                addressIntent.putExtra(UserEditActivity.KEY_PROVINCE, province);
                addressIntent.putExtra(UserEditActivity.KEY_CITY, city);
                startActivityForResult(addressIntent, REQUEST_CODE_ADDRESS);
                break;
            case R.id.change_acount_hint:
                hideHintView();
                break;
            // Opens login for a result, so a completed or cancelled login runs reloadUserInfo.
            case R.id.change:
                startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_CHANGE_ACCOUNT);
                hideHintView();
                break;
            case R.id.bind:
                // From the hint, phone binding starts with no result expected, so the phone row is
                // refreshed only by onResume. When show_bind_phone is false, email binding is
                // opened instead.
                boolean showBindPhone = getResources().getBoolean(R.bool.show_bind_phone);
                if (showBindPhone) {
                    Intent bindIntent = new Intent(UserEditActivity.this, PhoneBindingActivity.class);
                    bindIntent.putExtra(UserEditActivity.KEY_ACCOUNT, accountId);
                    bindIntent.putExtra(UserEditActivity.KEY_PHONE, phoneText.getText().toString().trim());
                    startActivity(bindIntent);
                } else {
                    openMailBinding();
                }
                hideHintView();
                break;
            case R.id.perks_cash:
                // Logs event 51002 before opening the perks code screen.
                Analytics.logEventWithValue(this, "51002", "账户中心_福利兑换");
                startActivityForResult(new Intent(this, CodeCheckActivity.class), REQUEST_CODE_PERKS);
                break;

            case R.id.rl_my_exchange:
                Intent toGoodsRemark = new Intent(UserEditActivity.this, GoodsRemarkActivity.class);
                startActivity(toGoodsRemark);
                break;

            case R.id.personal_assets:
                // An empty assets address shows a no-feature toast and opens nothing.
                if(TextUtils.isEmpty(personalAssetsUrl)){
    				ToastHelper.queueShortText(getResources().getString(R.string.no_feature));
    				break;
    			}
                Analytics.logEventWithValue(UserEditActivity.this, "51001", "账户中心_个人资产");
    			Intent assetsIntent = new Intent(UserEditActivity.this, ShowInfoBrowserActivity.class);
    			// The added parameter starts with an ampersand, so personalAssetsUrl must already
    			// hold a query part. The current millisecond time gives each open a different URL.
    			assetsIntent.putExtra("code_visit_url", personalAssetsUrl + "&t=" + System.currentTimeMillis());
    			startActivity(assetsIntent);
    			break;

            case R.id.rt_bind_fb:
            case R.id.tv_fb:
                bindFacebook();
                break;
            case R.id.rt_link_account:
                BindAccountActivity.start(this);
                break;
            case R.id.iv_change_head:

                // The head viewer opens only when an image URL is known.
                if (!TextUtils.isEmpty(userImageUrl)) {
                    Intent intent = new Intent(this, UserHeadActivity.class);
                    intent.putExtra("head_url", userImageUrl);
                    startActivity(intent);
                }
                break;
            case R.id.change_user:
                // With user_exit_check_phone true, the identifier is the phone. Otherwise it is
                // email and facebookId joined, with null parts read as empty. For example, email
                // null and facebookId x give x, which is not empty, so login opens. When the
                // identifier is empty, the hint view appears instead of the login screen.
                String account = getResources().getBoolean(R.bool.user_exit_check_phone) ? phone : (email == null ? "" : email) + (facebookId == null ? "" : facebookId);
                if (TextUtils.isEmpty(account)) {
                    showHintView();
                    break;
                }
                startActivityForResult(new Intent(this, UserLoginActivity.class), REQUEST_CODE_CHANGE_ACCOUNT);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case genderDialogId:
                dialog = new BaseDialog.ActionListDialog(this).setTitle(mContext.getString(R.string.usergrade_edit_gender)).setSingleChoiceItems(genderArrayRes, genderIndex, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int item) {
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, item);

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                    }
                }).create();
                break;
            // The gallery and camera rows use this activity as their listener, so their clicks
            // arrive in onClick. The dialog is kept in pickPhotoDialog so those cases can dismiss
            // it.
            case pickPhotoDialogId:
                View container = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
                galleryLayout = (LinearLayout) container.findViewById(R.id.ly_from_gallery);
                cameraLayout = (LinearLayout) container.findViewById(R.id.ly_from_camera);
                galleryLayout.setOnClickListener(this);
                cameraLayout.setOnClickListener(this);
                pickPhotoDialog = new BaseDialog.ActionListDialog(this)
                        .setTitle(getString(R.string.usergrade_photo))
                        .setView(container)
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                            }
                        }).create();
                // A touch outside the photo dialog does not close it; only its button or a row
                // does.
                pickPhotoDialog.setCanceledOnTouchOutside(false);
                return pickPhotoDialog;
        }
        return dialog;
    }

    /**
     * Removes the listener first, so UserInfoManager no longer calls this page. It then releases
     * the image loader and recycles the full cropped bitmap before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        UserInfoManager.removeListener(this);
        if (imagePullover != null) {
            imagePullover.releaseHolderCache();
            imagePullover.releaseResource();
            imagePullover.destroy();
            imagePullover = null;
        }
        // Only the full bitmap is recycled here. The scaled copy shown in headView is not held in
        // any field.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * MENU hides a visible hint and consumes the key; otherwise it goes to the default handler.
     * BACK always returns true: it hides a visible hint, or else finishes without saving.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                if (hintView.getVisibility() == View.VISIBLE) {
                    hideHintView();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (hintView != null && hintView.getVisibility() == View.VISIBLE) {
                    hideHintView();
                } else {
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Runs each time the page comes back to the front, so changes made in other screens show
        // up here.
        UserSession2 session = UserSession.getUser();

        headView.setVip(session != null && session.isVip, session == null ? "" : session.headFrameUrl);
        // The device row shows only for a VIP user whose stored device id matches this device.
        deviceLayout.setVisibility(session != null && session.isVip && hasDeviceAccess() ? View.VISIBLE : View.GONE);

        // Uses the same not-set rule as the bind-phone result, and also covers a missing session.
        if (session == null || TextUtils.isEmpty(session.getPhone()) || session.getPhone().equals(getResources().getString(R.string.usergrade_edit_none_email))) {
            phoneText.setText(getResources().getText(R.string.usergrade_edit_none_email));
        } else {
            phoneText.setText(session.getPhone());
        }
        super.onResume();
    }
}
