/*
 * Serves named resources to the UI from two places: first a skin package whose path is stored in
 * the "skin" preferences, then the app's own resources, found with getIdentifier. The skin is
 * loaded only in the constructor, so a skin saved later takes effect only after init builds a new
 * instance. The preference keys skinId, skinPath and shownSkinId also drive the one-shot checks
 * isFirstApply and isFirstOutDate.
 */
package com.tormelin.skin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.common.SmartBarUtils;

import java.io.File;

/**
 * 换肤入口：按名称取资源。已下载的皮肤包（偏好 "skin" 中的 skinId / skinPath）可用时先从皮肤包取，
 * 皮肤包里没有或没有皮肤时取应用自身同名资源。
 */
public class SkinManager {

	private static SkinManager instance;

	private final Context context;
	private final SharedPreferences prefs;
	private SkinResources skin;

	private SkinManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("skin", Context.MODE_PRIVATE);
		String path = prefs.getString("skinPath", null);
		// The skin is used only if the stored path is still a file and the package manager can
		// read it as an archive; otherwise skin stays null and every lookup uses the app's
		// resources.
		if (path != null && new File(path).isFile()) {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
			if (info != null) {
				skin = new SkinResources();
				skin.loadSkin(context, info.packageName, path);
			}
		}
	}

	public static synchronized void init(Context context) {
		// The application context is kept where there is one, so the singleton doesn't hold on to
		// an activity.
		instance = new SkinManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public static synchronized SkinManager getInstance() {
		if (instance == null) {
			// Callers that skip init still get an instance, built from AnalyticsConfig's context.
			init(AnalyticsConfig.getContext());
		}
		return instance;
	}

	/** 标题栏是否要让出沉浸式状态栏（用带 addition_padding_top 的底图）。 */
	public boolean hasAdditionPadding() {
		return SmartBarUtils.isTranslucentApply();
	}

	public boolean isSkinWork() {
		return skin != null;
	}

	/** 正在使用的皮肤 id；没有皮肤时为 Integer.MAX_VALUE。 */
	public int getWorkSkinId() {
		// A missing skin and a missing skinId both give Integer.MAX_VALUE, so callers can't tell
		// them apart.
		return isSkinWork() ? prefs.getInt("skinId", Integer.MAX_VALUE) : Integer.MAX_VALUE;
	}

	/** 当前皮肤第一次被用到时为 true（只报一次）。 */
	public boolean isFirstApply() {
		int id = getWorkSkinId();
		// For example, with skin 7 in use and nothing shown yet, the check returns true and saves
		// 7, so later calls return false until a different id is in use.
		if (id == Integer.MAX_VALUE || prefs.getInt("shownSkinId", Integer.MAX_VALUE) == id) {
			return false;
		}
		prefs.edit().putInt("shownSkinId", id).apply();
		return true;
	}

	/** 记录过的皮肤已不可用（过期被删）后第一次问到时为 true（只报一次）。 */
	public boolean isFirstOutDate() {
		if (isSkinWork() || !prefs.contains("skinId")) {
			return false;
		}
		// All three keys are removed together, so the next call finds no skinId and returns false,
		// and a later skin starts its first-apply check afresh.
		prefs.edit().remove("skinId").remove("skinPath").remove("shownSkinId").apply();
		return true;
	}

	private int ownId(String name, String type) {
		// getIdentifier gives 0 for an unknown name; each getter treats that as not found and
		// answers null or 0.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public Drawable getDrawable(String name) {
		Drawable d = skin != null ? skin.getDrawable(name) : null;
		if (d == null) {
			int id = ownId(name, "drawable");
			d = id != 0 ? context.getResources().getDrawable(id) : null;
		}
		return d;
	}

	public int getColor(String name) {
		int c = skin != null ? skin.getColor(name) : 0;
		// Here 0 stands for missing, so a skin colour whose value is 0 is replaced by the app's
		// colour of the same name.
		if (c == 0) {
			int id = ownId(name, "color");
			c = id != 0 ? context.getResources().getColor(id) : 0;
		}
		return c;
	}

	public ColorStateList getColorStateList(String name) {
		ColorStateList c = skin != null ? skin.getColorStateList(name) : null;
		if (c == null) {
			int id = ownId(name, "color");
			c = id != 0 ? context.getResources().getColorStateList(id) : null;
		}
		return c;
	}

	public String getString(String name) {
		String s = skin != null ? skin.getString(name) : null;
		if (s == null) {
			int id = ownId(name, "string");
			s = id != 0 ? context.getString(id) : null;
		}
		return s;
	}

	public Animation getAnimation(String name) {
		Animation a = skin != null ? skin.getAnimation(name) : null;
		if (a == null) {
			int id = ownId(name, "anim");
			a = id != 0 ? AnimationUtils.loadAnimation(context, id) : null;
		}
		return a;
	}
}
