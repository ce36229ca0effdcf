package com.tormelin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * This host shows no permission dialog: a request (an app's requestPermissions) is queued among
 * the started activities as a REQUEST_PERMISSIONS intent. Here it is answered with Allow, as the
 * user would: the permissions are granted and the result goes back to the activity that asked.
 */
public class PermissionAnswer {
    /** Answers {@code started}, taken from the started activities, if it is a permission request of {@code asker}; true if it was. */
    public static boolean allow(Activity asker, Intent started) {
        if (started == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
            return false;
        }
        String[] names = started.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(asker.getApplication()).grantPermissions(names);
        shadowOf(asker).receiveResult(started, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length])); // all PERMISSION_GRANTED (0)
        return true;
    }
}
