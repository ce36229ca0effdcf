/*
 * Holds four strings for a zone entry. Accessors pair by field, not by name: getName/setValue use
 * action, getType/setName use name, getValue/setType use imageUrl, and getExtra/setExtra use
 * needBroadcast.
 */
package com.tormelin.zone.style;

/**
 * 块入口
 * 
 */
class ZoneEntryInfo {
	// 入口名称
	private String name;
	// 图片地址
	private String imageUrl;
	// ndaction地址
	private String action;
	// 是否需要广播
	private String needBroadcast;

	public String getName() {
		return this.action;
	}

	public String getType() {
		return this.name;
	}

	public String getExtra() {
		return this.needBroadcast;
	}

	public String getValue() {
		return this.imageUrl;
	}

	public void setValue(String action) {
		this.action = action;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExtra(String needBroadcast) {
		this.needBroadcast = needBroadcast;
	}

	public void setType(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
