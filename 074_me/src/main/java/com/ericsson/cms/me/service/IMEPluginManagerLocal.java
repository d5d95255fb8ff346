/*
 * Local EJB view of the plugin manager operations; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Local;

@Local
public interface IMEPluginManagerLocal extends IMEPluginManager {

}
