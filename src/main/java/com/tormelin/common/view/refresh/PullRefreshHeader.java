/*
 * Draws a pull-to-refresh header above a parent ViewGroup's content and moves the content by the
 * pull distance. In mode 11 the offset is kept in pullOffset and only a redraw is requested; in
 * other modes the parent itself scrolls, and getOffset reads back from whichever source applies.
 * draw clips the header to the strip uncovered by the offset, onPull turns drag distance into
 * bezier progress, settle shrinks the offset to zero, and startLoading/stopLoading drive the
 * rotation animator.
 */
package com.tormelin.common.view.refresh;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import c.f.a.q;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.view.BezierView;

public class PullRefreshHeader implements RefreshHeader {

	private int pullOffset;
	private q settleAnimator = q.c0(1.0f, 0);
	protected ViewGroup parent;
	/**
	 * 刷新view
	 */
	protected LinearLayout headerLayout;
	/**
	 * 刷新view 贝塞尔
	 */
	protected BezierView bezierView;
	/**
	 * 头部view的高度。刷新头的高度在不同mode模式下不发生变化
	 */
	private int headerHeight;

	private int offsetY = 0;

	// 模式11：只记录偏移并重绘，不滚动父View
	private int mode = 12;

	protected int contentWidth;

	// ####刷新动画

	private q refreshAnimator;

	public PullRefreshHeader(final ViewGroup parent) {
		this.parent = parent;

		// 初始化Header头视图

		headerLayout = (LinearLayout) View.inflate(parent.getContext(), R.layout.mheaderview, null);

		View contentView = headerLayout.findViewById(R.id.loadingView);

		bezierView = (BezierView) contentView;

		// A ViewGroup skips its own drawing by default; clearing the flag lets the parent's
		// drawing run so it can paint this header.
		parent.setWillNotDraw(false);

		// 加载Header头视图。刷新头的高度在不同mode模式下不发生变化
		measureView(headerLayout);
		// Measured once here; the layout, the clip in draw and the progress in onPull all use this
		// height.
		headerHeight = headerLayout.getMeasuredHeight();

		// ### 初始化动画

		refreshAnimator = q.c0(-90, 270);
		refreshAnimator.F(new q.g() {
			@Override
			public void onAnimationUpdate(q animation) {
				float rotate = (Float) animation.N();
				bezierView.setRotate(rotate);
				parent.postInvalidate();
			}
		});

		refreshAnimator.k(2000);
		refreshAnimator.r0(Integer.MAX_VALUE);

	}

	/**
	 * 手动计算view的宽高。 这样，View无需依赖parent即可完成测量
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the header was inflated without a root,
			// so it has no params of its own.
			p = new ViewGroup.LayoutParams(-1, -2);
		}

		final int childWidthSpec = p.width > 0 ? View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
		// Only an explicit positive height is taken exactly; otherwise UNSPECIFIED lets the header
		// report its natural height.
		final int childHeightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public void cancelSettle() {
		if (settleAnimator != null) {
			settleAnimator.r();
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		if (mode == 11) {
			pullOffset = y;
			parent.postInvalidate();
		} else {
			parent.scrollTo(x, y);
		}
	}

	/**
	 * 设置模式
	 * 
	 * @param mode @see {@link #mode}
	 */
	@Override
	public void setMode(int mode) {
		this.mode = mode;
		bezierView.setDrawBackground(mode == 11);
	}

	@Override
	public void layoutHeader(int l, int t, int r, int b) {
		contentWidth = r - l;
		headerLayout.layout(l, t, r, t + headerHeight);
	}

	@Override
	public void draw(Canvas canvas) {
		final int offsetY = getOffset();
		// The header shows only for negative offsets. With headerHeight 150, an offset of -60
		// gives clipTop -60 and the bottom 60px show; -200 is capped at -150, so the whole header
		// shows; 0 returns early.
		final int clipTop = Math.max(offsetY, -headerHeight);
		if (clipTop == 0 ) {
			return;
		}
		canvas.save();
		if (mode == 11) {
			// In mode 11 the parent is not scrolled, so the canvas is shifted by hand to put the
			// clip where a scroll would.
			canvas.translate(0, -offsetY);
		}

		canvas.translate(0, this.offsetY);

		canvas.clipRect(0, clipTop, contentWidth, 0);

		// Moves the header up by its own height so its bottom edge sits at y 0, just above the
		// content.
		canvas.translate(0, -headerHeight);
		headerLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	/**
	 * 获取当前偏移量
	 */
	@Override
	public int getOffset() {
		if (mode == 11) {
			return pullOffset;
		}
		return parent.getScrollY();
	}

	@Override
	public void settle() {
		settleAnimator.F(new q.g() {

			@Override
			public void onAnimationUpdate(q animation) {
				// Each frame scales the already shrunk offset again; for example -100 × 0.5 gives
				// -50. The int cast truncates toward zero, so the offset reaches 0 and the
				// animation is cancelled.
				int offset = (int) (getOffset() * ((Float) animation.N()));
				scrollTo(0, offset);
				if (offset == 0) {
					animation.cancel();
				}
			}

		});
		settleAnimator.k(500);
	}

	@Override
	public void stopLoading() {
		refreshAnimator.cancel();
	}

	@Override
	public int getHeaderHeight() {
		return headerHeight;
	}

	@Override
	public void startLoading() {
		refreshAnimator.r();
	}

	@Override
	public void onPull(int deltaY) {
		// With headerHeight 150, a delta of 300 gives 0.8 and 375 gives 1.0; anything larger is
		// capped at 1.
		float factor = Math.abs(deltaY) * 0.4f / getHeaderHeight();

		if (AppConfig.debugLog) {
			Logger.d("deltaY:" + deltaY + ",factor:" + factor);

		}

		bezierView.setProgress(factor > 1 ? 1 : factor);
	}
}
