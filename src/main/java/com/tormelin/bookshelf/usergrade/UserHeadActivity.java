/*
 * Shows a user's avatar full screen in a ZoomImageView and closes on a touch. start passes the
 * avatar URL as EXTRA_HEAD_URL, and initView finishes at once when that URL is empty. Otherwise it
 * first requests a large variant. When that request reports an extra result, it falls back to the
 * given URL with a default big-avatar placeholder. onDestroy releases the loader and nulls the
 * field, which the fallback checks before loading.
 */
package com.tormelin.bookshelf.usergrade;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;

public class UserHeadActivity extends BaseActivity {

    public static final String EXTRA_HEAD_URL = "head_url";
    private ZoomImageView zoomImageView;
    private IDrawablePullover imagePullover;

    private void initView(){
        final String headUrl = getIntent().getStringExtra(EXTRA_HEAD_URL);

        zoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);

        imagePullover = DrawablePulloverHolder.getPuller();
        if (TextUtils.isEmpty(headUrl)) {
            finish();
            return;
        } else {
            // replace changes every ".jpg", e.g. "x/a.jpg" becomes "x/a_big.jpg"; a URL without
            // ".jpg" is requested unchanged.
            String bigHeadUrl = headUrl.replace(".jpg","_big.jpg");
            imagePullover.loadImage(bigHeadUrl, new IDrawablePullover.ExtendedPullCallback() {
                @Override
                public void onExtraResult(String url, int errorCode, String errMsg) {
                    if (imagePullover != null){//原图获取不到获取原来使用的大头像
                        imagePullover.pullDrawable(UserHeadActivity.this, headUrl, R.drawable.default_big_avatar, 0, 0, AppUtils.dpToPxInt(9), new IDrawablePullover.PullCallbackAdapter() {
                            @Override
                            public void onBitmapLoaded(int requestId, Bitmap bitmap, String url) {
                                if(zoomImageView != null) {
                                    zoomImageView.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onDrawableLoaded(String url, Drawable drawable) {

                }

                @Override
                public void onBitmapLoaded(int requestId, Bitmap bitmap, String url) {
                    // A null bitmap from the large request is ignored, leaving the view as it was.
                    if(zoomImageView != null && bitmap != null) {
                        zoomImageView.setImageBitmap(bitmap);
                    }
                }
            });
        }

    }

    public static final void start(Activity from, String headUrl){
        Intent intent = new Intent(from, UserHeadActivity.class);
        intent.putExtra(EXTRA_HEAD_URL, headUrl);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_head_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after release lets a late fallback callback see the loader is gone and
        // skip loading.
        if (imagePullover != null) {
            imagePullover.releaseHolderCache();
            imagePullover.releaseResource();
            imagePullover.destroy();
            imagePullover = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by a view reach here and close the screen; returning true marks
        // them handled.
        finish();
        return true;
    }
}
