/*
 * Shows a user's profile header, binding avatar, name, level, VIP badge, gender, follow state and
 * an asset grid. The constructors only build the click dispatcher and grid adapter. Child views
 * are looked up by id in onFinishInflate, so the view must be inflated from a layout with those
 * ids before bindUserInfo or the setters run. Avatar, follow and message clicks go through one
 * listener that forwards to the registered callbacks. Grid item clicks are reported, then open the
 * item's URL through the hosting activity.
 */
package com.tormelin;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.analytics.ReportSender;
import com.tormelin.bookshelf.usergrade.ExpLevelView;
import com.tormelin.chat.smiley.Smileyhelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mvp.personal.adapter.UserAssetAdapter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class UserInfoView extends LinearLayout {
	private UserHeadView headView;
	private TextView nameText;
	private TextView vipText;
	private TextView introText;
	private ImageView sexIcon;
	private LinearLayout flowInterestLayout;
	private LinearLayout sendSmsLayout;
	private ImageView followIcon;
	private TextView followText;
    ExpandableHeightGridView personalInfoGrid ;
    private UserAssetAdapter adapter;
	private ExpLevelView expLevelView;
    private View followOpGroup;
	/**
	 * Indexed by the sex value after bindUserInfo sets it: index 1 picks user_sex_boy, and indexes
	 * 0, 2 and 3 pick user_sex_gril.
	 */
	private int[] sexResIds = new int[] { R.drawable.user_sex_gril, R.drawable.user_sex_boy, R.drawable.user_sex_gril, R.drawable.user_sex_gril };
	private View.OnClickListener avatarClickListener;
	private View.OnClickListener followListener;
	private View.OnClickListener sendSmsListener;

	private void initView(AttributeSet attrs, int defStyle){
		// Built in the constructor so it exists before onFinishInflate attaches it. Dispatch is by
		// view id, a callback left null is skipped, and the click is tracked in every case.
		innerClickListener = new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.avatar:
						if(avatarClickListener != null)
							avatarClickListener.onClick(v);
						break;
					case R.id.flow_interest:
						if(followListener != null)
							followListener.onClick(v);
						break;
					case R.id.send_sms:
						if(sendSmsListener != null)
							sendSmsListener.onClick(v);
						break;
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		};
        // Created here because onFinishInflate hands it to the grid before any data arrives.
        adapter = new UserAssetAdapter(getContext());
	}

	public UserInfoView(Context context) {
		super(context);
		initView(null, 0);
	}

	public UserInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(attrs, 0);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UserInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(attrs, defStyle);
	}

	public void setUserInfo(ProtocolData.UserInfo userInfo) {
		this.bindUserInfo(userInfo, false);
	}

	public void bindUserInfo(ProtocolData.UserInfo userInfo, boolean ignoreNoExists) {
		headView.setHeadUrl(userInfo.headImg);

        try {
			// Any failure while turning smiley codes into images falls back to the plain nickname.
			nameText.setText(Smileyhelper.getInstance().toSmileySpannable(userInfo.nick));
		} catch(Throwable ex) {
			ex.printStackTrace();
			nameText.setText(userInfo.nick);
		}
		introText.setText(userInfo.introduction);
		introText.setVisibility(View.GONE);
		expLevelView.setExpImgString(userInfo.expImg);
		vipText.setText("VIP" + userInfo.vipLv);
		// The badge shows only for a level above zero, so vipLv 3 shows VIP3 and vipLv 0 hides it.
		vipText.setVisibility(userInfo.vipLv > 0 ? VISIBLE : GONE);

		// A sex outside 0 to 3 is replaced by the stored first_select_gender, which defaults to 3.
		// The result is written back into the caller's UserInfo.
		int gender = MmkvHelper.getDefault().getInt("first_select_gender", 3);
		gender = userInfo.sex < 0 || userInfo.sex > 3 ? gender : userInfo.sex;
		userInfo.sex = gender;

		// The stored preference can be any int; an index outside sexResIds throws, and the catch
		// keeps the current icon.
		try {
			sexIcon.setImageResource(sexResIds[userInfo.sex]);
		} catch(Throwable ex) {
			ex.printStackTrace();
		}

		setFollowText(userInfo.isFollow);

        // Own profiles hide the follow and message actions.
        followOpGroup.setVisibility(userInfo.isMyself ? View.GONE : View.VISIBLE);
		findViewById(R.id.user_header_bottom).setVisibility(GONE);
		// The frame URL also sets the avatar inset inside the head view; an empty URL hides the
		// frame.
		headView.setVip(userInfo.isVip == 1, userInfo.headFrameUrl);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

		// The head view must carry id avatar so the dispatcher's switch routes its clicks to
		// avatarClickListener.
		headView = (UserHeadView)findViewById(R.id.avatar);
		headView.setBorderWidth(AppUtils.dpToPxWithContext(getContext(), 1.0F));
		headView.setBorderColor(0xFFFFFFFF);
		headView.setOnClickListener(innerClickListener);

		nameText = (TextView) findViewById(R.id.name);
		sexIcon = (ImageView) findViewById(R.id.user_sex);
		vipText = (TextView) findViewById(R.id.tv_vip);
		introText = (TextView) findViewById(R.id.introduction);
		expLevelView = (ExpLevelView) findViewById(R.id.exp_level_view);
		expLevelView.setIconSize(13);

		flowInterestLayout = (LinearLayout) findViewById(R.id.flow_interest);
		followText = (TextView) findViewById(R.id.follow);
		flowInterestLayout.setOnClickListener(innerClickListener);
		followIcon = (ImageView) findViewById(R.id.follow_icon);

		sendSmsLayout = (LinearLayout) findViewById(R.id.send_sms);
		sendSmsLayout.setOnClickListener(innerClickListener);

        followOpGroup = this.findViewById(R.id.follow_op_group);

        personalInfoGrid = (ExpandableHeightGridView)this.findViewById(R.id.personal_info);
        personalInfoGrid.setExpanded(true) ;
        personalInfoGrid.setTouchable(true);
        personalInfoGrid.setAdapter(adapter);

        personalInfoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object data = view.getTag(R.id.style_click_wrap_data);

				// The event id appends the last digits of position plus 13: position 0 gives
				// 20010203, position 1 gives 20010204, and position 7 gives 20010200.
				ReportSender.report("Click", "", "2001020" + String.valueOf(position + 13).substring(1));
				
                if(data instanceof ProtocolData.UserAssetItem){
                    ProtocolData.UserAssetItem assetItem = (ProtocolData.UserAssetItem)data;

                    // The action runs only when the context is a BaseActivity; otherwise the click
                    // is just reported and tracked.
                    if(UserInfoView.this.getContext() instanceof BaseActivity) {
                        ((BaseActivity) UserInfoView.this.getContext()).executeNdAction(assetItem.url);
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
	}

	public void setAvatarClick(View.OnClickListener listener){
		this.avatarClickListener = listener;
	}

	/**
	 * Keeps the label, both selected states and the icon selector in step, so callers can flip the
	 * follow state without rebinding the whole user.
	 */
	public void setFollowText(boolean isFollow) {
		followText.setText(getResources().getString(isFollow ? R.string.cancel_interest : R.string.add_interest));
		flowInterestLayout.setSelected(isFollow);
		followIcon.setSelected(isFollow);
		followIcon.setBackgroundResource(isFollow ? R.drawable.user_detial_followed_icon_selector : R.drawable.user_detial_unfollow_icon_selector);
	}

	private View.OnClickListener innerClickListener;

	/**
	 * Either listener may be null, in which case clicks on that area are only tracked.
	 */
	public void setOnClick(OnClickListener followListener, OnClickListener sendSmsListener) {
		this.followListener = followListener;
		this.sendSmsListener = sendSmsListener;
	}

    /**
     * The column count equals the item count, so all items share one row. A null or empty list, or
     * show false, hides the grid and leaves the adapter's earlier data in place.
     */
    public void setUserItemInfo(ArrayList<ProtocolData.UserAssetItem> assetItems, boolean show){
        if (assetItems != null && assetItems.size() > 0) {
            if(!show){
                personalInfoGrid.setVisibility(View.GONE) ;
            }else{
                personalInfoGrid.setNumColumns(assetItems.size());
                adapter.setDataArray(assetItems);
                personalInfoGrid.setVisibility(View.VISIBLE) ;
            }
        } else {
            personalInfoGrid.setVisibility(View.GONE) ;
        }
    }
}
