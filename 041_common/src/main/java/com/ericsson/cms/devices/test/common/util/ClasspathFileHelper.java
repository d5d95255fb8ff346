/*
 * Turns classpath resource paths into File objects, and finds the classpath root as the directory
 * holding the stub resource.
 */
package com.ericsson.cms.devices.test.common.util;

import java.io.File;
import java.net.URL;

public class ClasspathFileHelper {
    public static final String CLASSPATH_STUB = "/classpath.stub";

    public static File getFileInClassPath(String path) {
        final URL uri = ClasspathFileHelper.class.getResource(path);
        // Only %20 is turned back into a space.
        return new File(uri.getFile().replace("%20", " "));
    }

    public static String getClassPathRootPath() {
        File stubFile = getFileInClassPath(CLASSPATH_STUB);
        return stubFile.getParent();
    }
}
