/*
 * Shows one homework item: its name, a web page from the item's URL and a lesson video that is
 * downloaded to the external cache before it is played from there. onCreate and onNewIntent read
 * the item, look up views and bind it; binding builds the local video path from the video URL and
 * shows the player when a file of the expected size is already there, or else a cover with a
 * download button. Downloads go through DownloadClient with an optional byte range, so a stopped
 * download resumes at downloadedBytes. A connectivity receiver stops, asks about or restarts the
 * download when the network changes, and close events from EventBus or the close button end the
 * screen.
 */
package cc.dranevan.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import rx.Subscriber;

import cc.dranevan.base.MyBaseActivity;
import cc.dranevan.basemoudle.app.baseApplication.BaseApplication;
import cc.dranevan.basemoudle.widget.adapter.BaseQuickAdapter;
import cc.dranevan.basemoudle.widget.adapter.BaseViewHolder;
import cc.dranevan.basemoudle.util.click.SafeClickListener;
import cc.dranevan.basemoudle.util.dimen.SignUtils;
import cc.dranevan.basemoudle.util.common.NetworkUtils;
import cc.dranevan.basephotopicker.imageloader.ImageLoader;
import cc.dranevan.event.homework.CloseHomeworkEvent;
import cc.dranevan.event.homework.CloseHomeworkInfoEvent;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.easywork.EasyWorkItemEntity;
import cc.dranevan.modle.homework.HomeWorkDetailData;
import cc.dranevan.net.api.DownloadClient;
import cc.dranevan.net.progress.ProgressListener;
import cc.dranevan.tools.dialog.MessageDialog;
import cc.dranevan.tools.log.CacheUtils;
import cc.dranevan.tools.score.ScoreEvaluator;
import cc.dranevan.tools.text.NumberUtils;
import cc.dranevan.tools.text.TimeFormatUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

