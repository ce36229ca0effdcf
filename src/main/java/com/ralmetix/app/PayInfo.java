/*
 * Holds one shared, lazily created set of payment display values as public mutable fields, plus a
 * list of integer point pairs that grows through addPoint.
 */
package com.ralmetix.app;

import android.graphics.Bitmap;

import app.util.BitmapCallback;

import java.util.ArrayList;

public class PayInfo implements BitmapCallback{
	static private PayInfo instance;
	public String payName = "";
	public String payId = "";
	public String payDesc = "";  // 支付介绍
	public int payType = 0;
	public double payAmount = 0;
	public int coins = 0;
	public double discount = 0; // 折扣
	public int balance = 0; // 余额
	public int level = 0; // 等级
	public Boolean autoRenew = false; // 自动续费
	public ArrayList<IntPair> pics = new ArrayList<IntPair>();
	/**
	 * Created on the first call and reused afterward, so fields keep whatever earlier callers set.
	 */
	static public PayInfo getInstance() {
		if (instance == null) {
			instance = new PayInfo();
		}
		return instance;
	}
	
	/**
	 * Appends with no duplicate check, so repeated points are all kept in call order.
	 */
	public void addPoint(int x, int y) {
		pics.add(new IntPair(x, y));
	}
	
	public class IntPair {
		public IntPair(int x, int y) {
			first = x;
			second = y;
		}
		public int first;
		public int second;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, int index) {
	
	}
}
