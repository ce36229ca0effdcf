/*
 * Splits a "ndaction:" link into an action name and a parameter text. parse URL-decodes the link
 * into the action field, and getAction and getParams then cut that field at its first parentheses.
 * Before parse, or when the link lacks the prefix, the field keeps its earlier value, empty at
 * first, and both getters return null.
 */
package app.pay.link;

import android.text.TextUtils;

import java.net.URLDecoder;

public class ActionUrlParser {
	public String action = "";
	private String prefix = "ndaction:";
	
	private Boolean isActionUrl(String url){
		if(url.length() < prefix.length()){
			return false;
		}
		String prefixFrag = url.substring(0, prefix.length());
		return TextUtils.equals(prefix, prefixFrag);
	}
	
	public String getAction(){
		String action = null;
		try{
			// For "ndaction:result(true,abc)" this returns "ndaction:result"; with no '(' or a '('
			// at index 0 it returns null.
			int i = this.action.indexOf('(');
			if(i > 0){
				action = this.action.substring(0,i);
			}
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
		return action;
	}
	public String getParams(){
		String action = null;
		try{
			int i = this.action.indexOf('(');
			int j = this.action.indexOf(')');
			// At least one character must sit between the first '(' and the first ')': "x(a,b)"
			// gives "a,b", while "x()" or a ')' before the '(' gives null.
			if(i > 0 && j > i+1){
				action = this.action.substring(i+1,j);
			} 
		}catch(Exception e){
			e.printStackTrace();
		}
		return action;
	}
	public void parse(String action){
		if(!isActionUrl(action)){
			return;
		}
		
		try{
			// URLDecoder also turns '+' into a space; a malformed %-escape throws, is caught, and
			// leaves the earlier value in place.
			this.action = URLDecoder.decode(action, "utf-8");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
