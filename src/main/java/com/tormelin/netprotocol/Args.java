package com.tormelin.netprotocol;

import java.io.Serializable;

/**
 * Base of the small argument records that data classes carry and hand between screens.
 */
public class Args implements Serializable {
	private static final long serialVersionUID = 1L;
}
