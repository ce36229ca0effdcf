/*
 * Popup that shows the outcome of a sign-in, with a button that plays a rewarded video ad and a
 * close button. bindSignInfo stores the sign response and fills the three text views. The watch
 * button later reads that stored response for its ad units, so bindSignInfo must run before the
 * button is pressed. When the ad grants its reward, the presenter's claimVideoReward is called,
 * and on success that refreshes the sign data. ResultViewHolder looks up the views of the inflated
 * layout.
 */
package com.tormelin.sign.ui;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.advertise.AdFullEventListener;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdUnitConverter;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.analytics.ReportSender;
import com.tormelin.common.ToastHelper;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.html.FontTagHandler;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;

public class SignResultDialog extends AnimatedPopup<SignResultDialog.ResultViewHolder> {

    private final SignPresenter presenter;

    /**
     * Last response given to bindSignInfo; it is read when the watch button is clicked to get the
     * ad unit list.
     */
    private ProtocolData.Response_3503 signData;

    public SignResultDialog(Context context, SignPresenter signPresenter) {
        super(context);
        presenter = signPresenter;

        // The listeners below use the holder returned here, whose views are set by
        // ResultViewHolder.bind.
        final ResultViewHolder holder = getViewHolder();

        holder.watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ReportSender.report("BeginWatchVideo", "开始看激励视频");

                // Requests an ad in the popup's root view, using ad units converted from the
                // stored response's admobInfos.
                AdvertiseRequester.requestAdvertise(holder.rootView,
                        AdUnitConverter.convertAdInfos(signData.admobInfos),
                        null,
                        0,
                        new AdFullEventListener() {
                            @Override
                            public void onError(AdvertiseError advertiseError) {
                                // An ad failure only shows a short toast with the error's message;
                                // no reward is claimed.
                                ToastHelper.queueShortText(advertiseError.errorMessage);
                            }

                            @Override
                            public void onAdReward(AdSdkType adSdkType, AdType adType, String appId, String gdsId) {
                                // Only the reward callback reaches the server; the show, click,
                                // skip and success callbacks are left empty.
                                signPresenter.claimVideoReward();
                            }

                            @Override
                            public void onAdShow(AdSdkType adSdkType, AdType adType, String appId, String gdsId) {

                            }

                            @Override
                            public void onAdClick(AdSdkType adSdkType, AdType adType, String appId, String gdsId) {

                            }

                            @Override
                            public void onAdSkip(AdSdkType adSdkType, AdType adType, String appId, String gdsId) {

                            }

                            @Override
                            public void onSuccess(AdSdkType adSdkType, AdType adType, String appId, String gdsId) {

                            }
                        });

            }
        });

        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the popup; no request is sent.
                SignResultDialog.this.dismiss();
            }
        });
    }

    public void bindSignInfo(ProtocolData.Response_3503 signInfo) {

        // The response is stored before the null check, so the watch button has ad data even when
        // the text views are left unchanged.
        this.signData = signInfo;

        // Without signInfo, the three text views keep whatever they showed before.
        if (signInfo.signInfo == null) {
            return;
        }

        // The format string is read from resources, filled with remainAdTime, then parsed as HTML
        // with FontTagHandler as the tag handler.
        getViewHolder().rewardCount.setText(Html.fromHtml(String.format(ResourceUtil.getString(R.string.sign_result_reward_count_left), signInfo.signInfo.remainAdTime),
                null, new FontTagHandler()));

        // exGain is shown as plain text via String.valueOf.
        getViewHolder().rewardText.setText(String.valueOf(signInfo.signInfo.exGain));

        getViewHolder().resultText.setText(Html.fromHtml(String.format(ResourceUtil.getString(R.string.sign_result_gift), signInfo.signInfo.gain),
                null, new FontTagHandler()));
    }

    @Override
    protected ResultViewHolder createViewHolder() {
        return new ResultViewHolder();
    }

    @Override
    protected View createContentView(Context context) {
        // Inflated without a parent view.
        return LayoutInflater.from(context).inflate(R.layout.layout_sign_result, null);
    }

    /**
     * Looks up the dialog's views by id once. The outer class reads the private rootView directly,
     * which Java allows for a nested class.
     */
    public static class ResultViewHolder implements BasePopup.ViewHolder {
        public TextView resultText;
        public TextView rewardText;
        public TextView rewardCount;
        public View watchButton;
        public View closeButton;
        private ViewGroup rootView;

        @Override
        public void bind(View v) {
            watchButton = v.findViewById(R.id.watch);
            resultText = (TextView) v.findViewById(R.id.result);
            rewardText = (TextView) v.findViewById(R.id.rewardText);
            rewardCount = (TextView) v.findViewById(R.id.rewardCount);
            closeButton = v.findViewById(R.id.btn_exit);

            // The cast requires the layout's root to be a ViewGroup, which is then passed to the
            // ad request.
            rootView = ((ViewGroup) v);
        }
    }
}
