/*
 * Lists log severity levels; toString returns a capitalized label such as Warning, while name()
 * and valueOf use the upper-case constant.
 */
package com.ericsson.cms.epgmgmt.entity.enumeration;

/**
 * Enum for different types of Log Severities
 */
public enum PluginLogSeverity
{
    WARNING("Warning"),

    ERROR("Error"),

    CRITICAL("Critical"),

    INFORMATION("Information");

    private String text;

    private PluginLogSeverity(String text)
    {
       this.text = text;
    }

    @Override
    public String toString()
    {
      return text;
    }
}
