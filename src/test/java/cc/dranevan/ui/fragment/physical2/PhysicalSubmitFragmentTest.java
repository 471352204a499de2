/*
 * Fills the submit-to-school form through keypad dialogs and per-row taps, and checks what reaches
 * the stub server's record list for child 101. The form has one row per measured item plus a
 * footer row with the submit button. Setup stores how many records were seeded, so each test
 * compares the list size after submitting: six more on success, none on refusal. A successful
 * submit finishes the screen and queues a finish screen, which is built from that intent to check
 * what it shows.
 */
package cc.dranevan.ui.fragment.physical2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.HealthRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhysicalSubmitFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private FragmentActivity activity;
    private RecyclerView list;
    private List<HealthRoutes.Record> records;
    private int seeded;

    @Before
    public void openSubmitScreen() {
        StubState.Account parent = stub.login();
        parent.children.clear();
        parent.children.add("101");
        parent.defaultStudentId = "101";
        // A live view into the stub state, so records the submit adds show up here without another
        // lookup.
        records = stub.state().area(HealthRoutes.HealthState.class).records("101");
        seeded = records.size();
        CommActivity.openSubmitToSchool(RuntimeEnvironment.getApplication(), "101", "提交截止日期: 2027-06-30");
        activity = Robolectric.buildActivity(CommActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.base_recycler_view);
        // Six item rows and one footer; the deadline text passed to openSubmitToSchool comes back
        // in lp10_info with extra text in front.
        stub.waitFor(() -> list.getAdapter().getItemCount() == 6 + 1);
        assertEquals("数据提交截止日期: 2027-06-30", ((TextView) activity.findViewById(R.id.lp10_info)).getText().toString());
    }

    private View row(int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an input of a row and types on the keypad that opens; returns the keypad. */
    private DialogFragment type(int position, int input, String tag, int... keys) {
        // The keypad is a dialog fragment whose tag names the input that opened it; its keys live
        // in the dialog's own window, not the activity's, hence the decor view lookup.
        row(position).findViewById(input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment keypad = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        View view = keypad.getDialog().getWindow().getDecorView();
        for (int key : keys) {
            view.findViewById(key).performClick();
        }
        // Submit follows the keys, and the looper is drained so the keypad's response has run
        // before it is returned.
        view.findViewById(R.id.keybord_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return keypad;
    }

    @Test
    public void everyRowFilledIsSentAndTheFinishScreenShowsIt() {
        // rows: 2 height, 7 weight, 14 vision, 23 blood pressure, 6 vital capacity, 8 rope skipping
        type(0, R.id.lp10_right_input, "KeyBoardPhysicalDialogRight", R.id.keybord_1, R.id.keybord_3, R.id.keybord_5);
        type(3, R.id.lp10_left_input, "KeyBoardPhysicalDialogleft", R.id.keybord_1, R.id.keybord_2, R.id.keybord_0);
        type(3, R.id.lp10_right_input, "KeyBoardPhysicalDialogRight", R.id.keybord_8, R.id.keybord_0);
        // Rows 1, 2, 4 and 5 are filled by tapping lp10_new_score_click instead of typing, after
        // which row 2's lp10_new_score_view is expected hidden.
        for (int position : new int[]{1, 2, 4, 5}) {
            row(position).findViewById(R.id.lp10_new_score_click).performClick();
        }
        assertEquals(View.GONE, row(2).findViewById(R.id.lp10_new_score_view).getVisibility());
        row(6).findViewById(R.id.physical_submit).performClick();
        stub.waitFor(() -> activity.isFinishing());
        // One new record per row, appended in row order: seeded is height, seeded + 2 vision,
        // seeded + 3 blood pressure.
        assertEquals(seeded + 6, records.size());

        assertEquals("135", records.get(seeded).record);
        assertEquals("4.9,5.0", records.get(seeded + 2).record);
        // Two-value rows are joined with a comma: keys 1, 2, 0 on the left and 8, 0 on the right
        // of row 3 give 120,80.
        assertEquals("120,80", records.get(seeded + 3).record);
        Intent finish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FragmentActivity done = Robolectric.buildActivity(CommActivity.class, finish).setup().get();
        RecyclerView sent = done.findViewById(R.id.base_recycler_view);
        sent.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 + 3 skips the header to the fourth item, blood pressure, whose two values are
        // shown in separate fields.
        View pressure = sent.findViewHolderForAdapterPosition(1 + 3).itemView;
        assertEquals("120", ((TextView) pressure.findViewById(R.id.left)).getText().toString());
        assertEquals("80", ((TextView) pressure.findViewById(R.id.right)).getText().toString());
    }

    @Test
    public void aValueOutOfRangeOrAMissingRowIsRefusedAndNothingIsSent() {
        DialogFragment keypad = type(0, R.id.lp10_right_input, "KeyBoardPhysicalDialogRight",
                R.id.keybord_3, R.id.keybord_0, R.id.keybord_0);
        // A typed 300 is refused with a range toast, and the keypad stays open since its dialog is
        // still present.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("身高在60"));
        assertNotNull(keypad.getDialog());
        keypad.dismiss();

        // Row 5, rope skipping, is left unfilled, so the submit is refused with a toast and
        // nothing is sent.
        for (int position : new int[]{0, 1, 2, 3, 4}) {
            row(position).findViewById(R.id.lp10_new_score_click).performClick();
        }
        row(6).findViewById(R.id.physical_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入一分钟跳绳记录", ShadowToast.getTextOfLatestToast());
        assertEquals(seeded, records.size());
        // The screen stays open so the missing row can still be filled.
        assertTrue(!activity.isFinishing());
    }
}
