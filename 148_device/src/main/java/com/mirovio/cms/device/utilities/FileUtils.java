/*
 * Checks that a file can be read and has at least one line, reading only its first line.
 */
package com.mirovio.cms.device.utilities;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FileUtils {

    private FileUtils() {}

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FileUtils.class));

    public static boolean isFileNotEmpty(String filePath) {

        File file = new File(filePath);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            // readLine returns null only at end of stream. A file holding just a line break yields
            // "" and counts as non-empty, so only a zero-length file returns false.
            if (br.readLine() == null) {
                logger.warn(String.format("The content in file: %s is empty.", filePath));
                return false;
            }
        } catch (IOException ex) {
            // A missing or unreadable file throws IllegalStateException rather than returning
            // false.
            throw new IllegalStateException(String.format("Error occur when reading file: %s.", filePath));
        }
        return true;
    }
}
