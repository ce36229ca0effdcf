/*
 * Requests share content for a book over protocol 40076 and turns the response into a shareable
 * image. requestShare handles the response in the network callback, then starts a background
 * AsyncTask. That task inflates a layout, fills it with the cover and text, captures it to a
 * bitmap and writes it as a JPEG in the temp directory. For share type 1 the JPEG's file URL is
 * put into a ShareData and returned through ShareCallback; for any other type the file path itself
 * is returned.
 */
package com.tormelin.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.data.ShareData;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;

public class ShareHelper {

    /**
     * Blocks on image loads, so it is called only from doInBackground. The same cover bitmap is
     * shown three times, with the two background copies at half opacity.
     */
    private static Bitmap createCircleShareBitmap(Context context, ProtocolData.Response_40076 response) {
        View shareView = View.inflate(context, com.tormelin.R.layout.share_to_circle_layout, null);
        ImageView ivCover = (ImageView) shareView.findViewById(com.tormelin.R.id.cover);
        // 设置书封面
        Bitmap bp = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, response.coverUrl);
        // Falls back to the default cover when the pulled bitmap is missing, recycled or reports
        // no config.
        if (bp == null || bp.isRecycled() || bp.getConfig() == null) {
            bp = BitmapFactory.decodeResource(context.getResources(), BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        }
        ivCover.setImageBitmap(bp);

        ImageView cover1 = (ImageView) shareView.findViewById(com.tormelin.R.id.cover1);
        ImageView cover2 = (ImageView) shareView.findViewById(com.tormelin.R.id.cover2);
        cover1.setImageBitmap(bp);
        cover2.setImageBitmap(bp);
        // API 11 and later use View.setAlpha with a float from 0 to 1. Older versions use
        // ImageView.setAlpha with a value from 0 to 255, where 128 is about half.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            cover2.setAlpha(0.5f);
            cover1.setAlpha(0.5f);
        } else {
            cover2.setAlpha(128);
            cover1.setAlpha(128);
        }
        TextView tvBookname = (TextView) shareView.findViewById(com.tormelin.R.id.book_name);
        tvBookname.setText(response.bookName);

        TextView tvAuthor = (TextView) shareView.findViewById(com.tormelin.R.id.author);
        tvAuthor.setText(response.authorName);

        TextView tvContent = (TextView) shareView.findViewById(R.id.content);
        tvContent.setText(response.description);
        ImageView ivCode = (ImageView) shareView.findViewById(com.tormelin.R.id.qr_code);
        // The QR code is pulled without a fallback image.
        ivCode.setImageBitmap(DrawablePulloverHolder.getPuller().pullDrawabeSync(context, response.qrCodeUrl));

