package com.tormelin.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tormelin.frame.FrameGlobals;

import java.util.List;
import java.util.Objects;

/**
 * Lazily created singleton. Bind and stop intents, and the bind and unbind calls, go through
 * FrameGlobals.appContext. Start and stop are issued on the passed context.
 */
public class ServiceHelper {
	private static ServiceHelper instance;
	private static final int MAX_SERVICES = 64;

	private ServiceHelper() {

	}

	private void requireArgs(Context context, Class<?> service) {
		Objects.requireNonNull(context, "Context is null");
		Objects.requireNonNull(service, "service is null");
	}

	private void requireClass(Class<?> service) {
		Objects.requireNonNull(service, "service is null");
	}

	/**
	 * Read when the instance is created, so FrameGlobals.appContext must be set before the first
	 * getInstance.
	 */
	private ActivityManager activityManager = (ActivityManager) FrameGlobals.appContext.getSystemService(Context.ACTIVITY_SERVICE);

	/**
	 * 获取单例实例
	 */
	public static synchronized ServiceHelper getInstance() {
		if (instance == null) {
			instance = new ServiceHelper();
		}
		return instance;
	}

	/**
	 * 绑定服务（支持参数传递、绑定 flags、是否启动服务）
	 *
	 * @param context    上下文（必传，非空）
	 * @param service    服务类（必传，Service 子类 Class，用于绑定）
	 * @param bundle     服务参数包（仅在 needStart=true 启动服务时传递，可为 null）
	 * @param conn       服务连接回调（处理绑定后服务实例/解绑事件）
	 * @param bindFlags  绑定 flags（Context 常量）
	 * @param needStart  是否启动服务（true=绑定前启动服务，false=仅绑定）
	 * @return bindService 的返回值
	 */
	public boolean bindService(@NonNull Context context, @NonNull Class<?> service,
							   @Nullable Bundle bundle,
							   @NonNull ServiceConnection conn,
							   int bindFlags, boolean needStart) {
		requireArgs(context, service);
		if (needStart) {
			startServiceWithExtras(context, service, bundle);
		}
		// The bundle is used only by the start step and never reaches the bind intent.
		Intent intent = new Intent(FrameGlobals.appContext, service);
		return FrameGlobals.appContext.bindService(intent, conn, bindFlags);
	}

	/**
	 * 判断指定服务是否正在运行
	 *
	 * @param service 服务类（必传，非空，Service 子类 Class，用于比对运行的服务）
	 * @return 服务是否运行中（true=运行中，false=未运行，或 activityManager 返回 null）
	 */
	public boolean isServiceRunning(@NonNull Class<?> service) {
		requireClass(service);
		// Only the first 64 entries are checked, matched by class name. From Android O on, this
		// list holds only the app's own services.
		List<ActivityManager.RunningServiceInfo> serviceInfoList = activityManager.getRunningServices(MAX_SERVICES);
		if (serviceInfoList == null || serviceInfoList.isEmpty()) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfoList) {
			if (serviceInfo.service.getClassName().equals(service.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 启动服务（无参数版本，默认不传递额外数据）
	 *
	 * @param context 上下文（必传，非空，用于 startService）
	 * @param service 服务类（必传，非空，Service 子类 Class，待启动的服务）
	 * @return startService 返回的 ComponentName（服务已在运行或启动失败返回 null）
	 */
	public ComponentName startService(@NonNull Context context, @NonNull Class<?> service) {
		return startServiceWithExtras(context, service, null);
	}

	/**
	 * 启动服务（支持 Bundle 传递额外参数）
	 *
	 * @param context 上下文（必传，非空，用于 startService）
	 * @param service 服务类（必传，非空，Service 子类 Class，待启动的服务）
	 * @param bundle  额外参数 Bundle（可选，传递到服务的 onStartCommand，支持 null）
	 * @return startService 返回的 ComponentName（服务已在运行或启动失败返回 null）
	 */
	public ComponentName startServiceWithExtras(@NonNull Context context, @NonNull Class<?> service,
												@Nullable Bundle bundle) {
		requireArgs(context, service);
		// A running service is not started again, so its extras are not delivered and null is
		// returned. Start failures are swallowed and also return null.
		if (!isServiceRunning(service)) {
			Intent intent = new Intent(FrameGlobals.appContext, service);
			if (bundle != null) {
				intent.putExtras(bundle);
			}
			try {
				return context.startService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 停止服务（无强制停止版本，仅服务运行时才停止）
	 *
	 * @param context 上下文（必传，非空，用于 stopService）
	 * @param service 服务类（必传，非空，Service 子类 Class，待停止的服务）
	 * @return 是否停止成功（true=停止请求已发送，false=服务未运行或停止失败）
	 */
	public boolean stopService(@NonNull Context context, @NonNull Class<?> service) {
		return stopServiceIf(context, service, false);
	}

	/**
	 * 停止服务（支持强制停止，无论服务是否运行）
	 *
	 * @param context 上下文（必传，非空，用于 stopService）
	 * @param service 服务类（必传，非空，Service 子类 Class，待停止的服务）
	 * @param force   是否强制停止（true=不判断服务运行状态，直接发送停止请求，false=仅服务运行时停止）
	 * @return 是否停止成功（true=停止请求已发送，false=服务未运行且 force=false，或停止失败）
	 */
	public boolean stopServiceIf(@NonNull Context context, @NonNull Class<?> service, boolean force) {
		requireArgs(context, service);
		// force skips the running check and always issues the stop request.
		if (isServiceRunning(service) || force) {
			return context.stopService(new Intent(FrameGlobals.appContext, service));
		}
		return false;
	}

	/**
	 * 解绑服务（支持解绑后是否自动停止服务）
	 *
	 * @param context     上下文（必传，非空）
	 * @param service     服务类（必传，非空，Service 子类 Class，用于停止服务）
	 * @param conn        服务连接回调（需与绑定时传递的 conn 为同一实例）
	 * @param stopService 解绑后是否停止服务（true=解绑后停止服务，false=仅解绑）
	 * @return 停止服务是否成功（true=停止请求已发送，false=未执行停止或停止失败）
	 */
	public boolean unbindService(@NonNull Context context, @NonNull Class<?> service,
								 @NonNull ServiceConnection conn, boolean stopService) {
		requireArgs(context, service);
		// conn must be the instance bound through the application context. The stop that follows
		// uses the unforced path.
		FrameGlobals.appContext.unbindService(conn);
		if (stopService) {
			return stopService(context, service);
		}
		return false;
	}
}
