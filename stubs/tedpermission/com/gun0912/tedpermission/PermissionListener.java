// Replaces com.gun0912.tedpermission.PermissionListener (TedPermission 1.x API), which no
// registry here serves: the answer TedPermission.check() reports.
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
