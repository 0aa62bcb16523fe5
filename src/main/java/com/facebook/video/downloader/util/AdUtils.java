/*
 * Holds each ad slot as a static native, native-banner or interstitial ad object, plus flags that
 * stop repeated loads. Each load or reload method checks a flag before loading. The shared
 * listeners clear or raise these flags on errors, impressions and dismissals, which lets the
 * matching method fetch a fresh ad on its next call. Each native load that succeeds through the
 * shared listener is posted on RxBus under "REFRESH_AD" with its placement ID.
 */
package com.facebook.video.downloader.util;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.video.downloader.WtvApplication;
import com.hwangjr.rxbus.RxBus;

public class AdUtils {

    /**
     * Starts true, so the first reloadAdDownload call loads. An error on the download ad sets it
     * again, so the next call retries.
     */
    private static boolean shouldReloadDownloadPopu = true;

    /**
     * Set by a play banner impression; read by reloadPlayBanner.
     */
    private static boolean shouldReloadPlayBanner;

    /**
     * Set when the exit ad fails or logs an impression. reloadAdExit then builds and loads a fresh
     * exit ad.
     */
    private static boolean shouldReloadExit;

    public static final String FB_BANNER_ID_FACEBOOK_BOTTOM = "YOUR_PLACEMENT_ID_FACEBOOK_BOTTOM";

    public static final String FB_BANNER_ID_FINISH_1 = "YOUR_PLACEMENT_ID_FINISH_1";

    public static final String FB_BANNER_ID_FINISH_2 = "YOUR_PLACEMENT_ID_FINISH_2";

    public static final String FB_BANNER_ID_FINISH_3 = "YOUR_PLACEMENT_ID_FINISH_3";

    public static final String FB_BANNER_ID_PROGRESS = "YOUR_PLACEMENT_ID_PROGRESS";

    public static final String FB_BANNER_ID_PROGRESS_FINISHED = "YOUR_PLACEMENT_ID_PROGRESS_FINISHED";

    public static final String FB_DOWNLOAD = "YOUR_PLACEMENT_ID_DOWNLOAD";

    public static final String DOWNLOAD_POPU_AD = "YOUR_PLACEMENT_ID_DOWNLOAD_POPU";

    public static final String EXIT_AD = "YOUR_PLACEMENT_ID_EXIT";

    public static final String HOME_UNDER_SEARCH = "YOUR_PLACEMENT_ID_HOME_UNDER_SEARCH";

    public static final String PLAY_BANNAER = "YOUR_PLACEMENT_ID_PLAY_BANNER";

    public static final String PLAY_CARD = "YOUR_PLACEMENT_ID_PLAY_CARD";

    public static final String LANDING_AD = "YOUR_PLACEMENT_ID_LANDING";

    public static final String SEARCH_AD = "YOUR_PLACEMENT_ID_SEARCH";

    public static final String DOWNLOAD_INTERSTITAL = "YOUR_PLACEMENT_ID_DOWNLOAD_INTERSTITIAL";

    public static final String PLAY_FINISHED_INTERSTITAL = "YOUR_PLACEMENT_ID_PLAY_FINISHED_INTERSTITIAL";

    /**
     * Set when loadSearchAd starts a load and never cleared in this class, so the search ad loads
     * at most once per process.
     */
    private static boolean hasLoadSearchAd = false;

    private static boolean hasLoadExitAd = false;

    private static boolean hasLoadAdPlay = false;

    private static boolean hasLoadDownloadAdPopu = false;

    private static boolean hasInit = false;

    /**
     * True while the download interstitial is showing. It is set on display or impression and
     * cleared on dismissal.
     */
    public static boolean hasLoggingDownloadInter = false;

    /**
     * Set by loadDownloadInter and cleared by an error or impression. While it is set, another
     * load is skipped.
     */
    private static boolean hasDownload_interstitial;

    /**
     * Set by loadFinishInter and cleared by dismissal, error or impression.
     */
    private static boolean hasPlay_finished_interstitial;

    /**
     * Only an error clears this, so after a successful load loadPlayCard does nothing more.
     */
    private static boolean hasloadAdPlayCard = false;

