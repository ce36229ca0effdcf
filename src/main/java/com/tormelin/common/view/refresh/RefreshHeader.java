/*
 * Contract a pull-to-refresh host uses to drive its header: layout, drawing, offset reads and
 * moves, settling back, pull progress and the loading animation.
 */
package com.tormelin.common.view.refresh;

import android.graphics.Canvas;

public interface RefreshHeader {

	public void cancelSettle();

	public void scrollTo(int x, int y);

	public void setMode(int mode);

	public void layoutHeader(int l, int t, int r, int b);

	public void draw(Canvas canvas);

	public void setOffsetY(int offsetY);

	public int getOffset();

	public void settle() ;

	public void stopLoading() ;

	public int getHeaderHeight();

	public void startLoading() ;

	public void onPull(int deltaY) ;

}
