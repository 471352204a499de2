/*
 * Drives the main screen for a parent whose only bound child is 101. It checks that the child's
 * name appears, that push tags follow that child and that the body page loads its BMI. It then
 * looks inside the child fragment manager of the tab tagged main=0, where pages are tagged
 * physical=0, physical=1 and so on. There it checks that tapping the report entry shows page 2 and
 * hides page 0, and that the child switcher is asked for with the current student id.
 */
package cc.dranevan.ui.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.MainActivity;

import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhysicalFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void showsTheChildSetsPushTagsSwitchesPagesAndOpensTheSwitcher() {
        StubState.Account parent = stub.login();
        // Clearing before adding makes 101 the only child, whatever the login seeded, so the
        // screen cannot load any other.
        parent.children.clear();
        parent.children.add("101");
        parent.defaultStudentId = "101";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView name = activity.findViewById(R.id.lp10_student_name);
        stub.waitFor(() -> "张小明".contentEquals(name.getText()));
        // Compared as sets, so the order in which the tags were added does not matter.
        assertEquals(new HashSet<>(Arrays.asList("class_11", "school_1")),
                PushAgent.getInstance(activity).getTagManager().getTags());
        // The body page, created before the child was known, loads once the host has the id.
        stub.waitFor(() -> activity.findViewById(R.id.top_bmi_tv) != null
                && "BMI 16.4".contentEquals(((TextView) activity.findViewById(R.id.top_bmi_tv)).getText()));

        activity.findViewById(R.id.lp10_physical_report).performClick();
        // Runs whatever the tap posted to the main looper, so the page switch has happened before
        // the fragments are inspected.
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager pages = activity.getSupportFragmentManager().findFragmentByTag("main=0")
                .getChildFragmentManager();
        Fragment report = pages.findFragmentByTag("physical=2");
        assertTrue(report.isAdded() && !report.isHidden());
        assertTrue(pages.findFragmentByTag("physical=0").isHidden());
        assertTrue(activity.findViewById(R.id.lp10_physical_report_text).isSelected());

        activity.findViewById(R.id.lp10_select_children).performClick();
        // Robolectric only queues the intent; the switcher itself is never created here, just its
        // intent checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getAction().endsWith("SelectChildrenFrament"));
        assertEquals("101", next.getStringExtra("STUDENT_ID"));
    }
}
