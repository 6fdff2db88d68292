package com.xr.aidictionary;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): launches an activity of the app under Robolectric, the Android host here,
 * with the stand-ins of stubs/ running, and hands stdin to {@link InteractiveSession}.
 * Arguments: none (MainActivity), or {@code ProcessTextActivity "<text>"}.
 */
public class RunApp {
    public static void main(String[] args) {
        System.setProperty("app.activity", args.length > 0 ? args[0] : "MainActivity");
        System.setProperty("app.text", args.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)) : "");
        // screenshots need Robolectric's native graphics, which the pinned runtime has only for some machines
        String arch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
        boolean nativeGraphics = RunApp.class.getClassLoader()
                .getResource("native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
        System.setProperty("robolectric.graphicsMode", nativeGraphics ? "NATIVE" : "LEGACY");
        Result result = new JUnitCore().run(InteractiveSession.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.println(result.wasSuccessful() ? "app session ended" : "app session FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
