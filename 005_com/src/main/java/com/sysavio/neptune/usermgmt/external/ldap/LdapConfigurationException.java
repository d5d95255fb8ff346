/*
 * Unchecked exception that keeps the configuration name, file path and raw message apart, while
 * its standard message joins all three after a fixed "[Configuration Error]" prefix.
 */
package com.sysavio.neptune.usermgmt.external.ldap;

/**
 * Exception that is specific to the LDAP based configuration,
 * So that the application can report the name of the LDAP configuration file
 */
public class LdapConfigurationException extends RuntimeException {

    private static final long serialVersionUID = -4601711949906250381L;
    private final String name;
    private final String filePath;
    private final String errorMessage;

    public LdapConfigurationException(String name, String filePath, String message) {
        super(buildMessage(name, filePath, message));
        this.name = name;
        this.filePath = filePath;
        // getErrorMessage returns this original text, without the prefix, name and path that
        // getMessage adds.
        this.errorMessage = message;
    }

    public LdapConfigurationException(String name, String filePath, String message, Throwable cause) {
        super(buildMessage(name, filePath, message), cause);
        this.name = name;
        this.filePath = filePath;
        this.errorMessage = message;
    }

    public String getName() {
        return name;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private static String buildMessage(String name, String filePath, String message) {
        // For name "ldap.xml", path "conf/ldap.xml" and message "File not found." the result is
        // "[Configuration Error] ldap.xml conf/ldap.xml File not found."; any null part shows as
        // "null".
        return "[Configuration Error] " + name + " " + filePath + " " + message;
    }
}
