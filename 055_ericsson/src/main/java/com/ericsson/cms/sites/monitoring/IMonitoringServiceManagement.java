/*
 * JBoss management lifecycle interface with create, start, stop and destroy; only create and start
 * declare exceptions.
 */
package com.ericsson.cms.sites.monitoring;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IMonitoringServiceManagement {
    public void create() throws Exception;
    public void start() throws Exception;
    public void stop();
    public void destroy();
}
