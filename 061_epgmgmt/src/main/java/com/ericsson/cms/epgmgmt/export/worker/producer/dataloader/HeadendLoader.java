/*
 * Loads headend rows and headend generic rows with a DataLoader built on the headend_id column,
 * and keeps each result as an ordered multi-value map for a producer to read. load must run before
 * either getter is called; until then both getters return null.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.GenericTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADEND;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDHEADENDExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class HeadendLoader {
    /**
     * This is the default query, used only when no template exists under "HEADEND". Rows are
     * ordered by HEADEND_ID, so the map's list follows that order.
     */
    private static final String SQL_HEADEND = "select * from exp_HEADEND order by HEADEND_ID";

    private static final String SQL_HEADEND_GENERIC = "select * from exp_headend_generic order by Name";

    private OrderListValueMap<GenericType> generics;

    private OrderListValueMap<RowTypeSGDHEADEND> headends;

    private final DataLoader dataLoader;

    /**
     * This column list is passed to the DataLoader, and every load made through it uses the same
     * list.
     */
    private final String[] columns = {"headend_id"};

    /** The selects of the later export by table name (ExportExecutor); a table without one keeps its exp_ query. */
    private final Map<String, String> sqlTemplates;

    public HeadendLoader(DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
    }

    public void load(){
        // Generics load before headends. The two queries are independent, so their order does not
        // change the result.
        generics = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "HEADEND_GENERIC", SQL_HEADEND_GENERIC), new GenericTypeExtractor()).getDatas();
        headends = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "HEADEND", SQL_HEADEND), new RowTypeSGDHEADENDExtractor()).getDatas();
    }

    public OrderListValueMap<RowTypeSGDHEADEND> getHeadends() {
        return headends;
    }

    public OrderListValueMap<GenericType> getGenerics() {
        return generics;
    }
}
