/*
 * Abstract reply base that adds an action ID, an application ID and a next-update interval.
 * Subclasses fill these while parsing. toString prints the three values and ends with a newline.
 */
package com.tormelin.netprotocol;

public abstract class SuperByteNdData extends BaseNdData {

	private static final long serialVersionUID = 1L;
	
	/** actionId*/
	public String actionID;
	
	/** applicationId*/
	public String applicationID;
	
	/** 下次更新的时长*/
	public int nextUpdateTimeSpan;
	
	public SuperByteNdData() {
		
	}
	
	public SuperByteNdData(byte[] resultArray) {
		super(resultArray);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("actionId: ").append(actionID).append(", ");
		buffer.append("applicationId: ").append(applicationID).append(", ");
		buffer.append("nextUpdateTimeSpan: ").append(nextUpdateTimeSpan);
		// The trailing newline lets subclass output be appended on the next line.
		buffer.append("\n");
		return buffer.toString();
	}
	
}
