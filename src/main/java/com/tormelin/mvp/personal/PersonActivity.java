/*
 * Shows a user's profile page, either the signed-in user's own page or another user's, depending
 * on the intent extras read in onCreate. onCreate sets up an ImagePicker, reads the extras and
 * builds two header views above a list of book comments. The presenter loads the data and calls
 * back showProfileResponse, which fills both headers, puts them in a fixed order in the list,
 * loads a cropped and blurred background and sets the first page of comments. More comment pages
 * are requested whenever the list reaches its bottom, and showComments appends them. On the own
 * page the profile reloads on every resume, when UserInfoManager reports loaded info, and after
 * successful results from other screens.
 */
package com.tormelin.mvp.personal;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.Markers;
import com.tormelin.PermissionCallback;
import com.tormelin.R;
import com.tormelin.UserInfoView;
import com.tormelin.analytics.ReportSender;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.bookshelf.usergrade.PersonalEditActivity;
import com.tormelin.bookshelf.usergrade.PersonalShareActivity;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.PhotoChoiceDialog;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.TextCommonMenu;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.common.bitmaps.BlurProcessor;
import com.tormelin.common.bitmaps.TopCropProcessor;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.RefreshGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoListener;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.personal.adapter.BookCommentItem;
import com.tormelin.mvp.personal.adapter.BtnItemAdapter;
import com.tormelin.mvp.personal.adapter.PersonCommentAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.os.ViewUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.skin.SkinManager;
import com.tormelin.thread.ThreadPools;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.sessionmanage.SessionUtils;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSession2;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.tormelin.zone.style.view.StyleListView;
import com.syreno.imageviewlib.roundimageview.newview.RoundImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 个人中心
 */
@Markers.TypeMarker
public class PersonActivity extends BaseMvpActivity<PersonalContract.PersonalPresenter> implements PersonalContract.PersonalView, View.OnClickListener, UserInfoListener {
    /**
     * USER_ID_KEY and USER_SOURCE_KEY are the extra names that startWithUser and startWithIntent
     * write and that readIntentArgs reads back.
     */
    public static String USER_ID_KEY = "user_id";
    public static String USER_SOURCE_KEY = "user_source";
    public static String IS_SELF_KEY = "is_self";

    /**
     * onActivityResult matches this code to reload the profile after editing. Every RESULT_OK
     * result is also passed to photoPicker before this check, so the picker sees this request as
     * well.
     */
    private static final int REQUEST_EDIT_PROFILE = 9;
    private final int mode = 2;
    View shareLine;
    private View recentReadView;
    private ExpandableHeightGridView operationGrid;
    private BtnItemAdapter operationAdapter;
    private TextView vipTitleText;
    private TextView vipSubTitleText;
    private TextView vipTimeText;
    private UserInfoView userInfoView;
    private View vipButton;
    private TextView nameText;
    private RoundImageView avatarView;
    private TextView rankText;
    private StyleListView listView;
    private PersonCommentAdapter commentAdapter;
    private TextCommonMenu popupWindow;
    private View noRecordView;
    private TextView commentTitle;
    private TextView recentReadTitle;

    private TextView shareText;
    /**
     * Shared image loader that showProfileResponse uses to fetch the page background.
     */
    private IDrawablePullover pullover = DrawablePulloverHolder.getPuller();
    /**
     * Read once at construction. Together with coverHeight it sets the crop for the background:
     * with a 1080 px width and a 600 px cover height the aspect ratio is 1.8, and the processing
     * height is 1080 / 4 = 270.
     */
    private int screenWidth = ApplicationInit.appContext.getResources().getDisplayMetrics().widthPixels;
    private int coverHeight = AppUtils.getFrameDpInt(200);
    /**
     * readIntentArgs overwrites this value. If its comparison throws, the value stays true.
     */
    private boolean isSelf = true;
    private String userId;
    private String userSource;
    private View backgroundView;
    private TextView readMoreText;
    private View readMoreDivider;
    private RefreshGroup refreshGroup;
    /**
     * There are three fixed slots, for the left, center and right views, so showProfileResponse
     * shows at most three recent books.
     */
    private RecentBookHolder[] recentBookHolders = new RecentBookHolder[3];
    private View footerView;
    View listHeadView;
    View headView;
    View rankPanel;
    /**
     * Scroll distance over which the navigation bar goes from transparent to opaque. The opacity
     * is scrollY divided by this value.
     */
    int navBarHeight = AppUtils.getFrameDpInt(180);
    private NavigationBar navigationBar;
    /**
     * Starts from the "FAVOTITE" extra and flips after each follow request that the server
     * accepts.
     */
    private boolean isFavorite;
    /**
     * True after the user picks the camera and false after the album. The image-picked callback
     * passes this value to uploadAvatar.
     */
    boolean cameraPending = false;
    /**
     * Kept so that bindScrollListeners can remove the previous listener before it adds a new one.
     * showProfileResponse rebinds on every response, so without the removal each reload would add
     * another listener and fire loadComments several times per scroll.
     */
    private ViewTreeObserver.OnScrollChangedListener loadMoreListener;

