/*
 * An empty interface with no methods, so implementing it adds no members.
 */
package com.tormelin;

public interface Marker {
}
