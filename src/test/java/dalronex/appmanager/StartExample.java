/*
 * Installs three apps with set install times (milliseconds since the epoch) and APK sizes, starts
 * MainActivity as a launch would, waits for its list and prints each row's name in list order. It
 * asserts nothing, so it fails only if loading times out or a row cannot be laid out.
 */
package dalronex.appmanager;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalronex.appmanager.activities.MainActivity;

/** The README's start: three sample apps on the host, then MainActivity as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        SampleApps.install("org.example.notes", "Notes", 1_700_000_000_000L, 48_000, 0);
        SampleApps.install("org.example.camera", "Camera", 1_600_000_000_000L, 96_000, 0);
        SampleApps.install("org.example.weather", "Weather", 1_650_000_000_000L, 12_000, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SampleApps.awaitList(activity);

        int count = SampleApps.adapter(activity).getItemCount();
        for (int i = 0; i < count; i++) {
            TextView name = SampleApps.row(activity, i).findViewById(R.id.txtName);
            System.out.println(name.getText());
        }
    }
}
