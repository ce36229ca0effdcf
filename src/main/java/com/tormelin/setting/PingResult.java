/*
 * Holds one host's ping loss and delay, plus a comparator that ranks results by loss, then delay.
 */
package com.tormelin.setting;

import java.util.Comparator;

public class PingResult {

	public String host;
	public float loss;
	public float delay;
	
	public PingResult(String host, float loss, float delay) {
		this.host = host;
		this.loss = loss;
		this.delay = delay;
	}
	
	@Override
	public String toString() {
		return host+" Loss:"+loss+" Delay:"+delay;
	}
	
	/**
	 * Lower loss ranks first and delay only breaks ties, so loss 0 with delay 80 comes before loss
	 * 0.5 with delay 10; a null sorts after any result.
	 */
	protected static class ResultComparator implements Comparator<PingResult>{

		@Override
		public int compare(PingResult arg0, PingResult arg1) {
			if(arg0 == null){
				return 1;
			}
			
			if(arg1 == null){
				return -1;
			}
			
			int byLoss = Float.compare(arg0.loss, arg1.loss);
			return byLoss != 0 ? byLoss : Float.compare(arg0.delay, arg1.delay);
		}
		
	}
}
