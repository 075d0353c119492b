// Stand-in for com.nabinbhandari.android:permissions (not served): told when the permissions are granted.
package com.nabinbhandari.android.permissions;

/**
 * The real handler also has onDenied and onBlocked hooks, which are absent here.
 */
public abstract class PermissionHandler {
    public abstract void onGranted();
}
