/*
 * Places children in rows from left to right and wraps when the next child would pass the
 * available width. onMeasure writes each child's left and top into its FlowLayoutParams, and
 * onLayout only reads them back, so layout relies on a prior measure pass. A positive maxLine caps
 * the rows, and newLine on a child pushes the next child onto a new row.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自定义ViewGroup 流式布局
 */
public class FlowLayout extends ViewGroup {
	/**
	 * 水平间距,px
	 */
	private int horizontalSpacing ;
	/**
	 * 垂直间距,px
	 */
	private int verticalSpacing;
	/**
	 * 最大行数
	 */
	private int maxLine;

	/**
	 * Both spacings default to 15dp, rounded to the nearest pixel by the +0.5f: at density 1.5,
	 * 22.5 + 0.5 truncates to 23px.
	 */
	private void initSpacing(){
		horizontalSpacing = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15.0f, getResources().getDisplayMetrics()) + 0.5f);
		verticalSpacing = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15.0f, getResources().getDisplayMetrics()) + 0.5f);
	}

	public static class FlowLayoutParams extends LayoutParams{

		//子view的位置信息   在void onLayout里面用到
		public int left;
		public int top;

		/**
		 * Read after this child is placed; when true, the child after it starts a new row.
		 */
		public boolean newLine;

		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}
	}
	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initSpacing();
		initViews();
	}

	private void initViews() {

	}

	//初始化这个ViewGroup的容器的的LayOutParams（如果用了ViewGroup带的方法就是用的这个方法生成的默认的LayoutParams）
	@Override
	protected FlowLayoutParams generateDefaultLayoutParams() {
		return new FlowLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	}

	//给子view的生成LayoutParams
	@Override
	protected FlowLayoutParams generateLayoutParams(LayoutParams p) {
		// Carries over only width and height, so any margins are dropped.
		return new FlowLayoutParams(p.width,p.height);
	}

	//判断LayoutParams 是否是这个ViewGroup要用的
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof FlowLayoutParams;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		for(int i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			FlowLayoutParams lp = (FlowLayoutParams) childAt.getLayoutParams();
			int left = lp.left;
			int top = lp.top;
			childAt.layout(left,top,left+childAt.getMeasuredWidth(),top + childAt.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// isWrap is true for EXACTLY and AT_MOST; with UNSPECIFIED nothing wraps and all children
		// share one row.
		boolean isWrap = widthMode != MeasureSpec.UNSPECIFIED;

		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getPaddingRight();
		int paddingBottom = getPaddingBottom();

		int childCount = getChildCount();
		int lineWidth = 0;
		int lineCount = 0;
		//self means 自己 自身
		boolean isSelfNewLine = false;
		int i = 0;
		int lineHeight = 0;
		int top = 0;
		//最后一个已算好位置的子view
		int lastIndex = 0;
		int maxWidth = 0;
		for(i = 0; i < childCount; i++) {
			View childAt = getChildAt(i);
			measureChild(childAt,widthMeasureSpec,heightMeasureSpec);
			//是否需要另起一行
			boolean isNeedNewLine = isWrap && ( isSelfNewLine ||lineWidth > 0 && paddingLeft + lineWidth + childAt.getMeasuredWidth() + paddingRight > widthSize);
			// lineWidth already includes the gap after the previous child. Example: width 300,
			// padding 10 per side, spacing 15, children 100 wide: the second child needs
			// 10+115+100+10=235 and fits, while the third needs 350 and wraps. Because of
			// lineWidth > 0, a child wider than the row stays on its own row.
			if(isNeedNewLine){
				lineCount++;
				// lineCount counts breaks, so with maxLine 2 the second break stops the loop and
				// two rows remain.
				if (maxLine>0&&lineCount>=maxLine){
					break;
				}
			}
			if(isNeedNewLine){
				//重置行宽
				lineWidth = 0;
			}
			if(isNeedNewLine){
				//行高累加
				top += lineHeight + verticalSpacing;
			}
			if(isNeedNewLine){
				//重置行高
				lineHeight = 0;
			}
			FlowLayoutParams lp = (FlowLayoutParams) childAt.getLayoutParams();
			lp.left = paddingLeft + lineWidth;
			lp.top = paddingTop + top;

			isSelfNewLine = lp.newLine;
			maxWidth = Math.max(maxWidth, lineWidth + childAt.getMeasuredWidth());
			lineWidth  += childAt.getMeasuredWidth() + horizontalSpacing;
			lineHeight = Math.max(lineHeight,childAt.getMeasuredHeight());
			// After a maxLine break this still points at the last placed child, so the loop below
			// starts at the one that stopped it.
			lastIndex = i;
		}
		// The top of the last row plus its tallest child; with no children only the padding
		// remains.
		int allHeight = paddingTop + top + lineHeight + paddingBottom;

		//超出最大行数的子view，直接移出屏幕
		if (lastIndex+1<childCount){
			for (int j = lastIndex + 1; j < childCount; j++) {
				View childAt = getChildAt(j);
				FlowLayoutParams lp = (FlowLayoutParams) childAt.getLayoutParams();
				lp.left = 9999;
				lp.top  = 9999;
			}
		}

		// Width resolves from widthSize, or from the widest row when the width is UNSPECIFIED.
		setMeasuredDimension(resolveSize(isWrap ? widthSize : maxWidth + paddingLeft + paddingRight, widthMeasureSpec),
				resolveSize(allHeight,heightMeasureSpec));
	}

	/**
	 * 设置水平间距
	 */
	public void setHorizontalSpacing(int horizontalSpacing) {
		// Takes effect at the next measure pass; no relayout is requested here.
		this.horizontalSpacing = horizontalSpacing;
	}

	/**
	 * 设置最大行数
	 */
	public void setMaxLine(int maxLine) {
		this.maxLine = maxLine;
	}

	/**
	 * 设置垂直间距
	 */
	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}
}
