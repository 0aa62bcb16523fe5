package com.facebook.video.downloader.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.util.config.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Cover frames, durations and media-store Uris of videos. The retriever calls block (a remote
 * url is read over the network), so callers run them on a worker thread.
 */
public class VideoDetail {
    private static final String TAG = "VideoDetail";

    /**
     * Grabs a frame of the video and saves it as a JPEG in the cache dir, returning its path.
     * The downloaded file (filePath + title) is read when it exists, otherwise the remote url
     * with the web view's user agent. Null when no frame can be had.
     */
    public static String getOnlineThumbnail(VideoModel video, Context ctx) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            File local = localFile(video);
            String source;
            if (local != null && local.exists()) {
                source = local.getAbsolutePath();
                retriever.setDataSource(source);
            } else if (video.getUrl() != null && !video.getUrl().isEmpty()) {
                source = video.getUrl();
                Map<String, String> headers = new HashMap<>();
                String userAgent = Config.get("sdfsfwfsdfs");
                if (!userAgent.isEmpty()) {
                    headers.put("User-Agent", userAgent);
                }
                retriever.setDataSource(source, headers);
            } else {
                return null;
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            File cover = new File(ctx.getCacheDir(), "cover_" + MD5Utils.md5Digest(source) + ".jpg");
            try (OutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
            }
            return cover.getAbsolutePath();
        } catch (Exception e) {
            Log.d(TAG, "getOnlineThumbnail: " + e);
            return null;
        } finally {
            release(retriever);
        }
    }

    /**
     * Duration in ms of the downloaded file (filePath + title); 0 when the file is missing or
     * its duration unknown.
     */
    public static long getDuration(VideoModel video, Context ctx) {
        File local = localFile(video);
        if (local == null || !local.exists()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(local.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            Log.d(TAG, "getDuration: " + e);
            return 0;
        } finally {
            release(retriever);
        }
    }

    /**
     * The MediaStore.Video content Uri of the file, or null when the media store does not list
     * it.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        String[] projection = {MediaStore.Video.Media._ID};
        String selection = MediaStore.Video.Media.DATA + " = ?";
        String[] args = {file.getAbsolutePath()};
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
        } catch (Exception e) {
            Log.d(TAG, "getVideoContentUri: " + e);
        }
        return null;
    }

    /** filePath + title joined as the download code joins them; null when either is missing. */
    private static File localFile(VideoModel video) {
        if (video.getFilePath() == null || video.getTitle() == null) {
            return null;
        }
        return new File(video.getFilePath() + video.getTitle());
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ignored) {
        }
    }
}
