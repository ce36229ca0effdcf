/*
 * Base link that keeps a raw comma-separated parameter text and splits it on demand; open does
 * nothing here, so subclasses supply the behavior.
 */
package app.pay.link;

import android.app.Activity;

public class ParamLink implements ActionLink {
	private String params = "";

	public ParamLink(String params){
		this.params = params;
	}
	
	public String[] getParams(){
		if(params == null){
			return null;
		}
		
		// split drops trailing empty strings, so "a," yields one part and returns null, as does
		// "a,b,c" with three.
		String[] actions = params.split(",");
		if(actions.length != 2){
			return null;
		}
		return actions;
	}
	
	@Override
	public void open(Activity activity,Boolean isCloseApp) {

	}
}
