package com.ericsson.cms.sites.monitoring.mediaroom.distribution;

import com.ericsson.cms.mediaroom.backend.ws.OssVodBackendWS;
import com.ericsson.cms.mediaroom.backend.ws.OssVodBackendWSStub;
import com.ericsson.cms.sites.monitoring.common.AssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.MediaRoomAuthenticationConfiguror;
import com.ericsson.cms.sites.monitoring.common.StatusQueryResult;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.microsoft.www.tv2.server.vod.AssetStatus;
import com.microsoft.www.tv2.server.vod.StatusInformation;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import vod.oss.tv2.microsoft.ArrayOfStatusInformation;
import vod.oss.tv2.microsoft.GetBackendAssetStatus;
import vod.oss.tv2.microsoft.GetBackendAssetStatusResponse;

/**
 * Implementation of {@link IStatusQueryServiceFacade} interface for MediaRoom
 * Distribution Status plugin.
 * 
 */
public class AxisStatusQueryServiceFacade implements IStatusQueryServiceFacade {

	private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(AxisStatusQueryServiceFacade.class));

	/**
	 * OssVodBackendWS object of Axis architecture used for the web service
	 * calls.
	 */
	private OssVodBackendWS ossVodBackendWS;

	/**
	 * Configuration of a MediaRoom Status Plugin.
	 */
	private IStatusPluginConfiguration configuration;

	/** Includes expired assets in the query */
	private boolean includeExpiredAssets = false;
	/** Filters the query result by status */
	private boolean filterByStatus = false;
	/** The status by which the query result is filtered. */
	private String filterStatus = "";
	/** The target endpoint address of the query. */
	private String targetEndpoint = "";

	/**
	 * Constructor
	 */
	public AxisStatusQueryServiceFacade(IStatusPluginConfiguration configuration, final boolean includeExpiredAssets, final boolean filterByStatus,
			final String filterStatus, final String targetEndpoint) {
		this.configuration = configuration;
		this.includeExpiredAssets = includeExpiredAssets;
		this.filterByStatus = filterByStatus;
		this.filterStatus = filterStatus;
		this.targetEndpoint = targetEndpoint;
	}

	/**
	 * Getter method of the includeExpiredAssets property.
	 * 
	 * @return property value.
	 */
	public boolean isIncludeExpiredAssets() {
		return includeExpiredAssets;
	}

	/**
	 * Setter method of the includeExpiredAssets property.
	 * 
	 * @param includeExpiredAssets
	 *            property value.
	 */
	public void setIncludeExpiredAssets(final boolean includeExpiredAssets) {
		this.includeExpiredAssets = includeExpiredAssets;
	}

	/**
	 * Getter method of the filterByStatus property.
	 * 
	 * @return property value.
	 */
	public boolean isFilterByStatus() {
		return filterByStatus;
	}

	/**
	 * Setter method of the filterByStatus property.
	 * 
	 * @param filterByStatus
	 *            property value.
	 */
	public void setFilterByStatus(final boolean filterByStatus) {
		this.filterByStatus = filterByStatus;
	}

	/**
	 * Getter method of the filterStatus property.
	 * 
	 * @return property value.
	 */
	public String getFilterStatus() {
		return filterStatus;
	}

	/**
	 * Setter method of the filterStatus property.
	 * 
	 * @param filterStatus
	 *            property value.
	 */
	public void setFilterStatus(final String filterStatus) {
		this.filterStatus = filterStatus;
	}

	/**
	 * Getter method of the targetEndpoint property.
	 * 
	 * @return property value.
	 */
	public String getTargetEndpoint() {
		return targetEndpoint;
	}

	/**
	 * Setter method of the targetEndpoint property.
	 * 
	 * @param targetEndpoint
	 *            property value.
	 */
	public void setTargetEndpoint(final String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}

	@Override
	public IStatusQueryResult getAssetStatus(final long startIndex) throws Exception {
		// The URL is built before the try block, so a malformed endpoint throws to the caller
		// instead of being logged and returning an empty result.
		final OssVodBackendWS service = this.getOssVodBackendWS(new URL(targetEndpoint));

		GetBackendAssetStatus getBackendAssetStatus = new GetBackendAssetStatus();
		getBackendAssetStatus.setFilterByStatus(filterByStatus);
		getBackendAssetStatus.setIncludeExpiredAssets(includeExpiredAssets);
		getBackendAssetStatus.setFilterStatus(AssetStatus.Factory.fromValue(filterStatus));
		getBackendAssetStatus.setStartIndex(startIndex);

		// Starts at the requested index so that a failed call returns the same index and the next
		// poll retries from that page.
		Long nextIndex = startIndex;
		GetBackendAssetStatusResponse response = null;
		try {
			response = service.getBackendAssetStatus(getBackendAssetStatus);
			// The cast holds only while getOssVodBackendWS hands out an OssVodBackendWSStub; an
			// override returning another type lands in the catch below.
			OssVodBackendWSStub stub = (OssVodBackendWSStub) service;
			// Releases the transport after each call because the stub and its reused HTTP client
			// live on across polls.
			stub._getServiceClient().cleanupTransport();
		} catch (final Exception ex) {
			logger.error("Error trying to make an Axis webservice call", ex);
		}

		List<IAssetStatusBean> assetStatusList = new ArrayList<IAssetStatusBean>();
		// A failed call leaves no response; report no assets and keep the index.
		if (response == null) {
			return new StatusQueryResult(assetStatusList, nextIndex);
		}
		// From here on the index comes from the server, not from startIndex plus the number of
		// assets read.
		nextIndex = response.getNextIndex();
		final ArrayOfStatusInformation statusInformations = response.getGetBackendAssetStatusResult();

		// When array of statusinformation results in null there is no assets to
		// process.
		if (statusInformations != null) {
			assetStatusList = new ArrayList<IAssetStatusBean>(statusInformations.getStatusInformation().length);
			for (StatusInformation si : statusInformations.getStatusInformation()) {
				String assetId = si.getAssetID();
				String providerId = si.getProviderID();
				String status = si.getStatus().toString();
				Calendar gmtCalendar = si.getModifiedDateTime();
				// Only the zone is changed; getTimeInMillis is the same instant in any zone, so
				// the stored millis do not shift.
				gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
				final AssetStatusBean statusBean = new AssetStatusBean(assetId, providerId, status, gmtCalendar.getTimeInMillis());
                logger.debug(statusBean.toString());
				assetStatusList.add(statusBean);
			}
		}
		return new StatusQueryResult(assetStatusList, nextIndex);
	}

	/**
	 * Getter method to retrieve an instance of {@link OssVodBackendWS}.
	 * 
	 * @param connectionURL
	 *            URL of the web service.
	 * @return {@link OssVodBackendWS} object.
	 * @throws Exception
	 *             when it gets an exception while configuring the webservice
	 *             connection.
	 */
	protected OssVodBackendWS getOssVodBackendWS(final URL connectionURL) throws Exception {
		// The stub is created once and cached, so a later change to targetEndpoint through
		// setTargetEndpoint does not reach it.
		if (ossVodBackendWS == null) {
			// Configure the Authentication for MediaRoom Web Services.
			configAuthentication();

			OssVodBackendWSStub stub = new OssVodBackendWSStub(connectionURL.toString());
			// Lets successive calls share one HTTP client rather than opening a new one per poll.
			stub._getServiceClient().getOptions().setProperty("REUSE_HTTP_CLIENT", "true");
			// 300000 ms is five minutes, used for both the socket read and the connect timeout.
			stub._getServiceClient().getOptions().setProperty("SO_TIMEOUT", new Integer(300000));
			stub._getServiceClient().getOptions().setProperty("CONNECTION_TIMEOUT", new Integer(300000));
			ossVodBackendWS = stub;
		}

		return ossVodBackendWS;
	}

	/**
	 * Configures the connection credentials to the MediaRoom web service.
	 * 
	 * @throws IOException
	 *             when configuring the authentication fails.
	 */
	private void configAuthentication() throws IOException {
		String user = this.configuration.getMediaRoomWSUserName();
		String password = this.configuration.getMediaRoomWSPassword();
		String domain = this.configuration.getMediaRoomWSDomain();

		// Credentials are applied before the stub is built, and only on the first call, when no
		// stub is cached yet.
		MediaRoomAuthenticationConfiguror.configAuthentication(user, password, domain);
	}
}
