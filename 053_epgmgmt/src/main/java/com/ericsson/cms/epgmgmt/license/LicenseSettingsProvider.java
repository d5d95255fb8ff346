/*
 * Fetches the EPG license property through a NeptuneClient and turns it into a boolean. The fetch
 * is retried after a pause whenever an I/O error occurs.
 */
package com.ericsson.cms.epgmgmt.license;

import com.ericsson.neptune.configuration.settings.client.NeptuneClient;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseSettingsProvider {
	protected static final Logger logger = LoggerFactory.getLogger(LicenseSettingsProvider.class);

	private static final String EPG_LICENSE_KEY = "EPGManagerLicense";

	private static final int DEFAULT_RETRY_COUNTS = 3;

	private static final int DEFAULT_RETRY_INTERVAL_SECONDS = 10000;

	private int retryCounts = DEFAULT_RETRY_COUNTS;

	private int retryInterval = DEFAULT_RETRY_INTERVAL_SECONDS;

	public Boolean getEpgLicenseSetting() {
		String licenseProperties = getProperties(EPG_LICENSE_KEY);
		return BooleanUtils.toBoolean(licenseProperties);
	}

	protected String getProperties(String path) {
		NeptuneClient<Map> request = getClient(path);

		int count = 0;
		String licenseProperties = "";
		// count starts at 0 and the test is <=, so with retryCounts at 3 there are four attempts;
		// after the fourth IOException count is 4 and the loop ends.
		while (count <= retryCounts) {
			try {
				String response = request.getResponseAsString();
				// Jackson parses the body as a JSON string, so the body must be a quoted literal;
				// a parse failure raises an IOException and is retried.
				licenseProperties = new ObjectMapper().readValue(response, String.class);
				logger.info("\n License setting value for path " + path + " is: " + licenseProperties);
				break;

			} catch (IOException ioException) {
				count++;
				try {
					// sleep for some time before retrying
					logger.warn("Failed to get License settings for " + path + ", retrying attempt " + count
							+ " out of total " + retryCounts, ioException);
					// Thread.sleep takes milliseconds, so the default of 10000 pauses ten seconds.
					Thread.sleep(retryInterval);
				} catch (InterruptedException e) {
				}

			} catch (Exception e) {
				// Any exception other than IOException ends the loop without a retry.
				logger.error("Failed to get License settings for " + path, e);
				break;
			}
		}

		return licenseProperties;
	}

	/**
	 * Get client for given mgmtlibrary route & query params.
	 */
	protected NeptuneClient<Map> getClient(String path) {
		return new NeptuneClient(NeptuneClient.Route.LICENSE_PROPERTY, new String[] { path });
	}
}
