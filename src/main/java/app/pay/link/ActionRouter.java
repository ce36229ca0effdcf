/*
 * Sorts a link string into a link type: web addresses give null, strings starting with "alipays"
 * become an AlipayLink, and the rest are parsed for an action name and a parameter text.
 */
package app.pay.link;

import android.text.TextUtils;

public class ActionRouter {
	public String launchPrefix = "ndaction:launch";
	public String resultPrefix = "ndaction:result";
	
	private static ActionRouter sInstance = null;
	public static ActionRouter getInstance(){
		if(sInstance == null){
			sInstance = new ActionRouter();
		}
		return sInstance;
	}
	
	/**
	 * data must not be null, since startsWith is called on it first.
	 */
	public ActionLink parseLink(String data){
		if(data.startsWith("http:") || data.startsWith("https:")){
			return null;
		}
		
		if(AlipayLink.isAlipayUrl(data)){
			return new AlipayLink(data);
		}
		
		ActionUrlParser parser = new ActionUrlParser();
		parser.parse(data);
		String action = parser.getAction();
		String param = parser.getParams();
		// A LaunchLink comes back only when the action name equals resultPrefix; any other action,
		// launchPrefix included, and any string the parser rejected, gives null.
		if(!TextUtils.equals(launchPrefix, action) && TextUtils.equals(resultPrefix, action)){
			return new LaunchLink(param);
		}else{
			return null;
		}
	}
}
