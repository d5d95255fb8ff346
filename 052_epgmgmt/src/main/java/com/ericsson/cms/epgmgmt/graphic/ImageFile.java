/*
 * Abstract image holder whose metadata is fixed at construction; subclasses supply the image
 * bytes, either as an opened stream or as a whole array.
 */
package com.ericsson.cms.epgmgmt.graphic;

import java.io.IOException;
import java.io.InputStream;

public abstract class ImageFile {
	// meta data
	private ImageFileMetadata metadata;
	
	public abstract InputStream openInputStream() throws IOException;
	
	public abstract byte[] getData() throws IOException;
	
	public ImageFile(ImageFileMetadata meta) {
		this.metadata = meta;
	}

	/**
	 * @return the metadata
	 */
	public ImageFileMetadata getMetadata() {
		return metadata;
	}
}
