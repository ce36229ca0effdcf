/*
 * Callback reporting a success flag, a loader id and a state code.
 */
package com.ralmetix.widget;

// 状态回传接口
public interface StateChangeListener{
	public void onStateChanged(boolean bSuccess,int loader_id,int state);
}
