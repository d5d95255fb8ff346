/*
 * Runs ten SQL queries, one per template key, through one shared DataLoader and keeps each result
 * as an OrderListValueMap: series and season rows, plus image, generic, translation and cast data
 * for each. load() must run before any getter, because every result field stays null until then.
 * Each call to load() reassigns all ten fields, so a later call replaces the earlier results.
 * Callers then read the maps through the getters.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLEType;
import com.ericsson.cms.epgmgmt.export.bo.CASTNAMEROLETypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.GenericType;
import com.ericsson.cms.epgmgmt.export.bo.GenericTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.ImageTypeExtractor;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSeriesSeason;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDSeriesSeasonExtractor;
import com.ericsson.cms.epgmgmt.export.bo.SeriesSeasonTranslationType;
import com.ericsson.cms.epgmgmt.export.bo.SeriesSeasonTranslationTypeExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

/**
 * Load series and season.
 * series, season
 * series image, season image
 * series generic, season generic
 * series cast, season cast
 * series translation, season translation
 */
public class SeriesSeasonLoader {

    /**
     * Series and season fields come in pairs: both members of a pair are filled by the same
     * extractor type, from templates whose keys differ only in the SERIES or SEASON prefix.
     */
    private OrderListValueMap<RowTypeSGDSeriesSeason> series;
    private OrderListValueMap<RowTypeSGDSeriesSeason> season;
    private OrderListValueMap<String> seriesImage;
    private OrderListValueMap<String> seasonImage;
    private OrderListValueMap<GenericType> seriesGeneric;
    private OrderListValueMap<GenericType> seasonGeneric;
    private OrderListValueMap<SeriesSeasonTranslationType> seriesTranslation;
    private OrderListValueMap<SeriesSeasonTranslationType> seasonTranslation;
    private OrderListValueMap<CASTNAMEROLEType> seriesCast;
    private OrderListValueMap<CASTNAMEROLEType> seasonCast;

    /**
     * Holds SQL text by key; load() reads the ten keys SERIES, SEASON and the SERIES_/SEASON_
     * variants of IMAGE, GENERIC, TRANSLATION and CAST.
     */
    private final Map<String, String> sqlTemplates;
    private final DataLoader dataLoader;

    /**
     * Every query in load() shares this single column name, ID, because it is given once to the
     * shared DataLoader.
     */
    private static final String[] columns = { "ID" };

    /**
     * Only stores the template map and builds the loader; no query runs until load() is called.
     */
    public SeriesSeasonLoader(DataSource dataSource, Map<String, String> sqlTemplates) {
        dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
        this.sqlTemplates = sqlTemplates;
    }

    /**
     * Runs the queries one after another on the calling thread. A key missing from sqlTemplates
     * gives null from Map.get, and that null is passed to the loader unchanged.
     */
    public void load() {

        // Each query gets a new extractor instance, so no extractor state carries over between
        // queries.
        series = dataLoader.load(sqlTemplates.get("SERIES"), new RowTypeSGDSeriesSeasonExtractor()).getDatas();

        season = dataLoader.load(sqlTemplates.get("SEASON"), new RowTypeSGDSeriesSeasonExtractor()).getDatas();

        seriesImage = dataLoader.load(sqlTemplates.get("SERIES_IMAGE"), new ImageTypeExtractor()).getDatas();
        seasonImage = dataLoader.load(sqlTemplates.get("SEASON_IMAGE"), new ImageTypeExtractor()).getDatas();

        seriesGeneric = dataLoader.load(sqlTemplates.get("SERIES_GENERIC"), new GenericTypeExtractor()).getDatas();
        seasonGeneric = dataLoader.load(sqlTemplates.get("SEASON_GENERIC"), new GenericTypeExtractor()).getDatas();

        seriesTranslation = dataLoader.load(sqlTemplates.get("SERIES_TRANSLATION"),
                new SeriesSeasonTranslationTypeExtractor()).getDatas();

        seasonTranslation = dataLoader.load(sqlTemplates.get("SEASON_TRANSLATION"),
                new SeriesSeasonTranslationTypeExtractor()).getDatas();

        seriesCast = dataLoader.load(sqlTemplates.get("SERIES_CAST"), new CASTNAMEROLETypeExtractor()).getDatas();
        seasonCast = dataLoader.load(sqlTemplates.get("SEASON_CAST"), new CASTNAMEROLETypeExtractor()).getDatas();
    }

    public OrderListValueMap<RowTypeSGDSeriesSeason> getSeries() {
        return series;
    }

    public OrderListValueMap<RowTypeSGDSeriesSeason> getSeason() {
        return season;
    }

    /**
     * Counts only main series and season rows, not images, generics, translations or cast. It
     * dereferences both maps, so it fails with a NullPointerException if load() has not run.
     */
    public long getTotalDataNumber() {
        return series.size() + season.size();
    }

    /**
     * Like every getter here, this returns the map that load() stored, without copying it, or null
     * before load().
     */
    public OrderListValueMap<String> getSeriesImage() {
        return seriesImage;
    }

    public OrderListValueMap<String> getSeasonImage() {
        return seasonImage;
    }

    public OrderListValueMap<GenericType> getSeriesGeneric() {
        return seriesGeneric;
    }

    public OrderListValueMap<GenericType> getSeasonGeneric() {
        return seasonGeneric;
    }

    public OrderListValueMap<SeriesSeasonTranslationType> getSeriesTranslation() {
        return seriesTranslation;
    }

    public OrderListValueMap<SeriesSeasonTranslationType> getSeasonTranslation() {
        return seasonTranslation;
    }

    public OrderListValueMap<CASTNAMEROLEType> getSeriesCast() {
        return seriesCast;
    }

    public OrderListValueMap<CASTNAMEROLEType> getSeasonCast() {
        return seasonCast;
    }
}
