/*
 * Base service whose binder lets a client register a FixCallback and start fix(), with onFixed
 * called back afterwards.
 */
package com.ralmetix.app;

import android.os.IBinder;

import com.tormelin.service.AbstractService;

public abstract class OrderFixService extends AbstractService<OrderFixService.FixBinder> {
	public interface FixBinder extends IBinder {
		void registerCallback(FixCallback callback);

		void fix();
	}

	public interface FixCallback {
		void onFixed();
	}
}
