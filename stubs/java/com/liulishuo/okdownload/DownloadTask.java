// Working replacement for the okdownload download library (com.liulishuo.okdownload): one HTTP
// download into a file, done with OkHttp on its own thread.
package com.liulishuo.okdownload;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads url into parentPath/fileName with a single request on a thread of its own; every
 * listener callback is posted to the main looper (see DownloadListener for the order).
 * <p>
 * The file on disk is the only breakpoint: a start with a non-empty file sends
 * "Range: bytes=&lt;length&gt;-"; a 206 answer is appended (downloadFromBreakpoint), any other 2xx
 * answer rewrites the file from byte 0 (downloadFromBeginning). A non-2xx answer, a connect error
 * or an IO error ends with taskEnd(ERROR, exception).
 * <p>
 * Status: IDLE --enqueue()--&gt; PENDING --worker starts--&gt; RUNNING --end--&gt; IDLE. cancel() makes the
 * task IDLE at once, so it can be started again straight away; the new worker waits for the
 * canceled one to finish before it touches the file.
 */
public class DownloadTask {
    private static OkHttpClient client;
    private static Handler mainHandler;

    private final String url;
    private final File file;
    private final long minCallbackIntervalNanos;
    private final boolean passIfAlreadyCompleted;

    // Guarded by this.
    private StatusUtil.Status status = StatusUtil.Status.IDLE;
    /** The run that owns the status; null when IDLE. */
    private Run current;
    private Thread lastWorker;
    /** True once a run has written the whole file in this process. */
    private boolean completed;

    private DownloadTask(Builder builder) {
        url = builder.url;
        file = new File(builder.parentPath, builder.fileName);
        minCallbackIntervalNanos = builder.minCallbackIntervalMs * 1_000_000L;
        passIfAlreadyCompleted = builder.passIfAlreadyCompleted;
    }

    synchronized StatusUtil.Status getStatus() {
        return status;
    }

    /**
     * Starts the download in the background. Ignored while the task is PENDING or RUNNING. If the
     * task already completed in this process and passIfAlreadyCompleted is set, the listener only
     * receives taskEnd(COMPLETED); without the flag the file is downloaded again from byte 0.
     */
    public synchronized void enqueue(DownloadListener listener) {
        if (status != StatusUtil.Status.IDLE) {
            return;
        }
        if (completed && passIfAlreadyCompleted && file.exists()) {
            post(() -> listener.taskEnd(this, EndCause.COMPLETED, null));
            return;
        }
        Run run = new Run(listener, completed);
        current = run;
        status = StatusUtil.Status.PENDING;
        Thread previous = lastWorker;
        Thread worker = new Thread(() -> {
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            execute(run);
        }, "download " + file.getName());
        lastWorker = worker;
        worker.start();
    }

    /**
     * Cancels the running or pending download: the transfer stops, the bytes already written stay
     * in the file (reported through fetchProgress), and the listener gets taskEnd(CANCELED, null).
     * Does nothing when the task is IDLE.
     */
    public void cancel() {
        Run run;
        synchronized (this) {
            run = current;
            if (run == null) {
                return;
            }
            current = null;
            status = StatusUtil.Status.IDLE;
        }
        run.cancel();
    }

    private void execute(Run run) {
        DownloadListener listener = run.listener;
        synchronized (this) {
            if (current != run) {
                post(() -> listener.taskEnd(this, EndCause.CANCELED, null));
                return;
            }
            status = StatusUtil.Status.RUNNING;
        }
        EndCause cause = EndCause.COMPLETED;
        Exception realCause = null;
        try {
            transfer(run);
        } catch (Exception e) {
            if (run.isCanceled()) {
                cause = EndCause.CANCELED;
            } else {
                cause = EndCause.ERROR;
                realCause = e;
            }
        }
        synchronized (this) {
            if (current == run) {
                current = null;
                status = StatusUtil.Status.IDLE;
            }
            completed = cause == EndCause.COMPLETED;
        }
        EndCause endCause = cause;
        Exception endException = realCause;
        post(() -> listener.taskEnd(this, endCause, endException));
    }

