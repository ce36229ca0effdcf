package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;

/**
 * Base for element parsers that only fill an object: the object is built by generateObject (an
 * instance of the type argument; inner classes of ProtocolData get the shared instance).
 */
public abstract class AbsProtocolParser<T> implements ProtocolParser<T> {

	@Override
	public T parse(NetReader reader) {
		T t = generateObject();
		parse(reader, t);
		return t;
	}

	@SuppressWarnings("unchecked")
	public T generateObject() {
		Class<T> cls = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		try {
			if (cls.getEnclosingClass() == ProtocolData.class && !Modifier.isStatic(cls.getModifiers())) {
				return cls.getDeclaredConstructor(ProtocolData.class).newInstance(ProtocolData.getInstance());
			}
			return cls.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
