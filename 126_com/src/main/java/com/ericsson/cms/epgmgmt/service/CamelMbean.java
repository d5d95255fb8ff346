/*
 * JBoss management interface exposing start and stop of the Camel context.
 */
package com.ericsson.cms.epgmgmt.service;

import org.jboss.ejb3.annotation.Management;

@Management
public interface CamelMbean {
    void start() throws Exception;
    
    void stop();
}
