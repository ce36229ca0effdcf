/*
 * Runnable base with an onFinish hook that does nothing unless a subclass overrides it.
 */
package com.tormelin.payment;

public abstract class FinishableRunnable implements Runnable {
	public void onFinish() {
	}
}
