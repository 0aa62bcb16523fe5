// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

/**
 * Why a load failed. The stand-in only ever reports code 1001, "No fill".
 */
public class AdError {

    private final int errorCode;

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
