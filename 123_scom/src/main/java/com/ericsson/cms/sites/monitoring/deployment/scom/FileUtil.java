package com.ericsson.cms.sites.monitoring.deployment.scom;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * File filters of the SCOM status folder.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Accepts the plain files whose whole name matches the regular expression.
     */
    public static FileFilter fileNamePatternMatchFilter(String regex) {
        final Pattern pattern = Pattern.compile(regex);
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && pattern.matcher(file.getName()).matches();
            }
        };
    }
}