    ImagePicker photoPicker;

    @Override
    public void onUserInfoLoaded(ProtocolData.GetUserInfoResponse userInfo) {
        // Only the own page reacts. The id is replaced with the current session uid, so an account
        // switch is picked up, and then the profile is reloaded.
        if (isSelf) {
            userId = String.valueOf(UserSession.getUser().getUid());
            getPresenter().loadUserInfo(userId, userSource, isSelf);
        }
    }

    /**
     * Load errors are ignored, and the page keeps showing what it already has.
     */
    @Override
    public void onUserInfoError() {
    }

    /**
     * Wraps one recent-read slot. The slot's root view is the click target, and its tag holds the
     * link that onClick dispatches.
     */
    static class RecentBookHolder {
        private View view;
        private StyleBookCoverView bookCover;

        public RecentBookHolder(View view) {
            this.view = view;
            bookCover = (StyleBookCoverView) view.findViewById(R.id.bookCover);
            bookCover.setDrawablePullover(DrawablePulloverHolder.getPuller());
        }

        public void bind(ProtocolData.RecentRead info) {
            bookCover.setBookName(info.bookName);
            bookCover.setImageUrl(info.coverUrl);
            // onClick reads this tag as the URL for the left, center and right slots.
            view.setTag(info.href);
        }
    }

    private void readIntentArgs() {
        userSource = getIntent().getStringExtra(USER_SOURCE_KEY);
        userId = getIntent().getStringExtra(USER_ID_KEY);
        UserSession2 session = UserSession.getUser();
        try {
            // The page counts as the user's own when no id was passed or the id equals the session
            // uid. If the session or uid is null while an id is present, the throw is swallowed
            // and isSelf keeps its earlier value, which is true by default.
            isSelf = TextUtils.isEmpty(userId) || session.getUid().toString().equals(userId);
        } catch (Throwable e) {
            //ignore
        }

        // The extra key is read with the spelling shown. The current isFavorite, false at this
        // point, is the default.
        isFavorite = getIntent().getBooleanExtra("FAVOTITE", isFavorite);
    }

    /**
     * Copies the current session fields into extras for PersonalEditActivity and starts it for a
     * result. It does nothing when there is no session.
     */
    private void openEditProfile() {
        UserSession2 session = UserSession.getUser();
        if (session != null) {
            Intent intent = new Intent(PersonActivity.this, PersonalEditActivity.class);

            intent.putExtra("name", session.getNickName());
            intent.putExtra("gender", session.getSex());
            intent.putExtra("account", session.getAccount());
            intent.putExtra("money", session.getMoney());
            intent.putExtra("giftMoney", session.getGiftMoney());
            intent.putExtra("vipscore", session.getAcc());
            intent.putExtra("viplv", session.getVipLv());
            intent.putExtra("infoUrl", session.getInfoUrl());
            intent.putExtra("eMail", session.getEMail());
            intent.putExtra("EMAIL_BIND_STATE", session.isEmailBoundStatus());
            intent.putExtra("facebook", session.getFacebook());
            intent.putExtra("isAutoAccount ", session.isAutoAccount());
            intent.putExtra("explv", session.getExpLv());
            intent.putExtra("userImg", session.getUserHeadImg());
            intent.putExtra("phone", session.getPhone());
            intent.putExtra("expImg", session.getExpImg());

            //添加个人信息
            intent.putExtra("birthday", session.getBirthday());
            intent.putExtra("province", session.getProvince());
            intent.putExtra("city", session.getCity());
            intent.putExtra("country", session.getCountry());
            intent.putExtra("introduce", session.getIntroduction());
            // The result returns to onActivityResult under REQUEST_EDIT_PROFILE, which triggers a
            // profile reload.
            startActivityForResult(intent, REQUEST_EDIT_PROFILE);
        }
    }

