/*
 * Sets up apps in Robolectric's package manager and reads the main screen's app list back for the
 * tests. install writes a temporary APK of a chosen size and registers a PackageInfo that points
 * at it, while addLauncher and addBrowser both go through addActivity to register an activity with
 * its intent filter. awaitList has to run after the activity starts and before adapter, names or
 * row read anything, because the list counts as loaded only once the refresh spinner stops. find
 * walks a view tree depth-first and serves clickPopupItem as well as the tests' lookups.
 */
package dalronex.appmanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.detail.adapter.ItemAdapter;
import app.detail.model.AppInfo;

/** Test help: installs apps into Robolectric's package manager and reads the main screen back. */
public final class SampleApps {

    private SampleApps() {
    }

    /** Installs an app with a real APK file of the given size. */
    public static File install(String packageName, String label, long installTime, int size, int flags)
            throws IOException {
        File apk = File.createTempFile(packageName, ".apk");
        // Removed only when the JVM exits, so every test's files stay until the whole run ends.
        apk.deleteOnExit();
        // The file is exactly size bytes long, and size 0 gives an empty file. Each byte is i * 31
        // plus the package name's length, cut to 8 bits: for a 17-character name, byte 9 is 279 +
        // 17 = 296, stored as 40.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + packageName.length());
        }
        Files.write(apk.toPath(), bytes);
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        app.sourceDir = app.publicSourceDir = apk.getPath();
        // Stored as given; every caller shown passes 0, so no flag such as FLAG_SYSTEM is set.
        app.flags = flags;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        info.firstInstallTime = installTime;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Gives the package a launcher activity. */
    public static void addLauncher(String packageName) throws Exception {
        // The activity is named after the package, e.g. com.example.bravo.Main, and its filter has
        // no data scheme.
        addActivity(new ComponentName(packageName, packageName + ".Main"), Intent.ACTION_MAIN,
                Intent.CATEGORY_LAUNCHER, null);
    }

    /** Installs a browser that opens https links, so that starting one does not fail when activities are checked. */
    public static void addBrowser() throws Exception {
        addActivity(new ComponentName("org.example.browser", "org.example.browser.Browser"), Intent.ACTION_VIEW,
                Intent.CATEGORY_DEFAULT, "https");
    }

    private static void addActivity(ComponentName component, String action, String category, String scheme)
            throws Exception {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registered before its filter, since addIntentFilterForActivity needs the activity to
        // exist and declares NameNotFoundException otherwise, which is why these methods throw
        // Exception.
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Runs the main looper until the list has loaded in the background and been handed to the adapter. */
    public static void awaitList(Activity activity) throws InterruptedException {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        // Each round runs the main looper's pending tasks, such as work posted from a background
        // thread, then sleeps 10 ms so that work can go on; 500 rounds allow about 5 seconds
        // before failing. A spinner that is already off returns after one round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!refresh.isRefreshing()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the app list did not load");
    }

    public static ItemAdapter adapter(Activity activity) {
        // The cast fails if the list's adapter is not an ItemAdapter.
        return (ItemAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView_appList)).getAdapter();
    }

    /** The names of the apps that the list holds, in its order. */
    public static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : adapter(activity).appsList) {
            names.add(app.appName);
        }
        return names;
    }

    /** The row or cell that shows the app at position, as the RecyclerView laid it out. */
    public static View row(Activity activity, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView_appList);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so an
        // off-screen or out-of-range position ends in a NullPointerException here; the idle above
        // runs pending layout first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks the item with the given id in the popup menu that is showing. */
    public static void clickPopupItem(int itemId) {
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Takes the first ListView in the popup. The click passes a null view and the item's id as
        // its id.
        ListView items = find(popup, ListView.class, new ArrayList<>()).get(0);
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, itemId);
                return;
            }
        }
        throw new AssertionError("no such popup item");
    }

    /** Every view of the given type in the tree under view, in tree order. */
    public static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        // Pre-order, so a matching parent goes in before its children. Results collect in the list
        // passed in, which is also returned, so callers pass a new list.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

}
