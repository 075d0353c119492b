/*
 * Robolectric tests of MainActivity's list: which packages it shows, reloading on resume and on
 * pull-to-refresh, case-insensitive search, the six sort orders, the list or grid choice surviving
 * a restart, and the banner. Setup installs four sample packages, one flagged FLAG_SYSTEM, and
 * waits for the first load. The expected orders show that the third install argument sorts as the
 * date and the fourth as the size. Every assertion compares whole name lists, so missing, extra or
 * repeated rows all fail.
 */
package dalronex.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;

import org.jetbrains.anko.AsyncKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

import dalronex.appmanager.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void installAndStart() throws Exception {
        SampleApps.install("com.example.echo", "Echo", 3000, 200, 0);
        SampleApps.install("com.example.bravo", "Bravo", 2000, 100, 0);
        SampleApps.install("com.example.charlie", "Charlie", 1000, 300, 0);
        SampleApps.install("com.example.system", "System", 500, 50, ApplicationInfo.FLAG_SYSTEM);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        SampleApps.awaitList(activity);
    }

    private List<String> sampleNames() {
        List<String> names = SampleApps.names(activity);
        // The list also holds this app itself, whose date and size the tests do not control, so it
        // is dropped before any order check.
        names.remove("App Manager");
        return names;
    }

    private MenuItem toolbarItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void select(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Idling the main looper runs the work the menu action posted before the test looks at its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startListsUserAppsByNameAndReloadsOnResume() throws Exception {
        assertNotNull(toolbarItem(R.id.action_sort));
        // The system-flagged package is absent, and this app's own row sorts first because the
        // starting order is name ascending, the choice the sort test finds checked at first.
        assertEquals(Arrays.asList("App Manager", "Bravo", "Charlie", "Echo"), SampleApps.names(activity));

        SampleApps.install("com.example.foxtrot", "Foxtrot", 4000, 10, 0);
        // Pausing and resuming, with no restart, is enough for Foxtrot, installed after the first
        // load, to appear.
        controller.pause().resume();
        SampleApps.awaitList(activity);
        assertEquals(Arrays.asList("Bravo", "Charlie", "Echo", "Foxtrot"), sampleNames());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        SampleApps.install("com.example.foxtrot", "Foxtrot", 4000, 10, 0);
        // The gesture itself is the library's: the test takes over where its spinner hands on to the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener refresh =
                (SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout));
        refresh.onRefresh();
        // Two refreshes in a row must still end with four rows and no duplicates, which the exact
        // list comparison would catch.
        refresh.onRefresh();
        // doAsync runs one task after another, so once this one has run both loads have too.
        CountDownLatch loaded = new CountDownLatch(1);
        AsyncKt.doAsync(this, task -> {
            loaded.countDown();
            return Unit.INSTANCE;
        });
        loaded.await();
        SampleApps.awaitList(activity);
        assertEquals(Arrays.asList("Bravo", "Charlie", "Echo", "Foxtrot"), sampleNames());
    }

    @Test
    public void searchFiltersByNameIgnoringCase() {
        SearchView search = (SearchView) toolbarItem(R.id.action_search).getActionView();
        // Worked case: AR matches only Charlie, whose lower-case name contains ar and none of the
        // other names does, which shows the match ignores case.
        search.setQuery("AR", false);
        assertEquals(Arrays.asList("Charlie"), SampleApps.names(activity));
        search.setQuery("", false);
        assertEquals(Arrays.asList("App Manager", "Bravo", "Charlie", "Echo"), SampleApps.names(activity));
    }

    @Test
    public void sortSheetSavesEachOrderAndReloadsInIt() throws Exception {
        int[] buttons = {R.id.name_descending, R.id.date_ascending, R.id.date_descending,
                R.id.size_ascending, R.id.size_descending, R.id.name_ascending};
        List<List<String>> orders = Arrays.asList(
                Arrays.asList("Echo", "Charlie", "Bravo"), Arrays.asList("Charlie", "Bravo", "Echo"),
                Arrays.asList("Echo", "Bravo", "Charlie"), Arrays.asList("Bravo", "Echo", "Charlie"),
                Arrays.asList("Charlie", "Echo", "Bravo"), Arrays.asList("Bravo", "Charlie", "Echo"));
        int saved = R.id.name_ascending;
        for (int i = 0; i < buttons.length; i++) {
            select(R.id.action_sort);
            android.app.Dialog sheet = ShadowDialog.getLatestDialog();
            // Each reopened sheet must have the last applied order checked, which is how the test
            // sees that the choice was saved.
            assertTrue(((RadioButton) sheet.findViewById(saved)).isChecked());
            ((RadioButton) sheet.findViewById(buttons[i])).setChecked(true);
            sheet.findViewById(R.id.btnApply).performClick();
            SampleApps.awaitList(activity);
            // Worked case for date_ascending: dates 1000, 2000 and 3000 give Charlie, Bravo, Echo;
            // for size_ascending, sizes 100, 200 and 300 give Bravo, Echo, Charlie.
            assertEquals(orders.get(i), sampleNames());
            saved = buttons[i];
        }
    }

    @Test
    public void listOrGridIsKeptAcrossRestarts() throws Exception {
        // The menu title names the mode a tap switches to, so Grid View means the list is showing
        // rows.
        assertEquals("Grid View", toolbarItem(R.id.action_view_type).getTitle().toString());
        select(R.id.action_view_type);
        RecyclerView list = activity.findViewById(R.id.recyclerView_appList);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals("List View", toolbarItem(R.id.action_view_type).getTitle().toString());
        // findViewById returns null when a view is missing, so this fails unless the grid-cell
        // layout has imgIcon.
        assertEquals(R.id.imgIcon, SampleApps.row(activity, 0).findViewById(R.id.imgIcon).getId());

        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        SampleApps.awaitList(activity);
        list = activity.findViewById(R.id.recyclerView_appList);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        assertEquals("List View", toolbarItem(R.id.action_view_type).getTitle().toString());

        select(R.id.action_view_type);
        // An exact class check, because GridLayoutManager extends LinearLayoutManager and
        // instanceof would pass for a grid too.
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());
    }

    @Test
    public void bannerSitsInItsContainer() {
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}
