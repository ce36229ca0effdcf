/*
 * Resolves and caches the parser for a protocol data class by loading an element parser, via
 * reflection, from a name built from the class's simple name. The first request for a class
 * creates that parser once and registers it in both caches, wrapped for single objects and for
 * arrays, so later requests of either kind return the stored wrappers. A class with no loadable
 * parser makes the lookup throw.
 */
package com.tormelin.netprotocol.parser;

import java.util.Map;

public class ProtocolParserFactory {
	final private static String PARSER_CLASS_PREFIX = "com.tormelin.netprotocol.parser.elements.";
	final private static String PARSER_APPENDIX = "_Parser";

	/**
	 * Holds single-object wrappers, which read a presence int before each object.
	 */
	static Map<Class, ProtocolParser> parserMap = new CountLinkHashMap<Class, ProtocolParser>();
	static Map<Class, ProtocolArrayParser> arrayParserMap =  new CountLinkHashMap<Class, ProtocolArrayParser>();

	public static <T> ProtocolArrayParser<T> createArrayParser(Class<T> cls) {
		return getArrayData(arrayParserMap,cls);
	}
	
	public static <T> ProtocolParser<T> createParser(Class<T> cls) {
		return getSingleData(parserMap,cls);
	}

	@SuppressWarnings("unchecked")
	public static synchronized <T> ProtocolArrayParser<T> getArrayData(Map<Class, ProtocolArrayParser> map,Class<T> cls) {
		ProtocolArrayParser<T> result = map.get(cls);
		if (result == null) {
			// On a miss, initParserForClass fills both maps for cls, so the lookup after it finds
			// the new entry.
			initParserForClass(cls);
			result = map.get(cls);
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> ProtocolParser<T> getSingleData(Map<Class, ProtocolParser> map,Class<T> cls) {
		ProtocolParser<T> result = (ProtocolParser<T>) map.get(cls);
		if (result == null) {
			initParserForClass(cls);
			result = (ProtocolParser<T>) map.get(cls);
		}
		return result;
	}

	// Parser classes are looked up by name: <prefix><simple class name>_Parser
	private static synchronized <T> void initParserForClass(Class<T> cls){
		ProtocolParser<T> parser = null;
		ProtocolArrayParser<T> arrayParser = null;
		ProtocolSingleParser<T> singleParser = null;

		// For example, ProtocolData.Card has the simple name Card, which gives
		// com.tormelin.netprotocol.parser.elements.Card_Parser. The outer class name is not part of
		// it.
		String parserClassName = PARSER_CLASS_PREFIX+cls.getSimpleName()+PARSER_APPENDIX;
		
		try {
			Class clss = Class.forName(parserClassName);
			parser = (ProtocolParser<T>) clss.newInstance();
			arrayParser = new ProtocolArrayParser<T>(parser);
			singleParser = new ProtocolSingleParser<T>(parser);
			
			parserMap.put(cls,singleParser);
			arrayParserMap.put(cls,arrayParser);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		// The caught failures only print a stack trace, so this check turns them into a
		// RuntimeException naming the expected parser class.
		if(parserMap.get(cls) == null){
			throw new RuntimeException("缺少协议解析类:"+parserClassName);
		}
	}
}
