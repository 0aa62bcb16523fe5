package com.facebook.video.downloader.webclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.video.downloader.util.JsUtil;

import java.util.Map;

/**
 * Reports the page's url to the listener as it changes and, when a page finishes, runs the
 * remote config's JavaScript for the page's domain (JsUtil.domainMap). That script hands the
 * video urls it finds to the page's "java_obj" bridge.
 */
public class WebClient extends WebViewClient {
    private static final String TAG = "WebClient";

    private UrlListener urlListener;
    private String text = "";
    /** How the current page was opened: "search", "paste", "share", "facebook", ... */
    private String action = "";

    public interface UrlListener {
        void onTextChanged(String text);

        void onUrlChanged(String url);
    }

    public void setUrlListener(UrlListener urlListener) {
        this.urlListener = urlListener;
    }

    /** Stores the text shown for the page and reports it; null is reported as "". */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        if (urlListener != null) {
            urlListener.onTextChanged(this.text);
        }
    }

    public void setAction(String action) {
        this.action = action == null ? "" : action;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        reportUrl(url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        reportUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String js = findJs(url);
        Log.d(TAG, "onPageFinished: " + url + " action=" + action + " js=" + (js != null));
        if (js != null) {
            view.evaluateJavascript(js, null);
        }
    }

    private void reportUrl(String url) {
        if (url != null && urlListener != null) {
            urlListener.onUrlChanged(url);
        }
    }

    /**
     * The script of the domain entry matching the url's host: a key the host ends with
     * ("facebook.com" for "m.facebook.com") wins over one the host only contains. Null when no
     * entry matches or the url has no host.
     */
    static String findJs(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return null;
        }
        host = host.toLowerCase();
        String contained = null;
        for (Map.Entry<String, String> entry : JsUtil.domainMap.entrySet()) {
            String domain = entry.getKey();
            if (domain == null || domain.isEmpty()) {
                continue;
            }
            domain = domain.toLowerCase();
            if (host.endsWith(domain)) {
                return entry.getValue();
            }
            if (contained == null && host.contains(domain)) {
                contained = entry.getValue();
            }
        }
        return contained;
    }
}
