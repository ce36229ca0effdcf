/*
 * Carries the state one list row needs: a view type, a widget, click and style callbacks, the
 * style layout, the owning adapter, a data source and extra arguments. Every helper method
 * delegates to styleLayout and has a fallback when it is null. Reads then return the supplied
 * default, or null for the form list, while writes and refresh do nothing.
 */
package com.tormelin.zone.adapter;

import android.os.Bundle;
import android.view.View;

import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.creator.PortalFormCallback;
import com.tormelin.zone.adapter.creator.widget.WidgetCreator;
import com.tormelin.zone.style.FormPageLoader;
import com.tormelin.zone.style.view.StyleLayout;
import com.tormelin.zone.style.view.SuperStyleView;

import java.util.ArrayList;

public class AdapterItem {
    /**
     * 视图类型
     */
    public int itemType;
    
    /**
     * 控件
     */
    public WidgetCreator widget;
    
    public FormPageLoader styleHelper;
    
    public SuperStyleView.StyleClickListener styleCallback;
    
    public View.OnClickListener clickListener;
    
    public StyleLayout styleLayout;
    
    public FormDataAdapter itemListener;
    
    public PortalFormCallback creator;
    
    public NetDataManager dataSource;
    
    public Bundle extras;
    
    public int getStyleInt(String key,int defaultValue) {
    	return styleLayout != null ? styleLayout.getArgInt(key, defaultValue) : defaultValue;
	}
    
    
    public boolean getStyleBoolean(String key,boolean defaultValue) {
    	return styleLayout != null ? styleLayout.getArgBoolean(key, defaultValue) : defaultValue;
	}
    
    public ArrayList<ProtocolData.PortalForm> getFormList() {
    	// With a layout attached, the list comes from the layout's current response and can itself
    	// be null.
    	return styleLayout != null ? styleLayout.getResponse().formList : null;
	}
    
    public void setStyleBoolean(String key,boolean value) {
    	if (styleLayout != null) {
    		// The value is stored through putBoolean with its third argument set to true; what
    		// that flag does lies in StyleLayout.
    		styleLayout.putBoolean(key, value, true);
    	}
	}
    
    public void refresh() {
    	if (styleLayout != null) {
    		styleLayout.refresh2(false, false);
    	}
	}
}
