/*
 * Holds a snapshot of screen brightness, Wi-Fi and the network and GPS location providers, and
 * carries it through a Parcel. The constructor reads both location providers from the system
 * LocationManager. Brightness and Wi-Fi come only from the setters. writeToParcel and the private
 * Parcel constructor, reached through CREATOR, must keep the same order of four ints.
 */
package com.tormelin.setting;

import android.content.Context;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormelin.changdulib.config.AnalyticsConfig;

/**
 * 进入省电模式前的系统状态快照（亮度、Wi-Fi、网络定位、GPS），退出时据此恢复；
 * 随页面状态保存（BaseActivity 的 "systemSet"）。
 */
public class ModeSet implements Parcelable {

	public static final Creator<ModeSet> CREATOR = new Creator<ModeSet>() {
		public ModeSet createFromParcel(Parcel in) {
			return new ModeSet(in);
		}

		public ModeSet[] newArray(int size) {
			return new ModeSet[size];
		}
	};

	/**
	 * Stays -1 until setScreenLight or setSystemBrightness stores a value, or a Parcel supplies
	 * one.
	 */
	private int screenLight = -1;
	private boolean wifiEnabled;
	private boolean networkLocation;
	private boolean gpsLocation;

	/** 定位开关在创建时记下。 */
	public ModeSet() {
		LocationManager lm = (LocationManager) AnalyticsConfig.getContext().getSystemService(Context.LOCATION_SERVICE);
		// Without a LocationManager both location flags keep their default of false.
		if (lm != null) {
			networkLocation = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			gpsLocation = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
	}

	/**
	 * Reads brightness first, then Wi-Fi, network and GPS as ints where any nonzero value means
	 * true, in the order writeToParcel writes them.
	 */
	private ModeSet(Parcel in) {
		screenLight = in.readInt();
		wifiEnabled = in.readInt() != 0;
		networkLocation = in.readInt() != 0;
		gpsLocation = in.readInt() != 0;
	}

	public int getScreenLight() {
		return screenLight;
	}

	public void setScreenLight(int screenLight) {
		this.screenLight = screenLight;
	}

	public void setSystemBrightness(int brightness) {
		setScreenLight(brightness);
	}

	public boolean isWifiEnabled() {
		return wifiEnabled;
	}

	public void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}

	public boolean isNetworkLocation() {
		return networkLocation;
	}

	public boolean isGpsLocation() {
		return gpsLocation;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(screenLight);
		dest.writeInt(wifiEnabled ? 1 : 0);
		dest.writeInt(networkLocation ? 1 : 0);
		dest.writeInt(gpsLocation ? 1 : 0);
	}
}
