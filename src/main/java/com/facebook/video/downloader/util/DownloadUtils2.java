/*
 * Runs video downloads through one shared instance and reports their progress to a RecyclerView
 * list. addTask builds or reuses an OkDownload DownloadTask for each video id in queue. Its
 * listener adds fetched bytes to the VideoModel and passes them to updateProgress. updateProgress
 * turns bytes into a percentage of the model's size, marks failure or completion on the model, and
 * redraws the matching row on the UI thread. The flags hasNoSize and hasLoadProgress are single
 * instance fields, so every video shares them, and addTask resets them for each new task.
 * startDownload streams a response body from ApiProvider into the file at an offset for as long as
 * its disposable stays registered in downloadObservable.
 */
package com.facebook.video.downloader.util;

import android.annotation.SuppressLint;
import android.util.Log;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.video.downloader.R;
import com.facebook.video.downloader.WtvApplication;
import com.facebook.video.downloader.adapter.ProgressAdapter;
import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.net.ApiProvider;
import com.facebook.video.downloader.util.concurrent.ThreadUtils;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Produce;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadUtils2 {
    private static final String TAG = "DownloadUtils";
    /**
     * Number format for the MB labels. It keeps its default fraction digits until setRecyclerView
     * limits them to two.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    /**
     * While true, the next row redraw writes the total-size label and then clears the flag, so the
     * size text is set once per new task.
     */
    private boolean hasNoSize = true;
    /**
     * Makes sure REFRESH_PROGRESS_FINISH_AD is posted at most once between two new tasks.
     */
    private boolean hasLoadProgress = false;
    private String sizeText;
    /**
     * Keyed by video id. startDownload's read loop checks for its id before each buffer, so
     * removing the entry stops the stream at the next read.
     */
    private static ArrayMap<Long, Disposable> downloadObservable = new ArrayMap<>();
    private static CompositeDisposable compositeDisposable = new CompositeDisposable();
    private static ArrayList<VideoModel> pauseTask = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Re-read from recyclerView on every updateProgress and then used inside the posted UI
     * runnable.
     */
    private ProgressAdapter adapter;
    /**
     * One DownloadTask per video id. pauseTask only cancels, and nothing here removes entries, so
     * a later addTask for the same id finds and reuses the cancelled task.
     */
    private ArrayMap<Long, DownloadTask> queue = new ArrayMap<>();

    /**
     * Eager singleton, so every caller shares queue, the flags and the recycler view.
     */
    private static DownloadUtils2 instance = new DownloadUtils2();

    public static DownloadUtils2 getInstance() {
        return instance;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        numberFormat.setMaximumFractionDigits(2);
        this.recyclerView = recyclerView;
    }

    public void deleteTask(VideoModel video) {
        // Cancel first so the task stops writing before its file is removed.
        pauseTask(video);
        File file = new File(video.getFilePath(), video.getTitle());
        if (file.exists()) {
            try {
                // File.delete reports failure by returning false, so the catch only sees runtime
                // exceptions such as SecurityException, which are sent to MobclickAgent.
                file.delete();
            } catch (Exception e) {
                MobclickAgent.reportError(WtvApplication.getInstance(), e);
            }
        }
    }

    public void pauseTask(VideoModel video) {
        // Ids that were never added are ignored.
        if (queue.containsKey(video.getId())) {
            DownloadTask task = queue.get(video.getId());
            if (task != null) {
                task.cancel();
            }
        }
    }

    public void addTask(VideoModel video) {
        File file = new File(video.getFilePath(), video.getTitle());
        Log.d(TAG, "addTask: file path" + file.getPath());
        if (!file.exists()) {
            try {
                // Creates the empty target file ahead of the task. A failure is only printed and
                // the task is still enqueued.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Every callback closes over the same VideoModel object, so sizes and progress are written
        // straight onto the caller's model.
        DownloadListener listener = new DownloadListener() {
            @Override
            public void taskStart(DownloadTask task) {
                Log.d(TAG, "taskStart: ");
            }

            @Override
            public void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields) {
                Log.d(TAG, "connectTrialStart: ");
            }

            @Override
            public void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.d(TAG, "connectTrialEnd: ");
            }

            @Override
            public void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause) {
                // Both start paths set the total from the breakpoint info, so the percentage has a
                // denominator before the first fetchProgress. From the beginning, bytes counted by
                // an earlier start no longer count.
                video.setSize(info.getTotalLength());
                video.setCurrentSize(0);
                Log.d(TAG, "downloadFromBeginning: ");
            }

            @Override
            public void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info) {
                video.setSize(info.getTotalLength());
                Log.d(TAG, "downloadFromBreakpoint: ");
            }

            @Override
            public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
                Log.d(TAG, "connectStart: ");
            }

            @Override
            public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
                Log.d(TAG, "connectEnd: ");
            }

            @Override
            public void fetchStart(DownloadTask task, int blockIndex, long contentLength) {
                Log.d(TAG, "fetchStart: " + contentLength);
            }

            @Override
            public void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes) {
                Log.d(TAG, "fetchProgress: " + increaseBytes);
                Log.d(TAG, "fetchProgress: blockIndex" + blockIndex);
                // Increments from all blocks are summed into one running count. For example, three
                // callbacks of 1000 bytes give 3000.
                int currentSize = video.getCurrentSize();
                currentSize += (int) increaseBytes;
                video.setCurrentSize(currentSize);
                updateProgress(video, video.getCurrentSize());
            }

            @Override
            public void fetchEnd(DownloadTask task, int blockIndex, long contentLength) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause,
                    Exception realCause) {
                Log.d(TAG, "taskEnd: ");
                // Only failures are reported here, as -11. Completion is detected when
                // updateProgress reaches 100 percent, and a cancel with no realCause shows
                // nothing.
                if (realCause != null) {
                    updateProgress(video, -11);
                    Log.e(TAG, "taskEnd: ", realCause);
                }
            }
        };
        // A known id re-enqueues its existing task only if that task is not already running or
        // finished. A new id gets a freshly built task.
        if (queue.containsKey(video.getId())) {
            DownloadTask task = queue.get(video.getId());
            if (task != null) {
                StatusUtil.Status status = StatusUtil.getStatus(task);
                // 如果下载任务未下载，那么就开始下载
                if (status == StatusUtil.Status.PENDING || status == StatusUtil.Status.IDLE || status == StatusUtil.Status.UNKNOWN) {
                    task.enqueue(listener);
                }
            }
        } else {
            // Progress callbacks come at least 30 ms apart. setPassIfAlreadyCompleted lets an
            // already finished file end the task without downloading it again.
            DownloadTask task = new DownloadTask
                    .Builder(video.getUrl(), video.getFilePath(), video.getTitle())
                    .setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(true).build();
            queue.put(video.getId(), task);
            // Resetting the flags lets the new task's first redraw write its size label and allows
            // the ad event to fire again.
            hasNoSize = true;
            hasLoadProgress = false;
            task.enqueue(listener);
        }
    }

    /**
     * begin is the byte offset already written to file. header is sent along with the request.
     */
    private void startDownload(VideoModel video, File file, int begin, ArrayMap<String, String> header) {
        Disposable d = ApiProvider.getApi()
                .downloadPicFromNet(video.getUrl(), header)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(responseBody -> {
                    InputStream is = null;
                    RandomAccessFile randomAccessFile = null;
                    int downLoadSize = begin;
                    try {
                        byte[] buffer = new byte[1024];

                        int len;
                        hasNoSize = true;
                        // If the server reports more bytes than the known size, the file is
                        // treated as new: the size is replaced and writing restarts at 0. For
                        // example, a size of 0 and a content length of 5000 give a write offset of
                        // 0.
                        if (video.getSize() < responseBody.contentLength()) {
                            video.setSize(responseBody.contentLength());
                            video.setCurrentSize(0);
                            Log.d("getVideoSize", String.valueOf(responseBody.contentLength()));
                            downLoadSize = 0;
                        }
                        is = responseBody.byteStream();
                        // Mode "rwd" writes content synchronously to storage. The seek puts new
                        // bytes right after those already written.
                        randomAccessFile = new RandomAccessFile(file, "rwd");
                        randomAccessFile.seek(downLoadSize);

                        // Stops at end of stream, or once this video's id is removed from
                        // downloadObservable.
                        while ((len = is.read(buffer)) != -1 && downloadObservable.containsKey(video.getId())) {
                            randomAccessFile.write(buffer, 0, len);
                            downLoadSize += len;
                            video.setCurrentSize(downLoadSize);
                            updateProgress(video, downLoadSize);
                        }
                    } catch (IOException e) {
                        Log.e("error", ",", e);
                        updateProgress(video, -11);
                    } finally {
                        // Both streams are closed whether or not the loop failed. A failure while
                        // closing is also reported as -11.
                        try {
                            if (is != null)
                                is.close();
                            if (randomAccessFile != null)
                                randomAccessFile.close();
                        } catch (IOException e) {
                            Log.e("error2", ",", e);
                            updateProgress(video, -11);
                        }
                    }
                    Log.d(TAG, "accept: end");
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        Log.e(TAG, "accept: ", e);
                        updateProgress(video, -11);
                    }
                });
        // The map entry is what the read loop checks. The composite keeps the same disposable so
        // all of them can be disposed together.
        compositeDisposable.add(d);
        downloadObservable.put(video.getId(), d);
    }

    public void restartTask(String title, String url) {
    }

    /**
     * RxBus producer for the FINISH_DOWNLOAD tag, running on the IO thread. It hands back the
     * video it is given.
     */
    @Produce(
            tags = {
                    @Tag("FINISH_DOWNLOAD")
            }, thread = EventThread.IO
    )
    public VideoModel finishTask(VideoModel video) {
        Log.d("finish task id", video.getId() + "");
        return video;
    }

    /**
     * progress is either a byte count or the -11 error sentinel. Example: 5242880 of 20971520
     * bytes gives 25.0 percent. Failure and completion are handled whether or not the row is on
     * screen; only the drawing needs its view holder.
     */
    private void updateProgress(VideoModel videoModel, int progress) {
        double totalSize = videoModel.getSize();
        // For example, 5242880 of 20971520 bytes gives 25.0.
        double percent = progress * 1.0 / (totalSize * 1.0) * 100;
        Log.d(TAG, "updateProgress: " + videoModel.getTitle() + percent);
        // Stays -1 when there is no recycler view, no adapter, or no row for this id. In that case
        // holder is null and only the model and events are updated.
        int position = -1;
        if (recyclerView != null) {
            if (recyclerView.getAdapter() != null) {
                adapter = (ProgressAdapter) recyclerView.getAdapter();
                position = adapter.indexOfVideoId(videoModel.getId());
            }
        }

        ProgressAdapter.ProgressViewHolder holder = position == -1 ? null
                : (ProgressAdapter.ProgressViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (progress == -11) {
            ThreadUtils.postDelayOnUI(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    if (holder != null) {
                        holder.getCurrentView().setText("0MB/");
                        holder.getProgressBar().setProgress(0);
                        holder.getActionView().setImageResource(R.drawable.new_alert);
                        holder.getActionView().setTag(R.id.action, "error");
                    }
                    // Type 2 marks the model as failed. The toast is shown even when the row is
                    // not visible.
                    videoModel.setType(2);
                    Toast.makeText(WtvApplication.getInstance(),
                            WtvApplication.getInstance().getString(R.string.down_fail),
                            Toast.LENGTH_LONG).show();
                }
            }, 0);
        } else {
            // The completion branch runs on the calling thread, not the UI thread. It posts
            // FINISH_DOWNLOAD and sets type 3 without touching the row.
            if (percent >= 100) {
                RxBus.get().post("FINISH_DOWNLOAD", videoModel);
                videoModel.setType(3);
                LogUtils.logDownloadSuccess(videoModel.getUrl());
            } else if (holder != null) {
                ThreadUtils.postDelayOnUI(() -> {
                    if (hasNoSize) {
                        // The total is shown in MB. For example, 524288 bytes gives 0.5, and the
                        // leading-dot guard makes sure any fraction starts with "0".
                        sizeText = numberFormat.format(videoModel.getSize() * 1.0 / (1024 * 1024));
                        sizeText += "MB";
                        if (sizeText.startsWith(".")) {
                            sizeText = "0" + sizeText;
                        }
                        holder.getSizeView().setText(sizeText);
                        hasNoSize = false;
                    }
                    // With a single row in the list, reaching 70 percent posts
                    // REFRESH_PROGRESS_FINISH_AD once, as tracked by hasLoadProgress.
                    if (percent >= 70 && adapter.getItemCount() == 1 && !hasLoadProgress) {
                        hasLoadProgress = true;
                        RxBus.get().post("REFRESH_PROGRESS_FINISH_AD", "sdf");
                    }
                    // For example, 5242880 bytes shows as "5MB/".
                    holder.getCurrentView().setText(numberFormat.format(progress * 1.0 / (1024 * 1024)) + "MB/");
                    // The cast truncates, so 25.9 percent draws as 25.
                    holder.getProgressBar().setProgress((int) percent);
                }, 0);
            }
        }
    }
}
