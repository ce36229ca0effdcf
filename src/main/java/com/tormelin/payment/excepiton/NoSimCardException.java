package com.tormelin.payment.excepiton;

/**
 * Paying by phone needs a SIM card.
 */
public class NoSimCardException extends RuntimeException {
}
