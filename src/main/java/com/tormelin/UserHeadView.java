/*
 * Draws a round avatar with an optional frame over it, and sizes the avatar to fit inside that
 * frame. The avatar child is added first and the frame second, so the frame draws on top and fills
 * the whole view while the avatar sits in a centered inset. onMeasure and onLayout both fill the
 * shared bounds array from the view size and rate. setVip and setVipFrameResource swap the frame
 * and re-lay the avatar directly from those bounds. setVip reads rate from the frame URL, so each
 * frame can set its own inset.
 */
package com.tormelin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.changdulib.util.StringUtil;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class UserHeadView extends ViewGroup {

	ImageView vipFrameView;
	private int vipFrameResId;
	RoundedImageView avatarView;

	public UserHeadView(Context context) {
		this(context, null);
	}

	private boolean isVip;
	private String frameUrl;

	private boolean isEreaderSpain = false;

	/**
	 * Ratio of the full view size to the avatar size; setVip replaces it from the frame URL.
	 */
	float rate = 1.4f;
	/**
	 * Avatar rectangle as left, top, right, bottom, shared by measure, layout and the frame
	 * setters; it holds zeros until first computed.
	 */
	int[] bounds = new int[] {0, 0, 0, 0};

	/**
	 * Shrinks the size by rate and centers it: width 140 with rate 1.4 gives w 100 and l 20, so a
	 * square view gets 20, 20, 120, 120. Truncation puts any odd leftover pixel on the right or
	 * bottom, e.g. width 141 leaves a 21-pixel right gap.
	 */
	private void computeInnerBounds(int[] rect, int width, int height){
		float rate = this.rate;
		int w = (int)(width / rate); // 动态调整头像框大小（使用URL可以更新头像框大小）
		int h = (int)(height / rate);

		int l = (width - w) / 2;
		int t = (height - h) / 2;

		rect[0] = l;
		rect[1] = t;
		rect[2] = w + l;
		rect[3] = h + t;
	}

	private void initView(Context context){
		vipFrameResId = R.drawable.vip_open_bg;

		vipFrameView = new ImageView(context);

		avatarView = new RoundedImageView(context);
		avatarView.setOval(true);
		avatarView.setScaleType(ImageView.ScaleType.FIT_XY);

		vipFrameView.setImageResource(vipFrameResId);
		vipFrameView.setScaleType(ImageView.ScaleType.FIT_XY);

		addView(avatarView);
		addView(vipFrameView);

		// Layout previews get a sample avatar and a visible frame; at runtime both stay empty
		// until a setter fills them.
		if (this.isInEditMode()) {
			avatarView.setImageResource(R.drawable.default_avatar);
			vipFrameView.setVisibility(VISIBLE);
		} else {
			avatarView.setImageResource(0);
			vipFrameView.setVisibility(INVISIBLE);
		}

		isEreaderSpain=context.getResources().getBoolean(R.bool.is_ereader_spain_product);
	}

	public UserHeadView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	@SuppressLint("NewApi")
	public UserHeadView(Context context, AttributeSet attrs, int defStyle,
						int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initView(context);
	}

	/* 设置头像框 */
	public void setVipFrameResource(int resId) {
		vipFrameResId = resId;
		vipFrameView.setImageResource(resId);
		vipFrameView.setVisibility(VISIBLE);

		// Before the first layout the size is zero, so the avatar is placed with whatever bounds
		// the last measure left.
		if(getWidth() > 0 && getHeight() > 0){
			// 动态调整头像框大小（使用URL可以更新头像框大小）
			computeInnerBounds(bounds, getWidth(), getHeight());
		}
		avatarView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;

		computeInnerBounds(bounds, width, height);
		// 动态调整头像框大小（使用URL可以更新头像框大小）
		avatarView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
		vipFrameView.layout(0, 0, width, height);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Any mode other than EXACTLY takes the frame drawable's intrinsic size, so wrap_content
		// sizes the view to the frame image.
		if (widthMode != MeasureSpec.EXACTLY)
			width = getResources().getDrawable(vipFrameResId).getIntrinsicWidth();
		if (heightMode != MeasureSpec.EXACTLY)
			height = getResources().getDrawable(vipFrameResId).getIntrinsicHeight();

		// 动态调整头像框大小（使用URL可以更新头像框大小）
		computeInnerBounds(bounds, width, height);
		setMeasuredDimension(width, height);
	}

	public void setBorderColor(int color) {
		avatarView.setBorderColor(ColorStateList.valueOf(color));
	}

	public void setBorderWidth(int width) {
		avatarView.setBorderWidth(width);
	}

	public void setHeadResource(int resId) {
		avatarView.setImageResource(resId);
	}

	public void setHeadUrl(String url) {
		DrawablePulloverHolder.getPuller().pullForImageView(url, R.drawable.default_avatar, avatarView);
	}

	public void setImageBitmap(Bitmap bm) {
		avatarView.setImageBitmap(bm);
	}

	public void setVip(boolean vip, String frameUrl) {
		// A first call, with frameUrl still null, always counts as a change.
		boolean isFrameChanged = !(this.isVip == vip && this.frameUrl != null && this.frameUrl.equalsIgnoreCase(frameUrl));

		this.isVip = vip;
		this.frameUrl = frameUrl;
		boolean isSet = !StringUtil.isEmpty(frameUrl);

		vipFrameView.setVisibility(isSet ? VISIBLE : INVISIBLE);
		// An empty URL hides the frame and leaves rate and the avatar bounds as they were.
		if (!isSet)
			return;

		// Removes the old frame image before the new URL is handed to the puller.
		if(isFrameChanged)
			vipFrameView.setImageResource(0);

		Uri uri = Uri.parse(frameUrl);

		// A missing or non-numeric "rate" parameter throws here, and rate falls back to the
		// default 1.4.
		try{
			rate = Float.valueOf(uri.getQueryParameter("rate")); // 为了适配头像框背景大小，这里使用了外部指定的缩放比例
		}catch(Throwable ex){ rate = 1.4f; }

		if (!StringUtil.isEmpty(frameUrl))
			DrawablePulloverHolder.getPuller().pullForImageView(frameUrl, vipFrameView);
		else
			vipFrameView.setImageResource(vipFrameResId);


		// Recomputing with the new rate resizes the avatar for the new frame at once, without
		// waiting for another layout pass.
		if(getWidth() > 0 && getHeight() > 0){
			// 动态调整头像框大小（使用URL可以更新头像框大小）
			computeInnerBounds(bounds, getWidth(), getHeight());
		}
		avatarView.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
	}
}
