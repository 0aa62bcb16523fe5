// Working replacement for the okdownload download library (com.liulishuo.okdownload): why a task
// starts from byte 0 instead of resuming.
package com.liulishuo.okdownload.core.cause;

/**
 * Passed to DownloadListener.downloadFromBeginning.
 */
public enum ResumeFailedCause {
    /** The target file was absent or empty, so there was nothing to resume. */
    NOTHING_TO_RESUME,
    /** The file held bytes, but the server ignored the Range request and sent the whole body. */
    RANGE_NOT_SUPPORTED
}
