package cn.calsaza;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start: runs {@link ScreenDump} under Robolectric outside surefire.
 * Args: [png path (default target/screen.png)] [stub server data file (default stubs/sample-data.json)].
 */
public class Launch {
    public static void main(String[] args) {
        // what surefire's argLine sets; exec:java runs inside Maven's JVM, so set it here
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        System.setProperty("png", args.length > 0 ? args[0] : "target/screen.png");
        if (args.length > 1) {
            System.setProperty("data", args[1]);
        }
        Result r = new JUnitCore().run(ScreenDump.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "OK" : "FAILED");
        // Robolectric leaves non-daemon threads behind: exit, or exec:java waits forever
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
