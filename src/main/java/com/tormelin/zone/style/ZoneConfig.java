/*
 * Keeps the latest channel configuration response in a static field and issues the requests that
 * refresh it. Before a refresh, the loaders make sure a config file exists on writable storage.
 * When the file is missing, or isOwn asks for a reset, they unpack the bundled asset on a new
 * thread first. They then submit a pull for request code 10011, store the result through
 * setZoneResponse and forward it to the caller's listener. Until a response is stored, the getters
 * return null, or the CLIENT frame type. The file also formats ndaction strings of the form
 * ndaction:name(url).
 */
package com.tormelin.zone.style;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.MetaDataUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.frame.FrameGlobals;
import com.tormelin.home.SignNotificationHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.storage.FileUtils;
import com.tormelin.zone.style.view.FormView;

import java.io.File;
import java.util.HashMap;

/**
 * 频道配置信息
 * 
 */
public class ZoneConfig {
	/** 配置打包文件名称 */
	public final static String ZONE_CFG_ASSET = "zone.cfg";
	/** 配置文件名称 */
	public final static String ZONE_CFG_FILE = "download/" + "__zone7.cfg";
	
	public static final String CONFIG_API_PATH = "/Service/Api.ashx?act=1001";

	/** 服务器返回配置信息 */
	private static ProtocolData.Response_10011 zoneResponse;

	/** 控件类型对照 */
	private static HashMap<Enum<?>, Class<? extends FormView>> frameViewClasses;

	public static final String getOverrideHosts() {
		if (null == zoneResponse) {
			return null;
		}

		return zoneResponse.overrideHosts;
	}

	/**
	 * Signed through NetWriter.urlSign; getOverrideHosts and getPandaMulityWMLAutoActionUrl return
	 * their stored values unsigned.
	 */
	public static String getPandaInitAdvUrl() {
		if (null == zoneResponse) {
			return null;
		}

		return NetWriter.urlSign(zoneResponse.pandaInitAdvUrl);
	}

	public static String getPandaAndroidPushUrl() {
		if (null == zoneResponse) {
			return null;
		}
		return NetWriter.urlSign(zoneResponse.pandaAndroidPushUrl);
	}

	public static String getPandaMulityWMLAutoUrl() {
		if (null == zoneResponse) {
			return null;
		}

		return NetWriter.urlSign(zoneResponse.pandaMulityWMLAutoUrl);
	}

	public static String getPandaMulityWMLAutoActionUrl() {
		if (null == zoneResponse) {
			return null;
		}

		return zoneResponse.pandaMulityWMLAutoActionUrl;
	}

	public static String getSearchUrl() {
		if (null == zoneResponse) {
			return null;
		}

		return NetWriter.urlSign(zoneResponse.searchUrl);
	}

	/**
	 * Null until a pull has stored a response, and again after a null response is stored.
	 */
	public static ProtocolData.Response_10011 getZoneResponse() {
		return zoneResponse;
	}

	public static NdDataConst.ClientFrameType getClientFrameType() {
		if (null == zoneResponse) {
			return NdDataConst.ClientFrameType.CLIENT;
		}

		return NdDataConst.ClientFrameType.toClientFrameType(zoneResponse.clientFrameType);
	}
	
	/**
	 * 获得自定义协议请求地址
	 */
	public static String buildNdAction(String remoteAction, String ndUrl) {
		// For example, buildNdAction("readbyte", "x") gives "ndaction:readbyte(x)"; the URL goes
		// in as is, without escaping.
		return "ndaction:" + remoteAction + String.format("(%s)", ndUrl);
	}

	/**
	 * 构造读字节自定义协议
	 */
	public static String readByteAction(String url) {
		return buildNdAction("readbyte", url);
	}

	/**
	 * 构造读字节自定义协议
	 */
	public static String formatReadByteAction(String url) {
		// Builds the same string as readByteAction, but without going through buildNdAction.
		return "ndaction:readbyte" + String.format("(%s)", url);
	}

	/**
	 * 构造用户操作自定义协议
	 */
	public static String userDoAction(String url) {
		return buildNdAction("readuserdo", url);
	}

	public static String getZoneConfigPath() {
		return StorageUtils.getWritablePath(ZONE_CFG_FILE);
	}

	/**
	 *  获得频道配置请求
	 */
	public static String getZoneRequestUrl() {
		NetWriter w = new NetWriter();
		// Request URL for code 10011, the same code the pulls below submit.
		return w.url(10011);
	}

