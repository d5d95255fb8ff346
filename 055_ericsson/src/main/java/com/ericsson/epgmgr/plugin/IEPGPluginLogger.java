package com.ericsson.epgmgr.plugin;

/**
 * <code>IEPGPluginLogger</code> is an interface passed by framework to the plugins that want to log
 * using EPGFrameworks Logging scheme. 
 */
public interface IEPGPluginLogger {

    /**
     * This method logs the information
     * 
     * @param info messge to be logged as information
     */
    void logInformation(String info);

    /**
     * This method logs the warning
     * 
     * @param warning message to be logged as warning
     */
    void logWarning(String warning);

    /**
     * This method logs the error
     * 
     * @param error message to be logged as error
     */
    void logError(String error);

    /**
     * This method logs the critical errors
     * 
     * @param error message to be logged as critical errors
     */
    void logCritical(String error);
}
