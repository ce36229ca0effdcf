/*
 * Location service contract whose lifecycle follows an Activity's create and destroy, reporting
 * changes to a listener.
 */
package com.tormelin.location;

import android.app.Activity;

import com.tormelin.Marker;

/**
 * 定位接口
 */
public interface LocationService extends Marker{

	/**
	 * 创建
	 */
	void onCreate(Activity activity);

	/**
	 * 销毁
	 */
	void onDestroy(Activity activity);

	void setListener(LocationListener listener);

}
