/*
 * Merges a newly loaded form into an existing one in place. mergeForm inserts the incoming items
 * at the front or the back of the target list, and copies the other form fields only when
 * notifyDataChanged is true. replaceForm always copies those fields and then replaces the target's
 * items with the incoming ones. Both methods return early if either form is null, and both create
 * the target list when it is missing.
 */
package com.tormelin.zone.adapter;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.zone.style.view.FormView;

import java.util.ArrayList;

public class FormDataMerger {
	 public static void mergeForm(ProtocolData.PortalForm mForm,ProtocolData.PortalForm inForm,FormView.InsertPosition insertPosition,boolean notifyDataChanged){
		 if (inForm == null || mForm == null) return;

			if (notifyDataChanged)	{
				PortalFormUtils.copyForm(inForm, mForm,false);
			}
			
			if (null == mForm.dataItemList) {
				mForm.dataItemList = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			}
			
			if (inForm.dataItemList != null && !inForm.dataItemList.isEmpty()) {
				// Only FRIST inserts at the head; any other position, including null, appends at
				// the end.
				if (insertPosition == FormView.InsertPosition.FRIST) {
					mForm.dataItemList.addAll(0, inForm.dataItemList);
				} else {
					mForm.dataItemList.addAll(inForm.dataItemList);
				}
				
			}
	    }
	 
	 public static void replaceForm(ProtocolData.PortalForm mForm,ProtocolData.PortalForm inForm) {
		 if (inForm == null || mForm == null) return;

			PortalFormUtils.copyForm(inForm, mForm,false);
			
			if (null == mForm.dataItemList) {
				mForm.dataItemList = new ArrayList<ProtocolData.PortalItem_BaseStyle>();
			}
			
			// An incoming form with a null or empty item list leaves the target with no items.
			mForm.dataItemList.clear();
			
			
			if (inForm.dataItemList != null && !inForm.dataItemList.isEmpty()) {
				mForm.dataItemList.addAll(inForm.dataItemList);
			} 

	    }

}
