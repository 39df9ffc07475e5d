package com.stericson.RootTools;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the RootTools library (not served by any registry): a process runs when the
 * name it was started under (its first command-line word, as an Android app process shows its
 * package) equals the given name.
 */
public class RootTools {

    public static boolean isProcessRunning(String processName) {
        // Reads /proc directly with no shell command; an unreadable entry counts as no match.
        return ProcessHandle.allProcesses().anyMatch(process -> {
            try {
                String cmdline = new String(Files.readAllBytes(Paths.get("/proc", process.pid() + "", "cmdline")), StandardCharsets.UTF_8);
                return cmdline.split("\0", 2)[0].equals(processName);
            } catch (Exception e) {
                return false;
            }
        });
    }
}
