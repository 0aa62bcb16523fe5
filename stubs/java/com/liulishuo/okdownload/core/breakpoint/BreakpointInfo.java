// Working replacement for the okdownload download library (com.liulishuo.okdownload): what is known
// about a download when its transfer begins.
package com.liulishuo.okdownload.core.breakpoint;

/**
 * Handed to downloadFromBeginning / downloadFromBreakpoint. Nothing is stored between runs; the
 * partly written file itself is the breakpoint.
 */
public class BreakpointInfo {
    private final long totalLength;

    public BreakpointInfo(long totalLength) {
        this.totalLength = totalLength;
    }

    /**
     * Total length of the whole file in bytes (including bytes already on disk when resuming), or
     * -1 when the server did not tell.
     */
    public long getTotalLength() {
        return totalLength;
    }
}
