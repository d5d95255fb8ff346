/*
 * Polls one directory for SCOM event files and reports the latest status of each asset to a
 * listener. Each execute run lists the files whose names are a yyyyMMddHHmmss timestamp followed
 * by -SCOMEvents.txt and handles them in name order. For each file it waits until the file stops
 * growing, parses its pipe-separated lines through ScomStatusParser, keeps only events for
 * clusters in externalIds, hands them to the listener and deletes the file. ScomStatusPlugin adds
 * ids to externalIds and removes them from outside while the timer keeps running this thread.
 */
package com.ericsson.cms.sites.monitoring.deployment.scom;

import com.ericsson.cms.sites.monitoring.common.FileUtils;
import com.ericsson.cms.sites.monitoring.common.IAssetStatusBean;
import com.ericsson.cms.sites.monitoring.common.IStatusListener;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryServiceFacade;
import com.ericsson.cms.sites.monitoring.common.IStatusQueryThread;
import com.ericsson.cms.sites.monitoring.deployment.DeploymentAssetStatusBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Retrieve deployment status change records from SCOM event files located in a
 * directory. Each matching file is read, reported to the listener and deleted.
 * <p>
 * See {@link ScomStatusPlugin}
 * 
 */
public class ScomStatusThread implements IStatusQueryThread {
    String url;
    Date lastUpdate = null;
    /**
     * This set is synchronized because ScomStatusPlugin adds and removes ids while a poll may be
     * reading it.
     */
    Set<String> externalIds = Collections.synchronizedSet(new HashSet<String>());
    IStatusQueryServiceFacade queryService = null;
    IStatusListener listener = null;
    /**
     * getAssetStatus refills this list for every file and it is then handed to the listener. The
     * same list object is passed each time, so a listener that keeps it will see it cleared on the
     * next file.
     */
    private List<IAssetStatusBean> statusChangesList = Collections.synchronizedList(new ArrayList<IAssetStatusBean>());
    private String id = null;

    private File dataFileDir;
    private static final Logger logger = Logger.getLogger(ScomStatusThread.class.getName());

    private ScomStatusParser parser = new ScomStatusParser();

    private final static String validSecond = "(0[0-9]|[12345][0-9])";
    private final static String validMinute = "(0[0-9]|[12345][0-9])";
    private final static String validHour = "(0[0-9]|[1][0-9]|[2][0-3])";
    private final static String validDay = "(0[1-9]|[12][0-9]|3[01])";
    private final static String validMonth = "(0[1-9]|1[012])";
    private final static String validYear = "(19|20)\\d\\d";
    
    /**
     * The name pattern is built from the field patterns above. Seconds and minutes accept 00 to
     * 59, hours 00 to 23, days 01 to 31, months 01 to 12, and years 1900 to 2099.
     */
    private final static String fileNameMatchExp = String.format("%s%s%s%s%s%s-SCOMEvents.txt", validYear, validMonth, validDay, validHour, validMinute, validSecond);
    private final static DateFormat fileNameDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * execute wraps this filter in a FilterChain so that only event files are selected by name.
     */
    FileFilter fileNamePatternFilter = FileUtil.fileNamePatternMatchFilter(fileNameMatchExp); 
    
    private long fileCopyCompeletionWaitTime;
    
