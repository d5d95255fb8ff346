package com.ericsson.cms.epgmgmt.export.worker;

import com.ericsson.cms.epgmgmt.config.ConfigPropertiesService;
import com.ericsson.cms.epgmgmt.endpoint.TransferStatus;
import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.Publisher;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.ExportExecutor;
import com.ericsson.cms.epgmgmt.export.ExportTaskHelper;
import com.ericsson.cms.epgmgmt.export.distribution.Deliverer;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.plugin.PluginExecutor;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;
import com.ericsson.cms.epgmgmt.util.CamelExceptionUtil;
import com.ericsson.cms.epgmgmt.util.ResourceBundleUtil;
import com.ericsson.cms.epgmgmt.utility.misc.ExceptionUtility;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.camel.CamelExecutionException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 *  We do export work here.
 *
 */
public class QuickExporter {

    private static final Logger logger = LoggerFactory.getLogger(QuickExporter.class);

    private IEPGMetadataManager metadataManager;

    private ConfigPropertiesService systemConfig;

    private ExportTaskHelper exportTaskHelper;

    private PluginExecutor pluginExecutor;

    public long getScheduleCountByStartTime(Map<String, Object> paramModel) throws SQLException {
        OrderListValueMap<Object[]> schedules = ExportExecutor.loadScheduleByStartTimeData(paramModel);
        return schedules.size();
    }

    @Autowired
    public void setMetadataManager(IEPGMetadataManager metadataManager) {
        this.metadataManager = metadataManager;
    }

    @Autowired
    public void setExportTaskHelper(ExportTaskHelper exportTaskHelper) {
        this.exportTaskHelper = exportTaskHelper;
    }

    @Autowired
    public void setPluginExecutor(PluginExecutor pluginExecutor) {
        this.pluginExecutor = pluginExecutor;
    }

    @Autowired
    public void setSystemConfig(ConfigPropertiesService systemConfig) {
        this.systemConfig = systemConfig;
    }

    /**
     * Run a quick export for the task and deliver the generated files.
     *
     * @param exportTask the export task
     * @param paramModel the parameters of the export
     * @return the error message, or null if the export succeeded
     */
    public String process(Task exportTask, Map<String, Object> paramModel) {
        EpgFormat format = metadataManager.getEpgFormat(exportTask);
        // A missing format counts as ETV, so a task with no format is always exported as ETV 2.0.
        boolean isETV = (format == null) || format.isETV();
        String taskEPGFormat = exportTaskHelper.findETVFormatByPlugin(exportTask);
        // valueOf runs only for non-ETV formats and sits outside the try. A plugin format with no
        // matching constant throws from process instead of becoming an error message.
        ExportETVTypeEnum etvFormat = isETV ? ExportETVTypeEnum.ETV_20 : ExportETVTypeEnum.valueOf(taskEPGFormat);
        logger.debug("isETV: {} &  etv format:{}", isETV, etvFormat);
        // A dummy publisher
        exportTask.setPartner(createDummyPublisher());
        String errorMsg = null;
        File[] files = null;
        try {
            files = generateExportFile(exportTask, paramModel, isETV, etvFormat);
            // A null or empty array returns null, which callers read as success, and nothing is
            // delivered. validateFiles never returns false; a missing file throws and ends up in
            // the generic catch.
            if (ArrayUtils.isEmpty(files) || !validateFiles(files)) {
                return errorMsg;
            }
            deliverFile(exportTask, files);
        } catch (ExportToXMLException e) {
            errorMsg = "Export failed, due to \"" + ExceptionUtility.getRootExceptionSimpleMsg(e) + "\"";
            logger.error(errorMsg, e);
        } catch (CamelExecutionException e) {
            // This also covers failed FTP/file/API transfers, which deliverFile rethrows as
            // CamelExecutionException.
            errorMsg = "Export failed, fail to deliver file to [" + exportTask.getEndpoint().getQuickURI() + "] due to \"" + CamelExceptionUtil.getCamelExceptionReadableMessage(e) + "\"";
            logger.error(errorMsg, e);
        } catch (IOException e) {
            errorMsg = "Export failed, cannot generate target file due to \"" + (e.getMessage()) + "\"";
            logger.error(errorMsg, e);
        } catch (Exception e) {
            // other exceptions
            errorMsg = "Export failed, due to \"" + e.getMessage() + "\"";
            logger.error(errorMsg, e);
        } finally {
            // This runs on every path, including the early return. files is still null only if
            // generation threw.
            if (files != null) {
                // remove the files in the temp folder for plugin.
                for (File file : files) {
                    FileUtils.deleteQuietly(file);
                }
            }
        }

        return errorMsg;
    }

