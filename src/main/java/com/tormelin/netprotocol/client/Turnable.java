package com.tormelin.netprotocol.client;

/**
 * A client item that builds its display text from its server fields; turn() runs again after a
 * field changes.
 */
public interface Turnable {
	void turn();
}
