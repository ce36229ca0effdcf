/*
 * Receives the zone-config response that ChapterOpenThread requested for a paid chapter and shows
 * the pay dialog for it. The four listeners built here reach the thread's activity and the chapter
 * state through this callback. The dismiss listener is also stored as activity.zoneListener until
 * confirmation clears it. The temporary user flag starts false here; the visibility listener
 * changes it and the confirm listener commits it.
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

class MulityWmlPullCallback implements DataListener<ProtocolData.Response_10011> {

    final ChapterOpenThread openThread;
    final ChapterState chapterState;

    MulityWmlPullCallback(ChapterOpenThread openThread, ChapterState chapterState) {
        this.openThread = openThread;
        this.chapterState = chapterState;
    }

    @Override
    public void onPulled(int subVersion, ProtocolData.Response_10011 result, DataResult executeResult) {
        MulityWmlVisibilityListener listener1 = new MulityWmlVisibilityListener(this);
        MulityWmlDismissListener listener2 = new MulityWmlDismissListener(this);
        openThread.activity.zoneListener = listener2;
        MulityWmlCancelListener listener3 = new MulityWmlCancelListener(this);
        MulityWmlClickListener listener4 = new MulityWmlClickListener(this);
        AppUtils.setTmpUserFlag(false);

        // A missing intent gives a null url, and the book id falls back to one extracted from that
        // url only when the activity has none.
        String url = AppUtils.formatJsCall(openThread.activity.getIntent() != null ? openThread.activity.getIntent().getStringExtra("key_primeval_url") : null);
        String bookId = openThread.activity.bookId;
        if (TextUtils.isEmpty(bookId)) {
            bookId = ViewerActivity.extractBookId(url);
        }

        // resource type read from the original url
        int resType = -1;
        // Matching is done on the lowercased url, with 5 tested before 8: a url containing
        // "ResType=8" yields 8, and one with neither stays -1.
        if (url != null && !url.equals("")) {
            String urlTemp = url.toLowerCase();
            if (urlTemp.contains("restype=5")) {
                resType = 5;
            } else if (urlTemp.contains("restype=8")) {
                resType = 8;
            }
        }

        String payUrl = chapterState.getPayUrl();
        // The previous loading dialog is dismissed before the new one replaces it in the same
        // field.
        if (openThread.activity.loadingDialog != null) {
            openThread.activity.loadingDialog.dismiss();
        }

        openThread.activity.loadingDialog = ChapterBuyDialogs.showPayDialog(openThread.activity, payUrl,
                listener1, listener2, listener3, listener4, openThread.activity.dataLoader,
                bookId, resType, result.isAutoPandaMulityWML, chapterState.getAutoBuy(),
                chapterState.getReaderInfo().getTitle(), chapterState.getReaderInfo().getAuthor());
    }

    @Override
    public void onError(int subVersion, int resultCode, DataResult executeResult) {

    }

    @Override
    public void onException(int subVersion, int resultCode, DataResult executeResult, Throwable e) {
        // Exceptions are handed to DataListenerHelper together with this listener.
        DataListenerHelper.notifyException(this, subVersion, resultCode, executeResult, e);
    }
}
