/*
 * Runs shell commands in a root shell on the loader's worker thread and collects their output
 * lines. doInBackground hands each CommandCallback to the shell in turn and waits on lock until
 * that callback's completion or termination notifies it. Output lines are appended to results
 * while the task is not canceled. The failed flag records shell errors and terminations, and
 * subclasses use it to choose their message.
 */
package com.braritec.sharedprefseditor.tasks;

import android.support.v4.app.Fragment;

import com.braritec.sharedprefseditor.Logger;
import com.stericson.RootShell.RootShell;
import com.stericson.RootShell.execution.Command;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"ProtectedField", "NonStaticInnerClassInSecureContext"})
public class RootCommandTask extends BackgroundTask<RootCommandTask.CommandCallback, List<String>> {

    // Shared by the worker thread in doInBackground and the shell's callback thread.
    final Object lock = new Object();
    // Lines from every command, in arrival order; this list is also the returned result.
    List<String> results = new LinkedList<>();
    // Set when a command could not be handed to the shell or was terminated, so the tasks report
    // an error instead of success.
    protected boolean failed = false;

    public RootCommandTask(final Fragment fragment) {
        super(fragment);
    }

    /** Escapes a value so that it can be placed between double quotes in a shell command. */
    static String escapeForDoubleQuotes(final String value) {
        // Backslashes are doubled first, so those added for the other characters are not doubled
        // again. Example: a"b$c becomes a\"b\$c.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    @Override
    protected List<String> doInBackground(final RootCommandTask.CommandCallback... commands) {
        try {
            // Commands run one at a time; each must notify before the next is added.
            for (final RootCommandTask.CommandCallback cb : commands) {
                final String command = cb.getCommand();
                final Logger logger = new Logger("Executing: " + command);
                logger.setLevel(Logger.LogLevel.INFO).setCrashMessage(
                        "Executing RootCommandTask with command = " + (command.length() > 200 ? (command.substring(0, 200) + "[...]")
                                : command)).log();
                // The command is added while the lock is held, so its completion cannot notify
                // before the wait has started.
                synchronized (this.lock) {
                    RootShell.getShell(true).add(cb);
                    this.lock.wait();
                }
            }
        } catch (Exception e) {
            this.failed = true;
            new Logger("Error while waiting for result").setLevel(Logger.LogLevel.ERROR).setThrowable(e).log();
        }
        return this.results;
    }

    // Non-static, so its callbacks reach the task's results, lock and failed. Its id is the hash
    // of its command strings.
    public class CommandCallback extends Command {
        public CommandCallback(final String... commands) {
            super(Arrays.hashCode(commands), commands);
        }

        @Override
        public void commandOutput(final int id, final String line) {
            // Once canceled, lines are dropped and the running command is terminated.
            if (!RootCommandTask.this.isCanceled()) {
                new Logger(line).setLevel(Logger.LogLevel.VERBOSE).log();
                RootCommandTask.this.results.add(line);
            } else if (this.isExecuting()) {
                this.terminate();
            }
            super.commandOutput(id, line);
        }

        @Override
        public void commandCompleted(final int id, final int exitCode) {
            super.commandCompleted(id, exitCode);
            new Logger("commandCompleted - exitCode = " + exitCode).log();
            // Wakes the worker waiting in doInBackground, so the next command can start.
            synchronized (RootCommandTask.this.lock) {
                RootCommandTask.this.lock.notify();
            }
        }

        @Override
        public void commandTerminated(final int id, final String reason) {
            super.commandTerminated(id, reason);
            new Logger("commandTerminated - reason = " + reason).log();
            // Set before the notify, so the worker sees it when it wakes.
            RootCommandTask.this.failed = true;
            synchronized (RootCommandTask.this.lock) {
                RootCommandTask.this.lock.notify();
            }
        }
    }
}
