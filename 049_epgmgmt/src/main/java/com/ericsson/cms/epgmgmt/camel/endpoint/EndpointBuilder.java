/*
 * Turns endpoint entities into Camel endpoint URIs and resolves them through a CamelContext. An
 * endpoint's folder and file name fields each hold ";"-separated lists that are paired by index,
 * giving one URI per pair: ftp, ftps and sftp become server URIs, file becomes a local folder URI,
 * and apireceiver and httpget leave a null entry. Subclasses supply the query options and the SFTP
 * key option, and can use getPrivateKeyFilePath, which writes an endpoint's auth key to a temp
 * file once and caches its path in the job context. The three Camel option strings come in through
 * required setters.
 */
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

public abstract class EndpointBuilder {

	private static Logger logger = LoggerFactory.getLogger(EndpointBuilder.class);

	/**
	 * Splitter used in endpoint folder/filename
	 */
	private static final String SPLITTER = ";";

	private String camelFtpOptions;
	private String camelFtpsOptions;
	private String camelSftpOptions;

	public List<Endpoint> createEndpoints(final Job job, final CamelContext context) throws URISyntaxException {
		final List<Endpoint> endpoints = new ArrayList<Endpoint>();
		// Non-regular endpoints yield an empty list, never null, and no URIs are built for them.
		if (!job.getTask().getEndpoint().isRegularEndpoint()) {
			return endpoints;
		}
		final List<String> endpointURIs = getEndpointURIs(job.getTask().getEndpoint(), job);
		for (final String endpointURI : endpointURIs) {
			logger.debug(endpointURI);
			endpoints.add(context.getEndpoint(endpointURI));
		}
		return endpoints;
	}

	/**
	 * URIs for every entry are built before any Camel endpoint is resolved, so a
	 * URISyntaxException from any entry stops the call before the context is touched; the linked
	 * hash maps keep the input map's key order in the result.
	 */
	public Map<String, List<Endpoint>> createEndpoints(final Job job, final CamelContext context,
			final Map<String, com.ericsson.cms.epgmgmt.entity.Endpoint> epgEndpoints) throws URISyntaxException {

		final Map<String, List<String>> endpointURIsMap = Maps.newLinkedHashMap();
		for (final Map.Entry<String, com.ericsson.cms.epgmgmt.entity.Endpoint> entry : epgEndpoints.entrySet()) {
			final List<String> endpointURIs = new ArrayList<String>();
			endpointURIs.addAll(getEndpointURIs(entry.getValue(), job));
			endpointURIsMap.put(entry.getKey(), endpointURIs);
		}

		final Map<String, List<Endpoint>> camelEndpointsMap = Maps.newLinkedHashMap();

		for (final Map.Entry<String, List<String>> entry : endpointURIsMap.entrySet()) {
			List<Endpoint> camelEndpoints = new ArrayList<Endpoint>();
			for (final String endpointURI : entry.getValue()) {
				final Endpoint e = context.getEndpoint(endpointURI);
				camelEndpoints.add(e);
			}
			camelEndpointsMap.put(entry.getKey(), camelEndpoints);
		}

		return camelEndpointsMap;
	}

	public String getEndpointURI(Job job) throws URISyntaxException {

		// Only the first pair counts: folder "in;out" with file name "a.xml;b.xml" gives the URI
		// for "in" and "a.xml".
		return getEndpointURIs(job.getTask().getEndpoint(), job).get(0);

	}

