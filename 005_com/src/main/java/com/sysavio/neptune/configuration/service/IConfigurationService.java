/*
 * Extends the base configuration service contract with an object name string and adds no methods.
 */
package com.sysavio.neptune.configuration.service;

public interface IConfigurationService extends IConfigurationServiceBase {
    public static final String OBJECT_NAME = "Neptune:service=com.sysavio.neptune.configuration.service.IConfigurationService";
}
