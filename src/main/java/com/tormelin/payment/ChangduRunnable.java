package com.tormelin.payment;

/**
 * A task the app posts or runs on its threads.
 */
public abstract class ChangduRunnable implements Runnable {
}
