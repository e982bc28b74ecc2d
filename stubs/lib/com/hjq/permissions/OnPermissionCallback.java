// Stands in for com.hjq.permissions.OnPermissionCallback of the outside XXPermissions library (no
// registry serves it): the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    // all: every permission asked for is granted.
    void onGranted(List<String> permissions, boolean all);

    // never: at least one was denied with "don't ask again".
    void onDenied(List<String> permissions, boolean never);
}