    /**
     * Simple validation on files generated for quick export
     *
     * @param files the files generated for quick export
     * @return boolean to indicate whether the file is valid.
     */
    private boolean validateFiles(File[] files) {
        // Every file must exist; the first missing one aborts the check with an exception rather
        // than a false result.
        for (File file : files) {
            if (!file.exists()) {
                throw new IllegalArgumentException("No valid file found on [" + file.getAbsolutePath() + "] for current Quick Export");
            }

        }
        return true;
    }

    /**
     * Create the dummy publisher for plugin can call the @{ExportTask#getPartner}. If this
     * parameter not set, will have null pointer exception.
     *
     * @return publisher which the id is -1
     */
    private Publisher createDummyPublisher() {
        Publisher p = new Publisher();
        // Id -1 marks the publisher as not a stored one.
        p.setId(-1L);
        p.setName("QuickExport");
        return p;
    }

    /**
     * Generate the ETV file and, if the format is not ETV, translate it into the plugin format.
     *
     * @param exportTask The export task information
     * @param paramModel the paramModel of current task.
     * @param isETV indicate whether the default format is ETV.
     * @param etvFormat the etvFormat select
     * @return Array of select Files
     * @throws IOException
     */
    private File[] generateExportFile(Task exportTask, Map<String, Object> paramModel, boolean isETV, ExportETVTypeEnum etvFormat) throws IOException {
        ExportTaskInfo info = exportTaskHelper.extractTaskInfo(exportTask);

        // step1 : generating the ETV file.
        File etvFile;
        // The start-time query is used only when onlyExportUpdatedData is explicitly false; a
        // missing key means export by update date.
        if (isExportByScheduleStartTime(paramModel)) {
            etvFile = ExportExecutor.exportToEtvFileByStartTime(info, etvFormat, paramModel);
        } else {
            etvFile = ExportExecutor.exportToEtvFileByUpdateDate(info, etvFormat, paramModel);
        }

        // step2 : if not the default format, translate to customer specified format.
        return isETV ? new File[]{etvFile} : convertToPluginTargetFile(exportTask, etvFile);
    }

    /**
     * Delivering the file..
     *
     * @param exportTask exportTsk information
     * @param files the files need to deliver.
     */
    private void deliverFile(Task exportTask, File... files) {
        EndpointSchemaEnum endpointType = exportTask.getEndpoint().getEndpointType();
        // Only FTP, file and API-receiver endpoints go through a Deliverer. A failed transfer uses
        // the bundle text for its error key, falling back to the status message when that text is
        // blank.
        if (EndpointSchemaEnum.isFtpType(endpointType) || EndpointSchemaEnum.isFile(endpointType) || EndpointSchemaEnum.isApiReceiver(endpointType)) {
            TransferStatus status = deliver(exportTask.getEndpoint(), files);
            if (status.isFailed()) {
                String errorMsg = ResourceBundleUtil.getString(status.getErrorKey());
                throw new CamelExecutionException(StringUtils.isNotBlank(errorMsg) ? errorMsg : status.getMsg(), null);
            }
        }
        // This is checked separately from the branch above, so a type matching both would be
        // delivered both ways.
        if (EndpointSchemaEnum.isInsidePlugin(endpointType)) {
            deliverInsidePlugin(exportTask, files);
        }
    }

