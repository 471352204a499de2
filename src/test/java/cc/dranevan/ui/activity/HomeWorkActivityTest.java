/*
 * Runs HomeWorkActivity, where a homework item is performed, through a count-down attempt and a
 * stopwatch attempt. setUp logs in and keeps the live item list. Each test edits the first item's
 * put_type, count and timing fields before startFirstItem opens the screen and taps start;
 * put_type decides which fragment fills empty_root_view. runUntil and tap move the main looper
 * clock so timers and the one-second click guard advance, and closeScreen destroys the screen
 * after each test. DoHomeworkInfoActivityTest also builds its intents with doIntent.
 */
package cc.dranevan.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.ChildrenInfoData;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.fragment.homework.DoHomeWorkTimerFragment;
import cc.dranevan.ui.fragment.homework.HomeworkStartFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
public class HomeWorkActivityTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private StubState.Account parent;
    /**
     * Taken from the stub state itself, so editing an item changes both what the server holds and
     * what doIntent sends.
     */
    private List<HomeworkState.Item> items;
    private ActivityController<HomeWorkActivity> controller;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(new MainActivity().permissions);
        parent = stub.login();
        items = stub.state().area(HomeworkState.class).items(parent.defaultStudentId, HomeworkState.today());
    }

    /** The screen leaves EventBus, so its pages don't answer a later test's events. */
    @After
    public void closeScreen() {
        if (controller != null) {
            // Pause, stop and destroy in that order, the lifecycle of a screen being left.
            controller.pause().stop().destroy();
        }
    }

    /** The day's items as the app reads them (work_list), and the screen opened on the first. */
    public static Intent doIntent(List<HomeworkState.Item> items, String studentId, int index) {
        Gson gson = new Gson();
        // Round-trips the stub items through Gson to get the app's WorkDataEntity list, relying on
        // matching JSON field names.
        ArrayList<WorkDataEntity> list = gson.fromJson(gson.toJson(items),
                new TypeToken<ArrayList<WorkDataEntity>>() { }.getType());
        ChildrenInfoData child = new ChildrenInfoData();
        child.setStudent_id(studentId);
        child.setGrade("3");
        child.setGender("1");
        // The whole list goes in as HOMEWORKDATA and the chosen item as HOMEDO, so index must lie
        // within the list. A child with grade "3" and gender "1" goes in as CHILDRENINFODATA.
        return new Intent(RuntimeEnvironment.getApplication(), HomeWorkActivity.class)
                .putParcelableArrayListExtra("HOMEWORKDATA", list)
                .putExtra("HOMEDO", list.get(index))
                .putExtra("CHILDRENINFODATA", child);
    }

    /** Runs the main looper with its clock moving until the condition holds (10 s of real time). */
    private static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms, so a 1 s wait takes about ten rounds; the
            // 10 ms real sleep gives background work time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens the screen on the day's first item and taps its start button. */
    private HomeWorkActivity startFirstItem() {
        controller = Robolectric.buildActivity(HomeWorkActivity.class, doIntent(items, parent.defaultStudentId, 0));
        HomeWorkActivity screen = controller.setup().get();
        screen.findViewById(R.id.lp10_do_homework_start).performClick();
        // Idling runs the click's posted work, so the item's fragment is in place when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** A tap a second after the last one (a second apart, as SafeClickListener wants). */
    private static void tap(Fragment fragment, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fragment.getView().findViewById(id).performClick();
    }

    private static void press(DialogFragment keyboard, int... keys) {
        for (int key : keys) {
            // Clicks each key view in order, so keybord_2, keybord_5 and keybord_submit enter 25.
            keyboard.getDialog().findViewById(key).performClick();
        }
    }

    @Test
    public void aCountDownAttemptIsScoredAndSubmitted() throws Exception {
        HomeworkState.Item item = items.get(0);
        // put_type "2" leads to HomeworkStartFragment, the count-down start page asserted below.
        item.put_type = "2";
        item.count = "1";
        item.duration = "1";
        item.item_id = "8";
        HomeWorkActivity screen = startFirstItem();
        Fragment start = screen.getSupportFragmentManager().findFragmentById(R.id.empty_root_view);
        assertTrue(start instanceof HomeworkStartFragment);
        // soundPool is private; it is read by reflection so the test can report each count-down
        // sound as loaded through the shadow pool.
        Field pool = HomeworkStartFragment.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(start);
        for (int sound : new int[] {R.raw.n003, R.raw.n002, R.raw.n001, R.raw.ngo}) {
            shadowOf(sounds).notifyResourceLoaded(sound, true);
        }
        // The score keyboard appears after the count-down; by then n001 and ngo must have been
        // played.
        runUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("inputScoreBytime") != null);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.n001));
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.ngo));

        DialogFragment keyboard = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("inputScoreBytime");
        press(keyboard, R.id.keybord_2, R.id.keybord_5, R.id.keybord_submit);
        shadowOf(Looper.getMainLooper()).idle();
        TextView record = screen.findViewById(R.id.lp10_do_homework_item_record);
        // startsWith, because the record text may carry more after the number.
        assertTrue(record.getText().toString().startsWith("25"));

        screen.findViewById(R.id.lp10_do_homework_next).performClick();
        // Status "1" and a first record of "25" in the stub state show the attempt reached the
        // server.
        stub.waitFor(() -> "1".equals(item.status));
        assertEquals("25", item.record.get(0).record);
        stub.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent done = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommActivity.class.getName(), done.getComponent().getClassName());
        // The next screen gets the item with its status already "1".
        assertEquals("1", ((WorkDataEntity) done.getParcelableExtra("HOMEDO")).getStatus());
    }

    @Test
    public void aStopwatchTimeOutOfTheItemsRangeIsRefused() {
        HomeworkState.Item item = items.get(0);
        // put_type "3" leads to DoHomeWorkTimerFragment, a stopwatch; item 21's range appears in
        // the refusal toast.
        item.put_type = "3";
        item.count = "1";
        item.format = "1";
        item.item_id = "21";
        HomeWorkActivity screen = startFirstItem();
        Fragment timer = screen.getSupportFragmentManager().findFragmentById(R.id.empty_root_view);
        assertTrue(timer instanceof DoHomeWorkTimerFragment);

        // Two seconds: under the item's 5 s minimum. (Taps on one button are a second apart.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(timer, R.id.lp10_do_homework_start);
        tap(timer, R.id.lp10_do_homework_save);
        // The refusal names the item and its allowed range, and the timer page stays open.
        assertEquals(item.name + "在0'05\"-0'30\"之间", ShadowToast.getTextOfLatestToast());
        assertTrue(timer.isAdded());

        // Reset, start again and stop after 12.5 s: saved, and the page shows it.
        tap(timer, R.id.lp10_do_homework_start);
        tap(timer, R.id.lp10_do_homework_start);
        // The 11.5 s here plus the 1 s that the next tap waits make the 12.5 s, which shows as
        // 0'12" with the fraction dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(11500));
        tap(timer, R.id.lp10_do_homework_start);
        tap(timer, R.id.lp10_do_homework_save);
        // A time inside the range closes the timer page.
        runUntil(() -> !timer.isAdded());
        TextView record = screen.findViewById(R.id.lp10_do_homework_item_record);
        assertNotNull(record);
        assertEquals("0'12\"", record.getText().toString());
    }
}
