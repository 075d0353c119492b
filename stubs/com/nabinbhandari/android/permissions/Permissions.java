// Stand-in for com.nabinbhandari.android:permissions (not served). check() calls onGranted() when every
// permission is granted; otherwise it asks the system through the activity and calls onGranted() once
// the user grants them all. A refusal calls nothing. The rationale and the dialog titles are kept but
// not shown.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.util.concurrent.atomic.AtomicInteger;

public final class Permissions {
    private static final AtomicInteger requests = new AtomicInteger();

    private Permissions() {
    }

    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        // Any Context other than a ComponentActivity throws here, whereas the real check accepts
        // any Context.
        ComponentActivity activity = (ComponentActivity) context;
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        // The contract answers at once, without asking, when every permission is already granted.
        launcher[0] = activity.getActivityResultRegistry().register(
                "permissions#" + requests.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                granted -> {
                    launcher[0].unregister();
                    // An empty permission list never calls onGranted, unlike the real check.
                    if (!granted.isEmpty() && !granted.containsValue(false)) {
                        handler.onGranted();
                    }
                });
        launcher[0].launch(permissions);
    }

    public static final class Options {
        String rationaleDialogTitle;
        String settingsDialogTitle;

        public Options setRationaleDialogTitle(String title) {
            rationaleDialogTitle = title;
            return this;
        }

        public Options setSettingsDialogTitle(String title) {
            settingsDialogTitle = title;
            return this;
        }
    }
}
