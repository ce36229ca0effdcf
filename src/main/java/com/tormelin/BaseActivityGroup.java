/*
 * ActivityGroup base that resets the resources' font scale to 1.0 on creation, so text ignores the
 * system font-size setting. It plays a slide-in transition when an activity opens and a slide-out
 * when it finishes.
 */
package com.tormelin;

import android.app.ActivityGroup;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

public class BaseActivityGroup extends ActivityGroup  {

	/**
	 * Copies the current configuration, sets fontScale to 1.0 and applies it to the shared
	 * Resources with the current display metrics.
	 */
	protected final void resetFontScale()
	{
		Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = 1.0f;
        res.updateConfiguration(config, res.getDisplayMetrics());
	}

	protected void animateOut() {
		overridePendingTransition(R.anim.hold, R.anim.out_to_right);
	}

	protected void animateIn() {
		overridePendingTransition(R.anim.in_from_right, R.anim.hold);
	}

	/**
	 * overridePendingTransition takes effect when called right after finish, so the slide-out must
	 * follow super.finish().
	 */
	@Override
	public void finish() {
		super.finish();
		animateOut();
	}

	/**
	 * The font scale is reset after super.onCreate, before subclasses that call this first go on
	 * to inflate views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resetFontScale();
		animateIn();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
