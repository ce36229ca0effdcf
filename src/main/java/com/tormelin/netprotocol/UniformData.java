package com.tormelin.netprotocol;

import java.util.List;

/**
 * One page of locally read data: the entries, their paging, and whether the read succeeded (with
 * the failure message when not).
 */
public class UniformData<T> {
	public boolean isSuccess;
	public String message;
	public List<T> content;
	public BaseNdData.Pagination pagination;
}
