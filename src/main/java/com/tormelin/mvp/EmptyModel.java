/*
 * Model with no state, for presenters that need no data layer.
 */
package com.tormelin.mvp;

public class EmptyModel implements Model {

}
