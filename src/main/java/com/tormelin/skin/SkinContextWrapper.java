/*
 * Presents a Context whose getResources and getAssets answer with a separate Resources and
 * AssetManager, while every other override forwards unchanged to a base context. SkinResources
 * builds one after loading a skin package and hands it to AnimationUtils, so anything that reads
 * resources through this object resolves ids in the skin's table. Identity, permissions, files,
 * services, broadcasts, the theme and derived contexts all come from the base, so only code that
 * asks this object itself for resources or assets sees the skin. The three fields are set once in
 * the constructor and only read afterwards, so no call order is needed beyond construction.
 */
package com.tormelin.skin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.view.Display;
import android.view.ViewDebug;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends Context directly rather than a wrapper class, so each abstract member needs an explicit
 * override; the NewApi lint check is silenced for the whole class, and nothing here tests the
 * device's API level before forwarding a call.
 */
@SuppressLint("NewApi")
public class SkinContextWrapper extends Context {
	/**
	 * Receives every call this class does not answer itself; getResources and getAssets never
	 * consult it.
	 */
	private Context baseContext;
	/**
	 * Returned as-is by getAssets; SkinResources passes the same AssetManager it used to build
	 * appResources, so both views describe one package.
	 */
	private AssetManager appAssets;
	/**
	 * Returned as-is by getResources, which is how skin ids handed to framework helpers resolve
	 * against the skin package rather than the host.
	 */
	private Resources appResources;

	/**
	 * No argument is checked or copied; a null base surfaces later as a NullPointerException on
	 * the first forwarded call, and a null resources or assets comes back as null from its getter.
	 */
	public SkinContextWrapper(Context base, Resources resources, AssetManager assets) {
		this.baseContext = base;
		this.appResources = resources;
		this.appAssets = assets;
	}

	/**
	 * Bindings are made by the base context, and unbindService below forwards too, so binding and
	 * unbinding through either object reach the same connection.
	 */
	@Override
	public boolean bindService(Intent service, ServiceConnection conn, int flags) {
		return baseContext.bindService(service, conn, flags);
	}

	/**
	 * Permission checks run with the base context's identity; wrapping changes nothing about who
	 * is asking.
	 */
	@Override
	public int checkCallingOrSelfPermission(String permission) {
		return baseContext.checkCallingOrSelfPermission(permission);
	}

	@Override
	public int checkCallingOrSelfUriPermission(Uri uri, int modeFlags) {
		return baseContext.checkCallingOrSelfUriPermission(uri, modeFlags);
	}

	@Override
	public int checkCallingPermission(String permission) {
		return baseContext.checkCallingPermission(permission);
	}

	@Override
	public int checkCallingUriPermission(Uri uri, int modeFlags) {
		return baseContext.checkCallingUriPermission(uri, modeFlags);
	}

	@Override
	public int checkPermission(String permission, int pid, int uid) {
		return baseContext.checkPermission(permission, pid, uid);
	}

	@Override
	public int checkSelfPermission(@NonNull String permission) {
		return baseContext.checkSelfPermission(permission);
	}

	@Override
	public int checkUriPermission(Uri uri, int pid, int uid, int modeFlags) {
		return baseContext.checkUriPermission(uri, pid, uid, modeFlags);
	}

	/**
	 * Deprecated wallpaper calls act on the base context like all others; the annotation only
	 * marks the override as deprecated as well.
	 */
	@Deprecated
	@Override
	public void clearWallpaper() throws IOException {
		baseContext.clearWallpaper();
	}

	/**
	 * Derived contexts come from the base, so the returned context carries the base's resources,
	 * not appResources; code that needs the skin on it must wrap it in a new SkinContextWrapper.
	 */
	@Override
	public Context createConfigurationContext(Configuration overrideConfiguration) {
		return baseContext.createConfigurationContext(overrideConfiguration);
	}

	@Override
	public Context createContextForSplit(String splitName) throws PackageManager.NameNotFoundException {
		return baseContext.createContextForSplit(splitName);
	}

