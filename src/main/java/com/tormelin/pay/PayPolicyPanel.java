/*
 * Fills a subscription policy block with linked texts when subscriptions are enabled by resource
 * and the Google channel (12) is supported, and hides the block otherwise. bindPolicies builds a
 * services description whose links open through NdActionDispatcher. It also builds three policy
 * links, for terms, privacy, and renewal or refund, each set through ViewHelper in the policy
 * colour.
 */
package com.tormelin.pay;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.util.ActivityUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.html.HtmlPreprocessor;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.style.StyleHelper;
import com.ralmetix.app.PayAgentRegistry;

public class PayPolicyPanel {

    private TextView policy1View;
    private TextView policy2View;
    private TextView policy3View;

    private View rootView;
    private final TextView serviceContentView;

    /**
     * The views are looked up once, so bindPolicies can be called again to re-check support.
     */
    public PayPolicyPanel(View rootView) {
        policy1View = (TextView) rootView.findViewById(R.id.policy1);
        policy2View = (TextView) rootView.findViewById(R.id.policy2);
        policy3View = (TextView) rootView.findViewById(R.id.policy3);
        serviceContentView = (TextView) rootView.findViewById(R.id.service_content_tv);
        this.rootView = rootView;
    }

    public void bindPolicies(Context context){
        boolean isSupportsubscribe = ResourceUtil.getBoolean2(R.bool.support_subscribe);
        // 12: Google channel
        boolean isSupport = isSupportsubscribe && PayAgentRegistry.isDeviceSupported(context, 12);

        rootView.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        // Returns before any text is built, so a hidden panel keeps whatever text it already had.
        if (!isSupport) return;

        // Bold tags become grey font tags, so the emphasised parts differ by colour rather than
        // weight.
        String serviceContentWithBoldReplacedText = HtmlPreprocessor.preprocess(context.getString(R.string.subscription_services_content)).replace("<b>", "<font color='#333333'>").replace("</b>", "</font>");
        // Collapses runs of two or more br tags, with whitespace allowed between them, into one;
        // for example, "<br><br> <BR>" becomes "<br>". The character classes also match a literal
        // "|".
        serviceContentWithBoldReplacedText =serviceContentWithBoldReplacedText.replaceAll("(<[b|B][r|R]>\\s*){2,}", "<br>");
        ViewHelper.setLinkText(context, serviceContentView, StyleHelper.normalizeHtml(serviceContentWithBoldReplacedText), new SimpleUrlSpan.OnUrlClickListener() {
            @Override
            public void onClick(String url, View span) {
                // The context may not be an activity itself; a click is ignored when no activity
                // can be found from it.
                Activity activity = ActivityUtils.findActivity(context);
                if (activity != null) {
                    NdActionDispatcher.create(activity).dispatchUrl(url, false);
                }
            }
        }, context.getResources().getColor(R.color.uniform_text_3));

        String userPolicy = HtmlPreprocessor.buildLink(ResourceUtil.getString(R.string.common_service_policy), ResourceUtil.getString(R.string.url_terms));
        ViewHelper.setLinkText(context, policy1View, userPolicy, null, context.getResources().getColor(R.color.vip2_policy_color));

        String privacyPolicy = HtmlPreprocessor.buildLink(ResourceUtil.getString(R.string.user_privacy), AppConfig2.servicePolicyUrl);
        ViewHelper.setLinkText(context, policy2View, privacyPolicy, null, context.getResources().getColor(R.color.vip2_policy_color));

        // Stories products label the third link as a refund policy and others as a subscription
        // agreement; both point to the auto_tip_agreement target.
        String renew = ResourceUtil.getString(ResourceUtil.getBoolean2(R.bool.is_stories_product)?
                R.string.common_refund_policy: R.string.tip_agreement_subscription);
        renew = HtmlPreprocessor.buildLink(renew,ResourceUtil.getString(R.string.auto_tip_agreement));

        ViewHelper.setLinkText(context,policy3View,  renew , null, context.getResources().getColor(R.color.vip2_policy_color));
    }
}
