/*
 * Groups library-level helpers: URL signing, which is delegated to UrlUtils, and clearing the
 * screen orientation saved in ReadSettings by writing -1 to its screen setting.
 */
package com.tormelin.changdulib;

import android.app.Activity;

import com.tormelin.common.UrlUtils;
import com.tormelin.setting.ReadSettings;

/**
 * 库层公共入口：签名短地址，屏幕属性。
 */
public interface CommonUtils {

	static String signUrlShort(String url) {
		return UrlUtils.signUrlShort(url);
	}

	/** setScreen 记在阅读设置里的屏幕方向。 */
	class ScreenProperties {

		/** 页面退出且未保留时清掉记下的方向（isLandscape 复位）。 */
		public static void clear(Activity activity) {
			ReadSettings.getInstance().setScreenSet(-1);
		}
	}
}
