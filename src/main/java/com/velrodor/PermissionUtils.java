/*
 * Reports whether READ_PHONE_STATE is currently granted to the app; it only checks and never
 * requests the permission.
 */
package com.velrodor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {


    public static boolean hasPhonePermission(Context context){
        boolean granted = true;
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            granted = false;

        }
        return granted;
    }
}
