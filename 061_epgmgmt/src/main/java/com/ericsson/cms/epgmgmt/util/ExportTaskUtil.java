/*
 * Turns an export endpoint into a URI string of the kind Camel endpoints accept, and resolves
 * which ETV format a task's publisher plugin produces. The URI builder picks the layout by scheme
 * and attaches a query made of '&'-joined options. Only file, ftp and sftp are handled; any other
 * scheme throws IllegalArgumentException.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemeEnum;
import com.ericsson.cms.epgmgmt.plugin.EPGPluginManager;
import com.ericsson.cms.epgmgmt.plugin.PluginFactory;
import com.ericsson.epgmgr.plugin.IEPGManagerPublisher;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

public final class ExportTaskUtil {

	/**
	 * Builds the uri of the given endpoint.
	 * 
	 * @param endpoint
	 * @return the endpoint uri
	 */
	public static String getEndpointUri(Endpoint endpoint) {
		EndpointSchemeEnum endpointScheme = endpoint.getEndpointType();

		String providerendpointUri = null;
		// A blank user name becomes null so the URI carries no user-info part.
		String username = StringUtils.isBlank(endpoint.getUserName()) ? null : endpoint.getUserName();

		StringBuilder filePath = new StringBuilder("/");

		switch (endpointScheme) {
		case file:
			try {
				// File URIs have no host and no port (-1), and they use the folder itself as the
				// path.
				providerendpointUri = new URI(endpointScheme.name(), null, endpoint.getFolder(), -1, null,
						getOptionsForEndpoint(endpoint), null).toString();
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("Cannot build the end point uri", e);
			}
			break;
		case ftp:
			// The path always starts with '/' before the folder is appended, so folder "in"
			// becomes "/in".
			if (endpoint.getFolder() != null) {
				filePath.append(endpoint.getFolder());
			}

			try {
				providerendpointUri = new URI(endpointScheme.name(), username, endpoint.getServerIp(),
						(int) endpoint.getPort(), filePath.toString(), getOptionsForEndpoint(endpoint).toString(),
						null).toString();
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("Cannot build the end point uri", e);
			}
			break;
		case sftp:
			if (endpoint.getFolder() != null) {
				filePath.append(endpoint.getFolder());
			}
			try {
				providerendpointUri = new URI(endpointScheme.name(), username, endpoint.getServerIp(),
						(int) endpoint.getPort(), filePath.toString(), getOptionsForEndpoint(endpoint).toString(),
						null).toString();
			} catch (URISyntaxException e) {
				throw new IllegalArgumentException("Cannot build the end point uri", e);
			}
			break;
		default:
			throw new IllegalArgumentException("endpoint of type - " + endpointScheme + " not supported");
		}
		return providerendpointUri;
	}

	/**
	 * Example: "a&b" becomes "RAW(a&b)", while "a.xml" is returned unchanged.
	 */
	private static String optionValue(String value) {
		// Camel decodes the query before it splits it at '&', so such values go in RAW(...)
		return StringUtils.containsAny(value, "&+") ? "RAW(" + value + ")" : value;
	}

	private static String getOptionsForEndpoint(Endpoint endpoint) {
		List<String> options = new ArrayList<String>(3);
		if (endpoint.getFileName() != null) {
			options.add("fileName=" + optionValue(endpoint.getFileName()));
		}
		// Only ftp gets the connection options and the password; sftp and file endpoints carry at
		// most fileName.
		if (endpoint.getEndpointType().equals(EndpointSchemeEnum.ftp)) {
			options.add("maximumReconnectAttempts=0");
			options.add("disconnect=true");
			options.add("separator=UNIX");
			if (endpoint.getPassword() != null) {
				options.add("password=" + optionValue(endpoint.getPassword()));
			}
		}
		StringBuilder uriOptions = new StringBuilder();
		// The first option is taken out and each remaining one is prefixed with '&', so three
		// options give "x&y&z" and none gives an empty string.
		if (options.size() > 0) {
			uriOptions.append(options.get(0));
			options.remove(0);
		}
		for (String option : options) {
			uriOptions.append("&");
			uriOptions.append(option);
		}
		return uriOptions.toString();
	}

	public static String findETVFormatByPlugin(Task task) {
		IEPGManagerPublisher epgManagerPublisher = PluginFactory.getPublisherPlugin(task);
		Validate.notNull(epgManagerPublisher,
				"Cannot find the specified plugin in PluginFactor for " + task.getFormatName());

		String etvFormat = EPGPluginManager.getPluginETVFormat(epgManagerPublisher);
		Validate.notNull(etvFormat,
				"Cannot find the specified ETV format in PluginFactor for " + task.getFormatName());

		// Any format other than ETV_20, ETV_18 or ETV_MIX, compared ignoring case, falls back to
		// "ETV_20". A known format is upper-cased, so "etv_18" gives "ETV_18".
		return (!"ETV_20".equalsIgnoreCase(etvFormat) && !"ETV_18".equalsIgnoreCase(etvFormat)
				&& !"ETV_MIX".equalsIgnoreCase(etvFormat)) ? "ETV_20" : etvFormat.toUpperCase();
	}
}
