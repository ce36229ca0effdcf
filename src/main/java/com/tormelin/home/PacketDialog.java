/*
 * Builds and shows a home-screen red packet dialog from a ProtocolData.PacketData, keeping the
 * live dialog in one static field. showPacketDialog inflates the themed layout and fills in the
 * title, intro, button text and image. It then posts the show to the main handler after
 * AppAdvertDialog.SHOW_DELAY_MILLIS. The delayed runnable reads the static field, not a local
 * copy, so it shows whichever dialog was built last. Any dismissal runs the dismiss listener,
 * which nulls the field through clearPacketDialog.
 */
package com.tormelin.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 首页红包弹窗
 */
public class PacketDialog {

    /**
     * 红包弹窗
     */
    private static Dialog packetDialog;

    static void onDialogDismissed() {
        clearPacketDialog();
    }

    public synchronized static void showPacketDialog(final Activity activity, ProtocolData.PacketData data) {

        Context context;
        // Only the inflated layout gets the immersion or non-immersion theme, picked by
        // SmartBarUtils.isTranparentSupport(). The Dialog itself always uses the fullscreen
        // transparent theme.
        if (SmartBarUtils.isTranparentSupport()) {
            context = new ContextThemeWrapper(activity, R.style.coupon_dialog_immersion);
        } else {
            context = new ContextThemeWrapper(activity, R.style.coupon_dialog_no_immersion);
        }

        View view = View.inflate(context, R.layout.app_packet_dialog, null);

        packetDialog = new Dialog(activity, R.style.Theme_Dialog_Fullscreen_Transparent);
        packetDialog.setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The window spans the full width and wraps its height, centred vertically. The content
        // view's MATCH_PARENT then fills only that wrapped window.
        packetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        packetDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        // Every dismissal path, including close, the action button and system dismissal, reaches
        // this listener, so the static field is cleared however the dialog goes away.
        packetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismissed();
            }
        });

        //关闭
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The field may already be null after an earlier dismissal. Exceptions from
                // dismiss are printed and swallowed so the click tracking call below still runs.
                if (packetDialog != null) {
                    try {
                        packetDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        ((TextView) view.findViewById(R.id.title)).setText(data.title);
        ((TextView) view.findViewById(R.id.message)).setText(data.intro);

        TextView action = view.findViewById(R.id.btn);
        action.setText(data.btnText);
        // The link URL travels as the button's tag and is read back in the click handler.
        action.setTag(data.linkUrl);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                String url = (String) view.getTag();
                // With an empty URL the button neither navigates nor closes the dialog; the click
                // is only tracked.
                if (!StringUtil.isEmpty(url)) {
                    NdActionDispatcher.create(activity).dispatchUrl(url, false);
                    if (packetDialog != null) {
                        try {
                            packetDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.image);
        final float radius = AppUtils.getFrameDpInt(12.0F);
        // Only the two top corners are rounded, using 12 dp converted by AppUtils.getFrameDpInt.
        imageView.setCornerRadius(radius,radius,0,0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // When AppConfig.debugLog is set and the server sent no image, a fixed test image address
        // is used so the image area can still be checked.
        if(AppConfig.debugLog && StringUtil.isEmpty(data.imgSrc)){
            data.imgSrc = "http://test.m.reader" +
                    ".example/Images/2c0387a7-fb59-ec6d-92a8-8b677329a4ef/software.jpg?v=?17?:?57?:?17";
        }
        // The packet_load_default drawable shows until the pulled image arrives.
        DrawablePulloverHolder.getPuller().pullForImageView(data.imgSrc, R.drawable.packet_load_default, imageView);

        ApplicationInit.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity no longer has window focus when the delay ends, the dialog is
                // dropped without ever being shown.
                if (!activity.hasWindowFocus()) {
                    clearPacketDialog();
                    return;
                }

                if (packetDialog != null) {
                    packetDialog.show();
                }
            }
        }, AppAdvertDialog.SHOW_DELAY_MILLIS);
    }

    /**
     * This only drops the reference; it does not dismiss a dialog that is showing.
     */
    private static void clearPacketDialog() {
        packetDialog = null;
    }

}
