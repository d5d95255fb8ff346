/*
 * Local EJB contract that returns the stored plug-in property entities for one EPG format id. It
 * declares a checked Exception.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IPluginPropertyManager {
	
	public List<PluginPropertyEntity> getPluginProperties(long epgFormatID) throws Exception;

}
