/*
 * Mutable record of a string key, an int index, a long byte offset and an int size. Nothing here
 * checks the values or relates them to each other, and every field can be replaced after
 * construction.
 */
package com.tormelin.changdulib.parser.ndb;

public class ChunkEntry {
	
	private String key = null;
	private int index = 0;
	private long offset = 0;
	private int size = 0;
	
	public ChunkEntry(String key,int index,long offset,int size){
		this.key = key;
		this.index = index;
		this.offset = offset;
		this.size = size;
	}
	
	public int getIndex() {
		return index;
	}
	
	public String getKey() {
		return key;
	}
	
	public long getOffset() {
		return offset;
	}
	public int getSize() {
		return size;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setOffset(long offset) {
		this.offset = offset;
	}
	
	public void setSize(int size) {
		this.size = size;
	}
}
