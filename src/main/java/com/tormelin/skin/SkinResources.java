/*
 * Loads resources from a package file given by path and answers ResourceProvider lookups by name
 * against it. loadSkin builds an AssetManager over the path, a Resources on the host's display
 * metrics and configuration, and a SkinContextWrapper around them; each getter then maps its key
 * to an id with getIdentifier. Before loadSkin or after it fails, every getter finds id 0 and
 * returns false, 0 or null.
 */
package com.tormelin.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Method;

public class SkinResources implements ResourceProvider {
	private AssetManager assets;
	private Resources resources;
	private LayoutInflater inflater;
	private SkinContextWrapper contextWrapper;

	private String packageName;


	private Resources.Theme theme;

	/**
	 * Zero means either no skin is loaded or the name is absent under defType in defPackage;
	 * callers cannot tell which.
	 */
	public int getResourceId(String name, String defType, String defPackage) {
		if (resources == null) {
			return 0;
		}
		return resources.getIdentifier(name, defType, defPackage);
	}

	public void loadSkin(Context context, String packageName, String skinPackagePath) {
		this.packageName = packageName;
		try {
			// AssetManager.addAssetPath is hidden, so it is reached by reflection
			AssetManager am = AssetManager.class.newInstance();
			Method method = am.getClass().getMethod("addAssetPath", String.class);
			method.invoke(am, skinPackagePath);
			assets = am;
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing resources sends every later lookup to its default; assets and
			// contextWrapper keep any earlier values.
			resources = null;
			return;
		}

		final Resources hostResources = context.getResources();
		// Sharing the host's metrics and configuration lets density and qualifier selection match
		// the host.
		resources = new Resources(assets, hostResources.getDisplayMetrics(), hostResources.getConfiguration());

		theme = resources.newTheme();
		theme.setTo(context.getTheme());

		inflater = LayoutInflater.from(context);

		contextWrapper = new SkinContextWrapper(context, resources, assets);
	}

	@Override
	public Animation getAnimation(String key) {
		int id = getResourceId(key, "anim", packageName);
		Animation anim = null;
		if (id != 0) {
			// Passing the wrapper makes AnimationUtils read the anim through the skin's Resources.
			anim = AnimationUtils.loadAnimation(contextWrapper, id);
		}
		return anim;
	}

	@Override
	public boolean getBoolean(String key) {
		int id = getResourceId(key, "bool", packageName);
		if (id == 0) {
			return false;
		}
		return resources.getBoolean(id);
	}

	@Override
	public int getColor(String key) {
		int id = getResourceId(key, "color", packageName);
		if (id == 0) {
			return 0;
		}
		return resources.getColor(id);
	}

	@Override
	public ColorStateList getColorStateList(String key) {
		int id = getResourceId(key, "color", packageName);
		if (id == 0) {
			return null;
		}
		return resources.getColorStateList(id);
	}

	@Override
	public Drawable getDrawable(String key) {
		int id = getResourceId(key, "drawable", packageName);
		if (id == 0) {
			return null;
		}

		Drawable drawable = null;
		try {
			drawable = resources.getDrawable(id);
		} catch (Resources.NotFoundException e) {
			// A NotFoundException is printed and becomes null, matching the absent-name result.
			e.printStackTrace();
		}
		return drawable;
	}

	@Override
	public String getString(String key) {
		int id = getResourceId(key, "string", packageName);
		if (id == 0) {
			return null;
		}
		return resources.getString(id);
	}

}
