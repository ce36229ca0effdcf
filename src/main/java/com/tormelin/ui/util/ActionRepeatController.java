/*
 * Throttles repeated actions: a check for an action id returns true at most once per interval,
 * using records held by a lazily built singleton that every public call reaches under one static
 * lock. Each call first raises a counter, the interval field, and then finds or creates the
 * record. A release thread started with the instance sleeps for the counter's value and drops the
 * instance, records included, once the counter stops growing; the next call then builds a fresh
 * one.
 */
package com.tormelin.ui.util;

import com.tormelin.changdulib.util.Logger;

import java.util.ArrayList;

public class ActionRepeatController {
		
	/**
	 * One throttle window: key and actionId identify it, timestamp marks when it last allowed the
	 * action, and interval is its length in milliseconds.
	 */
	class ActionRecord{
		public Object key;
		public int actionId;
		public int interval;
		public long timestamp = 0;
		
		public ActionRecord(Object k, int actID, int inter){
			key = k;
			actionId = actID;
			interval = inter;
			
			timestamp = System.currentTimeMillis();
		}
		
		public boolean isExpired() {
			if (isKeyNull()) {
				return true;
			}
			
			// Strictly greater: with interval 1000, a check exactly 1000 ms after the timestamp is
			// still blocked.
			if ( System.currentTimeMillis() - timestamp >  interval)
				return true;
			return false;
		}
		
		public boolean matches(Object k, int actionID)
		{
			if (key == k && actionId == actionID)
				return true;
			
			return false;
		}
		
		public boolean isKeyNull(){
			return key == null;
		}
		
		public void refreshTimestamp(){
			timestamp = System.currentTimeMillis();
		}
		public void setInterval(int i)
		{
			interval = i;
		}
	}
	
	private final static Object lock = new Object();
	
	private static ActionRepeatController instance = null;
	private  ArrayList<ActionRecord> records = null;
	public final static int DEFAULT_INTERVAL = 1000;
	public final static int MAX_INTERVAL  = 20000; 
	private long interval = DEFAULT_INTERVAL;
	
	private ActionRepeatController(){
		records = new ArrayList<ActionRecord>();
		records.clear();
		
		Logger.info("ViewActionRepeatControllor Create");
	}
	
	private static  ActionRepeatController getInstance(){
		if (instance == null) {
			instance = new ActionRepeatController();
			instance.startDestroyThread();
		}
		return instance;
	}
		
	private void addRecord(ActionRecord r){
		if (null != r && records != null)
			records.add(r);
	}
	
	private final void tick(){
		// Raises the counter on every call, so the release thread sees activity even when
		// updateInterval leaves the counter unchanged.
		++interval;
	}
	
	public static void reset(){
		synchronized (lock) {
			instance = null;
		}
	}
	
	//每次new ActionRecord
	private ActionRecord newRecord(Object k, int actionID,int interval){
		return new ActionRecord(k, actionID, interval);
	}
	
	//记录每次操作
	public static void recordAction(int actionID,int interval){
		synchronized (lock) {
			// Same steps as checkEnabled, without the input checks or a result: it opens or
			// restarts the window for actionID, so checks inside that window return false.
			getInstance().updateInterval(interval);
			getInstance().tick();
			
			ActionRecord r = getInstance().findRecord(lock,actionID );
			if (r == null) {
				r = getInstance().newRecord(lock, actionID, interval);
				getInstance().addRecord(r);
			}else {
				if (r.isExpired()) {
					r.refreshTimestamp();
					r.setInterval(interval);
				}	
			}
		}
	}
	
	private long getInterval() {
		return this.interval;
	}
	
	private ActionRecord findRecord(Object k, int actionID){
		int size = records.size();
		for (int i = 0; i < size; i++ ){
			if(records.get(i).matches(k,  actionID))
				return records.get(i);
		}
		return null;
	}
	
	//对于同一个事件（相同actionID），在指定间隔内不重复
	public static boolean isActionEnabled(int actionID,int interval){
		return checkEnabled(lock, actionID, interval);
	}
	
	private static boolean checkEnabled(Object obj,int actionID,int interval){
		synchronized (lock) {
			// Invalid input is logged and let through without creating a record.
			if (interval <= 0 || (null == obj) || interval > MAX_INTERVAL) {
				Logger.error("isActionEnable error input");
				return true;
			}
			getInstance().updateInterval(interval);
			getInstance().tick();
			
			ActionRecord r = getInstance().findRecord(obj,actionID );
			if (r == null) {
				r = getInstance().newRecord(obj, actionID, interval);
				getInstance().addRecord(r);
				return true;
			}else {
				// A blocked call does not refresh the timestamp, so the window runs from the last
				// allowed call: allowed at 0 ms with 1000, blocked at 400, allowed at 1200. A
				// record keeps its interval until it expires, so isEnabledLong(5) 1500 ms after
				// isEnabledDefault(5) is allowed.
				if (r.isExpired()) {
					r.refreshTimestamp();
					r.setInterval(interval);
					return true;
				}else {
					Logger.info("obj.hashCode() : "+obj.hashCode()+" actionID: "+actionID+" check disable ");
				}
			}
		}
		return false;
	}
	
	public static boolean isEnabledDefault(int actionID){
		return checkEnabled(lock, actionID,DEFAULT_INTERVAL);
	}
	
	public  static boolean isEnabledLong(int actionID){
		return checkEnabled(lock, actionID,DEFAULT_INTERVAL+1000);
	}
	
	public static boolean isInstanceAlive(){
		return instance!=null;
	}
	
	private final boolean isIntervalAbove(long i){
		return instance.getInterval() > i;
	}
	
	private void startDestroyThread(){
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (instance == null){
					return;
				}
				
				Logger.info("startDestoryThread begin");
				
				// The caller holds the lock while getInstance starts this thread, so the first
				// read sees that call's counter, e.g. 2001 after isEnabledDefault. The thread
				// sleeps for that many ms and sleeps again if the counter grew; otherwise it
				// clears instance and exits. It also exits once instance is another object, as
				// after reset.
				long check = -1;
				while (true) {
					synchronized (lock) {
						if (instance != ActionRepeatController.this) {
							check = 0;
						}else if (check == -1) {
							check = instance.getInterval();
						}else {
							if ( instance.isIntervalAbove(check) ) {
								check = instance.getInterval();
							}else {
								Logger.info("ViewActionRepeatControllor INSTANCE release !");
								instance = null;
								check = 0;
							}
						}
					}
					
					if (check > 0) {
						try {
							Thread.sleep(check);
						} catch (InterruptedException e) {
							Logger.error(e);
							Thread.currentThread().interrupt();
						}
					}else {
						break;
					}
				}
				Logger.info("startDestoryThread end");
			}
		};
		thread.start();
	}
	
	private void updateInterval(int i)
	{
		// The counter only grows. With i = 1000 and a counter of 1500, 2000 > 1500, so the counter
		// becomes 2000; with a counter of 6000 it stays.
		if (i*2L > interval)
			interval = i*2L;
	}
}
