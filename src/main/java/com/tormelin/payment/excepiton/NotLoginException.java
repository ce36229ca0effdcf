package com.tormelin.payment.excepiton;

/**
 * Paying needs a signed-in user.
 */
public class NotLoginException extends RuntimeException {
}
