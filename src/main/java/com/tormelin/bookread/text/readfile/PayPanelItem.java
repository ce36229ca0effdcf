/*
 * Puts the chapter pay view into the reading page, inflated from layout_chapter_pay and filled
 * from the chapter's cached purchase files. bindView first tries the preview file, parsed as a
 * BuyResponse, and otherwise the full file, parsed as an Action_20018_Response. It passes the
 * chosen file's modification time along. Touches are shifted by the item's top offset and
 * forwarded to the view as new MotionEvents. draw paints a background gradient above the panel and
 * then lets ViewPage draw the view.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.bookread.text.ChapterFiles;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.setting.ReadSettings;

import java.io.File;

public class PayPanelItem extends ViewPage<PayInfoView> {
    private static final int NO_POSITION = -2000;

    public PayPanelItem(Context context, StringBuffer buffer, AbstractTextTypesetter typesetter) {
        super(context, buffer, typesetter.getWidth());
    }

    public PayPanelItem(PayPanelItem src) {
        super(src);
    }

    /**
     * Height in pixels of the background gradient drawn above the panel, from 300 dp.
     */
    int minHeight = AppUtils.getFrameDpInt(300f);

    /**
     * The pay view changed its content, so the page lays it out and draws it again.
     */
    void onPanelChanged() {
        notifyChanged();
    }

    @Override
    protected boolean canOverflow() {
        // The item may grow past the page only while the charge panel is showing.
        return view.isChargePanelVisible();
    }

    @Override
    public boolean onTouch(float x, float y, int action) {
        if (view == null) {
            return false;
        }
        // Converts to view-local y; touches at or above the view's top, or at x <= 0, are not
        // forwarded.
        y -= getTopOffset();
        if (y <= 0) {
            return false;
        }
        if (x <= 0) {
            return false;
        }
        // Down time and event time are the same instant; the event is recycled once dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Example: top offset 1200, minHeight 900 and page margin 20 give max(0, 300 + 40) = 340;
        // the result is clamped at 0 when the panel sits near the page top.
        int top = Math.max(0, (int) (getTopOffset() - minHeight) + ReadSettings.getInstance().getPageMargin() * 2);
        try {
            // A failure while drawing the gradient is caught, so the pay view is still drawn.
            PageBackground.getInstance().drawBackgroundGradient(canvas, paint, top, minHeight);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        super.draw(canvas, paint);
    }

    @Override
    void bindView(PayInfoView holder) {
        // Measured and drawn at the page's full width: the margins keep it in the text column.
        holder.setPadding(ReadingPanelMargins.leftMargin, 0, ReadingPanelMargins.rightMargin, 0);
        // Stores the chapter index under the view's key in the default MMKV store before any data
        // is bound.
        MmkvHelper.getDefault().putInt(PayInfoView.CHAPTER_INDEX_KEY, this.chapterInfo.chapterIndex);

        BaseNdData data = null;
        long lastModified = 0;
        String url = chapterInfo.filePath;
        try {
            // Each file read has its own try, so a corrupt preview file still falls through to the
            // full file.
            final String previewFile = ChapterFiles.getPreviewPathForTxt(url);
            File f = new File(previewFile);
            if (f.exists()) {
                lastModified = f.lastModified();
                byte[] buffer = StreamUtil.readBytes(previewFile);
                ProtocolData.BuyResponse buyResponse = ProtocolData.getInstance().new BuyResponse(buffer);
                data = buyResponse;
            }
        } catch (Throwable e) {
            Logger.d(e);
        }
        try {
            if (data == null) {
                final String payFileName = ChapterFiles.getFullPathForTxt(url);
                File f = new File(payFileName);
                if (f.exists()) {
                    lastModified = f.lastModified();
                    byte[] buffer = StreamUtil.readBytes(payFileName);
                    ProtocolData.Action_20018_Response buyResponse = ProtocolData.getInstance().new Action_20018_Response(buffer);
                    data = buyResponse;
                }
            }
        } catch (Throwable e) {
            Logger.d(e);
        }

        // If neither file exists or both fail to parse, bindData is not called and the view keeps
        // whatever it showed before.
        if (data != null) {
            holder.bindData(data, lastModified, chapterInfo);
        }
    }

    @Override
    PayInfoView createView(Context context) {
        PayInfoView holder = (PayInfoView) LayoutInflater.from(context).inflate(R.layout.layout_chapter_pay, null);
        // Registers this item as the view's listener.
        holder.setListener(this);
        return holder;
    }

    @Override
    protected boolean isTopAligned() {
        // Returns false, so the pay view is not top-aligned within its slot.
        return false;
    }

    @Override
    public void attachView(ViewGroup layer) {
        super.attachView(layer);
        if (view != null) {
            view.release(layer);
        }
    }

    @Override
    public void onDrawableLoaded(String key, Drawable drawable) {

    }
}
