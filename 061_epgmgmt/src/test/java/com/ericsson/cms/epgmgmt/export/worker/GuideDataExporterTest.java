package com.ericsson.cms.epgmgmt.export.worker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.epgmgr.plugin.ExportTaskInfo;

import java.util.HashMap;

import org.junit.Test;

/**
 * The graphic information rule of the export (which image tables ExportExecutor selects): on
 * unless the task's ExportConfig turns it off.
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
}
