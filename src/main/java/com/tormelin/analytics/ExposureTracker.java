/*
 * Reports which tagged views were on screen. After a short delay it checks that a shown view's
 * global visible rectangle overlaps the display. It then collects the track-position string tags
 * from the visible part of the view's subtree and sends them with the page name. Tracking stays
 * off until the screen rectangle has been read from display metrics.
 */
package com.tormelin.analytics;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.frame.FrameGlobals;
import com.tormelin.frame.R;

import java.util.ArrayList;
import java.util.List;

public class ExposureTracker {
	
	static Rect screenRect = new Rect();
	static Rect viewRect = new Rect();
	private static boolean enabled = false;
	
	static {
		// If the app context isn't ready at class load, one retry runs after 2 seconds on the main
		// handler; until a read succeeds, every trackExposure call is ignored.
		boolean success = initScreenRect();
		if (!success) {
			FrameGlobals.mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initScreenRect();
				}
			}, 2000);
		}
	}
	
	public static void trackExposure(View view, String pageName) {
		if (!enabled) return;
		if (view == null) return;
		if (!view.isShown()) return;
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportVisibleTrack(view, pageName);
			}
		}, 300);
	}
	
	private static void reportVisibleTrack(View view, String pageName) {
		view.getGlobalVisibleRect(viewRect);
		if (!Rect.intersects(screenRect, viewRect)) return;
		
		ArrayList<String> trackPositions = new ArrayList<>();
		collectTrackPositions(view, trackPositions);
		AnalyticsReporter.reportExposureByName(pageName, trackPositions);
	}
	
	private static void collectTrackPositions(View view, List<String> output) {
		// A hidden or gone view ends the walk for its whole subtree, so tags under it are never
		// collected.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		Object tag = view.getTag(R.id.style_click_track_position);
		if (tag instanceof String) {
			output.add((String) tag);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				collectTrackPositions(group.getChildAt(i), output);
			}
		}
	}
	
	private static boolean initScreenRect() {
		try {
			DisplayMetrics metrics = FrameGlobals.appContext.getResources().getDisplayMetrics();
			screenRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
			return enabled = true;
		} catch (Exception exp) {
			// ignore
			return false;
		}
	}
}
