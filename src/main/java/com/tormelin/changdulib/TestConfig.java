/*
 * A single shared holder of test switches, read through getters; this class assigns none of its
 * fields, so they keep their defaults of false and 0.
 */
package com.tormelin.changdulib;

/**
 * 测试开关。发布版全部关闭。
 */
public class TestConfig {

	private static final TestConfig instance = new TestConfig();

	private boolean debug;
	private boolean forceRetry;
	private boolean userCancelPay;
	private boolean writeLog;
	/** 支付结果查询的等待时间（毫秒），0 表示用调用方的默认值。 */
	private long payRefreshDelay;

	public static TestConfig getInstance() {
		return instance;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isForceRetry() {
		return forceRetry;
	}

	public boolean isUserCancelPay() {
		return userCancelPay;
	}

	public boolean isWriteLog() {
		return writeLog;
	}

	public long getPayRefreshDelay() {
		return payRefreshDelay;
	}
}
