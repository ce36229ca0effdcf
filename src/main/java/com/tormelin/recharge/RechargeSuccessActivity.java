/*
 * Shows the screen that follows a successful recharge. onCreate reports the success to
 * RechargeNotifier and wires the navigation arrow, the banner image and the back and continue
 * buttons. It then loads a banner for the paid amount: protocol 3014 returns an image and a link,
 * the image is scaled to the view's width, and the link is stored as the image's tag, which a tap
 * hands to executeNdAction. Leaving by the arrow or the back button reports a back click, and the
 * continue button reports a continue click.
 */
package com.tormelin.recharge;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.billing.event.RechargeNotifier;

public class RechargeSuccessActivity extends BaseActivity implements View.OnClickListener {
    private NavigationBar navigationBar;
    private ImageView coverImage;
    private TextView backButton;
    private TextView continueButton;

    private NetDataManager dataLoader;
    /**
     * The image loader is taken from DrawablePulloverHolder in onCreate; it must be set before the
     * banner response arrives.
     */
    private IDrawablePullover drawablePuller;

    private void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setTitle(getString(R.string.recharge_success));
        // The navigation arrow leaves exactly like the back button, through closeActivity.
        navigationBar.setUpLeftListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                closeActivity();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        coverImage = (ImageView) findViewById(R.id.img);
        coverImage.setOnClickListener(this);

        backButton = (TextView) findViewById(R.id.tv_back);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        backButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    /**
     * Finishes first, then tells RechargeNotifier the user went back; the continue path in onClick
     * reports before finishing instead.
     */
    private void closeActivity() {
        finish();
        RechargeNotifier.onBackClicked();
    }

    private void loadBanner() {
        // The paid amount comes from the "num" extra. Debug-log builds replace it with "30", and
        // when there is no amount no request is made.
        String money = getIntent().getStringExtra("num");
        if (AppConfig.debugLog) {
            money = "30";
        }
        if (!TextUtils.isEmpty(money)) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("PayMoney", money);
            netWriter.append("ChargeChannel", ApplicationInit.deviceId);
            String url = netWriter.url(3014);

            // The listener runs once the request completes, so it checks the response and
            // coverImage before touching the view.
            dataLoader.submitPullIfExpired(DataSourceType.ACT, 3014, url, ProtocolData.Response_3014.class, null, null, new DataListener<ProtocolData.Response_3014>() {
                @Override
                public void onPulled(int protocolNumber, ProtocolData.Response_3014 response, DataResult dataResult) {
                    if (response == null || coverImage == null) {
                        return;
                    }

                    // The link is stored on the view so that onClick can read it back as the tap
                    // target; it is set even when no image follows.
                    coverImage.setTag(response.href);
                    if (!StringUtil.isEmpty(response.img)) {
                        drawablePuller.pullDrawable(RechargeSuccessActivity.this, response.img, 0, 0, 0, new IDrawablePullover.PullCallbackAdapter() {
                            @Override
                            public void onBitmapLoaded(int id, Bitmap drawable, String url) {
                                try {
                                    if (coverImage == null || drawable == null) {
                                        return;
                                    }
                                    int imageWidth = drawable.getWidth();
                                    int imageHeight = drawable.getHeight();
                                    int width = coverImage.getWidth();
                                    int height = coverImage.getHeight();
                                    ViewGroup.LayoutParams params = coverImage.getLayoutParams();
                                    // Scales the bitmap to the view's current width and keeps its
                                    // aspect ratio: a 1080-pixel-wide view and a 540 by 200 bitmap
                                    // give ratio 2.0 and height 400.
                                    float ratio = width / (float) imageWidth;

                                    params.height = (int) (ratio * (float) imageHeight);

                                    coverImage.setImageBitmap(drawable);
                                    coverImage.setLayoutParams(params);
                                } catch (Throwable ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onException(int protocolNumber, int resultCode, DataResult dataResult, Throwable e) {
                    DataListenerHelper.notifyException(this, protocolNumber, resultCode, dataResult, e);
                }

                @Override
                public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                }
            }, true);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img:
                // Only a String tag, which is the link stored by the banner callback, is acted on;
                // before the banner loads, a tap does nothing.
                if (v.getTag() != null && v.getTag() instanceof String) {
                    String tag = (String) v.getTag();
                    executeNdAction(tag);
                }
                break;
            case R.id.tv_back:
                closeActivity();
                break;
            case R.id.tv_continue:
                RechargeNotifier.onContinueClicked();
                finish();
                break;
        }
        // Click tracking runs for every view, including ids not matched above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Order matters: the loader and the puller must exist, and initView must have found
     * coverImage, before loadBanner starts the request whose callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_success_layout);
        drawablePuller = DrawablePulloverHolder.getPuller();
        dataLoader = new NetDataManager();
        RechargeNotifier.onSuccessShown();
        initView();
        loadBanner();
    }
}
