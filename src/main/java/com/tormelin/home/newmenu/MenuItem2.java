/*
 * Plain data holder for one side-menu entry, read by the grid adapter for text, badge and
 * background.
 */
package com.tormelin.home.newmenu;

/**
 * 侧边栏菜单条目
 */
public class MenuItem2 {
	public int type = 1;// 默认为类型1

	public String text = "";

	/**
	 * 是否显示角标提醒
	 */
	public boolean showBadge = false;

	/**
	 * 按钮是否可见
	 */
	public boolean visible = true;

	/**
	 * 按扭背景资源
	 */
	public int backgroundRes = 0;
}
