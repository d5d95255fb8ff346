package com.sysavio.watchpoint.pmm.core;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.util.PMMProperties;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.log4j.Logger;

/**
 * Class to manage files which are used by content prep provider components.
 */
public class AssetsManager {

	private static final Logger logger = Logger.getLogger(AssetsManager.class);
	
	/**
	 * Each of these keys is both the property name read in init() and the label printed in its
	 * configuration error.
	 */
	private static final String UNMAPPED_FILES_DIR = "unmappedAssets";
	private static final String MAPPED_FILES_DIR = "mappedAssets";
	private static final String DERIVED_FILES_DIR = "derivedAssets";

	/** Indicates whether the class is statically and properly initialized. */
	private static boolean initialized = false;
	/** Directory where all the files are placed initially (unmapped). */
	private static File unmappedFilesDirectory;
	/** Directory where all mapped files are placed at the end of transaction. */
	private static File mappedFilesDirectory;
	/** Directory where files derived for titles are placed. */
	private static File derivedFilesDirectory;
	
	/**
	 * Each thread is meant to have its own instance.
	 */
	private static ThreadLocal<AssetsManager> instances = new ThreadLocal<AssetsManager>();

	/** Maps destination file paths to their source file paths. */
	private Map<String, String> mappedFiles = new HashMap<String, String>();
	/** Store names of the file source and destination. */
	private Queue<Record> records = new LinkedList<Record>();

	/**
	 * The file source and destination, kept to facilitate commit/rollback
	 * operation.
	 */
	private static class Record {

		private File src;
		private File dest;

		Record(File src, File dest) {
			this.src = src;
			this.dest = dest;
		}

		@Override
		public String toString() {
			return "Source: " + this.src + " | " + "Destination: " + this.dest;
		}
	}

	/**
	 * Initializes the class with the configured unmapped, mapped and derived
	 * asset directories.
	 */
	public static void init() {
		try {
			final PMMProperties properties = PMMProperties.getInstance();
			// Get properties.
			String unmappedFilesDirPath = properties.getProperty(UNMAPPED_FILES_DIR);
			String mappedFilesDirPath = properties.getProperty(MAPPED_FILES_DIR);
			String derivedFilesDirPath = properties.getProperty(DERIVED_FILES_DIR);
			
			// Now validate the directories.
			unmappedFilesDirectory = new File(unmappedFilesDirPath);
			// A missing unmapped or mapped directory is only logged. Initialization still
			// completes and later calls work with the bad path.
			if (!unmappedFilesDirectory.exists() || !unmappedFilesDirectory.isDirectory()) {
				logger.error("[Configuration Error] " + UNMAPPED_FILES_DIR + " " + unmappedFilesDirectory + " does not exist");
			}
			
			mappedFilesDirectory = new File(mappedFilesDirPath);
			if (!mappedFilesDirectory.exists() || !mappedFilesDirectory.isDirectory()) {
				logger.error("[Configuration Error] " + MAPPED_FILES_DIR + " " + mappedFilesDirectory + " does not exist");
			}
			
			derivedFilesDirectory = new File(derivedFilesDirPath);
			// Only the derived directory is created on demand. The unmapped and mapped directories
			// must already exist.
			if (!derivedFilesDirectory.exists()) {
				derivedFilesDirectory.mkdirs();
			}
			
			// This is checked again after mkdirs, because mkdirs can fail or the path can name a
			// plain file.
			if (!derivedFilesDirectory.exists() || !derivedFilesDirectory.isDirectory()) {
				logger.error("[Configuration Error] " + DERIVED_FILES_DIR + " " + derivedFilesDirectory + " does not exist");
			}
			initialized = true;
		}
		catch (Exception e) {
			// Any failure, such as loading the properties, leaves initialized false. Every later
			// constructor call then fails too.
			throw new RuntimeException("Failed to initialize.", e);
		}
	}

	/**
	 * Use {@link #getThreadLocalInstance()} to get an instance. Ensures the
	 * class is initialized.
	 */
	private AssetsManager() {
		// Guards against use before init() or after a failed init(), since the flag is set only as
		// init's last step.
		if (!initialized) {
			throw new RuntimeException(
					"Not initialized properly. Check previous errors.");
		}
	}

	/**
	 * Returns an instance local to the thread. Automatically creates the
	 * instance when called for the first time.
	 *
	 * @return
	 */
	public static AssetsManager getThreadLocalInstance() {
		// Each thread keeps its own records and mappings, so transactions of different threads
		// never mix. The instance is never removed, so a reused thread sees its earlier state
		// until beginTransaction clears it.
		AssetsManager instance = instances.get();
		if (instance == null) {
			instance = new AssetsManager();
			instances.set(instance);
		}
		return instance;
	}

