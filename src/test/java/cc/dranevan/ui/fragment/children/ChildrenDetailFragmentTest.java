/*
 * Tests the child detail screen for two kinds of viewer: the seeded parent, who is the main
 * account of 张小明 (student 101), and the account 13800000002, bound to the same student through
 * ChildrenRoutes.State. Each test sets up its bindings on the stub before logging in, then opens
 * the detail screen from Screens.host and acts on it. Results are read back from the stub state,
 * the next queued activity, toasts or EventBus.
 */
package cc.dranevan.ui.fragment.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import cc.dranevan.holder.StudentImageEvent;

import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.lpty.R;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChildrenDetailFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Test
    public void anAuxiliaryParentDeletesTheChildAndIsSentToAddOne() {
        // 张小明's main account is the seeded parent 王家长.
        StubState.Account parent = stub.state().accountsByPhone.get("13800000002");
        ChildrenRoutes.State school = stub.state().area(ChildrenRoutes.State.class);
        // bindAgreed gives 13800000002 an agreed binding to 101, so it views the child as a
        // guardian who is not the main account.
        school.bindAgreed(parent, "101");
        stub.login("13800000002");
        CommActivity.openChildrenDetail(Screens.host(), "张小明", "101");
        CommActivity detail = Screens.startNext();

        // The guardians: the main account's row, and the viewer's own.
        stub.waitFor(() -> Screens.text(detail, "王家长") != null);
        assertTrue(Screens.text(detail, "爸爸 | 主账号") != null);
        assertTrue(Screens.text(detail, "S2023001") != null);
        Screens.click(detail.findViewById(R.id.lp10_manager_children_del));
        Screens.confirm(detail, "deletechildrendialog");

        // Deleting removes the child from the account and the binding from the school state. The
        // next queued screen carries ISNEEDLOGINOUT set to true, and the default student is
        // cleared to an empty string.
        stub.waitFor(() -> parent.children.isEmpty());
        assertNull(school.binding(parent, "101"));
        stub.waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent add = Screens.nextIntent();
        assertEquals(true, add.getBooleanExtra("ISNEEDLOGINOUT", false));
        assertEquals("", parent.defaultStudentId);
    }

    @Test
    public void aRequestInReviewIsSentAgainOnce() {
        StubState.Account parent = stub.state().accountsByPhone.get("13800000002");
        // bind without agreement leaves a request. The returned Binding is kept so that its repeat
        // field can be read after the resend.
        ChildrenRoutes.Binding request = stub.state().area(ChildrenRoutes.State.class).bind(parent, "101", "2");
        stub.login("13800000002");
        CommActivity.openChildrenDetail(Screens.host(), "张小明", "101");
        CommActivity detail = Screens.startNext();

        stub.waitFor(() -> Screens.text(detail, "重新申请") != null);
        // While the request waits, the button that deletes in the first test reads 重新申请 and
        // resends instead. The stub sets repeat to "0", and the screen shows 已重发申请.
        Screens.click(detail.findViewById(R.id.lp10_manager_children_del));
        stub.waitFor(() -> Screens.text(detail, "已重发申请") != null);
        assertEquals("0", request.repeat);
    }

    @Test
    public void theMainAccountGivesTheChildANewPicture() throws Exception {
        ChildrenRoutes.State school = stub.state().area(ChildrenRoutes.State.class);
        stub.login();
        CommActivity.openChildrenDetail(Screens.host(), "张小明", "101");
        CommActivity detail = Screens.startNext();
        stub.waitFor(() -> Screens.text(detail, "当前孩子") != null);
        // The stored image before the pick, kept to prove that the upload replaced it.
        String before = school.student("101").student_image;
        Pictures pictures = new Pictures();
        // Registered before the pick, so the event posted after the upload is not missed. It is
        // unregistered afterwards because the default bus lives on into later tests.
        EventBus.getDefault().register(pictures);

        File picture = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40 by 40 PNG, so decoding the picked file succeeds.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(detail, picture);

        stub.waitFor(() -> !pictures.events.isEmpty());
        EventBus.getDefault().unregister(pictures);
        assertEquals("101", pictures.events.get(0).getStudentId());
        assertTrue(!school.student("101").student_image.equals(before));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedFileThatIsNoPictureIsRefusedWithNoDialogLeft() throws Exception {
        stub.login();
        CommActivity.openChildrenDetail(Screens.host(), "张小明", "101");
        CommActivity detail = Screens.startNext();
        stub.waitFor(() -> Screens.text(detail, "当前孩子") != null);

        File text = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        pick(detail, text);

        String error = detail.getString(R.string.lp10_mine_userinfo_error);
        // The failure shows the lp10_mine_userinfo_error string as a toast, and the last dialog
        // shown is no longer on screen.
        stub.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the child's picture and answers the picker with the file. */
    private static void pick(CommActivity detail, File file) {
        Screens.click(detail.findViewById(R.id.lp10_mine_children_img_view));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = Screens.nextForResult(detail);
        org.robolectric.Shadows.shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /**
     * Collects every StudentImageEvent posted while it is registered. The list is read from the
     * test after waitFor sees that it is not empty.
     */
    public static class Pictures {
        final List<StudentImageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(StudentImageEvent event) {
            events.add(event);
        }
    }
}
