package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.netreader.NetReader;

public abstract class ResponseParser<T extends BaseNdData> implements ProtocolParser<T> {
	/**
	 * Responses are always filled into an instance the caller supplies. This overload always
	 * throws.
	 */
	@Override
	public final T parse(NetReader reader) {
		// response parser do not call
		throw new RuntimeException("response parser  do not  call this method:===   T parse(NetReader reader) ");
	}

	/**
	 * 解析 reader 中的数据,没有数据时转换返回的状态
	 * @param reader 包含返回数据的网络读取流
	 * @param t 实例类型
	 */
	@Override
	public final void parse(NetReader reader, T t) {
		// A body is read when check() passes, and also for results 10011 and 10015. It is still
		// skipped if its presence int is not positive.
		if (reader.check() || reader.getResult() == 10011 || reader.getResult() == 10015) {
			if (reader.readInt() > 0) {
				reader.recordBegin();
				parseResponse(reader, t);
				reader.recordEnd();		
			}
		}
		// Status and message are set even when no body was read. turn runs after both are set.
		t.resultState = reader.getResult();
		t.errMsg = reader.getErrorMsg();
		turn(t);
	}

	/**
	 * 需要继承的子类重写，如果返回的数据为空，子类不用处理，直接返回
	 * @param reader
	 * @param protocolData
	 */
	public abstract void parseResponse(NetReader reader, T protocolData);

	/**
	 * 内部类的初始化是需要继承的子类重写，初始化创建返回数据实体类的实例类型的一些属性
	 * @param t
	 */
	public void turn(T t) {}
}
