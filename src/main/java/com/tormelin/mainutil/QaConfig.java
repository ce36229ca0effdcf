/*
 * Holds QA test settings read from ConfigureForQA.xml in the app's writable storage, exposed
 * through one shared instance. getInstance loads the file on first use and rechecks it on every
 * later call: a newly appeared file triggers a load, while a removed file only clears the loaded
 * flag and leaves earlier values in place. loadConfig pulls four tags out of the XML with a pull
 * parser and sets loaded only when the whole document parsed without an exception.
 */
package com.tormelin.mainutil;

import android.text.TextUtils;
import android.util.Xml;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * QA总控配置类
 */
public class QaConfig {

	private static QaConfig instance = null;
	/**
	 * QA测试的版本
	 */
	private String testVersion = null;
	/**
	 * 配置的本地通知间隔时间(millisecond)
	 */
	private long notificationInterval = 0;
	/**
	 * 配置的服务器推送消息的间隔时间(Second)
	 */
	private long pushInterval = 8 * 60 * 60L;
	/**
	 * 是否需要回复socket连接错误，便于测试异常断开连接后重试
	 */
	private boolean noReconnectReply = false;

	/**
	 * 是否加载过了
	 */
	private boolean loaded = false;

	private QaConfig() {
	}

	public static QaConfig getInstance() {

		if (instance != null) {
			String filePath = StorageUtils
					.getWritablePath("/ConfigureForQA.xml");
			File file = new File(filePath);
			if (instance.loaded && !file.exists()) {
				// 配置文件已不存在，标记为未加载
				instance.loaded = false;
			} else if (!instance.loaded && file.exists()) {
				instance.loadConfig();
			}

			return instance;

		}
		instance = new QaConfig();

		instance.loadConfig();
		return instance;
	}

	/**
	 * A failure part way through keeps any fields already assigned but leaves loaded false, so the
	 * next getInstance call with the file present parses again.
	 */
	private void loadConfig() {
		String filePath = StorageUtils.getWritablePath("/ConfigureForQA.xml");
		final File sdFile = new File(filePath);
		if (sdFile.exists() == false) {
			this.testVersion = "";
			loaded = false;
			return;
		}

		FileInputStream isFile = null;
		try {
			isFile = new FileInputStream(sdFile);
			BufferedInputStream is = new BufferedInputStream(isFile, 80960);

			XmlPullParser parser = Xml.newPullParser();

			String tag = null;
			int token;
			parser.setInput(is, "UTF-8");
			token = parser.getEventType();
			while (token != XmlPullParser.END_DOCUMENT) {
				switch (token) {
				case XmlPullParser.START_TAG: {
					tag = parser.getName();
					if ("VersionForUpdateTest".equals(tag)) {
						this.testVersion = parser.nextText();
					} else if ("notification".equals(tag)) {
						String valStr = parser.nextText();
						if (!TextUtils.isEmpty(valStr)
								&& NumberParser.isDigits(valStr)) {
							// The tag holds seconds: "30" becomes 30000 ms, and empty or non-digit
							// text falls back to 5 * 60 * 1000 = 300000 ms.
							this.notificationInterval = Long.valueOf(valStr) * 1000;
						} else {
							this.notificationInterval = 5 * 60 * 1000;
						}
					} else if ("syncHead".equals(tag)
							|| "rechargeHead".equals(tag)) {

					} else if ("noReconnectRep".equals(tag)) {
						String valStr = parser.nextText();
						if (!TextUtils.isEmpty(valStr)
								&& TextUtils.isDigitsOnly(valStr)) {
							// Only the value 1 changes the flag; any other value leaves it as it
							// was, including a true from an earlier load.
							if (Integer.valueOf(valStr) == 1) {
								this.noReconnectReply = true;
							}
						}
					} else if ("pushIntervalTime".equals(tag)) {
						String valStr = parser.nextText();
						// The fallback is 8 * 60 * 60 = 28800 seconds, the same as the field's
						// initial value.
						this.pushInterval = NumberParser.parseLongOrDefault(
								valStr, 8 * 60 * 60L);
					}
				}
					break;
				}
				// After nextText the parser sits on the matching end tag, so this moves past it.
				token = parser.next();
			}

			isFile.close();
			is.close();
		} catch (Exception e) {
			loaded = false;
			Logger.d(e);
			return;
		} finally {
			if (isFile != null) {
				try {
					isFile.close();
				} catch (Exception ignored) {
				}
			}
		}

		loaded = true;
	}

	public Boolean isNoReconnectReply() {
		return noReconnectReply;
	}

	/**
	 * 获得配置的本地通知间隔时间(millisecond)
	 */
	public long getNotificationInterval() {
		return notificationInterval;
	}

	/**
	 * 获得配置的服务器推送消息的间隔时间(Second)
	 */
	public long getPushInterval() {
		return this.pushInterval;
	}

	/**
	 * 获得QA配置的版本
	 */
	public String getTestVersion() {
		return this.testVersion;
	}

	/**
	 * 是否加载过了
	 */
	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean isReady() {
		return this.loaded;
	}
}
