/*
 * Bottom popup that presents one reward offer from a 3907 response with a title, subtitle, image
 * and action button. The action button either runs the offer's action string directly when the
 * task id is 0, or claims the task with request 3903, toasting the server message and, on success,
 * running each returned push-to-shelf action before closing. Each action click with data is first
 * reported with either the task id or the action string. canAutoDismiss returns false, so closing
 * comes from the close button or a finished action, and setRewardData rebinds the views for new
 * data.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.popup.BottomPopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.BookPushList;
import com.tormelin.netprotocol.ProtocolData.Response_3903;
import com.tormelin.netprotocol.ProtocolData.Response_3907;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RewardDialog2 extends BottomPopup<RewardDialog2.RewardViewHolder> {
	private Response_3907 rewardData;

	public RewardDialog2(Context context, Response_3907 rewardData) {
		super(context);
		this.rewardData = rewardData;
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		// The holder's views are dereferenced here, so they must already be bound when the super
		// constructor returns.
		RewardViewHolder viewHolder = getViewHolder();
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				// The field is read at click time, so data passed later through setRewardData is
				// what gets used.
				if (RewardDialog2.this.rewardData == null) {
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}

				// The report key is the action string when taskId is 0 and the task id otherwise;
				// the last argument is "1" in the action case and "0" for a task.
				ReportSender.report("Click", RewardDialog2.this.rewardData.taskId == 0 ? RewardDialog2.this.rewardData.ndAction : String.valueOf(RewardDialog2.this.rewardData.taskId), "90030001", String.valueOf(RewardDialog2.this.rewardData.taskId != 0 ? 0 : 1));
				// Task id 0 with an empty action falls through to the 3903 request, sent with
				// TaskId 0.
				if (RewardDialog2.this.rewardData.taskId == 0 && !TextUtils.isEmpty(RewardDialog2.this.rewardData.ndAction)) {
					// Without a BaseActivity context nothing runs and the popup stays open.
					if (context != null && context instanceof BaseActivity) {
						((BaseActivity)context).executeNdAction(RewardDialog2.this.rewardData.ndAction);
						dismiss();
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
					return;
				}
				NetDataManager dataManager = new NetDataManager();
				NetWriter netWriter = new NetWriter();
				netWriter.append("TaskId", RewardDialog2.this.rewardData.taskId);

				String url = netWriter.url(3903);
				dataManager.requestData(DataSourceType.ACT, 3903, url, Response_3903.class, null, null, new DataListener<Response_3903>(){

					@Override
					public void onPulled(int act, Response_3903 response, DataResult dataResult) {
						// Success code 10000 and a failure both toast errMsg, but only success
						// runs the shelf actions and closes the popup.
						if (10000 == response.resultState) {
							ToastHelper.showShortText(response.errMsg);

							if (null != response.bookPushShelf && response.bookPushShelf.size() > 0) {
								for (BookPushList bookPushList : response.bookPushShelf) {
									if (context != null && context instanceof BaseActivity) {
										((BaseActivity)context).executeNdAction(bookPushList.pushToShelf);
									}
								}
							}
							dismiss();
						} else {
							ToastHelper.showShortText(response.errMsg);
						}
					}

					@Override
					public void onError(int pid, int errorCode, DataResult dataResult) {
						ToastHelper.showShortText("errorCode:" + errorCode);
					}

					@Override
					public void onException(int pid, int dataSource, DataResult dataResult, Throwable e) {
						DataListenerHelper.notifyException(this, pid, dataSource, dataResult, e);
					}
				}, true);

				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				dismiss();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		bindViews();
	}

	/**
	 * Null data leaves the views unchanged, and an empty button name keeps the layout's own label.
	 */
	private void bindViews() {
		RewardViewHolder viewHolder = getViewHolder();
		if (rewardData != null) {
			viewHolder.titleView.setText(rewardData.title);
			viewHolder.subTitleView.setText(rewardData.subTitle);
			if (!TextUtils.isEmpty(rewardData.btnName)) {
				viewHolder.actionButton.setText(rewardData.btnName);
			}

			DrawablePulloverHolder.getPuller().pullForImageView(rewardData.imgUrl, viewHolder.imageView);
		}
	}

	public void setRewardData(Response_3907 rewardData) {
		this.rewardData = rewardData;

		bindViews();
	}

	@Override
	protected View createContentView(Context context) {
		return LayoutInflater.from(context).inflate(R.layout.pop_reading_reward, null);
	}

	@Override
	protected RewardViewHolder createViewHolder() {
		return new RewardViewHolder();
	}

	/**
	 * Returning false keeps the popup from closing on its own; only the close button, a run action
	 * or a successful claim dismiss it.
	 */
	@Override
	protected boolean canAutoDismiss() {
		return false;
	}

	@Override
	protected int getLayoutGravity() {
		return Gravity.BOTTOM;
	}

	public static class RewardViewHolder implements BottomPopupHolder {
		View closeButton;
		TextView titleView;
		TextView subTitleView;
		TextView actionButton;
		ImageView imageView;
		View contentView;

		@Override
		public void bind(View view) {
			actionButton = (TextView) view.findViewById(R.id.pick);
			// The button gets a stroked outline with a 12dp corner radius, and the content area
			// below gets a filled shape with a 9dp radius.
			ViewCompat.setBackground(actionButton, DrawableFactory.createStrokedRoundRect(view.getContext(), Color.parseColor("#333333"), 0, 0, AppUtils.getFrameDpInt(12.0f)));
			titleView = (TextView) view.findViewById(R.id.title);
			subTitleView = (TextView) view.findViewById(R.id.sub_title);
			contentView = view.findViewById(R.id.content);
			ViewCompat.setBackground(contentView, DrawableFactory.createRoundRect(view.getContext(), Color.parseColor("#e5e5e5"), AppUtils.getFrameDpInt(9.0f)));
			imageView = (ImageView) view.findViewById(R.id.image);
			closeButton = view.findViewById(R.id.close);
		}
	}
}
