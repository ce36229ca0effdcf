package pay.request;

import app.pay.order.PaySource;
import app.util.NetworkChecker;

import java.io.Serializable;

/**
 * The pay details of a card or account payment; sent as one encoded PayInfo field.
 */
public class BytesSource implements PaySource, Serializable {
	private static final long serialVersionUID = 1L;
	public int payType;
	public int payId;
	public long userId;
	public String userName;
	public String cardNumber;
	public String cardPassword;
	public String phoneNumber;
	public String bankCode;

	@Override
	public String getName() {
		return "PayInfo";
	}

	@Override
	public String getValue() {
		return getName() + "=" + NetworkChecker.encodeParam(toString());
	}
}
