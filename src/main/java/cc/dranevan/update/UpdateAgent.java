/*
 * The agent is its own callback for every stage: the anonymous members do one stage each and hand
 * control back through an agent method. Two fields carry state across stages: info is set by
 * onResult(String) and read by the prompt and onPositiveClick, and file is set on the positive
 * click and read by install. Calls follow a fixed order (check, onResult, button click, then the
 * download callbacks), and onFinish relies on file already being set. Download callbacks are moved
 * to the main thread through mainHandler before they touch any dialog.
 */
package cc.dranevan.update;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cc.dranevan.api.ApiClient;
import cc.dranevan.basemoudle.app.ActivityState;
import cc.dranevan.basemoudle.app.baseActivity.BaseActivity;
import cc.dranevan.basemoudle.net.BaseResponse;
import cc.dranevan.basemoudle.network.RequestManager;
import cc.dranevan.basemoudle.network.ResultSubscriber;
import cc.dranevan.lpty.AppBuildInfo;
import cc.dranevan.lpty.R;
import cc.dranevan.modle.update.UpdateData;
import cc.dranevan.modle.update.UpdateInfoData;
import cc.dranevan.net.api.DownloadClient;
import cc.dranevan.net.progress.ProgressListener;

import okhttp3.ResponseBody;
import retrofit2.Response;
import rx.Observable;
import rx.Subscriber;

/**
 * Runs one update check: asks the server for the latest version (common/get_latest_version with
 * this build's version code), parses its version_info into UpdateInfo, prompts (update or ignore),
 * downloads the file with progress and hands it to the system installer through
 * UpdateFileProvider. Failures, "no newer version" included, go to the error callback.
 */
public class UpdateAgent implements UpdateResultCallback, UpdateCallback, UpdateDialogActions {

    private final BaseActivity activity;
    /**
     * Moves download progress and results onto the main thread, since the download subscriber and
     * progress listener may run on another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until onResult parses a response.
     */
    private UpdateInfo info;
    /**
     * Download target, set in onPositiveClick and used by install after onFinish.
     */
    private File file;

    /**
     * version_info (UpdateInfoData) to UpdateInfo; newer means a higher version code than this
     * build's.
     */
    private UpdateParser parser = new UpdateParser() {
        @Override
        public UpdateInfo parse(String response) throws Exception {
            // Malformed JSON makes Gson throw, and a JSON null gives null data that fails on the
            // next line; onResult turns either case into CHECK_PARSE.
            UpdateInfoData data = new Gson().fromJson(response, UpdateInfoData.class);
            UpdateInfo info = new UpdateInfo();
            info.versionCode = data.getI_version();
            info.versionName = data.getVersion();
            info.updateContent = data.getDescription();
            info.url = data.getAndroid_download();
            info.md5 = data.getAndroid_md5();
            info.size = data.getSize();
            // Only the value 1 sets a flag; any other number, 0 included, leaves it false.
            info.isForce = data.getMust() == 1;
            info.isIgnorable = data.getIgnore() == 1;
            // Both conditions must hold. For example, a server version code of 120 against this
            // build's 118, with a url, counts as an update; 118, or a null url, does not.
            info.hasUpdate = info.versionCode > AppBuildInfo.VERSION_CODE && info.url != null;
            return info;
        }
    };

