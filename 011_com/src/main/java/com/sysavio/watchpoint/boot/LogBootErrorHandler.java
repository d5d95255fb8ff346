/*
 * Reports Java Plugin Framework boot problems by writing each one as a warning to this class's
 * log4j logger, using the same message prefix for fatal and non-fatal errors. Only the caught
 * exception or throwable is attached to the log entry; integrity reports are not written out. The
 * two non-fatal handlers answer true for every error they receive.
 */
package com.sysavio.watchpoint.boot;

import org.apache.log4j.Logger;
import org.java.plugin.boot.BootErrorHandler;
import org.java.plugin.registry.IntegrityCheckReport;

/** Boot Error Handler that logs all information to the log file.
 */
public class LogBootErrorHandler implements BootErrorHandler
{
	/** Logging facility. */
	private static final Logger logger = Logger.getLogger(LogBootErrorHandler.class);

	/* (non-Javadoc)
	 * @see org.java.plugin.boot.BootErrorHandler#handleError(java.lang.String, java.lang.Exception)
	 */
	public boolean handleError(final String message, final Exception exception)
	{
		logger.warn("Error with the Plugin Framework booting: " + message, exception);
        // The same answer is given whatever the message or exception, so no error is rejected
        // here.
        return true;
	}

	/* (non-Javadoc)
	 * @see org.java.plugin.boot.BootErrorHandler#handleError(java.lang.String, org.java.plugin.registry.IntegrityCheckReport)
	 */
	public boolean handleError(final String message, final IntegrityCheckReport report)
	{
		// Only the message is logged; nothing from the integrity report reaches the log.
		logger.warn("Error with the Plugin Framework booting: " + message);
        return true;
	}

	/* (non-Javadoc)
	 * @see org.java.plugin.boot.BootErrorHandler#handleFatalError(java.lang.String)
	 */
	public void handleFatalError(final String message)
	{
		logger.warn("Error with the Plugin Framework booting: " + message);
	}

	/* (non-Javadoc)
	 * @see org.java.plugin.boot.BootErrorHandler#handleFatalError(java.lang.String, java.lang.Throwable)
	 */
	public void handleFatalError(final String message, final Throwable exception)
	{
		// Fatal errors are logged at warn level too, with the throwable's stack trace attached.
		logger.warn("Error with the Plugin Framework booting: " + message, exception);
	}
}
