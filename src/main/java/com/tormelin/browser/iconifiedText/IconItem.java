/*
 * Pairs a display name with a drawable icon, and orders items by name; comparing from an item
 * whose own name is null throws IllegalArgumentException.
 */
package com.tormelin.browser.iconifiedText;

import android.graphics.drawable.Drawable;

public class IconItem implements Comparable<IconItem> {
	private String name;
	private Drawable icon;
	private boolean selected = false;

	public IconItem(String name, Drawable bd) {
		this.name = name;
		this.icon = bd;
	}

	@Override
	public int compareTo(IconItem arg0) {
		if (this.name != null) {
			return this.name.compareTo(arg0.getName());
		} else {
			throw new IllegalArgumentException();
		}
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setIcon(Drawable bd) {
		this.icon = bd;
	}

	public void setName(String name) {
		this.name = name;
	}
}