    /**
     *
     * @param exportTask the export task
     * @param files the files need to set to plugin manager
     */
    private void deliverInsidePlugin(Task exportTask, File... files) {
        List<File> exportedFiles = Lists.newArrayList(files);
        pluginExecutor.deliverData(exportedFiles, exportTask);
    }

    /**
     * Whether the schedules are exported by start time instead of only the updated data.
     *
     * @param paramModel the paramModel of current task.
     * @return true if only updated data is explicitly not requested
     */
    private boolean isExportByScheduleStartTime(Map<String, Object> paramModel) {
        // This is a reference comparison: an autoboxed false matches, but a String "false",
        // Boolean.TRUE or a missing key do not.
        return paramModel.get("onlyExportUpdatedData") == Boolean.FALSE;
    }

    /**
     * read the ETV file, translate to another format the customer specified.
     *
     * @param etvFile:
     *            the etvFile export currently
     */
    private File[] convertToPluginTargetFile(Task exportTask, File etvFile) {
        logger.info("Start handling the  etv file in Plugin.");
        String targetFilePath = generateTargetFilePath();
        List<File> files = Lists.newArrayList();
        try {
            // The plugin reads the ETV file and writes to targetFilePath; its returned files
            // become the delivery set.
            files.addAll(pluginExecutor.executePluginForQuickExporting(exportTask, etvFile.getAbsolutePath(), targetFilePath, null));
            logger.info("Finished the handling of ETV file with Plugin[" + exportTask.getFormatName() + "]");
        } finally {
            // The intermediate ETV file is removed whether or not the plugin succeeds; the plugin
            // output is removed later in process.
            FileUtils.deleteQuietly(etvFile);
        }
        return files.toArray(new File[files.size()]);
    }

    private String generateTargetFilePath() {
        // The temp file only reserves a unique name in the plugin folder. It is deleted right away
        // so the plugin can create the file at that path itself.
        File targetFile = createTempFile("GuidData", ".xml");
        String targetFilePath = targetFile.getAbsolutePath();
        targetFile.delete();
        logger.debug("Create a temp file on {} for quick export", targetFilePath);
        return targetFilePath;
    }

    /**
     * Create the temp file for quick exporting
     *
     * @param fileName the temp file name
     * @param ext the file extension.
     * @return the unique file name
     */
    private File createTempFile(String fileName, String ext) {
        // The plugin lib folder doubles as the work folder and is created on demand.
        File dir = new File(systemConfig.getPluginLibFolder());
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IllegalStateException("No permission to create work folder on [" + dir.getAbsolutePath() + "]");
        }
        try {
            File tempFile = File.createTempFile(fileName, ext, dir);
            return tempFile;
        } catch (IOException e) {
            logger.debug("Fail to create tempory file for Plugin exporting", e);
            // This is unchecked so process reports it through its generic catch.
            throw new IllegalStateException("Cannot create work  file on [" + dir.getAbsolutePath() + "]");
        }

    }

    /**
     * Deliver the file to the specified endpoint.
     *
     * @param endpoint the endpoint need to upload.
     * @param deliverFiles the files to deliver
     * @return Transmission information.
     */
    private TransferStatus deliver(Endpoint endpoint, File... deliverFiles) {
        Deliverer deliverer = getDeliverer(endpoint.getEndpointType());
        return deliverer.transfer(endpoint, deliverFiles);
    }

    /**
     * Get the deliverer based on the type.
     *
     * @param endpointType the endpoint type
     * @return deliverer
     */
    protected Deliverer getDeliverer(EndpointSchemaEnum endpointType) {
        // The bean name is derived from the type, e.g. a type whose safe name is "ftp" looks up
        // "ftp-deliverer".
        Deliverer deliverer = ApplicationContextUtil.getBean(endpointType.toLowercaseSafeName() + "-deliverer", Deliverer.class);
        // If the lookup yields null, this throws IllegalArgumentException.
        Assert.notNull(deliverer, "Cannot find the Deliverer for the endpoint:" + endpointType);
        return deliverer;
    }
}
