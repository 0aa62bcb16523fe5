package com.facebook.video.downloader.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric, its host here. Robolectric's sandbox is entered through its JUnit
 * runner, so this main method hands StartApp to JUnitCore; the arguments travel as system properties.
 *
 * Arguments: [--share TEXT] [--config-server URL] [--seconds N] [--png FILE]
 */
public class Start {
    public static void main(String[] args) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            System.setProperty("start." + args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
