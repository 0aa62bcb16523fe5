package com.facebook.video.downloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import androidx.core.content.FileProvider;

import com.facebook.video.downloader.model.DaoSession;
import com.facebook.video.downloader.model.GreenDaoManager;
import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.util.DownloadUtils2;
import com.facebook.video.downloader.util.JsUtil;
import com.facebook.video.downloader.util.config.Config;
import com.facebook.video.downloader.view.fragment.MainIndexFragment;
import com.hwangjr.rxbus.RxBus;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: a fresh app state for each test (the process-wide singletons of the app and its
 * libraries outlive a Robolectric test), the config server from stubs/ and a video server on 127.0.0.1,
 * and waits that run the paused main looper.
 */
public final class Fixtures {
    /** A copy of stubs/server/config.json that the config server serves; tests may rewrite it. */
    public static Path configData;
    private static HttpServer configServer;
    private static int configPort;
    private static HttpServer videoServer;

    private Fixtures() {
    }

    /** Call first in @Before: fresh bus, empty tables and lists, the config server set up and running. */
    public static void reset() throws Exception {
        setStatic(RxBus.class, "sBus", null);
        setStatic(GreenDaoManager.class, "instance", null);
        setStatic(DownloadUtils2.class, "instance", new DownloadUtils2());
        DaoSession session = GreenDaoManager.getInstance().getmDaoSession();
        session.getHistoryBeanDao().deleteAll();
        session.getVideoModelDao().deleteAll();
        ((List<?>) getStatic(MainIndexFragment.class, "downloadList")).clear();
        JsUtil.domainMap.clear();
        JsUtil.passSites.clear();
        JsUtil.hotList.clear();
        JsUtil.ad = null;
        // FileProvider keeps its roots per authority; the external storage folder differs per test.
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        if (configServer == null) {
            configData = Files.createTempFile("config", ".json");
            Files.copy(Paths.get("stubs/server/config.json"), configData, StandardCopyOption.REPLACE_EXISTING);
            configServer = ConfigServer.start(0, configData);
            configPort = configServer.getAddress().getPort();
        }
        Files.copy(Paths.get("stubs/server/config.json"), configData, StandardCopyOption.REPLACE_EXISTING);
        // ApiProvider reads this once per process, so every test sets the same url.
        Config.set("config_server", "http://127.0.0.1:" + configPort);
    }

    /** Stops the config server (up=false) or starts it again on its port (up=true). */
    public static void configServerUp(boolean up) throws IOException {
        if (up) {
            configServer = ConfigServer.start(configPort, configData);
        } else {
            configServer.stop(0);
        }
    }

    /**
     * Base url of a server on 127.0.0.1 serving GET /video/&lt;n&gt;.mp4 (n bytes, byte i = i % 251, sent in
     * 8 KB pieces with a short pause so that progress is seen; "Range: bytes=k-" answers 206), GET
     * /whole/&lt;n&gt;.mp4 the same but always whole (Range ignored), and 404 for anything else.
     */
    public static String videoServer() throws IOException {
        if (videoServer == null) {
            videoServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            videoServer.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                if (!path.matches("/(video|whole)/\\d+\\.mp4")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = videoBytes(Integer.parseInt(path.substring(7, path.length() - 4)));
                String range = path.startsWith("/video/") ? exchange.getRequestHeaders().getFirst("Range") : null;
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                if (range != null) {
                    exchange.getResponseHeaders().add("Content-Range",
                            "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
                }
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int i = from; i < body.length; i += 8192) {
                        out.write(body, i, Math.min(8192, body.length - i));
                        out.flush();
                        Thread.sleep(20);
                    }
                } catch (IOException | InterruptedException e) {
                    // The client went away (a paused or deleted download).
                }
                exchange.close();
            });
            videoServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            videoServer.start();
        }
        return "http://127.0.0.1:" + videoServer.getAddress().getPort();
    }

    /** The content videoServer() sends for /video/&lt;n&gt;.mp4. */
    public static byte[] videoBytes(int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n; i++) {
            bytes[i] = (byte) (i % 251);
        }
        return bytes;
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * MainIndexFragment.download gives a found video the clock's time as its id: waits until count videos are
     * found and the newest has its id, then until the clock has moved past it, so the next find gets another id.
     */
    @SuppressWarnings("unchecked")
    public static void nextFind(int count) throws Exception {
        List<VideoModel> found = (List<VideoModel>) getStatic(MainIndexFragment.class, "downloadList");
        waitFor(count + " found videos", () -> found.size() == count && found.get(0).getId() != 0, 10000);
        long id = found.get(0).getId();
        while (System.currentTimeMillis() <= id) {
            Thread.sleep(1);
        }
    }

    /** Runs the main looper for ms milliseconds of real time (for work on other threads). */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of this type in the activity's pager. */
    public static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A private field of owner's own class. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
