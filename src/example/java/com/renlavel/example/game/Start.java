/*
 * Runs ExampleRun through JUnit from a plain main, prints each failure's trace, and exits with
 * status 0 on success or 1 otherwise.
 */
package com.renlavel.example.game;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the example: runs ExampleRun under Robolectric (`mvn -q -B test-compile exec:java`). */
public final class Start {

    private Start() {
    }

    public static void main(String[] args) {
        // Set before runClasses, which is what starts Robolectric.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
