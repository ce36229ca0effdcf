/*
 * Single-method callback that receives a UserSession2 through onResult.
 */
package com.tormelin.zone.sessionmanage;

public interface ResultCallback {
   void onResult(UserSession2 user);
}
