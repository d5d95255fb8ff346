/*
 * Persists image metadata for a folder in a UTF-8 text file named "metadata", one line of seven
 * comma-separated fields per image. saveMetadata rewrites the whole file under an exclusive file
 * lock, and readMetadata reads it under a shared lock and parses each line, silently dropping
 * lines that do not parse. A missing file reads as an empty list.
 */
package com.ericsson.cms.epgmgmt.graphic.file;

import com.ericsson.cms.epgmgmt.graphic.Dimension;
import com.ericsson.cms.epgmgmt.graphic.ImageFileMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public final class MetadataFile {

	public static final String METADATA = "metadata";
	private static final Charset utf8 = Charset.forName("UTF-8");

	private MetadataFile() {
	}

	public static void saveMetadata(File folder, Collection<ImageFileMetadata> metadatas) throws IOException {
		File file = new File(folder, METADATA);
		if (!file.exists()) {
			if (!file.createNewFile()) {
				throw new IOException("Create metadata file failed. " + file.getAbsolutePath());
			}
		}

		byte[] data = serialize(metadatas);
		// Opened in append mode so opening does not truncate the file before the lock is held;
		// truncation happens only under the lock.
		FileOutputStream fos = new FileOutputStream(file, true);
		try {
			FileLock locker = fos.getChannel().lock();
			try {
				fos.getChannel().truncate(0L);
				IOUtils.write(data, fos);
			} finally {
				locker.release();
			}
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	public static List<ImageFileMetadata> readMetadata(File folder) throws IOException {
		File metadataFile = new File(folder, METADATA);
		byte[] data = null;

		if (metadataFile.isFile()) {
			FileInputStream fis = new FileInputStream(metadataFile);
			// Shared lock over the whole file, so concurrent readers proceed while a writer
			// holding the exclusive lock is excluded.
			FileLock locker = fis.getChannel().lock(0L, Long.MAX_VALUE, true);
			try {
				data = IOUtils.toByteArray(fis);
			} finally {
				locker.release();
				IOUtils.closeQuietly(fis);
			}
			return parseLines(data);
		} else {
			return new LinkedList<ImageFileMetadata>();
		}
	}

	/**
	 * An empty file gives one empty line, which fails the field count and is dropped, leaving an
	 * empty list.
	 */
	private static List<ImageFileMetadata> parseLines(byte[] data) {
		List<ImageFileMetadata> metadatas = new LinkedList<ImageFileMetadata>();

		String[] lines = new String(data, utf8).split("\n");
		ImageFileMetadata metadata;
		for (String line : lines) {
			metadata = parseLine(line);
			if (metadata != null) {
				metadatas.add(metadata);
			}
		}

		return metadatas;
	}

	private static ImageFileMetadata parseLine(String line) {
		String[] fields = line.split(",");
		if (fields.length != 7) {
			return null;
		}

		try {
			ImageFileMetadata metadata = new ImageFileMetadata();
			metadata.setFileId(fields[0]);
			metadata.setImageType(fields[1]);
			metadata.setDimension(new Dimension(Integer.parseInt(fields[2]), Integer.parseInt(fields[3])));
			metadata.setFormat(fields[4]);
			metadata.setUpdateDate(new Date(Long.parseLong(fields[5])));
			metadata.setOriginalUrl(fields[6]);
			return metadata;
		} catch (NumberFormatException ex) {
		}

		return null;
	}

	private static byte[] serialize(Collection<ImageFileMetadata> metadatas) {
		StringBuilder builder = new StringBuilder();
		for (ImageFileMetadata metadata : metadatas) {
			// Field order here must match the indices read in parseLine.
			builder.append(metadata.getFileId()).append(',').append(metadata.getImageType()).append(',').append(metadata.getDimension().getWidth()).append(',')
					.append(metadata.getDimension().getHeight()).append(',').append(metadata.getFormat()).append(',').append(metadata.getUpdateDate().getTime()).append(',')
					.append(metadata.getOriginalUrl()).append('\n');
		}
		return builder.toString().getBytes(utf8);
	}
}