	/**
	 * Gets the {@link #unmappedFilesDirectory}.
	 *
	 * @return
	 */
	public File getUnmappedFilesDirectory() {
		return unmappedFilesDirectory;
	}

	/**
	 * Gets the {@link #mappedFilesDirectory}.
	 *
	 * @return
	 */
	public File getMappedFilesDirectory() {
		return mappedFilesDirectory;
	}
	
	/**
	 * Gets the {@link #derivedFilesDirectory}.
	 *
	 * @return
	 */
	public File getDerivedFilesDirectory() {
		return derivedFilesDirectory;
	}
	
	/**
	 * Scans the {@link #unmappedFilesDirectory} to get the list of all files
	 * therein.
	 *
	 * @return
	 * @throws IOException
	 */
	public List<File> getUnmappedFiles() throws IOException {
		return getAllFiles(unmappedFilesDirectory);
	}

	/**
	 * Gets the file names in the path.
	 *
	 * @param fileName
	 *            The filter for the file name.
	 * @param pathFilter
	 *            The path to search in.
	 * @return
	 * @throws IOException
	 */
	public List<File> getUnmappedFiles(String fileName, String pathFilter) throws IOException {
		return getFiles(unmappedFilesDirectory, fileName, pathFilter);
	}

	/**
	 * Checks whether the specified file is in the {@link #unmappedFilesDirectory}.
	 *
	 * @param filePath
	 * @return
	 */
	public boolean isUnmappedFile(String filePath) {
		return isValidFile(filePath, getUnmappedFilesDirectory());
	}

	/**
	 * Checks whether the specified file is in the {@link #mappedFilesDirectory}.
	 *
	 * @param filePath
	 * @return
	 */
	public boolean isMappedFile(String filePath) {
		return isValidFile(filePath, getMappedFilesDirectory());
	}

	/**
	 * Checks if the path given is within the unmapped files directory.
	 *
	 * @param filePath
	 *            The file path to check.
	 * @return {@code true} if file path belongs to unmapped directory hierarchy,
	 *         {@code false} otherwise.
	 */
	public boolean isUnmappedFilePath(String filePath) {
		String unmappedPath = getUnmappedFilesDirectory().getAbsolutePath();
		// Plain string prefix test on the absolute directory path. The file need not exist, and a
		// null path gives false.
		return filePath != null && filePath.startsWith(unmappedPath);
	}

	/**
	 * Checks if the path given is an existing file inside given parent directory.
	 *
	 * @param filePath
	 *            The path to check.
	 * @param parentFolder Parent directory.
	 * @return
	 */
	private boolean isValidFile(String filePath, File parentFolder) {
		// The path is compared as given, so a relative path never matches the absolute parent
		// path.
		if (filePath != null && filePath.startsWith(parentFolder.getAbsolutePath())) {
			File file = new File(filePath);
			return file.isFile();
		}
		else {
			return false;
		}
	}

	/**
	 * Moves the specified file to {@link #mappedFilesDirectory}. Moving must be
	 * committed via {@link #beginTransaction()} and {@link #commitTransaction}. A
	 * sub-directory named after the file and a time stamp is used so that files
	 * do not clash. The operation is recorded and can be discarded with
	 * {@link #rollbackTransaction()}.
	 *
	 * @param file
	 * @return The new location of file inside the {@link #mappedFilesDirectory}.
	 * @throws IOException
	 * @throws RuntimeException
	 */
	public File moveToMappedFilesDirectory(File file)
			throws IOException, RuntimeException {

		if (!file.exists()) {
			throw new FileNotFoundException(
					"File does not exist. File: " + file);
		}

		if (!file.isFile()) {
			throw new RuntimeException(
					"File is not a normal file. File: " + file);
		}

		// Generates a new sub-directory using the specified file name and a time stamp.
		String baseDirName = file.getName() + "_" + System.currentTimeMillis();
		String targetDirName = baseDirName;
		File targetDir = new File(mappedFilesDirectory, targetDirName);
		File targetFile = new File(targetDir, file.getName());
		for (int i = 1; mappedFiles.containsKey(targetFile.getAbsolutePath()); i++) {
			targetDirName = baseDirName + "_" + i;
			targetDir = new File(mappedFilesDirectory, targetDirName);
			targetFile = new File(targetDir, file.getName());
		}
		// The mapping is visible to getSourceFile as soon as it is recorded, before the commit.
		recordMove(file, targetFile);
		return targetFile;
	}

