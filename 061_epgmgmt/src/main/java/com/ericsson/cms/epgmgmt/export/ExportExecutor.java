package com.ericsson.cms.epgmgmt.export;

import com.ericsson.cms.epgmgmt.export.worker.GuideDataExporter;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.ExportTableType;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.GeneralRowExtractor;
import com.ericsson.cms.epgmgmt.utility.db.replicator.Table;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;
import com.ericsson.epgmgr.plugin.ExportTaskInfo;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The Class ExportExecutor.
 */
public class ExportExecutor {

    private static final String SCHEDULE_START_TIME_TABLE_ID = "S_P_TO_E_SCHEDULE";

    private static final String SCHEDULE_UPDATED_DATE_TABLE_ID_DATA_INTEGRITY = "LOAD_SCHEDULE_BY_UPDATE_DATE";

    private ExportExecutor() {

    }

    public static File exportToEtvFileByUpdateDate(ExportTaskInfo info, ExportETVTypeEnum etvFormat,
            Map<String, Object> paramModel) throws IOException {

        Map<String, String> sqlTemplates = getExportSqlTemplatesByUpdateDate(info, paramModel);

        return exportGuideDataFile(info, etvFormat, sqlTemplates);
    }

    /**
     * Gets the export sql templates by updated date.
     *
     * @param info the info
     * @param paramModel the param model
     * @return the export sql templates by updated date
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static Map<String, String> getExportSqlTemplatesByUpdateDate(ExportTaskInfo info,
            Map<String, Object> paramModel) throws IOException {

        String[] proTableArray = ApplicationContextUtil
                .getStrArray(ExportTableType.EXPORT_BY_UPDDATED_TIME_TABLES.toString());

        return getExportSqlTemplates(info, paramModel, proTableArray, ExportTableType.EXPORT_BY_UPDDATED_TIME_TABLES);
    }

    public static File exportToEtvFileByStartTime(ExportTaskInfo info, ExportETVTypeEnum etvFormat,
            Map<String, Object> paramModel) throws IOException {

        Map<String, String> sqlTemplates = getExportSqlTemplatesByStartTime(info, paramModel);

        return exportGuideDataFile(info, etvFormat, sqlTemplates);
    }

    /**
     * Gets the export sql templates by start time.
     *
     * @param info the info
     * @param paramModel the param model
     * @return the export sql templates by start time
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static Map<String, String> getExportSqlTemplatesByStartTime(ExportTaskInfo info,
            Map<String, Object> paramModel) throws IOException {

        String[] proTableArray = ApplicationContextUtil
                .getStrArray(ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES.toString());

        return getExportSqlTemplates(info, paramModel, proTableArray, ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES);
    }

    /**
     * Export to etv file.
     *
     * @param info the info
     * @param etvFormat the etv format
     * @param paramModel the param model
     * @param proTableArray the pro table array
     * @param exportType the export type
     * @return the file
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static File exportToEtvFile(ExportTaskInfo info, ExportETVTypeEnum etvFormat,
            Map<String, Object> paramModel, String[] proTableArray, ExportTableType exportType) throws IOException {

        Map<String, String> sqlTemplates = getExportSqlTemplates(info, paramModel, proTableArray, exportType);

        return exportGuideDataFile(info, etvFormat, sqlTemplates);
    }

    /**
     * Gets the export sql templates.
     *
     * @param info the info
     * @param paramModel the param model
     * @param proTableArray the pro table array
     * @param exportType the export type
     * @return the export sql templates
     */
    public static Map<String, String> getExportSqlTemplates(ExportTaskInfo info, Map<String, Object> paramModel,
            String[] proTableArray, ExportTableType exportType) {
        
        String[] imagesTableArray = loadImagesTables(GuideDataExporter.isOutputGraphicInfo(info), exportType);

        HashMap<String, String> sqlTemplates = Maps.newHashMap();

        for (String exportTable : proTableArray) {

            Table table = (Table) ApplicationContextUtil.getBean(exportTable);

            table.setModel(paramModel);
            sqlTemplates.put(table.getTableName(), table.getSelectSql());
        }

        if (imagesTableArray != null) {
            for (String exportTable : imagesTableArray) {

                Table table = (Table) ApplicationContextUtil.getBean(exportTable);

                table.setModel(paramModel);
                sqlTemplates.put(table.getTableName(), table.getSelectSql());
            }
        }

        sqlTemplates.putAll(addExtendionsTables(paramModel.get("provider_id").toString()));

        return sqlTemplates;
    }

