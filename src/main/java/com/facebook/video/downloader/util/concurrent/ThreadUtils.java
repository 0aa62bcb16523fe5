package com.facebook.video.downloader.util.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared background pool for short jobs (thumbnails, durations, listener registration) and a
 * main-looper Handler for the UI side.
 */
public class ThreadUtils {
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    private static final ExecutorService WORKER = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "worker-" + count.incrementAndGet());
            // Daemon, so pending work never keeps the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void postOnWorker(Runnable runnable) {
        WORKER.execute(runnable);
    }

    public static void postOnUI(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }

    public static void postDelayOnUI(Runnable runnable, long delayMs) {
        UI_HANDLER.postDelayed(runnable, delayMs);
    }
}
