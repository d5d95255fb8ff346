/*
 * Serves asset status records from a local comma-separated file in place of a remote query
 * service. Each getAssetStatus call rereads the whole file, turns each line into a
 * DeploymentAssetStatusBean from five positional fields, and wraps the list in a
 * TrackingStatusQueryResult. Read and parse errors are logged, not thrown, so the caller gets
 * whatever records were built before the failure.
 */
package com.ericsson.cms.sites.monitoring.deployment.testplugin;

import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.deployment.DeploymentAssetStatusBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

public class FileBasedQueryServiceFacade implements IStatusQueryServiceFacade {

	private static final Logger logger = Logger.getLogger(FileBasedQueryServiceFacade.class.getName());

	/**
	 * Static, so every instance shares one count; each file read adds one.
	 */
	static int nextStatus = 0;

	private File csvDataFile;

	public FileBasedQueryServiceFacade(File csvDataFile) {
		this.csvDataFile = csvDataFile;
	}

	@Override
	public IStatusQueryResult getAssetStatus(long startIndex) throws SecurityException, IOException, ServiceException {
		IStatusQueryResult result = getDataFromFile();
		return result;

	}

	public TrackingStatusQueryResult getDataFromFile() {
		BufferedReader buff = null;

		List<DeploymentAssetStatusBean> statusInfoList = new ArrayList<DeploymentAssetStatusBean>();
		nextStatus++;
		try {
			buff = new BufferedReader(new FileReader(this.csvDataFile));
			String line;
			while ((line = buff.readLine()) != null) {
				// A line such as "a1,p1,OK,42,s1" gives five fields. A line with fewer fields or a
				// non-numeric fourth field throws, which ends the loop through the catch and keeps
				// the records already added.
				String[] fields = line.split(",");
				DeploymentAssetStatusBean info = null;
				info = new DeploymentAssetStatusBean();
				info.setAssetID(fields[0]);
				info.setProviderID(fields[1]);
				info.setStatus(fields[2]);
				info.setTimestamp(Long.parseLong(fields[3]));
				info.setExtSiteid(fields[4]);
				logger.debug("Got one record from configuration file: " + info.toString());
				statusInfoList.add(info);
			}
		} catch (Exception ex) {
			logger.error("Error while reading csv file: ", ex);
		} finally {
			if (buff != null) {
				try {
					buff.close();
				} catch (Exception ex) {
					logger.error("Error while closing csv file: ", ex);
				}
			}
		}
		// -1 is passed as the next page for every result built here.
		return new TrackingStatusQueryResult(statusInfoList, -1L);
	}

}