    private UpdateDialogListener prompter = new UpdateDialogListener() {
        @Override
        public void onDialogReady(UpdateDialogActions actions) {
            UpdateInfo info = actions.getUpdateInfo();
            UpdateDialogClickListener listener = new UpdateDialogClickListener(actions, true);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.update_prompt_title, info.versionName))
                    .setMessage(info.updateContent)
                    .setCancelable(!info.isForce)
                    .setPositiveButton(R.string.update_prompt_update, listener);
            // The ignore button appears only for an ignorable version that is not forced; a forced
            // update offers the update button alone.
            if (info.isIgnorable && !info.isForce) {
                builder.setNeutralButton(R.string.update_prompt_ignore, listener);
            }
            builder.show();
        }
    };

    /**
     * Downloads through the app's DownloadClient; progress and the outcome reach the callback on
     * the main thread.
     */
    private UpdateDownloadCallback downloader = new UpdateDownloadCallback() {
        @Override
        public void download(final UpdateCallback callback, String downloadUrl, final File file) {
            // Runs synchronously, before any network call, so the progress dialog is up before
            // bytes arrive.
            callback.onStart();
            ProgressListener progressListener = new ProgressListener() {
                @Override
                public void onProgress(final long progress, final long total, boolean done) {
                    // A total of 0 or less posts nothing, so the bar stays where it was.
                    // Otherwise, for example, 512 of 2048 bytes posts 25.
                    if (total > 0) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // progress * 100 is computed as a long before the division, so
                                // large files do not overflow before the cast to int.
                                callback.onProgress((int) (progress * 100 / total));
                            }
                        });
                    }
                }
            };
            DownloadClient.getInstance();
            // A range starting at byte 0 with no end asks for the whole file.
            DownloadClient.downloadFile("bytes=0-", downloadUrl, progressListener, new Subscriber<Response<ResponseBody>>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    fail();
                }

                @Override
                public void onNext(Response<ResponseBody> response) {
                    // A non-success status or a missing body counts as a failure, as does any
                    // exception while writing below.
                    if (!response.isSuccessful() || response.body() == null) {
                        fail();
                        return;
                    }
                    try {
                        // Creates the update folder under the cache directory if needed;
                        // FileOutputStream replaces any existing file of that name.
                        file.getParentFile().mkdirs();
                        InputStream input = response.body().byteStream();
                        OutputStream output = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = input.read(buffer)) != -1) {
                            output.write(buffer, 0, n);
                        }
                        output.close();
                        input.close();
                    } catch (Exception e) {
                        fail();
                        return;
                    }
                    // Posted only after the copy loop has finished, so install is handed the
                    // complete file.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }

                // Every failure path reports the same DOWNLOAD_NETWORK_IO result on the main
                // thread, and onResult(UpdateResult) then dismisses the progress dialog.
                private void fail() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new UpdateResult(UpdateResult.DOWNLOAD_NETWORK_IO));
                        }
                    });
                }
            });
        }
    };

    private UpdateProgressListener progressListener = new UpdateProgressAdapter() {
        // Replaced on each onStart. onProgress and onFinish do nothing before the first start.
        private ProgressDialog dialog;

        @Override
        public void onStart() {
            dialog = new ProgressDialog(activity);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage(activity.getString(R.string.update_downloading));
            // A maximum of 100 matches the percentage the downloader computes.
            dialog.setMax(100);
            // Not cancelable: it stays until onFinish dismisses it, on success or on failure.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        public void onProgress(int progress) {
            if (dialog != null) {
                dialog.setProgress(progress);
            }
        }

        @Override
        public void onFinish() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private UpdateErrorCallback errorCallback = new UpdateErrorCallback() {
        @Override
        public void onError(UpdateResult result) {
            // Every failure, including having no newer version, ends as a toast of the result's
            // message.
            activity.showToast(result.getMessage());
        }
    };

    public UpdateAgent(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks the server whether a version newer than this build exists.
     */
    public void check() {
        // Hidden again at the start of both subscriber callbacks.
        activity.showProgress(activity.getString(R.string.update_checking));
        Observable<BaseResponse<UpdateData>> observable = ApiClient.getInstance().getCommonApi()
                .checkLatestVersion(String.valueOf(AppBuildInfo.VERSION_CODE));
        ResultSubscriber<UpdateData> subscriber = new ResultSubscriber<UpdateData>() {
            @Override
            protected void onSuccess(UpdateData data) {
                activity.hideProgress();
                // Any of three answers means there is nothing to offer: no data, need equal to 0,
                // or no version_info.
                if (data == null || data.getNeed() == 0 || data.getVersion_info() == null) {
                    UpdateAgent.this.onError(new UpdateResult(UpdateResult.UPDATE_NO_NEWER));
                } else {
                    // version_info is passed as its toString() to the String overload of onResult,
                    // which parses it; this is not the download-failure overload.
                    onResult(data.getVersion_info().toString());
                }
            }

            @Override
            protected void onMessage(String message) {
                activity.hideProgress();
                // Keeps the server's message so the toast can show it.
                UpdateAgent.this.onError(new UpdateResult(UpdateResult.CHECK_NETWORK_IO, message));
            }
        };
        RequestManager.getInstance().request(observable, subscriber, "", ActivityState.DESTROY,
                activity.lifecycleSubject, false, false);
    }

    @Override
    public void onResult(String result) {
        try {
            // Stored in the field before the hasUpdate check, so getUpdateInfo can hand it to the
            // prompt.
            info = parser.parse(result);
        } catch (Exception e) {
            onError(new UpdateResult(UpdateResult.CHECK_PARSE));
            return;
        }
        // Second filter: even when the server sets need, the parsed version code may not be above
        // this build's, or the url may be null.
        if (!info.hasUpdate) {
            onError(new UpdateResult(UpdateResult.UPDATE_NO_NEWER));
            return;
        }
        // Passes the agent itself as the actions, so the dialog reads info through getUpdateInfo.
        prompter.onDialogReady(this);
    }

    @Override
    public void onError(UpdateResult result) {
        errorCallback.onError(result);
    }

    @Override
    public UpdateInfo getUpdateInfo() {
        return info;
    }

    @Override
    public void onPositiveClick() {
        // Named by version code, for example cache/update/120.apk, so downloading the same version
        // again overwrites the same file.
        file = new File(new File(activity.getCacheDir(), "update"), info.versionCode + ".apk");
        downloader.download(this, info.url, file);
    }

    /**
     * Ignore: this version is not installed now; the next check asks again.
     */
    @Override
    public void onNegativeClick() {
    }

    @Override
    public void onStart() {
        progressListener.onStart();
    }

    @Override
    public void onProgress(int progress) {
        progressListener.onProgress(progress);
    }

    @Override
    public void onFinish() {
        progressListener.onFinish();
        // The progress dialog is dismissed before the installer starts.
        install();
    }

    /**
     * A download that failed.
     */
    @Override
    public void onResult(UpdateResult result) {
        // Dismisses the progress dialog before reporting, so a failed download does not leave it
        // on screen.
        progressListener.onFinish();
        onError(result);
    }

    private void install() {
        // The authority must match a FileProvider declared as APPLICATION_ID plus
        // ".updatefileprovider" whose paths cover the cache folder; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, AppBuildInfo.APPLICATION_ID + ".updatefileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task, and the read grant lets it open the
        // content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
