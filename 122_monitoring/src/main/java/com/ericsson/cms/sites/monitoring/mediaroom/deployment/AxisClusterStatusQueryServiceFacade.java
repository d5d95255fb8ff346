/*
 * Fetches one page of cluster job statuses from a MediaRoom branch web service and turns them into
 * asset status beans for the polling thread. getAssetStatus builds a GetClusterJobs request from
 * the start index and the filterStatus code. It then opens a fresh stub through getOssVodBranchWS,
 * which first installs the configured credentials, and releases the transport after the call.
 * getDeployedStatus decides which jobs become beans. The response's next index is passed back so
 * the caller can ask for the following page.
 */
package com.ericsson.cms.sites.monitoring.mediaroom.deployment;

import com.ericsson.cms.mediaroom.branch.ws.OssVodBranchWSStub;
import com.ericsson.cms.sites.monitoring.common.AssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.MediaRoomAuthenticationConfiguror;
import com.ericsson.cms.sites.monitoring.common.StatusQueryResult;
import com.ericsson.cms.sites.monitoring.config.IStatusPluginConfiguration;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.microsoft.www.tv2.server.vod.JobStatusCode;
import com.microsoft.www.tv2.server.vod.JobType;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

import vod.oss.tv2.microsoft.ArrayOfClusterJobStatus;
import vod.oss.tv2.microsoft.ClusterJobStatus;
import vod.oss.tv2.microsoft.GetClusterJobs;
import vod.oss.tv2.microsoft.GetClusterJobsResponse;

public class AxisClusterStatusQueryServiceFacade implements IStatusQueryServiceFacade {

    private final static Logger logger=new TitleWoContextLogger(Logger.getLogger(AxisClusterStatusQueryServiceFacade.class));
	
	/**
	 * Source of the web service user name, password and domain, which are applied before each stub
	 * is created.
	 */
	private IStatusPluginConfiguration configuration;
	
	boolean includeExpiredAssets = false;
	boolean filterByStatus = false;
	String filterStatus = "";
	String targetEndpoint = "";
	
	public AxisClusterStatusQueryServiceFacade(IStatusPluginConfiguration configuration,
			boolean includeExpiredAssets, boolean filterByStatus, String filterStatus, String targetEndpoint) {
		super();
		this.configuration = configuration;
		this.includeExpiredAssets = includeExpiredAssets;
		this.filterByStatus = filterByStatus;
		this.filterStatus = filterStatus;
		this.targetEndpoint = targetEndpoint;
	}

	public boolean isIncludeExpiredAssets() {
		return includeExpiredAssets;
	}

	public void setIncludeExpiredAssets(boolean includeExpiredAssets) {
		this.includeExpiredAssets = includeExpiredAssets;
	}

	public boolean isFilterByStatus() {
		return filterByStatus;
	}

	public void setFilterByStatus(boolean filterByStatus) {
		this.filterByStatus = filterByStatus;
	}

	public String getFilterStatus() {
		return filterStatus;
	}

	public void setFilterStatus(String filterStatus) {
		this.filterStatus = filterStatus;
	}

	public String getTargetEndpoint() {
		return targetEndpoint;
	}

	public void setTargetEndpoint(String targetEndpoint) {
		this.targetEndpoint = targetEndpoint;
	}


	@Override
	public IStatusQueryResult getAssetStatus(long startIndex) throws Exception {
		
		GetClusterJobs getClusterJobsRequest = new GetClusterJobs();
		getClusterJobsRequest.setStartIndex(startIndex);
		// filterStatus is converted through JobStatusCode.Factory.fromValue, so it has to hold one
		// of that enum's values; the deployment plugin passes the value of Any.
		getClusterJobsRequest.setStatusFilter(JobStatusCode.Factory.fromValue(filterStatus));

        OssVodBranchWSStub service;
		Long nextIndex = startIndex;
		GetClusterJobsResponse response = null;

		// send msg to MR
		service = getOssVodBranchWS(new URL(targetEndpoint));
		try {
			response = service.getClusterJobs(getClusterJobsRequest);
			
		} catch (Exception ex) {
			logger.error("Error trying to make an Axis webservice call",ex);
			throw ex;
  		} finally {
			// Runs whether the call succeeded or threw, so the transport of each per-page stub is
			// cleaned up in both cases.
			service._getServiceClient().cleanupTransport();
		}
		
		// If the call threw, the exception was rethrown above, so the error reaches the caller.
		nextIndex = response.getNextIndex();
		List<IAssetStatusBean> assetStatusList = null;

		ArrayOfClusterJobStatus clusterJobStatuses = response.getGetClusterJobsResult();
		// A null job array leaves the bean list null, which MediaRoomStatusQueryThread treats as
		// an empty page, and it stops paging.
		if (clusterJobStatuses != null) {
			assetStatusList = new ArrayList<IAssetStatusBean>(
					clusterJobStatuses.getClusterJobStatus().length);
			for (ClusterJobStatus js : clusterJobStatuses.getClusterJobStatus()) {
				String status = getDeployedStatus(js);
				// Jobs for which getDeployedStatus returns null are left out, so a page may hold
				// fewer beans than jobs.
				if (status != null) {
					String assetId = js.getProviderAssetId();
					String providerId = js.getProviderId();
					// handling time zone
					Calendar gmtCalendar = js.getLastModified();
					// Changing the zone leaves the instant unchanged, so getTimeInMillis yields
					// the same epoch milliseconds; this timestamp is what the thread compares
					// against its cutoff.
					gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
					AssetStatusBean statusBean = new AssetStatusBean(assetId,
							providerId, status, gmtCalendar.getTimeInMillis(), js.getClusterId().getGuid());
                    logger.debug(statusBean.toString());
					assetStatusList.add(statusBean);

				}
			}
		}
		return new StatusQueryResult(assetStatusList, nextIndex);
	}	
	
    private String getDeployedStatus(ClusterJobStatus js) {
		// Copy jobs report the text of their own status code, which mapStatus later reads; a
		// succeeded Delete becomes the literal Undeployed; other Delete results and other job
		// types give null.
		if (js.getJobType().equals(JobType.Copy)) {
			return js.getStatus().toString();
		} else if (js.getJobType().equals(JobType.Delete)
				&& js.getStatus().equals(JobStatusCode.Succeeded)) {
			return "Undeployed";
		}
		return null;
	}
	
    protected OssVodBranchWSStub getOssVodBranchWS(URL connectionURL) throws Exception {
        // Use the credentials from the plugin configuration.
        configAuthentication();
        OssVodBranchWSStub ossVodBranchWs = new OssVodBranchWSStub(connectionURL.toString());
        // Reuse the HTTP client and set socket and connection timeouts
        ossVodBranchWs._getServiceClient().getOptions().setProperty("REUSE_HTTP_CLIENT", "true");
        // Both timeouts are 300000 milliseconds, which is five minutes.
        ossVodBranchWs._getServiceClient().getOptions().setProperty("SO_TIMEOUT", new Integer(300000));
        ossVodBranchWs._getServiceClient().getOptions().setProperty("CONNECTION_TIMEOUT", new Integer(300000));
        
		return ossVodBranchWs;
	}

	/**
	 * Reads the three credentials from configuration each time a stub is created and passes them
	 * to MediaRoomAuthenticationConfiguror.
	 */
	private void configAuthentication() throws IOException {
		String user = configuration.getMediaRoomWSUserName();
		String password = configuration.getMediaRoomWSPassword();
		String domain = configuration.getMediaRoomWSDomain();
		MediaRoomAuthenticationConfiguror.configAuthentication(user, password,
				domain);
	}

}
