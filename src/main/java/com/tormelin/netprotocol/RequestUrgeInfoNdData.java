package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

/**
 * Answer of 7002: the user's urge-update ticket balance and the urge types on offer
 * ("name,type,tickets|..."), read in this order from the record after the header.
 */
public class RequestUrgeInfoNdData extends SuperByteNdData {
	private static final long serialVersionUID = 1L;

	public String userName;
	public String userImgSrc;
	public String ticketCount;
	public String urgeType;
	public String ticketDesc;

	public RequestUrgeInfoNdData(byte[] data) {
		super(data);
	}

	@Override
	void parseData(byte[] data) {
		NetReader reader = new NetReader(data);
		if (reader.check() && reader.readInt() > 0) {
			reader.recordBegin();
			userName = reader.readString();
			userImgSrc = reader.readString();
			ticketCount = reader.readString();
			urgeType = reader.readString();
			ticketDesc = reader.readString();
			reader.recordEnd();
		}
		resultState = reader.getResult();
		errMsg = reader.getErrorMsg();
	}
}
