/*
 * Zips a single file, finds the first jar entry in an archive, and extracts entries onto disk.
 * extractJarFile and the directory-wide unzip both compare canonical paths against the target
 * directory before writing. extractJarFile hands the actual copy to the single-entry unzip, which
 * uses a ZipFile the caller opened and closes.
 */
package com.ericsson.cms.epgmgmt.utility.misc;

import com.ericsson.cms.epgmgmt.utility.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ZipUtils {

	private ZipUtils() {
		// make the constructor private so that this class cannot be instantiated
	}

	/**
	 * Writes one entry, named after the origin file without its directory, copying it in 10 KB
	 * chunks.
	 */
	public static void creatZipFile(File originFile, String targetZipFilePathName) throws IOException {
		FileInputStream in = null;
		ZipOutputStream out = null;
		try {
			in = new FileInputStream(originFile);
			out = new ZipOutputStream(new FileOutputStream(targetZipFilePathName));
			out.putNextEntry(new ZipEntry(originFile.getName()));
			byte[] b = new byte[1024 * 10];
			int count;
			while ((count = in.read(b)) > 0) {
				out.write(b, 0, count);
			}
			// Closing inside the try lets a failure while finishing the archive propagate; the
			// later quiet close then has nothing left to do.
			out.close();
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}

	}

	public static File extractJarFile(File upFile, String jarName, String tempDir) throws IOException {
		ZipFile zipFile = new ZipFile(upFile);
		try {
			// A null jar name falls through to the same not-found IOException as an absent entry.
			ZipEntry entry = jarName == null ? null : zipFile.getEntry(jarName);
			if (entry == null) {
				throw new IOException(jarName + " is not found in the archive:" + upFile);
			}
			String pathName = tempDir + File.separator + jarName;
			File f = new File(pathName);
			// The base path ends with a separator so that a sibling directory whose name merely
			// starts with tempDir cannot pass the prefix test; a name like "../a.jar" resolves
			// outside and is rejected.
			String basePath = new File(tempDir + File.separator).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath += File.separator;
			}
			if (!f.getCanonicalPath().startsWith(basePath)) {
				throw new IOException(jarName + " is outside the directory:" + tempDir);
			}
			unzip(zipFile, entry.getName(), f);
			return f;
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Returns the name of the first entry ending in ".jar" in the archive's entry order, or null
	 * if there is none; the match is case-sensitive.
	 */
	public static String getJarFileName(File zip) throws IOException {
		ZipFile zipFile = new ZipFile(zip);
		String fileName = null;
		try {
			Enumeration<? extends ZipEntry> enumEntry = zipFile.entries();
			while (enumEntry.hasMoreElements()) {
				ZipEntry entry = enumEntry.nextElement();
				if (entry.getName().endsWith(".jar")) {
					fileName = entry.getName();
					break;
				}
			}
		} finally {
			zipFile.close();
		}
		return fileName;
	}

	/**
	 * A missing entry or a directory entry is skipped without error.
	 */
	public static void unzip(ZipFile zipFile, String entryName, File destFile) throws IOException {
		ZipEntry entry = zipFile.getEntry(entryName);
		if ((entry != null) && !entry.isDirectory()) {
			FileUtils.writeFile(zipFile.getInputStream(entry), destFile);
		}
	}

	/**
	 * Only the last level of destDirectory is created; a missing parent makes mkdir fail and
	 * raises IOException.
	 */
	public static void unzip(File zipFile, File destDirectory) throws IOException {
		if (!destDirectory.exists() && !destDirectory.mkdir()) {
			throw new IOException("Can't create the directory:" + destDirectory);
		}
		String destPath = destDirectory.getCanonicalPath() + File.separator;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				File newFile = new File(destDirectory, fileName);
				// skip entries that would be written outside the target directory
				if (newFile.getCanonicalPath().startsWith(destPath)) {
					if (ze.isDirectory()) {
						newFile.mkdirs();
					} else {
						FileUtils.writeFile(zis, newFile);
					}
				}
				ze = zis.getNextEntry();
			}
		} finally {
			zis.close();
		}
	}
}
