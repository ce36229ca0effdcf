/*
 * Carries a load result from the loaders to their callbacks: a code, which callers compare with
 * "0" for success, and a payload that is either a single object or a list.
 */
package com.tormelin.bookread.text;

import java.util.List;

/**
 * 加载结果实体类
 */
public class TextResult {

	public static final String FAIL_STATUS = "fail";

	/**
	 * 列表数据
	 */
	private List<?> list;
	/**
	 * 实例数据
	 */
	private Object data;
	
	/**
	 * 返回码，"0" 表示成功
	 */
	private String code;

	public List<?> getList() {
		return list;
	}

	public Object getData() {
		return data;
	}

	public String getCode() {
		return code;
	}

	public void setList(List<?> list) {
		this.list = list;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
