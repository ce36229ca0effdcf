/*
 * Coin-exchange agent that always reports device support and opens ICDPayCoinExchangeActivity;
 * every other PayHost member keeps the AbsPayAgent defaults.
 */
package com.ralmetix.app;

/************************************************************************
Module:柒币兑换代理器
*************************************************************************/
public class ICDPayCoinExchangeAgent extends AbsPayAgent	{
	
	@Override
	public Class<? extends PayActivity>	getPayClass()
	{
		return ICDPayCoinExchangeActivity.class;
	}
	/**
	 * 该设备是否支持对应的功能
	 */
	@Override
	public boolean isDeviceSupport()
	{
		return true;
	}
}
