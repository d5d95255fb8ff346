/*
 * Writes the EPG data of the task named on the exchange to an XML file and puts that file in the
 * message body. innerProcess finds the task, picks an ETV export type from the task's format and
 * runs the guide-data export into the temporary folder read from the database. On any failure,
 * processException logs it, records an error message entry and throws an ExportToXMLException. The
 * task field is held only while an export runs, so cancel stops the export only during that time.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.IEPGExportGuideData;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.util.ConfigProperties;
import com.ericsson.cms.epgmgmt.util.ExportTaskUtil;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;
import com.ericsson.epgmgr.plugin.EPGPluginException;

import java.io.File;
import java.util.concurrent.CancellationException;

import org.apache.camel.Exchange;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This processor exports data from export environment to xml file.
 * 
 * 
 */
public class ExportToXMLProcessor extends AbstractManageableProcessor {

    private static Logger logger = Logger.getLogger(ExportToXMLProcessor.class);
    private static Logger auditLogger = Logger.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");

    private IEPGExportGuideData epgExportGuideData;
    private ITaskManager taskManager;

    private IEPGMetadataManager metadataManager;

    /**
     * Set in innerProcess and cleared in its finally block. cancel uses it to tell whether an
     * export is under way.
     */
    private Task task;

    @Override
    public void innerProcess(Exchange exchange) throws Exception {

        try {
            setProgress(5);
            task = taskManager.getTask(RouteBuilderUtils.getTaskId(exchange));
            Validate.notNull(task, "Cannot find the publisher");

            EpgFormat format = metadataManager.getEpgFormat(task);
            // A missing format is allowed only when the task's format name is ETV, in any letter
            // case. Otherwise it is treated as a plug-in load failure.
            if (format == null && !task.getFormatName().equalsIgnoreCase("ETV")) {
                throw new EPGPluginException("Loading plug-in failed.");
            }

            // No format, or an ETV format, gives ETV_18; otherwise the type comes from the task's
            // plug-in. The name must match an ExportETVTypeEnum constant, or valueOf throws and
            // the export fails.
            String etvFormat = (format == null || format.isETV()) ? "ETV_18" : ExportTaskUtil.findETVFormatByPlugin(task);

            logger.info("Executing EpgExportGuideData.exportGuideData() - create XML");
            auditLogger.info("Exporting to XML for " + task.toString());

            epgExportGuideData.exportGuideData(task, ExportETVTypeEnum.valueOf(etvFormat),
                    ConfigProperties.getFtpTempFolderFromDatabase());

            exchange.getIn().setBody(new File(ConfigProperties.getExportedETVFileName()));
            setProgress(100);

        } catch (Exception e) {

            processException(e);
        } finally {
            task = null;
        }

    }

    private void processException(Exception e) {
        logger.error("Executing EpgExportGuideData.exportGuideData() - create XML failed: " + e.getMessage(), e);
        String errMsg = "Failed to export EPG data to XML";
        auditLogger.error(errMsg);

        MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.ERROR, "", errMsg, PluginLogComponent.EXPORT_TO_XML));

        ExportToXMLException ex;

        // Plug-in load failures get a fixed message. Interrupts, whether direct or the root cause,
        // are given a CancellationException cause. An ExportToXMLException is rethrown as it is,
        // not wrapped again.
        if (e instanceof EPGPluginException) {
            ex = new ExportToXMLException("Loading plug-in failed.");
        } else if ((ExceptionUtils.getRootCause(e) instanceof InterruptedException) || (e instanceof InterruptedException)) {
            ex = new ExportToXMLException(errMsg, new CancellationException());
        } else {

            ex = (e instanceof ExportToXMLException) ? (ExportToXMLException) e : new ExportToXMLException(errMsg, e);

        }
        throw ex;

    }

    @Override
    public void cancel() {
        super.cancel();

        if (task != null) {
            // Only called while an export runs; otherwise only the parent's cancel applies.
            epgExportGuideData.stopExportingGuideData();
        }
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Autowired
    public void setEpgExportGuideData(IEPGExportGuideData epgExportGuideData) {
        this.epgExportGuideData = epgExportGuideData;
    }

    @Autowired
    public void setMetadataManager(IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

}
