package com.ericsson.cms.epgmgmt.client.widget.html5.file;

import com.ericsson.cms.epgmgmt.client.utils.StringUtils;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.Element;

/***
 * File utilities which are used to operate a file.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * fileObj must be a file input element. The result is its list of chosen files, which is empty
     * when nothing is chosen.
     */
    public final native static JsArray<File> toFile(Element fileObj) /*-{
		return fileObj.files;
    }-*/;

    /**
     * The extension match is case-sensitive, so "DATA.CSV" is rejected. A null path returns false.
     */
    public final static boolean isTextFile(String pathname) {
        if (pathname == null) {
            return false;
        }
        return pathname.endsWith(".csv") || pathname.endsWith(".txt")
                || pathname.endsWith(".xml");
    }

    public static String[] converToLines(String content) {
        // Null, empty or blank content gives an empty array, which callers treat as an empty file.
        if (StringUtils.isBlank(content)) {
            return new String[0];
        }
        // splits on \n and \r\n line endings
        final String[] lines = content.split("\\r?\\n");
        // String.split drops trailing empty strings. "a\r\nb\n\n" gives ["a", "b"].
        return lines;
    }

    /**
     * Checks whether the filename ends with one of the given file types.
     * 
     * @param filename
     *            the filename to check
     * @param fileType
     *            the supported types separated by '|'; a type ending with ".*"
     *            accepts any file
     * @return true if the file is supported
     */
    public static boolean isSupportedFile(String filename, String fileType) {
        String[] fileTypes = StringUtils.split(fileType, "\\|");
        boolean isSupportedFile = false;
        for (int i = 0; i < fileTypes.length; i++) {
            // Any entry ending in ".*" accepts every filename. Otherwise matching is a
            // case-sensitive suffix test, so ".txt" matches "notes.txt".
            if (fileTypes[i].endsWith(".*") || filename.endsWith(fileTypes[i])) {
                isSupportedFile = true;
                break;
            }
        }
        return isSupportedFile;
    }

    /**
     * Gets the name minus the path from a full filename. This method will
     * handle a file in either Unix or Windows format. The text after the last
     * forward or backslash is returned.
     * 
     * <pre>
     * a/b/c.txt --&gt; c.txt
     * a.txt     --&gt; a.txt
     * a/b/c     --&gt; c
     * a/b/c/    --&gt; &quot;&quot;
     * </pre>
     * 
     * <p/>
     * The output will be null if the input filename is null.
     * 
     * @param filename
     *            the filename to query, null returns null
     * @return the name of the file without the path, or an empty string if none
     *         exists
     */
    public static String getSimpleFileName(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfLastSeparator(filename);
        return filename.substring(index + 1);
    }

    /**
     * Returns the index of the last directory separator character.
     * <p/>
     * This method will handle a file in either Unix or Windows format. The
     * position of the last forward or backslash is returned.
     * <p/>
     * The output will be -1 if no separator is found.
     * 
     * @param filename
     *            the filename to find the last path separator in, null returns
     *            -1
     * @return the index of the last separator character, or -1 if there is no
     *         such character
     */
    private static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return -1;
        }
        int lastUnixPos = filename.lastIndexOf('/');
        int lastWindowsPos = filename.lastIndexOf('\\');
        // Taking the larger index handles mixed separators. In "a\\b/c" the slash at index 3 wins.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    public static String buildLine(String message) {
        // Appends a Windows-style CRLF ending. converToLines splits these back off.
        return message + "\r\n";
    }
}
