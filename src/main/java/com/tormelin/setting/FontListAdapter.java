/*
 * Backs a font-picker list in which each FontInfo row is drawn as a default tile, an add tile, or
 * a real font. A real font row shows pay, need-load, free, progress and current-font markers,
 * chosen from its price and hasBuy fields and from the row's existing progress-bar state. A click
 * goes through onFontClicked, which does one of several things: applies the font through
 * ReadSettings and the hosting TypefaceActivity, sends the user to log in, opens the pay dialog,
 * or starts a PaymentHandler that launches the download. Buying runs showPayDialog, then
 * requestBuyFont, then startPayment once a successful response arrives. Several paths cast the
 * context to Activity or TypefaceActivity, and they find a row again by the view id that getView
 * sets to its position.
 */
package com.tormelin.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormelin.util.ActivityUtils;
import com.tormelin.R;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.widget.dialog.BaseDialog;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.MoneyNavigator;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentHandler;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.payment.SimplePaymentEntity;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {

    /**
     * Used for resources, and cast to Activity or TypefaceActivity to find row views and hand font
     * lists back.
     */
    Context context;
    /**
     * Shared loader from DrawablePulloverHolder; releaseImageResources sets it to null, after
     * which loadFontImage does nothing.
     */
    private IDrawablePullover imagePuller;
    /**
     * Backing list indexed directly by row position; setFonts replaces it and getFonts returns it
     * as is.
     */
    private ArrayList<ProtocolData.FontInfo> fonts;
    /**
     * Built on the main looper and used only by requestBuyFont to submit the buy request.
     */
    private NetDataManager handler;
    /**
     * Font download directory ending in a separator, rebuilt from R.string.path_font on each
     * startPayment call.
     */
    private String fontPath;
    /**
     * Holds the latest PaymentHandler; each startPayment call replaces it.
     */
    private PaymentHandler payment;
    private LayoutInflater inflater;
    /**
     * Singleton holding the selected font name that every current-font check in this adapter
     * compares against.
     */
    private ReadSettings setting;

    /**
     * Caches the inflater, image loader and settings, then runs checkCurrentFont, which may reset
     * the saved font name before any row is drawn.
     */
    public FontListAdapter(Context context, ArrayList<ProtocolData.FontInfo> fontInfoLst) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.fonts = fontInfoLst;
        this.imagePuller = DrawablePulloverHolder.getPuller();
        this.handler = new NetDataManager(Looper.getMainLooper());
        this.context = context;
        setting = ReadSettings.getInstance();

        checkCurrentFont();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end yield null instead of throwing; negative positions still
        // reach the list.
        if (position >= fonts.size()) {
            return null;
        }
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id; getView also sets each row view's id to its position, so
        // getItemId plus findViewById on the Activity locates a row.
        return position;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled view skips
     * bindViews.
     */
    public class ViewHolder {
        RelativeLayout background;
        ImageView hasPayIcon;
        ImageView downloadIcon;
        ImageView fontImage;
        TextView nameView;
        ProgressBar downloadBar;
        TextView textView;
        ImageView needPayIcon;
        ImageView priceZeroIcon;
        ImageView needLoadIcon;

        void bindViews(View view) {
            background = (RelativeLayout) view.findViewById(R.id.font_pay_bg);
            hasPayIcon = (ImageView) view.findViewById(R.id.has_pay_font);
            fontImage = (ImageView) view.findViewById(R.id.img_bg_font);
            nameView = (TextView) view.findViewById(R.id.font_name);
            downloadIcon = (ImageView) view.findViewById(R.id.download_img);
            textView = (TextView) view.findViewById(R.id.font_text);
            downloadBar = (ProgressBar) view.findViewById(R.id.download_bar);
            needLoadIcon = (ImageView) view.findViewById(R.id.font_need_load);
            needPayIcon = (ImageView) view.findViewById(R.id.font_need_pay);
            priceZeroIcon = (ImageView) view.findViewById(R.id.font_price_zero);
        }

    }

    /**
     * Reuses the recycled view and its tagged holder when present, then sets markers for the row's
     * state, because a recycled view still carries the previous row's visibilities.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ProtocolData.FontInfo fontInfo = fonts.get(position);

        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.font_pay_face_item, null);
        }
        // A fresh view, or one whose tag is not a holder, gets a new holder bound from its
        // children.
        if (view.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            viewHolder = new ViewHolder();
            viewHolder.bindViews(view);
        }

        // On API level 10 and below the previous bitmap is cleared before the row is filled.
        if (Build.VERSION.SDK_INT <= 10) {
            viewHolder.fontImage.setImageBitmap(null);
        }

        // Price -3 is the default-font row: it shows the bundled preview and gets the current
        // marker when the saved name equals R.string.string_defaule, the value onFontClicked
        // stores for position 0.
        if (fontInfo.price == -3) {
            //默认
            if (setting.getFontName().equals(context.getResources().getString(R.string.string_defaule))) {
                viewHolder.hasPayIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hasPayIcon.setVisibility(View.GONE);
            }
            viewHolder.fontImage.setVisibility(View.VISIBLE);
            viewHolder.fontImage.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.font_pay_default));
            viewHolder.nameView.setText(fontInfo.fontName);
            viewHolder.needPayIcon.setVisibility(View.GONE);
            viewHolder.downloadBar.setVisibility(View.GONE);
            viewHolder.background.setBackgroundResource(R.drawable.font_bg);
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.priceZeroIcon.setVisibility(View.GONE);
            viewHolder.needLoadIcon.setVisibility(View.GONE);
        } else if (fontInfo.price == -2) {
            //加号
            viewHolder.background.setBackgroundResource(R.drawable.add_font);
            // Price -2 rows use the add_font background and hide every other marker, leaving only
            // the name.
            viewHolder.nameView.setText(fontInfo.fontName);
            viewHolder.hasPayIcon.setVisibility(View.GONE);
            viewHolder.needLoadIcon.setVisibility(View.GONE);
            viewHolder.fontImage.setVisibility(View.GONE);
            viewHolder.priceZeroIcon.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.downloadBar.setVisibility(View.GONE);
            viewHolder.needPayIcon.setVisibility(View.GONE);
        } else {
            // Any other price is a real font row.
            viewHolder.textView.setVisibility(View.GONE);
            viewHolder.background.setBackgroundResource(R.drawable.font_bg);
            // Only price -1 hides the progress bar here; for other prices the bar keeps whatever
            // visibility a click or download set earlier, and that visibility is read below.
            if (fontInfo.price == -1) {
                viewHolder.downloadBar.setVisibility(View.GONE);
            }

            if (fontInfo.hasBuy) {
                viewHolder.needPayIcon.setVisibility(View.GONE);
                if (ColorTypefaces.isSystemFont(fontInfo.fontName)) {
                    viewHolder.needLoadIcon.setVisibility(View.GONE);
                } else {
                    if (fontInfo.price == -1) {
                        viewHolder.needLoadIcon.setVisibility(View.GONE);
                    } else {
                        // A visible progress bar, shown when onFontClicked or requestBuyFont
                        // starts a download, hides the need-load marker; otherwise a bought,
                        // non-system font shows it.
                        if (viewHolder.downloadBar.getVisibility() == View.VISIBLE) {
                            viewHolder.needLoadIcon.setVisibility(View.GONE);
                        } else {
                            viewHolder.needLoadIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }

            } else {
                // Unbought fonts show the pay marker and never the need-load marker.
                viewHolder.needPayIcon.setVisibility(View.VISIBLE);
                viewHolder.needLoadIcon.setVisibility(View.GONE);
            }

            // Price 0 adds the free marker, unless the is_ereader_spain_product flag hides it
            // below.
            if (fontInfo.price == 0) {
                viewHolder.priceZeroIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.priceZeroIcon.setVisibility(View.GONE);
            }

            // isCurrentFont also matches names after CryptoHelper encryption, ignoring case.
            if (isCurrentFont(fontInfo)) {
                viewHolder.hasPayIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.hasPayIcon.setVisibility(View.GONE);
            }

            // The literal fontImg "local" draws the preview as text in the font's own Typeface
            // instead of loading an image; fontImg must be non-null, since equals is called on it.
            if (fontInfo.fontImg.equals("local")) {
                viewHolder.fontImage.setVisibility(View.GONE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setTypeface(ColorTypefaces.getTypeface(fontInfo.fontName));
            } else {
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.fontImage.setVisibility(View.VISIBLE);
                loadFontImage(viewHolder.fontImage, fontInfo.fontImg);
            }
            viewHolder.nameView.setText(fontInfo.fontName);
        }

        // This flag overrides every branch above, including the default and add rows.
        if (ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product)) {
            viewHolder.priceZeroIcon.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so a recycled view acts on its current
        // position and FontInfo.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onFontClicked(fontInfo.hasBuy, position, fontInfo.price);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The id equals the position; onFontClicked and requestBuyFont look the row up through the
        // Activity by this id.
        view.setId(position);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Position 0 is handled as the default font; any other position either applies a system font
     * at once, enters the buy flow, or starts the download of a bought font.
     */
    private void onFontClicked(boolean isHaveBuy, int position, int price) {
        int addButtonPosition = fonts.size() - 1;
        if (position > 0) {

            // System fonts skip payment and download entirely.
            if (!ColorTypefaces.isSystemFont(fonts.get(position).fontName)) {
                if (!isHaveBuy) {
                    //购买
                    if (UserSession.isLoggedIn()) {
                        // With a session, this balance check chooses between the pay dialog and
                        // the not-enough-money screen; the dialog's confirm button repeats the
                        // same check.
                        if (UserSession.getUser().getMoney() + UserSession.getUser()
                                .getMoney() > price) {
                            showPayDialog(true, position, price);
                        } else {
                            MoneyNavigator.showNotEnough(ActivityUtils.getActivity(context));
                        }

                    } else {
                        // Without a session the user is sent to UserLoginActivity and the purchase
                        // is not resumed here.
                        Intent intent = new Intent(context, UserLoginActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    //完成购买，未下载
                    startPayment(null, fonts, position);

                    // Bought but not downloaded: after startPayment launches the download, the
                    // price becomes -5, so the next bind does not take the price -1 path that
                    // hides the progress bar, and the bar's visibility is kept.
                    fonts.get(position).price = -5;
                    View view = ((Activity) context).findViewById((int) getItemId(position));
                    view.findViewById(R.id.font_need_pay).setVisibility(View.GONE);
                    view.findViewById(R.id.font_need_load).setVisibility(View.GONE);

                    // Older SDKs keep the bar hidden; otherwise it shows at zero progress, which
                    // also keeps need-load hidden on the next bind.
                    if (((TypefaceActivity) context).isLegacySdk()) {
                        view.findViewById(R.id.download_bar).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.download_bar).setVisibility(View.VISIBLE);
                    }

                    ((ProgressBar) view.findViewById(R.id.download_bar)).setProgress(0);

                    // Hands the modified list back to the hosting activity.
                    if (context instanceof TypefaceActivity) {
                        ((TypefaceActivity) context).setFontList(fonts);
                    }
                }
            } else {
                // Saves the system font through the activity and in ReadSettings, so isCurrentFont
                // marks it on the next bind.
                if ((Activity) context instanceof TypefaceActivity) {
                    //系统自带字体处理
                    ((TypefaceActivity) context).saveFontStyle(fonts.get(position).fontName, true);
                    setting.setFontName(fonts.get(position).fontName);
                    ((TypefaceActivity) context).setFontList(fonts);
                }
            }

        } else {
            // Stores R.string.string_defaule as the font name, the value getView's price -3 branch
            // compares against.
            if ((Activity) context instanceof TypefaceActivity) {
                //默认字体
                ((TypefaceActivity) context).saveFontStyle(
                        ((TypefaceActivity) context).getResources().getString(
                                R.string.string_defaule), true);
                setting.setFontName(
                        ((TypefaceActivity) context).getResources().getString(
                                R.string.string_defaule));
                ((TypefaceActivity) context).setFontList(fonts);
            }
        }
    }

    /**
     * Wraps the font in a SimplePaymentEntity and starts a PaymentHandler check; the download
     * itself is launched from isPreviewRequired, and only when the font's hasBuy is set.
     */
    private void startPayment(SimplePaymentEntity entity, final ArrayList<ProtocolData.FontInfo> fontList,
                              final int position) {

        fontPath = context.getString(R.string.path_font) + File.separator;

        SimplePaymentEntity typefaceEntity = new SimplePaymentEntity();

        // The entity fields are reused this way: icon holds the price as text, subtitle the
        // download URL and status the price.
        typefaceEntity.setIcon(String.valueOf((fontList.get(position).price)));
        typefaceEntity.setSubtitle(fontList.get(position).downloadUrl);
        typefaceEntity.setStatus(fontList.get(position).price);


        payment = new PaymentHandler((Activity) context, typefaceEntity) {

            @Override
            public boolean isPreviewRequired(PaymentEntity entity) {
                // Downloads through NdActionDispatcher with the download URL as category and the
                // encrypted font name as name; returns true whether or not a download started.
                if (fontList.get(position).hasBuy) {
                    DownloadData downloadData = new DownloadData();
                    downloadData.setCategory(fontList.get(position).downloadUrl);
                    downloadData.setName(CryptoHelper.getInstance().encrypt(
                            fontList.get(position).fontName));
                    downloadData.setType(12);
                    NdActionDispatcher.download((Activity) context,downloadData);
                    // On a legacy SDK a toast about loading fonts on a low version is queued as
                    // well.
                    if(((TypefaceActivity) context).isLegacySdk()) {
                        ToastHelper.queueShortRes(com.tormelin.R.string.low_version_font_loadtip);
                    }
                }
                return true;
            }

            @Override
            public void onPayResult(ResultMessage result, PaymentEntity entity) {
            }

            @Override
            public void onPayError(ResultMessage resultMsg, PaymentEntity entity) {
                // A null message shows nothing.
                if (resultMsg == null) {
                    return;
                }
                resultMsg.showMessage();
            }

            @Override
            public void onEntityReady(PaymentEntity entity) {
            }

            @Override
            public void onCancel() {
            }

        };
        // Sets the separator-terminated font directory before startCheck runs.
        payment.setDownloadPath(fontPath);
        payment.startCheck();
    }

    /**
     * Submits the buy request for fontId through handler, with the id appended as the FontId
     * parameter.
     */
    private void requestBuyFont(final int fontId, final int position) {
        NetWriter netWriter = new NetWriter();
        netWriter.append("FontId", fontId);
        String url = netWriter.url(20007);
        handler.submitPullIfExpired(DataSourceType.ACT, 20007, url,
                ProtocolData.BuyFontResponse.class, null, null, new DataListener<ProtocolData.BuyFontResponse>() {


                    @Override
                    public void onPulled(int eventId, ProtocolData.BuyFontResponse dataInfo, DataResult result) {
                        // resultState 10000 with a non-empty downloadUrl counts as success; the
                        // same state without a URL shows the failure toast, any other non-null
                        // response shows its errMsg, and a null response shows nothing.
                        if (null != dataInfo && dataInfo.resultState == 10000) {
                            if (!TextUtils.isEmpty(dataInfo.downloadUrl)) {
                                ToastHelper.showTextTimed(context.getString(R.string.font_pay_success),
                                        Gravity.CENTER, 0);
                                if ((Activity) context instanceof TypefaceActivity) {
                                    ((TypefaceActivity) context).reloadFonts();
                                    // startPayment reads fonts.get(position).hasBuy, so the
                                    // download starts only if the list marks the font as bought by
                                    // then.
                                    startPayment(null, fonts, position);

                                    // Looks the row up by its position id and shows need-load
                                    // together with a zeroed progress bar.
                                    View view = ((Activity) context).findViewById((int) getItemId(position));
                                    view.findViewById(R.id.font_need_load).setVisibility(View.VISIBLE);

                                    view.findViewById(R.id.download_bar).setVisibility(View.VISIBLE);
                                    ((ProgressBar) view.findViewById(R.id.download_bar)).setProgress(0);

                                    if (context instanceof TypefaceActivity) {
                                        ((TypefaceActivity) context).setFontList(fonts);
                                    }
                                }
                            } else {
                                ToastHelper.showTextTimed(context.getString(R.string.font_pay_fail), Gravity.CENTER, 0);
                            }
                        } else if (dataInfo != null) {
                            ToastHelper.queueLongText(dataInfo.errMsg);
                        }
                    }

                    @Override
                    public void onException(int eventId, int callbackId, DataResult result, Throwable ex) {
                        // Exceptions go to DataListenerHelper; onError does nothing.
                        DataListenerHelper.notifyException(this, eventId, callbackId, result, ex);
                    }

                    @Override
                    public void onError(int eventId, int callbackId, DataResult result) {
                    }
                }, true);
    }

    //加载默认字体信息
    private ArrayList<ProtocolData.FontInfo> loadDefaultFonts() {
        return ColorTypefaces.getDefaultFonts();
    }

    //判断传入的字体是否是当前字体
    private boolean isCurrentFont(ProtocolData.FontInfo info) {
        // A plain equal name matches first; otherwise both names are encrypted with CryptoHelper
        // and compared ignoring case.
        if (setting.getFontName().equals(info.fontName)) {
            return true;
        } else {
            String encryptedSavedName = CryptoHelper.getInstance().encrypt(setting.getFontName());
            String encryptedInfoName = CryptoHelper.getInstance().encrypt(info.fontName);

            if (encryptedSavedName.equalsIgnoreCase(encryptedInfoName)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Builds a scrollable text dialog around the price: isShowMoney picks the has-money text with
     * a confirm button or the no-money text with a recharge button. The only caller here passes
     * true.
     */
    private void showPayDialog(boolean isShowMoney, final int position, final int money) {
        final String text = context.getString(R.string.font_pay_dialog_need);
        String showText;
        String showBtnText;
        if (isShowMoney) {
            showText = text + money + context.getString(R.string.font_pay_dialog_hasmoney);
            showBtnText = context.getString(R.string.common_btn_confirm);
        } else {
            showText = text + money + context.getString(R.string.font_pay_dialog_nomoney);
            showBtnText = context.getString(R.string.usergrade_recharge);
        }
        BaseDialog.ActionListDialog dialog = new BaseDialog.ActionListDialog(context);
        dialog.setTitle(R.string.title_listen_dialog);
        TextView tv = new TextView(context);
        ScrollView sv = new ScrollView(context);
        tv.setTextColor(context.getResources().getColor(R.color.common_black));
        tv.setTextSize(20);
        tv.setPadding(10, 10, 10, 10);
        tv.setText(showText);
        tv.setScrollContainer(true);
        sv.addView(tv);
        dialog.setView(sv);
        dialog.setPositiveButton(showBtnText,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The balance is checked again at click time; enough money sends
                        // requestBuyFont, otherwise NdActionDispatcher's payIfLoggedIn flow runs.
                        if (UserSession.getUser().getMoney() + UserSession
                                .getUser().getMoney() > money) {
                            requestBuyFont(fonts.get(position).fontId, position);
                        } else {
                            NdActionDispatcher.create((Activity) context).payIfLoggedIn();
                        }
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }
                );
        dialog.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Cancel only dismisses the dialog; nothing is requested.
                        dialog.dismiss();
                        SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                    }
                }
                );
        dialog.create().show();

    }

    /**
     * When hosted by TypefaceActivity, a saved name that ColorTypefaces does not treat as a system
     * font is replaced by R.string.string_defaule, both in ReadSettings and through saveFontStyle
     * with false.
     */
    private void checkCurrentFont() {
        //判断是否不是系统字体
        if (!ColorTypefaces.isSystemFont(setting.getFontName())) {
            if ((Activity) context instanceof TypefaceActivity) {
                setting.setFontName(
                        context.getResources().getString(
                                R.string.string_defaule));
                ((TypefaceActivity) context).saveFontStyle(
                        context.getResources().getString(
                                R.string.string_defaule), false);
            }
        }
    }

    /**
     * Returns the live list, so changes through it affect the adapter directly.
     */
    public ArrayList<ProtocolData.FontInfo> getFonts() {
        return fonts;
    }

    /**
     * 释放图片内存
     */
    public void releaseImageResources() {
        // Releases and destroys the loader once, then nulls it, so repeated calls and later image
        // loads do nothing.
        if (null != imagePuller) {
            imagePuller.releaseHolderCache();
            imagePuller.releaseResource();
            imagePuller.destroy();
            imagePuller = null;
        }
    }

    /**
     * 加载字体图片
     */
    public void loadFontImage(ImageView fontImageView, String imageUrl) {
        // Skipped when the view is null or after releaseImageResources; font_pay_default is passed
        // along with the URL.
        if (null != fontImageView && null != imagePuller) {
            imagePuller.pullForImageView(imageUrl, R.drawable.font_pay_default, 124, 124,
                    0, fontImageView);
        }
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
     * refresh.
     */
    public void setFonts(ArrayList<ProtocolData.FontInfo> fonts) {
        this.fonts = fonts;
    }

}
