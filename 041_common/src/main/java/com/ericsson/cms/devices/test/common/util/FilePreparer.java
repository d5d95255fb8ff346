/*
 * Writes test content into files under a test_dir folder beside the classpath stub resource, and
 * can delete that folder. The static block creates the root once, when the class loads.
 * prepareFile then creates any missing parent folders and returns the written path.
 */
package com.ericsson.cms.devices.test.common.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class FilePreparer {
    private static String STUB_FILE = "/stub";
    private static String ROOT_DIR_NAME = "test_dir";
    private static String rootDirectory = getFileInClassPath(STUB_FILE).getParent() + File.separator + ROOT_DIR_NAME;

    static {
        if (!new File(rootDirectory).exists())
            new File(rootDirectory).mkdir();
    }

    public static String prepareFile(String content, String relativePath) {
        File file = new File(rootDirectory + File.separator + relativePath);

        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(content);
        } catch (IOException e) {
            // A write failure returns an empty string instead of a path, so callers must check for
            // it.
            return "";
        } finally {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e) {
                    return "";
                }
        }
        return file.getPath();
    }


    public static String getRootDirectory() {
        return rootDirectory;
    }

    public static void clearRootDirectory() {
        try {
            // Deletes the whole tree, including files written by earlier prepareFile calls; the
            // root is not recreated afterwards, because the static block runs only once.
            FileUtils.deleteDirectory(new File(rootDirectory));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static File getFileInClassPath(String path) {
        final URL uri = FilePreparer.class.getResource(path);
        return new File(uri.getFile().replace("%20", " "));
    }
}
