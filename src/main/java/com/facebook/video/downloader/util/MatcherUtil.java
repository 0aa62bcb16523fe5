/*
 * Turns a video URL into a file name. It prefers the last path segment ending in .mp4 or .3gp.
 * Failing that, it uses the URL's MD5 plus .mp4, or the current milliseconds plus .mp4 if hashing
 * throws.
 */
package com.facebook.video.downloader.util;

import android.util.Log;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatcherUtil {
    /**
     * Matches text that follows a slash, contains no further slash, and ends in .mp4 or .3gp; for
     * a URL ending in /v/abc.mp4?x=1 the match is abc.mp4.
     */
    public static final String FACEBOOK_REGEX = "(?<=\\/)[^/]+(\\.mp4|\\.3gp)";

    public static String getName(String url) {
        Pattern pattern = Pattern.compile(FACEBOOK_REGEX);
        Matcher matcher = pattern.matcher(url);
        String pinjie = "" + System.currentTimeMillis();
        Log.d("MatcherUtil", "getName: " + url);
        try {
            pinjie = MD5Utils.md5Digest(url);
            pinjie = pinjie + ".mp4";
        } catch (IOException e) {
            pinjie = System.currentTimeMillis() + ".mp4";
            e.printStackTrace();
        }

        if (!matcher.find()) {
            pinjie = "" + pinjie;
        } else {
            Log.d("MatcherUtil", "getName: " + matcher.group(0));
            String name = matcher.group(0);
            name = name.trim();

            if (name.length() == 4) {
                if (name.equals(".mp4")) {
                    name = pinjie + ".mp4";
                }
            }
            // Keeps only the last 32 characters, so a 40-character match loses its first 8 and
            // still ends with its extension.
            if (name.length() > 32) {
                name = name.substring(name.length() - 32, name.length());
            }
            Log.d("md5 name", "getName: " + name);
            pinjie = name;
        }
        return pinjie;
    }
}
