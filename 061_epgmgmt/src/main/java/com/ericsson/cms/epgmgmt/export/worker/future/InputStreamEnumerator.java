/*
 * Opens the listed files as input streams, one at a time in list order, each only when asked for.
 * This suits consumers such as SequenceInputStream that read the streams in turn.
 */
package com.ericsson.cms.epgmgmt.export.worker.future;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class InputStreamEnumerator implements Enumeration<InputStream> {

	private Iterator<String> files;
	
	public InputStreamEnumerator(List<String> files) {
		this.files = files.iterator();
	}

	@Override
	public boolean hasMoreElements() {
		return files.hasNext();
	}

	@Override
	public InputStream nextElement() {
		try {
			return new FileInputStream(files.next().toString());
		} catch (Exception ex) {
			// An unopenable file raises an unchecked exception that carries the cause.
			throw new IllegalStateException("Unable to open file", ex);
		}
	}
}
