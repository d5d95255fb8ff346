/*
 * Loads lineup rows and queues them on the lineup queue. Each row's generic entries are added
 * unless isETV18 held for the format. The stream always ends with a marker row whose row id is -1.
 * Loading runs inside the try block, and the result flag is set only after every row has been
 * queued.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer;

import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDLINEUP;
import com.ericsson.cms.epgmgmt.export.worker.future.ProducerExportResult;
import com.ericsson.cms.epgmgmt.export.worker.producer.dataloader.LineupLoader;
import com.ericsson.cms.epgmgmt.utility.misc.CombinedKeyUtil;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.sql.DataSource;

public class LineupProducer implements Callable<ProducerExportResult> {
    private final BlockingQueue<RowTypeSGDLINEUP> lineupQueue;

    /**
     * When true, fillExtra is skipped, so loaded generics are never attached to rows.
     */
    private final boolean isEtv18;

    private final LineupLoader lineupLoader;

    private final ProducerExportResult geProducer = new ProducerExportResult("lineup", false);

    private OrderListValueMap<RowTypeSGDLINEUP> lineups;

    private OrderListValueMap<GenericType> generics;

    public LineupProducer(final BlockingQueue<RowTypeSGDLINEUP> lineupQueue, final boolean isEtv18,
        final DataSource dataSource, final long publisherId, final Map<String, String> sqlTemplates) {
        this.lineupQueue = lineupQueue;
        this.isEtv18 = isEtv18;
        // The loader receives the same flag, so what it loads may differ by format.
        lineupLoader = new LineupLoader(dataSource, isEtv18, sqlTemplates);
        geProducer.setPublisherId(publisherId);
    }

    private void load() {
        lineupLoader.load();
        lineups = lineupLoader.getLineups();
        generics = lineupLoader.getGenerics();
    }

    @Override
    public ProducerExportResult call() {
        try {
            load();
            fillLineup();
            geProducer.setResult(true);
            geProducer.logResult(lineups.size());
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        } finally {
            putLastRecord();
        }
        return geProducer;
    }

    private void fillLineup() throws InterruptedException {
        for (RowTypeSGDLINEUP lineup : lineups.getList()) {
            if (!isEtv18) {
                fillExtra(lineup);
            }
            lineupQueue.put(lineup);
        }
    }

    private void fillExtra(RowTypeSGDLINEUP lineup) {
        // The key joins row id, headend id and station number in that order, so a generic matches
        // only when all three agree. For example, row 5 of headend H on station 7 uses the
        // combined key of ("5", "H", "7").
        String lineupId = lineup.getCLROWID().toString();
        String headendId = lineup.getCLHEADENDID();
        String stationId = lineup.getCLSTATIONNUM();
        String key = CombinedKeyUtil.getCombinedKey(lineupId, headendId, stationId);
        generics.drainTo(key, lineup.getCLGENERIC());
    }
    
    private void putLastRecord() {
        RowTypeSGDLINEUP rowLineup = new RowTypeSGDLINEUP();
        // CLROWID is a BigDecimal, so the marker is told apart by the numeric id -1 rather than by
        // a string.
        rowLineup.setCLROWID(BigDecimal.valueOf(-1));
        try {
            lineupQueue.put(rowLineup);
        } catch (InterruptedException ex) {
            geProducer.handleException(ex);
        }
    }
}
