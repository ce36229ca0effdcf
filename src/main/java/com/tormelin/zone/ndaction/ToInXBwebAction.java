/*
 * Reuses all of ToInwebAction's handling under the action name "toinxbweb".
 */
package com.tormelin.zone.ndaction;

public class ToInXBwebAction extends ToInwebAction {

    @Override
    public String getActionName() {
        return "toinxbweb";
    }
}