	/**
	 * Same rule as createConfigurationContext: the storage-specific context does not see the skin
	 * resources.
	 */
	@Override
	public Context createDeviceProtectedStorageContext() {
		return baseContext.createDeviceProtectedStorageContext();
	}

	@Override
	public Context createDisplayContext(Display display) {
		return baseContext.createDisplayContext(display);
	}

	@Override
	public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
		return baseContext.createPackageContext(packageName, flags);
	}

	/**
	 * Databases, files and shared preferences all live in the base context's storage, so the
	 * wrapper shares them with the host.
	 */
	@Override
	public String[] databaseList() {
		return baseContext.databaseList();
	}

	@Override
	public boolean deleteDatabase(String name) {
		return baseContext.deleteDatabase(name);
	}

	@Override
	public boolean deleteFile(String name) {
		return baseContext.deleteFile(name);
	}

	@Override
	public boolean deleteSharedPreferences(String name) {
		return baseContext.deleteSharedPreferences(name);
	}

	/**
	 * Failed enforcement throws SecurityException from the base, exactly as the base would on its
	 * own.
	 */
	@Override
	public void enforceCallingOrSelfPermission(String permission, String message) {
		baseContext.enforceCallingOrSelfPermission(permission, message);
	}

	@Override
	public void enforceCallingOrSelfUriPermission(Uri uri, int modeFlags, String message) {
		baseContext.enforceCallingOrSelfUriPermission(uri, modeFlags, message);
	}

	@Override
	public void enforceCallingPermission(String permission, String message) {
		baseContext.enforceCallingPermission(permission, message);
	}

	@Override
	public void enforceCallingUriPermission(Uri uri, int modeFlags, String message) {
		baseContext.enforceCallingUriPermission(uri, modeFlags, message);
	}

	@Override
	public void enforcePermission(String permission, int pid, int uid, String message) {
		baseContext.enforcePermission(permission, pid, uid, message);
	}

	@Override
	public void enforceUriPermission(Uri uri, int pid, int uid, int modeFlags, String message) {
		baseContext.enforceUriPermission(uri, pid, uid, modeFlags, message);
	}

	@Override
	public String[] fileList() {
		return baseContext.fileList();
	}

	/**
	 * Returns the base's application context, not this wrapper, so code that climbs to the
	 * application context and asks it for resources gets the host's resources.
	 */
	@Override
	public Context getApplicationContext() {
		return baseContext.getApplicationContext();
	}

	/**
	 * ApplicationInfo describes the base package even though getResources serves another package's
	 * table.
	 */
	@Override
	public ApplicationInfo getApplicationInfo() {
		return baseContext.getApplicationInfo();
	}

	/**
	 * One of only two overrides that do not forward; see appAssets.
	 */
	@Override
	public AssetManager getAssets() {
		return appAssets;
	}

	@Override
	public File getCacheDir() {
		return baseContext.getCacheDir();
	}

	/**
	 * Classes, including any custom view classes named in skin resources, load through the base's
	 * class loader.
	 */
	@Override
	public ClassLoader getClassLoader() {
		return baseContext.getClassLoader();
	}

	@Override
	public File getCodeCacheDir() {
		return baseContext.getCodeCacheDir();
	}

	@Override
	public ContentResolver getContentResolver() {
		return baseContext.getContentResolver();
	}

	@Override
	public File getDataDir() {
		return baseContext.getDataDir();
	}

	@Override
	public File getDatabasePath(String name) {
		return baseContext.getDatabasePath(name);
	}

	@Override
	public File getDir(String name, int mode) {
		return baseContext.getDir(name, mode);
	}

	@Override
	public File getExternalCacheDir() {
		return baseContext.getExternalCacheDir();
	}

	@Override
	public File[] getExternalCacheDirs() {
		return baseContext.getExternalCacheDirs();
	}

	@Override
	public File getExternalFilesDir(String type) {
		return baseContext.getExternalFilesDir(type);
	}

	@Override
	public File[] getExternalFilesDirs(String type) {
		return baseContext.getExternalFilesDirs(type);
	}

	@Override
	public File[] getExternalMediaDirs() {
		return baseContext.getExternalMediaDirs();
	}

	@Override
	public File getFileStreamPath(String name) {
		return baseContext.getFileStreamPath(name);
	}

	@Override
	public File getFilesDir() {
		return baseContext.getFilesDir();
	}

	/**
	 * The main looper is the base's, so handlers built from this wrapper post to the same thread
	 * as the host.
	 */
	@Override
	public Looper getMainLooper() {
		return baseContext.getMainLooper();
	}

	@Override
	public File getNoBackupFilesDir() {
		return baseContext.getNoBackupFilesDir();
	}

	@Override
	public File getObbDir() {
		return baseContext.getObbDir();
	}

	@Override
	public File[] getObbDirs() {
		return baseContext.getObbDirs();
	}

	/**
	 * Code and resource paths are the base context's, not the skin package path used to build
	 * appAssets.
	 */
	@Override
	public String getPackageCodePath() {
		return baseContext.getPackageCodePath();
	}

	@Override
	public PackageManager getPackageManager() {
		return baseContext.getPackageManager();
	}

	/**
	 * Reports the base package; SkinResources does not use this for lookups and passes its own
	 * packageName to getIdentifier instead.
	 */
	@Override
	public String getPackageName() {
		return baseContext.getPackageName();
	}

	@Override
	public String getPackageResourcePath() {
		return baseContext.getPackageResourcePath();
	}

	/**
	 * Framework code such as AnimationUtils.loadAnimation calls this to turn an id into a
	 * resource, which is why SkinResources passes this wrapper there.
	 */
	@Override
	public Resources getResources() {
		return appResources;
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		return baseContext.getSharedPreferences(name, mode);
	}

	/**
	 * System services are the base context's own objects, a LayoutInflater among them, so none
	 * returned here is bound to appResources by this class.
	 */
	@Override
	public Object getSystemService(String name) {
		return baseContext.getSystemService(name);
	}

	@Override
	public String getSystemServiceName(Class<?> serviceClass) {
		return baseContext.getSystemServiceName(serviceClass);
	}

	/**
	 * The theme is the base context's, not one built from appResources, so theme attributes
	 * resolve in the host's theme; ExportedProperty only affects how view debugging dumps it.
	 */
	@ViewDebug.ExportedProperty(
			deepExport = true
	)
	@Override
	public Resources.Theme getTheme() {
		return baseContext.getTheme();
	}

	@Deprecated
	@Override
	public Drawable getWallpaper() {
		return baseContext.getWallpaper();
	}

	@Deprecated
	@Override
	public int getWallpaperDesiredMinimumHeight() {
		return baseContext.getWallpaperDesiredMinimumHeight();
	}

	@Deprecated
	@Override
	public int getWallpaperDesiredMinimumWidth() {
		return baseContext.getWallpaperDesiredMinimumWidth();
	}

	/**
	 * URI grants are issued under the base context's package.
	 */
	@Override
	public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
		baseContext.grantUriPermission(toPackage, uri, modeFlags);
	}

	@Override
	public boolean isDeviceProtectedStorage() {
		return baseContext.isDeviceProtectedStorage();
	}

	/**
	 * Both flags report the base context's state, not anything about the skin package.
	 */
	@Override
	public boolean canLoadUnsafeResources() {
		return baseContext.canLoadUnsafeResources();
	}

	@Override
	public boolean isRestricted() {
		return baseContext.isRestricted();
	}

	@Override
	public boolean moveDatabaseFrom(Context sourceContext, String name) {
		return baseContext.moveDatabaseFrom(sourceContext, name);
	}

	@Override
	public boolean moveSharedPreferencesFrom(Context sourceContext, String name) {
		return baseContext.moveSharedPreferencesFrom(sourceContext, name);
	}

	/**
	 * File streams open under the base's files directory, and FileNotFoundException passes through
	 * unchanged.
	 */
	@Override
	public FileInputStream openFileInput(String name) throws FileNotFoundException {
		return baseContext.openFileInput(name);
	}

	@Override
	public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
		return baseContext.openFileOutput(name, mode);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return baseContext.openOrCreateDatabase(name, mode, factory);
	}

	@Deprecated
	@Override
	public Drawable peekWallpaper() {
		return baseContext.peekWallpaper();
	}

	/**
	 * Callbacks are held by the base, and the matching unregister also forwards, so register and
	 * unregister may go through either object.
	 */
	@Override
	public void registerComponentCallbacks(ComponentCallbacks callback) {
		baseContext.registerComponentCallbacks(callback);
	}

	/**
	 * Receivers are registered on the base, and unregisterReceiver forwards too, so one
	 * registration needs one unregister, on this wrapper or on the base.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		return baseContext.registerReceiver(receiver, filter);
	}

	@Deprecated
	@Override
	public void removeStickyBroadcast(Intent intent) {
		baseContext.removeStickyBroadcast(intent);
	}

	@Deprecated
	@Override
	public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
		baseContext.removeStickyBroadcastAsUser(intent, user);
	}

	@Override
	public void revokeUriPermission(Uri uri, int modeFlags) {
		baseContext.revokeUriPermission(uri, modeFlags);
	}

	/**
	 * Broadcasts go out with the base's identity; receiverPermission, when given, limits delivery
	 * as it would on the base.
	 */
	@Override
	public void sendBroadcast(Intent intent) {
		baseContext.sendBroadcast(intent);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user) {
		baseContext.sendBroadcastAsUser(intent, user);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
		baseContext.sendOrderedBroadcast(intent, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		baseContext.sendOrderedBroadcastAsUser(intent, user, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
	}

	@Deprecated
	@Override
	public void sendStickyBroadcast(Intent intent) {
		baseContext.sendStickyBroadcast(intent);
	}

	@Deprecated
	@Override
	public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
		baseContext.sendStickyBroadcastAsUser(intent, user);
	}

	@Deprecated
	@Override
	public void sendStickyOrderedBroadcast(Intent intent, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		baseContext.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler, initialCode, initialData, initialExtras);
	}

	@Deprecated
	@Override
	public void sendStickyOrderedBroadcastAsUser(Intent intent, UserHandle user, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		baseContext.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver, scheduler, initialCode, initialData, initialExtras);
	}

	/**
	 * Changes the base's theme, which getTheme here reads back, so a change made through the
	 * wrapper is seen by the host and the other way round.
	 */
	@Override
	public void setTheme(int resid) {
		baseContext.setTheme(resid);
	}

	@Deprecated
	@Override
	public void setWallpaper(Bitmap bitmap) throws IOException {
		baseContext.setWallpaper(bitmap);
	}

	@Override
	public void startActivities(Intent[] intents) {
		baseContext.startActivities(intents);
	}

	/**
	 * Activity starts follow the base's rules; a base that is not an Activity needs
	 * FLAG_ACTIVITY_NEW_TASK on the intent, as it would without the wrapper.
	 */
	@Override
	public void startActivity(Intent intent) {
		baseContext.startActivity(intent);
	}

	@Override
	public ComponentName startForegroundService(Intent service) {
		return baseContext.startForegroundService(service);
	}

	@Override
	public boolean startInstrumentation(ComponentName className, String profileFile, Bundle arguments) {
		return baseContext.startInstrumentation(className, profileFile, arguments);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException {
		baseContext.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags);
	}

	/**
	 * Services started here are started by the base, so stopService on either object stops them.
	 */
	@Override
	public ComponentName startService(Intent service) {
		return baseContext.startService(service);
	}

	@Override
	public boolean stopService(Intent service) {
		return baseContext.stopService(service);
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		baseContext.unbindService(conn);
	}

	@Override
	public void unregisterComponentCallbacks(ComponentCallbacks callback) {
		baseContext.unregisterComponentCallbacks(callback);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		baseContext.unregisterReceiver(receiver);
	}

	/**
	 * The overloads from here on forward every argument in its original order; options, permission
	 * strings and flags are not inspected.
	 */
	@Override
	public int checkUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags) {
		return baseContext.checkUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags);
	}

	@Override
	public void enforceUriPermission(Uri uri, String readPermission, String writePermission, int pid, int uid, int modeFlags, String message) {
		baseContext.enforceUriPermission(uri, readPermission, writePermission, pid, uid, modeFlags, message);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
		return baseContext.openOrCreateDatabase(name, mode, factory, errorHandler);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
		return baseContext.registerReceiver(receiver, filter, broadcastPermission, scheduler);
	}

	@Override
	public void revokeUriPermission(String toPackage, Uri uri, int modeFlags) {
		baseContext.revokeUriPermission(toPackage, uri, modeFlags);
	}

	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) {
		baseContext.sendBroadcast(intent, receiverPermission);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user, String receiverPermission) {
		baseContext.sendBroadcastAsUser(intent, user, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission, BroadcastReceiver resultReceiver, Handler scheduler, int initialCode, String initialData, Bundle initialExtras) {
		baseContext.sendOrderedBroadcast(intent, receiverPermission, resultReceiver, scheduler, initialCode, initialData, initialExtras);
	}

	@Deprecated
	@Override
	public void setWallpaper(InputStream data) throws IOException {
		baseContext.setWallpaper(data);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		baseContext.startActivities(intents, options);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		baseContext.startActivity(intent, options);
	}

	@Override
	public void startIntentSender(IntentSender intent, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
		baseContext.startIntentSender(intent, fillInIntent, flagsMask, flagsValues, extraFlags, options);
	}

	/**
	 * Receiver flags are applied by the base when it registers the receiver.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		return baseContext.registerReceiver(receiver, filter, flags);
	}

	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler, int flags) {
		return baseContext.registerReceiver(receiver, filter, broadcastPermission, scheduler, flags);
	}

	@Override
	public boolean isCredentialProtectedStorage() {
		return baseContext.isCredentialProtectedStorage();
	}

	/**
	 * The display state lives in the base, so updateDisplay changes it there and getDisplayId and
	 * getDisplayAdjustments below report the same display as the base.
	 */
	@Override
	public void updateDisplay(int arg0) {
		baseContext.updateDisplay(arg0);
	}

	@Override
	public int getDisplayId() {
		return baseContext.getDisplayId();
	}

	@Override
	public android.view.DisplayAdjustments getDisplayAdjustments(int arg0) {
		return baseContext.getDisplayAdjustments(arg0);
	}

	@Override
	public android.content.Context createCredentialProtectedStorageContext() {
		return baseContext.createCredentialProtectedStorageContext();
	}

	/**
	 * Built through the base, so like the other create methods the result does not carry
	 * appResources.
	 */
	@Override
	public android.content.Context createApplicationContext(android.content.pm.ApplicationInfo arg0, int arg1) throws android.content.pm.PackageManager.NameNotFoundException {
		return baseContext.createApplicationContext(arg0, arg1);
	}

	/**
	 * The IBinder overloads pass the caller token straight to the base's check.
	 */
	@Override
	public int checkUriPermission(android.net.Uri arg0, int arg1, int arg2, int arg3, android.os.IBinder arg4) {
		return baseContext.checkUriPermission(arg0, arg1, arg2, arg3, arg4);
	}

	@Override
	public int checkPermission(java.lang.String arg0, int arg1, int arg2, android.os.IBinder arg3) {
		return baseContext.checkPermission(arg0, arg1, arg2, arg3);
	}

	/**
	 * User-scoped service, receiver and broadcast calls act for the given UserHandle with the base
	 * context's identity.
	 */
	@Override
	public boolean stopServiceAsUser(android.content.Intent arg0, android.os.UserHandle arg1) {
		return baseContext.stopServiceAsUser(arg0, arg1);
	}

	@Override
	public android.content.ComponentName startServiceAsUser(android.content.Intent arg0, android.os.UserHandle arg1) {
		return baseContext.startServiceAsUser(arg0, arg1);
	}

	@Override
	public android.content.ComponentName startForegroundServiceAsUser(android.content.Intent arg0, android.os.UserHandle arg1) {
		return baseContext.startForegroundServiceAsUser(arg0, arg1);
	}

	@Override
	public android.content.Intent registerReceiverAsUser(android.content.BroadcastReceiver arg0, android.os.UserHandle arg1, android.content.IntentFilter arg2, java.lang.String arg3, android.os.Handler arg4, int arg5) {
		return baseContext.registerReceiverAsUser(arg0, arg1, arg2, arg3, arg4, arg5);
	}

	@Override
	public android.content.Intent registerReceiverAsUser(android.content.BroadcastReceiver arg0, android.os.UserHandle arg1, android.content.IntentFilter arg2, java.lang.String arg3, android.os.Handler arg4) {
		return baseContext.registerReceiverAsUser(arg0, arg1, arg2, arg3, arg4);
	}

	@Override
	public void sendStickyBroadcastAsUser(android.content.Intent arg0, android.os.UserHandle arg1, android.os.Bundle arg2) {
		baseContext.sendStickyBroadcastAsUser(arg0, arg1, arg2);
	}

	@Override
	public void sendOrderedBroadcastAsUser(android.content.Intent arg0, android.os.UserHandle arg1, java.lang.String arg2, int arg3, android.os.Bundle arg4, android.content.BroadcastReceiver arg5, android.os.Handler arg6, int arg7, java.lang.String arg8, android.os.Bundle arg9) {
		baseContext.sendOrderedBroadcastAsUser(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9);
	}

	@Override
	public void sendOrderedBroadcastAsUser(android.content.Intent arg0, android.os.UserHandle arg1, java.lang.String arg2, int arg3, android.content.BroadcastReceiver arg4, android.os.Handler arg5, int arg6, java.lang.String arg7, android.os.Bundle arg8) {
		baseContext.sendOrderedBroadcastAsUser(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
	}

	@Override
	public void sendBroadcastAsUser(android.content.Intent arg0, android.os.UserHandle arg1, java.lang.String arg2, int arg3) {
		baseContext.sendBroadcastAsUser(arg0, arg1, arg2, arg3);
	}

	@Override
	public void sendBroadcastAsUser(android.content.Intent arg0, android.os.UserHandle arg1, java.lang.String arg2, android.os.Bundle arg3) {
		baseContext.sendBroadcastAsUser(arg0, arg1, arg2, arg3);
	}

	@Override
	public void sendOrderedBroadcast(android.content.Intent arg0, java.lang.String arg1, int arg2, android.content.BroadcastReceiver arg3, android.os.Handler arg4, int arg5, java.lang.String arg6, android.os.Bundle arg7) {
		baseContext.sendOrderedBroadcast(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
	}

	@Override
	public void sendBroadcast(android.content.Intent arg0, java.lang.String arg1, int arg2) {
		baseContext.sendBroadcast(arg0, arg1, arg2);
	}

	/**
	 * The array lists permissions a receiver must hold; the base does the filtering.
	 */
	@Override
	public void sendBroadcastAsUserMultiplePermissions(android.content.Intent arg0, android.os.UserHandle arg1, java.lang.String[] arg2) {
		baseContext.sendBroadcastAsUserMultiplePermissions(arg0, arg1, arg2);
	}

	@Override
	public java.io.File getPreloadsFileCache() {
		return baseContext.getPreloadsFileCache();
	}

	/**
	 * Preference paths and the File-based getSharedPreferences resolve in the base's storage,
	 * consistent with the name-based overload above.
	 */
	@Override
	public java.io.File getSharedPreferencesPath(java.lang.String arg0) {
		return baseContext.getSharedPreferencesPath(arg0);
	}

	/**
	 * Reloads the base's preferences, which are the same ones this wrapper hands out.
	 */
	@Override
	public void reloadSharedPreferences() {
		baseContext.reloadSharedPreferences();
	}

	@Override
	public android.content.SharedPreferences getSharedPreferences(java.io.File arg0, int arg1) {
		return baseContext.getSharedPreferences(arg0, arg1);
	}

	/**
	 * Reports the base context's value, in line with getPackageName above.
	 */
	@Override
	public java.lang.String getBasePackageName() {
		return baseContext.getBasePackageName();
	}
}