	/**
	 * Create the endPointURIs for a given endpoint
	 */
	protected List<String> getEndpointURIs(com.ericsson.cms.epgmgmt.entity.Endpoint endpoint, Job job) throws URISyntaxException {
		// The file name list needs at least as many parts as the folder list, or fileNames[i]
		// throws ArrayIndexOutOfBoundsException; String.split also drops trailing empty parts.
		String folders[] = endpoint.getFolder().split(SPLITTER);
		String fileNames[] = endpoint.getFileName().split(SPLITTER);
		List<String> endpointURIs = new ArrayList<String>();
		for (int i = 0; i < folders.length; i++) {
			String folder = folders[i];
			String fileName = fileNames[i];

			/*
			 * A folder ending with ** is scanned recursively (the ** part is stripped from the folder). A file name
			 * containing * also marks the endpoint as recursive.
			 */
			boolean isRecursive = folder.endsWith("**");
			if (isRecursive) {
				folder = folder.substring(0, folder.lastIndexOf('/'));
			}

			isRecursive = isRecursive || fileName.contains("*");

			EndpointSchemaEnum endPointScheme = endpoint.getEndpointType();
			StringBuilder filePath = new StringBuilder("/");
			// Blank user names become null so the URI gets no user-info part.
			String username = StringUtils.isBlank(endpoint.getUserName()) ? null : endpoint.getUserName();
			String providerEndpointUri = null;
			switch (endPointScheme) {
			case ftp:
			case ftps:
			case sftp:
				if (folder != null) {
					filePath.append(folder);
				}
				providerEndpointUri = new URI(endPointScheme.name(), username, endpoint.getServerIp(), endpoint.getPort(), filePath.toString(),
						getOptionsForEndpoint(endpoint, job, isRecursive, fileName), null).toString();
				break;
			case file:
				// The folder goes in the host position with no port and no path, ahead of the
				// options as query.
				providerEndpointUri = new URI(endPointScheme.name(), null, folder, -1, null, getOptionsForEndpoint(endpoint, job, isRecursive, fileName),
						null).toString();
				break;
			case apireceiver:
			case httpget:
				//nothing to do
				break;
			default:
				// Any other scheme aborts the whole list with an unchecked exception.
				throw new RuntimeException("Endpoint of type - " + endPointScheme + " not supported");
			}
			endpointURIs.add(providerEndpointUri);
		}
		return endpointURIs;
	}

	/**
	 * @param isRecursive
	 *            true if the folder ends with ** or the file name contains *
	 * @return URI options
	 */
	abstract String getOptionsForEndpoint(com.ericsson.cms.epgmgmt.entity.Endpoint endpoint, Job job, boolean isRecursive, String fileName);

	abstract String getSftpAuthKeyOption(Job job);


	protected String getPrivateKeyFilePath(Job job, String key, com.ericsson.cms.epgmgmt.entity.Endpoint endPoint) {
		return getPrivateKeyFilePath(job.getContext(), job.getId(), key, endPoint);
	}

	/**
	 * The context map acts as a cache keyed by key: the first call writes the key file and stores
	 * its path, later calls with the same key reuse that path. A write failure is logged and
	 * rethrown as IllegalStateException.
	 */
	protected String getPrivateKeyFilePath(Map<String, Object> context, String keyId, String key, com.ericsson.cms.epgmgmt.entity.Endpoint endPoint) {
		String privateKeyFilePath = (String) context.get(key);
		if (StringUtils.isBlank(privateKeyFilePath)) {
			try {
				privateKeyFilePath = createTempPrivateKeyFile(keyId, endPoint.getAuthKey());
			} catch (IOException e) {
				String msg = "Cannot create the tempoarary Key File for [" + endPoint.getQuickURI() + "]";
				logger.error(msg, e);
				throw new IllegalStateException(msg);
			}
			context.put(key, privateKeyFilePath);
		}
		return privateKeyFilePath;
	}

	private String createTempPrivateKeyFile(String keyId, String authKey) throws IOException {
		// The keyId goes into the name prefix; deleteOnExit removes the file only when the JVM
		// exits.
		File f = File.createTempFile("auth_" + keyId, ".pvk");
		f.deleteOnExit();
		// Restrict access to the owner before the key is written.
		if (!(f.setReadable(false, false) && f.setReadable(true, true) && f.setWritable(false, false) && f.setWritable(true, true))) {
			f.delete();
			throw new IOException("Cannot restrict access to the temporary key file");
		}
		// No charset is passed, so the platform default encoding is used.
		FileUtils.writeStringToFile(f, authKey);
		return f.getAbsolutePath();
	}

	/**
	 * For example "a&b" becomes "RAW(a&b)" while "abc" is returned unchanged.
	 */
	protected static String encodeOptionValue(String value) {
		// The URI constructor quotes "%", so only RAW(...) keeps "&" and "+" for Camel.
		return StringUtils.containsAny(value, "&+") ? "RAW(" + value + ")" : value;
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

	public String getCamelFtpsOptions() {
		return camelFtpsOptions;
	}

	@Required
	public void setCamelFtpsOptions(String camelFtpsOptions) {
		this.camelFtpsOptions = camelFtpsOptions;
	}
}
