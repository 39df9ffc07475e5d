package com.stericson.RootShell.execution;

/**
 * Stand-in for the RootShell library's command: the lines run as one shell script; subclasses get
 * the output, the exit code or the reason it was terminated.
 */
public class Command {

    final int id;
    private final String[] command;
    private volatile boolean executing = true;
    volatile boolean terminated;
    volatile Process process;

    /**
     * No timeout applies, unlike the library's default, so a command that never ends blocks
     * forever.
     */
    public Command(int id, String... command) {
        this.id = id;
        this.command = command;
    }

    public void commandOutput(int id, String line) {
    }

    public void commandTerminated(int id, String reason) {
    }

    public void commandCompleted(int id, int exitcode) {
    }

    public String getCommand() {
        return String.join("\n", command);
    }

    public boolean isExecuting() {
        return executing;
    }

    public void terminate() {
        terminated = true;
        if (process != null) {
            process.destroy();
        }
    }

    void finish() {
        executing = false;
    }
}