public class DoHomeworkInfoActivity extends MyBaseActivity {
    private ImageView coverView;
    private EasyWorkItemEntity entity = null;
    private TextView hintView;
    /**
     * Cover image URL of the bound item, used for both the cover view and the player thumbnail.
     */
    private static String videoImageUrl;
    private View downloadButton;
    private MessageDialog downloadDialog;
    private View downloadView;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView nameView;
    private NetworkChangeReceiver networkReceiver;
    /**
     * Remote video address; SignUtils.encode turns it into the cache file name, and when it is
     * empty no download button is shown.
     */
    private static String videoUrl;
    private View downloadRootView;
    private WebView webView;
    JCVideoPlayerStandard videoPlayer;
    /**
     * Width and height parts of the 16:9 ratio for the cover area: with a 1080-pixel-wide display
     * the height becomes 1080 * 9 / 16 = 607 after the int cast.
     */
    public int aspectWidth = 16;
    public int aspectHeight = 9;
    public String videoDirPath;
    private File videoFile;
    /**
     * Expected byte count of the video, used for the free-space check and to decide whether a
     * cached file is complete.
     */
    private long videoSize;
    private View.OnClickListener buttonClickListener = new SafeClickListener() {
        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.download_btn:
                    // Set before any network check, so the connectivity receiver manages this
                    // download from here on, even while the mobile-data dialog is open.
                    pendingDownload = true;
                    // Off mobile data the download starts at once if the free-space check passes;
                    // on mobile data the user is asked first.
                    boolean isMobile = NetworkUtils.isMobileNetwork(BaseApplication.getInstance());
                    if (!isMobile) {
                        if (showDownloadProgress()) {
                            startDownload();
                        }
                    } else {
                        showDownloadDialog();
                    }
                    break;
                case R.id.lp10_do_homework_close:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Subscriber of the current download, replaced by each startDownload; it stays null until the
     * first download, and the receiver checks that before acting.
     */
    private Subscriber<Response<ResponseBody>> downloadSubscription;
    /**
     * Starts true and is cleared once the user confirms a mobile-data download, after which
     * network changes restart downloads without asking.
     */
    private boolean askBeforeDownload = true;
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final long bytesRead, final long contentLength, boolean done) {
            // Progress arrives on the download's thread, so the views are touched only on the UI
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // bytesRead and contentLength count only the current response, so the offset
                    // where this request resumed is added back: 3 MB already on disk plus 1 MB
                    // read of a 4 MB range shows 4 MB of 7 MB and 4 * 100 / 7 = 57 percent.
                    final long currentBytes = bytesRead + resumeOffset;
                    final long totalBytes = contentLength + resumeOffset;
                    if (progressText != null) {
                        progressText.setText("正在下载  " + CacheUtils.formatSize
                                (currentBytes) + "/" + CacheUtils.formatSize(totalBytes));
                    }
                    // A fresh response of length 0 (or -1, unknown) gives no total: the bar stays.
                    if (progressBar != null && totalBytes > 0) {
                        progressBar.setProgress((int) (currentBytes * 100 / totalBytes));
                    }
                }
            });
        }
    };
    /**
     * Set by writeResponseBody in onNext and read in onCompleted to choose between the player and
     * a failure message; onNewIntent clears it.
     */
    private boolean downloadSucceeded = false;
    private String videoPath;
    /**
     * Bytes written to the video file so far across requests; it is the seek position for the next
     * write and the start of the next Range header.
     */
    private long downloadedBytes = 0;
    /**
     * Copy of downloadedBytes taken when a request starts, so progress stays correct while
     * downloadedBytes grows during the write.
     */
    private long resumeOffset = 0;
    /**
     * True from a download request until a download succeeds; the network receiver does nothing
     * while it is false.
     */
    private boolean pendingDownload = false;
    /**
     * Last states read by the network receiver; null when the device reports no info for that
     * network type.
     */
    private State wifiState = null;
    private State mobileState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registered here is unregistered in onDestroy.
        registerNetworkReceiver();
        disableSwipeBack();
        //注册EventBus，接收关闭页面的事件
        EventBus.getDefault().register(this);
        // The window feature has to be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lp10_do_homework_info_layout);
        Intent intent = getIntent();
        // With no intent, no views are looked up and nothing is bound.
        if (intent != null) {
            entity = readEntity(intent);
            initViews();
            bindEntity(entity);
        }
    }

    /**
     * "HOMEDO" holds an EasyWorkItemEntity from the easy-homework page and a WorkDataEntity from
     * the homework screens; the latter is read through the fields the page shows.
     */
    private static EasyWorkItemEntity readEntity(Intent intent) {
        Parcelable item = intent.getParcelableExtra("HOMEDO");
        return item instanceof HomeWorkDetailData.WorkDataEntity
                ? new EasyWorkItemEntity((HomeWorkDetailData.WorkDataEntity) item) : (EasyWorkItemEntity) item;
    }

    /**
     * A new intent reuses this instance: views are looked up again and the new item is bound in
     * place of the old one, whose download offset and result are dropped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            entity = readEntity(intent);
            // With downloadedBytes back at 0, the next download sends no Range header and writes
            // from the start of its file.
            downloadedBytes = 0;
            downloadSucceeded = false;
            initViews();
            bindEntity(entity);
        }
    }

    /**
     * Runs on every binding: looks up the views, wires the click listeners and sizes the cover
     * area to the display width at the aspect ratio.
     */
    private void initViews() {
        findViewById(R.id.lp10_do_homework_close).setOnClickListener
                (buttonClickListener);
        nameView = (TextView) findViewById(R.id.lp10_do_homework_name);
        downloadRootView = findViewById(R.id.download_root_view);
        coverView = (ImageView) findViewById(R.id.download_image);
        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setOnClickListener(buttonClickListener);
        downloadView = findViewById(R.id.download_view);
        progressText = (TextView) findViewById(R.id.download_view_text);
        progressBar = (ProgressBar) findViewById(R.id.download_view_progressbar);
        progressBar.setMax(100);
        webView = (WebView) findViewById(R.id.webview);
        // Links opened inside the page load in this same WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);//加载需要显示的网页
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        WebSettings ws = webView.getSettings();
        configureWebSettings(ws);
        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.jc_video);
        Display display = getWindowManager().getDefaultDisplay();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                downloadRootView.getLayoutParams();
        params.width = display.getWidth();
        // Float math keeps the fraction until the cast; the result is truncated, never rounded up.
        params.height = (int) ((float) params.width * aspectHeight / aspectWidth);
        downloadRootView.setLayoutParams(params);
    }

    /**
     * The video URL is stored before prepareDirectory builds videoPath from it; playVideo here
     * sets up the player only when a videoPath is already known, and showPlayer calls it again
     * once prepareDirectory has set the path for this item.
     */
    private void bindEntity(EasyWorkItemEntity entity) {
        videoUrl = entity.getVedioURL();
        videoImageUrl = entity.getVedioImg();
        // The size text is parsed with 0 as the fallback.
        videoSize = NumberUtils.parseIntOrDefault(entity.getVedioSize(), 0);
        nameView.setText(entity.getItemName());
        //动态数据填充
        webView.loadUrl(entity.getItemURL());
        //播放前的一些处理
        playVideo(entity.getItemName());
        prepareDirectory();
        // Only a file whose length matches the expected size leads to the player; a partly written
        // file leads to the cover and its download button.
        if (isFileComplete(new File(videoPath), videoSize)) {
            showPlayer();
        } else {
            showCover();
        }
    }

    /**
     * Points the player at the local file path rather than the remote URL, and clears the player's
     * saved progress for that path.
     */
    private void playVideo(String title) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(videoPath)) {
            return;
        }
        String url = videoPath;
        videoPlayer.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, title);
        ImageLoader.load(videoPlayer.thumbImageView, R
                .drawable.lp10_homework_summary_bg, R.drawable
                .lp10_homework_summary_bg, videoImageUrl);
        JCVideoPlayer.clearSavedProgress(activity, url);
    }

    /**
     * 显示下载需要费用的提示
     */
    private void showDownloadDialog() {
        // Built once and reused, so its listener serves every later showing.
        if (downloadDialog == null) {
            downloadDialog = MessageDialog.newInstance(getString(R
                            .string.lp10_dialog_title), "下载视频时将消耗您的流量," +
                            "土豪继续吗?", "继续",
                    getString(R.string.lp10_dialog_cancel));
            downloadDialog.setListener(new MessageDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    // Confirming turns off later prompts, so further switches to mobile data
                    // restart the download without asking.
                    askBeforeDownload = false;
                    downloadDialog.dismiss();
                    pendingDownload = true;
                    if (showDownloadProgress()) {
                        startDownload();
                    }
                }

                @Override
                public void onCancel() {
                    downloadDialog.dismiss();
                    // Cancelling puts the cover and download button back in place of the progress
                    // view.
                    showCover();
                }
            });
        }
        // Skips showing while the dialog fragment is attached, on screen or being removed, because
        // adding the same fragment again would throw.
        if (!downloadDialog.isAdded() && !downloadDialog.isVisible() &&
                !downloadDialog.isRemoving()) {
            downloadDialog.show(getSupportFragmentManager(), "download");
        }
    }

    //显示下载进度
    private boolean showDownloadProgress() {
        // When the file is larger than the free space, this stops here, and false tells the
        // caller to start no download.
        if (exceedsFreeSpace(videoSize)) {
            activity.showToast("下载失败：磁盘空间不足");
            return false;
        }
        // Swaps the download button for the progress view; INVISIBLE keeps the layout in place.
        downloadButton.setVisibility(View.INVISIBLE);
        downloadView.setVisibility(View.VISIBLE);
        return true;
    }

    //显示播放器
    private void showPlayer() {
        // Hides the cover block and sets the player up for the downloaded file.
        downloadRootView.setVisibility(View.GONE);
        videoPlayer.setVisibility(View.VISIBLE);
        playVideo(entity.getItemName());
    }

    //显示初始
    private void showCover() {
        downloadRootView.setVisibility(View.VISIBLE);
        ImageLoader.load(coverView, R
                .drawable.lp10_homework_summary_bg, R.drawable
                .lp10_homework_summary_bg, videoImageUrl);
        videoPlayer.setVisibility(View.GONE);
        // Without a video URL there is nothing to download, so the button is hidden but keeps its
        // space.
        downloadButton.setVisibility(TextUtils.isEmpty(videoUrl) ?
                View.INVISIBLE : View.VISIBLE);
        downloadView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setStatusBarColor() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    //接收到分发的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseHomeworkEvent event) {
        // Each of the two close events ends this screen; the EventBus registration made in
        // onCreate ends in onDestroy.
        if (activity != null) {
            activity.finish();
        }
    }

    //接收到分发的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseHomeworkInfoEvent event) {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
        //反注册EventBus
        EventBus.getDefault().unregister(this);
        // Unsubscribing stops results of an unfinished download from reaching views that are going
        // away.
        if (downloadSubscription != null) {
            downloadSubscription.unsubscribe();
        }
        if (webView != null) {
            // The WebView is emptied, cleared of history, detached from its parent and destroyed,
            // and the field is nulled so no later code uses it.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }

    }

    @Override
    public void onBackPressed() {
        // When the player handles the back press itself, the screen stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    private void prepareDirectory() {
        // The path is the app's external cache dir, then "videofile", then a name that
        // SignUtils.encode derives from the video URL.
        videoDirPath = activity.getExternalCacheDir() + File
                .separator + "videofile" + File.separator;
        String fileName = SignUtils.encode(videoUrl);
        videoPath = videoDirPath + fileName;
        File file = new File(videoDirPath);
        if (!file.exists()) {
            // mkdir creates only the last folder, whose parent is the app's external cache dir.
            file.mkdir();
        }
    }

    private void startDownload() {
        // Without a URL no request is made and the cover comes back.
        if (TextUtils.isEmpty(videoUrl)) {
            activity.showToast("当前没有可以下载的视屏");
            showCover();
            return;
        }
        videoFile = new File(videoPath);
        // A new subscriber for each request; the receiver tests isUnsubscribed on it to learn
        // whether a download is still running.
        downloadSubscription = new Subscriber<Response<ResponseBody>>() {
            @Override
            public void onNext(Response<ResponseBody> response) {
                // The whole body is written inside onNext, which Rx delivers before onCompleted,
                // so downloadSucceeded is set by the time onCompleted reads it.
                handleResponse(response);
            }

            @Override
            public void onCompleted() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure, the message depends on whether any network is connected at
                        // that moment.
                        if (downloadSucceeded) {
                            pendingDownload = false;
                            activity.showToast("视频下载成功");
                            showPlayer();
                        } else {
                            if (!NetworkUtils.isNetworkConnected
                                    (BaseApplication.getInstance())) {
                                activity.showToast("没有可用的网络");
                                showCover();
                            } else {
                                activity.showToast("视频下载失败," +
                                        "请重新下载");
                                showCover();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showToast("视频下载失败,请重新下载");
                        showCover();
                    }
                });
            }

            public void handleResponse(Response<ResponseBody> response) {
                // A response that is not successful writes nothing and leaves downloadSucceeded as
                // it was.
                if (response.isSuccessful()) {
                    downloadSucceeded = writeResponseBody(response.body(), videoFile);
                }
            }
        };
        // The Range header asks for the bytes after those already written: with 2,000,000 bytes on
        // disk it is "bytes=2000000-", and with none no header is sent.
        resumeOffset = downloadedBytes;
        String bytesRange = resumeOffset == 0 ? null : "bytes=" + resumeOffset + "-";
        DownloadClient.getInstance().downloadFile(bytesRange, videoUrl,
                progressListener, downloadSubscription);
    }

    /**
     * Writes the body into the file from downloadedBytes on and raises that counter after each
     * chunk, so a stopped transfer leaves the counter equal to the bytes written for the next
     * Range request.
     */
    private boolean writeResponseBody(ResponseBody body, File file) {
        boolean success = false;
        InputStream is = null;
        RandomAccessFile rf = null;
        try {
            byte[] buffer = new byte[4096];
            is = body.byteStream();
            // Mode "rwd" makes each write of file content reach the storage device before it
            // returns.
            rf = new RandomAccessFile(file, "rwd");
            // Seeking instead of truncating keeps the bytes of an earlier partial download in
            // front of this response.
            rf.seek(downloadedBytes);
            while (true) {
                int read = is.read(buffer);
                if (read == -1) {
                    break;
                }
                rf.write(buffer, 0, read);
                downloadedBytes += read;
            }
            // Reached only when the stream ends without an exception; a failed close in the
            // finally block still turns the result to false.
            success = true;
        } catch (IOException e) {
            success = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                success = false;
            }
            // Closed on its own, so a stream that fails to close leaves no file handle open.
            try {
                if (rf != null) {
                    rf.close();
                }
            } catch (IOException e) {
                success = false;
            }
        }
        return success;
    }

    public static boolean isFileComplete(File file, long fileSize) {
        // With an expected size of 0, only an existing empty file counts as complete.
        return file.exists() && file.length() == fileSize;
    }

    private boolean exceedsFreeSpace(long fileSize) {
        // Compares against free space on the primary external storage; when that can't be read it
        // is 0, so any positive size counts as too large while a size of 0 never does.
        long availableSpace = getAvailableExternalSpace();
        return fileSize > availableSpace;
    }

    public static long getAvailableExternalSpace() {
        long availableSpace = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .toString());
            // API 18 added the long getters; older versions multiply int values, with the cast to
            // long first so the product can't overflow int: 3,000,000 blocks of 4096 bytes is
            // 12,288,000,000 bytes.
            if (Build.VERSION.SDK_INT >= 18) {
                availableSpace = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
            } else {
                availableSpace = (long) stat.getAvailableBlocks() * stat.getBlockSize();
            }
        } catch (RuntimeException e) {
            availableSpace = 0;
        }
        return availableSpace;
    }

    @Override
    public void finish() {
        super.finish();
        // Closes with a roll-down that mirrors the roll-up used to open detail screens.
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    //webview优化setting
    private void configureWebSettings(WebSettings ws) {
        // Enables JavaScript and DOM storage for the item page and fits it to the screen width;
        // LOAD_NO_CACHE sends each load to the network, while the app cache is given 8 * 1024 *
        // 1024 = 8,388,608 bytes under the internal cache dir.
        if (ws != null) {
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            ws.setJavaScriptEnabled(true);
            ws.setDomStorageEnabled(true);
            ws.setSupportZoom(true);
            ws.setLightTouchEnabled(true);
            ws.setLoadsImagesAutomatically(true);
            ws.setSavePassword(true);
            ws.setJavaScriptEnabled(true);
            ws.setLoadWithOverviewMode(true);//自适应屏幕
            ws.setUseWideViewPort(true);//收适应屏幕
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            ws.setAppCacheMaxSize(8 * 1024 * 1024);
            ws.setAppCachePath(activity.getCacheDir().getAbsolutePath());
            ws.setAllowFileAccess(true);
            ws.setAppCacheEnabled(true);
        }
    }

    private void registerNetworkReceiver() {
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        // CONNECTIVITY_ACTION is broadcast on each change of network connectivity.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while a download is wanted and has been started at least once, since
            // before the first startDownload there is no subscriber to stop or test.
            if (pendingDownload && downloadSubscription != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // devices without wifi or mobile radio report no network info
                wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                mobileState = mobileInfo != null ? mobileInfo.getState() : null;
                // If the device has switched to mobile data without wifi, the download pauses and
                // the user is asked, unless they already agreed to mobile downloads: then a
                // download still running goes on, and only a stopped one starts again.
                if ((wifiState != null && mobileState != null) && State
                        .CONNECTED != wifiState && State.CONNECTED ==
                        mobileState) {
                    if (askBeforeDownload) {
                        cancelSubscription(downloadSubscription);
                        if (downloadDialog != null && downloadDialog.isAdded() && downloadDialog.isVisible()
                                && downloadDialog.isRemoving()) {
                        } else {
                            showDownloadDialog();
                        }
                    } else if (downloadSubscription.isUnsubscribed() && showDownloadProgress()) {
                        startDownload();
                    }
                } else if ((wifiState != null) && State.CONNECTED == wifiState) {
                    if (downloadDialog != null && (downloadDialog.isAdded() ||
                            downloadDialog.isVisible() || downloadDialog.isRemoving())) {
                        downloadDialog.dismiss();
                    }
                    if (downloadSubscription.isUnsubscribed() && showDownloadProgress()) {
                        startDownload();
                    }
                } else if (wifiState != null && mobileState != null
                        && State.CONNECTED != wifiState && State.CONNECTED != mobileState) {
                    if (!downloadSubscription.isUnsubscribed()) {
                        downloadSubscription.unsubscribe();
                        activity.showToast("没有可用的网络");
                        showCover();
                    }
                }
            }
        }
    }

    /**
     * Unsubscribes only if still active; afterwards isUnsubscribed tells the receiver that this
     * download needs restarting.
     */
    private void cancelSubscription(Subscriber<Response<ResponseBody>> subscription) {
        if (!subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    //recyclerView的适配器
    class HomeworkRecordAdapter extends BaseQuickAdapter
            <HomeWorkDetailData.WorkDataEntity.RecordEntity,
                    BaseViewHolder> {
        /**
         * Binds one score record per row of a record list, with the row layout passed in by
         * whoever builds the adapter.
         */
        public HomeworkRecordAdapter(List<HomeWorkDetailData
                .WorkDataEntity.RecordEntity> data, int layoutResId) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, HomeWorkDetailData
                .WorkDataEntity.RecordEntity item) {
            // Each bound row gets a white background.
            helper.getView(R.id.item_recyclerview).setBackgroundResource(R
                    .color.white);
            View levelBgView = helper.getView(R.id.lp10_homework_score_level_bg);
            TextView scoreLevel = (TextView) helper.getView(R.id
                    .lp10_homework_score_level);
            TextView levelHint = (TextView) helper.getView(R.id
                    .lp10_homework_score_level_hint);
            TextView sortText = (TextView) helper.getView(R.id.lp10_homework_score_sort);
            // A format of "1" marks a time record shown through TimeFormatUtils.formatDuration;
            // any other value shows the record text as it is.
            helper.setText(R.id.lp10_homework_score_score,
                    TextUtils.equals("1", item.getFormat()) ?
                            TimeFormatUtils.formatDuration(item.getRecord()) :
                            item.getRecord())
                    .setText(R.id.lp10_homework_score_unit, item.getUnit())
                    .setText(R.id.lp10_homework_score_sort, item.getSort());
            // A show_level of "1" shows the level badge with a drawable and text that
            // ScoreEvaluator picks from the level, and hides the hint; otherwise the badge and
            // level text are removed from the layout.
            if (TextUtils.equals(item.getShow_level(), "1")) {
                levelBgView.setVisibility(View.VISIBLE);
                scoreLevel.setVisibility(View.VISIBLE);
                levelHint.setVisibility(View.INVISIBLE);
                levelBgView.setBackgroundResource(ScoreEvaluator
                        .getLevelDrawable(item.getLevel()));
                scoreLevel.setText(ScoreEvaluator.getLevelText
                        (item.getLevel()));
            } else {
                levelBgView.setVisibility(View.GONE);
                scoreLevel.setVisibility(View.GONE);
            }
            // The sort text is shown only when isShowSort is "1"; otherwise it is removed from the
            // layout.
            if (TextUtils.equals(item.getIsShowSort(), "1")) {
                sortText.setVisibility(View.VISIBLE);
            } else {
                sortText.setVisibility(View.GONE);
            }
        }
    }
}