	/**
	 * Moves the specified file to {@link #unmappedFilesDirectory}. Moving must be
	 * committed via {@link #beginTransaction()} and {@link #commitTransaction}. A
	 * sub-directory named after the filter directory, the file and a time stamp
	 * is used so that files do not clash. The operation is recorded and can be
	 * discarded with {@link #rollbackTransaction()}.
	 *
	 * @param file
	 * @param filterDir
	 * @return The new location of file inside the {@link #unmappedFilesDirectory}.
	 * @throws IOException
	 * @throws RuntimeException
	 */
	public File moveToUnmappedFilesDirectory(File file, String filterDir)
			throws IOException, RuntimeException {

		if (!file.exists()) {
			throw new FileNotFoundException(
					"File does not exist. File: " + file);
		}

		if (!file.isFile()) {
			throw new RuntimeException(
					"File is not a normal file. File: " + file);
		}
		
		// Generates a new sub-directory using the filter directory, file name and current (epoch) time in millis.
		String targetDirName = filterDir + File.separator + file.getName() + "_" + System.currentTimeMillis();
		File targetDir = new File(unmappedFilesDirectory, targetDirName);
		File targetFile = new File(targetDir, file.getName());
		recordMove(file, targetFile);
		return targetFile;
	}

	/**
	 * Clears all records to start a new transaction.
	 */
	public void beginTransaction() {
		logger.debug("Begining transaction");
		// Records left from an uncommitted transaction are dropped without being moved.
		records.clear();
		// While mappings have been accumulated, do not allow lookup of mappings (as they
		// may be incomplete at this point) until the transaction is complete.
		mappedFiles.clear();
	}

	/**
	 * Performs all the recorded mapping operations.
	 *
	 * @throws RuntimeException
	 */
	public void commitTransaction() {

		logger.debug("Committing transaction.");

		// Moves run in record order. A failed move does not stop the rest, and files already moved
		// stay moved. All failures are reported together in one exception.
		List<Record> failedRecords = new ArrayList<>();

		Record r = records.poll();
		while (r != null) {
			try {
				move(r.src, r.dest);
			}
			catch (Exception e) {
				// Record the failed move while
				// allowing others to proceed.
				failedRecords.add(r);
			}
			r = records.poll();
		}

		records.clear();

		// mappedFiles is kept after a commit, so getSourceFile still answers until the next begin
		// or rollback.
		if (!failedRecords.isEmpty()) {
			throw new RuntimeException(
					"Commit failed for: " + failedRecords);
		}
	}

	/**
	 * Rolls back all previously recorded mapping operations.
	 */
	public void rollbackTransaction() {
		logger.debug("Rolling back transaction.");
		// Only pending records are dropped. Files are moved only in commitTransaction, so there is
		// nothing on disk to undo.
		records.clear();
		// Clear mapped files as they may hold an incomplete mapping.
		mappedFiles.clear();
	}

	/**
	 * Returns the source file path of the given destination file.
	 *
	 * @param destFile Absolute path of the destination file.
	 * @return
	 */
	public String getSourceFile(String destFile) {
		// The key must be the absolute destination path, as stored by recordMove. Returns null if
		// the path was never recorded or was since cleared.
		return mappedFiles.get(destFile);
	}

	/**
	 * Records a move
	 *
	 * @param src
	 * @param dest
	 */
	private void recordMove(File src, File dest) {
		mappedFiles.put(dest.getAbsolutePath(), src.getAbsolutePath());
		records.add(new Record(src, dest));
	}

	/**
	 * Move file to destination and create destination directories if necessary.
	 *
	 * @param src
	 * @param dest
	 * @throws IOException
	 */
	private void move(File src, File dest) throws IOException {
		// The result of mkdirs is ignored. A failure shows up as a failed renameTo.
		dest.getParentFile().mkdirs();

		// renameTo reports failure by returning false rather than throwing. It can fail, for
		// example, across file systems.
		if (src.renameTo(dest)) {
			logger.debug("Moved file: " + src + " to: " + dest);
			// Prunes only the emptied source directory, one level deep.
			deleteIfEmpty(src.getParentFile());
		}
		else {
			// Destination directory is created beforehand. Delete it in case it is empty.
			deleteIfEmpty(dest.getParentFile());
			throw new IOException("Failed to move file: " + src + " to: " + dest);
		}
	}

