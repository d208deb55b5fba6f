package com.brasavo.lifelog;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command (mvn -q test-compile exec:exec): launches MainActivity under Robolectric
 * through MainActivityTest#startShowsHistoryTab, which prints the screen's texts and writes its PNG.
 */
public class RunActivity {
    public static void main(String[] args) {
        // Request.method runs only this one test, so the printed texts and the PNG always come
        // from it.
        Result r = new JUnitCore().run(Request.method(MainActivityTest.class, "startShowsHistoryTab"));
        for (Failure f : r.getFailures()) {
            System.out.println("FAILED " + f.getTestHeader() + ": " + f.getMessage());
            // The stack trace goes to stdout, next to the summary line.
            f.getException().printStackTrace(System.out);
        }
        System.out.println("RunActivity: " + r.getRunCount() + " run, " + r.getFailureCount() + " failed");
        // Robolectric leaves non-daemon threads behind: exit explicitly
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
