/*
 * Walks the main screen's tabs after a stub login and checks that exactly one page fills the
 * content area each time. Tab taps go through tap, which idles the looper so fragment transactions
 * commit. shown scans the fragment manager for the single visible page in the content container.
 * Keeping the first physical page shows that switching tabs hides and shows pages rather than
 * rebuilding them.
 */
package cc.dranevan.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cc.dranevan.lpty.R;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragment;
import cc.dranevan.ui.fragment.main.HomeworkFragment;
import cc.dranevan.ui.fragment.main.MineFragment;
import cc.dranevan.ui.fragment.main.PhysicalFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void tabsShowOnePageEachAndTheHomeworkTabSwitchesBetweenItsTwoPages() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Logging in before the activity is built lets the main screen start with a session.
        stub.login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so the last step can prove the same instance returns.
        Fragment physical = shown(main, PhysicalFragment.class);
        assertTrue(main.findViewById(R.id.lp10_tab_physical_text).isSelected());

        tap(main, R.id.lp10_tab_homework);
        shown(main, HomeworkFragment.class);
        assertTrue(physical.isHidden());
        assertTrue(main.findViewById(R.id.lp10_tab_homework_text).isSelected());
        assertFalse(main.findViewById(R.id.lp10_tab_physical_text).isSelected());

        // A second tap on the already selected homework tab swaps it to its other page.
        tap(main, R.id.lp10_tab_homework);
        shown(main, EasyHomeWorkFragment.class);

        tap(main, R.id.lp10_tab_mine);
        shown(main, MineFragment.class);

        tap(main, R.id.lp10_tab_physical);
        // assertSame shows the page was only hidden, not replaced.
        assertSame(physical, shown(main, PhysicalFragment.class));
    }

    private static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Idling runs the queued fragment transaction, so the page state is final before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The one page shown in the content area, of the given type. */
    private static Fragment shown(MainActivity main, Class<?> type) {
        // A page counts when it sits in the content container and is not hidden. A second such
        // page fails at once, and finding none fails the type check, because isInstance(null) is
        // false.
        FragmentManager manager = main.getSupportFragmentManager();
        Fragment shown = null;
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == R.id.lp10_main_content && !fragment.isHidden()) {
                assertTrue("two pages shown", shown == null);
                shown = fragment;
            }
        }
        assertTrue(type.isInstance(shown));
        return shown;
    }
}
