/*
 * Reports user actions as custom analytics events through Umeng's MobclickAgent, with every call
 * using the context returned by WtvApplication.getInstance(). Each static method maps one action
 * to a fixed event ID. Most of them pass their single string argument as the event label.
 * logShowPopu and logDownloadFrom instead send a two-entry attribute map. The class holds no
 * state, so its methods can be called in any order.
 */
package com.facebook.video.downloader.util;

import com.facebook.video.downloader.WtvApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LogUtils {
    /**
     * The event ID string, not the method name, identifies the event, so changing the string
     * starts a separate event instead of renaming this one.
     */
    public static void logRefresh(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "refresh", url);
    }

    public static void logBack(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "back", url);
    }

    public static void logSearch(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "search", url);
    }

    public static void logDownload(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "download", url);
    }

    /**
     * Puts both URLs into one map under the keys download_url and source_src, so they arrive as
     * attributes of a single showPopu event rather than as two labels.
     */
    public static void logShowPopu(String downloadUrl, String webUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("download_url", downloadUrl);
        params.put("source_src", webUrl);
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showPopu", params);
    }

    public static void logShowFinishPopu(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showFinishPopu", url);
    }

    /**
     * The method name says resume but the event ID is continue; search by the ID when matching
     * reports to this code.
     */
    public static void logResume(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "continue", url);
    }

    /**
     * This sends delete_download, while logDeleteVideo sends delete; they are distinct IDs and are
     * counted apart.
     */
    public static void logDelete(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "delete_download", url);
    }

    public static void logCancelDelete(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "cancel_delete", url);
    }

    public static void logDeleteVideo(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "delete", url);
    }

    public static void logShare(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "share", url);

    }

    /**
     * share_app is a different ID from the share event sent by logShare, so sharing the app and
     * sharing a video are counted separately.
     */
    public static void logShareApp(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(),"share_app",url);
    }

    public static void logPlay(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "play", url);
    }

    public static void logClickTab(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_tab", url);
    }

    public static void logFeedback(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "feed_back", url);
    }

    /**
     * Sends its argument under the event ID log_in.
     */
    public static void logFblog(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "log_in", fblog);
    }
    /**
     * The guide events differ only by suffix (showGuide, then showGuide1 to showGuide4), and each
     * is its own event, so callers must pick the method that matches the step shown.
     */
    public static void logShowGuide(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide", fblog);
    }
    public static void logShowGuide1(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide1", fblog);
    }
    public static void logShowGuide2(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide2", fblog);
    }
    public static void logShowGuide3(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide3", fblog);
    }
    public static void logShowGuide4(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "showGuide4", fblog);
    }
    public static void logLanguage(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "language", fblog);
    }
    public static void logPaste(String fblog) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "paste", fblog);
    }

    /**
     * Like logShowPopu, this builds a map, here with the keys download_from and source_src, and
     * sends it under the download_from event ID.
     */
    public static void logDownloadFrom(String url,String source_url){
        HashMap<String, String> params = new HashMap<>();
        params.put("download_from", url);
        params.put("source_src",source_url);
        MobclickAgent.onEvent(WtvApplication.getInstance(), "download_from", params);

    }
    public static void logClickNavigation(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_navigation", url);
    }
    public static void logDownloadSuccess(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "download_success", url);}

    public static void logFeedPlay(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "feed_play", url);
    }

    public static void logFromShare(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "from_share", url);
    }

    public static void logChangeLanguage(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "change_language", url);
    }

    public static void logClickHelp(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_help", url);
    }
    /**
     * Despite the show prefix, this only logs the how_to_download event and displays nothing.
     */
    public static void showClickHowToDownload(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "how_to_download", url);
    }
    public static void logKeyAction(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "key_action", url);
    }

    public static void logDoit(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "do_it", url);
    }

    public static void logClickSerach(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_search", url);
    }

    /**
     * From here on, each method sends the same fixed label string, so only how often the event
     * fires carries information.
     */
    public static void logSSSAd() {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_finish_ad", "sdf");
    }
    public static void logLaunchIndex() {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "launch_app_index", "sdf");
    }
    public static void logIndexAd() {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "index_ad_finished_load", "sdf");
    }
        public static void logClickAdBox(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "click_ad_box", "sdf");
    }

    public static void logLoadIndex(String url) {
        MobclickAgent.onEvent(WtvApplication.getInstance(), "load_index", "sdf");
    }
}
