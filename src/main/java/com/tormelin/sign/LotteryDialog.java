/*
 * Runs a popup lottery over at most six prize cells. Pressing the button starts an endless
 * highlight that walks the cells in slotOrder and at the same time asks the server for a prize.
 * When the answer succeeds, the matching prize is found and the highlight is retimed to stop on it
 * after three more rounds. One second later the result panel is shown. Any failure, a prize not on
 * the grid, or closing the popup resets the highlight. The animator, rewardResponse and
 * pendingItem fields carry the state between these steps.
 */
package com.tormelin.sign;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import c.f.a.q;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.ToastHelper;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class LotteryDialog extends AnimatedPopup<LotteryDialog.LotteryDialogViewHolder> {
    /**
     * Time for the highlight to move one cell, in milliseconds. A full round of six cells takes
     * 1800 ms.
     */
    public final static long ANIM_DURATION = 300;
    private final BaseActivity activity;
    /**
     * Visit order of adapter positions: the highlight goes 0, 1, 2 and then 5, 4, 3, so it turns
     * back along the second three cells. A step value v selects position slotOrder[v % 6].
     */
    final int[] slotOrder = {0, 1, 2, 5, 4, 3};
    final LotteryAdapter adapter;
    /**
     * Non-null while a spin runs. The button handler uses this to ignore repeat presses. Only
     * resetSelection sets it back to null.
     */
    q animator;
    /**
     * Stored by the successful server callback before the spin is retimed, so showResult can read
     * it after the animation ends.
     */
    private ProtocolData.Response_3512 rewardResponse;
    /**
     * The prize the spin is heading for. showResult uses it for the result image.
     */
    private ProtocolData.Response_40048_Items pendingItem;

    public LotteryDialog(BaseActivity activity, final ProtocolData.Response_40048 response) {
        super(activity);
        this.adapter = new LotteryAdapter(activity);
        this.activity = activity;

        LotteryDialogViewHolder viewHolder = getViewHolder();
        viewHolder.gridView.setAdapter(adapter);
        viewHolder.gridView.setExpanded(true);

        viewHolder.lotteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a response or without permission to draw, only a tooltip is shown and
                // nothing spins.
                if (response == null || !response.canLottery) {
                    ToastHelper.showCustomRes(R.string.sign_confirmation_tooltip1, Gravity.CENTER, 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                if (animator != null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }

                // Spinning starts before the request goes out, so the cells keep moving while the
                // server answers.
                startSpinning();
                requestLottery();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        viewHolder.resultActionSecondary.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // This button is visible only when awardLog is non-empty; setupViews sets that.
                activity.executeNdAction(response.awardLog);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        setupViews(response);
    }

    private void setupViews(ProtocolData.Response_40048 response) {
        List<ProtocolData.Response_40048_Items> dataArray = response.items;
        // The list is cut to six because slotOrder and the search loops cover exactly six
        // positions. subList returns a view over the response's list.
        if (dataArray.size() > 6) {
            dataArray = dataArray.subList(0, 6);
        }
        adapter.setDataArray(dataArray);

        LotteryDialogViewHolder viewHolder = getViewHolder();
        viewHolder.resultPanel.setVisibility(View.GONE);
        viewHolder.lotteryPanel.setVisibility(View.VISIBLE);
        viewHolder.lotteryButton.setBackgroundResource(response.canLottery ? R.drawable.btn_start_lottery : R.drawable.btn_start_lottery_disable);

        viewHolder.resultActionSecondary.setVisibility(StringUtil.isEmpty(response.awardLog) ? View.GONE : View.VISIBLE);
    }

    /**
     * Retimes the running spin so it stops on targetIndex, an index into slotOrder, after three
     * more full rounds. It does nothing if no spin is running, for example after a reset.
     */
    private void spinTo(int targetIndex) {
        // 重复三倍
        if (animator == null) {
            return;
        }
        Integer current = (Integer) animator.N();
        animator.cancel();

        int cycle = slotOrder.length;
        int times = 3;

        // Example: the current value is 4 and the target is 2. Then repeat = 2 + 18 - 4 = 16, the
        // end value is 20, and 20 % 6 = 2 lands on slotOrder[2]. The duration is 16 × 300 = 4800
        // ms, slowed down by the decelerate interpolator.
        int repeat = targetIndex + cycle * times - current;
        animator.p0(0, current + repeat);
        q.o0(current);
        animator.k(repeat * ANIM_DURATION);
        animator.r0(0);
        animator.m(new DecelerateInterpolator(1));
        animator.r();
    }

    /**
     * Turns a prize item into a step index for spinTo. It looks up the item's adapter position,
     * then finds where that position sits in slotOrder. Example: position 3 is found at slot index
     * 5. A prize missing from the adapter stops the spin and clears the highlight.
     */
    private void locateAndSpin(ProtocolData.Response_40048_Items item) {
        this.pendingItem = item;

        int itemIndex = adapter.getPosition(item);
        int targetIndex = -1;

        if (itemIndex != -1) {
            for (int i = 0; i < 6; i++) {
                if (slotOrder[i] == itemIndex) {
                    targetIndex = i;
                    break;
                }
            }

            spinTo(targetIndex);
        } else {
            resetSelection();
        }
    }

    /**
     * Swaps the grid panel for the result panel and hides the lottery button, so no new draw can
     * start. The click handlers set here read rewardResponse only when clicked.
     */
    private void showResult() {
        LotteryDialogViewHolder viewHolder = getViewHolder();
        viewHolder.lotteryPanel.setVisibility(View.GONE);
        viewHolder.resultPanel.setVisibility(View.VISIBLE);
        viewHolder.resultButtonPanel.setVisibility(View.VISIBLE);
        viewHolder.lotteryButton.setVisibility(View.GONE);

        if (rewardResponse.bookInfo != null) {
            NdlBookHelper.saveBookInfoAsyncDelayed(true, rewardResponse.bookInfo.bookName, String.valueOf(rewardResponse.bookInfo.bookId), rewardResponse.bookInfo.bookDoType, rewardResponse.bookInfo.readOnlineHref, true);
        }
        if (rewardResponse != null) {
            viewHolder.nameText.setText(rewardResponse.rewardString);

            boolean infoEmpty = StringUtil.isEmpty(rewardResponse.awardLogLink);
            viewHolder.resultAction.setVisibility(infoEmpty ? View.GONE : View.VISIBLE);
            if (!infoEmpty) {
                viewHolder.resultAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        activity.executeNdAction(rewardResponse.awardLogLink);
                        dismiss();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            viewHolder.dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            viewHolder.watchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    activity.executeNdAction(rewardResponse.gotoLink);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // The watch button appears only when the reward carries a goto link.
            viewHolder.watchButton.setVisibility(StringUtil.isEmpty(rewardResponse.gotoLink) ? View.GONE : View.VISIBLE);
        }

        // pendingItem is set only by locateAndSpin. When the prize was not in the grid, no image
        // is loaded here.
        if (pendingItem != null) {
            DrawablePulloverHolder.getPuller().pullForImageView(pendingItem.imgSrc, viewHolder.itemImage);
        }
    }

    /**
     * The highlight is driven from the animator's update callback. Each update selects exactly one
     * grid child, based on the current step value mapped through slotOrder.
     */
    private void startSpinning() {
        animator = q.d0(0, 6);
        animator.F(new q.g() {
            @Override
            public void onAnimationUpdate(q value) {
                int v = (int) value.N();
                // Example: v = 9 gives 9 % 6 = 3, so slotOrder[3] = 5 and the sixth cell is lit.
                int indexToSelect = slotOrder[v % 6];

                LotteryDialogViewHolder viewHolder = getViewHolder();
                GridView gridView = viewHolder.gridView;
                int count = gridView.getChildCount();
                for (int i = 0; i < count; i++) {
                    final View childAt = gridView.getChildAt(i);
                    // Each grid child's tag must be its LotteryViewHolder; the cast depends on the
                    // adapter tagging its rows that way.
                    LotteryAdapter.LotteryViewHolder tag = (LotteryAdapter.LotteryViewHolder) childAt.getTag();
                    tag.itemImage.setSelected(i == indexToSelect);
                }

                // The result is scheduled only when Y() reports 0 and M() reaches exactly 1.0.
                // spinTo sets up that state with r0(0). The first run, started with r0(-1), never
                // reaches this branch.
                if (value.Y() != 0) {
                    return;
                }

                if (value.M() == 1.0f) {
                    Logger.d("animation end:=================");
                    // A one-second pause keeps the final cell lit before the panels swap.
                    viewHolder.rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResult();
                        }
                    }, 1000L);
                }
            }
        });
        // One animated pass covers all six slots, 6 × 300 = 1800 ms, at constant speed.
        animator.k(slotOrder.length * ANIM_DURATION);
        animator.r0(-1);
        animator.t0(-1);
        animator.m(new LinearInterpolator());
        animator.r();
    }

    /**
     * Stops and drops any animator, which lets the button start a new spin. It then clears the
     * highlight on every visible cell and the adapter's own selection.
     */
    private void resetSelection() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        // Any exception while walking the grid children is swallowed, so the adapter selection
        // below is still cleared.
        try {
            LotteryDialogViewHolder viewHolder = getViewHolder();
            GridView gridView = viewHolder.gridView;
            int count = gridView.getChildCount();
            for (int i = 0; i < count; i++) {
                final View childAt = gridView.getChildAt(i);
                LotteryAdapter.LotteryViewHolder tag = (LotteryAdapter.LotteryViewHolder) childAt.getTag();
                tag.itemImage.setSelected(false);
            }
        } catch (Exception e) {

        }
        adapter.clearSelectItem();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_sign_lottery, null);
    }

    @Override
    protected LotteryDialogViewHolder createViewHolder() {
        return new LotteryDialogViewHolder();
    }

    @Override
    protected void onDismiss() {
        // The spin is stopped before the base dismissal, so no update or delayed result keeps
        // driving the closed popup's views.
        resetSelection();
        super.onDismiss();
    }

    /**
     * 要求服务器抽取奖品
     */
    public void requestLottery() {
        int protocolId = 3512;
        NetWriter netWriter = new NetWriter();

        String url = netWriter.url(protocolId);
        // Results come back through the listener below. Each of its branches either leads on to
        // the spin stopping or calls resetSelection.
        new NetDataManager().submitPullIfExpired(DataSourceType.ACT, protocolId, url, ProtocolData.Response_3512.class, null, null, new DataListener<ProtocolData.Response_3512>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_3512 response, DataResult out) {
                // The server message is shown as a toast whether or not the draw succeeded.
                ToastHelper.queueShortText(response.errMsg);

                // Only result state 10000 counts as a successful draw; any other state just stops
                // the spin.
                if (response.resultState == 10000) {
                    // The host activity is told first, if it implements Refreshable, so it can
                    // refresh its own data.
                    if (activity instanceof Refreshable) {
                        ((Refreshable) activity).onLotteryFinished();
                    }

                    rewardResponse = response;
                    int count = adapter.getCount();
                    boolean matched = false;
                    // Each item whose lotteryId equals the response id is handed to locateAndSpin.
                    for (int i = 0; i < count; i++) {
                        ProtocolData.Response_40048_Items item = adapter.getItem(i);
                        if (item.lotteryId == response.id) {
                            // 匹配对应奖品
                            locateAndSpin(item);
                            matched = true;
                        }
                    }
                    // A prize that is not on the grid skips the stopping spin and shows the result
                    // at once.
                    if (!matched) {
                        resetSelection();
                        showResult();
                    }
                } else {
                    resetSelection();
                }
            }

            @Override
            public void onError(int requestId, int resultState, DataResult out) {
                String msg = "pullNdData 40049 error:" + resultState;
                // A network error shows a generic toast and resets the highlight, so the button
                // works again.
                ToastHelper.queueShortRes(R.string.network_request_error);

                resetSelection();
            }

            @Override
            public void onException(int requestId, int resultState, DataResult out, Throwable throwable) {
                // Exceptions are passed on to DataListenerHelper instead of being handled here.
                DataListenerHelper.notifyException(this, requestId, resultState, out, throwable);
            }
        }, true);
    }

    /**
     * Implemented by the hosting activity to hear about a successful draw.
     */
    interface Refreshable {
        void onLotteryFinished();
    }

    /**
     * Holds the popup's views once bind has looked them up. rootView is kept so showResult can be
     * posted with a delay.
     */
    public static class LotteryDialogViewHolder implements BasePopup.ViewHolder {
        TextView lotteryButton;
        ExpandableHeightGridView gridView;
        private View resultPanel;
        private View resultButtonPanel;
        private View lotteryPanel;
        TextView nameText;
        ImageView itemImage;
        View resultAction;
        View resultActionSecondary;
        private View dismissButton;
        private View watchButton;
        private View rootView;

        @Override
        public void bind(View convertView) {
            lotteryButton = (TextView) convertView.findViewById(R.id.lottery_btn);
            // The button text colour follows its enabled state: one colour when disabled and one
            // when enabled.
            lotteryButton.setTextColor(ColorStateUtils.enabledColors(Color.parseColor("#9e9e9e"), Color.parseColor("#8c5621")));
            gridView = (ExpandableHeightGridView) convertView.findViewById(R.id.grid_lottery_item);
            resultPanel = convertView.findViewById(R.id.panel_lottery_result);
            resultButtonPanel = convertView.findViewById(R.id.panel_result_btn);
            lotteryPanel = convertView.findViewById(R.id.panel_lotteries);
            nameText = (TextView) convertView.findViewById(R.id.lottery_name);
            itemImage = (ImageView) convertView.findViewById(R.id.img_lottery_item);
            resultAction = convertView.findViewById(R.id.result_action);
            resultActionSecondary = convertView.findViewById(R.id.result_action_1);
            dismissButton = convertView.findViewById(R.id.action_dismiss);
            watchButton = convertView.findViewById(R.id.action_watch);

            this.rootView = convertView;
        }
    }
}
