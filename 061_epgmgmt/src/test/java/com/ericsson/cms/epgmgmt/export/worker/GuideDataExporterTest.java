package com.ericsson.cms.epgmgmt.export.worker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.worker.consumer.HeadendConsumer;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The graphic information rule of the export (which image tables ExportExecutor selects): on
 * unless the task's ExportConfig turns it off. A row file stopped before its end row is not complete.
 */
public class GuideDataExporterTest {

    @Test
    public void graphicInformationIsOutputUnlessTheExportConfigTurnsItOff() {
        ExportTaskInfo info = new ExportTaskInfo();
        info.setTaskSetting(new HashMap<String, String>());
        assertTrue(GuideDataExporter.isOutputGraphicInfo(info));
        info.getTaskSetting().put("ExportConfig", "{\"ExportOutputGraphicInformation\":false}");
        assertFalse(GuideDataExporter.isOutputGraphicInfo(info));
    }

    @Test
    public void aConsumerStoppedBeforeItsEndRowDoesNotReportItsFileComplete() throws Exception {
        File folder = Files.createTempDirectory("etvExport").toFile();
        BlockingQueue<RowTypeSGDHEADEND> queue = new ArrayBlockingQueue<RowTypeSGDHEADEND>(1);
        HeadendConsumer consumer = new HeadendConsumer(queue, folder.getPath());
        RowTypeSGDHEADEND endRow = new RowTypeSGDHEADEND();
        endRow.setHEHEADENDID("done");
        queue.put(endRow);
        assertTrue(consumer.call().isResult());
        // the export is stopped (shutdownNow) before the producer's end row reached the consumer
        Thread.currentThread().interrupt();
        try {
            consumer.call();
            fail("a headend file without its end row was reported complete");
        } catch (InterruptedException expected) {
            // the export fails instead of merging a truncated file
        } finally {
            Thread.interrupted();
            FileUtils.deleteQuietly(folder);
        }
    }
}
