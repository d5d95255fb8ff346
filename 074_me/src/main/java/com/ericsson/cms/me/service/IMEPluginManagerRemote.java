/*
 * Remote EJB view of the plugin manager operations; it adds no methods.
 */
package com.ericsson.cms.me.service;

import javax.ejb.Remote;

@Remote
public interface IMEPluginManagerRemote extends IMEPluginManager {

}
