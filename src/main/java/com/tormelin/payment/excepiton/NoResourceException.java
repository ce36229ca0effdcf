package com.tormelin.payment.excepiton;

/**
 * The item to pay for names no resource.
 */
public class NoResourceException extends RuntimeException {
}
