/*
 * Turns a list of file paths into an enumeration of input streams, opening each file only when it
 * is requested and reporting missing files to a listener instead of throwing.
 */
package com.ericsson.cms.epgmgmt.utility.io;

import java.beans.ExceptionListener;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class InputStreamEnumerator implements Enumeration<InputStream> {
    private final Iterator<String> files;
    private final ExceptionListener exceptionListener;

    public InputStreamEnumerator(List<String> files, ExceptionListener exceptionListener) {
        // The iterator is taken once, so this enumeration walks the list a single time.
        this.files = files.iterator();
        this.exceptionListener = exceptionListener;
    }

    @Override
    public boolean hasMoreElements() {
        return files.hasNext();
    }

    @Override
    public InputStream nextElement() {
        try {
            return new FileInputStream(files.next().toString());
        } catch (FileNotFoundException ex) {
            exceptionListener.exceptionThrown(ex);
            // A missing file gives null instead of skipping ahead, so each path still yields one
            // element.
            return null;
        }
    }
}
