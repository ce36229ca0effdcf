/*
 * Short constants for order states: new 0, processing 1, done 2.
 */
package pay.request;

public class PayState {

	public final static short stateNew = 0;
	public final static short stateProcessing = 1;
	public final static short stateDone = 2;
}
