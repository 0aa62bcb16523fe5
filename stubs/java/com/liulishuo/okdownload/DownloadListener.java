// Working replacement for the okdownload download library (com.liulishuo.okdownload): task callbacks.
package com.liulishuo.okdownload;

import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import java.util.List;
import java.util.Map;

/**
 * All callbacks arrive on the main thread, in this order: taskStart, connectTrialStart,
 * connectTrialEnd, downloadFromBeginning or downloadFromBreakpoint, connectStart, connectEnd,
 * fetchStart, fetchProgress (zero or more), fetchEnd, taskEnd. A failure or cancel jumps straight
 * to taskEnd. There is a single block, so blockIndex is always 0.
 */
public interface DownloadListener {
    void taskStart(DownloadTask task);

    void connectTrialStart(DownloadTask task, Map<String, List<String>> requestHeaderFields);

    void connectTrialEnd(DownloadTask task, int responseCode, Map<String, List<String>> responseHeaderFields);

    void downloadFromBeginning(DownloadTask task, BreakpointInfo info, ResumeFailedCause cause);

    void downloadFromBreakpoint(DownloadTask task, BreakpointInfo info);

    void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields);

    void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields);

    void fetchStart(DownloadTask task, int blockIndex, long contentLength);

    /** increaseBytes is the number of bytes written since the previous fetchProgress. */
    void fetchProgress(DownloadTask task, int blockIndex, long increaseBytes);

    void fetchEnd(DownloadTask task, int blockIndex, long contentLength);

    /** realCause is non-null exactly when cause is ERROR. */
    void taskEnd(DownloadTask task, EndCause cause, Exception realCause);
}
