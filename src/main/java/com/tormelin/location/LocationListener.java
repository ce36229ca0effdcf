package com.tormelin.location;

/**
 * 定位事件监听器
 */
public interface LocationListener {

	/**
	 * 定位事件
	 * 
	 * @param event
	 *        信息
	 */
	public void onLocationChanged(final LocationInfo event);

}
