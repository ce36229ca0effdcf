/*
 * Declares a pay source with a value sent in the request body and a name used in the signed
 * payload.
 */
package app.pay.order;

public interface PaySource {
	public abstract String getValue();
	public abstract String getName();
	public abstract String toString();
}
