/*
 * Builds the query string for Camel ingest endpoints. Polling starts at once and repeats every 500
 * ms. Files are chosen either by a fixed fileName or by a recursive include regex. FTP and SFTP
 * add the external options, passive mode, password, a local work directory, transfer mode and the
 * key option, while file endpoints get noop=true. The string opens with a fixed option, so, unlike
 * the export builder, there is no leading '&' to strip.
 */
package com.ericsson.cms.epgmgmt.camel.endpoint;

import com.ericsson.cms.epgmgmt.camel.routebuilder.CamelFtpOptionsVerifier;
import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.util.RegexUtil;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Required;

/**
 * This class is used to build Ingest Endpoint
 *
 */
public class IngestEndpointBuilder  extends EndpointBuilder {
	private static Logger logger = LoggerFactory.getLogger(IngestEndpointBuilder.class);
	private ConfigPropertiesService configPropertiesService;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getOptionsForEndpoint(Endpoint endPoint, Job job, boolean isRecursive,	 String fileName) {
		StringBuilder uriOptions = new StringBuilder(200);
		// This first option has no '&', so every later option can be appended with a leading '&'.
		uriOptions.append("consumer.delay=500&initialDelay=0");

		// A blank file name adds no recursive, include, fileName or done file option.
		if (StringUtils.isNotBlank(fileName)) {
			uriOptions.append("&recursive=");
			uriOptions.append(BooleanUtils.toStringTrueFalse(isRecursive));

			// isRecursive is true when the folder ended with "**" or the name contains "*". The
			// wildcard name is then turned into an include regex by RegexUtil.
			if (isRecursive) {
				uriOptions.append("&include=").append(RegexUtil.toJavaStyleRegex(fileName));
			} else {
				uriOptions.append("&fileName=").append(fileName);
			}

			// A done file is only added together with a file selection.
			if (!StringUtils.isBlank(endPoint.getDoneFile())) {
				uriOptions.append("&doneFileName=").append(endPoint.getDoneFile());
			}
		}

		EndpointSchemaEnum enpointScheme = endPoint.getEndpointType();

		if (enpointScheme.isFtpType()) {
			// Uses the injected FTP or SFTP options if the verifier accepts them; otherwise the
			// defaults below are used.
			String ftpOptions = findExtFTPOptions(enpointScheme);

			uriOptions.append(ftpOptions);

			if(enpointScheme.isFtp()) {
				uriOptions.append("&passiveMode=").append(endPoint.isPassiveMode());
			}

			if (StringUtils.isNotBlank(endPoint.getPassword())) {
				uriOptions.append("&password=").append(encodeOptionValue(endPoint.getPassword()));
			}

			String tempFolder =  configPropertiesService.getFtpTempFolderForProvider();
			// The local work directory comes from configuration rather than from the endpoint.
			uriOptions.append("&localWorkDirectory=").append(tempFolder);
			uriOptions.append("&binary=").append(endPoint.isBinary());
			// Added for FTP too. The check reads the job's task endpoint, not the endPoint
			// argument, and returns an empty string when no key is required.
			uriOptions.append(getSftpAuthKeyOption(job));
		}

		if (enpointScheme.isFile()) {
			// For file endpoints, noop=true leaves the source files in place after they are read.
			uriOptions.append("&noop=true");
		}
		
		logger.debug("Calling {} with option: {} ", enpointScheme, uriOptions.toString().replaceAll("password=[^&]*", "password=******"));

		return uriOptions.toString();
	}

	private String findExtFTPOptions(EndpointSchemaEnum enpointScheme) {
		String ftpOptions = enpointScheme.isFtp() ? getCamelFtpOptions() : getCamelSftpOptions();

		String errMsg = CamelFtpOptionsVerifier.verify(enpointScheme, ftpOptions);
		if (errMsg != null) {
			// Both branches are identical, so FTP and SFTP share the same defaults.
			String defaultFtpOptions = enpointScheme.isFtp() ? 
					"&throwExceptionOnConnectFailed=true" + "&maximumReconnectAttempts=0" + 
					"&disconnect=true" + "&noop=false" + "&delete=false" + "&separator=UNIX" 
					: 
					"&throwExceptionOnConnectFailed=true" + "&maximumReconnectAttempts=0" + 
					"&disconnect=true" + "&noop=false" + "&delete=false" + "&separator=UNIX";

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
		// The key file path is cached in the job context, so calls for the same job reuse one
		// file.
		return "&privateKeyFile=" + getPrivateKeyFilePath(job, "SFTP_KEY_TMP_FILE", endPoint);
	}

	/**
	 * @param configPropertiesService the ConfigPropertiesService to set
	 */
	@Autowired
	@Required
	public void setConfigPropertiesService(ConfigPropertiesService configPropertiesService) {
		this.configPropertiesService = configPropertiesService;
	}

}
