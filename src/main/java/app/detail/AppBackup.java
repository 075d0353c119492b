/*
 * Copies an installed package's APK, found through the PackageManager, into a fixed backup folder
 * on external storage and reports every outcome with a toast. Each failure path toasts and returns
 * before the next step, so a missing package or APK never creates the folder.
 */
package app.detail;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import dalronex.appmanager.R;

/** Copies an installed app's APK into a backup folder on external storage. */
public final class AppBackup {

    private AppBackup() {
    }

    /** Writes <external storage>/<app name>/Backup/<packageName>.apk and toasts where it went, or why not. */
    public static void backupApp(String packageName, Activity activity) {
        File apk;
        try {
            apk = new File(activity.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, R.string.app_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Catches a package that is still installed but whose APK file is gone, which the tests
        // set up by deleting one.
        if (!apk.isFile()) {
            Toast.makeText(activity, R.string.apk_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        File folder = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.app_name) + "/Backup");
        File backup = new File(folder, packageName + ".apk");
        try {
            Files.createDirectories(folder.toPath());
            // REPLACE_EXISTING lets a repeat backup overwrite the earlier copy instead of failing
            // with FileAlreadyExistsException.
            Files.copy(apk.toPath(), backup.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Folder creation and the copy share this one failure toast.
            Toast.makeText(activity, R.string.backup_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.backup_done, backup.getPath()), Toast.LENGTH_LONG).show();
    }
}