	public static void loadZoneConfig(NetDataManager dataManager, boolean isOwn, final DataListener<ProtocolData.Response_10011> callback) {
		if (null == dataManager)
			return;

		final String path = getZoneConfigPath();

		File f = new File(path);

		// When a config file exists and no reset is asked for, the pull is submitted right away
		// from the caller's thread.
		if (f.exists() && !isOwn) {
			fetchZoneFromNetwork(dataManager, path, callback);
		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					File zoneDir = new File(path);

					// An existing file is discarded only when isOwn is set; when the file is
					// simply missing, extraction writes a new one.
					if (isOwn && zoneDir.exists() && zoneDir.isFile()) {
						FileUtils.deleteByRename(zoneDir);
					}

					try {
						// 释放内置配置
						FileUtils.extractArchive(ApplicationInit.appContext, ZoneConfig.ZONE_CFG_ASSET, path);
					} catch (Exception e) {
						Logger.d(e);
					}
					// The network fetch is attempted even when extraction failed.
					fetchZoneFromNetwork(dataManager, path, callback);
				}
			}).start();
		}
	}

	/**
	 * 获得频道配置
	 */
	public static void requestZoneConfig(NetDataManager dataManager, boolean isOwn, final DataListener<ProtocolData.Response_10011> callback) {
		requestZoneConfigWithSign(dataManager, isOwn, callback, false);
	}

	/**
	 * 获得频道配置
	 */
	public static void requestZoneConfigWithSign(NetDataManager dataManager, boolean isOwn,
											final DataListener<ProtocolData.Response_10011> callback, final boolean isNeeSign) {

		if (null == dataManager) {
			return;
		}

		final String path = getZoneConfigPath();
		File f = new File(path);

		// Same branching as loadZoneConfig, but it goes through fetchZoneDefaultWithSign, which
		// checks the app version.
		if (f.exists() && !isOwn) {
			fetchZoneDefaultWithSign(dataManager, path, callback, isNeeSign);
		} else {

			new Thread(new Runnable() {
				@Override
				public void run() {
					File zoneDir = new File(path);

					if (isOwn && zoneDir.exists() && zoneDir.isFile()) {
						// Deleted outright here, whereas loadZoneConfig uses
						// FileUtils.deleteByRename.
						zoneDir.delete();
					}

					try {
						// 释放内置配置
						FileUtils.extractArchive(ApplicationInit.appContext, ZoneConfig.ZONE_CFG_ASSET, path);
					} catch (Exception e) {
						Logger.d(e);
					}

					// Errors from the fetch are logged, so the background thread ends without
					// throwing.
					try {
						fetchZoneDefault(dataManager, path, callback);
					} catch (Exception e) {
						Logger.d(e);
					}
				}
			}).start();
		}
	}

	/**
	 * 获得频道配置
	 */
	private static void fetchZoneFromNetwork(NetDataManager dataManager, String path, final DataListener<ProtocolData.Response_10011> callback) {
		if (null == dataManager)
			return;

		dataManager.submitPull(DataSourceType.ACT, 10011, ProtocolData.Response_10011.class,
				null, path, true, new DataListener<ProtocolData.Response_10011>() {

					@Override
					public void onPulled(int index, ProtocolData.Response_10011 t,
										 DataResult attachResult) {
						// Stored before the null check, so a null result clears the shared config;
						// addToShelfNum is copied only from a real response.
						setZoneResponse(t);

						if (null != t) {
							AppUtils.sessionCounter = t.addToShelfNum;
						}

						if (null != callback) {
							callback.onPulled(index, t, attachResult);
						}
					}

					@Override
					public void onException(int id, int status,
							DataResult attachResult, Throwable exception) {
						DataListenerHelper.notifyException(this, id, status, attachResult, exception);
					}

					@Override
					public void onError(int index, int errorCode,
										DataResult 	attachResult) {
						if (null != callback) {
							callback.onError(index, errorCode, attachResult);
						}
					}

				});
	}

	/**
	 * 获得频道配置
	 */
	private static void fetchZoneDefault(NetDataManager dataManager, String path, final DataListener<ProtocolData.Response_10011> callback) {
		fetchZoneDefaultWithSign(dataManager, path, callback, false);
	}

	/**
	 * 获得频道配置
	 * @param isNeeSign 为true时先额外拉取一次本地配置
	 */
	private static void fetchZoneDefaultWithSign(NetDataManager dataManager, String path, final DataListener<ProtocolData.Response_10011> callback, boolean isNeeSign) {
		if (null == dataManager)
			return;

		//获得配置信息请求
		String requestUrl = getZoneRequestUrl();

		// Errors from this extra pull are dropped; only a success reaches the callback. The
		// callback can therefore be called twice, once here and once from the pull below.
		if (isNeeSign) {
			dataManager.submitPull(DataSourceType.ACT, 10011, ProtocolData.Response_10011.class,null, path, true,
					new DataListener<ProtocolData.Response_10011>() {
				@Override
				public void onPulled(int index, ProtocolData.Response_10011 t,
									 DataResult attachResult) {
					setZoneResponse(t);

					if (null != t) {
						AppUtils.sessionCounter = t.addToShelfNum;
					}

					if (null != callback) {
						callback.onPulled(index, t, attachResult);
					}
				}

				@Override
				public void onException(int id, int status,
						DataResult attachResult, Throwable exception) {
					DataListenerHelper.notifyException(this, id, status, attachResult, exception);
				}

				@Override
				public void onError(int index, int errorCode,
						DataResult attachResult) {

				}
			});

		}

		// versionExists is true when the stored version name is empty or differs from the running
		// one, and the new name is saved at once. For example, stored "1.0" with "1.1" running
		// gives true and stores "1.1", so the next call gives false.
		String version = MmkvHelper.getDefault().getString("app_version_name", "");
		boolean versionExists;
		String verName = MetaDataUtils.getVersionName(FrameGlobals.appContext);
		if (!StringUtil.isEmpty(version) && version.equals(verName)) {
			versionExists = false;
		} else {
			MmkvHelper.getDefault().putString("app_version_name", verName);
			versionExists = true;
		}

		dataManager.submitPullIfExpired(DataSourceType.ACT, 10011, requestUrl, ProtocolData.Response_10011.class,
				null, path, new DataListener<ProtocolData.Response_10011>() {

					@Override
					public void onPulled(int index, ProtocolData.Response_10011 t,
										 DataResult attachResult) {
						// A null result clears the stored config and returns without notifying the
						// callback.
						setZoneResponse(t);

						if (t == null)
							return;

						AppUtils.sessionCounter = t.addToShelfNum;

						if (null != callback) {
							callback.onPulled(index, t, attachResult);
						}

						// signTime and signMsg may be null here; TextUtils.equals handles that.
						if (AppUtils.isSignTip() && (!TextUtils.equals(t.signTime, AppUtils.getSignTime()) ||
								!TextUtils.equals(t.signMsg, AppUtils.getSignText()))) {
							SignNotificationHelper.scheduleSignAlarm();
						}

						//保存签到时间
						if (!TextUtils.isEmpty(t.signTime)) {
							AppUtils.setSignTime(t.signTime);
						}

						//保存签到文案
						if (!TextUtils.isEmpty(t.signMsg)) {
							AppUtils.setSignText(t.signMsg);
						}

						// 保存游戏信息
						if (t.cpGameMap != null
								&& t.cpGameMap.size() > 0) {
							SharedPreferences.Editor edit = ApplicationInit.appContext
									.getSharedPreferences("hgameinfo", 0)
									.edit();

							for (int i = 0; i < t.cpGameMap.size(); i++) {
								edit.putString(
										String.valueOf(t.cpGameMap.get(i).gameId),
										t.cpGameMap.get(i).key);

								edit.putString(
										t.cpGameMap.get(i).packageId,
										t.cpGameMap.get(i).channel);
							}

							edit.commit();
						}
					}

					@Override
					public void onError(int index, int errorCode,
										DataResult 	attachResult) {
						if (null != callback) {
							callback.onError(index, errorCode, attachResult);
						}
					}

					@Override
					public void onException(int id, int status,
							DataResult attachResult, Throwable exception) {
						DataListenerHelper.notifyException(this, id, status, attachResult, exception);
					}

				},versionExists);
	}

	/**
	 * Replaces the shared config for every getter; null is accepted and clears it.
	 */
	public static void setZoneResponse(ProtocolData.Response_10011 zoneResponse) {
		ZoneConfig.zoneResponse = zoneResponse;
	}

	  public void forceGc() {
	         // Only asks the VM to collect garbage; the VM may ignore the request.
	         System.gc();
	    }
	
	  /**
	    * 占位方法
	    */
	    public static String passThrough(String input) {
	        return input;
	    }
}
