/*
 * Decodes raw bytes into BaseNdData subclasses by reflection and decides how long a decoded result
 * may be cached for each data source type.
 */
package com.tormelin.common.data;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.SuperByteNdData;

import java.lang.reflect.Constructor;

public class NdDataPolicy<D extends BaseNdData> implements DataCodec<D> {

	@Override
	public D decode(Class<D> dataClass, byte[] data) throws Exception {
		Constructor<D> constructor = null;
		// Nested classes, whose binary names contain '$', need a public (ProtocolData, byte[])
		// constructor and receive ProtocolData.getInstance(). Other classes need a public (byte[])
		// one; getConstructor throws if the expected constructor is missing.
		if (dataClass.getName().contains("$"))
			constructor = dataClass.getConstructor(ProtocolData.class,
					byte[].class);
		else
			constructor = dataClass.getConstructor(byte[].class);

		if (dataClass.getName().contains("$"))
			return constructor.newInstance(ProtocolData.getInstance(), data);
		else
			return constructor.newInstance(data);
	}

	@Override
	public long getCacheTime(DataSourceType callType, D result) {
		long cacheTime = 0l;

		// Only results with resultState 10000 get a nonzero cache time.
		if ((result instanceof BaseNdData)
				&& ((result).resultState == 10000)) {
			if (callType == DataSourceType.ACT) {
				if (result instanceof SuperByteNdData) {
					int nextTime = ((SuperByteNdData) result).nextUpdateTimeSpan;

					// The product is computed in int, so a span of 30 gives 30000, and values
					// above 2,147,483 wrap before widening to long. A span of 0 or less leaves 0.
					if (nextTime > 0)
						cacheTime = nextTime * 1000;
				} else {
					cacheTime = 99;
				}
			}

			// QT always gets 600 * 1000 = 600000, and any other source type gets 0.
			if (callType == DataSourceType.QT) {
				cacheTime = 600 * 1000;
			}
		}

		return cacheTime;
	}
}