    /**
     * Export guide data file.
     *
     * @param info the info
     * @param sqlTemplates the sql templates
     * @return the file
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static synchronized File exportGuideDataFile(ExportTaskInfo info, ExportETVTypeEnum etvFormat,
            Map<String, String> sqlTemplates) throws IOException {

        File tmpFile = File.createTempFile("exportEtvTempFile", ".xml");

        DataSource dataSource = ApplicationContextUtil.getBean("dataSource", DataSource.class);

        boolean exported = false;
        try {
            GuideDataExporter gde = GuideDataExporter.exportGuideData(etvFormat, tmpFile, dataSource, info, sqlTemplates);

            gde.execute();
            exported = true;
        } finally {
            if (!exported) {
                tmpFile.delete();
            }
        }

        return tmpFile;
    }

    /**
     * Gets the images tables.
     *
     * @param isExportImage the is export image
     * @return the images tables
     */
    private static String[] loadImagesTables(boolean isExportImage, ExportTableType exportType) {

        return (isExportImage ? ApplicationContextUtil.getStrArray(exportType.toString() + "Image") : null);
    }

    /**
     * Adds the extendions tables.
     *
     * @param providerId the provider id
     * @return the map
     */
    private static Map<String, String> addExtendionsTables(String providerId) {

        HashMap<String, String> sqlTemplates = new HashMap<String, String>();
        sqlTemplates
                .put("PROGRAM_AUDIO_COMP_TL",
                        "select distinct Type, Language, PROGRAM_ID from PROGRAM_AUDIO_COMP where provider_id "
                                + providerId + " order by Type,Language");

        sqlTemplates.put("PROGRAM_SUBTITLE_COMP_TL",
                "select distinct Type, Language, PROGRAM_ID from PROGRAM_SUBTITLE_COMP where provider_id " + providerId
                        + " order by Type,Language");
        return sqlTemplates;
    }

    public static OrderListValueMap<Object[]> loadScheduleByStartTimeData(Map<String, Object> paramModel)
            throws SQLException {

        String[] keys = new String[] { "STATION_ID", "PROGRAM_ID", "START_TIME" };

        EpgDbStoreFactory dbOperationFactory = ApplicationContextUtil.getBean("epgDbStoreFactory",
                EpgDbStoreFactory.class);

        EpgDbStore epgDbOperation = dbOperationFactory.create();

        Table tmpTable = epgDbOperation.getTable(SCHEDULE_START_TIME_TABLE_ID);

        return epgDbOperation.readMasterTable(tmpTable, keys, paramModel, new GeneralRowExtractor())
                .getDatas();

    }

    public OrderListValueMap<Object[]> loadScheduleByUpdatedDateData(Map<String, Object> paramModel)
            throws SQLException {

        String[] keys = new String[] { "STATION_ID", "PROGRAM_ID", "START_TIME" };

        EpgDbStoreFactory dbOperationFactory = ApplicationContextUtil.getBean("epgDbStoreFactory",
                EpgDbStoreFactory.class);

        EpgDbStore epgDbOperation = dbOperationFactory.create();

        Table tmpTable = epgDbOperation.getTable(SCHEDULE_UPDATED_DATE_TABLE_ID_DATA_INTEGRITY);

        return epgDbOperation.readMasterTable(tmpTable, keys, paramModel, new GeneralRowExtractor())
                .getDatas();

    }
}
