/*
 * Runs external commands and returns the first line of their output, used with stat to read a
 * file's owner and group name. It also has helpers that delete a list of files quietly and join
 * file names with ";".
 */
package com.ericsson.cms.epgmgmt.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public final class FileUtil {

    private FileUtil() {

    }

    public static String getFileOwner(String file) throws IOException, InterruptedException {
        // "--" ends option parsing, so a file name starting with "-" is read as a path; %U prints
        // the owner's user name and %G the group name.
        return runCommand(new String[] { "stat", "-c", "%U", "--", file });
    }

    public static String getFileGroup(String file) throws IOException, InterruptedException {
        return runCommand(new String[] { "stat", "-c", "%G", "--", file });
    }

    /**
     * Runs the command and returns the first line of its output.
     */
    public static String executeCommand(String cmd) throws IOException, InterruptedException {
        return readFirstLine(Runtime.getRuntime().exec(cmd));
    }

    private static String runCommand(String[] cmdArray) throws IOException, InterruptedException {
        return readFirstLine(Runtime.getRuntime().exec(cmdArray));
    }

    private static String readFirstLine(Process process) throws IOException, InterruptedException {
        BufferedReader reader = null;
        String line;
        try {
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Returns null when the command prints nothing; only the first line is read before
            // waiting for the process to end.
            line = reader.readLine();
            process.waitFor();
        } finally {
            IOUtils.closeQuietly(reader);
        }
        return line;
    }

    /**
     * A null list is ignored; deleteQuietly does not throw for missing files or failed deletes.
     */
    public static void cleanFile(List<File> files) {
        if (files == null) {
            return;
        }
        for (File file : files) {
            FileUtils.deleteQuietly(file);
        }
    }

    /**
     * Example: files a.xml and b.xml give "a.xml;b.xml"; an empty array gives "".
     */
    public static String getFileNameSet(File[] deliverFiles) {
        StringBuilder sb = new StringBuilder();
        for (File file : deliverFiles) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(file.getName());
        }
        return sb.toString();
    }
}