    /**
     * 监听滚动事件
     */
    private void bindScrollListeners() {
        // The bar fades only when this activity is not hosted in a parent. In the hosted case,
        // initView hides the bar completely.
        if (getParent() == null) {
            //透明度变化
            listView.setScrollChangeListener(new StyleListView.ScrollChangeListener() {
                @Override
                public void onScrolled(int l, int t, int oldl, int oldt) {
                    // Example: scrolled 90 with navBarHeight 180 gives 0.5, a half-opaque bar.
                    // Once the ratio is above 1 the updates stop, and the bar keeps the last value
                    // set.
                    float position = listView.measureScrollY();
                    float f = position / navBarHeight;
                    if (f > 1) {
                        return;
                    }
                    navigationBar.setBarOpaque(f, true);
                }
            });
        }

        //加载更多
        ViewTreeObserver observer = listView.getViewTreeObserver();
        // Removes the listener from an earlier response so that repeated calls never stack
        // load-more listeners.
        observer.removeOnScrollChangedListener(loadMoreListener);
        loadMoreListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Every scroll change while the list sits at the bottom asks the presenter for
                // more comments. A null refreshGroup counts as not at the bottom.
                boolean pastTheEnd = refreshGroup == null ? false : refreshGroup.isAtBottom(listView);
                if (pastTheEnd) {
                    getPresenter().loadComments();
                }
            }
        };
        observer.addOnScrollChangedListener(loadMoreListener);
    }

    /**
     * 展示个人中心背景
     */
    private void showBackground(String url, final Drawable drawable) {
        // Starting at alpha 0 keeps the new background invisible until the update callback below
        // raises it.
        drawable.setAlpha(0);
        if (backgroundView != null) {
            ViewUtils.setBackground(backgroundView, drawable);
            // The URL tag lets showProfileResponse skip reloading when the background URL has not
            // changed.
            backgroundView.setTag(url);
        }

        c.f.a.q animator = c.f.a.q.d0(0, 255);
        // Each update reads the current value as an Integer and applies it as the drawable's
        // alpha, so the background fades in from the transparent start.
        animator.F(new c.f.a.q.g() {
            @Override
            public void onAnimationUpdate(c.f.a.q animation) {
                Integer value = (Integer) animation.N();
                drawable.setAlpha(value.intValue());
            }
        });
        animator.r();
    }

    /**
     * Passes no extras, so readIntentArgs sees an empty user id and opens the own page.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, PersonActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the page for the given user. It still becomes the own page if the id equals the
     * session uid.
     */
    public static void startWithUser(Activity context, String userId, String source) {
        Intent intent = new Intent(context, PersonActivity.class);
        intent.putExtra(USER_ID_KEY, userId);
        intent.putExtra(USER_SOURCE_KEY, source);
        context.startActivity(intent);
    }

    /**
     * Reuses the caller's intent so its other extras travel along, such as nickname, avatar, isVip
     * and headframeurl, which the message click handler reads. Only the component and the two
     * extras here are overwritten.
     */
    public static void startWithIntent(Activity context, String userId, String source, Intent i) {
        i.setComponent(new ComponentName(context, PersonActivity.class));
        i.putExtra(USER_ID_KEY, userId);
        i.putExtra(USER_SOURCE_KEY, source);
        context.startActivity(i);
    }

    /**
     * Must run after readIntentArgs because it reads isSelf and isFavorite. At this point only
     * listHeadView and the footer are in the list; showProfileResponse inserts headView later.
     */
    private void initView() {
        operationAdapter = new BtnItemAdapter(this);

        refreshGroup = (RefreshGroup) findViewById(R.id.refreshGroup);
        refreshGroup.setMode(0);
        refreshGroup.hideErrorView();

        listHeadView = View.inflate(this, R.layout.person_list_head_layout, null);
        headView = View.inflate(this, R.layout.layout_person_head, null);
        operationGrid = (ExpandableHeightGridView) headView.findViewById(R.id.person_op_list);
        operationGrid.setAdapter(operationAdapter);
        operationGrid.setTouchable(true);
        operationGrid.setExpanded(true);
        operationGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
                // The button item comes from the view tag under style_click_wrap_data. Clicks
                // whose tag holds anything else are ignored.
                Object wrapTag = view.getTag(R.id.style_click_wrap_data);
                if (wrapTag instanceof ProtocolData.BtnItem) {
                    ProtocolData.BtnItem btnItem = (ProtocolData.BtnItem) wrapTag;
                    String url = btnItem.url;
                    // Gift-detail links also send a click report, and then every link is run as an
                    // action.
                    if (url.contains("togiftdetail")) {
                        ReportSender.report("Click", "", "20010212");
                    }
                    executeNdAction(url);
                }
            }
        });
        vipTitleText = (TextView) headView.findViewById(R.id.vip_title);
        vipTimeText = (TextView) headView.findViewById(R.id.vip_time);
        vipSubTitleText = (TextView) headView.findViewById(R.id.vip_sub_title);
        vipButton = headView.findViewById(R.id.go_to_vip);
        vipButton.setOnClickListener(this);
        //userInfoView
        userInfoView = (UserInfoView) headView.findViewById(R.id.top_header);
        // Tapping the header opens the photo choice dialog, but only on the own page. The album
        // opens the gallery right away, while the camera asks for permission first and opens only
        // when it is granted.
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelf) {
                    PhotoChoiceDialog dialog = new PhotoChoiceDialog(v.getContext());
                    dialog.show();
                    dialog.setOnChoiceListener(new PhotoChoiceDialog.OnChoiceListener() {
                        @Override
                        public void onChoice(int result) {
                            if (result == PhotoChoiceDialog.RESULT_ALBUM) {
                                photoPicker.openGallery();
                                cameraPending = false;
                            }
                            if (result == PhotoChoiceDialog.RESULT_PHOTO) {
                                requestPermission(new String[]{Manifest.permission.CAMERA}, new PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(String[] permissions) {
                                        openCamera();
                                    }

                                    @Override
                                    public void onPermissionDenied(String[] permissions) {
                                    }
                                });
                                // Set as soon as permission is requested, before the answer
                                // arrives. If permission is denied the flag stays true, until a
                                // later album choice resets it.
                                cameraPending = true;
                            }
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // This hides the share line early for other users. showProfileResponse sets its visibility
        // again from isSelf once data arrives.
        if (!isSelf) {
            View line = headView.findViewById(R.id.share_line);
            line.setVisibility(View.GONE);
        }
        // The first listener sends the follow toggle request. The second opens the message screen
        // for this user.
        userInfoView.setOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetWriter w = new NetWriter();
                // Op is 1 when the user is already followed and 0 otherwise. NetWriter builds the
                // request URL for 40024 from these three fields.
                w.append("Op", isFavorite ? 1 : 0);
                w.append("UserId", userId);
                w.append("Source", userSource);
                String urlString = w.url(40024);

                NetDataManager dataManager = new NetDataManager();
                dataManager.pullData(DataSourceType.ACT, 40024, urlString, ProtocolData.BaseResponse.class, null, null,
                        new DataListener<ProtocolData.BaseResponse>() {
                            @Override
                            public void onPulled(int code, ProtocolData.BaseResponse data, DataResult result) {
                                if (data != null) {
                                    // On state 10000, flips the flag locally and refreshes the
                                    // follow label. On any other state, the server's message is
                                    // shown. A null response gives no feedback at all.
                                    if (data.resultState == 10000) { // 成功
                                        isFavorite = !isFavorite;
                                        userInfoView.setFollowText(isFavorite);
                                    } else {
                                        ToastHelper.showLongText(data.errMsg);
                                    }
                                }
                            }

                            @Override
                            public void onError(int dataType, int errorCode, DataResult result) {
                                String msg = "pullNdData 40024 error:" + errorCode;
                                // A network failure shows a generic toast. isFavorite stays
                                // unchanged, so the next tap sends the same Op again.
                                ToastHelper.showShortRes(R.string.network_request_error);
                            }

                            @Override
                            public void onException(int dataType, int id, DataResult result, Throwable e) {
                                DataListenerHelper.notifyException(this, dataType, id, result, e);
                            }
                        }, true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message entry is built from extras set by whoever opened this page. Missing
                // extras leave null strings and an isVip of 0.
                Intent i = new Intent(PersonActivity.this, SamsDetailActivity.class);
                MessageMetaData.Entry entry = new MessageMetaData.Entry();
                entry.uid = userId;
                entry.nickName = getIntent().getStringExtra("nickname");
                entry.headUrl = getIntent().getStringExtra("avatar");
                entry.isVip = getIntent().getIntExtra("isVip", 0);
                entry.headFrameUrl = getIntent().getStringExtra("headframeurl");
                try {
                    // userSource is parsed as the noRead count. A null or non-numeric source
                    // throws NumberFormatException, which is only printed, and noRead keeps its
                    // default.
                    entry.noRead = Integer.valueOf(userSource);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                i.putExtra("message_user", entry);
                startActivity(i);
            }
        });
        // The label starts from the extra value until a follow request succeeds.
        userInfoView.setFollowText(isFavorite);

        //backgroundView
        backgroundView = headView.findViewById(R.id.top_main_rl);
        //commentTitleText
        commentTitle = (TextView) listHeadView.findViewById(R.id.comment);
        // The comment title is drawn in fake bold only when this boolean resource is true.
        commentTitle.getPaint().setFakeBoldText(ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product));
        // recentReadTitle
        recentReadTitle = (TextView) listHeadView.findViewById(R.id.person_recent_read_tv);
        // recentReadView && noRecordView
        noRecordView = listHeadView.findViewById(R.id.view_no_record);
        recentReadView = listHeadView.findViewById(R.id.recent_read);
        //shareText
        shareText = (TextView) headView.findViewById(R.id.share_tv);
        // Share is offered only on the own page, and only when ShareApiProvider reports that
        // sharing is supported.
        shareText.setVisibility(isSelf && ShareApiProvider.isShareSupported(this) ? View.VISIBLE : View.GONE);
        shareText.setOnClickListener(this);
        //透明度变化
        navigationBar = (NavigationBar) this.findViewById(R.id.navigationBar);
        // When hosted in a parent, the bar is hidden and fling-to-exit is turned off.
        if (getParent() != null) {
            navigationBar.setVisibility(View.GONE);
            disableFlingExit();
        } else {
            // The bar lies over the head: the head's content starts below it.
            backgroundView.setPadding(0, SmartBarUtils.getNavigationBarHeight(this), 0, 0);
        }
        // The bar starts fully transparent, which matches a scroll position of zero.
        navigationBar.setUpLeftBg(SkinManager.getInstance().getDrawable("btn_topbar_back_layer_selector"));
        navigationBar.setBarOpaque(0, true);

        {
            // Each slot view routes its clicks to this activity's onClick, which dispatches the
            // link stored in its tag.
            View left = listHeadView.findViewById(R.id.left);
            recentBookHolders[0] = new RecentBookHolder(left);
            left.setOnClickListener(this);
        }
        {
            View center = listHeadView.findViewById(R.id.center);
            recentBookHolders[1] = new RecentBookHolder(center);
            center.setOnClickListener(this);
        }
        {
            View right = listHeadView.findViewById(R.id.right);
            recentBookHolders[2] = new RecentBookHolder(right);
            right.setOnClickListener(this);
        }
        {
            // Only the references are kept here. showProfileResponse sets their visibility and
            // text.
            rankPanel = headView.findViewById(R.id.panel_rank);
            this.shareLine = headView.findViewById(R.id.share_line);
            this.rankText = (TextView) headView.findViewById(R.id.person_rank);
        }
        {
            readMoreDivider = listHeadView.findViewById(R.id.read_more_divider);
            readMoreText = (TextView) listHeadView.findViewById(R.id.read_more_tv);
            readMoreText.setOnClickListener(this);
        }

        // The footer is in the list from the start. showProfileResponse keeps it only when there
        // are no comments.
        footerView = View.inflate(this, R.layout.person_list_foot_layout, null);
        listView = (StyleListView) findViewById(R.id.list);
        // listHeadView is added first. Each response then removes and re-adds both headers, so
        // headView ends up on top.
        listView.addHeaderView(listHeadView);
        listView.addFooterView(footerView);
        commentAdapter = new PersonCommentAdapter(this);
        listView.setAdapter(commentAdapter);
    }

    /**
     * Called only from the permission-granted callback for the camera choice.
     */
    protected void openCamera() {
        photoPicker.openCamera();
    }

    @Override
    protected PersonalContract.PersonalPresenter createPresenter() {
        return new PersonalPresenterImpl(this);
    }

    @Override
    public void showProfileResponse(ProtocolData.Response_121 entity) {
        // Owner info is set on the adapter before the comments are set further below.
        commentAdapter.setOwnerInfo(entity.uInfo.isVip == 1, entity.uInfo.headFrameUrl);

        userInfoView.setUserItemInfo(entity.assetItems, entity.uInfo.isMyself);
        // Tapping the avatar opens the edit profile screen, but only on the own page.
        userInfoView.setAvatarClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入编辑资料页
                if (isSelf) openEditProfile();
            }
        });
        // Rebinds the scroll listeners on every response. The previous load-more listener is
        // removed inside.
        bindScrollListeners();
        //本周排行
        rankPanel.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        shareLine.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        {
            int str_id = isSelf ? R.string.person_self_week_rank : R.string.person_week_rank;
            // Converts seconds to hours and minutes. For example, 3725 s gives hour 1 and min
            // (3725 % 3600) / 60 = 2. Values from 1 to 59 s show 1 minute instead of 0, and 0
            // stays 0.
            int MIN = 60;
            int HOUR = MIN * 60;
            long weekReadTime = entity.uInfo.weekReadTime;
            long hour = weekReadTime / HOUR;
            long min = (weekReadTime % HOUR) / MIN;
            if (weekReadTime < 60 && weekReadTime > 0) {
                min = 1;
            }
            // The format string takes the hours, the minutes and the rank as a string, in that
            // order.
            String text = String.format(getString(str_id), hour, min, String.valueOf(entity.uInfo.rank));
            Spanned spanned = ContentFormatter.fromHtml(text);
            rankText.setText(spanned);
            // If the text contains "|" and the panel's unconstrained measured width reaches the
            // screen width, each "|" together with the whitespace after it becomes a line break.
            if (text.contains("|")) {
                DisplayMetrics dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // With an UNSPECIFIED spec the size is ignored, so the measurement gives the
                // panel's natural single-line width.
                int mode = View.MeasureSpec.makeMeasureSpec(0xFFFFFF, View.MeasureSpec.UNSPECIFIED);
                rankPanel.measure(mode, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                if (rankPanel.getMeasuredWidth() >= dm.widthPixels) {
                    spanned = ContentFormatter.fromHtml(text.replaceAll("\\|[\\s]*", "<br />"));
                    rankText.setText(spanned);
                }
            }
        }
        //readMoreText
        if (!TextUtils.isEmpty(entity.rBook_MoreTitle)) {
            readMoreText.setText(entity.rBook_MoreTitle);
            readMoreText.setTag(entity.rBook_MoreLink);
        }

        //近期阅读
        {
            ArrayList<ProtocolData.RecentRead> recentBooks = entity.recentBooks;
            // Capped at three slots. With 5 books, len is 3. With 2 books, left and center are
            // shown and right becomes INVISIBLE, so it still keeps its layout space.
            int len = recentBooks == null ? 0 : Math.min(recentBookHolders.length, recentBooks.size());
            for (int i = 0; i < recentBookHolders.length; ++i) {
                if (i < len) {
                    recentBookHolders[i].bind(recentBooks.get(i));
                }
                recentBookHolders[i].view.setVisibility(i < len ? View.VISIBLE : View.INVISIBLE);
            }
            // With no books, the no-record view is shown and the more link, divider and recent
            // section are hidden.
            boolean empty = recentBooks == null || recentBooks.size() == 0;
            noRecordView.setVisibility(empty ? View.VISIBLE : View.GONE);
            readMoreText.setVisibility(empty ? View.GONE : View.VISIBLE);
            readMoreDivider.setVisibility(empty ? View.GONE : View.VISIBLE);
            recentReadView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }

        // Removing both headers before adding them again fixes their order as headView then
        // listHeadView, and keeps repeated loads from adding duplicates.
        listView.removeHeaderView(listHeadView);
        listView.removeHeaderView(headView);
        listView.addHeaderView(headView, null, true);
        listView.addHeaderView(listHeadView, null, true);
        listView.setHeaderDividersEnabled(false);

        userInfoView.setUserInfo(entity.uInfo);
        //背景
        boolean update = backgroundView.getTag() != null ? !entity.uInfo.backGroundImg.equals(backgroundView.getTag()) : true;
        if (update) {
            pullover.pullDrawable(this,
                    entity.uInfo.backGroundImg,
                    BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT), null, new BitmapProcessor() {
                        @Override
                        public Bitmap process(Bitmap bitmap) {
                            // Passes the loaded bitmap to the presenter through setAvatarBitmap.
                            // Then it top-crops the bitmap to the page's aspect ratio and blurs
                            // the result, which becomes the background. Any exception yields null.
                            try {
                                Bitmap copy = Bitmap.createBitmap(bitmap);
                                float aspectRatio = (float) screenWidth / coverHeight;
                                int processHeight = screenWidth / 4;
                                if (copy == null || copy.isRecycled()) {
                                    return null;
                                } else {
                                    getPresenter().setAvatarBitmap(copy);
                                }
                                TopCropProcessor cropProcessor = new TopCropProcessor(aspectRatio, processHeight, 1f);
                                Bitmap cropResult = cropProcessor.process(copy);

                                BlurProcessor blurProcessor = new BlurProcessor(20, true);
                                return blurProcessor.process(cropResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }, new IDrawablePullover.PullCallbackAdapter() {
                        @Override
                        public void onExtraResult(String url, int type, String path) {
                            // Both onExtraResult and a null bitmap fall back to the bundled
                            // default background.
                            Drawable drawable = getResources().getDrawable(R.drawable.default_detail_book_bg);
                            showBackground(url, drawable);
                        }

                        @Override
                        public void onBitmapLoaded(int type, Bitmap bitmap, String url) {
                            if (bitmap == null) {
                                onExtraResult(url, 0, "");
                                return;
                            }
                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            showBackground(url, drawable);
                        }
                    });
        }
        {
            //我的书评
            if (!TextUtils.isEmpty(entity.myComentTitle)) {
                commentTitle.setText(entity.myComentTitle);
            }
            //最近在看
            if (!TextUtils.isEmpty(entity.recentBookTitle)) {
                recentReadTitle.setText(entity.recentBookTitle);
            }
        }
        // Replaces the adapter's comments with the first page from this response. Later pages are
        // appended through showComments.
        commentAdapter.setDataArray(BookCommentItem.wrapAll(entity.myComent));

        //footerView
        boolean empty = entity.myComent == null || entity.myComent.size() == 0;
        listView.removeFooterView(footerView);
        if (empty) {
            listView.addFooterView(footerView);
        }
        //btnItems
        if (entity.btnItems != null && !entity.uInfo.isMyself) {
        }
        operationGrid.setVisibility(View.GONE);

        //vip
        if (entity.vip != null && !entity.uInfo.isMyself) {
        }
        vipButton.setVisibility(View.GONE);
    }

    @Override
    public void hideCommentLoading() {
        // Stops the footer loading indicator that setLoading started.
        refreshGroup.stopFooterRefresh();
    }

    @Override
    public void setLoading(boolean loading) {
        // Only starts the footer indicator. Stopping it goes through hideCommentLoading.
        if (loading) {
            refreshGroup.refreshFooter();
        }
    }

    @Override
    public void showComments(ArrayList<ProtocolData.BookComment_Book> comments) {
        // Appends to the existing comments, unlike setDataArray in showProfileResponse.
        commentAdapter.addDataArray(BookCommentItem.wrapAll(comments));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the popup's visible area hides it. The event is still dispatched as
        // usual afterwards.
        if (popupWindow != null && popupWindow.isShowing()) {
            Rect rect = popupWindow.getVisibleRect();
            if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                popupWindow.hide(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showUserInfo(ProtocolData.UserInfo userInfo) {
        // Guards calls that arrive before initView has set the view.
        if (userInfoView != null) {
            userInfoView.setUserInfo(userInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Each such result goes to photoPicker first.
        if (resultCode == RESULT_OK) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
            if (requestCode == REQUEST_EDIT_PROFILE) {
                if (isSelf) {
                    // After an account change, the new uid is taken from the session. Otherwise a
                    // user info refresh is scheduled. Either way the profile then reloads.
                    if (data != null && data.getBooleanExtra("param_change_account", false)) {
                        UserSession2 session = SessionUtils.getCurrentSession(this);
                        if (session != null) {
                            userId = String.valueOf(session.getUid());
                        }
                    } else {
                        UserInfoManager.scheduleRefresh();
                    }
                }
                getPresenter().loadUserInfo(userId, userSource, isSelf);
            } else if (requestCode == 654) {
                // Request code 654 just reloads the profile with the current ids.
                getPresenter().loadUserInfo(userId, userSource, isSelf);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The picker keeps its own state across activity recreation through this call and
        // restoreState.
        photoPicker.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        photoPicker.restoreState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // Clicks continue only when AppUtils.isFrameEnabled returns true for this view's hash code
        // and 1000.
        if (!AppUtils.isFrameEnabled(view.hashCode(), 1000)) {
            return;
        }
        switch (view.getId()) {
            case R.id.share_tv:
                ReportSender.report("Click", "", "20010214");
                PersonalShareActivity.start(this);
                break;
            case R.id.left:
            case R.id.right:
            case R.id.center:
            case R.id.read_more_tv:
            case R.id.go_to_vip:
                if (view.getId() == R.id.go_to_vip) {
                    ReportSender.report("Click", "", "20010207");
                }
                // Each of these views stores its link as a tag. The book slots get it from bind,
                // and the read-more text gets it from rBook_MoreLink.
                String url = (String) view.getTag();
                if (view.getId() == R.id.left || view.getId() == R.id.right || view.getId() == R.id.center) {
                    NdAction.ActionData actionData = NdAction.ActionData.parse(url);
                    // For book slots, the click report carries the parsed action's id parameter,
                    // or an empty string when there is none.
                    ReportSender.report("Click", actionData != null && actionData.getParam("id") != null ? actionData.getParam("id") : "", "20010215");
                }
                NdActionDispatcher.create(this).dispatchUrl(url, false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_layout);
        // Registered here and removed in onDestroy, so onUserInfoLoaded can reload the own page.
        UserInfoManager.addListener(this);
        photoPicker = new ImagePicker(this, new ImagePicker.ImagePickCallback() {
            @Override
            public void onImagePicked(final Uri uri) {
                // Shows a waiting state while the picked image is decoded and processed on
                // ThreadPools.EXECUTOR.
                showDefaultWaiting();
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        try {
                            InputStream in = getContentResolver().openInputStream(uri);
                            Bitmap srcBmp;
                            try {
                                srcBmp = BitmapFactory.decodeStream(in);
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            // The full decoded image goes to uploadAvatar together with
                            // cameraPending before any cropping.
                            getPresenter().uploadAvatar(srcBmp, cameraPending);
                            float aspectRatio = (float) screenWidth / coverHeight;
                            int processHeight = screenWidth / 4;
                            TopCropProcessor cropProcessor = new TopCropProcessor(aspectRatio, processHeight, 1f);
                            Bitmap processBmp = cropProcessor.process(srcBmp);
                            // The processors may return their input unchanged. Intermediate
                            // bitmaps are recycled only when a new one was produced, so the
                            // returned bitmap is not recycled here.
                            if (srcBmp != processBmp) {
                                BitmapUtils.recycleBitmap(srcBmp);
                            }

                            BlurProcessor blurProcessor = new BlurProcessor(20, true);
                            Bitmap result = blurProcessor.process(processBmp);
                            if (processBmp != result) {
                                BitmapUtils.recycleBitmap(processBmp);
                            }
                            return result;
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);
                        // Runs on the main thread. It clears the waiting state and fades in the
                        // processed image as the background, tagged with the picked URI.
                        hideWaiting();
                        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                        showBackground(uri.toString(), drawable);
                    }
                }.executeOnExecutor(ThreadPools.EXECUTOR);
            }
        });
        // readIntentArgs must come before initView, which depends on isSelf and isFavorite.
        readIntentArgs();
        initView();
        // Another user's page loads once here. The own page loads in onResume instead.
        if (!isSelf) {
            getPresenter().loadUserInfo(userId, userSource, isSelf);
        }
    }

    @Override
    protected void onDestroy() {
        UserInfoManager.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getParent() != null) {
            // When hosted in a parent, the personal tab is saved as the last visited page.
            MmkvHelper.getDefault().putInt("lastVisitPage", R.id.changdu_tab_personal);
        }
        // The own page reloads on every resume, so edits and account switches made elsewhere show
        // up.
        if (isSelf)
            getPresenter().loadUserInfo(userId, userSource, isSelf);
    }
}
