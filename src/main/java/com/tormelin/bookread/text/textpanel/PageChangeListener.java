package com.tormelin.bookread.text.textpanel;

/**
 * 用于响应{@link TextPanel2}页面渲染完成后的事件
 */
public interface PageChangeListener {
	/** 
	 * 页面渲染完成后由{@link PageRenderTask}发起通知
	 *
	 * @param panel 渲染后准备显示的页面
	 */
	public void onPageChanged(TextPanel2 panel);
}
