/*
 * Payment result that fills its fields from a JSON response in parse and encodes them back into a
 * string in serialize.
 */
package pay.request;

import app.codec.ParamEncoder;
import app.pay.order.OrderModel;
import app.pay.order.PayOrder;
import app.util.NetworkChecker;
import app.util.PayManager;

import org.json.JSONObject;

public class PayResponse extends PayOrder {
	@Override
	public String serialize() {
		// The empty string makes the first + a string concatenation, so startTime 3 and endTime 4
		// give "34", not 7.
		String encoded = new ParamEncoder().encode(startTime + "" + endTime + status + source.toString()
				+ PayManager.getInstance().getConfig().code);
		return encoded;
	}

	@Override
	public OrderModel parse(JSONObject outJson) {
		try {
			status = outJson.getInt("ResultCode");
			orderId = NetworkChecker.decode(outJson.getString("ResultMsg"));
			startTime = outJson.getLong("MerchantID");
			endTime = outJson.getLong("AppID");
			payType = outJson.getInt("SignType");
			this.token = NetworkChecker.decode(outJson.getString("Sign"));
		} catch (Exception e) {
			// Any missing or mistyped key sets status to 2; fields read before the failure keep
			// their new values.
			status = 2;
			e.printStackTrace();
		}

		return this;
	}
}
