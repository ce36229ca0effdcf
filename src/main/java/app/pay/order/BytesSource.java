/*
 * Declares an object that renders itself to a byte array, as the pay request body does.
 */
package app.pay.order;

public interface BytesSource {
	 byte[] toBytes();
}
