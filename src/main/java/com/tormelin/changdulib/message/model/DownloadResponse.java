/*
 * Write-only holder for one message: each setter stores its argument as given, with no checks or
 * conversion.
 */
package com.tormelin.changdulib.message.model;

/**
 * 服务端下发的一条消息（公告、推送）。
 */
public class DownloadResponse {

	private String id;
	/**
	 * category and action are boxed, so they stay null until set, while priority is a primitive
	 * and reads as 0 until set.
	 */
	private Integer category;
	private String title;
	private String text;
	private String pic;
	private String version;
	/**
	 * The start and end times are kept as the strings received; nothing here parses or compares
	 * them.
	 */
	private String startTime;
	private String endTime;
	private String obj;
	private Integer action;
	private int priority;

	public void setId(String id) {
		this.id = id;
	}

	public void setCategory(Integer category) {
		this.category = category;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setObj(String obj) {
		this.obj = obj;
	}

	public void setAction(Integer action) {
		this.action = action;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
