package com.ericsson.cms.sites.monitoring.distribution.testplugin;

import com.ericsson.cms.sites.monitoring.common.AssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryResult;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.StatusQueryResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

/**
 * This dummy query service simulates the functionality of the Asset Status Service by reading from a local file.
 * 
 *
 */
public class FileBasedQueryServiceFacade implements IStatusQueryServiceFacade {
	
	private static final Logger logger =  Logger.getLogger (FileBasedQueryServiceFacade.class.getName());
    /**
     * Shared by every instance and incremented on each file read; nothing in these files reads it
     * back.
     */
    static int nextStatus = 0;
	private File csvDataFile = null;

	public FileBasedQueryServiceFacade(File csvDataFile){
		this.csvDataFile = csvDataFile;
	}

	@Override
    /**
     * It doesn't make any sense to use the startIndex here in this testplugin scenario
     */
    public IStatusQueryResult getAssetStatus(long startIndex) throws SecurityException, IOException, ServiceException {
		
		// The whole file is read on every call, so each poll returns the full contents, not only
		// the changes since the last poll.
		IStatusQueryResult result = getDataFromFile();
		return result;
	}

	/**
	 * Reads data from the CSV file defined in the config file's endpoint url property and returns it as an
	 * IStatusQueryResult.
	 * @return the asset status entries read from the file
	 */
	public IStatusQueryResult getDataFromFile(){
		// Kept outside the try so the finally block can close it even when reading fails partway.
		BufferedReader buff =null;
		List<IAssetStatusBean> statusInfoList = new ArrayList<IAssetStatusBean>();
        String line = null;
        
        // counts the reads across calls; not reset until the app restarts
        nextStatus++;
		
		try {
            buff = new BufferedReader(new FileReader(csvDataFile));
			// Any bad line (fewer than four fields or a non-numeric timestamp) ends the loop, and
			// the caller gets the rows parsed before it.
			while ((line = buff.readLine()) != null) {
				// CSV format: assedId, providerId, status, timestamp
				String[] fields = line.split(",");
				IAssetStatusBean info = null;
				info = new AssetStatusBean();
				info.setAssetID(fields[0]);
				info.setProviderID(fields[1]);
				info.setStatus(fields[2]);
				// The fourth field must be a long; surrounding spaces make parseLong throw.
				info.setTimestamp(Long.parseLong(fields[3]));
				statusInfoList.add(info);
			}
		} catch (Exception ex) {
			// Errors are logged rather than thrown, so a missing or unreadable file gives an empty
			// result instead of an exception.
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
		
        // Lets say the returned result is complete, so the maxIndex doesn't mean anything in this scenario
		return new StatusQueryResult(statusInfoList, -1L);				
	}
	
}