    /**
     * Cleared by an error or an impression. Each shown progress-finished ad therefore lets
     * loadProgressFinish fetch a new one.
     */
    private static boolean hasLoadProgressFinish = false;

    private final static String TAG = "AdUtils";

    /**
     * These objects are created from WtvApplication.getInstance() when the class loads. Several of
     * them are later replaced in the load and reload methods, so a reference kept by a caller can
     * go stale.
     */
    public static InterstitialAd play_finished_interstitial
            = new InterstitialAd(WtvApplication.getInstance(), PLAY_FINISHED_INTERSTITAL);

    public static InterstitialAd download_interstitial
            = new InterstitialAd(WtvApplication.getInstance(), DOWNLOAD_INTERSTITAL);

    public static NativeAd ad_progress_finish
            = new NativeAd(WtvApplication.getInstance(),FB_BANNER_ID_PROGRESS_FINISHED);

    public static NativeAd ad_home_search
            = new NativeAd(WtvApplication.getInstance(),HOME_UNDER_SEARCH);

    public static NativeBannerAd ad_download
            = new NativeBannerAd(WtvApplication.getInstance(),FB_DOWNLOAD);

    public static NativeAd ad_exit
            = new NativeAd(WtvApplication.getInstance(), EXIT_AD);

    public static NativeAd ad_landing
            = new NativeAd(WtvApplication.getInstance(), LANDING_AD);

    public static NativeAd ad_search_ad
            = new NativeAd(WtvApplication.getInstance(), SEARCH_AD);

    public static NativeBannerAd ad_fb_bottom
            = new NativeBannerAd(WtvApplication.getInstance(), FB_BANNER_ID_FACEBOOK_BOTTOM);

    public static NativeAd ad_finish1
            = new NativeAd(WtvApplication.getInstance(), FB_BANNER_ID_FINISH_1);

    public static NativeAd ad_finish2
            = new NativeAd(WtvApplication.getInstance(), FB_BANNER_ID_FINISH_2);

    public static NativeAd ad_finish3
            = new NativeAd(WtvApplication.getInstance(), FB_BANNER_ID_FINISH_3);

    public static NativeAd ad_progress
            = new NativeAd(WtvApplication.getInstance(), FB_BANNER_ID_PROGRESS);

    public static NativeBannerAd ad_play_banner
            = new NativeBannerAd(WtvApplication.getInstance(), PLAY_BANNAER);

    public static NativeAd ad_play_card
            = new NativeAd(WtvApplication.getInstance(), PLAY_CARD);

    /**
     * Shared by all native and native-banner ads. It tells them apart by getPlacementId and
     * changes the flag that controls whether that placement loads again.
     */
    public static NativeAdListener listener = new NativeAdListener() {

        @Override
        public void onMediaDownloaded(Ad ad) {
            // Native ad finished downloading all assets
            Log.d(TAG, "onMediaDownloaded: " + ad.getPlacementId());

        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Errors on the exit, progress-finished, download, play-card and play-banner ads reset
            // their flag so the next matching call retries. Errors on other placements are only
            // logged.
            if (EXIT_AD.equals(ad.getPlacementId())) {
                shouldReloadExit = true;
            } else if (FB_BANNER_ID_PROGRESS_FINISHED.equals(ad.getPlacementId())) {
                hasLoadProgressFinish = false;
            } else if (FB_DOWNLOAD.equals(ad.getPlacementId())) {
                shouldReloadDownloadPopu = true;
            } else if (EXIT_AD.equals(ad.getPlacementId())) {
                shouldReloadExit = true;
            } else if (PLAY_CARD.equals(ad.getPlacementId())) {
                hasloadAdPlayCard = false;
            } else if (PLAY_BANNAER.equals(ad.getPlacementId())) {
                hasLoadAdPlay = false;
            }
            Log.d(TAG, "onError: " + ad.getPlacementId() + "," + adError.getErrorMessage());
            // Native ad failed to load
        }

        @Override
        public void onAdLoaded(Ad ad) {
            ToastUtils.debugShow("load ad success");
            // Subscribers to the "REFRESH_AD" tag receive the placement ID and can show the ad for
            // that slot.
            RxBus.get().post("REFRESH_AD", ad.getPlacementId());
            Log.d(TAG, "onAdLoaded: " + ad.getPlacementId());
            // Native ad is loaded and ready to be displayed
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d(TAG, "onAdClicked: " + ad.getPlacementId());

            // Native ad clicked
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Native ad impression
            if (ad.getPlacementId().equals(PLAY_BANNAER)) {
                shouldReloadPlayBanner = true;
            } else if (FB_DOWNLOAD.equals(ad.getPlacementId())) {
            } else if (EXIT_AD.equals(ad.getPlacementId())) {
                shouldReloadExit = true;
            } else if (FB_BANNER_ID_PROGRESS_FINISHED.equals(ad.getPlacementId())) {
                hasLoadProgressFinish = false;
            } else if (PLAY_CARD.equals(ad.getPlacementId())) {
            }
            Log.d(TAG, "onLoggingImpression: " + ad.getPlacementId());
        }
    };

