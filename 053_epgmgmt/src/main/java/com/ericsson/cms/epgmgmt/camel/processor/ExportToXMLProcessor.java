/*
 * Exports EPG data through an ETV receiver plug-in and puts the exported file on the message body.
 * innerProcess loads the task from the exchange's task id. For a GLF export task it only sets
 * IS_EXPORT_ETV to "false" and returns. Otherwise it checks that the needed formats exist, logs
 * the export, runs the publisher plug-in and sets the configured ETV file as the body. Any
 * exception goes through processException, which records an error message entry and rethrows an
 * ExportToXMLException, and the H2 objects are cleaned up once the try block has been entered.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogSeverity;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.epgmgr.plugin.EPGPluginException;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.CancellationException;

import org.apache.camel.Exchange;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Processor to export the xml.
 */
public class ExportToXMLProcessor extends AbstractPluginProcessor {
    
    /**
     * logger of the class.
     */
    private static Logger logger = LoggerFactory.getLogger(ExportToXMLProcessor.class);
    
    /**
     * Audit logger of the class.
     */
    private static Logger auditLogger = LoggerFactory
            .getLogger("com.ericsson.cms.epgmgmt.AuditLogger");
    
    /**
     * Supplies the store whose H2 objects are cleaned after every export attempt.
     */
    private EpgDbStoreFactory dbStoreFactory;
    
    /**
     * ITaskManager.
     */
    private ITaskManager taskManager;

    /**
     * IEPGMetadataManager.
     */
    private IEPGMetadataManager metadataManager;

    /**
     * ConfigPropertiesService.
     */
    private ConfigPropertiesService configPropertiesService;
    
    @Override
    public void innerProcess(final Exchange exchange) throws Exception {
        // The task may be null here; isNeedExportEtv tolerates null, and Validate below then
        // rejects it.
        Task task = taskManager.getTask(RouteBuilderUtils.getTaskId(exchange));
        // A GLF export task returns before the try block, so no progress is set, no plug-in runs
        // and no H2 cleanup happens on this path.
        if (isNeedExportEtv(task)) {
            exchange.setProperty("IS_EXPORT_ETV", "false");
            return;
        }

        try {
            // Progress is 5 at the start and 100 only on success; a failure leaves it at whatever
            // was last set.
            setProgress(5);
            // A null task throws IllegalArgumentException, which processException wraps in an
            // ExportToXMLException with the generic export message.
            Validate.notNull(task, "Cannot find the publisher");
            EpgFormat format = metadataManager.getActivatedETVPublisherEpgFormat();
            // Requires an activated ETV publisher format; that value only serves this check and is
            // replaced by the task's own format on the next line.
            Assert.notNull(format,"No ETV receiver plugin installed.");
            
            format = metadataManager.getEpgFormat(task);
            // A missing task format is tolerated only when the task's format name is "ETV" in any
            // case; for any other name it throws EPGPluginException, whose root message becomes
            // the reported error.
            if (format == null && !task.getFormatName().equalsIgnoreCase("ETV")) {
                throw new EPGPluginException("Loading plug-in failed.");
            }

            String msg = "Export ETV through ETV Receiver Plug-in";
            logger.info(msg);
            auditLogger.info(msg);
            activityLogger.log(PluginLogSeverity.INFORMATION, PluginLogComponent.EXPORT_TO_XML, msg,
                    task.getPartner().getId().longValue(),
                    PartnerTypeEnum.Receiver.toString());

            executeEtvReceiverPlugin(exchange);
            
            // The body is a File named by the same configured name the plug-in was given as its
            // output, so both steps must read the same configuration value.
            exchange.getIn().setBody(new File(configPropertiesService.getExportedETVFileName()));
            setProgress(100);

        } catch (Exception e) {
            processException(e);
        } finally {
            task = null;
            try {
                // A SQLException from cleanup is only logged, so it neither replaces the export's
                // exception nor fails a successful export.
                dbStoreFactory.create().cleanupAllH2Objects();
            } catch (SQLException ex) {
                logger.error("Clean h2 database failed", ex);
            }
        }
    }

    private boolean isNeedExportEtv(final Task task) {
        // True only for a non-null task whose format name is "GLF", ignoring case, and whose type
        // counts as export; that case skips the ETV export.
        return task != null && "GLF".equalsIgnoreCase(task.getFormatName()) && TaskTypeEnum.isExport(task.getType());

    }

    /**
     * Execute ETV Receiver plug-in.
     * 
     * @param exchange
     *            the Exchange.
     */
    private void executeEtvReceiverPlugin(final Exchange exchange) {
        getPluginExecutor().executePluginForPublisher(exchange, configPropertiesService.getExportedETVFileName(), true);
    }

    /**
     * Write Export Result And Throw Exception with error msg.
     * 
     * @param e
     *            e
     */
    private void processException(final Exception e) {
        logger.error("Executing EpgExportGuideData.exportGuideData() - create XML failed: " + e.getMessage(), e);

        String errMsg = "Failed to export EPG data to XML";
        auditLogger.error(errMsg);

        // The error is also queued as a message entry with ERROR level for the export component,
        // beyond the log and audit lines.
        MessageEntry msg = new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.EXPORT_TO_XML);
        MessageEntryUtil.addMessage(msg);

        // Mapping order matters. A plug-in exception becomes just its root message, even if it was
        // caused by an interruption. An interruption, direct or as the root cause, becomes a
        // CancellationException cause. An existing ExportToXMLException is rethrown unchanged, and
        // anything else is wrapped with the generic message.
        ExportToXMLException ex;
        if (e instanceof EPGPluginException) {
            ex = new ExportToXMLException(ExceptionUtility.getRootExceptionMsg(e));
        } else {
            Throwable rootCause = ExceptionUtils.getRootCause(e);
            if ((rootCause instanceof InterruptedException) || (e instanceof InterruptedException)) {
                ex = new ExportToXMLException(errMsg, (Throwable) new CancellationException());
            } else {
                ex = (e instanceof ExportToXMLException) ? (ExportToXMLException) e
                        : new ExportToXMLException(errMsg, (Throwable) e);
            }
        }

        // Always throws, so innerProcess never completes normally after an exception.
        // ExportToXMLException is thrown without a throws clause, so it is unchecked.
        throw ex;
    }

    /**
     * Set the taskManager.
     * 
     * @param taskManager
     *            the taskManager to set
     */
    @Autowired
    public void setTaskManager(final ITaskManager taskManager) {

        this.taskManager = taskManager;
    }

    /**
     * Set the metadataManager.
     * 
     * @param metadataManager
     *            metadataManager
     */
    @Autowired
    public void setMetadataManager(final IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    /**
     * set configPropertiesService by spring.
     * 
     * @param configPropertiesService
     *            configPropertiesService
     */
    @Autowired
    public void setConfigPropertiesService(final ConfigPropertiesService configPropertiesService) {
        this.configPropertiesService = configPropertiesService;
    }

    /**
     * Sets the dbStoreFactory.
     * 
     * @param dbStoreFactory
     *            the dbStoreFactory to set
     */
    @Autowired
    public void setDbStoreFactory(final EpgDbStoreFactory dbStoreFactory) {

        this.dbStoreFactory = dbStoreFactory;
    }

}
