/*
 * Contract for an object whose text can be read, replaced, or extended from a StringBuffer.
 */
package com.tormelin.common;

public interface TextSource {
	/**
	 * 获取文本内容
	 */
	public String getText();

	/**
	 * 设置文本内容
	 */
	public void setText(String text);

	/**
	 * 添加文本内容
	 */
	public void appendText(StringBuffer text);

}
