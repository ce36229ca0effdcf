/*
 * Shows a paging bar with previous, next, page-indicator and jump controls, and turns their clicks
 * into calls on a PageController. The child views are looked up in onFinishInflate, so setPageInfo
 * and click handling work only after inflation has finished. setPageInfo stores the PageInfo and
 * sets the labels; onClick later reads that same PageInfo to compute the target page. Previous
 * wraps from the first page to the last, while next stops at the last page, whose button is
 * labelled as a refresh.
 */
package com.tormelin.realvoice;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ScreenSize;

public class PageNavigateView extends LinearLayout implements
		View.OnClickListener
{
	private int currentPage;
	private TextView nextPageButton;
	private TextView prevPageButton;
	private TextView pageIndicator;
	private TextView jumpButton;
	private PageController pageController;
	/**
	 * Last value passed to setPageInfo; onClick does nothing while it is null.
	 */
	private PageInfo pageInfo;

	@TargetApi(11)
	public PageNavigateView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public PageNavigateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageNavigateView(Context context) {
		super(context);
	}
	
	private void bindClickListeners(){
		nextPageButton.setOnClickListener(this);
		prevPageButton.setOnClickListener(this);
		pageIndicator.setOnClickListener(this);
		jumpButton.setOnClickListener(this);
	}

	/**
	 * Page indices are treated as one-based, so the indicator for the second of seven pages reads
	 * "2/7".
	 */
	public void setPageInfo(PageInfo pageInfo) {

		int currentPage = pageInfo.getPageIndex();
		int totalPage = pageInfo.getPageCount();

		pageIndicator.setText(currentPage + "/" + totalPage);

		// Any index of 1 or less, including 0 or a negative one, counts as the first page.
		if (currentPage <= 1) {
			// 如果是第一页，则更换上一页按钮文字
			prevPageButton.setText(getResources().getString(
					R.string.contents_last_page));
		} else {
			prevPageButton.setText(getPageLabel(R.string.prev_page, totalPage));
		}

		// An index at or above the total, e.g. 7 of 7 or 8 of 7, counts as the last page.
		if (currentPage >= totalPage) {
			// 如果是最后一页则将下一页按钮文字改为“刷新”
			nextPageButton.setText(getResources().getString(R.string.refresh));
		} else {
			nextPageButton.setText(getPageLabel(R.string.next_page, totalPage));
		}

		this.currentPage = pageInfo.getPageIndex();

		this.pageInfo = pageInfo;
	}
	
	/**
	 * Shorter labels are chosen only for the previous and next ids; any other id is used
	 * unchanged.
	 */
	protected String getPageLabel(int id, int totalPageCount) {
		if (isSortPage(totalPageCount)) {
			if (id == R.string.prev_page)
				return getResources().getString(R.string.prev_sort_page);
			else
				return getResources().getString(R.string.next_sort_page);
		} else {
			return getResources().getString(id);
		}
	}

	/**
	 * True only for more than 999 pages on a display at most 480 wide, e.g. 1200 pages on a
	 * 480-wide screen uses the short labels, while 999 pages never does.
	 */
	protected boolean isSortPage(int totalPageCount) {
		return totalPageCount > 999 && ScreenSize.fromDisplay().width <= 480;
	}
	
	@Override
	public void onClick(View v) {
		PageNavigateView.PageController pc = pageController;
		// Clicks before both a controller and page info are set are ignored.
		if (pc != null && pageInfo != null) {
			switch (v.getId()) {
			// 上一页
			case R.id.btn_page_pre: {
				int pageIndex = pageInfo.getPageIndex();
				int prePageIndex = pageIndex - 1;
				// On page 1 of 5 the target becomes 5, wrapping to the last page.
				if (prePageIndex < 1) {
					prePageIndex = pageInfo.getPageCount();
				}
				pageController.onPageJump(prePageIndex, pageInfo.getPageSize());
				break;
			}
			// 下一页
			case R.id.btn_page_next: {
				int pageIndex = pageInfo.getPageIndex();
				int nextPageIndex = pageIndex + 1;
				// On page 5 of 5 the target stays 5, so the controller is asked for the current
				// page again.
				if (nextPageIndex > pageInfo.getPageCount()) {
					nextPageIndex = pageInfo.getPageCount();
				}
				pageController.onPageJump(nextPageIndex, pageInfo.getPageSize());
				break;
			}
			// The indicator and the jump button both open the same jump request.
			case R.id.text_jump:{
				pageController.onJumpRequest(pageInfo);
				break;
			}
			case R.id.btn_jump:{
				pageController.onJumpRequest(pageInfo);
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * Binding must follow the lookups, since bindClickListeners dereferences all four fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		nextPageButton = (TextView) findViewById(R.id.btn_page_next);
		prevPageButton = (TextView) findViewById(R.id.btn_page_pre);
		pageIndicator = (TextView) findViewById(R.id.text_jump);
		jumpButton = (TextView) findViewById(R.id.btn_jump);
		
		bindClickListeners();
	}
	
	public void setPageController(PageController pageController) {
		this.pageController = pageController;
	}

	/**
	 * Receives navigation requests: a direct jump to a one-based page, or a request to choose a
	 * page for the given info.
	 */
	public static interface PageController {
		void onPageJump(int targetPage, int pageSize);
		void onJumpRequest(PageInfo pageInfo);
	}

	public static interface PageInfo {
		public int getPageIndex();// 获取当前页

		public int getPageCount();// 获取总页数

		public int getRecordCount();// 获取记录

		public int getPageSize();// 获取每页行数
	}
}
