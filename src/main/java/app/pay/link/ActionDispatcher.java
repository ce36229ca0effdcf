/*
 * Hands a link string to the shared ActionRouter and returns the ActionLink it resolves, or null
 * when the router matches nothing.
 */
package app.pay.link;

public class ActionDispatcher {
	private static ActionDispatcher sInstance = null;
	public static ActionDispatcher getInstance(){
		if(sInstance == null){
			sInstance = new ActionDispatcher();
		}
		return sInstance;
	}
	
	public ActionLink resolve(String data){
		return ActionRouter.getInstance().parseLink(data);
	}
}
