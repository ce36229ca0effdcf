/*
 * Mutable holder for a path with an offset and an int size; the constructor and setters store
 * values without checks.
 */
package com.tormelin.changdulib.parser.ndb;

public class Segment {

	private String path = null;
	private long offset = 0l;
	private int size = 0;
	


	public Segment(String path, long offset, int size) {
		super();
		this.path = path;
		this.offset = offset;
		this.size = size;
	}

	public String getPath() {
		return path;
	}

	public long getOffset() {
		return offset;
	}

	public int getSize() {
		return size;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public void setSize(int size) {
		this.size = size;
	}
		
}
