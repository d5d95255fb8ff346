package com.ericsson.cms.epgmgmt.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePreservationUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(FilePreservationUtil.class);

    /**
     * The value is shared by all callers of this class. Null or blank means preservation is
     * disabled, and every preserve method then returns without copying.
     */
    private static String preserveDir = null;
    public static final String PRESERVE_DIR_PROPERTY = "EPG_PRESERVATION_DIR";
    // Maximum age of temp files to preserve (1 minute)
    private static final int MAX_FILE_AGE_MS = 60000;

    public static void setPreserveDir(String directory) {
        LOGGER.info("FilePreservationUtil preservation directory being set to: {}", directory);

        // Get stack trace to see who is calling this method
        Exception e = new Exception("Trace");
        LOGGER.info("FilePreservationUtil preservation directory setter called from:", e);

        preserveDir = directory;

        // An environment variable overrides the given directory
        String envValue = System.getenv(PRESERVE_DIR_PROPERTY);
        if (envValue != null && !envValue.isEmpty()) {
            LOGGER.info("Found environment variable {} with value: {}", PRESERVE_DIR_PROPERTY, envValue);
            preserveDir = envValue;
        } else {
            LOGGER.info("Environment variable {} not found, checking system property", PRESERVE_DIR_PROPERTY);
            // Also check system properties as a fallback
            String sysProp = System.getProperty(PRESERVE_DIR_PROPERTY);
            if (sysProp != null && !sysProp.isEmpty()) {
                LOGGER.info("Found system property {} with value: {}", PRESERVE_DIR_PROPERTY, sysProp);
                preserveDir = sysProp;
            }
        }

        // Check if the directory reference contains environment variable syntax - ${ENV_VAR}
        if (preserveDir != null && preserveDir.contains("${")) {
            // Only the first ${NAME} reference is looked up, using the first "}" in the string.
            // replace() then substitutes every occurrence of that same reference, and any other
            // ${...} is left as it is.
            String varName = preserveDir.substring(preserveDir.indexOf("${") + 2, preserveDir.indexOf("}"));
            String varValue = System.getenv(varName);

            // Log the looked-up environment variable to help debugging
            LOGGER.info("Environment variable lookup for {}: current value = {}", varName, varValue);

            if (varValue != null && !varValue.isEmpty()) {
                // Replace the environment variable reference with its value
                String originalPath = preserveDir;
                preserveDir = preserveDir.replace("${" + varName + "}", varValue);
                LOGGER.info("Resolved environment variable {} from '{}' to '{}'", varName, originalPath, preserveDir);
            } else {
                // Check system properties as fallback
                varValue = System.getProperty(varName);
                if (varValue == null || varValue.isEmpty()) {
                    LOGGER.error("Environment variable {} is not set!", varName);
                    LOGGER.error("Please set the {} environment variable in the system, container, or system-setting.properties file", varName);
                    LOGGER.warn("Environment variable {} not set, checking default in system-setting.properties", varName);

                    LOGGER.info("To fix this issue, you can:");
                    LOGGER.info("1. Set the environment variable: export {}=/desired/path", varName);
                    LOGGER.info("2. Or update system-setting.properties file to set {}=/desired/path", PRESERVE_DIR_PROPERTY);

                    // Set to null to disable preservation if no valid path is found
                    preserveDir = null;
                    LOGGER.warn("No valid path found, preservation directory will not be used until properly configured");
                    // Returning here skips the existence checks and the final log, leaving
                    // preservation disabled.
                    return;
                }

                // Replace the variable reference with the system property value
                String originalPath = preserveDir;
                preserveDir = preserveDir.replace("${" + varName + "}", varValue);
                LOGGER.info("Resolved system property {} from '{}' to '{}'", varName, originalPath, preserveDir);
            }
        }

        LOGGER.info("Final file preservation directory: {}", preserveDir);

        // Create directory if it doesn't exist
        if (preserveDir != null && !preserveDir.isEmpty()) {
            File preserveDirFile = new File(preserveDir);
            if (!preserveDirFile.exists()) {
                LOGGER.info("Configured preservation directory does not exist: {}", preserveDir);
                LOGGER.info("Attempting to create the directory...");

                try {
                    // Try to create the directory
                    boolean created = preserveDirFile.mkdirs();
                    if (created) {
                        LOGGER.info("Successfully created preservation directory: {}", preserveDir);

                        // Set proper directory permissions - readable, writable, executable
                        preserveDirFile.setReadable(true, false);
                        // The second argument false applies the permission to everyone, not only
                        // the owner.
                        preserveDirFile.setWritable(true, false);
                        preserveDirFile.setExecutable(true, false);

                        LOGGER.info("Directory permissions - readable: {}, writable: {}, executable: {}",
                                preserveDirFile.canRead(), preserveDirFile.canWrite(), preserveDirFile.canExecute());
                    } else {
                        LOGGER.error("Failed to create directory - will try checking parent directory permissions");
                        File parentDir = preserveDirFile.getParentFile();
                        if (parentDir != null) {
                            LOGGER.info("Parent directory [{}] exists: {}, writable: {}",
                                    parentDir.getAbsolutePath(), parentDir.exists(), parentDir.canWrite());

                            if (parentDir.exists() && !parentDir.canWrite()) {
                                LOGGER.error("Parent directory is not writable, cannot create preservation directory");
                                // Returning early leaves preserveDir null. If the parent is
                                // missing or writable, the code falls through below and disables
                                // preservation anyway.
                                preserveDir = null;
                                return;
                            }
                        }

                        LOGGER.error("Could not create preservation directory. File preservation will be disabled.");
                        preserveDir = null;
                    }
                } catch (Exception e2) {
                    LOGGER.error("Error creating preservation directory: {}", e2.getMessage(), e2);
                    preserveDir = null;
                }
            } else if (!preserveDirFile.isDirectory()) {
                LOGGER.error("Configured preservation path exists but is not a directory: {}", preserveDir);
                LOGGER.error("Please configure a valid directory path.");
                preserveDir = null;
            } else if (!preserveDirFile.canWrite()) {
                LOGGER.error("Configured preservation directory is not writable: {}", preserveDir);
                LOGGER.error("Attempting to make the directory writable...");

                try {
                    // Try to make the directory writable
                    preserveDirFile.setWritable(true, false);

                    // Check again if it's writable
                    if (preserveDirFile.canWrite()) {
                        LOGGER.info("Successfully made preservation directory writable");
                    } else {
                        LOGGER.error("Could not make preservation directory writable even after setWritable()");
                        LOGGER.error("File preservation will be disabled until a writable directory is configured.");
                        preserveDir = null;
                    }
                } catch (Exception e2) {
                    LOGGER.error("Error making preservation directory writable: {}", e2.getMessage(), e2);
                    preserveDir = null;
                }
            } else {
                LOGGER.info("Using existing preservation directory: {}", preserveDir);
            }
        } else {
            LOGGER.warn("No valid preservation directory specified. Files will not be preserved.");
            LOGGER.warn("Please check the system-setting.properties file and ensure EPG_PRESERVATION_DIR is properly set.");
        }
    }

    /**
     * The result may be null, or may have a trailing separator when it was set from a task folder.
     */
    public static String getPreserveDir() {
        return preserveDir;
    }

    // Common temporary file patterns
    private static final String[] TEMP_FILE_PATTERNS = {
            ".tmp"      // Any file with .tmp in its name
    };

    /**
     * Finds temporary files in the system temp directory modified within the last minute and preserves them
     * to the configured preservation directory.
     * 
     * @param preserveFiles Whether to preserve the files at all
     * @return Number of files preserved
     */
    public static int findAndPreserveTemporaryFiles(boolean preserveFiles) {
        // When preservation is not requested, the method returns before touching the filesystem.
        if (!preserveFiles) {
            return 0;
        }

        LOGGER.info("Starting scan for temporary files to preserve");

        try {
            // Check if we have a valid preservation directory
            if (StringUtils.isBlank(preserveDir)) {
                LOGGER.warn("No preservation directory configured, skipping file preservation");
                return 0;
            }

            File preserveDirFile = new File(preserveDir);
            if (!preserveDirFile.exists()) {
                LOGGER.info("Creating preservation directory: {}", preserveDirFile.getAbsolutePath());
                // The mkdirs result is not checked. If creation fails, the later batch directory
                // creation and copies fail, and the errors are caught below.
                preserveDirFile.mkdirs();

                // Set proper directory permissions - readable, writable, executable
                preserveDirFile.setReadable(true, false);
                // ownerOnly is true here, so only the owner gets write permission. Read and
                // execute are granted to everyone.
                preserveDirFile.setWritable(true, true);
                preserveDirFile.setExecutable(true, false);
                
                // Also try using chmod to set 755 permissions
                try {
                    // The command is waited on and its streams are closed, but its exit status is
                    // not read. A failure to start it, for example on a system without chmod, is
                    // logged only at debug.
                    runChmod755(preserveDirFile);
                } catch (Exception e) {
                    LOGGER.debug("Failed to set chmod 755 permissions: {}", e.getMessage());
                }
            }

            // Get the system temp directory
            String tempDirPath = System.getProperty("java.io.tmpdir");
            Path tempDir = Paths.get(tempDirPath);
            LOGGER.info("Scanning temp directory: {}", tempDir);

            // Using current time for the batch directory
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

            // Find recent temporary files
            List<Path> recentTempFiles = new ArrayList<>();

            // Depth 1 visits only the direct children of the temp directory. The temp directory
            // itself is also streamed, but it is removed by the isRegularFile filter.
            try (Stream<Path> pathStream = Files.walk(tempDir, 1, new FileVisitOption[0])) {
                recentTempFiles = pathStream
                        // Filter to only regular files
                        .filter(Files::isRegularFile)
                        // Match any temporary file pattern
                        .filter(p -> {
                            // Names are lower-cased before matching, so every entry in
                            // TEMP_FILE_PATTERNS must be lower-case to match anything. ".tmp"
                            // matches anywhere in the name, for example "report.TMP.xml".
                            String fileName = p.getFileName().toString().toLowerCase();
                            for (String pattern : TEMP_FILE_PATTERNS) {
                                if (fileName.contains(pattern)) {
                                    return true;
                                }
                            }
                            return false;
                        })
                        // Only include files modified within the last minute
                        .filter(p -> {
                            try {
                                long lastModified = Files.getLastModifiedTime(p).toMillis();
                                // Age is measured in milliseconds against MAX_FILE_AGE_MS. A file
                                // whose modification time is in the future gives a negative age
                                // and is included.
                                return (System.currentTimeMillis() - lastModified) < MAX_FILE_AGE_MS;
                            } catch (IOException e) {
                                return false;
                            }
                        })
                        .collect(Collectors.toList());
            }

            LOGGER.info("Found {} recent temporary files to preserve", recentTempFiles.size());

            if (recentTempFiles.isEmpty()) {
                return 0;
            }

            // Create batch directory within preserve directory
            File batchDir = new File(preserveDirFile, "batch_" + timestamp);
            // mkdirs returning false is not treated as an error, because the directory may already
            // exist from a run in the same second.
            batchDir.mkdirs();
            
            // Set proper directory permissions for the batch directory
            batchDir.setReadable(true, false);
            batchDir.setWritable(true, true);
            batchDir.setExecutable(true, false);

            int preserved = 0;
            for (Path tempFile : recentTempFiles) {
                try {
                    File sourceFile = tempFile.toFile();
                    // Empty, vanished or unreadable files are skipped silently and not counted in
                    // the returned total.
                    if (sourceFile.exists() && sourceFile.canRead() && sourceFile.length() > 0) {
                        File destFile = new File(batchDir, sourceFile.getName());

                        FileUtils.copyFile(sourceFile, destFile);

                        // Ensure the preserved file has proper permissions
                        destFile.setReadable(true, false);
                        destFile.setWritable(true, true);

                        LOGGER.info("Preserved temp file: {} -> {}",
                                sourceFile.getAbsolutePath(), destFile.getAbsolutePath());
                        preserved++;
                    }
                } catch (Exception e) {
                    // A failure on one file is logged and the loop continues, so the return value
                    // counts only successful copies.
                    LOGGER.error("Error preserving temp file {}: {}", tempFile, e.getMessage());
                }
            }

            LOGGER.info("Successfully preserved {} temporary files to: {}",
                    preserved, batchDir.getAbsolutePath());
            return preserved;

        } catch (Exception e) {
            LOGGER.error("Error finding and preserving temporary files: {}", e.getMessage(), e);
            // Any failure outside the per-file loop, such as an unreadable temp directory, is
            // reported as 0 preserved files rather than thrown.
            return 0;
        }
    }

    /**
     * Preserves a file for debugging purposes with a timestamp and either the description
     * or, if none is given, a random UUID in the filename.
     * 
     * @param file The file to preserve
     * @param description Optional description to include in the preserved filename
     * @return The preserved file copy, or null if it was not preserved
     * @throws IOException if an I/O error occurs
     */
    public static File preserveFile(File file, String description) throws IOException {
        // A missing or unreadable source returns null instead of throwing. Only a failure during
        // the copy itself raises IOException.
        if (file == null || !file.exists() || !file.canRead()) {
            LOGGER.warn("Cannot preserve null or non-existent file: {}", file);
            return null;
        }

        // Check if we have a valid preservation directory
        if (StringUtils.isBlank(preserveDir)) {
            LOGGER.warn("No preservation directory configured, skipping file preservation");
            return null;
        }

        File preserveDirFile = new File(preserveDir);
        // An existing path that is not a directory makes mkdirs return false, so the method
        // returns null rather than writing beside it.
        if (!preserveDirFile.exists() || !preserveDirFile.isDirectory()) {
            try {
                // Try to create the directory if it doesn't exist
                boolean created = preserveDirFile.mkdirs();
                if (!created) {
                    LOGGER.warn("Failed to create preservation directory: {}, skipping file preservation", preserveDir);
                    return null;
                }

                // Set proper directory permissions - readable, writable, executable
                preserveDirFile.setReadable(true, false);
                preserveDirFile.setWritable(true, true);
                preserveDirFile.setExecutable(true, false);
            } catch (Exception e) {
                LOGGER.error("Error creating preservation directory: {}", e.getMessage(), e);
                return null;
            }
        }
        
        // After ensuring directory exists, check if it's writable
        if (!preserveDirFile.canWrite()) {
            LOGGER.warn("Preservation directory is not writable: {}, skipping file preservation", preserveDir);
            return null;
        }

        try {
            // Generate a timestamp with format yyyyMMdd-HHmmss
            String timestamp = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
            
            // Clean and format the description
            String sanitizedDesc = "";
            if (StringUtils.isNotBlank(description)) {
                // Replace any characters that might not be valid in filenames
                sanitizedDesc = "_" + description.replaceAll("[^a-zA-Z0-9.-]", "_");
                // Limit description length
                if (sanitizedDesc.length() > 30) {
                    // The cut counts the leading "_", so at most 29 characters of the description
                    // survive. For example, "feed 1/daily" becomes "_feed_1_daily". A UUID suffix
                    // is 37 characters but is never cut, because this branch only handles given
                    // descriptions.
                    sanitizedDesc = sanitizedDesc.substring(0, 30);
                }
            } else {
                // If no description is provided, use a random UUID
                sanitizedDesc = "_" + UUID.randomUUID().toString();
            }

            // Get the original file name
            String fileName = file.getName();
            
            // Format: yyyyMMdd-HHmmss_description_originalFilename
            String destFileName = timestamp + sanitizedDesc + "_" + fileName;
            
            // Ensure we have an extension
            if (!destFileName.contains(".")) {
                // The suffix is added only when neither the sanitized description nor the original
                // name contains a dot, because the timestamp and UUID contain none. For example,
                // description "feed 1" with file "data" gives "<timestamp>_feed_1_data.preserved".
                destFileName += ".preserved";
            }

            File destFile = new File(preserveDirFile, destFileName);

            // Copy the file
            Files.copy(file.toPath(), destFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            
            // Set permissions on the preserved file
            destFile.setReadable(true, false);
            destFile.setWritable(true, true);

            LOGGER.info("Successfully preserved file [{}] to [{}]",
                    file.getAbsolutePath(), destFile.getAbsolutePath());
            return destFile;
        } catch (Exception e) {
            LOGGER.error("Error preserving file [{}]: {}", file.getAbsolutePath(), e.getMessage(), e);
            // The cause is kept so callers can see the underlying copy error.
            throw new IOException("Failed to preserve file: " + file.getAbsolutePath(), e);
        }
    }

    private static void runChmod755(File dir) throws IOException, InterruptedException {
        Process chmod = Runtime.getRuntime().exec(new String[] {"chmod", "755", dir.getAbsolutePath()});
        try {
            chmod.waitFor();
        } finally {
            chmod.getOutputStream().close();
            chmod.getInputStream().close();
            chmod.getErrorStream().close();
        }
    }

    /**
     * Ensures the preservation directory exists and is available for file preservation.
     * This method checks if the preservation directory is configured and creates it if needed.
     * 
     * @return true if the preservation directory exists and is available, false otherwise
     */
    public static boolean ensurePreservationDirectoryExists() {
        try {
            if (StringUtils.isBlank(preserveDir)) {
                LOGGER.warn("No preservation directory configured");
                return false;
            }

            File preserveDirFile = new File(preserveDir);
            if (!preserveDirFile.exists()) {
                boolean created = preserveDirFile.mkdirs();
                if (created) {
                    // Set proper directory permissions - readable, writable, executable
                    preserveDirFile.setReadable(true, false);
                    preserveDirFile.setWritable(true, true);
                    preserveDirFile.setExecutable(true, false);
                    
                    // Also try using chmod to set 755 permissions
                    try {
                        runChmod755(preserveDirFile);
                    } catch (Exception e) {
                        LOGGER.debug("Failed to set chmod 755 permissions: {}", e.getMessage());
                    }
                    
                    LOGGER.info("Created preservation directory: {}", preserveDirFile.getAbsolutePath());
                    return true;
                } else {
                    LOGGER.error("Failed to create preservation directory: {}", preserveDirFile.getAbsolutePath());
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            LOGGER.error("Error ensuring preservation directory exists: {}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Finds all temporary files in the system temp directory that were
     * modified in the last X hours and preserves them to the configured preservation directory.
     * 
     * @param hoursBack Number of hours back to look for files
     * @throws Exception If an I/O error occurs
     */
    public static void preserveRecentTempFiles(int hoursBack) throws Exception {
        // Check if we have a valid preservation directory
        if (StringUtils.isBlank(preserveDir)) {
            LOGGER.warn("No preservation directory configured, skipping file preservation");
            return;
        }

        File preserveDirFile = new File(preserveDir);
        // Verify that the preservation directory exists and is writable
        if (!preserveDirFile.exists() || !preserveDirFile.isDirectory()) {
            LOGGER.warn("Preservation directory does not exist: {}, skipping file preservation", preserveDir);
            return;
        }
        
        if (!preserveDirFile.canWrite()) {
            LOGGER.warn("Preservation directory is not writable: {}, skipping file preservation", preserveDir);
            return;
        }

        try {
            // Create a timestamped batch directory for this preservation event
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String timestamp = sdf.format(now);
            String batchDirName = "batch_" + timestamp;
            File batchDir = new File(preserveDirFile, batchDirName);
            // mkdir, not mkdirs, is enough because the parent was checked to exist above. Two
            // calls in the same second produce the same batch name, so the second call's mkdir
            // fails and its files go straight into the main preservation directory.
            if (!batchDir.mkdir()) {
                LOGGER.warn("Failed to create batch directory: {}, using main preservation directory", batchDir.getAbsolutePath());
                batchDir = preserveDirFile; // Fallback to main directory
            } else {
                // Set proper directory permissions for the batch directory
                batchDir.setReadable(true, false);
                batchDir.setWritable(true, true);
                batchDir.setExecutable(true, false);
            }

            // Get the system temp directory
            String tempDirPath = System.getProperty("java.io.tmpdir");
            Path tempDir = Paths.get(tempDirPath);
            LOGGER.info("Scanning temp directory for recent files: {}", tempDir);

            // Find recent temporary files (last X hours)
            List<Path> tempFiles = new ArrayList<>();
            try (Stream<Path> pathStream = Files.walk(tempDir, 1, new FileVisitOption[0])) {
                // The 60L makes the product a long, so a large hoursBack does not overflow int
                // arithmetic. For example, 24 hours gives 24 * 3,600,000 = 86,400,000 ms. A
                // negative hoursBack puts the cutoff in the future, so nothing matches.
                long cutoffTime = System.currentTimeMillis() - (hoursBack * 60L * 60 * 1000);

                tempFiles = pathStream
                        // Filter to only regular files
                        .filter(Files::isRegularFile)
                        // Filter to only files that match any temporary file pattern
                        .filter(p -> {
                            String fileName = p.getFileName().toString().toLowerCase();
                            for (String pattern : TEMP_FILE_PATTERNS) {
                                if (fileName.contains(pattern)) {
                                    return true;
                                }
                            }
                            return false;
                        })
                        // Filter based on last modified time
                        .filter(p -> {
                            try {
                                return Files.getLastModifiedTime(p).toMillis() > cutoffTime;
                            } catch (IOException e) {
                                return false;
                            }
                        })
                        .collect(Collectors.toList());
            }

            LOGGER.info("Found {} temporary files to preserve", tempFiles.size());

            // Copy each file to the batch directory
            int preserved = 0;
            for (Path tempFile : tempFiles) {
                try {
                    File sourceFile = tempFile.toFile();
                    if (sourceFile.exists() && sourceFile.canRead() && sourceFile.length() > 0) {
                        // Include timestamp in the destination filename
                        String destFileName = timestamp + "_" + sourceFile.getName();
                        File destFile = new File(batchDir, destFileName);

                        FileUtils.copyFile(sourceFile, destFile);
                        
                        // Ensure the preserved file has proper permissions
                        destFile.setReadable(true, false);
                        destFile.setWritable(true, true);
                        
                        LOGGER.info("Preserved temp file: {} -> {}",
                                sourceFile.getAbsolutePath(), destFile.getAbsolutePath());
                        preserved++;
                    }
                } catch (Exception e) {
                    LOGGER.error("Error preserving temp file {}: {}", tempFile, e.getMessage());
                }
            }

            LOGGER.info("Successfully preserved {} temporary files to: {}",
                    preserved, batchDir.getAbsolutePath());

        } catch (Exception e) {
            LOGGER.error("Error preserving recent temp files: {}", e.getMessage(), e);
            // Per-file errors are swallowed in the loop above. Only failures such as walking the
            // temp directory reach this rethrow.
            throw e;
        }
    }

    /**
     * Sets the preservation directory from a task's configured folder.
     * 
     * @param taskFolder The folder path from the task settings
     */
    public static void setPreserveDirFromTask(String taskFolder) {
        // A null or empty folder leaves the current preserveDir unchanged instead of clearing it.
        if (taskFolder == null || taskFolder.isEmpty()) {
            LOGGER.warn("Task folder is null or empty, not setting preservation directory");
            return;
        }

        LOGGER.info("Setting preservation directory from task settings: {}", taskFolder);
        // This path bypasses the environment variable, the system property and ${...} resolution,
        // so the task value is used literally.
        preserveDir = taskFolder;

        // Ensure a trailing separator
        if (!preserveDir.endsWith(File.separator)) {
            // The stored value always ends with the platform separator when preservation stays
            // enabled.
            preserveDir += File.separator;
        }

        File dir = new File(preserveDir);
        if (!dir.exists()) {
            LOGGER.info("Task-configured preservation directory does not exist: {}", preserveDir);
            LOGGER.info("Attempting to create the directory...");

            try {
                // Try to create the directory
                boolean created = dir.mkdirs();
                if (created) {
                    LOGGER.info("Successfully created preservation directory: {}", preserveDir);

                    // Set proper directory permissions - readable, writable, executable
                    dir.setReadable(true, false);
                    dir.setWritable(true, false);
                    dir.setExecutable(true, false);

                    LOGGER.info("Directory permissions - readable: {}, writable: {}, executable: {}",
                            dir.canRead(), dir.canWrite(), dir.canExecute());
                } else {
                    LOGGER.error("Failed to create directory - will try checking parent directory permissions");
                    File parentDir = dir.getParentFile();
                    if (parentDir != null) {
                        LOGGER.info("Parent directory [{}] exists: {}, writable: {}",
                                parentDir.getAbsolutePath(), parentDir.exists(), parentDir.canWrite());

                        if (parentDir.exists() && !parentDir.canWrite()) {
                            LOGGER.error("Parent directory is not writable, cannot create preservation directory");
                            preserveDir = null;
                            return;
                        }
                    }

                    LOGGER.error("Could not create preservation directory. File preservation will be disabled.");
                    preserveDir = null;
                }
            } catch (Exception e) {
                LOGGER.error("Error creating preservation directory: {}", e.getMessage(), e);
                preserveDir = null;
            }
        } else if (!dir.isDirectory()) {
            LOGGER.error("Task-configured preservation path exists but is not a directory: {}", preserveDir);
            LOGGER.error("Please configure a valid directory path in the UI");
            preserveDir = null;
        } else if (!dir.canWrite()) {
            LOGGER.error("Task-configured preservation directory is not writable: {}", preserveDir);
            LOGGER.error("Attempting to make the directory writable...");

            try {
                // Try to make the directory writable
                dir.setWritable(true, false);

                if (dir.canWrite()) {
                    LOGGER.info("Successfully made preservation directory writable");
                } else {
                    LOGGER.error("Could not make preservation directory writable even after setWritable()");
                    LOGGER.error("File preservation will be disabled until a writable directory is configured");
                    preserveDir = null;
                }
            } catch (Exception e) {
                LOGGER.error("Error making preservation directory writable: {}", e.getMessage(), e);
                preserveDir = null;
            }
        } else {
            // Directory exists and is writable
            LOGGER.info("Using existing preservation directory: {}", preserveDir);
        }

        // Set the directory in the HttpEndpointUtil as well for consistency
        if (preserveDir != null) {
            // Only a usable directory is passed on. When preservation is disabled here,
            // HttpEndpointUtil keeps whatever value it had before.
            HttpEndpointUtil.setPreserveDir(preserveDir);
            LOGGER.info("Also set HttpEndpointUtil preservation directory for consistency");
        }
    }
}
