/*
 * Receives the outcome of a permission request, with the permissions that were asked for.
 */
package com.tormelin;

public interface PermissionCallback {
    void onPermissionGranted(String[] permissions);

    void onPermissionDenied(String[] permissions);
}
