/*
 * Robolectric tests that drive MainActivity's rows and toolbar and DetailActivity's buttons, then
 * check the intents they start, the toasts they show and the backup file they write. Setup
 * installs two sample packages. Only Bravo is passed to addLauncher and keeps its APK, while
 * Charlie loses its APK file straight after install, so Charlie covers every not-found path. Each
 * check takes the next started activity from the Robolectric shadow, so a test reads intents in
 * the order its actions fire them.
 */
package dalronex.appmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import dalronex.appmanager.activities.DetailActivity;
import dalronex.appmanager.activities.MainActivity;

/** Jobs 6, 7 and 10: the details screen, the row menu and the toolbar's links, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppActionsTest {

    private static final String BRAVO = "com.example.bravo";
    private static final String CHARLIE = "com.example.charlie";

    private MainActivity activity;
    private File bravoApk;

    @Before
    public void installAndStart() throws Exception {
        bravoApk = SampleApps.install(BRAVO, "Bravo", 1000, 700, 0);
        // Deleting the returned file leaves Charlie installed but with no APK on disk, the state
        // behind the "APK file not found" toasts below.
        SampleApps.install(CHARLIE, "Charlie", 2000, 300, 0).delete();
        SampleApps.addLauncher(BRAVO);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleApps.awaitList(activity);
    }

    /** Opens the row menu of the app at position (App Manager 0, Bravo 1, Charlie 2) and picks an item. */
    private Intent rowMenu(int position, int itemId) {
        SampleApps.row(activity, position).findViewById(R.id.btnMenu).performClick();
        SampleApps.clickPopupItem(itemId);
        // Returns null when the picked item started nothing, which the Charlie cases assert.
        return shadowOf(activity).getNextStartedActivity();
    }

    private File backup(String packageName) {
        // Spells out the path AppBackup builds from the app_name string, so it assumes what that
        // string reads.
        return new File(Environment.getExternalStorageDirectory(), "App Manager/Backup/" + packageName + ".apk");
    }

    @Test
    public void tapOpensDetailsWhereLaunchAndUninstallWork() {
        SampleApps.row(activity, 1).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, details).setup().get();
        assertEquals("Bravo", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        assertEquals(BRAVO, ((TextView) detail.findViewById(R.id.txtPackage)).getText().toString());

        detail.findViewById(R.id.btnLaunch).performClick();
        assertEquals(BRAVO + ".Main", shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btnUninstall).performClick();
        ShadowActivity.IntentForResult uninstall = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.intent.getAction());
        assertEquals("package:" + BRAVO, uninstall.intent.getDataString());
        // Must equal the code DetailActivity.onActivityResult checks, or neither result below
        // would be handled.
        assertEquals(123, uninstall.requestCode);
        // The failure result comes first because once RESULT_OK has made the activity finish,
        // isFinishing cannot go back to false.
        shadowOf(detail).receiveResult(uninstall.intent, Activity.RESULT_FIRST_USER, null);
        assertEquals("Failed to uninstall :(", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        shadowOf(detail).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailsLaunchWithoutLauncherToastsAndAGoneAppCloses() {
        Intent charlie = new Intent(activity, DetailActivity.class).putExtra("packageName", CHARLIE);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, charlie).setup().get();
        detail.findViewById(R.id.btnLaunch).performClick();
        // Charlie was never passed to addLauncher, so nothing can launch it and no intent is
        // started.
        assertEquals("Unable to launch App", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        Intent gone = new Intent(activity, DetailActivity.class).putExtra("packageName", "com.example.gone");
        // A package name that was never installed makes DetailActivity finish during setup.
        assertTrue(Robolectric.buildActivity(DetailActivity.class, gone).setup().get().isFinishing());
    }

    @Test
    public void rowMenuLaunchesOpensInfoAndShares() throws Exception {
        assertEquals(BRAVO + ".Main", rowMenu(1, R.id.action_launch_app).getComponent().getClassName());
        assertEquals(null, rowMenu(2, R.id.action_launch_app));
        assertEquals("Unable to launch App", ShadowToast.getTextOfLatestToast());

        Intent info = rowMenu(1, R.id.action_details_app);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + BRAVO, info.getDataString());

        Intent apk = rowMenu(1, R.id.action_share_app);
        assertEquals(Intent.ACTION_SEND, apk.getAction());
        Uri stream = apk.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((apk.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // A content URI with the read-grant flag is what lets the receiving app open the APK;
        // reading it back through the content resolver proves it serves Bravo's bytes.
        assertArrayEquals(Files.readAllBytes(bravoApk.toPath()),
                activity.getContentResolver().openInputStream(stream).readAllBytes());
        assertEquals(null, rowMenu(2, R.id.action_share_app));
        assertEquals("APK file not found", ShadowToast.getTextOfLatestToast());

        Intent link = rowMenu(1, R.id.action_share_app_link);
        assertEquals("App : Bravo\nLink : https://play.google.com/store/apps/details?id=" + BRAVO,
                link.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() throws Exception {
        // Without checkActivities, Robolectric records any started intent, so the market link goes
        // out unchanged.
        assertEquals("market://details?id=" + BRAVO, rowMenu(1, R.id.action_open_in_playstore_app).getDataString());

        SampleApps.addBrowser();
        // With checkActivities(true), an intent that no activity resolves throws
        // ActivityNotFoundException, so the market link fails and the web link, handled by the
        // added browser, is started instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("https://play.google.com/store/apps/details?id=" + BRAVO,
                rowMenu(1, R.id.action_open_in_playstore_app).getDataString());
    }

    @Test
    public void backupCopiesTheApkWhenStorageMayBeWritten() throws Exception {
        // Granting up front means no permission request is made and the backup runs straight from
        // the menu pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        rowMenu(1, R.id.action_backup_app);
        assertArrayEquals(Files.readAllBytes(bravoApk.toPath()), Files.readAllBytes(backup(BRAVO).toPath()));
        assertEquals("Backed up to " + backup(BRAVO).getPath(), ShadowToast.getTextOfLatestToast());

        rowMenu(2, R.id.action_backup_app);
        assertEquals("APK file not found", ShadowToast.getTextOfLatestToast());
        // The isFile check in AppBackup returns before the folder or the file is made.
        assertFalse(backup(CHARLIE).exists());
    }

    /** Answers the system's permission dialog the way the system does, through the activity's result. */
    private void answerStoragePermission(int result) {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, names);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The grant is applied before the result is delivered, so a permission check made
            // while handling that result sees the new state.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void backupAsksForStoragePermissionAndRunsOnlyOnceGranted() {
        rowMenu(1, R.id.action_backup_app);
        answerStoragePermission(PackageManager.PERMISSION_DENIED);
        assertFalse(backup(BRAVO).exists());

        // Picking backup again after a denial must ask again, since answerStoragePermission
        // asserts a fresh request.
        rowMenu(1, R.id.action_backup_app);
        answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(backup(BRAVO).exists());
    }

    @Test
    public void toolbarLinksOpenTheStoreMailAndShare() throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The rate link goes out as a market link because no activity check is switched on yet.
        toolbar.getMenu().performIdentifierAction(R.id.action_rate_us, 0);
        assertEquals("market://details?id=dalronex.appmanager",
                shadowOf(activity).getNextStartedActivity().getDataString());

        toolbar.getMenu().performIdentifierAction(R.id.action_feedback, 0);
        // Feedback and share wrap their intent in another one, so the real intent is read from the
        // started one's EXTRA_INTENT.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("App Manager Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=dalronex.appmanager"));

        SampleApps.addBrowser();
        // As in the store-link test, checkActivities(true) makes the market link fail, so the web
        // search link is the one started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        toolbar.getMenu().performIdentifierAction(R.id.action_more_apps, 0);
        assertEquals("https://play.google.com/store/search?q=pub:Example+Developer",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
