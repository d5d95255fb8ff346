package com.ericsson.cms.epgmgmt.camel.endpoint;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * This class is super class of {@link ExportEndpointBuilder} and {@link IngestEndpointBuilder}
 *
 */
public abstract class EndpointBuilder {
	private static Logger logger = LoggerFactory.getLogger(EndpointBuilder.class);
	private static final String SPLITTER=";";
	
	private String camelFtpOptions;
	private String camelSftpOptions;

	/**
	 * @param job A {@link Job} object
	 * @param context A camel {@link CamelContext} object
	 * @return A list of {@link Endpoint} object with URI configuration
	 * @throws URISyntaxException if incorrectly construct URI
	 */
	public List<Endpoint> createEndpoints(Job job, CamelContext context) throws URISyntaxException{

		List<Endpoint> endpoints = new ArrayList<Endpoint>();
		
		// Only regular endpoints get camel endpoints
		if (!job.getTask().getEndpoint().isRegularEndpoint()) {
			// A non-regular endpoint gives an empty list, never null.
			return endpoints;
		}

		//Support multiple folders and file names
		List<String> endpointURIs= getEndpointURIs(job.getTask().getEndpoint(),job);
		for(String endpointURI: endpointURIs){
			logger.debug(endpointURI);
			// getEndpoint resolves the URI through the context, so an invalid URI fails here.
			endpoints.add(context.getEndpoint(endpointURI));
		}
 
		return endpoints;
	}

	/**
	 * @param job A {@link Job} object
	 * @param context A camel {@link CamelContext} object
	 * @param epgEndpoints A {@link Map} object
	 * @return A map of variety and endpoints {@link Map} object
	 * @throws URISyntaxException if incorrectly construct URI
	 */
	public Map<String, List<Endpoint>> createEndpoints(Job job, CamelContext context, Map<String,com.ericsson.cms.epgmgmt.entity.Endpoint> epgEndpoints) throws URISyntaxException{
		// Linked maps keep the input key order in the result. All URIs are built before any
		// endpoint is resolved, so a URI error throws before the context is asked for anything.
		Map<String, List<String>> endpointURIsMap = Maps.newLinkedHashMap();
		for(Map.Entry<String, com.ericsson.cms.epgmgmt.entity.Endpoint> entry:epgEndpoints.entrySet()){
			List<String> endpointURIs = new ArrayList<String>();
			endpointURIs.addAll(getEndpointURIs(entry.getValue(), job));
			endpointURIsMap.put(entry.getKey(), endpointURIs);
		}
		
		Map<String, List<Endpoint>> camelEndpointsMap = Maps.newLinkedHashMap();
		for(Map.Entry<String, List<String>> entry:endpointURIsMap.entrySet()){
			List<Endpoint> camelEndpoints= new ArrayList<Endpoint>();
			for(String endpointURI:entry.getValue()){
				Endpoint e = context.getEndpoint(endpointURI);
				camelEndpoints.add(e);
			}
			camelEndpointsMap.put(entry.getKey(), camelEndpoints);
		}
		
		return camelEndpointsMap;
	}

	/**
	 * @param job
	 *            Some {@link Job} object.
	 * @return the destination URI
	 * @throws URISyntaxException
	 *             if incorrectly construct URI
	 */
	public String getEndpointURI(Job job) throws URISyntaxException {
		// Only the URI for the first configured folder.
		return getEndpointURIs(job.getTask().getEndpoint(),job).get(0);
	}

	/**
	 * @param endpoint
	 *            the endpoint entity
	 * @param job
	 *            Some {@link Job} object.
	 * @return the destination URIs, one per configured folder
	 * @throws URISyntaxException
	 *             if incorrectly construct URI
	 */
	protected List<String> getEndpointURIs(com.ericsson.cms.epgmgmt.entity.Endpoint endpoint, Job job) throws URISyntaxException {
		// Folders and file names are paired by position, and the folder count drives the loop.
		// Example: "/in;/out" with "a.xml;b.xml" gives two URIs. String.split drops trailing empty
		// entries, so "a;b;" has two.
		String[] folders = endpoint.getFolder().split(SPLITTER);
		String[] fileNames = endpoint.getFileName().split(SPLITTER);

		//Supported multiple folders and fileName. There are two cases: 1) folder doesn't end with "**". 2) folder ends with "**"
		List<String> endpointURIs = new ArrayList<String>();
		for(int i=0; i<folders.length; i++){
			String folder = folders[i];
			String fileName = fileNames[i];

			boolean isRecursive = folder.endsWith("**");
			if(isRecursive){
				folder = folder.substring(0, folder.lastIndexOf('/'));
			}
			// A "*" in the file name also counts as recursive, so the ingest builder matches by
			// include pattern.
			isRecursive = isRecursive||fileName.contains("*");

			EndpointSchemaEnum endPointScheme = endpoint.getEndpointType();
			StringBuilder filePath = new StringBuilder("/");

			// A blank user name becomes null so the URI carries no user-info part.
			String username = StringUtils.isBlank(endpoint.getUserName()) ? null : endpoint.getUserName();
			String providerEndpointUri = null;
			switch (endPointScheme) {
			// apireceiver leaves the URI null, and that null is still added to the list.
			case apireceiver:
				break;
			case ftp:
			case sftp: {
				if (folder != null) {
					filePath.append(folder);
				}
				// The multi-argument URI constructor quotes characters that are illegal in the
				// path or query.
				providerEndpointUri = new URI(endPointScheme.name(), username, endpoint.getServerIp(), endpoint.getPort(),
						filePath.toString(), getOptionsForEndpoint(endpoint, job, isRecursive, fileName), null).toString();
				break;
			}
			case file:
				providerEndpointUri = new URI(endPointScheme.name(), null, folder, -1, null, getOptionsForEndpoint(endpoint, job, isRecursive, fileName), null).toString();
				break;
			default:
				// Any other endpoint type fails while the URI is being built.
				throw new RuntimeException("Endpoint of type - " + endPointScheme + " not supported");
			}

			endpointURIs.add(providerEndpointUri);

		}

		return endpointURIs;
	}

