/*
 * Decodes a purchase response through NetReader: the result state, then a download URL behind two
 * presence flags. When the check fails, the result code and error message are stored instead.
 */
package com.tormelin.netprotocol;

import com.tormelin.netprotocol.netreader.NetReader;

//购买返回的数据类
public class NdPurchaseData extends BaseNdData {
	private static final long serialVersionUID = 1L;

	public String downloadUrl;

	public NdPurchaseData() {
	}

	@Override
	void parseData(byte[] buffer) {
		if (buffer != null) {
			NetReader nr = new NetReader(buffer);
			boolean checked = nr.check();
			if (checked) {
				resultState = nr.getResult();
				int have = nr.readInt();
				if (have != 0) {
					nr.recordBegin();
					// When this second flag is 0, downloadUrl stays null, but the record is still
					// closed.
					have = nr.readInt();
					if (have != 0) {
						downloadUrl = nr.readString();
					}
					nr.recordEnd();
				}
			} else {
				resultState = nr.getResult();
				errMsg = nr.getErrorMsg();
			}
		}
	}

	public NdPurchaseData(byte[] buffer){
		super(buffer);
	}
}
