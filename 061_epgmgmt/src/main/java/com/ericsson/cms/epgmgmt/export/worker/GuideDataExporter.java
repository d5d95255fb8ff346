/*
 * Exports guide data to one ETV XML document using two tasks on two threads that share five
 * bounded queues: a producer given the datasource, publisher id and select templates, and a
 * consumer given the temporary folder. execute starts both and waits for their results, and once
 * the consumer's result arrives it concatenates the row files under a header chosen by ETV format
 * and closes the document. exportGuideData builds an exporter with its own temporary folder,
 * templates and target file, and that folder is removed after the run. shutdown stops the tasks
 * and the pool from outside.
 */
package com.ericsson.cms.epgmgmt.export.worker;

import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToXMLException;
import com.ericsson.cms.epgmgmt.export.EtvFormatUtil;
import com.ericsson.cms.epgmgmt.export.ExportETVTypeEnum;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDPROGRAM;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.worker.consumer.GuideDataConsumer;
import com.ericsson.cms.epgmgmt.export.worker.future.ConsumerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.future.ExportResult;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.GuideDataProducer;
import com.ericsson.cms.epgmgmt.service.PublishFilterSource;
import com.ericsson.cms.epgmgmt.utility.io.InputStreamEnumerator;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.ericsson.cms.epgmgmt.utility.time.TimeUtil;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuideDataExporter {
    private static final Log logger = LogFactory
            .getLog(GuideDataExporter.class);

    /**
     * Bounded queues shared by both tasks; each holds at most its capacity at once, e.g. up to
     * 500000 schedule rows or 1000000 program rows, which caps how many rows wait between the
     * threads.
     */
    private final BlockingQueue<RowTypeSGDHEADEND> headendQueue = new ArrayBlockingQueue<RowTypeSGDHEADEND>(
            1000);
    private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue = new ArrayBlockingQueue<RowTypeSGDLINEUP>(
            2000);
    private final BlockingQueue<RowTypeSGDSTATION> stationQueue = new ArrayBlockingQueue<RowTypeSGDSTATION>(
            2000);
    private final BlockingQueue<RowTypeSGDSCHEDULE> scheduleQueue = new ArrayBlockingQueue<RowTypeSGDSCHEDULE>(
            500000);
    private final BlockingQueue<RowTypeSGDPROGRAM> programQueue = new ArrayBlockingQueue<RowTypeSGDPROGRAM>(
            1000000);

    private final ExportETVTypeEnum etvFormat;
    private final String tempFolder;
    private final DataSource datasource;
    /**
     * The pool and both tasks are set only inside execute, which is why shutdown checks them for
     * null.
     */
    private ExecutorService geExecutor;
    private GuideDataProducer guideDataProducer;
    private GuideDataConsumer guideDataConsumer;
    /**
     * Holds the tail of the GuideData start tag for each format, written after the ETV_EPG schema
     * name; e.g. ETV_20 yields ETV_EPG.xsd with Spec_Version 2.0, and ETV_MIX yields
     * ETV_EPG_MIX.xsd with Spec_Version 3.0.
     */
    private final Map<ExportETVTypeEnum, String> stgGuideHeaderMap;
    private final long publisherId;
    /** The selects by table name of the later export (exportGuideData); none: the exp_ tables. */
    private Map<String, String> sqlTemplates = Collections.emptyMap();
    /** Where the guide is merged to (exportGuideData); none: GuideDataOut.xml in the temp folder. */
    private File outputFile;

    /**
     * The caller supplies the temporary folder here; with no output file set, execute leaves that
     * folder in place and the merged guide goes to GuideDataOut.xml inside it.
     */
    public GuideDataExporter(final ExportETVTypeEnum etvFormatTemp,
            final String tempFolder,
            final DataSource datasource,
            final long publisherId) {
        this.etvFormat = etvFormatTemp;
        this.datasource = datasource;
        this.tempFolder = tempFolder;
        this.publisherId = publisherId;

        // Only these three formats have a header, and fillHeader looks etvFormat up here, so the
        // exporter's format must be one of them.
        stgGuideHeaderMap = new HashMap<ExportETVTypeEnum, String>();
        stgGuideHeaderMap.put(ExportETVTypeEnum.ETV_18,
                ".xsd\" Spec_Version=\"1.8\"");
        stgGuideHeaderMap.put(ExportETVTypeEnum.ETV_20,
                ".xsd\" Spec_Version=\"2.0\"");
        stgGuideHeaderMap.put(ExportETVTypeEnum.ETV_MIX,
                "_MIX.xsd\" Spec_Version=\"3.0\"");
    }

    /**
     * The export of one ETV file from the export's selects by table name (ExportExecutor): the row
     * files go to a temporary folder of their own, the guide to the given file.
     */
    public static GuideDataExporter exportGuideData(final ExportETVTypeEnum etvFormat, final File file,
            final DataSource datasource, final ExportTaskInfo info, final Map<String, String> sqlTemplates)
            throws IOException {
        // A fresh folder with the prefix etvExport keeps this run's row files apart from other
        // exports; the task's partner id is used as the publisher id.
        GuideDataExporter exporter = new GuideDataExporter(etvFormat,
                Files.createTempDirectory("etvExport").toString(), datasource, info.getPartnerId());
        // Both are set after construction; a non-null outputFile is what makes execute and
        // mergeGuideData delete the temporary folder.
        exporter.sqlTemplates = sqlTemplates;
        exporter.outputFile = file;
        return exporter;
    }

    /**
     * Whether the task's export writes graphic information: its ExportConfig setting's
     * ExportOutputGraphicInformation, true without one (as PublishFilterSource reads it).
     */
    public static boolean isOutputGraphicInfo(final ExportTaskInfo info) {
        // A missing settings map or a missing ExportConfig entry leaves output null, which falls
        // through to true.
        Map<String, String> settings = info.getTaskSetting();
        String config = settings == null ? null : settings.get(PublishFilterSource.EXPORT_CONFIG);
        Object output = config == null ? null
                : JsonUtil.parseJsonToMapQuietly(config).get(PublishFilterSource.EXPORT_OUTPUT_GRAPHIC_INFO);
        // Only a missing value or a Boolean true gives true; e.g. a setting of false gives false,
        // and so does any value that is not a Boolean, such as a string.
        return output == null || Boolean.TRUE.equals(output);
    }

    public void execute() {
        logger.debug("execute() - start");
        // Two threads let the producer and consumer run at the same time, with the queues carrying
        // rows between them.
        geExecutor = Executors.newFixedThreadPool(2);
        try {
            CompletionService<ExportResult> geService = new ExecutorCompletionService<ExportResult>(
                    geExecutor);

            guideDataProducer = new GuideDataProducer(headendQueue,
                    lineupQueue,
                    stationQueue,
                    scheduleQueue,
                    programQueue,
                    etvFormat,
                    datasource,
                    publisherId,
                    sqlTemplates);

            guideDataConsumer = new GuideDataConsumer(headendQueue,
                    lineupQueue,
                    stationQueue,
                    scheduleQueue,
                    programQueue,
                    etvFormat,
                    tempFolder);

            // Submitting both tasks through the completion service lets waitTaskDone take their
            // results in the order they finish.
            geService.submit(guideDataProducer);
            geService.submit(guideDataConsumer);

            // wait till export is done
            waitTaskDone(geService);

        } catch (Exception ex) {
            // handleException always throws, so any failure ends execute with an
            // ExportToXMLException, including a task failure, which arrives as an
            // ExecutionException from Future.get.
            handleException(ex);
        } finally {
            // shutdown lets a task that is still running finish instead of interrupting it; the
            // pool is closed on both success and failure.
            if (!geExecutor.isShutdown()) {
                geExecutor.shutdown();
            }
            // Only the folder made by exportGuideData is removed, on success or failure; a folder
            // passed to the constructor is kept.
            if (outputFile != null) {
                FileUtils.deleteQuietly(new File(tempFolder));
            }
        }
        logger.debug("execute() - end");
    }

    /**
     * Takes at most two finished results, blocking in take until one is ready; get rethrows a
     * task's exception wrapped in ExecutionException.
     */
    private void waitTaskDone(CompletionService<ExportResult> geService)
            throws InterruptedException, ExecutionException, IOException {
        final StopWatch watch = new StopWatch();
        watch.start();
        for (int i = 0; i < 2; i++) {
            final Future<ExportResult> geResult = geService.take();
            // Restarting the stopwatch here makes the consumer's logged time count from the
            // producer's end; e.g. producer done at 10 s and consumer at 14 s logs 10 s, then 4 s.
            if (geResult.get() instanceof ProducerExportResult) {
                logger.debug(String
                        .format("%s - Guide Data Producer done with its tasks (took %s).",
                                PluginLogComponent.EXPORT_TO_XML,
                                TimeUtil.getTimeTook(watch.getTime())));
                watch.reset();
                watch.start();
            }
            // The merge runs only when the consumer's result arrives and the row files are
            // written; the break stops waiting there, so if the consumer finishes first, the
            // producer's result is never taken.
            if (geResult.get() instanceof ConsumerExportResult) {
                mergeGuideData();
                logger.debug(String
                        .format("%s - Guide Data Consumer done with its tasks (took %s).",
                                PluginLogComponent.EXPORT_TO_XML,
                                TimeUtil.getTimeTook(watch.getTime())));
                watch.reset();
                watch.start();
                break;
            }
        }
        watch.stop();
    }

    /**
     * The root cause sets the log level: an interruption is logged as a warning, and anything else
     * as an error with its stack trace.
     */
    private void handleException(Exception ex) {
        if (ExceptionUtils.getRootCause(ex) instanceof InterruptedException) {
            logger.warn("execute()- "
                    + PluginLogComponent.EXPORT_TO_XML.toString()
                    + " was interrupted");
        } else {
            logger.error("execute()- "
                    + PluginLogComponent.EXPORT_TO_XML.toString(), ex);
        }
        // Always throws, so callers of execute see every failure as an ExportToXMLException that
        // carries the original message and cause.
        throw ExportToXMLException.wrapper(ex.getMessage(), ex);
    }

    /** 
     * Merges the temporary row files into one complete GuideData document.
     * @throws IOException
     */
    private void mergeGuideData() throws IOException {
        logger.debug("mergeGuideData() - start");

        InputStream gdInputFile = null;
        OutputStream gdOutputFile = null;
        try {
            // Writes to the target file from exportGuideData, or else to GuideDataOut.xml in the
            // temporary folder; an existing file is overwritten.
            gdOutputFile = new FileOutputStream(
                    outputFile != null ? outputFile : new File(getTempFile("GuideDataOut.xml")));
            // The steps build the document in order: the XML declaration and start tags, then the
            // row files' bodies, then the end tags for SlicerGuideData and GuideData.
            fillHeader(gdOutputFile);

            // join the temp files into one stream for the merge
            gdInputFile = getInputGuideFile();
            IOUtils.copy(gdInputFile, gdOutputFile);
          
            gdOutputFile.write("</SlicerGuideData>\n</GuideData>".getBytes());
            // Temp files are removed here only after a full copy. A folder of exportGuideData is
            // also removed by execute on failure.
            deleteTempInputGuideFile();
            if (outputFile != null) {
                FileUtils.deleteQuietly(new File(tempFolder));
            }

        } finally {
            // Both streams are closed even when a step throws; closeQuietly skips nulls and
            // ignores errors on close.
            IOUtils.closeQuietly(gdInputFile);
            IOUtils.closeQuietly(gdOutputFile);
        }
        logger.debug("mergeGuideData() - end");
    }

    private void fillHeader(OutputStream gdOutputFile) throws IOException {
        gdOutputFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                .getBytes());
        gdOutputFile
                .write("<GuideData xmlns:fn=\"http://www.w3.org/2005/02/xpath-functions\" xmlns:xdt=\"http://www.w3.org/2005/xpath-datatypes\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"ETV_EPG"
                        .getBytes());
        gdOutputFile.write(stgGuideHeaderMap.get(etvFormat).getBytes());
        gdOutputFile.write(">\n<SlicerGuideData>\n".getBytes());
    }

    /**
     * Joins the temporary row files into one stream.
     * @return the combined input stream
     */
    private InputStream getInputGuideFile() {
    	
    	// The enumerator gets the file names in merge order, plus an ExceptionHandler that
    	// rethrows any exception reported to it as an ExportToXMLException.
    	InputStreamEnumerator ipSteamEnum = new InputStreamEnumerator(
    			getInputGideFileList(),
    			new ExceptionHandler());
    	
    	// SequenceInputStream reads each stream to its end before moving on to the next, so the
    	// files are concatenated in list order.
    	return new SequenceInputStream(ipSteamEnum);
    	
    }

    /**
     * List order is document order: headend, lineup, station, schedule, program. ETV_MIX has no
     * schedule file, so the list holds four files for ETV_MIX and five otherwise; deletion uses
     * the same list, so the two stay in step.
     */
    private List<String> getInputGideFileList() {
        List<String> files = new ArrayList<String>();
        files.add(getTempFile("rowHeadEnd.xml"));
        files.add(getTempFile("rowLineup.xml"));
        files.add(getTempFile("rowStation.xml"));
        if (!EtvFormatUtil.isETVMIX(etvFormat)) {
            files.add(getTempFile("rowSchedule.xml"));
        }
        files.add(getTempFile("rowProgram.xml"));
        return files;
    }

    private void deleteTempInputGuideFile() {
        for (String filename : getInputGideFileList()) {
            FileUtils.deleteQuietly(new File(filename));
        }
    }

    /**
     * Joins the parts with the platform separator; e.g. folder /tmp/etvExport1 and rowLineup.xml
     * give /tmp/etvExport1/rowLineup.xml on Unix.
     */
    private String getTempFile(String tempFile) {
        return tempFolder + System.getProperty("file.separator") + tempFile;
    }

    /**
     * Stops a running export from outside; each part is stopped only if execute has created it, so
     * calling this before execute does nothing.
     */
    public void shutdown() {

        if (null != guideDataProducer) {
            guideDataProducer.shutdownNow();
        }
        if (null != guideDataConsumer) {
            guideDataConsumer.shutdownNow();
        }
        if (null != geExecutor && !geExecutor.isShutdown()) {
            geExecutor.shutdown();
        }

    }

}
