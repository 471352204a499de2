/*
 * Checks that a height typed on the BMI history screen's keypad is sent to the stub server, added
 * to the height chart and picked up by the body page. The body page lives on a main screen that
 * stays alive alongside the history screen. The main screen is built and waited on first, so its
 * later reload shows as a change from its first values.
 */
package cc.dranevan.ui.fragment.physical.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.HealthRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;
import cc.dranevan.ui.activity.MainActivity;
import cc.dranevan.widget.linechart.ChartView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhysicalHistoryFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private static String text(FragmentActivity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    @Test
    public void aSubmittedHeightJoinsTheChartsAndTheBodyPage() {
        StubState.Account parent = stub.login();
        parent.children.clear();
        parent.children.add("101");
        parent.defaultStudentId = "101";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        stub.waitFor(() -> text(main, R.id.height_tv).equals("132.0"));

        CommActivity.openBmiHistory(RuntimeEnvironment.getApplication(), "101");
        FragmentActivity history = Robolectric.buildActivity(CommActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The chart is the first child of the height container, and its count is the number of
        // plotted records; 2 comes from the seeded history.
        ChartView heights = (ChartView) ((ViewGroup) history.findViewById(R.id.chartview_height)).getChildAt(0);
        stub.waitFor(() -> heights.getCount() == 2);

        history.findViewById(R.id.physical_submit_height).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View keypad = ((DialogFragment) history.getSupportFragmentManager()
                .findFragmentByTag("KeyBoardPhysicalDialogheight")).getDialog().getWindow().getDecorView();
        // Keys 1, 4 and 0 type 140, then submit sends it.
        for (int key : new int[]{R.id.keybord_1, R.id.keybord_4, R.id.keybord_0, R.id.keybord_submit}) {
            keypad.findViewById(key).performClick();
        }
        stub.waitFor(() -> heights.getCount() == 3);
        // This is the stub's live record list for child 101, so the new record is its last entry;
        // item_id 2 is the height item.
        List<HealthRoutes.Record> records = stub.state().area(HealthRoutes.HealthState.class).records("101");
        HealthRoutes.Record added = records.get(records.size() - 1);
        assertEquals("2", added.item_id);
        assertEquals("140", added.record);
        // The body page reloads too (PhysicalDataChangedEvent).
        stub.waitFor(() -> text(main, R.id.height_tv).equals("140"));
        // With the same 28.5 weight, 28.5 / (1.40 × 1.40) ≈ 14.54, shown as 14.5.
        assertEquals("BMI 14.5", text(main, R.id.top_bmi_tv));
    }
}
