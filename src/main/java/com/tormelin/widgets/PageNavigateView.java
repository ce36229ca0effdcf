/*
 * A pagination bar with previous, next, current/total and jump controls. onFinishInflate finds
 * four TextViews by id and routes their clicks to onClick. updatePageInfo caches the PageInfo and
 * rewrites the labels. onClick turns clicks into PageController calls using that cached info. Both
 * setPageController and updatePageInfo must be called before clicks do anything.
 */
package com.tormelin.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ScreenSize;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class PageNavigateView extends LinearLayout implements OnClickListener {

	private TextView tvJump;
	private TextView tvPrevious;

	private TextView tvGoto;

	private TextView tvNext;

	private PageInfo pageInfo;
	
	private PageController controller;

	private int currentPage;

	public PageNavigateView(Context context) {
		super(context);
	}

	public PageNavigateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB) 
	public PageNavigateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	private void bindClickListeners() {
		tvGoto.setOnClickListener(this);
		tvPrevious.setOnClickListener(this);
		tvNext.setOnClickListener(this);
		tvJump.setOnClickListener(this);
	}
	
	/**
	 * The views exist only after onFinishInflate, so calling this earlier throws a
	 * NullPointerException. Example: page 3 of 5 shows "3/5" with the previous and next labels.
	 * Page 1 of 5 swaps the previous label for the contents_last_page text, and page 5 of 5 swaps
	 * the next label for refresh.
	 */
	public void updatePageInfo(PageInfo pagerInfo) {
		int currentPage = pagerInfo.getCurrentPage();
		int totalPage = pagerInfo.getTotalPages();
		
		tvNext.setText(currentPage + "/" + totalPage);
		
		// This label matches onClick, where "previous" on the first page wraps to the last page.
		if (currentPage <= 1) {
			tvPrevious.setText(getResources().getString(R.string.contents_last_page));
		} else {
			tvPrevious.setText(getPageLabel(R.string.prev_page, totalPage));
		}
		
		// On the last page, onClick clamps "next" to the last page, so the click reloads the same
		// page.
		if (currentPage >= totalPage) {
			tvGoto.setText(getResources().getString(R.string.refresh));
		} else {
			tvGoto.setText(getPageLabel(R.string.next_page, totalPage));
		}
		this.currentPage = pagerInfo.getCurrentPage();
		this.pageInfo = pagerInfo;
	}
	
	protected String getPageLabel(int resId, int totalPage) {
		if (isSortPaging(totalPage)) {
			// Every resId except prev_page maps to next_sort_page when sort paging is active.
			if (resId == R.string.prev_page) {
				return getResources().getString(R.string.prev_sort_page);
			} else {
				return getResources().getString(R.string.next_sort_page);
			}
		} else {
			return getResources().getString(resId);
		}
	}
	
	protected boolean isSortPaging(int totalPage) {
		// This is true only when there are more than 999 pages and the ScreenSize width is 480 or
		// less.
		return  totalPage > 999 && ScreenSize.fromDisplay().width <= 480;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v){
		// Without a controller or page info the click is still tracked but does nothing else.
		if (null == controller || null == pageInfo) {
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		switch (v.getId()) {
		case R.id.btn_jump:
		case R.id.text_jump:
			controller.jumpToPage(pageInfo);
			break;
		case R.id.btn_page_pre:
			// Example: on page 1 of 5 this computes 0, which wraps to 5.
			int previousPage = pageInfo.getCurrentPage() - 1;
			if (previousPage < 1) {
				previousPage = pageInfo.getTotalPages();
			}
			controller.navigateToPage(previousPage, pageInfo.getPageSize());
			break;
		case R.id.btn_page_next:
			// Example: on page 5 of 5 this computes 6, which is clamped back to 5.
			int nextPage = pageInfo.getCurrentPage() + 1;
			if (nextPage > pageInfo.getTotalPages()) {
				nextPage = pageInfo.getTotalPages();
			}
			controller.navigateToPage(nextPage, pageInfo.getPageSize());
			break;
		default:
			break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}
    
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tvGoto = ((TextView) findViewById(R.id.btn_page_next));
		tvPrevious = ((TextView) findViewById(R.id.btn_page_pre));
		// tvNext is bound to text_jump, not to the next button, and it shows the "current/total"
		// text. tvGoto is the next button.
		tvNext = ((TextView) findViewById(R.id.text_jump));
		tvJump = ((TextView) findViewById(R.id.btn_jump));
		bindClickListeners();
	}
	
	public void setPageController(PageController controller) {
		this.controller = controller;
	}

	/**
	 * navigateToPage receives a 1-based page index, between 1 and getTotalPages() in the cases
	 * handled by onClick.
	 */
	public static abstract interface PageController {
        public abstract void navigateToPage(int pageIndex, int pageSize);
        public abstract void jumpToPage(PageInfo pagerInfo);
    }
	
	public static abstract interface PageInfo {
		public int getCurrentPage();
        public int getTotalPages();
        public int getTotalCount();
        public int getPageSize();
    }
}
