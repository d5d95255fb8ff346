/*
 * Reads an image from the metadata's original URL: openInputStream connects with a 50 millisecond
 * connect timeout, and getData reads that stream fully into a byte array and closes it even when
 * reading fails.
 */
package com.ericsson.cms.epgmgmt.graphic.file;

import com.ericsson.cms.epgmgmt.graphic.ImageFile;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class RemoteImageFileImp extends ImageFile {

	public RemoteImageFileImp(ImageFileMetadata metadata) {
		super(metadata);
	}

	public InputStream openInputStream() throws IOException {
		URL url = new URL(getMetadata().getOriginalUrl());
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setConnectTimeout(50);
		conn.connect();

		return conn.getInputStream();
	}

	@Override
	public byte[] getData() throws IOException {
		InputStream in = openInputStream();
		try {
			return IOUtils.toByteArray(in);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

}
