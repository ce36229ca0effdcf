/*
 * Declares name-based lookups for booleans, colors, color state lists, drawables, strings and
 * animations, so callers fetch skin resources by key instead of by id.
 */
package com.tormelin.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

public interface ResourceProvider {

    public abstract boolean getBoolean(String key);

    public abstract int getColor(String key);

    public abstract ColorStateList getColorStateList(String key);

    public abstract Drawable getDrawable(String key);

    public abstract String getString(String key);

    public abstract Animation getAnimation(String key);
}
