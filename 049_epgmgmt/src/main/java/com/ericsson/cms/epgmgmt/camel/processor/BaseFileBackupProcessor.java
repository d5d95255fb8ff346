/*
 * Records where archived files were written, for later clean-up. For backup endpoints of the file
 * type, each archive path is appended as one line to a daily index file under a folder that each
 * subclass supplies.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFileBackupProcessor extends BaseProcessor {

	private static final Logger LOGGER = LoggerFactory.getLogger(BaseFileBackupProcessor.class);

	protected static final String DATE_FORMAT = "yyyyMMdd";
	protected static final String HYPHEN = "-";
	protected static final String POINT = ".";
	protected static final String FILE_SUFFIX = ".txt";


	protected void recordArchiveFilePath(Endpoint backupEndpoint, String archiveFilePath) throws IOException {
		// Only the file endpoint type is indexed; paths on other endpoint types are not recorded.
		if (EndpointSchemaEnum.file.equals(backupEndpoint.getEndpointType())) {
			updateIndexForCleanUp(archiveFilePath);
		}
	}

	private void updateIndexForCleanUp(String archiveFilePath) throws IOException {
		// The index name is the subclass prefix followed directly by the day as yyyyMMdd and
		// ".txt", so the prefix must end with a path separator to name a file inside that folder.
		File indexFile = new File(getArchiveIndexPath() + new SimpleDateFormat(DATE_FORMAT).format(new Date()) + FILE_SUFFIX);

		// Creates any missing parent folders so the first write of the day does not fail.
		FileUtils.forceMkdirParent(indexFile);

		// Opened in append mode, so paths written earlier the same day stay in the file.
		try (FileOutputStream out = new FileOutputStream(indexFile, true)) {
			LOGGER.info("Write archive file path {} to index file {}", archiveFilePath, indexFile.getAbsoluteFile());
			IOUtils.write(archiveFilePath + System.getProperty("line.separator"), out, StandardCharsets.UTF_8);
		}
	}

	protected abstract String getArchiveIndexPath();

}
