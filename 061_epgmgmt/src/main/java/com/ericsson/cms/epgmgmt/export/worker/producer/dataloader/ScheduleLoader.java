/*
 * Loads schedule rows plus their generics, event identifiers and series attributes, each into an
 * ordered multi-value map. All four loads go through one DataLoader built on the PROGRAM_ID
 * column. load must run before the getters, which return null until then.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.EventIdType;
import com.ericsson.cms.epgmgmt.export.bo.EventIdTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.GenericTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULE;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSCHEDULEExtractor;
import com.ericsson.cms.epgmgmt.export.bo.SeriesAttributeType;
import com.ericsson.cms.epgmgmt.export.bo.SeriesAttributeTypeExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class ScheduleLoader {

    /**
     * Rows are ordered by station, then program, then start time, so entries of one station and
     * program follow in time order.
     */
    private static final String SQL_SCHEDULE = "select * from exp_SCHEDULE order by station_id, program_id, Start_time";

    /**
     * Event ids are ordered by Identifier_Type, and series attributes below by Attribute_Type,
     * which fixes their order within each schedule entry.
     */
    private static final String SQL_SCHEDULE_EVENT_ID = "select * from exp_SCHEDULE_EVENT_ID order by Identifier_Type";

    private static final String SQL_SCHEDULE_SERIES_ATTRIBUTE ="select * from exp_SCHEDULE_SERIES_ATTRIB order by Attribute_Type";

    private static final String SQL_SCHEDULE_GENERIC ="select * from exp_SCHEDULE_GENERIC order by Name";

    private final DataLoader dataLoader;
    /**
     * This single column list covers every schedule-related load, including schedules themselves,
     * since none of the loads passes its own columns.
     */
    private final String[] columns = { "PROGRAM_ID" };

    private OrderListValueMap<RowTypeSGDSCHEDULE> schedules;
    private OrderListValueMap<GenericType> generics;
    private OrderListValueMap<EventIdType> eventIds;
    private OrderListValueMap<SeriesAttributeType> seriesAttibute;


    /** The selects of the later export by table name (ExportExecutor); a table without one keeps its exp_ query. */
    private final Map<String, String> sqlTemplates;

    public ScheduleLoader(DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        dataLoader = new DataLoader(dataSource,columns, new ExceptionHandler());
    }

    public void load(){
        // Schedules load first, then generics, event ids and series attributes. Each query falls
        // back to its exp_ default when no template exists for its key.
        schedules = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "SCHEDULE", SQL_SCHEDULE), new RowTypeSGDSCHEDULEExtractor()).getDatas();
        generics = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "SCHEDULE_GENERIC", SQL_SCHEDULE_GENERIC), new GenericTypeExtractor()).getDatas();
        eventIds = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "SCHEDULE_EVENT_ID", SQL_SCHEDULE_EVENT_ID), new EventIdTypeExtractor()).getDatas();
        seriesAttibute = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "SCHEDULE_SERIES_ATTRIB", SQL_SCHEDULE_SERIES_ATTRIBUTE), new SeriesAttributeTypeExtractor()).getDatas();
    }

    public OrderListValueMap<GenericType> getGenerics() {
        return generics;
    }

    public OrderListValueMap<RowTypeSGDSCHEDULE> getSchedules() {
        return schedules;
    }

    public OrderListValueMap<EventIdType> getEventIds() {
        return eventIds;
    }

    public OrderListValueMap<SeriesAttributeType> getSeriesAttibute() {
        return seriesAttibute;
    }
}
