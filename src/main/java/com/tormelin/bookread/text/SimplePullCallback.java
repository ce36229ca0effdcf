/*
 * Receives the zone-config response for a callback built with a ChapterLoader and shows the pay
 * dialog, wired to four listeners that reach back through this callback. The dismiss listener also
 * becomes activity.zoneListener until confirmation clears it. The steps match
 * MulityWmlPullCallback, except that after showing the dialog this one also hides the waiting
 * indicator and clears textDraw's waiting flag.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.chapterbuy.ChapterState;
import com.tormelin.zone.download.ChapterBuyDialogs;

class SimplePullCallback implements DataListener<ProtocolData.Response_10011> {

    final ChapterLoader chapterLoader;
    final ChapterState chapterState;

    SimplePullCallback(ChapterLoader chapterLoader, ChapterState chapterState) {
        this.chapterLoader = chapterLoader;
        this.chapterState = chapterState;
    }

    @Override
    public void onPulled(int subVersion, ProtocolData.Response_10011 result, DataResult executeResult) {
        SimpleVisibilityListener listener1 = new SimpleVisibilityListener(this);
        SimpleDismissListener listener2 = new SimpleDismissListener(this);
        chapterLoader.activity.zoneListener = listener2;
        SimpleCancelListener listener3 = new SimpleCancelListener(this);
        SimpleClickListener listener4 = new SimpleClickListener(this);
        // The temporary user flag starts false for each dialog; the visibility listener flips it
        // and the confirm listener commits it.
        AppUtils.setTmpUserFlag(false);

        // Without an intent the url is null, and the book id falls back to one extracted from it
        // only when the activity has none.
        String url = AppUtils.formatJsCall(chapterLoader.activity.getIntent() != null ? chapterLoader.activity.getIntent().getStringExtra("key_primeval_url") : null);
        String bookId = chapterLoader.activity.bookId;
        if (TextUtils.isEmpty(bookId)) {
            bookId = ViewerActivity.extractBookId(url);
        }

        // resource type read from the original url
        int resType = -1;
        // Lowercasing makes the match case-insensitive; restype=5 is tested first, and a url with
        // neither marker keeps -1.
        if (url != null && !url.equals("")) {
            String urlTemp = url.toLowerCase();
            if (urlTemp.contains("restype=5")) {
                resType = 5;
            } else if (urlTemp.contains("restype=8")) {
                resType = 8;
            }
        }

        String payUrl = chapterState.getPayUrl();
        // The old loading dialog is dismissed before the field is overwritten.
        if (chapterLoader.activity.loadingDialog != null) {
            chapterLoader.activity.loadingDialog.dismiss();
        }

        chapterLoader.activity.loadingDialog = ChapterBuyDialogs.showPayDialog(chapterLoader.activity, payUrl, listener1,
                listener2, listener3, listener4, chapterLoader.activity.dataLoader, bookId, resType,
                result.isAutoPandaMulityWML, chapterState.getAutoBuy(),
                chapterState.getReaderInfo().getTitle(), chapterState.getReaderInfo().getAuthor());
        chapterLoader.activity.hideWaiting();
        if (chapterLoader.activity.textDraw != null) {
            chapterLoader.activity.textDraw.setWaiting(false);
        }
    }

    @Override
    public void onError(int subVersion, int resultCode, DataResult executeResult) {
    }

    @Override
    public void onException(int subVersion, int resultCode, DataResult executeResult, Throwable e) {
        // Exceptions are forwarded to DataListenerHelper together with this listener.
        DataListenerHelper.notifyException(this, subVersion, resultCode, executeResult, e);
    }
}
