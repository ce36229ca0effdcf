/*
 * Abstract base for archive readers: stores the archive path and a mode flag that starts as
 * TYPE_ZIP, declares listing and extraction for subclasses, and returns null from getEntryNames
 * unless overridden.
 */
package com.tormelin.browser.compressfile;

import java.util.ArrayList;

public abstract class CompressFile
{
	protected int mode = CompressFile.TYPE_ZIP;
	
	public static final int TYPE_RAR = 1;
	public static final int TYPE_ZIP = 2;
	
	public CompressFile(String path)
	{
		this.path = path;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	protected String path = null;
	public abstract ArrayList<String> getReadableFiles();

	public abstract ArrayList<String> getImageFiles();
	public abstract String extractFile2(String fileName,boolean isOverWrite);
	
	public ArrayList<String> getEntryNames(){
		return null;
	}
}
