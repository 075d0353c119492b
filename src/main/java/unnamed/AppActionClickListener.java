/*
 * Handles the two action buttons on an app's detail screen. The id given at construction picks
 * whether a click launches the package named by DetailActivity.mPackageName or asks the system to
 * uninstall it. Both paths cast the owner to DetailActivity, so the owner must be one.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import dalronex.appmanager.activities.DetailActivity;

public final class AppActionClickListener implements View.OnClickListener {
    // 0 launches the app, 1 asks to uninstall it
    public final int id;
    public final Object owner;

    @Override
    public final void onClick(View view) {

        switch(id){

            case 0:DetailActivity activity = (DetailActivity) owner;

                String packageName = activity.mPackageName;
                // mPackageName must be set before any click, or the Kotlin runtime throws
                // UninitializedPropertyAccessException here.
                if (packageName == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mPackageName");
                    throw null;
                }
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity, so a toast replaces the start call.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "Unable to launch App", Toast.LENGTH_SHORT).show();
                }

                return;

            case 1: DetailActivity detailActivity = (DetailActivity) owner;
                String targetPackage = detailActivity.mPackageName;
                if (targetPackage == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("mPackageName");
                        throw null;
                }
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                // The uninstall intent needs the target as a package URI, e.g.
                // "package:com.example.app".
                uninstallIntent.setData(Uri.parse("package:" + targetPackage));
                uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                // Starting for a result, together with EXTRA_RETURN_RESULT, returns the
                // uninstaller's outcome to the activity's onActivityResult with request code 123.
                detailActivity.startActivityForResult(uninstallIntent, 123);
                return;
            default:
                // Any other id throws a NullPointerException.
                throw null;
        }
    }

    public AppActionClickListener(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }
}
