/*
 * Shows a card summarising the user's reading, built from a cached profile response: user info, up
 * to three book covers, weekly reading time, a reading rank and a blurred avatar background.
 * onCreate binds every view first, then loads the cache and fills the card through bindUserInfo,
 * which in turn starts the avatar load. It then sets up the share panel; picking a platform
 * snapshots the card to a PNG file and hands that file's URL to the share API. Touches outside the
 * share panel, or outside a scrollable content area, close the page, and every transition slides
 * in from and out to the bottom.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.BaseActivity;
import com.tormelin.PersonalDividerView;
import com.tormelin.R;
import com.tormelin.UserInfoView;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.bitmaps.BlurProcessor;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.common.bitmaps.TopCropProcessor;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.BookCoverLayout.CoverStyle;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.personal.PersonalPresenterImpl;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.share.PlatformSelectListener;
import com.tormelin.share.ShareApi;
import com.tormelin.share.ShareApiProvider;
import com.tormelin.share.ShareListener;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

public class PersonalShareActivity extends BaseActivity {

    private TextView readTimeText;
    private TextView readRankText;
    private TextView fromAppText;
    private View rootView;
    private View userPanel;

    ScrollView scrollContent;
    RoundedImageView headBgImage;
    PersonalDividerView dividerView;
    RecentBookPanel recentBookPanel;

    FrameLayout sharePanel;
    UserInfoView userInfoView;
    private TextView recentReadText;

    /**
     * Assigned in onCreate only when a cached response exists; onActivityResult forwards share
     * results to it.
     */
    ShareApi shareApi;

    /**
     * Holds the three cover slots (left, center, right) of the recent-read section and fills them
     * from a list of RecentRead entries.
     */
    private static class RecentBookPanel {

        View[] slots;
        StyleBookCoverView[] bookCovers;

        public RecentBookPanel(View parentPanel) {

            slots = new View[3];

            slots[0] = parentPanel.findViewById(R.id.left);
            slots[1] = parentPanel.findViewById(R.id.center);
            slots[2] = parentPanel.findViewById(R.id.right);

            // One cover per slot, so the slot and cover arrays share the same indexes in
            // bindBooks.
            bookCovers = new StyleBookCoverView[slots.length];
            for (int i = 0; i < bookCovers.length; i++) {

                bookCovers[i] = (StyleBookCoverView) slots[i].findViewById(R.id.bookCover);
                bookCovers[i].setCoverStyle(CoverStyle.LARGE);
                bookCovers[i].setDefaultBookCoverResId(CoverStyle.getCoverResId(CoverStyle.DEFAULT));
                bookCovers[i].setDrawablePullover(DrawablePulloverHolder.getPuller());
                bookCovers[i].setBookNameMinLines(1);
                bookCovers[i].setBookNameSingleLine(true);
                bookCovers[i].setBookNameEllipsize(TextUtils.TruncateAt.END);
            }
        }

        /**
         * Shows the first min(3, size) entries. A null list counts as empty and hides every slot.
         * Example: two books make slots 0 and 1 visible and slot 2 invisible.
         */
        public void bindBooks(List<ProtocolData.RecentRead> colleciteList) {

            // 显示的Book数量
            int bookCount = colleciteList == null ? 0 : colleciteList.size();

            for (int i = 0; i < slots.length; i++) {

                boolean bInVisibleRange = i < bookCount;

                // INVISIBLE rather than GONE keeps each empty slot's space, so the remaining
                // covers do not shift position.
                slots[i].setVisibility(bInVisibleRange ? View.VISIBLE : View.INVISIBLE);
                if (bInVisibleRange) {

                    ProtocolData.RecentRead book = colleciteList.get(i);
                    // A null entry leaves its slot visible with whatever the cover held before.
                    if (null != book) {
                        bookCovers[i].setImageUrl(book.coverUrl);
                        bookCovers[i].setBookName(book.bookName);
                    }
                }
            }
        }
    }

    private void initData() {
        // Puts the app name into the footer text that appears on the shared image.
        fromAppText.setText(String.format(getResources().getString(R.string.txt_from_app),
                getResources().getString(R.string.app_name)));
    }


    private void bindUserInfo(ProtocolData.Response_121 response) {

        userInfoView.bindUserInfo(response.uInfo, true);

        // With no recent books, the section title is replaced by hotTile and the hot books are
        // shown. Otherwise the title keeps its layout text.
        if(response.recentBooks.isEmpty()){
            recentReadText.setText(response.hotTile);
            recentBookPanel.bindBooks(response.hotBooks);
        }else{
            recentBookPanel.bindBooks(response.recentBooks);
        }

        long allRecordTimeSecond = response.uInfo.weekReadTime;
        // weekReadTime is in seconds. Example: 3725 s gives 1 hour and (3725 % 3600) / 60 = 2
        // minutes.
        int hour = (int)(allRecordTimeSecond / 3600L);
        int minutes = (int)(allRecordTimeSecond % 3600L / 60L);
        // Any nonzero time under a minute is shown as 1 minute rather than 0. Example: 45 s shows
        // 0 hours 1 minute, while exactly 0 s still shows 0 minutes.
        minutes = allRecordTimeSecond < 60L && allRecordTimeSecond > 0L ? 1 : minutes;
        readTimeText.setText(String.format(getResources().getString(R.string.msg_read_time), hour, minutes));
        // The fraction is truncated, not rounded. Example: 0.857 becomes (int) 85.7 = 85, shown as
        // "85%".
        String percentStr = (int)(response.uInfo.rankPercent * 100) + "%";
        readRankText.setText(String.format(getResources().getString(R.string.msg_read_rank), percentStr));

        loadHeadImage(response.uInfo.headImg, headBgImage);
    }

    /**
     * Loads the avatar at headImge into target after cropping and blurring it to fit the user
     * panel. It falls back to a default avatar run through the same processing when the load
     * reports an extra result or no bitmap.
     */
    private void loadHeadImage(String headImge, final ImageView target) {

        // Measures the whole layout at exactly the screen size so that userPanel has a measured
        // width and height before the crop ratio is taken. Without this, the sizes could still be
        // zero when onCreate calls this method.
        rootView.measure(
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        final int width = userPanel.getMeasuredWidth();
        final int height = userPanel.getMeasuredHeight();

        // 图片处理
        final BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap bitmap) {

                Bitmap bkg = Bitmap.createBitmap(bitmap);

                // 裁剪
                TopCropProcessor topCroper = new TopCropProcessor((float)width / (float)height, width, 1.0F, 2);
                bkg = topCroper.process(bkg);

                // A failed crop returns null, and the blur step is skipped.
                if (null == bkg)
                    return null;

                // 模糊
                BlurProcessor blur = new BlurProcessor(20, true);
                bkg = blur.process(bkg);

                return bkg;
            }
        };

        IDrawablePullover puller = DrawablePulloverHolder.getPuller();
        puller.pullDrawable(PersonalShareActivity.this, headImge, R.drawable.avater_bg, null, processor,
                new IDrawablePullover.PullCallbackAdapter() {
                    @Override
                    public void onExtraResult(String url, int pullTo, String tag) {
                        // Fallback path: the default avatar is cast to BitmapDrawable, so that
                        // resource must be a bitmap for the cast to succeed.
                        Drawable bkgDrawable = getResources().getDrawable(R.drawable.default_avatar);
                        Bitmap bmp = processor.process(((BitmapDrawable)bkgDrawable).getBitmap());
                        showDrawable(new BitmapDrawable(bmp));
                    }

                    // Sets the drawable at alpha 0 and then drives its alpha from 0 to 255 over
                    // the platform's medium animation duration through the update callback.
                    private void showDrawable(Drawable drawable) {
                        // 处理动画效果
                        drawable.setAlpha(0);
                        target.setImageDrawable(drawable);

                        // Captured as final so the anonymous update callback can reach it.
                        final Drawable innerDrawable = drawable;

                        final int alphaStart = 0;
                        final int alphaEnd = 255;

                        c.f.a.q animator = c.f.a.q.d0(alphaStart, alphaEnd);
                        animator.k(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                        animator.F(new c.f.a.q.g() {
                            @Override
                            public void onAnimationUpdate(c.f.a.q animation) {

                                Integer alpha = (Integer)animation.N();
                                innerDrawable.setAlpha(alpha);
                            }
                        });
                        animator.r();
                    }

                    @Override
                    public void onBitmapLoaded(int pullTo, Bitmap bitmap, String tag) {
                        // A null bitmap is routed to the same default-avatar fallback as
                        // onExtraResult.
                        if (null == bitmap) {
                            onExtraResult(tag, 0, "");
                            return;
                        }

                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);

                        showDrawable(drawable);
                    }
                });
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, PersonalShareActivity.class);
        // Starts the page for a result with request code 111.
        activity.startActivityForResult(intent, 111);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // 点击事件处理
        Rect rect = new Rect();
        sharePanel.getGlobalVisibleRect(rect);
        if (rect.contains((int)ev.getX(), (int)ev.getY())) {
            return super.dispatchTouchEvent(ev);
        }

        scrollContent.getGlobalVisibleRect(rect);
        if (rect.contains((int)ev.getX(), (int)ev.getY()) &&
                scrollContent.getChildAt(0).getHeight() > scrollContent.getHeight()) {
            return super.dispatchTouchEvent(ev);
        }

        finish();
        return true;
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_bottom);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_personal_share);

        userInfoView = (UserInfoView)findViewById(R.id.user_info_view);

        readTimeText = (TextView)findViewById(R.id.msg_read_time);
        readRankText = (TextView)findViewById(R.id.msg_read_rank);

        fromAppText = (TextView)findViewById(R.id.from_app);

        scrollContent = (ScrollView)findViewById(R.id.scrollContent);

        // 用户信息板块
        userPanel = findViewById(R.id.panel_user);

        rootView = findViewById(R.id.root);

        // 分享板块
        sharePanel = (FrameLayout)findViewById(R.id.share_panel);

        // 分隔线
        dividerView = (PersonalDividerView)findViewById(R.id.personal_divider_view);
        // Paints the divider white against the semi-transparent share-black color.
        dividerView.setColor(Color.WHITE, getResources().getColor(R.color.alpha_share_black));

        // 用户信息板块背景
        headBgImage = (RoundedImageView)findViewById(R.id.bg_head);
        int roundRadius = AppUtils.getFrameDpInt(15);
        // Rounds two corners by 15 dp and leaves the other two square, so the background fits
        // under the user panel.
        headBgImage.setCornerRadius(roundRadius, roundRadius, 0, 0);

        // 最近阅读
        recentBookPanel = new RecentBookPanel(findViewById(R.id.recent_read));

        recentReadText =(TextView)findViewById(R.id.recent_read_tv);

        // Sets the footer text before the cache check, so it is set even when the page then
        // closes.
        initData();

        // The page renders only from the cached response stored under
        // PersonalPresenterImpl.responseCacheDir, and no network request is made. If there is no cache,
        // an error toast is shown and the activity closes.
        NetDataManager cacheManager = new NetDataManager();
        ProtocolData.Response_121 cacheResponse = cacheManager.loadFromFile(DataSourceType.ACT,
                ProtocolData.Response_121.class, PersonalPresenterImpl.responseCacheDir);

        // Everything from here on, including share setup and the click-to-close listener, is set
        // up only when a cached response was found.
        if(null != cacheResponse){

            bindUserInfo(cacheResponse);

            shareApi = ShareApiProvider.getShareApi(this);

            int SHARE_FROM_PERSONAL_WEB = 1025;
            shareApi.configSharedView(sharePanel, null, new PlatformSelectListener() {
                @Override
                public void onPlatformSelected(final int platform) {
                    // Runs on each platform pick, so the snapshot always reflects the current
                    // card.
                    View viewToShare = findViewById(R.id.share_content);

                    viewToShare.buildDrawingCache();
                    Bitmap bitmap = viewToShare.getDrawingCache();

                    String writePathGenName = "temp";
                    String writePath = StorageUtils.ensureDirectory(writePathGenName);
                    String name = "share_note.png";
                    writePath = (writePath + "/" + name);

                    Canvas canvas = new Canvas(bitmap);
                    // DST_OVER draws white only beneath the existing pixels, so transparent areas
                    // of the snapshot become white in the PNG instead of staying transparent.
                    canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER);

                    // Every share writes the same file, temp/share_note.png, overwriting the
                    // previous snapshot.
                    BitmapUtils.saveBitmapFile(bitmap, 100, writePath, true, Bitmap.CompressFormat.PNG);
                    // The drawing cache is released only after the bitmap has been saved, because
                    // the saved bitmap comes from that cache.
                    viewToShare.destroyDrawingCache();

                    String shareSrcUrl = "";
                    try {
                        // The share API receives a file URL built from the path rather than the
                        // bitmap itself.
                        shareSrcUrl = new File(writePath).toURI().toURL().toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    shareApi.share(PersonalShareActivity.this, shareSrcUrl, "图片分享", "", "", platform,
                            new ShareListener() {
                                @Override
                                public void onError(int index, Throwable err) {
                                    // Errors are shown as a short toast with the throwable's
                                    // message, and a cancel shows nothing.
                                    ToastHelper.queueShortText(err.getMessage());
                                }

                                @Override
                                public void onSuccess(int index) {
                                    ToastHelper.queueShortRes(R.string.share_success);
                                }

                                @Override
                                public void onCancel(int index) {
                                }
                            }, null);
                }
            }, SHARE_FROM_PERSONAL_WEB);

            // Taps on the root view also close the page, in addition to the touch filtering in
            // dispatchTouchEvent.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            // No cache means nothing to show, so a short error toast is queued and the page closes
            // right away.
            ToastHelper.queueShortRes(R.string.error_title);
            finish();
        }


    }
}
