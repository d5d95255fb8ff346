/*
 * Looks up and stores EPG format records by id, name, type, jar or plugin file name. It also lists
 * them by provider, publisher or enhancer role, and lists compression records.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Compression;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;

import java.util.List;

public interface IEPGMetadataManager {
	public List<EpgFormat> getAllEpgFormatDetails();

	public EpgFormat getActivatedEpgFormatDetailbyName(String name, EPGPluginTypeEnum type);

	public EpgFormat getActivatedETVPublisherEpgFormat();

	public EpgFormat getEpgFormatDetailbyId(String id);

	/**
	 * Returns a list because several formats may share a name and type; the next method adds the
	 * jar name and returns a single format.
	 */
	public List<EpgFormat> getEpgFormatDetailsbyNameType(String name, String type);

	public EpgFormat getEpgFormatDetailsbyNameTypeJar(String name, String type, String jar);

	public List<EpgFormat> getAllProvidersEpgFormats();

	public List<EpgFormat> getAllPublishersEpgFormats();

	public List<EpgFormat> getAllEnhancersEpgFormats();

	public void createOrUpdate(EpgFormat newVersion);

	public void createEpgFormat(EpgFormat epgFormat);

	public List<Compression> getAllCompressionDetails();
	
	public void updateEpgFormatById(EpgFormat epgFormat);

	public EpgFormat getEpgFormatByPluginFileName(String field);

	/**
	 * Resolves a task's format; getEnhancerFormat below resolves the task's enhancer format
	 * instead.
	 */
	public EpgFormat getEpgFormat(Task task);

	public PluginPropertyEntity getPluginPropertyEntity(String pluginId);
	
	public void removeById(String id);

    EpgFormat getEnhancerFormat(Task task);
}
