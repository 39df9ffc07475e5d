package com.stericson.RootShell;

import com.stericson.RootShell.execution.Command;
import com.stericson.RootShell.execution.Shell;

import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the RootShell library (not served by any registry): runs each command with a plain
 * shell as this machine's user instead of "su" on a rooted phone.
 */
public class RootShell {

    /** The shell that runs the commands; a test may point it at one that doesn't exist. */
    public static String shellPath = "/bin/bash";

    private static final Shell SHELL = new Shell();

    /**
     * The root flag is ignored: root and non-root callers share one plain shell.
     */
    public static Shell getShell(boolean root) {
        return SHELL;
    }

    /** Access counts as given when the shell starts and runs "id" successfully. */
    public static boolean isAccessGiven() {
        final int[] exitCode = {-1};
        final CountDownLatch done = new CountDownLatch(1);
        SHELL.add(new Command(0, "id") {
            @Override
            public void commandCompleted(int id, int code) {
                exitCode[0] = code;
                done.countDown();
            }

            @Override
            public void commandTerminated(int id, String reason) {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            return false;
        }
        // Only the exit code counts, so any user passes; an interrupted wait gives false.
        return exitCode[0] == 0;
    }
}
