// Stand-in for the ad service library (com.facebook.ads): plain, it never serves an ad.
package com.facebook.ads;

/**
 * One ad request, as handed back to the listener callbacks.
 */
public interface Ad {

    String getPlacementId();
}
