/*
 * Declares start and stop lifecycle calls for an export plugin service.
 */
package com.ericsson.cms.sites.export;

public interface IExportPluginServiceManagement {
    public void start();
    public void stop();
}
