/*
 * Builds the query string for Camel export endpoints: a file name with the variety header
 * placeholder, the done file and, for FTP and SFTP, the transfer options, password and key option.
 * The external FTP or SFTP option string is used when CamelFtpOptionsVerifier accepts it;
 * otherwise fixed defaults are used. Every option is appended with a leading '&', which is
 * stripped at the end. One key-option variant caches the temporary key file path in the job
 * context; the other uses a fresh map, so each call writes a new key file.
 */
package com.ericsson.cms.epgmgmt.camel.endpoint;

import com.ericsson.cms.epgmgmt.camel.routebuilder.CamelFtpOptionsVerifier;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to build Export Endpoint
 *
 */
public class ExportEndpointBuilder extends EndpointBuilder {
	private static Logger logger = LoggerFactory.getLogger(ExportEndpointBuilder.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getOptionsForEndpoint(Endpoint endPoint, Job job, boolean isRecursive, String fileName) {
		StringBuilder uriOptions = new StringBuilder(100);
		if (StringUtils.isNotBlank(fileName)) {
			// For example, "epg.xml" becomes "epg${header.VARIETY_PART_FILENAME}.xml".
			uriOptions.append("&fileName=").append(buildUpVariantFilename(fileName));
		}
		
		if (StringUtils.isNotBlank(endPoint.getDoneFile())) {
			uriOptions.append("&doneFileName=").append(endPoint.getDoneFile());
		}

		EndpointSchemaEnum endpointType = endPoint.getEndpointType();
		if (EndpointSchemaEnum.isFtpType(endpointType)) {
			String ftpOptions = findExtFTPOptions(endpointType);

			if(endpointType.isFtp()) {
				// Passive mode is added only for plain FTP, not SFTP.
				uriOptions.append("&passiveMode=").append(endPoint.isPassiveMode());
			} 
			
			uriOptions.append("&binary=").append(endPoint.isBinary());
			// The external options, and the defaults, begin with '&', so they join the string
			// directly.
			uriOptions.append(ftpOptions);

			if (StringUtils.isNotBlank(endPoint.getPassword())) {
				uriOptions.append("&password=").append(encodeOptionValue(endPoint.getPassword()));
			}
			if (endpointType.isSFtp()) {
				uriOptions.append(getSftpAuthKeyOption(job));
			}
		}

		// Removes the '&' in front of the first option; if no option applied, the result stays
		// empty.
		if (uriOptions.length() > 0) {
			uriOptions.deleteCharAt(0);
		}
		
		// Each password value, up to the next '&', is masked before the options are logged.
		logger.info("Calling {} with option: {} ", endpointType, uriOptions.toString().replaceAll("password=[^&]*", "password=******"));
		return uriOptions.toString();
	}

	private String findExtFTPOptions(EndpointSchemaEnum endpointType) {
		String ftpOptions = endpointType.isFtp() ? getCamelFtpOptions() : getCamelSftpOptions();

		// verify returns null when the options are acceptable; any message causes the defaults to
		// be used.
		String errMsg = CamelFtpOptionsVerifier.verify(endpointType, ftpOptions);
		if (errMsg != null) {
			// Both branches yield the same string, so FTP and SFTP fall back to identical
			// defaults.
			String defaultFtpOptions = endpointType.isFtp() ? 
					"&maximumReconnectAttempts=0" + "&disconnect=true" + "&separator=UNIX" : 
					"&maximumReconnectAttempts=0" + "&disconnect=true" + "&separator=UNIX";
			
			logger.warn("{}. Use default option: {} ", errMsg, defaultFtpOptions);
			ftpOptions = defaultFtpOptions;
		}
		return ftpOptions;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getSftpAuthKeyOption(Job job) {
		Endpoint endPoint = job.getTask().getEndpoint();
		if (!endPoint.isSftpAuthKeyRequired()){
			return "";
		}
		// The path is stored in the job context under this key, so repeated calls for one job
		// reuse a single key file.
		return "&privateKeyFile=" + getPrivateKeyFilePath(job, "SFTP_KEY_TMP_FILE", endPoint);
	}

	protected String getSftpAuthKeyOption(Endpoint endPoint) {
		if (!endPoint.isSftpAuthKeyRequired()){
			return "";
		}
		Map<String,Object> context = Maps.newHashMap();
		// Nothing is cached in the fresh map, so each call creates a new key file named after the
		// endpoint id.
		return "&privateKeyFile=" + getPrivateKeyFilePath(context, Long.toString(endPoint.getId()), "SFTP_KEY_TMP_FILE", endPoint);
	}

	// Inserts the variety part header placeholder into the base name,
	// before a trailing "-${...}" part if there is one, and keeps the extension
	private String buildUpVariantFilename(String originFileName) {
		StringBuilder variantPartNotation = new StringBuilder();
		String basename = FilenameUtils.getBaseName(originFileName);
		// Any directory part of the name is kept in front of the base name.
		variantPartNotation.append(FilenameUtils.getFullPath(originFileName));

		// For example, "epg-${header.day}.xml" becomes
		// "epg${header.VARIETY_PART_FILENAME}-${header.day}.xml". The split uses the last "-${".
		if (basename.indexOf("-${") >= 0) {
			variantPartNotation.append(basename.substring(0, basename.lastIndexOf("-${")));
			appendExportVariantFilenamePattern(variantPartNotation);
			variantPartNotation.append(basename.substring(basename.lastIndexOf("-${")));
		} else {
			variantPartNotation.append(basename);
			appendExportVariantFilenamePattern(variantPartNotation);
		}

		// A name without an extension gets no trailing dot.
		if (!StringUtils.isBlank(FilenameUtils.getExtension(originFileName))) {
			variantPartNotation.append(".").append(FilenameUtils.getExtension(originFileName));
		}

		return variantPartNotation.toString();

	}

	private void appendExportVariantFilenamePattern(final StringBuilder sb) {
		sb.append("${header.").append("VARIETY_PART_FILENAME").append("}");
	}

}