        return BitmapUtils.captureViewSized(shareView, AppUtils.getFrameDpInt(360), AppUtils.getFrameDpInt(476));
    }

    /**
     * Renders the smaller friend card, which shows only the cover. Any Throwable while capturing
     * is printed and turns into a null result, which shareToFriend checks.
     */
    private static Bitmap createFriendShareBitmap(Context context, String coverUrl) {
        Bitmap shareBitmap = null;

        View shareView = View.inflate(context, com.tormelin.R.layout.share_progress_layout, null);
        ImageView ivCover = (ImageView) shareView.findViewById(com.tormelin.R.id.cover);

        Bitmap bp = DrawablePulloverHolder.getPuller().pullDrawabeSync(context, coverUrl);
        if (bp == null || bp.isRecycled() || bp.getConfig() == null) {
            bp = BitmapFactory.decodeResource(context.getResources(), BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        }

        ivCover.setImageBitmap(bp);
        ivCover.setImageBitmap(bp);

        try {
            shareBitmap = BitmapUtils.captureViewSized(shareView, AppUtils.getFrameDpInt(320), AppUtils.getFrameDpInt(256));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return shareBitmap;
    }

    private static void shareToCircle(final Context context, final ProtocolData.Response_40076 response, final ShareCallback callback) {
        // The task holds the context only through a SoftReference. If it has been cleared,
        // doInBackground returns null and the callback receives a null path.
        final SoftReference<Context> contextRef = new SoftReference<>(context);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Context context = contextRef.get();

                if (null == context)
                    return null;
                Bitmap bitmap = createCircleShareBitmap(context, response);

                // Because the file name is fixed, each circle share overwrites the previous file.
                String shareFileName = StorageUtils.ensureDirectory("temp");
                shareFileName += "/share_circle.jpg";

                BitmapUtils.saveJpeg(bitmap, 100, shareFileName, true);
                // The bitmap is recycled after saving, so it must not be used afterwards.
                bitmap.recycle();

                return shareFileName;
            }

            @Override
            protected void onPostExecute(String filePath) {
                super.onPostExecute(filePath);

                if (null != callback) {
                    callback.onResult(filePath, null);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void shareToFriend(Context context, final String coverUrl, final ShareData shareData, final ShareCallback callback) {
        final SoftReference<Context> contextRef = new SoftReference<>(context);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                Context context = contextRef.get();

                if (null == context)
                    return null;

                // Stays null when no bitmap was produced, which onPostExecute turns into an error
                // toast.
                String shareFileName = null;
                Bitmap bitmap = ShareHelper.createFriendShareBitmap(context, coverUrl);

                if (null != bitmap && !bitmap.isRecycled()) {
                    shareFileName = StorageUtils.ensureDirectory("temp");
                    shareFileName += "/share_friend.jpg";
                    BitmapUtils.saveJpeg(bitmap, 100, shareFileName, true);
                    bitmap.recycle();

                    File file = new File(shareFileName);
                    try {
                        // Replaces the plain path with a file: URL string, and if the conversion
                        // fails the plain path is kept.
                        shareFileName =  file.toURI().toURL().toString();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                }
                return shareFileName;
            }

            @Override
            protected void onPostExecute(String shareFileName) {
                super.onPostExecute(shareFileName);

                // On this failure the user sees a toast and the callback is not called at all,
                // unlike the failure paths in requestShare.
                if (null == shareFileName) {
                    Logger.d("图片文件生成失败");
                    ToastHelper.queueShortRes(R.string.error_title);
                    return;
                }

                // If the context was reclaimed in the meantime, the callback is also skipped.
                Context context = contextRef.get();
                if(null == context)
                    return;

                // Overwrites the caller's ShareData imageUrl with the generated image URL.
                shareData.imageUrl = shareFileName;

                if (null != callback) {
                    callback.onResult("", shareData);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * _info must be a ShareInfo, or the cast fails before any request is sent. Its title and type
     * become the BookId and BookType parameters. shareType is sent in the request and also picks
     * how the response is turned into an image.
     */
    public static void requestShare(final Context context, final int shareType, final ShareCallback callback, final Object _info) {
        NetWriter netWriter = new NetWriter();
        ShareInfo shareInfo = (ShareInfo) _info;
        netWriter.append("BookId", shareInfo.getTitle());
        netWriter.append("BookType", shareInfo.getType());
        netWriter.append("ShareType", shareType);
        String shareUrl = netWriter.url(40076);

        new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 40076, shareUrl, ProtocolData.Response_40076.class, null, null, new DataListener<ProtocolData.Response_40076>() {
            @Override
            public void onPulled(int protocolNumber, ProtocolData.Response_40076 response, DataResult extra) {
                // Only resultState 10000 counts as success; any other state, like onError, reports
                // an empty path and null data.
                if (response.resultState == 10000) {
                    // Type 1 needs both a link and a smallAppId in the response, and without
                    // either the callback reports failure before any image is made. The image URL
                    // taken from ShareInfo here is later replaced by the generated file URL in
                    // shareToFriend.
                    if (shareType == 1) {
                        ShareData shareData = new ShareData();
                        shareData.setLink(response.path);
                        shareData.caption = shareData.description = response.description;
                        shareData.extra = response.smallAppId;
                        shareData.imageUrl = shareInfo.getUrl();

                        if (TextUtils.isEmpty(shareData.getLink()) || TextUtils.isEmpty(shareData.extra)) {
                            if (null != callback) {
                                callback.onResult("", null);
                            }
                            return;
                        }

                        shareToFriend(context, response.coverUrl, shareData, callback);
                    } else {
                        shareToCircle(context, response, callback);
                    }
                } else {
                    if (null != callback) {
                        callback.onResult("", null);
                    }
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult extra) {
                if (null != callback) {
                    callback.onResult("", null);
                }
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult extra, Throwable error) {
                // Exceptions are handed to DataListenerHelper, and the callback is not called on
                // this path.
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, extra, error);
            }
        }, true);

    }

    /**
     * For the circle image, path carries the file path and shareInfo is null. For type 1,
     * shareInfo carries the ShareData and path is empty. An empty path with null data means
     * failure.
     */
    interface ShareCallback {
        void onResult(String path, Object shareInfo);
    }
}
