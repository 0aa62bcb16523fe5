// Working replacement for the okdownload download library (com.liulishuo.okdownload): task status.
package com.liulishuo.okdownload;

/**
 * Reads the state a DownloadTask is in right now.
 */
public class StatusUtil {

    public enum Status {
        /** Started, worker thread not yet running. */
        PENDING,
        /** Worker thread is connecting or transferring. */
        RUNNING,
        /**
         * Not reported by this replacement: a finished task reads IDLE so it can be started again,
         * and passIfAlreadyCompleted decides what a new start does.
         */
        COMPLETED,
        /** Never started, or ended (completed, failed or canceled). */
        IDLE,
        /** No task given. */
        UNKNOWN
    }

    public static Status getStatus(DownloadTask task) {
        if (task == null) {
            return Status.UNKNOWN;
        }
        return task.getStatus();
    }
}