	/**
	 * Deletes the directory if it is empty. The base directories
	 * {@link #unmappedFilesDirectory} and {@link #mappedFilesDirectory} must be
	 * retained.
	 *
	 * @param dir
	 * @throws IOException
	 */
	private void deleteIfEmpty(File dir) throws IOException {

		// list() returns null when dir is not a directory or cannot be read.
		String[] contents = dir.list();
		// If content is zero then delete
		if (contents == null) {
			logger.warn("Failed to delete directory: " + dir
					+ " | Reason: Failed to get list of files in the directory");
		}
		else if (contents.length == 0) {
			// The base directories are kept even when empty. The derived directory is not
			// protected here.
			if (!canDelete(dir)) {
				return;
			}

			if (dir.delete()) {
				logger.debug("Deleted directory: " + dir);
			}
			else {
				logger.warn("Failed to delete directory: " + dir);
			}
		}
	}

	/**
	 * Checks if the directory path is not same as the base directory path.
	 *
	 * @param dir
	 * @return
	 * @throws IOException
	 */
	private boolean canDelete(File dir) throws IOException {

		// Canonical forms make relative paths, "..", and links compare equal to the same
		// directory.
		File f1 = unmappedFilesDirectory.getCanonicalFile();
		File f2 = mappedFilesDirectory.getCanonicalFile();
		File f0 = dir.getCanonicalFile();

		if (!f0.equals(f1) && !f0.equals(f2)) {
			return true;
		}

		return false;
	}

	/**
	 * Lists all files directly or indirectly under specified directory.
	 *
	 * @param dirFile
	 * @return
	 * @throws IOException
	 */
	private List<File> getAllFiles(File dirFile) throws IOException {

		List<File> files = new ArrayList<>();

		// A missing or unreadable directory is an error here, unlike in getFiles.
		File[] dirContents = dirFile.listFiles();
		if (dirContents == null) {
			throw new IOException("IO Exception occurred while trying to get list of "
					+ "files for directory: " + dirFile.getAbsolutePath());
		}

		for (File file : dirContents) {
			if (file.isFile()) {
				files.add(file);
			}
			else if (file.isDirectory()) {
				// Subdirectories are flattened into one list. The order follows listFiles and is
				// unspecified.
				files.addAll(getAllFiles(file));
			}
		}

		return files;
	}

	/**
	 * List of files under given directory.
	 *
	 * @param dirFile
	 *            Directory
	 * @param fileName
	 *            The filter for the file name.
	 * @param pathFilter
	 *            Searched path in unix format, supporting directories only (ex: /pool, /root/pool, etc)
	 * @return
	 * @throws IOException
	 */
	private List<File> getFiles(File dirFile, String fileName,
			String pathFilter) throws IOException {

		List<File> fileList = new ArrayList<>();

		File[] dirContents = dirFile.listFiles();
		if (dirContents == null) {
			// A missing directory yields an empty list. An existing one that cannot be listed
			// throws.
			if (dirFile.exists()) {
				throw new IOException("IO Exception occurred while trying to get list of files "
						+ "for directory: " + dirFile.getAbsolutePath());
			}
			else {
				return fileList;
			}
		}

		for (File file : dirContents) {
			if (file.isFile()) {
				// Both the path filter and the name filter must pass. A null pathFilter matches no
				// file, yet the whole tree is still walked.
				if (pathFilter != null && TitleUtil.checkContainsWithNeptuneSetting(file.getAbsolutePath(), pathFilter)) {
					if (TitleUtil.compareFileNames(file.getName(), fileName)) {
						fileList.add(file);
					}
				}
			}
			else if (file.isDirectory()) {
				fileList.addAll(getFiles(file, fileName, pathFilter));
			}
		}

		return fileList;
	}
	
	public File getDerivedFilesDirectory(Title title) {
		// The id names the folder, so it must exist. Example: provider "p1" and title id 42 give
		// derivedAssets/p1/42. The folder is not created here.
		if (title.getId() == null) {
			throw new RuntimeException("The title cannot have a derived folder location since it is not persisted.");
		}
		
		ServiceRegistry registry = ServiceRegistry.getDefault();
		IPartnerManagement partnerManager = registry.lookup(IPartnerManagement.class);
		String providerId = partnerManager.getPartner(title.getPartnerId()).getProviderId();
		// Get a folder for the particular provider, so nothing is shared amongst them.
		File providerFolder = new File(getDerivedFilesDirectory(), providerId);
		// Now get a sub-folder based on the title id.
		return new File(providerFolder, title.getId().toString());
	}
}
