/*
 * Declares a partner-scoped image store: it is configured from Properties and reports when it is
 * ready, then saves, fetches and removes image files by partner id and file id.
 */
package com.ericsson.cms.epgmgmt.graphic;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public interface ImageStore {
	void initialize(Properties props);

	boolean isReady();

	ImageFile getImageFile(String partnerId, String fileId) throws IOException;

	/**
	 * Both save overloads take a hash and metadata; they differ only in taking the content as an
	 * array or a stream.
	 */
	String saveImageFile(String partnerId, String hash, ImageFileMetadata meta, byte[] data) throws IOException;

	String saveImageFile(String partnerId, String hash, ImageFileMetadata meta, InputStream is) throws IOException;

	void removeImageFile(String partnerId, String promotionGraphicsId) throws IOException;

	void removeProviderImageFiles(String partnerId) throws IOException;

	String getImageFileId(String partnerId, String type, ImageFileMetadata meta);
}
