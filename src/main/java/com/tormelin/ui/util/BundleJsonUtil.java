/*
 * Converts between a flat JSON object string and a Bundle of simple values; both directions print
 * failures and return what they have built so far instead of throwing.
 */
package com.tormelin.ui.util;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class BundleJsonUtil {
	public static final Bundle jsonToBundle(final String json){
		Bundle bundle=new Bundle();
		try{
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> keys=jsonObject.keys();
			while(keys.hasNext()){
				String key=keys.next();
				Object value=jsonObject.get(key);
				// Only Integer, Float, Double, Long, String and Boolean values are copied; nested
				// objects, arrays and JSON null are skipped.
				if (value instanceof Integer){
					bundle.putInt(key, ((Integer)value).intValue());
				}else if(value instanceof Float){
					bundle.putFloat(key, ((Float)value).floatValue());
				}else if(value instanceof Double){
					bundle.putDouble(key, ((Double)value).doubleValue());
				}else if(value instanceof Long){
					bundle.putLong(key, ((Long)value).longValue());
				}else if(value instanceof String){
					bundle.putString(key,(String)value);
				}else if(value instanceof Boolean){
					bundle.putBoolean(key, ((Boolean)value).booleanValue());
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
	public static final String bundleToJson(final Bundle bundle){
		if(bundle==null)
			return "";
		JSONObject jsonObject=new JSONObject();
		try{
			Iterator<String> keys=bundle.keySet().iterator();
			while(keys.hasNext()){
				String key=keys.next();
				jsonObject.put(key, bundle.get(key));
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
