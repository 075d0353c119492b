/*
 * Checks MainActivity's selection mode and uninstall requests against Bravo, Charlie and Echo plus
 * an App Manager entry that the test does not install, which puts App Manager, Bravo, Charlie and
 * Echo at positions 0 to 3. The row numbers below rely on those positions. Each test starts a new
 * activity and waits for its list. Uninstall requests are read back in the order they were started
 * and are answered by hand, and the "Done" dialog is read through its text views.
 */
package dalronex.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.detail.model.AppInfo;
import dalronex.appmanager.activities.MainActivity;

/** Jobs 7 (Uninstall), 8 and 9: selection mode, uninstalls and the "Done" dialog. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void installAndStart() throws Exception {
        SampleApps.install("com.example.bravo", "Bravo", 1000, 100, 0);
        SampleApps.install("com.example.charlie", "Charlie", 2000, 200, 0);
        SampleApps.install("com.example.echo", "Echo", 3000, 300, 0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        SampleApps.awaitList(activity);
    }

    /**
     * The first ActionBarContextView under the window is the selection-mode bar, and its title
     * shows how many apps are selected.
     */
    private ActionBarContextView modeBar() {
        return SampleApps.find(activity.getWindow().getDecorView(), ActionBarContextView.class, new ArrayList<>())
                .get(0);
    }

    private void modeItem(int id) {
        // Runs the item with this id from the mode bar's menu, as a tap on it would.
        SampleApps.find(modeBar(), ActionMenuView.class, new ArrayList<>()).get(0).getMenu().performIdentifierAction(id, 0);
    }

    private List<String> selected() {
        List<String> names = new ArrayList<>();
        // selectedApps is read in its own order, which the tests show to be the order of
        // selection, not of the list.
        for (AppInfo app : SampleApps.adapter(activity).selectedApps) {
            names.add(app.appName);
        }
        return names;
    }

    /** The package that the system was last asked to uninstall. */
    private ShadowActivity.IntentForResult asked(String packageName) {
        // Each call takes the next started request, so successive calls check the order of the
        // requests. With none left the result is null and the next line throws.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("package:" + packageName, asked.intent.getDataString());
        return asked;
    }

    private void answer(ShadowActivity.IntentForResult asked, int result) {
        // The same request can be answered more than once, as the first test does to try three
        // result codes.
        shadowOf(activity).receiveResult(asked.intent, result, null);
    }

    /** The texts of the "Done" dialog: title, message and button. */
    private List<String> doneDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        // Texts come in tree order, which the tests rely on: title, message, then button.
        for (TextView view : SampleApps.find(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private void pressOkay() {
        // Index 2 is the button, since Button is a TextView and comes third in tree order.
        SampleApps.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, new ArrayList<>())
                .get(2).performClick();
    }

    @Test
    public void rowMenuUninstallAsksOnceAndReportsTheResult() throws Exception {
        SampleApps.row(activity, 1).findViewById(R.id.btnMenu).performClick();
        SampleApps.clickPopupItem(R.id.action_uninstall_app);
        ShadowActivity.IntentForResult asked = asked("com.example.bravo");
        // Neither RESULT_CANCELED nor RESULT_FIRST_USER counts as an uninstall. Only RESULT_OK
        // below brings up the dialog, with a count of 1.
        answer(asked, Activity.RESULT_CANCELED);
        assertNull(ShadowDialog.getLatestDialog());
        answer(asked, Activity.RESULT_FIRST_USER);
        assertEquals("Failed to uninstall :(", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        answer(asked, Activity.RESULT_OK);
        assertEquals(Arrays.asList("Done", "1\nApps(s)\nuninstalled", "Okay"), doneDialog());
        // The result alone does not remove the package from Robolectric's package manager, so it
        // is removed here; the reload after Okay then leaves Bravo out.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.bravo");
        pressOkay();
        SampleApps.awaitList(activity);
        assertEquals(Arrays.asList("App Manager", "Charlie", "Echo"), SampleApps.names(activity));
    }

    @Test
    public void longPressSelectsAndTapsToggleUntilNoneIsLeft() {
        // A long press starts selection mode with Bravo selected and paints its row in
        // colorSelected.
        SampleApps.row(activity, 1).performLongClick();
        assertEquals("1", modeBar().getTitle().toString());
        int selectedColor = ContextCompat.getColor(activity, R.color.colorSelected);
        assertEquals(selectedColor, ((ColorDrawable) SampleApps.row(activity, 1).getBackground()).getColor());

        SampleApps.row(activity, 3).performClick();
        assertEquals(Arrays.asList("Bravo", "Echo"), selected());
        assertEquals("2", modeBar().getTitle().toString());
        // A second long press on the selected Bravo does not deselect it. Only the tap after it
        // does, and the tap on Echo then empties the selection, so none of these taps starts an
        // activity.
        SampleApps.row(activity, 1).performLongClick();
        SampleApps.row(activity, 1).performClick();
        SampleApps.row(activity, 3).performClick();
        assertEquals(Arrays.asList(), selected());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With nothing selected the mode has ended, so a tap starts an activity again.
        SampleApps.row(activity, 3).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectAllTakesTheShownAppsThenClears() {
        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The query "e" leaves App Manager, Charlie and Echo shown and filters out Bravo, so row 1
        // is Charlie.
        search.setQuery("e", false);
        SampleApps.row(activity, 1).performLongClick();
        modeItem(R.id.action_select_all);
        // Charlie comes first as the long-pressed app, and select all adds the other shown apps in
        // list order.
        assertEquals(Arrays.asList("Charlie", "App Manager", "Echo"), selected());
        assertEquals("3", modeBar().getTitle().toString());

        // Pressed again while all shown apps are selected, select all clears them and the mode
        // ends.
        modeItem(R.id.action_select_all);
        assertEquals(Arrays.asList(), selected());
        SampleApps.row(activity, 1).performClick();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void batchUninstallAsksInTurnCountsAndResets() throws Exception {
        // Selected in the order Echo, Bravo, Charlie. The requests below follow that order, not
        // the list's.
        SampleApps.row(activity, 3).performLongClick();
        SampleApps.row(activity, 1).performClick();
        SampleApps.row(activity, 2).performClick();
        modeItem(R.id.action_uninstall_all);
        assertEquals(Arrays.asList(), selected());
        answer(asked("com.example.echo"), Activity.RESULT_OK);
        answer(asked("com.example.bravo"), Activity.RESULT_CANCELED);
        answer(asked("com.example.charlie"), Activity.RESULT_OK);
        // No request follows the third answer, and the cancelled Bravo is left out of the count of
        // 2.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("2\nApps(s)\nuninstalled", doneDialog().get(1));
        pressOkay();
        // No package was deleted from the package manager, so after the reload row 2 is still
        // Charlie and row 3 is still Echo.
        SampleApps.awaitList(activity);

        SampleApps.row(activity, 2).performLongClick();
        modeItem(R.id.action_uninstall_all);
        answer(asked("com.example.charlie"), Activity.RESULT_OK);
        // The count starts again for each batch. This dialog is then cancelled rather than
        // confirmed, and the next batch shows that cancelling resets the count too.
        assertEquals("1\nApps(s)\nuninstalled", doneDialog().get(1));
        ShadowDialog.getLatestDialog().cancel();

        SampleApps.row(activity, 3).performLongClick();
        modeItem(R.id.action_uninstall_all);
        answer(asked("com.example.echo"), Activity.RESULT_OK);
        assertEquals("1\nApps(s)\nuninstalled", doneDialog().get(1));
    }

    @Test
    public void aBatchWithEveryDialogCancelledLeavesNothingForTheNext() {
        SampleApps.row(activity, 1).performLongClick();
        SampleApps.row(activity, 2).performClick();
        modeItem(R.id.action_uninstall_all);
        answer(asked("com.example.bravo"), Activity.RESULT_CANCELED);
        answer(asked("com.example.charlie"), Activity.RESULT_CANCELED);
        assertNull(ShadowDialog.getLatestDialog());

        SampleApps.row(activity, 3).performLongClick();
        modeItem(R.id.action_uninstall_all);
        answer(asked("com.example.echo"), Activity.RESULT_OK);
        // Only Echo is asked for, so nothing from the cancelled batch is left queued.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void overFiveRemovedReachesTheInterstitial() throws Exception {
        for (String name : new String[]{"Foxtrot", "Golf", "Hotel"}) {
            SampleApps.install("com.example." + name.toLowerCase(), name, 4000, 10, 0);
        }
        // Pausing and resuming makes the activity load the list again, so the three new apps
        // appear.
        controller.pause().resume();
        SampleApps.awaitList(activity);
        SampleApps.row(activity, 1).performLongClick();
        modeItem(R.id.action_select_all);
        modeItem(R.id.action_uninstall_all);
        // Select all after the long press on Bravo gives Bravo first, then the other six in list
        // order. Each request is answered RESULT_OK without checking its package.
        for (String name : Arrays.asList("Bravo", "App Manager", "Charlie", "Echo", "Foxtrot", "Golf", "Hotel")) {
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            answer(asked, Activity.RESULT_OK);
        }
        assertEquals("7\nApps(s)\nuninstalled", doneDialog().get(1));
        pressOkay();
        // After seven uninstalls, pressing Okay tries to show the interstitial. Since isLoaded
        // never turns true here, the activity logs this message with the count 7 instead.
        assertEquals(":/:/ 7 The interstitial wasn't loaded yet.",
                ShadowLog.getLogsForTag("mydalronex.appmanager").get(0).msg);
    }
}
