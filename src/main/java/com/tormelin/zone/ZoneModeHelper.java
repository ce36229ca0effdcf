/*
 * isFreeState is true only when freemode is below 1 and AppUtils reports no user data. getModeCode
 * returns 2 for default mode and 5 (MODE_ON) otherwise.
 */
package com.tormelin.zone;

import com.tormelin.mainutil.AppUtils;

/**
 * 专区模式辅助类
 */
public class ZoneModeHelper {
	public final static int MODE_OFF = 1 << 0;
	public final static int MODE_ON = 5;

	public static boolean isFreeState(int freemode) {
		return (freemode < 1 && !AppUtils.isUserDataSet());
	}

	/**
	 * 获取专区模式编码
	 */
	public static int getModeCode(boolean isDefaultMode) {
		if (isDefaultMode) {
			return 2;
		} else {
			return 5;
		}
	}
}