    /** Everything from taskStart to fetchEnd; throws on any failure or cancel. */
    private void transfer(Run run) throws IOException {
        DownloadListener listener = run.listener;
        post(() -> listener.taskStart(this));
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        long existing = run.fromBeginning || !file.exists() ? 0 : file.length();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        if (existing > 0) {
            requestBuilder.header("Range", "bytes=" + existing + "-");
        }
        Request request = requestBuilder.build();
        Map<String, List<String>> requestHeaders = request.headers().toMultimap();
        post(() -> listener.connectTrialStart(this, requestHeaders));

        Call call = client().newCall(request);
        run.setCall(call);
        try (Response response = call.execute()) {
            int code = response.code();
            Map<String, List<String>> responseHeaders = response.headers().toMultimap();
            post(() -> listener.connectTrialEnd(this, code, responseHeaders));
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ResponseBody body = response.body();
            long contentLength = body.contentLength();
            long offset;
            if (existing > 0 && code == 206) {
                offset = existing;
                BreakpointInfo info = new BreakpointInfo(
                        totalLength(response.header("Content-Range"), existing, contentLength));
                post(() -> listener.downloadFromBreakpoint(this, info));
            } else {
                offset = 0;
                BreakpointInfo info = new BreakpointInfo(contentLength);
                ResumeFailedCause reason = existing > 0
                        ? ResumeFailedCause.RANGE_NOT_SUPPORTED : ResumeFailedCause.NOTHING_TO_RESUME;
                post(() -> listener.downloadFromBeginning(this, info, reason));
            }
            // One request serves as both the trial and the real connection.
            post(() -> listener.connectStart(this, 0, requestHeaders));
            post(() -> listener.connectEnd(this, 0, code, responseHeaders));
            post(() -> listener.fetchStart(this, 0, contentLength));
            copy(run, body.byteStream(), offset);
            post(() -> listener.fetchEnd(this, 0, contentLength));
        }
    }

    /**
     * Writes the body at offset (cutting the file there first) and reports the written bytes as
     * increments, at most one fetchProgress per min callback interval. Whatever is still unreported
     * is flushed on the way out, also on a cancel or error, so the increments always add up to the
     * bytes written.
     */
    private void copy(Run run, InputStream in, long offset) throws IOException {
        DownloadListener listener = run.listener;
        long pending = 0;
        if (run.isCanceled()) {
            // Not even opening the file: a caller may have deleted it right after canceling.
            throw new IOException("Canceled");
        }
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(offset);
            out.seek(offset);
            byte[] buffer = new byte[8192];
            long last = System.nanoTime();
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (run.isCanceled()) {
                    throw new IOException("Canceled");
                }
                out.write(buffer, 0, read);
                pending += read;
                long now = System.nanoTime();
                if (now - last >= minCallbackIntervalNanos) {
                    long increase = pending;
                    post(() -> listener.fetchProgress(this, 0, increase));
                    pending = 0;
                    last = now;
                }
            }
        } finally {
            if (pending > 0) {
                long increase = pending;
                post(() -> listener.fetchProgress(this, 0, increase));
            }
        }
    }

    /**
     * The whole file's length from a "bytes first-last/total" Content-Range, else the bytes on disk
     * plus the body length, or -1 when neither is known.
     */
    private static long totalLength(String contentRange, long existing, long contentLength) {
        if (contentRange != null) {
            int slash = contentRange.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(contentRange.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                    // "*": total unknown, fall through.
                }
            }
        }
        return contentLength < 0 ? -1 : existing + contentLength;
    }

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static void post(Runnable callback) {
        synchronized (DownloadTask.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(callback);
    }

    /** One start of the task: its listener and its cancel state. */
    private static final class Run {
        final DownloadListener listener;
        /** Set when the file must be rewritten from byte 0 (a completed task started again). */
        final boolean fromBeginning;
        private boolean canceled;
        private Call call;

        Run(DownloadListener listener, boolean fromBeginning) {
            this.listener = listener;
            this.fromBeginning = fromBeginning;
        }

        synchronized boolean isCanceled() {
            return canceled;
        }

        /** Remembers the request so that cancel() can abort it; aborts it at once if already canceled. */
        synchronized void setCall(Call call) {
            this.call = call;
            if (canceled) {
                call.cancel();
            }
        }

        synchronized void cancel() {
            canceled = true;
            if (call != null) {
                call.cancel();
            }
        }
    }

    public static class Builder {
        private final String url;
        private final String parentPath;
        private final String fileName;
        private int minCallbackIntervalMs = 1000;
        private boolean passIfAlreadyCompleted;

        public Builder(String url, String parentPath, String fileName) {
            this.url = url;
            this.parentPath = parentPath;
            this.fileName = fileName;
        }

        /** Minimum time between two fetchProgress callbacks, in milliseconds. */
        public Builder setMinIntervalMillisCallbackProcess(int minCallbackIntervalMs) {
            this.minCallbackIntervalMs = minCallbackIntervalMs;
            return this;
        }

        /** When set, starting a task that already completed in this process only reports COMPLETED. */
        public Builder setPassIfAlreadyCompleted(boolean passIfAlreadyCompleted) {
            this.passIfAlreadyCompleted = passIfAlreadyCompleted;
            return this;
        }

        public DownloadTask build() {
            return new DownloadTask(this);
        }
    }
}
