/*
 * Three short constants with the values 1, 2 and 3.
 */
package pay.request;

public class PayCodes {
	public final static short codeOne = 1;
	public final static short codeTwo = 2;
	public final static short codeThree = 3;
}
