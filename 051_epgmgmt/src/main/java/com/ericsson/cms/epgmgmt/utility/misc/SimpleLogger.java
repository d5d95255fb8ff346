package com.ericsson.cms.epgmgmt.utility.misc;

import com.ericsson.cms.epgmgmt.utility.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Wraps a java.util.logging logger that writes to folder/fileName. The FileHandlers created are
 * kept in a static map keyed by folder + fileName so close can flush them.
 */
public class SimpleLogger {
    private static final int DEFATULT_DAYS = 30;
    private static final int DEFATULT_SPACE = 500;
    /**
     * Shared by all instances: loggerHandle registers its handler under the key set by the latest
     * createLogger call. Calling loggerHandle before any createLogger throws NullPointerException.
     */
    private static String logKey;
    private static Map<String, List<FileHandler>> fileHandlers = new HashMap<String, List<FileHandler>>();
    private static final Logger LOGGER = LoggerFactory.getLogger(SimpleLogger.class);

    private java.util.logging.Logger simpleLog;
    private static final String FILE_SEPARATOR = File.separator;
    private String folderName;
    private String fileName;
    private File logFile;
    
    public SimpleLogger(String folder, String fileName, String spaceOrDays) {
        // Runs before the folder cleanup so the cleanup message can go into the new log file.
        initSimpleLogger(folder, fileName);
        String info = checkLogFolder(folder, spaceOrDays);
        if (!StringUtils.isBlank(info)) {
            // write check folder info to log
            simpleLog.log(Level.SEVERE, info);
        }
    }

    /**
     * Constructor without folder parameter.
     */
    public SimpleLogger() {
        // No file is bound: folderName, fileName and logFile stay null, and close finds no
        // handlers.
        simpleLog = java.util.logging.Logger.getLogger("SimpleLogger");
    }

    private void initSimpleLogger(String folder, String file) {
        folderName = folder;
        fileName = file;
        File logFolder = new File(folderName);
        if (!logFolder.exists()) {
            logFolder.mkdirs();
        }
        logFile = new File(folderName + FILE_SEPARATOR + fileName);
        try {
            // No backup and the timestamped format.
            simpleLog = SimpleLogger.createLogger(folderName, fileName, false, false);
        } catch (IOException e) {
            String info = String.format("Create simple log on folder [%s] failed: %s", folderName,
                ExceptionUtils.getRootCauseMessage(e));
            LOGGER.error("{}{}", info, e.getMessage());
            // Falls back to a plain named logger so simpleLog is not left null.
            simpleLog = java.util.logging.Logger.getLogger("SimpleLogger");
        }
    }

    /**
     * Create custom logger, If only FileHandler support Writing to file and flushing the stream when a LogRecord is
     * published, so we also need to maintain hand hold of the FileHandlers generated.
     * 
     * @param folder
     * @param logFileName
     * @param backup
     * @param simpleFormat
     * @return logger
     * @throws IOException 
     */
    public static java.util.logging.Logger createLogger(String folder, String logFileName, boolean backup,
        boolean simpleFormat) throws IOException {
        final String localFolder = folder;
        final String localLogFileName = logFileName;
        final boolean localBackUp = backup;
        logKey = localFolder + localLogFileName;
        // Keeps one list per key, so close(String) sees every handler added for that key.
        if (!fileHandlers.containsKey(logKey)) {
            fileHandlers.put(logKey, new ArrayList<FileHandler>());
        }
        return loggerHandle(localFolder, localLogFileName, localBackUp, simpleFormat);

    }

    /**
     * @param folder
     * @param fileName
     * @param backup
     * @param simpleFormat
     * @return logger writing to the given file
     * @throws IOException
     */
    public static java.util.logging.Logger loggerHandle(String folder, String fileName, boolean backup,
                                           final boolean simpleFormat) throws IOException {
        String fileSeparator = System.getProperty("file.separator", "/");
        File logDir = new File(folder);
        if (!logDir.exists()) {
            // mkdir creates only the last directory level, unlike initSimpleLogger's mkdirs.
            logDir.mkdir();
        }
        Date currentDate = new Date();
        String absolutefileName = logDir.getAbsolutePath() + fileSeparator + fileName;
        File targetFile = new File(absolutefileName);
        // if file already exists and backup is requested, zip it and delete the original
        if (targetFile.exists() && backup) {
            SimpleDateFormat dtFormatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
            String zipFileName = absolutefileName + "_" + dtFormatter.format(currentDate) + ".zip";
            ZipUtils.creatZipFile(targetFile, zipFileName);
            targetFile.delete();
        }

        // Limit 0 means no size limit, with one file and append mode, so existing content is kept
        // unless it was just zipped and deleted.
        final FileHandler fileHandler = new FileHandler(absolutefileName, 0, 1, true);
        fileHandler.setFormatter(new java.util.logging.Formatter() {
            // SimpleDateFormat is not thread-safe. StreamHandler.publish is synchronized, so this
            // formatter is not called concurrently.
            private final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd:HH:mm:ss");

            @Override
            public String format(LogRecord record) {
                if (simpleFormat) {
                    return record.getMessage() + "\n";
                }
                String methodName = record.getSourceMethodName() == null ? "" : ":(" + record.getSourceMethodName()
                    + ")";
                // Produces e.g. "[yyyyMMdd:HH:mm:ss:(method)] message".
                return "[" + sf.format(new Date(record.getMillis())) + methodName + "] " + record.getMessage() + "\n";
            }
        });

        fileHandlers.get(logKey).add(fileHandler);
        LogManager logManager = LogManager.getLogManager();
        // The same name returns the same logger, so repeated calls for one file add further
        // handlers to it.
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger(logKey);
        logger.addHandler(fileHandler);
        logManager.addLogger(logger);
        return logger;

    }

