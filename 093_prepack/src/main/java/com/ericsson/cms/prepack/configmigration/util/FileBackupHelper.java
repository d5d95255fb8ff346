/*
 * Returns input files that can be read without losing data when an input is also an output. Each
 * input whose canonical file equals any output is copied to a timestamped backup, and that copy is
 * returned in its place. Other inputs are returned unchanged. The single-file overloads wrap their
 * arguments in one-element lists and call the list version.
 */
package com.ericsson.cms.prepack.configmigration.util;

import com.ericsson.cms.prepack.configmigration.exception.ConfigMigrationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileBackupHelper {
	public static final String BACKUP_SUFFIX = ".bak";

	/**
	 * this method checks whether input file objects are same as any of output
	 * file objects.
	 * 
	 * If input file object is same as any of output file objects, copy input
	 * file and return the copy.
	 * 
	 * If input file objects and output file objects are unique, return input
	 * file.
	 */
	public static List<File> getFileWithBackups(List<File> inputFiles, List<File> outputFiles)
			throws ConfigMigrationException {
		List<File> filesWithBackup = new ArrayList<File>();

		// The result has exactly one entry per input, in input order. This is why the single-input
		// overloads can take element 0.
		for (File inputFile : inputFiles) {
			if (isInputFileSameAsAnyOutputFile(outputFiles, inputFile)) {
				filesWithBackup.add(backupFile(inputFile));
			} else {
				filesWithBackup.add(inputFile);
			}
		}

		return filesWithBackup;
	}

	private static boolean isInputFileSameAsAnyOutputFile(List<File> outputFiles, File inputFile)
			throws ConfigMigrationException {

		for (File outputFile : outputFiles) {
			if (isSameFile(inputFile, outputFile)) {
				return true;
			}
		}
		return false;
	}

	public static File getFileWithBackups(File inputFile, List<File> outputFiles) throws ConfigMigrationException {
		return getFileWithBackups(Arrays.asList(inputFile), outputFiles).get(0);
	}

	public static List<File> getFileWithBackups(List<File> inputFiles, File outputFile) throws ConfigMigrationException {
		return getFileWithBackups(inputFiles, Arrays.asList(outputFile));
	}

	public static File getFileWithBackups(File inputFile, File outputFile) throws ConfigMigrationException {
		return getFileWithBackups(Arrays.asList(inputFile), Arrays.asList(outputFile)).get(0);
	}

	public static File backupFile(File fileToBackup) throws ConfigMigrationException {

		// The backup name is the original path followed by ".bak." and the 17-digit millisecond
		// timestamp. For example, "conf.xml" becomes "conf.xml.bak.<timestamp>" in the same
		// directory.
		File backupFile = new File(
				fileToBackup.getPath() + BACKUP_SUFFIX + "." + TimestampGenerator.generateTimeStampInMilSecond());
		try {
			FileUtils.copyFile(fileToBackup, backupFile);
		} catch (IOException e) {
			// A failed copy is reported with the source path and keeps the IOException as its
			// cause.
			throw new ConfigMigrationException("Error backup file: " + fileToBackup, e);
		}

		return backupFile;
	}

	public static boolean isSameFile(final File file1, final File file2) throws ConfigMigrationException {
		try {
			// Canonical forms resolve relative parts, "." and "..", and symbolic links. So
			// "./cfg/a.xml" and "cfg/a.xml" count as the same file. An IOException from resolving
			// either path is rethrown as ConfigMigrationException.
			return file1.getCanonicalFile().equals(file2.getCanonicalFile());
		} catch (IOException e) {
			throw new ConfigMigrationException(e);
		}
	}
}
