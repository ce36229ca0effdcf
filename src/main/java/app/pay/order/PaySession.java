/*
 * Serializable holder for one pay session's time, message, id, code and user id.
 */
package app.pay.order;

import java.io.Serializable;

public class PaySession implements Serializable {
		public long time;
		public String message;
		public String sessionId;
		public int code;
		public String userId;
}
