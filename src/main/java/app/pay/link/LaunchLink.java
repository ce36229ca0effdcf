/*
 * Opens a URL carried in a "flag,base64url" parameter text: the second part is Base64-decoded and
 * the first part picks an external or an internal opener.
 */
package app.pay.link;

import android.app.Activity;

import app.billing.Base64Codec;
import app.util.NetworkChecker;

public class LaunchLink extends ParamLink {
	
	public LaunchLink(String params) {
		super(params);
	}
	
	@Override
	public void open(Activity activity,Boolean isCloseApp) {
		// Null unless the text splits into exactly two comma-separated parts, and then nothing
		// opens.
		String[] actions = getParams();
		if(actions == null){
			return;
		}
		
		// new String(byte[]) decodes with the platform default charset.
		String url = new String(Base64Codec.decode(actions[1]));
		// Only the exact string "true" picks the external path; "TRUE" or " true" goes to
		// openInternal.
		if(actions[0].equals("true")){
			NetworkChecker.openExternal(url, activity);
		}else{
			NetworkChecker.openInternal(url, activity);
		}
	}
	
}