    /**
     * Close simple log, flush memory to file. If the file's length is zero, delete it.
     */
    public void close() {
        // The key is folder + file name, as built by createLogger. After setFolderName changes the
        // folder, no handlers are found.
        close(getFolderName() + fileName);
        if (logFile != null && logFile.length() == 0) {
            // The empty file is removed at JVM exit, not now.
            logFile.deleteOnExit();
        }
    }

    /**
     * Close Custom Logger.
     * @param key
     */
    public void close(String key) {
        List<FileHandler> handlers = fileHandlers.get(key);
        if (CollectionUtils.isEmpty(handlers)) {
            return;
        }
        for (FileHandler fileHandler : handlers) {
            if (fileHandler != null) {
                fileHandler.flush();
                fileHandler.close();
            }
        }
    }

    /**
     * If configure days, delete older log file in this folder whose before days; If configure space, delete oldest log
     * file until all file's total size within this limit.
     * 
     * @param logPath
     * @param spaceOrDays e.g. DAYS:365 or SPACE:500
     * @return delete log file info, null no log file deleted.
     */
    public static String checkLogFolder(String logPath, String spaceOrDays) {
        boolean isDays = true;
        int days = DEFATULT_DAYS;
        int sapce = DEFATULT_SPACE;
        String infoMsg = null;

        if (!StringUtils.isBlank(spaceOrDays)) {
            String[] array = spaceOrDays.split(":");
            if (array.length != 2) {
                // Anything that is not exactly "name:value" uses space mode with the default
                // limit.
                isDays = false;
            } else if ("DAYS".equalsIgnoreCase(array[0])) {
                days = SimpleLogger.parseToInt(array[1], DEFATULT_DAYS);
            } else {
                // Any name other than DAYS, e.g. "foo:100", is treated as a space limit.
                isDays = false;
                sapce = SimpleLogger.parseToInt(array[1], DEFATULT_SPACE);
            }
        }

        if (isDays) {
            // Days are capped at 365 and space at 5000; "SPACE:8000" becomes 5000. Non-numeric
            // values fall back to the defaults.
            if (days > 365) {
                days = 365;
            }
            FileUtils.keepRecentDaysFile(logPath, "zip", days);
        } else {
            if (sapce > 5000) {
                sapce = 5000;
            }
            infoMsg = checkLogFolderFreeSpace(logPath, sapce);
        }
        return infoMsg;
    }


    public static String checkLogFolderFreeSpace(String path, int spaceLimit) {
        int runTimes = 0;
        long folderSize;
        String infoMsg = null;
        do {
            // getFolderFilesSize divided by 1024 is compared with spaceLimit.
            folderSize = FileUtils.getFolderFilesSize(path) / 1024;
            if (folderSize > spaceLimit) {
                String deletedFilePathName = FileUtils.deleteFolderOldestFile(path);
                infoMsg =
                    String.format("Log folder total file size %sM exceed maximum %sM, then delete the oldest file: %s",
                        folderSize, spaceLimit, deletedFilePathName);
            }
            runTimes++;
        } while (folderSize > spaceLimit && runTimes < 10000);
        return infoMsg;
    }


    /**
     * Process Integer.parseInt exception.
     * @param str
     * @param def
     * @return parse result
     */
    public static int parseToInt(String str, int def) {
        // Catches any Exception, so null input also yields def.
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            LOGGER.debug(e.getMessage(), e);
            return def;
        }
    }

    /** Writes a record to this logger's file. */
    public void log(java.util.logging.Level level, String msg) {
        getLogger().log(level, msg);
    }

    /** Writes a record with its cause to this logger's file. */
    public void log(java.util.logging.Level level, String msg, Throwable thrown) {
        getLogger().log(level, msg, thrown);
    }

    public java.util.logging.Logger getLogger() {
        return simpleLog;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }
}
