/*
 * Checks which permissions in PERMISSIONS are not yet granted and asks for only those in a single
 * request.
 */
package org.lornemex.violintuner;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission control
 */

public class PermissionRequest {

    /**
     * Passed with the request, so the activity can match the user's answer when it arrives in its
     * permission-result callback.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

    /**
     * Returns true only when every listed permission is already granted. False means a request was
     * just shown, and its answer comes later, not from this call.
     */
    public static boolean checkPermissions(Activity activity) {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String p : PERMISSIONS) {
            result = ContextCompat.checkSelfPermission(activity, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
