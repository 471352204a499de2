/*
 * Tests the easy-homework finish page, EasyWorkDoActivity, opened from the first row's finish
 * button on the easy list. submit picks two options, presses submit and confirms in the
 * "showSubmitAlert" dialog. The result is then checked against the AssignmentState on the stub
 * server. The cases cover a stored finish that changes the row's button, a rotation leaving a
 * single fragment, and a submit the server refuses because the item is already finished.
 */
package cc.dranevan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import cc.dranevan.lpty.R;
import cc.dranevan.stub.AssignmentState;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragment;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragmentTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EasyWorkDoActivityTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @Before
    public void grant() {
        // Grants the permissions MainActivity lists before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().permissions);
    }

    /** Opens the finish page of the list's first row, as its finish button does. */
    private ActivityController<EasyWorkDoActivity> openFinishPage(EasyHomeWorkFragment page) {
        EasyHomeWorkFragmentTest.row(page, 0).findViewById(R.id.lp11_work_finish_btn).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The row must have started the finish page and not another screen.
        assertEquals(EasyWorkDoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EasyWorkDoActivity.class, intent).setup();
    }

    /** Picks 吃力 and 30 minutes, submits and confirms. */
    private void submit(EasyWorkDoActivity screen) {
        screen.findViewById(R.id.lp11_work_do_hard_container).performClick();
        screen.findViewById(R.id.lp11_work_do_30_container_clk).performClick();
        screen.findViewById(R.id.lp11_work_do_submit_btn).performClick();
        // Waits for the confirm dialog fragment, which is added only after the submit click has
        // been handled.
        stub.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("showSubmitAlert") != null);
        Dialog confirm = ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("showSubmitAlert")).getDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void finishingOneStoresItAndChangesTheRow() {
        StubState.Account parent = stub.login();
        EasyHomeWorkFragment page = EasyHomeWorkFragmentTest.openEasyPage(stub);
        ActivityController<EasyWorkDoActivity> finish = openFinishPage(page);

        submit(finish.get());
        stub.waitFor(() -> finish.get().isFinishing());
        AssignmentState.Finish stored = stub.state().area(AssignmentState.class).finished
                .get(parent.defaultStudentId + "|" + HomeworkState.today() + "|301");
        assertEquals("1", stored.feel);
        // The choices are stored as codes: the hard container gives feel "1" and the 30-minute
        // container gives useTime "3".
        assertEquals("3", stored.useTime);
        ImageView button = EasyHomeWorkFragmentTest.row(page, 0).findViewById(R.id.lp11_work_finish_btn);
        // The row's finish button now shows the end drawable, identified by the resource it was
        // created from.
        assertEquals(R.drawable.lp11_easy_work_finish_btn_end, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theFinishPageIsShownOnceAfterARotation() {
        stub.login();
        ActivityController<EasyWorkDoActivity> finish = openFinishPage(EasyHomeWorkFragmentTest.openEasyPage(stub));
        // recreate destroys and rebuilds the activity, as a rotation does.
        finish.recreate();
        // The rebuilt page must not add a second copy of its fragment on top of the restored one.
        assertEquals(1, finish.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void aRefusedSubmitShowsAMessageAndStays() {
        StubState.Account parent = stub.login();
        EasyHomeWorkFragment page = EasyHomeWorkFragmentTest.openEasyPage(stub);
        ActivityController<EasyWorkDoActivity> finish = openFinishPage(page);
        // Stores a finish for item 301 with feel "2" beforehand, so the page's own submit is
        // refused.
        stub.state().area(AssignmentState.class).finish(parent.defaultStudentId, HomeworkState.today(), "301", "2", "1");

        submit(finish.get());
        stub.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("作业提交失败，请重新提交！", ShadowToast.getTextOfLatestToast());
        assertFalse(finish.get().isFinishing());
        // The earlier finish is untouched: feel stays "2" rather than the "1" the page sent.
        assertEquals("2", stub.state().area(AssignmentState.class).finished
                .get(parent.defaultStudentId + "|" + HomeworkState.today() + "|301").feel);
    }
}
