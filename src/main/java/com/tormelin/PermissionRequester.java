/*
 * Lets callers ask for runtime permissions without knowing the class that performs the request.
 */
package com.tormelin;

public interface PermissionRequester {

    void requestPermission(String[] permissions, PermissionCallback callback);
}
