/*
 * Keeps one su process and runs shell commands through it one at a time. execute is synchronized:
 * it writes the command plus an echo of a numbered marker to the shell's stdin, then reads lines
 * from a queue filled by a daemon reader thread until that marker appears. The process, its stdin
 * and the queue are static state. start creates them on first use, and stop drops the process when
 * the shell's output ends or a write fails, so the next execute starts a fresh su. The public
 * helpers build single-quoted command lines and go through execute.
 */
package com.bradevo.root;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs commands in one root shell: a single {@code su} process (found on PATH) is kept, each
 * command is written to it followed by an echo of a unique marker, and the caller waits up to the
 * given time (ms) for that marker on the shell's output.
 */
public class RootShell {
    private static final String TAG = RootShell.class.getSimpleName();

    /** Whether the commands are written to the log. */
    public static boolean logCommands;

    /**
     * Lower bound for every wait in execute.
     */
    private static final long DEFAULT_TIMEOUT = 10000L;
    private static final String MARKER = "__rootshell_end_";
    /** Put on the queue by the reader when the shell's output ends. */
    private static final String EOF = new String("EOF");

    private static Process process;
    private static OutputStream stdin;
    private static BlockingQueue<String> output;
    /**
     * Makes each marker unique, so the late output of an earlier, timed-out command cannot end a
     * later one.
     */
    private static int counter;

    /**
     * True when {@code su} runs and {@code id} reports uid 0.
     */
    public static boolean isRooted() {
        // A shell that runs id without root prints a non-zero uid, so uid=0 is required.
        String out = execute("id", 5000L);
        return out != null && out.contains("uid=0");
    }

    /**
     * Remounts the file system holding path (its top-level folder, e.g. /system) with mode "RW"
     * or "RO".
     */
    public static void remount(String path, String mode) {
        String top = path;
        // The search starts at index 1 to skip the leading slash: /system/fonts/ gives slash 7 and
        // top /system; a path with no second slash is used whole.
        int slash = path.indexOf('/', 1);
        if (slash > 0) {
            top = path.substring(0, slash);
        }
        execute("mount -o remount," + mode.toLowerCase() + " " + quote(top), 5000L);
    }

    public static boolean fileExists(String path) {
        // The test prints yes only when the path exists; otherwise the output is empty, and a
        // timeout gives null.
        String out = execute("[ -e " + quote(path) + " ] && echo yes", 5000L);
        return out != null && out.trim().equals("yes");
    }

    public static void copyFile(String src, String dst) {
        copyFile(src, dst, DEFAULT_TIMEOUT);
    }

    /**
     * Copies src over dst (keeping dst's file when it exists), waiting up to timeoutMs.
     */
    public static void copyFile(String src, String dst, long timeoutMs) {
        // A redirect into an existing dst writes into that file rather than replacing it, so its
        // owner and mode stay.
        execute("cat " + quote(src) + " > " + quote(dst), timeoutMs);
    }

    /**
     * Empties the file at path, waiting up to timeoutMs.
     */
    public static void truncate(String path, long timeoutMs) {
        execute("cat /dev/null > " + quote(path), timeoutMs);
    }

    /**
     * Runs cmd in the root shell and waits up to timeoutMs, but never less than the default time,
     * for it to end (callers' waits computed from file sizes can be 0).
     * @return its output (stdout and stderr), or null when there is no root shell or the time ran
     * out
     */
    public static synchronized String execute(String cmd, long timeoutMs) {
        if (logCommands) {
            Log.d(TAG, cmd);
        }
        try {
            if (process == null) {
                start();
            }
            // With counter at 3, this call's marker is __rootshell_end_3__.
            String marker = MARKER + (++counter) + "__";
            stdin.write((cmd + "\necho " + marker + "\n").getBytes("UTF-8"));
            stdin.flush();

            StringBuilder out = new StringBuilder();
            // For timeoutMs 0 or 2000 the wait is still 10000 ms; for 20000 it is 20000.
            long deadline = System.currentTimeMillis() + Math.max(timeoutMs, DEFAULT_TIMEOUT);
            while (true) {
                long left = deadline - System.currentTimeMillis();
                // Once the deadline has passed, one last non-blocking poll; an empty queue then
                // gives null.
                String line = left > 0 ? output.poll(left, TimeUnit.MILLISECONDS) : output.poll();
                if (line == null) {
                    return null;
                }
                // Compared by identity: EOF is its own String instance, so a shell line that reads
                // EOF is not taken for the end.
                if (line == EOF) {
                    stop();
                    return null;
                }
                // The marker can share a line with output that ended without a newline, so the
                // text before it is kept.
                int at = line.indexOf(MARKER);
                if (at >= 0) {
                    out.append(line, 0, at);
                    // Only this call's full marker, number and trailing underscores included, ends
                    // the wait, so __rootshell_end_1__ cannot end the call waiting for
                    // __rootshell_end_12__.
                    if (line.startsWith(marker, at)) {
                        return out.toString();
                    }
                    // The end of an earlier command that ran out of time: drop its output.
                    out.setLength(0);
                } else {
                    out.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            stop();
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the shell itself is kept.
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static void start() throws IOException {
        // stderr is merged into stdout, so error text is part of the returned output.
        process = new ProcessBuilder("su").redirectErrorStream(true).start();
        stdin = process.getOutputStream();
        // The reader thread keeps its own reference to this queue, so a reader of a stopped shell
        // feeds the old queue, never a newer shell's.
        final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();
        output = queue;
        final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        Thread thread = new Thread("RootShell") {
            @Override
            public void run() {
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        queue.add(line);
                    }
                } catch (IOException ignore) {
                }
                // Queued after the end of the stream or a read error, so a waiting execute learns
                // the shell is gone.
                queue.add(EOF);
            }
        };
        // A daemon thread, so it never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private static void stop() {
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    /** Single-quotes s for the shell. */
    private static String quote(String s) {
        // Each ' becomes '\'' (close the quote, an escaped quote, reopen): a'b becomes 'a'\''b'.
        return "'" + s.replace("'", "'\\''") + "'";
    }
}
