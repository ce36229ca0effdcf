/*
 * Card payment request: it uses a CardPayInfo payload and sets version and header code to 120007.
 */
package pay.request;

import app.codec.Joiner;
import app.pay.order.PaySignRequest;

/**
 * 卡支付请求
 */
public class CardPayRequest extends PaySignRequest {
	public CardPayRequest() {
		this.source = new CardPayInfo();
		this.version = 120007;
		header.code = 120007;
	}

	public class CardPayInfo extends BytesSource {
		private static final long serialVersionUID = 1L;
		public double E2 = 50;

		/**
		 * Builds a comma-separated list of labelled fields, with E2 printed as the amount (50
		 * unless changed), and passes it through Joiner.join with a comma; any exception yields an
		 * empty string.
		 */
		@Override
		public String toString() {
			try {
				StringBuilder builder = new StringBuilder();
				builder.append("PayType:" + payType);
				builder.append(",PayId:" + payId);
				builder.append(",UserID:" + userId);
				builder.append(",UserName:" + userName);
				builder.append(",Amount:" + E2);
				builder.append(",CardNumber:" + cardNumber);
				builder.append(",CardPassword:" + cardPassword);
				builder.append(",PhoneNumber:" + phoneNumber);
				builder.append(",BankCode:" + bankCode);
				return Joiner.join(builder.toString(), ",").toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
	}
}
