package com.ericsson.cms.sites.export;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A class that extends the {@code BufferedOutputStream}. Its purpose is to
 * override {@code close} method and skip closing the stream. Its another
 * method, named {@code protectedClose}, is added to close the stream.
 *
 */
public class CloseProtectedStream extends BufferedOutputStream {
	
	/**
	 * Basic constructor that just calls the super class constructor.
	 */
	public CloseProtectedStream(OutputStream os) {
		super(os);
	}

	@Override
	public void close() {
		// Intentionally left blank
	}
	
	void protectedClose() throws IOException {
		super.close();
	}
}
