/*
 * Adds short x and y coordinates, which toString appends; nothing here assigns them, so they stay
 * 0 unless a subclass does.
 */
package com.tormelin.changdulib.parser.ndb.element;

public abstract class PositionedLayer extends Layer {
	protected short x;
	protected short y;
	
	public PositionedLayer() {}
	
	public short getX() {
		return x;
	}
	
	public short getY() {
		return y;
	}
	
	@Override
	public String toString() {
		return super.toString()+"[x="+x+", y="+y+"]";
	}
}
