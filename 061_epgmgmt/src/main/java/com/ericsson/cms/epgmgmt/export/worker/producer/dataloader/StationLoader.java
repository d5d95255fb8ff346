/*
 * Loads station rows, and station generics when support for them is switched on, through a
 * DataLoader built on the station_id column. StationProducer calls load and then reads both maps.
 * load must run before the getters, or both return null.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.GenericTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATION;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSTATIONExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class StationLoader {
    /**
     * Rows are ordered by station_id, and StationProducer queues stations in this order.
     */
    private static final String SQL_STATION = "select * from exp_station order by station_id";

    private static final String SQL_STATION_GENERIC = "select * from exp_station_generic order by Name";

    private final String[] columns = {"station_id"};

    private final DataLoader dataLoader;

    /**
     * The explicit null stays in place when generics are not supported. StationProducer reads this
     * map only when the same flag is true.
     */
    private OrderListValueMap<GenericType> generics = null;
    private OrderListValueMap<RowTypeSGDSTATION> station;

    private final boolean isStationGenericSupported;

    /** The selects of the later export by table name (ExportExecutor); a table without one keeps its exp_ query. */
    private final Map<String, String> sqlTemplates;

    public StationLoader(DataSource dataSource, boolean isStationGenericSupported, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
        this.isStationGenericSupported = isStationGenericSupported;
    }

    public void load(){
        // The generic query runs before the station query and only when the flag is true; the
        // station query always runs.
        if(isStationGenericSupported)
            generics = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "STATION_GENERIC", SQL_STATION_GENERIC), new GenericTypeExtractor()).getDatas();
        station = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "STATION", SQL_STATION), new RowTypeSGDSTATIONExtractor()).getDatas();
    }

    public OrderListValueMap<RowTypeSGDSTATION> getStations() {
        return station;
    }

    public OrderListValueMap<GenericType> getGenerics() {
        return generics;
    }

}
