/*
 * Launches an external executable found in a working directory as a child process and blocks until
 * it exits. doStart builds the command line, sets up the environment, and calls the overridable
 * preProcessRun hook. It then starts the process, hands its output to a log redirector, and
 * returns the exit code. The process field is set only while doStart waits, which isStarted
 * reports. Log text comes from a strings table that the static block fills before the logger is
 * assigned.
 */
package com.teamdev.jxbrowser.chromium.internal.ipc;

import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.internal.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jxbrowser.impl.JxBrowser;

/**
 * Base class for external chromium processes.
 */
public abstract class ExternalChromiumProcess extends ChromiumProcess {

    /**
     * Assigned in the static block, after the strings table it logs from has been filled.
     */
    private static final Logger logger;

    /**
     * The working directory joined with the given file name; it is the first element of every
     * command doStart builds.
     */
    private final File executable;
    /**
     * Non-null from a successful start until waitFor returns; if waitFor is interrupted it stays
     * set, so isStarted keeps reporting true.
     */
    private Process process;

    /**
     * Incremented once per constructed instance, but only while JxBrowser.e is true.
     */
    public static int counter = 0;

    protected ExternalChromiumProcess(String workingDir, String fileName) {
        super(workingDir);
        executable = new File(workingDir, fileName);
        if (JxBrowser.e) {
            counter++;
        }
    }

    protected File getProcessFile() {
        return executable;
    }

    /**
     * Called by doStart after the environment is prepared and before start. Each chromium variable
     * overwrites any entry with the same key, including one doStart just removed. Finally it makes
     * sure the executable can be run.
     */
    protected void preProcessRun(ProcessBuilder processBuilder) {
        Map<String, String> chromiumVariables =
                BrowserPreferences.getChromiumVariables();
        if (!chromiumVariables.isEmpty()) {
            Map<String, String> environment =
                    processBuilder.environment();
            for (Map.Entry<String, String> var : chromiumVariables.entrySet()) {
                environment.put(var.getKey(), var.getValue());
            }
        }
        restoreFilePermissions();
    }

    /**
     * Blocks the calling thread until the child exits and returns its exit code. Every checked or
     * unchecked exception from starting or waiting is rethrown wrapped in a RuntimeException.
     */
    protected int doStart(List<String> commands) {
        logger.info(strings[2]);

        LinkedList<String> command = new LinkedList<String>();
        command.add(executable.getAbsolutePath());
        command.addAll(commands);

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        // Runs the child in the same directory the executable was resolved against.
        processBuilder.directory(new File(getWorkingDir()));
        Map<String, String> environment = processBuilder.environment();
        logger.info(strings[0] + environment.get(strings[3]));
        environment.remove(strings[1]);
        // Merges stderr into stdout so the single stream handed to the log redirector carries
        // both.
        processBuilder.redirectErrorStream(true);
        preProcessRun(processBuilder);

        try {
            // Logs the command as space-joined arguments, leaving one trailing space.
            StringBuilder sb = new StringBuilder();
            for (String str : command) {
                sb.append(str);
                sb.append(' ');
            }
            logger.info(strings[4] + sb);

            process = processBuilder.start();

            // Start process log redirector
            ChromiumProcessLogger processLogger =
                    new ChromiumProcessLogger();
            processLogger.startLogging(process);

            // Wait for the process
            int returnValue = process.waitFor();
            // Cleared after a normal exit so isStarted turns false before the code is returned.
            process = null;
            return returnValue;
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean isStarted() {
        return process != null;
    }

    protected void restoreFilePermissions() {
        File file = getProcessFile();
        // Only touches permissions when the file is not already executable.
        if (!file.canExecute()) {
            FileUtil.restorePermissionsForFile(file);
        }
    }

    private static final String[] strings;

    static {
        // Five slots: the first unpack returns the next free index and the second call continues
        // filling from there.
        String[] decoded = new String[5];
        int count = unpack("", '\u001f', decoded, 0);
        unpack("", '\r', decoded, count);
        strings = decoded;
        logger = LoggerProvider.getChromiumProcessLogger();
    }

    // Each packed string holds length-prefixed chunks; the first chunk's length is passed separately.
    private static int unpack(String packed, char firstLength, String[] target, int index) {
        // An empty input fills every slot of target, not just those from index, and reports the
        // array as full.
        if (packed.isEmpty()) {
            Arrays.fill(target, "");
            return target.length;
        }
        int length = packed.length();
        char chunkLength = firstLength;
        int pos = -1;
        while (true) {
            pos++;
            target[index++] = decode(packed.substring(pos, pos + chunkLength).toCharArray());
            pos += chunkLength;
            if (pos >= length) {
                return index;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    /**
     * XORs each char with a seven-value key chosen by its position modulo 7, so the same function
     * both encodes and decodes.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 127;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 20;
                    break;
                case 4:
                    key = 20;
                    break;
                case 5:
                    key = 113;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
