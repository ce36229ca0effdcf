/*
 * Shows a TabGroup whose tabs come from a ViewPager's ArrayPagerAdapter and keeps tab selection
 * and page selection in step both ways. setViewPager installs pageListener on the pager and calls
 * bind, which builds one TabItem for each index below z(), styles the tabs and wires
 * tabChangeListener back to the pager. Page changes go to an optional outer listener and select
 * the matching tab. Tapping a tab moves the pager to that index offset by the adapter's middle
 * position. A pager whose adapter is not an ArrayPagerAdapter is stored but otherwise ignored.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import changdu.android.support.v4.view.PagerAdapter;
import changdu.android.support.v4.view.ViewPager;

import com.tormelin.R;
import com.tormelin.common.view.TabGroup.TabItem;
import com.tormelin.os.ViewUtils;
import com.tormelin.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class PagerTabIndicator extends FrameLayout implements ViewPagerBinder  {
	/**
	 * Created in every constructor and added as a child, so it is never null after construction.
	 */
	TabGroup tabGroup;
	/**
	 * 要管理的pagerview
	 */
	private ViewPager viewPager;
	
	/**
	 * Optional; pageListener forwards every event to it, with positions mapped through the
	 * adapter.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	/**
	 * Read only by bind, so it must be set before setViewPager or bind to decide the initial tab.
	 */
	private int lastTabIndex;
	
	/**
	 * Converts pager positions to real item indices through A, then forwards them to
	 * the outer listener and the tab group.
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener(){

		private int mapPosition(int position)
		{
			if (viewPager != null)
			{
				// 获取原始下标
				PagerAdapter adapter = viewPager.getAdapter();
				if (adapter != null && adapter instanceof ArrayPagerAdapter)
				{
					position = ((ArrayPagerAdapter)adapter).A(position);
				}
			}
			return position;
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0)
		{
			if (pageChangeListener != null){
				pageChangeListener.onPageScrollStateChanged(arg0);
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
			if (pageChangeListener != null){
				pageChangeListener.onPageScrolled(mapPosition(arg0), arg1, arg2);
			}
		}
		
		@Override
		public void onPageSelected(int position)
		{
			// Mapped once before both uses, so the outer listener and the tab group see the same
			// index.
			position = mapPosition(position);
			
			if (pageChangeListener != null){
				pageChangeListener.onPageSelected(position);
			}
			
			tabGroup.setSelectedTabIndex(position, false, false);
		}
	};
	
	public PagerTabIndicator(Context context){
		super(context);
		initTabGroup(context);
	}
	
	public PagerTabIndicator(Context context, AttributeSet attrs){
		super(context, attrs);
		initTabGroup(context);
	}
	
	public PagerTabIndicator(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initTabGroup(context);
	}

	private void initTabGroup(Context context){
		tabGroup = new TabGroup(context);
	
		addView(tabGroup);
	}
	
	/**
	 * 设置上次选中项
	 * @param tabIndex
	 */
	public void setLastTabIndex(int tabIndex)
	{
		this.lastTabIndex = tabIndex;
	}
	
	public void setSelectedTabIndex(int index){
		tabGroup.setSelectedTabIndex(index, false, false);
	}
	
	/**
	 * Turns a tab index into a pager position by adding getMiddlePosition(), e.g. tab 2 with a
	 * middle position of 300 moves the pager to item 302.
	 */
	private TabGroup.OnTabChangeListener tabChangeListener = new TabGroup.OnTabChangeListener(){

		@Override
		public void onTabChanged(TabGroup view, int index)
		{
			if (viewPager != null){
				int currentIndex = index;
				
				PagerAdapter adapter = viewPager.getAdapter();
				
				if (adapter != null && adapter instanceof ArrayPagerAdapter)
				{
					ArrayPagerAdapter ada = (ArrayPagerAdapter)adapter;
					currentIndex += ada.getMiddlePosition();
				}
				
				viewPager.setCurrentItem(currentIndex, false);
			}
		}
	};
	
	/**
	 * The pager is stored even when it is rejected, so a later bind still checks its adapter. The
	 * page listener is installed only when the adapter is an ArrayPagerAdapter.
	 */
	@Override
	public void setViewPager(ViewPager pager){
		viewPager = pager;
		
		if (pager == null)
			return;
		
		PagerAdapter adapter = pager.getAdapter();
	
		// 只支持比较特定的page
		if (adapter == null || !(adapter instanceof ArrayPagerAdapter))
			return;
		
		pager.setOnPageChangeListener(pageListener);
		
		bind();
	}
	
	/**
	 * Rebuilds all tabs on each call and returns quietly when there is no pager, the adapter is
	 * not an ArrayPagerAdapter, or the count is 0 or less.
	 */
	@Override
	public void bind(){
		if (viewPager == null)
			return;
		
		PagerAdapter adapter = viewPager.getAdapter();
		
		if (adapter == null || !(adapter instanceof ArrayPagerAdapter))
			return;
		
		ArrayPagerAdapter ada = (ArrayPagerAdapter)adapter;
		
		int count = ada.z();
		
		if (count <= 0)
			return ;
		
		List<TabItem> items = new ArrayList<TabItem>(count);
		
		TabItem item;
		for (int i = 0; i < count; i ++){
			// Every item must be a TabItem, such as TaggedTabItem, or this cast throws
			// ClassCastException.
			item = (TabItem)ada.getItem(i);
			
			items.add(item);
		}
		
		tabGroup.setTabs(items.toArray(new TabItem[count]));
		tabGroup.setTabTextSize(16);
		tabGroup.setTabTitleColorStateListResource(SkinManager.getInstance()
				.getColorStateList("book_shop_title_text_selector"));
		
		boolean equallyDivide = getResources().getBoolean(R.bool.book_stort_ab_divide_eqully);
		// The resource flag picks a tab width of 0 or WRAP_CONTENT; the height is always
		// MATCH_PARENT.
		tabGroup.setTabParams(equallyDivide ? 0:ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		
		// 通知处理
		tabGroup.setOnTabChangeListener(tabChangeListener);
		tabGroup.setSelectedTabIndex(lastTabIndex, false);

		// When a skin is active, the tab backgrounds and this view's background come from the
		// skin. If the skin lacks bg_store_page_indicator, the skin tab background just set is
		// replaced by the packaged bg_text_selector.
		if (SkinManager.getInstance().isSkinWork()) {
			// If the package lookup fails, the version stays 0 and the older-version branch is
			// taken.
			int versionCode = 0;
			try {
				versionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (versionCode > 1962) {// 较新版本优先使用不带背景的选择器
				Drawable drawable = SkinManager.getInstance().getDrawable("bg_text_selector_without_bg");
				tabGroup.setTabBackgroundDrawable(drawable != null ? drawable: SkinManager.getInstance().getDrawable("bg_text_selector"));
			} else {
				tabGroup.setTabBackgroundDrawable(SkinManager.getInstance().getDrawable("bg_text_selector"));
			}

			Drawable drawable = SkinManager.getInstance().getDrawable("bg_store_page_indicator");
			if (drawable != null) {
				ViewUtils.setBackgroundDrawable(this, drawable);
			} 
			else
			{
				tabGroup.setTabBackgroundResource(R.drawable.bg_text_selector);
			}
		} else {
			tabGroup.setTabBackgroundResource(R.drawable.bg_text_selector);
		}
	}


	/**
	 * A tab item that also carries a tag string and an int count, stored as plain fields;
	 * PagerTabIndicator itself never reads them.
	 */
	public static class TaggedTabItem extends TabItem {

		private String tag;

		private int count;

		public TaggedTabItem(CharSequence title) {
			super(title);
		}

		public TaggedTabItem(CharSequence title, int resIcon) {
			super(title, resIcon);
		}

		public TaggedTabItem(CharSequence title, Drawable icon) {
			super(title, icon);
		}

		public TaggedTabItem(CharSequence title, int resIcon,
				TabGroup.TabLayoutParams layoutParams) {
			super(title, resIcon, layoutParams);
		}

		public int getCount() {
			return count;
		}

		public String getTag() {
			return tag;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}
	}
}
