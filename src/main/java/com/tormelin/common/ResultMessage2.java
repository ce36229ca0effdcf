/*
 * Carries a result between components: an integer code, an optional message, a string-to-string
 * extras map and an attached Throwable, and it can be sent through an Android Parcel. The Parcel
 * holds code, message and extras in that order; the exception is never written, so a copy rebuilt
 * from a Parcel has a null exception. The default URL is just one entry in extras under a reserved
 * key, so setExtras also replaces it.
 */
package com.tormelin.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ResultMessage2 implements Parcelable {
	
	public static final int CODE_ZERO = 0;
	public static final int CODE_NEG9 = -9;
	public static final int CODE_NEG12 = -12;
	public static final int CODE_NEG90 = -90;
	/**
	 * Parcelable needs this; each instance is rebuilt through the Parcel constructor.
	 */
	public static final Creator<ResultMessage2> CREATOR = new Creator<ResultMessage2>() {

		public ResultMessage2 createFromParcel(Parcel source) {
			return new ResultMessage2(source);
		}

		public ResultMessage2[] newArray(int size) {
			return new ResultMessage2[size];
		}

	};

	/**
	 * Reserved extras key that getDefaultUrl and setDefaultUrl read and write.
	 */
	private static final String DEFAULT_URL_KEY = "__default_url";
	private int code;
	private String message;

	private HashMap<String, String> extras;

	public Throwable exception;

	/**
	 * The new map is dropped at once: extras ends up as the same map object as otherMsg's, so a
	 * putExtra on either one shows up in both.
	 */
	public ResultMessage2(ResultMessage2 otherMsg) {
		this.extras = new HashMap<String, String>();

		this.code = otherMsg.code;
		this.message = otherMsg.message;
		this.extras = otherMsg.extras;
		this.exception = otherMsg.exception;
	}

	public int describeContents() {
		return 0;
	}

	public String getMessage() {
		return message;
	}

	public int getCode() {
		return code;
	}

	public String getDefaultUrl() {
		return extras.get(DEFAULT_URL_KEY);
	}

	public HashMap<String, String> getExtras() {
		return extras;
	}

	public void putExtra(String name, String value) {
		extras.put(name, value);
	}

	/**
	 * Must read in the same order writeToParcel writes. readMap fills the existing extras in
	 * place, so extras must already be non-null, and entries already there stay unless
	 * overwritten.
	 */
	public void readFromParcel(Parcel in) {
		code = in.readInt();
		message = in.readString();
		in.readMap(extras, this.getClass().getClassLoader());
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setDefaultUrl(String url) {
		extras.put(DEFAULT_URL_KEY, url);
	}

	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(message);
		dest.writeMap(extras);
	}

	public ResultMessage2(int code) {
		this.extras = new HashMap<String, String>();
		this.code = code;
	}

	@SuppressWarnings("unchecked")
	public ResultMessage2(Parcel parcel) {
		// Created before the read because readMap fills this map rather than returning a new one.
		extras = new HashMap<String, String>();
		readFromParcel(parcel);

	}

	public ResultMessage2(int code, String message) {
		this.extras = new HashMap<String, String>();

		this.code = code;
		this.message = message;
	}

	public ResultMessage2(int code, String message, String defaultUrl) {
		this.extras = new HashMap<String, String>();

		this.code = code;
		this.message = message;

		extras.put(DEFAULT_URL_KEY, defaultUrl);
	}

}
