/*
 * Exposes the base configuration service contract as a remote EJB interface.
 */
package com.sysavio.neptune.configuration.service;

import javax.ejb.Remote;

@Remote
public interface IConfigurationServiceRemote extends IConfigurationServiceBase {
}
