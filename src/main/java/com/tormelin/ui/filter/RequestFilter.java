/*
 * Declares accept, a yes-or-no check on a single p argument.
 */
package com.tormelin.ui.filter;

import f.a.a.a.p;

public interface RequestFilter {

    boolean accept(final p request);
}
