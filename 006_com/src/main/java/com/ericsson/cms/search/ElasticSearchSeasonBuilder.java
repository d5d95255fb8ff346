package com.ericsson.cms.search;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.QuickSearchStringBuilder;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * The document of a season of a series title in the season index: the season asset's id, its
 * series title's id and document id (the series id the season search filters by and answers), partner, status and times, the season's parsable fields by key (below
 * SERIES/SEASON) and its quick-search text.
 */
public class ElasticSearchSeasonBuilder {

    public XContentBuilder createSeason(Title title, Asset season) throws Exception {
        if (title == null || season == null) {
            throw new IllegalArgumentException("Title or season is null.");
        }
        XContentBuilder bld = XContentFactory.jsonBuilder();
        bld.startObject();
        ElasticSearchUtil.addField(bld, "id", season.getId());
        ElasticSearchUtil.addField(bld, "seriesTitleId", title.getId());
        ElasticSearchUtil.addField(bld, "seriesDocumentId", title.getDocumentId());
        ElasticSearchUtil.addField(bld, "partnerId", title.getPartnerId());
        if (title.getStatus() != null) {
            ElasticSearchUtil.addField(bld, "status", title.getStatus().toString());
        }
        ElasticSearchUtil.addField(bld, "createDate", title.getCreateDate());
        ElasticSearchUtil.addField(bld, "lastModifiedTime", title.getLastModifiedTime());
        ElasticSearchUtil.addField(bld, "/" + season.getPath() + "/assetId", season.getId());

        QuickSearchStringBuilder quickSearch = new QuickSearchStringBuilder();
        quickSearch.addTitleId(title.getId());
        ESMetadataFields fields = new ESMetadataFields();
        for (Field field : season.getFields()) {
            if (field.getParsable()) {
                Object value = field.getTypedValue() != null ? field.getTypedValue() : field.getValue();
                fields.addField(ElasticSearchUtil.createElasticSearchKey(season.getPath(), field.getTtvXPath()), value);
                quickSearch.addField(field);
            }
        }
        fields.build(bld);
        bld.field("quickSearch", quickSearch.getQuickSearchString());
        bld.endObject();
        return bld;
    }
}
