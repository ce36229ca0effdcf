/*
 * Decodes with the parent policy, then passes each decoded object to ResponseInterceptor before
 * returning it.
 */
package com.tormelin.common.data;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ResponseInterceptor;

public class NdDataLoader<D extends BaseNdData> extends NdDataPolicy<D> {

	@Override
	public D decode(Class<D> cls, byte[] bytes) throws Exception {
		D data = super.decode(cls, bytes);
		ResponseInterceptor.intercept(data);
		return data;
	}
}
