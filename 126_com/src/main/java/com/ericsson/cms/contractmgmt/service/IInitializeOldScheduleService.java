/*
 * JBoss EJB3 management interface declaring one start operation that may throw any exception.
 */
package com.ericsson.cms.contractmgmt.service;

import org.jboss.ejb3.annotation.Management;

@Management
public interface IInitializeOldScheduleService {

    public void start() throws Exception;

}
