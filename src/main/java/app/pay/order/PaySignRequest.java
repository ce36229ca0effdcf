/*
 * Builds the signed body of a pay request. toBytes first stores a signature over a concatenated
 * payload in the header, then joins the header's parameter text, the optional source value and the
 * DeviceInfo description with "&" and returns their bytes.
 */
package app.pay.order;

import app.codec.ParamEncoder;
import app.util.PayManager;

public class PaySignRequest implements BytesSource{
	public RequestHeader header = null ;
	public PaySource source = null;
	public int version = 0;
	public PaySignRequest(){
		header = new RequestHeader();
	}
	
	@Override
	public byte[] toBytes() {
		
		header.sign = buildSignature();
		String headerStr = header.toParamString();
		
		String deviceStr = DeviceInfo.getInstance().describe();
		String sourceStr = null;
		if(source!=null){
			sourceStr = headerStr + "&"+source.getValue()+"&"+deviceStr;
		}else{
			sourceStr = headerStr + "&"+deviceStr;
		}
		
		// getBytes encodes with the platform default charset.
		return sourceStr.getBytes();
	}
	
	public String buildSignature(){
		String params = buildPayload();
		String signature = new ParamEncoder().encode(params);
		return signature;
	}
	
	public String buildPayload(){
		StringBuilder payload = new StringBuilder();
		// Values are appended with no separator; with version 0 and the starting constants the
		// text begins "01001400117422100" before sessionId.
		payload.append(version)
				.append(PayConstants.requestCode)
				.append(PayConstants.appId)
				.append(PayConstants.appVersion)
				.append(PayConstants.PRICE_TYPE)
				.append(PayConstants.QTY)
				.append(PayConstants.ACTUAL_PRICE)
				.append(PayConstants.AMOUNT)
				.append(PayConstants.BANK_AMOUNT)
				.append(PayConstants.BANK_ID)
				.append(PayConstants.sessionId);
		// The payload uses the source's name, while toBytes sends its value.
		if(source!=null){
			payload.append(source.getName());
		}
		// A null userId is appended as the text "null".
		payload.append(DeviceInfo.getInstance().getEncoded())
				.append(PayManager.getInstance().config.userId);
		
		return payload.toString();
	}
}