	/**
	 * @param endpoint the endpoint entity
	 * @param job the Job entity
	 * @param isRecursive whether the endpoint is read recursively
	 * @param fileName the file name
	 * @return the URI query options for the endpoint
	 */
	abstract String getOptionsForEndpoint(com.ericsson.cms.epgmgmt.entity.Endpoint endpoint, Job job, boolean isRecursive, String fileName);

	/**
	 * Build the private key file option to be passed to camel to enable connection
	 * 
	 * @param job
	 *            - the Job entity
	 * @return the private key file option, or an empty string if no key is required
	 */
	abstract String getSftpAuthKeyOption(Job job);
	
	/**
	 * Create temporary file consisting of the private Key to be passed to camel to enable connection
	 * 
	 * @param job
	 *            - the Job entity
	 * @param key - the context key holding the file path
	 * @param endPoint - the Endpoint entity
	 * @return the path of the file that stores the SFTP auth Key
	 */	
	protected String getPrivateKeyFilePath(Job job,String key, com.ericsson.cms.epgmgmt.entity.Endpoint endPoint) {
		return  getPrivateKeyFilePath(job.getContext(), job.getId(), key, endPoint);
	}
	
	/**
	 * Create temporary file consisting of the private Key to be passed to camel to enable connection
	 * 
	 * @param context
	 *            - the context caching the file path
	 * @param keyId - the key ID
	 * @param keyName - the key name
	 * @param endPoint - the Endpoint entity
	 * @return the path of the file that stores the SFTP auth Key
	 */	
	protected String getPrivateKeyFilePath(Map<String, Object> context, String keyId, String keyName, com.ericsson.cms.epgmgmt.entity.Endpoint endPoint){
		// The key file path is cached in the given context under keyName. Only the first call, or
		// a call after a blank value, writes a new file.
		String privateKeyFilePath = (String)context.get(keyName);
		if (StringUtils.isBlank(privateKeyFilePath)) {
			try {
				privateKeyFilePath = createTempPrivateKeyFile(keyId,
						endPoint.getAuthKey());
			} catch (IOException e) {
				String msg = "Cannot create the tempoarary Key File for [" + endPoint.getQuickURI() + "]";
				logger.error(msg, e);
				// Only the message is rethrown. The IOException itself is just logged.
				throw new IllegalStateException(msg);
			}
			context.put(keyName, privateKeyFilePath);
		}
		return privateKeyFilePath;
	}	
	
	/**
	 * @param key
	 * @param authKey
	 * @return the absolute path of the created file
	 */
	private String createTempPrivateKeyFile(String key, String authKey)
			throws IOException {
		// createTempFile needs a prefix of at least three characters, which "auth_" always gives.
		// The file is removed only when the JVM exits normally.
		File f = File.createTempFile("auth_" + key, ".pvk");
		f.deleteOnExit();
		// Restrict the file to its owner before the key is written.
		f.setReadable(false, false);
		f.setReadable(true, true);
		f.setWritable(false, false);
		f.setWritable(true, true);
		// Written with the platform default encoding.
		FileUtils.writeStringToFile(f, authKey);
		return f.getAbsolutePath();
	}

	@Required
	public void setCamelFtpOptions(String camelFtpOptions) {
		this.camelFtpOptions = camelFtpOptions;
	}

	@Required
	public void setCamelSftpOptions(String camelSftpOptions) {
		this.camelSftpOptions = camelSftpOptions;
	}

	protected String getCamelFtpOptions() {
		return camelFtpOptions;
	}

	protected String getCamelSftpOptions() {
		return camelSftpOptions;
	}
}
