/*
 * Works out an upload's outcome by polling two log directories for a subfolder whose name contains
 * a title pattern. A match under the success root returns the empty string. A match under the
 * failure root returns one configured line from that folder's log.txt, and a timeout returns a
 * fixed message. Both roots are checked as directories before polling starts.
 */
package com.ericsson.cms.mediafirst.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MediaFirstErrorLogUtil {
	private static final Logger logger = Logger
			.getLogger(MediaFirstErrorLogUtil.class);
	private static final String LOG_FILE_NAME = "log.txt";
	private static final String NO_ERROR = "";

	/**
	 * 24 * 60 = 1440 minutes, a one-day limit shared by both polling loops.
	 */
	private static final long TIMEOUT_IN_MINUTES = 24 * 60;
	private static final int MILLISECOND_IN_MINUTE = 60 * 1000;
	private static final int SLEEP_INTERVAL_IN_SECOND = 3;

	/**
	 * An empty result means success; any other string is an error description meant for the
	 * caller.
	 */
	public static String retrieveErrorMessage(String successLogRootDir,
			String failureLogRootDir, String titleNamePattern,
			String resourceName) throws IOException {

		// the detailed log line num from log.txt
		long detailedLogLineNum = MediaFirstProperties.getLongProperty(resourceName,
				MediaFirstProperties.MF_UPLOAD_AGENT_DETAILED_FAILURE_LOG_LINE_NUM);

		long startTime = System.currentTimeMillis();// in milliseconds

		logger.debug(String
				.format("success log root dir:%s, failure log root dir:%s, titleNamePattern=%s",
						successLogRootDir, failureLogRootDir, titleNamePattern));

		String errorMsg = checkFolders(successLogRootDir, failureLogRootDir);
		if (errorMsg != null) {
			logger.debug(errorMsg);
			return errorMsg;
		}

		do {
			// Success is checked first on each pass, so if both roots hold a matching folder the
			// upload counts as successful.
			if (getFolderWithPattern(successLogRootDir, titleNamePattern) != null) {
				logger.debug(String.format(
						"find folder with pattern '%s' under success folder",
						titleNamePattern));

				return NO_ERROR;
			}

			File errorFolder = getFolderWithPattern(failureLogRootDir,
					titleNamePattern);
			if (errorFolder != null) {
				logger.debug(String.format(
						"find folder with pattern '%s' under failure folder",
						titleNamePattern));

				errorMsg = retrieveErrorMessage(errorFolder, detailedLogLineNum);

				return errorMsg == null ? "upload fails for unknown reason"
						: errorMsg;
			}

			// Neither folder exists yet, so wait three seconds before the next scan.
			MediaFirstUtil.sleepSliently(SLEEP_INTERVAL_IN_SECOND);

		} while ((System.currentTimeMillis() - startTime)
				/ (long) MILLISECOND_IN_MINUTE < TIMEOUT_IN_MINUTES);

		return "Fails to check the success/failure folder";
	}

	private static String checkFolders(String successLogRootDir,
			String failureLogRootDir) {
		File successDir = new File(successLogRootDir);

		if (!successDir.isDirectory()) {
			String errorMsg = successLogRootDir + " is NOT a directory";
			return errorMsg;
		}

		File failureDir = new File(failureLogRootDir);
		if (!failureDir.isDirectory()) {
			String errorMsg = failureLogRootDir + " is NOT a directory";
			return errorMsg;
		}

		return null;
	}

	private static String retrieveErrorMessage(File errorFolder,
			long detailedLogLineNum) throws IOException {
		File errorLogFile = new File(errorFolder.getAbsolutePath()
				+ File.separator + LOG_FILE_NAME);

		// If log.txt is not there yet, FileUtils.readLines throws and the IOException reaches the
		// caller of the public method.
		return readUntilErrorFileReady(errorLogFile, detailedLogLineNum);

	}

	private static String readUntilErrorFileReady(File errorLog,
			long detailedLogLineNum) throws IOException {
		List<String> lines;
		int lineCnt;
		long startTime = System.currentTimeMillis();

		// re-read the log until it holds the detailed error line
		do {
			// Loops for up to the timeout; it waits until the log has at least the configured number
			// of lines, sleeping 10 seconds per pass.
			lines = FileUtils.readLines(errorLog);
			lineCnt = lines.size();
			logger.debug(String.format("error log file %s has %d lines",
					LOG_FILE_NAME, lineCnt));
			// The sleep runs before the condition is checked, so every call waits at least ten
			// seconds, even when the log is already long enough.
			MediaFirstUtil.sleepSliently(10);
		} while (lineCnt < detailedLogLineNum
				&& (System.currentTimeMillis() - startTime)
						/ (long) MILLISECOND_IN_MINUTE < TIMEOUT_IN_MINUTES);

		// A configured line number below 1, including the 0 that getLongProperty returns when
		// loading fails, gives null. So does a log that is still too short after the timeout; the
		// caller reports both as unknown.
		if (detailedLogLineNum < 1 || lineCnt < detailedLogLineNum) {
			return null;
		}

		// The configured number is 1-based: a value of 5 returns lines.get(4), the fifth line.
		return lines.get((int)(detailedLogLineNum - 1));
	}

	private static File getFolderWithPattern(String folderStr,
			final String filePattern) {
		File folder = new File(folderStr);
		File[] folders = folder.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File file, String name) {
				// Only directories match, and their name needs only to contain the pattern
				// anywhere, not equal it.
				return new File(file, name).isDirectory() && name.contains(filePattern);
			}
		});

		// listFiles gives no guaranteed order, so when several folders match, which one is
		// returned is not defined.
		return folders.length == 0 ? null : folders[0];
	}
}
