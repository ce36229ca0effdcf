/*
 * Protocol pagination extended with the owning tab, the next-page action and the FormView that
 * receives loaded items; FormPageLoader reads and advances it.
 */
package com.tormelin.zone.style;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.zone.style.view.FormView;

/**
 * Tab区分用分页
 * 
 */
public class ExtendPagination extends BaseNdData.Pagination {
	/** tab页对应位置 */
	public int tabIndex;
	/** 当前tab页，是否指定介绍请求 */
	public boolean isSpecify = false;

	/**
	 * Next-page action used by loadForm when no URL is passed.
	 */
	public String listButtonAction;

	public FormView formView;
	@Override
	public String toString() {
		return "ExtendPagination [tabIndex=" + tabIndex + ", isSpecify="
				+ isSpecify + ", listButtonAction=" + listButtonAction
				+ ", recordNum=" + recordNum + ", pageSize=" + pageSize
				+ ", pageIndex=" + pageIndex + ", pageNum=" + pageNum + "]";
	}

}
