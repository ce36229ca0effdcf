/*
 * Tab item that adds a position tag, which BookStorePagerAdapter hands to each page layout it
 * creates.
 */
package com.tormelin.zone;

import com.tormelin.common.view.PagerTabIndicator;

public class StylePagerTab extends PagerTabIndicator.TaggedTabItem {

	/**
	 * 保存加载布局时的位置信息
	 */
	public String positionTag;
	
	public StylePagerTab(String title) {
		super(title);
	}

}
