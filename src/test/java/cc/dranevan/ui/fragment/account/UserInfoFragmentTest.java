/*
 * Tests the user-info screen for a parent whose default child is bound in the stub. openUserInfo
 * fetches that MineData through the API client and starts the screen from a plain activity that
 * stands in for the mine tab. It then registers this test on the default EventBus, so every
 * MineDataHolder the screen posts lands in posted. Avatar tests feed a file back as the picker's
 * result, with real bitmap decoding from NATIVE graphics mode. The name test follows the edit
 * screen's result back to user info, then posts a PhoneChangedEvent and checks the rows.
 */
package cc.dranevan.ui.fragment.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cc.dranevan.api.ApiClient;
import cc.dranevan.holder.MineDataHolder;
import cc.dranevan.holder.PhoneChangedEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.mine.MineData;
import cc.dranevan.stub.ChildrenRoutes;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.activity.CommActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's account row: the avatar and the name. Pictures are decoded for real. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoFragmentTest {
    @Rule public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent in posting order, so index 0 is the first update the screen sent.
     */
    private final List<MineData> posted = new ArrayList<>();
    /**
     * Set by openUserInfo, and read after each action to see what the stub stored.
     */
    private StubState.Account account;

    @Subscribe
    public void onEvent(MineDataHolder holder) {
        posted.add(holder.getMineData());
    }

    @After
    public void unregister() {
        // Without this the test instance would stay on the shared default bus into later tests.
        EventBus.getDefault().unregister(this);
    }

    private Activity openUserInfo() {
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE");
        account = stub.state().accountsByPhone.get("13800000002");
        // Binding child 101 as agreed gives fetchDefaultChildren data to return for this account.
        stub.state().area(ChildrenRoutes.State.class).bindAgreed(account, "101");
        stub.login("13800000002");
        // toBlocking().first() waits for the reply, so the screen opens with loaded data.
        MineData mine = ApiClient.getInstance().getMineApi().fetchDefaultChildren().toBlocking().first().getData();
        Activity mineTab = Robolectric.buildActivity(Activity.class).setup().get();
        CommActivity.openUserInfo(mineTab, mine);
        // Registered after the fetch, so posted holds only what the user-info screen posts.
        EventBus.getDefault().register(this);
        return Robolectric.buildActivity(CommActivity.class, shadowOf(mineTab).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the intent the press started, or null when it started nothing.
     */
    private Intent click(Activity screen, int id) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Picks the file as the avatar, through the picker the avatar row opens. */
    private Activity pick(File picture) {
        Activity userInfo = openUserInfo();
        Intent picker = click(userInfo, R.id.lp10_mine_userinfo_img_view);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The file's URI is handed back as the picker's OK result, as if the user had chosen it.
        shadowOf(userInfo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return userInfo;
    }

    @Test
    public void pickedAvatarIsUploaded() throws Exception {
        File picture = new File(app.getCacheDir(), "me.png");
        // A real 40 by 30 red PNG, so decoding and upload succeed.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(picture);
        stub.waitFor(() -> !posted.isEmpty());

        // The posted data points at the local file, while the stub stored an http URL as the
        // avatar.
        assertEquals(picture.getPath(), posted.get(0).getParent_pic());
        assertTrue(account.avatar.startsWith("http://"));
    }

    @Test
    public void aFileThatIsNoPictureIsRefusedWithNoDialogLeft() throws Exception {
        // The .png name is kept, but the text inside cannot be decoded.
        File text = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        pick(text);
        stub.waitFor(() -> app.getString(R.string.lp10_mine_userinfo_error).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog must be dismissed after the failure, and no update is posted.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(posted.isEmpty());
    }

    @Test
    public void editedNameIsStoredAndHandedBack() {
        Activity userInfo = openUserInfo();
        TextView name = (TextView) userInfo.findViewById(R.id.lp10_mine_userinfo_name);
        assertEquals("李家长", name.getText().toString());

        Intent edit = click(userInfo, R.id.lp10_mine_userinfo_name_view);
        Activity changeName = Robolectric.buildActivity(CommActivity.class, edit).setup().get();
        EditText input = (EditText) changeName.findViewById(R.id.lp10_mine_change_name_edittext);
        // A name of only spaces is refused locally and the stub's name stays unchanged.
        input.setText("  ");
        click(changeName, R.id.lp10_mine_change_name_finish);
        assertEquals(app.getString(R.string.lp10_mine_change_name_error), ShadowToast.getTextOfLatestToast());
        assertEquals("李家长", account.name);
        input.setText("李四");
        click(changeName, R.id.lp10_mine_change_name_finish);
        stub.waitFor(changeName::isFinishing);
        // The edit screen's result is passed to user info by hand through receiveResult, so the
        // name row is updated from it.
        shadowOf(userInfo).receiveResult(edit, shadowOf(changeName).getResultCode(), shadowOf(changeName).getResultIntent());

        assertEquals("李四", account.name);
        assertEquals("李四", name.getText().toString());
        assertEquals("李四", posted.get(0).getParent_name());

        // A phone change arrives as an event; after the idle, the phone row shows it and the name
        // stays.
        EventBus.getDefault().post(new PhoneChangedEvent("13900000009"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("13900000009", ((TextView) userInfo.findViewById(R.id.lp10_mine_setting_phone)).getText().toString());
        assertEquals("李四", name.getText().toString());
        // The actions show which page each row opens, and none is built.
        assertTrue(click(userInfo, R.id.lp10_mine_setting_phone_view).getAction().endsWith("SettingPwdConfirmFrament"));
        assertTrue(click(userInfo, R.id.lp10_mine_userinfo_changepwd_view).getAction().endsWith("SettingPwdFrament"));
    }
}
