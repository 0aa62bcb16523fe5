// Working replacement for the okdownload download library (com.liulishuo.okdownload): how a task ended.
package com.liulishuo.okdownload.core.cause;

/**
 * Passed to DownloadListener.taskEnd. ERROR always comes with a non-null exception; COMPLETED and
 * CANCELED come with null.
 */
public enum EndCause {
    COMPLETED,
    ERROR,
    CANCELED
}
