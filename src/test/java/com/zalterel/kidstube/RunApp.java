package com.zalterel.kidstube;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The start command's entry point (mvn -q test-compile exec:java): Robolectric is the Android
 * host here, so the app is started from a JUnit run of {@link StartApp}.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
