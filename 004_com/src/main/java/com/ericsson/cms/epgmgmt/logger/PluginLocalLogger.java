/*
 * Points a java.util.logging logger, named after the given class, at a timestamped file in a
 * directory created beside that class's code-source location. The path is derived from the
 * protection domain, then a PluginLogFormatter FileHandler replaces any FileHandler already on the
 * logger. Exceptions during setup are swallowed.
 */
package com.ericsson.cms.epgmgmt.logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Plugin logger implementation to use logs from local machine.
 * 
 * 
 */
public final class PluginLocalLogger {
  
  private PluginLocalLogger() {
  }

  /**
   * Set up a file logger next to the location of the given plugin class.
   * 
   * @param classVar
   */
  public static void setupValidatorLogger(Class<?> classVar) {
    try {
      String localPath =
          classVar.getProtectionDomain().getCodeSource().getLocation().toURI().getPath();
      String fileSeperator = System.getProperty("file.separator", "/");
      // URIs for drive paths look like "/C:/dir/x.jar"; dropping the leading slash gives
      // "C:/dir/x.jar".
      if (localPath.startsWith("/") && localPath.contains(":")) {
        localPath = localPath.substring(1);
      }

      // URI paths use '/', so this keeps the parent: "C:/dir/x.jar" becomes "C:/dir".
      localPath = localPath.substring(0, localPath.lastIndexOf('/'));
      final String className = classVar.getSimpleName();
      final File logDir =
          new File(localPath + fileSeperator + className.toLowerCase() + "logs");
      if (!logDir.exists()) {
        // The result is ignored; if the directory is still absent, the FileHandler constructor
        // throws and the catch ends setup.
        logDir.mkdir();
      }
      final Date currentDate = new Date();
      final SimpleDateFormat dtFormatter =
          new SimpleDateFormat("yyyyMMdd'T'HHmmss");
      final String fileName =
          logDir.getAbsolutePath() + fileSeperator + className.toLowerCase() + "_"
              + dtFormatter.format(currentDate) + ".log";

      // Limit 0 means no size cap, count 1 means a single file, and true appends.
      final FileHandler fileHandler = new FileHandler(fileName, 0, 1, true);
      fileHandler.setFormatter(new PluginLogFormatter());
      final LogManager logManager = LogManager.getLogManager();
      final Logger logger = Logger.getLogger(classVar.getName());
      logger.setLevel(Level.INFO);
      // Removing and closing earlier FileHandlers lets repeated calls avoid duplicate output and
      // open files.
      for (Handler oldHandler : logger.getHandlers()) {
        if (oldHandler instanceof FileHandler) {
          logger.removeHandler(oldHandler);
          oldHandler.close();
        }
      }
      logger.addHandler(fileHandler);
      logManager.addLogger(logger);

    } catch (Exception ex) {
      // NO NEED TO LOG ANY ERROR MESSAGES
    }
  }
}
