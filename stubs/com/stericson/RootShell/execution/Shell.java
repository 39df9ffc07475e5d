package com.stericson.RootShell.execution;

import com.stericson.RootShell.RootShell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the RootShell library's shell: each added command runs on its own thread, its output
 * is handed on line by line, then its exit code.
 */
public class Shell {

    public Command add(final Command command) {
        // Each command gets its own process and thread, so commands may overlap and share no
        // directory or variables, unlike the library's single queued shell.
        new Thread(() -> run(command), "RootShell").start();
        return command;
    }

    void run(Command command) {
        Process process;
        try {
            process = new ProcessBuilder(RootShell.shellPath, "-c", command.getCommand()).redirectErrorStream(true).start();
        } catch (Exception e) {
            command.finish();
            command.commandTerminated(command.id, e.getMessage());
            return;
        }
        command.process = process;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                command.commandOutput(command.id, line);
            }
            int exitCode = process.waitFor();
            command.finish();
            if (command.terminated) {
                command.commandTerminated(command.id, "terminated");
            } else {
                command.commandCompleted(command.id, exitCode);
            }
        } catch (Exception e) {
            command.finish();
            command.commandTerminated(command.id, e.getMessage());
        }
    }
}
