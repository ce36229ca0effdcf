/*
 * Pairs an integer id with a payload, plus an optional context, extra object and retry count.
 */
package app.pay.order;

import android.content.Context;

public class PendingTask {
	public Integer id = 0;
	/**
	 * Set to id's starting 0 first, but the constructor then overwrites both id and payload.
	 */
	public Object payload = id;
	public Context context = null;
	public Object extra = null;
	public int retries = 0;
	
	public PendingTask(Integer id,Object payload){
		this.id = id;
		this.payload = payload;
	}
}
