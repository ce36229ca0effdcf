/*
 * Single shared painter for the reading page's header and footer: the chapter name line, a status
 * bar with clock, percentage, progress bar and message icon, and a loading title. Drawing is
 * delegated to ChapterTitlePainter and ReadPanelPainter with the shared paints from PanelStyles.
 * Each draw method rereads the ReadSettings singleton to decide what to show. The constructor
 * loads day and night message icons in plain and new-message variants, and getBackgroundBitmap
 * chooses among them. The other fields are plain state that callers set and read.
 */
package com.tormelin.bookread.text.textpanel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.CryptoHelper;
import com.tormelin.mainutil.LanguageSwitch;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ResourceUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReaderInfoPainter {
    private CryptoHelper readInfo;
    private ReadSettings settings;

    private float[] drawTopPos = new float[2];
    private float[] drawBottomPos = new float[2];

    private Bitmap bitmapDay;
    private Bitmap bitmapNight;
    private Bitmap newBitmapDay;
    private Bitmap newBitmapNight;


    private List<PageContent.TextItem> chapterInfoList;
    private float offset;
    private int contentWidth;
    private int contentHeight;

    private float scale = 1.0f;
    public static ReaderInfoPainter instance;
    private boolean textSet = false;

    private Paint paintA;
    private Paint paintB;
    private Paint paintC;
    private Paint paintD;
    private String unusedText;


    private ReaderInfoPainter() {
        readInfo = CryptoHelper.getInstance();

        settings = ReadSettings.getInstance();

        // Each icon is kept only if its drawable is a BitmapDrawable; otherwise the field stays
        // null, and getBackgroundBitmap can return null for that case.
        if (ResourceUtil.getDrawable4(R.drawable.read_private_msg_icon_day) instanceof BitmapDrawable) {
            bitmapDay = ((BitmapDrawable) ResourceUtil.getDrawable4(R.drawable.read_private_msg_icon_day)).getBitmap();
        }
        if (ResourceUtil.getDrawable4(R.drawable.read_private_msg_icon_night) instanceof BitmapDrawable) {
            bitmapNight = ((BitmapDrawable) ResourceUtil.getDrawable4(R.drawable.read_private_msg_icon_night)).getBitmap();
        }

        if (ResourceUtil.getDrawable4(R.drawable.read_new_private_msg_icon_day) instanceof BitmapDrawable) {
            newBitmapDay = ((BitmapDrawable) ResourceUtil.getDrawable4(R.drawable.read_new_private_msg_icon_day)).getBitmap();
        }
        if (ResourceUtil.getDrawable4(R.drawable.read_new_private_msg_icon_night) instanceof BitmapDrawable) {
            newBitmapNight = ((BitmapDrawable) ResourceUtil.getDrawable4(R.drawable.read_new_private_msg_icon_night)).getBitmap();
        }
    }

    /**
     * 获取当前章节(状态条)绘制器
     */
    public static ReaderInfoPainter getInstance() {
        // The painter is created on the first call and reused afterwards.
        if (instance == null) {
            synchronized (ReaderInfoPainter.class) {
                instance = new ReaderInfoPainter();
            }
        }
        return instance;
    }

    /**
     * Draws nothing while chapter names are hidden; otherwise the text passes through
     * LanguageSwitch before drawing.
     */
    public void drawTitle(String text, Canvas canvas) {
        if (ReadSettings.getInstance().isShowChapterName()) {
            text = LanguageSwitch.convertLanguage(text);
            ChapterTitlePainter.drawChapterName(canvas, PanelStyles.getTextPaint(), text, null);
        }
    }

    /**
     * Single-page form of drawStatusInfo.
     */
    public void drawStatusBar(Canvas canvas, float percent, boolean nightMode, ChapterInfo bookInfo, int width, int height) {
        drawStatusInfo(canvas, percent, nightMode, false, bookInfo, width, height);
    }

    public void drawStatusInfo(Canvas canvas, float percent, boolean nightMode, boolean mTwoPage, ChapterInfo bookInfo, int width, int height) {

        if (ReadSettings.getInstance().isShowStatusBar()) {
            // In night mode the bottom strip, from 25 dp above the canvas bottom down to the given
            // height, is first cleared to transparent with a CLEAR transfer mode.
            if (nightMode) {
                Paint paint = new Paint();

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                Rect rect = new Rect(0, canvas.getHeight() - AppUtils.dpToPxInt(25), width, height);
                canvas.drawRect(rect, paint);
            }
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            ReadPanelPainter.drawFooterText(canvas, PanelStyles.getTextPaint(), formatter.format(new Date()), height);
            // percent is a 0–1 fraction shown with one decimal; for example, 0.4567 gives "45.7%".
            DecimalFormat df = new DecimalFormat("###0.0");
            ReadPanelPainter.drawTextLine(canvas, PanelStyles.getTextPaint(), df.format(percent * 100f) + "%", mTwoPage, width, height);
            ReadPanelPainter.drawProgressBar(canvas, PanelStyles.getTextPaint(), scale, mTwoPage, width, height);

            if (ReadSettings.getInstance().showMessageIcon) {
                // The icon's flag is true only on chapters whose index is a multiple of
                // messageIconInterval; for example, interval 5 flags chapters 0, 5 and 10. The
                // interval must be nonzero for the modulo, and without book info the flag is
                // false.
                if (bookInfo != null)
                    ReadPanelPainter.drawBitmapIcon(canvas, PanelStyles.getTextPaint(), scale, mTwoPage, (bookInfo.chapterIndex % ReadSettings.getInstance().messageIconInterval == 0), width, height);
                else {
                    ReadPanelPainter.drawBitmapIcon(canvas, PanelStyles.getTextPaint(), scale, mTwoPage, false, width, height);
                }
            }
        }
    }

    /**
     * Without book info, both names fall back to the loading string. The book name is drawn when
     * the chapter name is empty or equals that string (ignoring case); otherwise the chapter name
     * is drawn. Nothing is drawn while chapter names are hidden.
     */
    public void drawLoadingHint(Canvas canvas, ChapterInfo bookInfo, boolean mTwoPage) {
        String bookName = (bookInfo == null) ? ResourceUtil.getString(R.string.hint_loading) : bookInfo.bookName;
        String chapterName = (bookInfo == null) ? ResourceUtil.getString(R.string.hint_loading) : bookInfo.chapterName;
        if (ReadSettings.getInstance().isShowChapterName()) {
            chapterName = LanguageSwitch.convertLanguage(chapterName);
            if (TextUtils.isEmpty(chapterName) || chapterName.equalsIgnoreCase(ResourceUtil.getString(R.string.hint_loading))) {
                bookName = LanguageSwitch.convertLanguage(bookName);
                ChapterTitlePainter.drawChapterNameAligned(canvas, PanelStyles.getTextPaint(), bookName, PanelStyles.getFillPaint(), mTwoPage);
            } else {
                ChapterTitlePainter.drawChapterNameAligned(canvas, PanelStyles.getTextPaint(), chapterName, PanelStyles.getFillPaint(), mTwoPage);
            }
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * 获取状态栏的高度
     */
    public float getStatusBarHeight() {
        return ReadPanelPainter.getFooterHeight();
    }

    public CryptoHelper getReadInfo() {
        return readInfo;
    }

    /**
     * The new-message icon is chosen only when newMessageIconEnabled and hasNewMessage are both
     * true; day mode then picks the day variant.
     */
    public Bitmap getBackgroundBitmap(boolean hasNewMessage) {
        if (ReadSettings.getInstance().newMessageIconEnabled && hasNewMessage) {
            return (ReadSettings.getInstance().isDayMode() ? newBitmapDay : newBitmapNight);
        } else {
            return ReadSettings.getInstance().isDayMode() ? bitmapDay : bitmapNight;
        }
    }

    /**
     * 获取当前章节(状态条)高度
     */
    public float getChapterNameHeight() {
        // The dimension is rounded to whole pixels; the height is 0 while chapter names are
        // hidden.
        if (ReadSettings.getInstance().isShowChapterName()) {
            return (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
        }
        return 0f;
    }

    public float getOffset() {
        return offset;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public ReadSettings getSettings() {
        return settings;
    }

    public boolean isTextSet() {
        return textSet;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setReadInfo(CryptoHelper readInfo) {
        this.readInfo = readInfo;
    }

    public void setTextSet(boolean textSet) {
        this.textSet = textSet;
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setSettings(ReadSettings settings) {
        this.settings = settings;
    }

    /**
     * Both activity hooks are empty.
     */
    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }
}
