/*
 * Drives the homework item page's video download against the StubServerRule server. setUp grants
 * permissions, registers plenty of free storage and logs in. Each test then sets the reported
 * network with network() and opens DoHomeworkInfoActivity, through itemIntent or from the easy
 * list. It clicks the download button, waits for the video view to show and compares the file
 * under the external cache with the server's bytes. downloadsRunAtOnce installs a global IO
 * scheduler hook that tearDown clears, so it never reaches a later test. The cases cover wifi, the
 * mobile-data question with a resumed ranged download, a zero-length file, too little space and a
 * new intent.
 */
package cc.dranevan.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.dranevan.basemoudle.util.dimen.SignUtils;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.homework.HomeWorkDetailData.WorkDataEntity;
import cc.dranevan.stub.AssignmentState;
import cc.dranevan.stub.HomeworkState;
import cc.dranevan.stub.StubState;
import cc.dranevan.testing.StubServerRule;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragment;
import cc.dranevan.ui.fragment.main.EasyHomeWorkFragmentTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DoHomeworkInfoActivityTest {
    @Rule public StubServerRule stub = new StubServerRule();
    private Application app;
    /**
     * The logged-in account; its defaultStudentId keys the homework items that itemIntent edits.
     */
    private StubState.Account parent;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(new MainActivity().permissions);
        // Registers 100000 total, free and available blocks, so a free-space check passes unless a
        // test registers smaller numbers, as withTooLittleFreeSpaceNoDownloadStarts does.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        parent = stub.login();
    }

    @After
    public void tearDown() {
        // RxJavaHooks is global, so without this reset a later test would also run its downloads
        // on the calling thread.
        RxJavaHooks.setOnIOScheduler(null);
    }

    /** From here on a download runs at once on the calling thread, so one that starts shows now. */
    private static void downloadsRunAtOnce() {
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
    }

    /** Wifi or mobile data connected (or neither), as the device reports it. */
    private void network(boolean wifi, boolean mobile) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
        // Wifi wins when both are set, mobile comes next, and with neither the active network is
        // null, which is how the page sees no connection at all.
        shadowOf(manager).setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        // The broadcast plus the looper idle lets the page react before this returns, so
        // assertions right after network() see the change.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File videoFile(DoHomeworkInfoActivity page, String url) {
        // The path the page saves to: the cache's videofile folder, with the name taken from
        // SignUtils.encode of the url, so two urls give two files.
        return new File(page.getExternalCacheDir(), "videofile/" + SignUtils.encode(url));
    }

    /** Opens the item page on the day's homework item index, with its video at url. */
    private Intent itemIntent(int index, String url, int size) {
        // These are the live server items, so the video and video_size set here are both what the
        // intent carries and what the page reads.
        List<HomeworkState.Item> items = stub.state().area(HomeworkState.class).items(parent.defaultStudentId, HomeworkState.today());
        items.get(index).video = url;
        items.get(index).video_size = String.valueOf(size);
        // doIntent builds a HomeWorkActivity intent; setClass retargets it to the item page while
        // keeping its HOMEDO, HOMEWORKDATA and CHILDRENINFODATA extras.
        return HomeWorkActivityTest.doIntent(items, parent.defaultStudentId, index).setClass(app, DoHomeworkInfoActivity.class);
    }

    @Test
    public void onWifiTheVideoDownloadsIntoTheCacheAndPlays() throws Exception {
        network(true, false);
        EasyHomeWorkFragment easy = EasyHomeWorkFragmentTest.openEasyPage(stub);
        // Starts from the list row's detail button, so the page gets the intent the app itself
        // builds rather than one from itemIntent.
        EasyHomeWorkFragmentTest.row(easy, 0).findViewById(R.id.lp11_work_detail_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        DoHomeworkInfoActivity page = Robolectric.buildActivity(DoHomeworkInfoActivity.class, intent).setup().get();
        assertEquals("跳绳", ((TextView) page.findViewById(R.id.lp10_do_homework_name)).getText().toString());

        page.findViewById(R.id.download_btn).performClick();
        stub.waitFor(() -> page.findViewById(R.id.jc_video).getVisibility() == View.VISIBLE);
        // A full bar once the video shows means the progress reached the whole length.
        assertEquals(100, ((ProgressBar) page.findViewById(R.id.download_view_progressbar)).getProgress());
        AssignmentState.Item item = stub.state().area(AssignmentState.class).item("301");
        String url = stub.server.baseUrl() + "files/assignment/301.mp4";
        assertArrayEquals(AssignmentState.video(item), Files.readAllBytes(videoFile(page, url).toPath()));
    }

    @Test
    public void onMobileDataItAsksFirstAndALostNetworkResumesWithARange() throws Exception {
        // Opened from the homework screens: "HOMEDO" is a homework item.
        AssignmentState.Item video = stub.state().area(AssignmentState.class).item("301");
        // 4 << 20 is 4194304 bytes, large enough that the download is still running when the
        // network drops below.
        video.videoSize = 4 << 20;
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        stub.server.rawRoute("files/assignment/301.mp4", req -> {
            // Records each request's range header; a request without one is stored as "null" by
            // String.valueOf, which the first range assertion expects.
            ranges.add(String.valueOf(req.headers.get("range")));
            return AssignmentState.video(video);
        });
        String url = stub.server.baseUrl() + "files/assignment/301.mp4";
        Intent intent = itemIntent(0, url, video.videoSize);
        network(false, true);
        DoHomeworkInfoActivity page = Robolectric.buildActivity(DoHomeworkInfoActivity.class, intent).setup().get();
        assertEquals(((WorkDataEntity) intent.getParcelableExtra("HOMEDO")).getName(), ((TextView) page.findViewById(R.id.lp10_do_homework_name)).getText().toString());

        page.findViewById(R.id.download_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("download");
        assertTrue(ask.isAdded());
        // Nothing has been requested yet: on mobile data the download waits for the dialog's
        // positive button.
        assertTrue(ranges.isEmpty());
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressBar progress = page.findViewById(R.id.download_view_progressbar);
        stub.waitFor(() -> progress.getProgress() > 0);
        // Mobile data again, while the agreed download runs: it goes on, and none starts beside it.
        downloadsRunAtOnce();
        network(false, true);
        // Still one request: with downloads running at once, a second one started by this network
        // change would already have been recorded.
        assertEquals(1, ranges.size());
        // Back to the real IO scheduler, so the resumed download runs in the background while the
        // loop below watches it.
        RxJavaHooks.setOnIOScheduler(null);

        network(false, false);
        assertFalse(page.findViewById(R.id.jc_video).isShown());
        // The cancelled stream stops writing: the file stays the same length for 300 ms.
        File file = videoFile(page, url);
        // The count grows only while the length is unchanged and drops to 0 on any change, so the
        // loop ends after 30 quiet checks 10 ms apart.
        for (int still = 0; still < 30; ) {
            long length = file.length();
            Thread.sleep(10);
            still = file.length() == length ? still + 1 : 0;
        }
        // With wifi back the page resumes from the bytes already saved, so the second request
        // carries a range header.
        network(true, false);
        // The rest of the file may take a while on a busy machine: up to a minute.
        long end = System.currentTimeMillis() + 60000;
        while (page.findViewById(R.id.jc_video).getVisibility() != View.VISIBLE) {
            assertTrue("download not done within a minute", System.currentTimeMillis() < end);
            // Idling the main looper each round lets the page's main-thread callbacks run,
            // including the one that shows the video.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, ranges.size());
        assertEquals("null", ranges.get(0));
        // The range must be "bytes=N-" with N at least 1: it starts after the saved part and runs
        // to the end.
        assertTrue(ranges.get(1), ranges.get(1).matches("bytes=[1-9][0-9]*-"));
        // The first part plus the resumed rest must equal the whole video.
        assertArrayEquals(AssignmentState.video(video), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aVideoOfLengthZeroIsSavedAndPlays() throws Exception {
        String url = stub.server.baseUrl() + "files/empty.mp4";
        // The route answers with no bytes, and the item declares size 0.
        stub.server.rawRoute("files/empty.mp4", req -> new byte[0]);
        network(true, false);
        DoHomeworkInfoActivity page = Robolectric.buildActivity(DoHomeworkInfoActivity.class, itemIntent(0, url, 0)).setup().get();

        page.findViewById(R.id.download_btn).performClick();
        stub.waitFor(() -> page.findViewById(R.id.jc_video).getVisibility() == View.VISIBLE);
        // The file must exist even though nothing was written, so a zero length is not mistaken
        // for a missing file.
        assertTrue(videoFile(page, url).exists());
        assertEquals(0, videoFile(page, url).length());
    }

    @Test
    public void withTooLittleFreeSpaceNoDownloadStarts() {
        String url = stub.server.baseUrl() + "files/assignment/301.mp4";
        network(true, false);
        DoHomeworkInfoActivity page = Robolectric.buildActivity(DoHomeworkInfoActivity.class, itemIntent(0, url, 65536)).setup().get();
        // 10 free blocks of 4096 bytes: 40 KB for a 64 KB video.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 10, 10);
        // Downloads run at once, so the toast and the missing file below are already final after
        // one idle.
        downloadsRunAtOnce();

        page.findViewById(R.id.download_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载失败：磁盘空间不足", ShadowToast.getTextOfLatestToast());
        // The download button stays shown, so the user can try again.
        assertTrue(page.findViewById(R.id.download_btn).isShown());
        assertFalse(videoFile(page, url).exists());
    }

    @Test
    public void aNewIntentDownloadsTheNewItemFromItsStart() throws Exception {
        AssignmentState work = stub.state().area(AssignmentState.class);
        String first = stub.server.baseUrl() + "files/assignment/301.mp4";
        String second = stub.server.baseUrl() + "files/assignment/303.mp4";
        network(true, false);
        ActivityController<DoHomeworkInfoActivity> screen = Robolectric.buildActivity(DoHomeworkInfoActivity.class,
                itemIntent(0, first, work.item("301").videoSize)).setup();
        DoHomeworkInfoActivity page = screen.get();
        page.findViewById(R.id.download_btn).performClick();
        stub.waitFor(() -> page.findViewById(R.id.jc_video).getVisibility() == View.VISIBLE);

        // newIntent hands a second item to the same activity; the page must go back to its
        // download button instead of still showing the first video.
        screen.newIntent(itemIntent(1, second, work.item("303").videoSize));
        assertTrue(page.findViewById(R.id.download_btn).isShown());
        // Moves the looper clock on a second before the next tap on the same button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page.findViewById(R.id.download_btn).performClick();
        stub.waitFor(() -> page.findViewById(R.id.jc_video).getVisibility() == View.VISIBLE);
        // The new file sits at its own path, keyed by the second url, and holds item 303's bytes
        // from the start.
        assertArrayEquals(AssignmentState.video(work.item("303")), Files.readAllBytes(videoFile(page, second).toPath()));
    }
}
