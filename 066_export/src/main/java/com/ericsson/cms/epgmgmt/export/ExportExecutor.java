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

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The ExportExecutor: this class is used to export program data to an ETV file.
 */
public class ExportExecutor {
    /**
     * The table id of S_P_TO_E_SCHEDULE table.
     */
    private static final String SCHEDULE_START_TIME_TABLE_ID = "S_P_TO_E_SCHEDULE";

    /**
     * The table id of LOAD_SCHEDULE_BY_UPDATE_DATE table.
     */
    private static final String SCHEDULE_UPDATED_DATE_TABLE_ID_DATA_INTEGRITY = "LOAD_SCHEDULE_BY_UPDATE_DATE";

    /**
     * Constructs ExportExecutor. There isn't any implementation in this method except for private modifier.
     */
    private ExportExecutor() {
    }

    /**
     * This method is used to get ETV file's whose update duration is in task's extent.
     * @param exportTaskInfo: ExportTaskInfo, this value is given.
     * @param exportETVTypeEnum: ExportETVTypeEnum, this value is given.
     * @param paramModel: Map<String, Object>, this value is given.
     * @return File: the file created in this method.
     * @throws IOException IOException
     */
    public static synchronized File exportToEtvFileByUpdateDate(final ExportTaskInfo exportTaskInfo,
            final ExportETVTypeEnum exportETVTypeEnum, final Map<String, Object> paramModel) throws IOException {
        final String[] proTableArray =
                ApplicationContextUtil.getStrArray(ExportTableType.EXPORT_BY_UPDDATED_TIME_TABLES.toString());
        return exportToEtvFile(exportTaskInfo, exportETVTypeEnum, paramModel, proTableArray,
                ExportTableType.EXPORT_BY_UPDDATED_TIME_TABLES);
    }

    /**
     * This method is used to get ETV file's whose schedule start time is in task's extent.
     * @param exportTaskInfo: ExportTaskInfo, this value is given.
     * @param exportETVTypeEnum: ExportETVTypeEnum, this value is given.
     * @param paramModel: Map<String, Object>, this value is given.
     * @return File: the file created in this method.
     * @throws IOException IOException
     */
    public static synchronized File exportToEtvFileByStartTime(final ExportTaskInfo exportTaskInfo,
            final ExportETVTypeEnum exportETVTypeEnum, final Map<String, Object> paramModel) throws IOException {
        final String[] proTableArray =
                ApplicationContextUtil.getStrArray(ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES.toString());
        return exportToEtvFile(exportTaskInfo, exportETVTypeEnum, paramModel, proTableArray,
                ExportTableType.EXPORT_BY_SCHEDULE_TIME_TABLES);
    }

    /**
     * This method is used to get ETV file.
     * @param exportTaskInfo: ExportTaskInfo, this value is given.
     * @param exportETVTypeEnum: ExportETVTypeEnum, this value is given.
     * @param paramModel: Map<String, Object>, this value is given.
     * @param proTableArray String[]
     * @param value ExportTableType
     * @return File: the file created in this method.
     * @throws IOException IOException
     */
    public static synchronized File exportToEtvFile(final ExportTaskInfo exportTaskInfo,
            final ExportETVTypeEnum exportETVTypeEnum, final Map<String, Object> paramModel,
            final String[] proTableArray, final ExportTableType value) throws IOException {
        final String[] imagesTableArray = loadImagesTables(GuideDataExporter.isOutputGraphicInfo(exportTaskInfo), value);
        final HashMap<String, String> sqlTemplates = new HashMap<String, String>();
        for (final String exportTable : proTableArray) {
            final Table table = (Table) ApplicationContextUtil.getBean(exportTable);
            table.setModel(paramModel);
            sqlTemplates.put(table.getTableName(), table.getSelectSql());

        }

        if (imagesTableArray != null) {
            for (final String exportTable : imagesTableArray) {
                final Table table = (Table) ApplicationContextUtil.getBean(exportTable);
                table.setModel(paramModel);
                sqlTemplates.put(table.getTableName(), table.getSelectSql());

            }
        }

        sqlTemplates.putAll(addExtendionsTables(paramModel.get("provider_id").toString()));

        final File tmpFile = File.createTempFile("exportEtvTempFile", ".xml");
        final DataSource dataSource = ApplicationContextUtil.getBean("dataSource", DataSource.class);
        boolean exported = false;
        try {
            final GuideDataExporter gde =
                    GuideDataExporter.exportGuideData(exportETVTypeEnum, tmpFile, dataSource, exportTaskInfo, sqlTemplates);
            gde.execute();
            exported = true;
        } finally {
            if (!exported) {
                tmpFile.delete();
            }
        }
        return tmpFile;
    }

    private static String[] loadImagesTables(final boolean isSupportImage, final ExportTableType value) {
        return isSupportImage ? ApplicationContextUtil.getStrArray(value.toString() + "Image") : null;
    }

    /**
     * @param providerId String
     * @return Map<String, String>
     */
    private static Map<String, String> addExtendionsTables(final String providerId) {
        final HashMap<String, String> sqlTemplates = new HashMap<String, String>();
        sqlTemplates.put("PROGRAM_AUDIO_COMP_TL",
                "select distinct Type, Language, PROGRAM_ID from PROGRAM_AUDIO_COMP where provider_id " + providerId
                        + " order by Type,Language");
        sqlTemplates.put("PROGRAM_SUBTITLE_COMP_TL",
                "select distinct Type, Language, PROGRAM_ID from PROGRAM_SUBTITLE_COMP where provider_id " + providerId
                        + " order by Type,Language");
        return sqlTemplates;
    }

    /**
     * Queries the schedule master table by start time and returns its data.
     * @param model Map<String, Object>
     * @return OrderListValueMap<Object[]>
     * @throws SQLException SQLException
     */
    public static OrderListValueMap<Object[]> loadScheduleByStartTimeData(final Map<String, Object> model)
            throws SQLException {
        final String[] keys = {
            "STATION_ID", "PROGRAM_ID", "START_TIME"
        };
        final EpgDbStoreFactory dbOperationFactory = ApplicationContextUtil.getBean("epgDbStoreFactory",
                EpgDbStoreFactory.class);
        final EpgDbStore epgDbOperation = dbOperationFactory.create();
        final Table tmpTable = epgDbOperation.getTable(SCHEDULE_START_TIME_TABLE_ID);
        return epgDbOperation.readMasterTable(tmpTable, keys, model, new GeneralRowExtractor()).getDatas();
    }

    /**
     * Queries the schedule master table by updated date and returns its data.
     * @param model Map<String, Object>
     * @return OrderListValueMap<Object[]>
     * @throws SQLException SQLException
     */
    public OrderListValueMap<Object[]> loadScheduleByUpdatedDateData(final Map<String, Object> model)
            throws SQLException {
        final String[] keys = {
            "STATION_ID", "PROGRAM_ID", "START_TIME"
        };
        final EpgDbStoreFactory dbOperationFactory = ApplicationContextUtil.getBean("epgDbStoreFactory",
                EpgDbStoreFactory.class);
        final EpgDbStore epgDbOperation = dbOperationFactory.create();
        final Table tmpTable = epgDbOperation.getTable(SCHEDULE_UPDATED_DATE_TABLE_ID_DATA_INTEGRITY);
        return epgDbOperation.readMasterTable(tmpTable, keys, model, new GeneralRowExtractor()).getDatas();
    }
}