    /**
     * Parses the first field of each event line. A field that does not fit this format causes that
     * line to be skipped with an error log.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    
    public ScomStatusThread(File dataFileDir, long fileCopyCompeletionWaitTime) {
        super();
        this.dataFileDir = dataFileDir;
        // Example: 0 or -5 becomes 100, while 250 is kept. The result is the sleep in milliseconds
        // between checks of the file's size.
        this.fileCopyCompeletionWaitTime = fileCopyCompeletionWaitTime <= 0 ? 100 : fileCopyCompeletionWaitTime;
        if (fileCopyCompeletionWaitTime <= 0) {
            logger.warn("fileCopyCompeletionWaitTime is set to zero. Setting to 100 milliseconds");
        }
    }


    
    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public IStatusListener getListener() {
        return listener;
    }

    @Override
    public void setListener(IStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public Date getLastUpdate() {
        return lastUpdate;
    }

    @Override
    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public Set<String> getExternalIds() {
        return externalIds;
    }

    @Override
    public void setExternalIds(Set<String> externalIds) {
        this.externalIds = externalIds;
    }

    @Override
    public IStatusQueryServiceFacade getQueryService() {
        return queryService;
    }

    @Override
    public void setQueryService(IStatusQueryServiceFacade queryService) {
        this.queryService = queryService;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void execute() {
        // callStarted is paired with callCompleted on every path below, including the early return
        // for an empty directory and the path after an exception.
        listener.callStarted(this);

        if (externalIds.size() == 0) {
            logger.debug(String.format("No external Ids. Existing run() for thread id: %s without making weservice call.%n", this.id));
        }

        try {
            
            FileFilter filterChain = new FilterChain(fileNamePatternFilter);
            
            // listFiles returns null when the path is not a readable directory, and that case is
            // handled the same as an empty directory.
            File[] files = this.dataFileDir.listFiles(filterChain);

            if (files == null || files.length == 0) {
                // Nothing to process; the call is completed before returning.
                listener.callCompleted(this);
                return;
            }

            // Each name starts with its timestamp, so name order is also time order.
            FileUtils.sortByFileName(files, true);
            for (File file : files) {
                waitForFileCopyCompletion(file);
                // An interrupt during the wait stops the loop before the file is read or deleted,
                // leaving the file for a later run.
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }

                this.getAssetStatus(file);
                if (listener != null && statusChangesList.size() > 0) {
                    listener.statusChanged(this, statusChangesList);
                }

                // The file is deleted after reporting even if none of its lines parsed, so each
                // file is handled only once unless the deletion fails.
                boolean deleted = file.delete();
                
                if(!deleted) {
                    logger.error("Could not delete the file: "+file);
                }
                
            }
        } catch (Exception e) {
            logger.error("Error while querying service to get results: ", e);
        }

        listener.callCompleted(this);
    }

    
    // Waits until the file's modification time and length stop changing between checks.
    private void waitForFileCopyCompletion(File file) {
        try {
            // The loop always sleeps at least once. It ends only when two readings taken one wait
            // apart agree on both modification time and length, so a file still being written
            // keeps the loop going.
            long previousLastModifiedDate = 0;
            long previousLength = 0;
            
            long currentLastModifiedDate = file.lastModified();
            long currentLength = file.length();

            do {
                previousLastModifiedDate = currentLastModifiedDate;
                previousLength = currentLength;

                Thread.sleep(this.fileCopyCompeletionWaitTime);

                currentLastModifiedDate = file.lastModified();
                currentLength = file.length();
                
            } while (previousLastModifiedDate != currentLastModifiedDate || previousLength != currentLength);
        } catch (InterruptedException e) {
            logger.error("Error while Sleeping: ", e);
            // Setting the interrupt flag again is what lets execute notice the interrupt and stop.
            Thread.currentThread().interrupt();
        }
    }

    private void getAssetStatus(File file) {
        
        BufferedReader buff = null;
        
        try {
            buff = new BufferedReader(new FileReader(file));
            // The list is cleared at the start of every file so that events from the previous file
            // are not reported again.
            statusChangesList.clear();
            
            // Both maps are keyed by "providerID-assetID". assetDate holds the newest event time
            // seen for that key, and assetBean holds the bean from that event.
            Map<String, Date> assetDate = new HashMap<String, Date>();
            Map<String, DeploymentAssetStatusBean> assetBean = new HashMap<String, DeploymentAssetStatusBean>();
            
            String line = null;
            
            
            while ((line = buff.readLine()) != null) {

                if (line.trim().length() == 0) {
                    logger.debug("Skipping empty line");
                    continue;
                }
                
                // The fields are the date, the event id and the description, split on the pipe
                // character; any fields after the third are ignored.
                String[] fields = line.split("\\|");

                if(fields.length < 3) {
                    String msg = String.format("Wrong number of tokens in line %s. Skipping the line", line);
                    logger.warn(msg);
                    continue;
                }
                
                try {
                    DeploymentAssetStatusBean scomAssetStatusBean = new DeploymentAssetStatusBean();
                    
                    String dateString = fields[0];
                    String eventId = fields[1];
                    String desc = fields[2];

                    Date eventDate = df.parse(dateString);

                    scomAssetStatusBean.setTimestamp(eventDate.getTime());
                    // The parser clones this bean and returns the clone, so the reassignment is
                    // needed to keep the parsed fields.
                    scomAssetStatusBean = parser.parse(desc, scomAssetStatusBean);
                    
                    String providerIdAssetId = scomAssetStatusBean.getProviderID() + "-" + scomAssetStatusBean.getAssetID();
                    
                    // Keep only the latest event per asset
                    if (assetDate.containsKey(providerIdAssetId)) {
                        
                        Date previousEventDate = assetDate.get(providerIdAssetId);
                        // after() is strict, so when two events have the same time the one earlier
                        // in the file is kept.
                        if (eventDate.after(previousEventDate)) {
                            assetDate.put(providerIdAssetId, eventDate);
                            assetBean.put(providerIdAssetId, scomAssetStatusBean);
                        }
                        
                    } else {
                        assetDate.put(providerIdAssetId, eventDate);
                        assetBean.put(providerIdAssetId, scomAssetStatusBean);
                    }
                    
                } catch (Exception ex) {
                    // A bad date or an unmatched description loses only that line; the rest of the
                    // file is still read.
                    String msg = String.format("Error while parsing the line %s.", line);
                    logger.error(msg, ex);
                }
            }


            for (Iterator<DeploymentAssetStatusBean> iter = assetBean.values().iterator(); iter.hasNext();) {
                DeploymentAssetStatusBean bean = iter.next();
                
                // Only beans whose cluster id is in externalIds are reported. With an empty set
                // nothing from the file reaches the listener, although the file is still deleted.
                if(externalIds.contains(bean.getExtSiteid())) {
                    logger.debug("Adding bean: "+ bean.toString());
                    statusChangesList.add(bean);
                }
                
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
    }

}
