package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.prepack.common.util.RemoteContentNASFileUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Polls shared success and failure folders for a title folder to decide an upload's outcome.
 */
public class MediaFirstErrorLogUtil {
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(MediaFirstErrorLogUtil.class));
	private static final String LOG_FILE_NAME = "log.txt";

	private static final String NO_ERROR = "";
	private static final long TIMEOUT_IN_MINUTES = 60 * 24;

	private static final int MILLISECOND_IN_MINUTE = 60 * 1000;

	private static final int SLEEP_INTERVAL_IN_SECOND = 3;

	private MediaFirstErrorLogUtil() {
	}

	/**
	 * @param successLogRootDir
	 *            "///root-path/uploading/mediafirst-upload-prefix/success" or
	 *            "/tv-path/uploading/mediafirst-upload-prefix/success" .
	 * @param failureLogRootDir
	 *            "/////root-path/uploading/mediafirst-upload-prefix/failure" or
	 *            "/tv-path/uploading/mediafirst-upload-prefix/failure" .
	 * @param titleNamePattern
	 *            text that the name of the title folder under the success or
	 *            failure folder contains
	 * @param resourceName
	 *            used to get the configuration data.
	 * @return the error message when error happens or "" when the upload is
	 *         successful
	 * @throws IOException
	 *             when the error log file cannot be read
	 */
	public static String retrieveErrorMessage(
			final String successLogRootDir, final String failureLogRootDir,
			final String titleNamePattern,
			final String resourceName) throws IOException {

		// This line number selects which line of log.txt is returned as the error message.
		final long detailedLogLineNum = MediaFirstProperties.getLongProperty(
				resourceName,
				"mediafirst.upload.agent.detailed.failure.log.line.num");
		final long startTime = System.currentTimeMillis();
		logger.debug(String
				.format("success log root dir:%s, failure log root dir:%s, titleNamePattern=%s",
						successLogRootDir, failureLogRootDir, titleNamePattern));
		// A missing success or failure directory is reported as the error text instead of
		// throwing.
		String errorMsg = checkFolders(successLogRootDir, failureLogRootDir);
		if (errorMsg != null) {
			logger.debug(errorMsg);
			return errorMsg;
		}
		// Success is checked before failure on each pass, so a title present in both counts as
		// success.
		do {
			// when a title folder is found under the success folder, return
			// empty string means no error.
			if (getFolderWithPattern(successLogRootDir, titleNamePattern) != null) {
				logger.debug(String.format(
						"find folder with pattern '%s' under success folder",
						titleNamePattern));
				return NO_ERROR;
			}

			// when a title folder is found under the failure folder, return
			// the detailed error messages
			final File errorFolder = getFolderWithPattern(failureLogRootDir,
					titleNamePattern);
			if (errorFolder != null) {
				logger.debug(String
						.format("find folder with pattern '%s' under failure folder",
								titleNamePattern));
				errorMsg = retrieveErrorMessage(errorFolder, detailedLogLineNum);
				
				// A null message is replaced so callers always get non-empty text on failure.
				return errorMsg == null ? "upload fails for unknown reason" : errorMsg;
			}

			// sleep and retry
			MediaFirstUtil.sleepWithNoCheckedException(SLEEP_INTERVAL_IN_SECOND);
		} while ((System.currentTimeMillis() - startTime)
				/ (MILLISECOND_IN_MINUTE) < TIMEOUT_IN_MINUTES);

		errorMsg = "Fails to check the success/failure folder";
		return errorMsg;
	}

	/*
	 * check whether success/failure directory exists or not
	 */

	/**
	 * @param successRootLogDirName
	 *            success root log directory name
	 * @param failureRootLogDirName
	 *            failure root log directory name
	 * @return the error message when a directory is missing, otherwise null
	 */
	private static String checkFolders(final String successRootLogDirName,
			final String failureRootLogDirName) {

		if (!RemoteContentNASFileUtil.isDirectory(successRootLogDirName)) {
			final String errorMsg = successRootLogDirName
					+ " is NOT a directory";
			return errorMsg;
		}

		if (!RemoteContentNASFileUtil.isDirectory(failureRootLogDirName)) {
			final String errorMsg = failureRootLogDirName
					+ " is NOT a directory";
			return errorMsg;
		}

		return null;

	}

	/**
	 * The failure details are read from log.txt inside the matched title folder.
	 */
	private static String retrieveErrorMessage(final File errorFolder,
			final long detailedLogLineNum) throws IOException {
		
		final String logPath = errorFolder.getAbsolutePath()
				+ File.separator + LOG_FILE_NAME;
		
		return readUntilErrorFileReady(logPath, detailedLogLineNum);
	}

	// read error message, once error message file is ready, then return the
	// detailed error message
	private static String readUntilErrorFileReady(final String filePath,
			final long detailedLogLineNum) throws IOException {

		logger.info("readUntilErrorFileReady filePath:" + filePath);
		InputStream in = IOUtils.toInputStream(RemoteContentNASFileUtil
				.getFileContent(filePath));
		List<String> lines = IOUtils.readLines(in);
		int lineCnt;
		final long startTime = System.currentTimeMillis();
		// Waits 10 seconds per pass until the file had at least detailedLogLineNum lines before
		// the last read, for up to the timeout.
		do {
			lineCnt = lines.size();
			logger.debug(String.format(
					"error log file log.txt has %d lines", lineCnt));
			
			MediaFirstUtil.sleepWithNoCheckedException(10);
			in = IOUtils.toInputStream(RemoteContentNASFileUtil
					.getFileContent(filePath));
			lines = IOUtils.readLines(in);

		} while (lineCnt < detailedLogLineNum
				&& (System.currentTimeMillis() - startTime)
						/ (MILLISECOND_IN_MINUTE) < TIMEOUT_IN_MINUTES);

		IOUtils.closeQuietly(in);
		if (detailedLogLineNum < 1 || lines.size() < detailedLogLineNum) {
			return null;
		}
		// The line is 1-based in configuration, e.g. 9 returns index 8.
		return lines.get((int) (detailedLogLineNum - 1));
	}

	/**
	 * Returns the first subdirectory whose name contains the pattern, or null when none matches.
	 */
	private static File getFolderWithPattern(final String folderStr,
			final String filePattern) {
		final File[] folders = RemoteContentNASFileUtil
				.listFiles(folderStr, "");
		if (folders.length == 0) {
			return null;
		}
		for (final File file : folders) {
			if (RemoteContentNASFileUtil.isDirectory(file.getAbsolutePath())
					&& file.getName().contains(filePattern)) {
				return file;
			}
		}

		return null;
	}
}