    /**
     * Attached to download_interstitial by initInterstitalAd and by loadDownloadInter.
     */
    private static InterstitialAdListener downloadListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            hasLoggingDownloadInter = true;
            Log.d(TAG, "onInterstitialDisplayed: ");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            hasLoggingDownloadInter = false;
            // A new load starts on the same object right away. "SHOW_PROGRESS_FINISHED" is then
            // posted so subscribers to that tag can react to the closed ad.
            download_interstitial.loadAd();
            RxBus.get().post("SHOW_PROGRESS_FINISHED", "");
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            hasDownload_interstitial = false;
            Log.d(TAG, "onError12: " + adError.getErrorMessage());
            Log.d(TAG, "onError12: " + adError.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            Log.d(TAG, "onAdLoaded: download_finished_interstitial");
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            hasLoggingDownloadInter = true;
            // Clearing this lets loadDownloadInter build and load a new interstitial once the
            // current one has been seen.
            hasDownload_interstitial = false;
        }
    };

    /**
     * Dismissal, error and impression each clear hasPlay_finished_interstitial, so loadFinishInter
     * can create a fresh interstitial afterwards.
     */
    public static InterstitialAdListener playInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            Log.d(TAG, "onInterstitialDisplayed: ");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            hasPlay_finished_interstitial = false;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
            hasPlay_finished_interstitial = false;
            Log.d(TAG, "onError12: " + adError.getErrorMessage());
            Log.d(TAG, "onError12: " + adError.getErrorCode());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            Log.d(TAG, "onAdLoaded: play_finished_interstitial");
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
            hasPlay_finished_interstitial = false;
        }
    };

    /**
     * Runs its body once per process. It attaches the shared listener to the native ads created at
     * class load, but only starts loading the bottom banner; the others wait for their own load
     * methods.
     */
    public static void init(Context context) {

        if (hasInit) {
            return;
        }
        hasInit = true;
            ad_fb_bottom.setAdListener(listener);
            ad_fb_bottom.loadAd();


            // loadSearchAd, loadExitAd and loadPlayBanner attach no listener themselves. Their
            // errors and impressions reach the flags only if init has run first.
            ad_home_search.setAdListener(listener);

            ad_play_banner.setAdListener(listener);

            ad_play_card.setAdListener(listener);

            ad_progress.setAdListener(listener);

            ad_search_ad.setAdListener(listener);

            ad_progress_finish.setAdListener(listener);

            ad_finish1.setAdListener(listener);

            ad_finish2.setAdListener(listener);

            ad_finish3.setAdListener(listener);

            ad_download.setAdListener(listener);

            ad_exit.setAdListener(listener);
    }


    public static void loadSearchAd() {
        if (hasLoadSearchAd) {
            return;
        }
        ad_search_ad.loadAd();
        hasLoadSearchAd = true;
    }

    public static void loadExitAd() {
        if (hasLoadExitAd) {
            return;
        }

        ad_exit.loadAd();
        hasLoadExitAd = true;
    }

    /**
     * Builds a new NativeAd for each load. Only an error clears the guard, so the card is fetched
     * again only after a failed attempt.
     */
    public static void loadPlayCard() {

        if (hasloadAdPlayCard) {
            return;
        }

        ad_play_card = new NativeAd(WtvApplication.getInstance(), AdUtils.PLAY_CARD);

        ad_play_card.setAdListener(listener);

        ad_play_card.loadAd();

        hasloadAdPlayCard = true;

    }

    /**
     * Loads again only after onError clears hasLoadAdPlay; later play banners after an impression
     * come from reloadPlayBanner.
     */
    public static void loadPlayBanner() {
        if (hasLoadAdPlay) {
            return;
        }
        ad_play_banner.loadAd();
        hasLoadAdPlay = true;
    }

    /**
     * Same pattern as loadPlayCard, but an impression also clears the guard, so a seen ad is
     * replaced on the next call.
     */
    public static void loadProgressFinish() {
        if (hasLoadProgressFinish) {
            return;
        }

        ad_progress_finish = new NativeAd(WtvApplication.getInstance(),FB_BANNER_ID_PROGRESS_FINISHED);

        ad_progress_finish.setAdListener(listener);

        ad_progress_finish.loadAd();

        hasLoadProgressFinish = true;
    }

    /**
     * Skips while a load or display is pending. Otherwise it replaces the interstitial with a new
     * object, attaches its listener and loads it.
     */
    public static void loadFinishInter() {
        if (hasPlay_finished_interstitial) {
            return;
        }

        play_finished_interstitial
                = new InterstitialAd(WtvApplication.getInstance(), AdUtils.PLAY_FINISHED_INTERSTITAL);

        play_finished_interstitial.setAdListener(AdUtils.playInterstitialAdListener);

        play_finished_interstitial.loadAd();

        hasPlay_finished_interstitial = true;
    }

    /**
     * Attaches listeners to the two interstitials created at class load. loadDownloadAdPopu loads
     * download_interstitial without setting a listener, so its callbacks depend on this call.
     */
    public static void initInterstitalAd() {
        play_finished_interstitial.setAdListener(AdUtils.playInterstitialAdListener);
        download_interstitial.setAdListener(AdUtils.downloadListener);
    }

    /**
     * Loads only when the flag is set, which is true at class start and after an error. The first
     * call always loads.
     */
    public static void reloadAdDownload() {
        if (shouldReloadDownloadPopu) {
            ad_download = new NativeBannerAd(WtvApplication.getInstance(),FB_DOWNLOAD);
            ad_download.setAdListener(listener);
            ad_download.loadAd();
            shouldReloadDownloadPopu = false;
        }
    }

    public static void reloadPlayBanner() {
        if (shouldReloadPlayBanner) {
            ad_play_banner = new NativeBannerAd(WtvApplication.getInstance(),PLAY_BANNAER);
            ad_play_banner.setAdListener(listener);
            ad_play_banner.loadAd();
            shouldReloadPlayBanner = false;
        }

    }

    /**
     * Replaces the exit ad only after the listener has flagged an error or impression. Calls in
     * between do nothing.
     */
    public static void reloadAdExit() {
        if (shouldReloadExit) {
            ad_exit = new NativeAd(WtvApplication.getInstance(), EXIT_AD);
            ad_exit.setAdListener(listener);
            ad_exit.loadAd();
            shouldReloadExit = false;
        }
    }

    /**
     * Loads whatever object download_interstitial currently holds, which loadDownloadInter may
     * have replaced. The flag is never cleared, so this method loads at most once.
     */
    public static void loadDownloadAdPopu() {
        if (hasLoadDownloadAdPopu) {
            return;
        }
        download_interstitial.loadAd();
        hasLoadDownloadAdPopu = true;
    }

    /**
     * Does nothing while the previous interstitial is loading or unseen. An error or impression
     * clears the guard, and then a new object replaces download_interstitial.
     */
    public static void loadDownloadInter() {
        if (hasDownload_interstitial) {
            return;
        }

        download_interstitial = new InterstitialAd(WtvApplication.getInstance(), AdUtils.DOWNLOAD_INTERSTITAL);

        download_interstitial.setAdListener(AdUtils.downloadListener);

        download_interstitial.loadAd();

        hasDownload_interstitial = true;
    }

}
