package com.ericsson.cms.epgmgmt.utility.misc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipReader {
	private static Logger logger = LoggerFactory.getLogger(ZipReader.class);

	private final ZipFile archive;

	public ZipReader(File archive) throws IOException {
		this.archive = new ZipFile(archive);
	}

	public ZipFile getArchive() {
		return archive;
	}

	public InputStream readZipEntry(String fileName) throws IOException {
		ZipEntry zipEntry = archive.getEntry(fileName);
		return getInputStream(fileName, zipEntry);
	}

	/**
	 * Pass in the flag to run a greedy match that ignores the case of the file name
	 * when no exact entry is found
	 * 
	 * @param fileName
	 * @param ignoreFileNameCase
	 * @throws IOException
	 */
	public InputStream readZipEntry(String fileName, boolean ignoreFileNameCase) throws IOException {
		ZipEntry zipEntry = archive.getEntry(fileName);
		if ((zipEntry == null || zipEntry.isDirectory()) && ignoreFileNameCase) {
			zipEntry = greedyMatch(fileName);
		}
		return getInputStream(fileName, zipEntry);
	}

	private InputStream getInputStream(String fileName, ZipEntry zipEntry) throws IOException {
		if ((zipEntry == null) || zipEntry.isDirectory()) {
			throw new IOException(fileName + " is not a valid file.");
		}
		return archive.getInputStream(zipEntry);
	}

	private ZipEntry greedyMatch(String fileName) {
		ZipEntry zipEntry, z;
		zipEntry = null;
		Enumeration<? extends ZipEntry> es = archive.entries();
		while (es.hasMoreElements()) {
			z = es.nextElement();
			if (z.getName().equalsIgnoreCase(fileName)) {
				zipEntry = z;
				break;
			}
		}
		return zipEntry;
	}

	public boolean isZipFileValid() {
		ZipEntry entry = null;
		try {
			Enumeration<? extends ZipEntry> zipEntries = archive.entries();
			entry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;

			while (null != entry) {
				// on each zip entries, try to get input stream from it to validate the zip file
				archive.getInputStream(entry);
				// we are here cause ok, then go to next entries in zip files to check
				entry = zipEntries.hasMoreElements() ? zipEntries.nextElement() : null;
			}

		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
			return false;
		}
		return true;
	}

	public void closeZip() {
		try {
			if (archive != null) {
				archive.close();
			}
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		}
	}
}
