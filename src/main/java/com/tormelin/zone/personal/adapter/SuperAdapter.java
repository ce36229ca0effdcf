/*
 * Base for the adapters in this package: it holds the image loader that subclasses use for cover
 * images, plus a scroll state that callers can set.
 */
package com.tormelin.zone.personal.adapter;

import android.widget.BaseAdapter;

import com.tormelin.common.data.IDrawablePullover;

public abstract class SuperAdapter extends BaseAdapter {
	protected IDrawablePullover mDrawablePullover;
	protected int scrollState;

	public void setDrawablePullover(IDrawablePullover drawablePullover) {
		this.mDrawablePullover = drawablePullover;
	}

	public void setScrollState(int scrollState) {
		this.scrollState = scrollState;
	}
}
