/*
 * Loads lineup rows, and lineup generics unless the isEtv18 flag is set, with a DataLoader built
 * on the lineup, headend and station id columns. load must run before the getters are called.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.GenericTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUPExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.export.worker.future.GEUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class LineupLoader {
    /**
     * Rows are ordered by lineup, then station, then headend, so rows of the same lineup sit
     * together in the loaded list.
     */
    private static final String SQL_LINEUP = "select * from exp_LINEUP order by LINEUP_ID,STATION_ID,HEADEND_ID";

    private static final String SQL_LINEUP_GENERIC = "select * from exp_lineup_generic";

    private final DataLoader dataLoader;

    private OrderListValueMap<RowTypeSGDLINEUP> lineups;

    private OrderListValueMap<GenericType> generics;

    /**
     * When this flag is true, the generic query is skipped, and the row extractor is also built
     * with the flag so it can read rows differently.
     */
    private final boolean isEtv18;

    /**
     * These three id columns are passed to the DataLoader and apply to both the generic load and
     * the lineup load.
     */
    private final String[] columns = {"lineup_id","headend_id","station_id"};

    /** The selects of the later export by table name (ExportExecutor); a table without one keeps its exp_ query. */
    private final Map<String, String> sqlTemplates;

    public LineupLoader(DataSource dataSource, boolean isEtv18, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
        this.isEtv18 = isEtv18;
    }

    public void load(){
        // With isEtv18 true, generics stays null, so getGenerics returns null even after load.
        if(!isEtv18)
            generics = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "LINEUP_GENERIC", SQL_LINEUP_GENERIC), new GenericTypeExtractor()).getDatas();
        lineups = dataLoader.load(GEUtil.sqlOf(sqlTemplates, "LINEUP", SQL_LINEUP), new RowTypeSGDLINEUPExtractor(isEtv18)).getDatas();

    }

    public OrderListValueMap<RowTypeSGDLINEUP> getLineups() {
        return lineups;
    }

    public OrderListValueMap<GenericType> getGenerics() {
        return generics;
    }
}
