/*
 * LayoutInflater factory that builds each inflated view itself so it can pass through
 * ViewUtils.setupView. A name without a dot is tried under platform packages in turn, a dotted
 * name is used as given, and any failure yields null, which makes the inflater fall back to its
 * own view creation.
 */
package com.syreno.android.compat;

import com.tormelin.os.ViewUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public class LayoutInflaterFactoryAdapter implements LayoutInflater.Factory {
    public static final String TAG = "LayoutInflaterFactoryAdapter";

    private final View createView4(String name,
            Context context, AttributeSet attrs) {
    	
    	int prefixSt = name.indexOf('.');
    	View ret = null;
    	// Only the exact name View, ignoring case, is tried under android.view.; e.g. TextView
    	// goes straight to android.widget.TextView and, if that fails, to android.webkit.TextView.
    	if (-1 == prefixSt) {
    		if ("View".equalsIgnoreCase(name)) {
    			ret = createViewWithPrefix(name, context, attrs, "android.view.");
    		}
    		if (null == ret)
    			ret = createViewWithPrefix(name, context, attrs, "android.widget.");
    		if (null == ret)
    			ret = createViewWithPrefix(name, context, attrs, "android.webkit.");
    		
    	}
    	else {
    		ret = createViewWithPrefix(name, context, attrs, null);        
    	}
        
    	return ret;
    }    
    
    private final View createViewWithPrefix(String name, Context context, AttributeSet attrs, String prefix)
    {
    	View view = null;
    	try {
            view = LayoutInflater.from(context).createView(
                    name, prefix, attrs);
            
            LayoutInflater.from(context).createView(
                    name, prefix, attrs);
            
            // Every view created here passes through ViewUtils before it is returned.
            ViewUtils.setupView(view);
        } catch (Throwable e) {
            e.getMessage();
        }
    	return view;
    }

    @Override
    public View onCreateView(String name, Context context,
            AttributeSet attrs) {
    	
    	return createView4(name, context, attrs);
    }

}
