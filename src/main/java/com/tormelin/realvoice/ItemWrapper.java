package com.tormelin.realvoice;

/**
 * One row of the audiobook chapter list: the chapter with its download state (1 not downloaded, 2
 * downloading at progress percent, 3 waiting, 4 stopped, 5 downloaded), the id of its download, and
 * whether it is the selected (current) chapter and is playing.
 */
public abstract class ItemWrapper<T> {
	public T chapter;
	public int state;
	public int progress;
	public String itemId;
	public boolean selected;
	public boolean playing;

	public abstract int getCoinPrice();
}
