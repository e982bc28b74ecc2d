// Stands in for com.hjq.permissions.Permission of the outside XXPermissions library (no registry
// serves it): the permission names the app uses.
package com.hjq.permissions;

public final class Permission {
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
}
