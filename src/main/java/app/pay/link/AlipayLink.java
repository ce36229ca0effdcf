/*
 * Wraps a link starting with "alipays" and opens it by handing it to the system as an ACTION_VIEW
 * intent; it carries no parameters.
 */
package app.pay.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class AlipayLink implements ActionLink {
	 public static final String ALIPAY_SCHEME = "alipays";
	    private String url;

	    public AlipayLink(String url) {
	        this.url = url;
	    }
	    @Override
        public String[] getParams() {
	        return new String[]{};
	    }
	    @Override
        public void open(Activity activity, Boolean isCloseApp){

	        // Every Throwable from building or starting the intent, such as
	        // ActivityNotFoundException when no app takes the scheme, is caught here, so open does
	        // not throw.
	        try {
	            activity.startActivity(
	                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	        } catch (Throwable t) {
	            url.startsWith(ALIPAY_SCHEME);
	        }
	       

	    }

	    /**
	     * Null-safe; the match is case-sensitive and on the prefix only, so "alipaysx:" also
	     * passes.
	     */
	    public static final boolean isAlipayUrl(String link) {
	        return link != null && link.startsWith(ALIPAY_SCHEME);
	    }
}
