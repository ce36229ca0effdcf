/*
 * Pairs a mutable display name with a checked flag that stays false until setChecked is called.
 */
package com.tormelin.setting;

public class SelectableItem {
	private String name; // 名称
	private boolean checked; // 选中

	public SelectableItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean value) {
		this.checked = value;
	}

	public void setName(String name) {
		this.name = name;
	}

}
