/*
 * Local EJB contract for writing and querying alarm and activity log entries. Entries come in
 * three ways: as a severity, component and message; as a prebuilt EpgAlarmActivityLog; or from a
 * Camel Exchange. The Exchange path has one create...ErrorLog method per processing stage:
 * plug-in, ingest, merge, export, workflow, normalization, validation and publish. Reads return
 * either the whole log or a filtered page.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.EpgAlarmActivityLog;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;

import java.util.Date;
import java.util.List;

import javax.ejb.Local;

import org.apache.camel.Exchange;

@Local
public interface IAlarmActivityLogManager {

    public void log(PluginLogSeverity severity, PluginLogComponent component, String message);

    public void create(EpgAlarmActivityLog log);

    public List<EpgAlarmActivityLog> getCompleteAlarmActivityLog();

    /**
     * startResultAt and maxResults pick a page of the matches; the count method below takes the
     * same severity, nodeName and date arguments without the paging and ordering ones.
     */
    public List<EpgAlarmActivityLog> getAlaramActivityLogByFilter(int startResultAt, int maxResults, String severity, boolean ascending, String nodeName,
            String filterColumn, Date fromDate, Date toDate);

    public long getCountAlaramActivityLogByFilter(String severity, String nodeName, Date fromDate, Date toDate);

    public void createPluginFrameworkErrorLog(Exchange exchange);
    
    public void createPluginErrorLog(Exchange exchange);
    
    public void createIngestErrorLog(Exchange exchange);
    
    public void createMergeErrorLog(Exchange exchange);
    
    public void createExportToStagingErrorLog(Exchange exchange);
    
    public void createExportToXMLErrorLog(Exchange exchange);
    
    public void createWorkflowErrorLog(Exchange exchange);
    
    public void createNormalizationErrorLog(Exchange exchange);
    
    public void createValidationErrorLog(Exchange exchange);
    
    public void createPublishErrorLog(Exchange exchange);
    
    public void logError(PluginLogComponent source, String message);

    public void createValidationError(Exchange exchange);

    /**
     * Declared without public, yet interface methods are implicitly public like the others.
     */
    void logInfo(Exchange exchange, PluginLogComponent source, String exportSuccess);

    void logIngestInfo(Exchange exchange, String messageType);

    void logSystemInfo(Exchange exchange, String system);
}
