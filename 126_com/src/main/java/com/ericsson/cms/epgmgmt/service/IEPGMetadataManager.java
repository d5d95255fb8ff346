/*
 * Local EJB view for reading and saving EPG format metadata, together with endpoint details and
 * compression settings. An EPG format can be looked up by id, by name, by name and type, or by
 * name, type and jar, and the provider and publisher subsets can be listed apart. Each method
 * declares a checked Exception, so every caller must catch it or pass it on.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Compression;
import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;

import java.util.List;

import javax.ejb.Local;

@Local
public interface IEPGMetadataManager {
	public List<EpgFormat> getAllEpgFormatDetails() throws Exception;

	public EpgFormat getEpgFormatDetailsbyName(String name) throws Exception;

	public EpgFormat getEpgFormatDetailsbyId(long id) throws Exception;

	public EpgFormat getEpgFormatDetailsbyNameType(
			String name, String type) throws Exception;
	
	public EpgFormat getEpgFormatDetailsbyNameTypeJar(
			String name, String type, String jar) throws Exception;

	public List<EpgFormat> getAllProvidersEpgFormats() throws Exception;
	
	public List<EpgFormat> getAllPublishersEpgFormats() throws Exception;

	public void createEpgFormat(EpgFormat epgFileFormat) throws Exception;

	public void createOrUpdate(EpgFormat epgFormat) throws Exception;

	/**
	 * Works on the plug-in properties that belong to one EPG format, chosen by the format's id.
	 */
	public void removeInactiveEpgPluginProperties(long epgFileFormatID) throws Exception;
	
	public List<EndpointDetails> getAllEndpointDetails() throws Exception;
	
	public EndpointDetails getEndpointDetailsbyName(String name) throws Exception;
	
	public EndpointDetails getEndpointDetailsbyId(long id) throws Exception;
	
	public List<Compression> getAllCompressionDetails() throws Exception;

}
