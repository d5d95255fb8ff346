/*
 * Builds the Elasticsearch JSON document for a title together with its distribution and tracking
 * site statuses, and rewrites only those status fields inside a source that is already indexed.
 * createTitle starts a fresh JSON builder and quick-search builder, writes the plain title fields
 * and site statuses, walks the asset tree to collect parsable metadata, and writes the quickSearch
 * string gathered during that walk last. The private steps share bld, quickSearchBuilder and
 * metadataFields as instance state, so one instance builds one title at a time; metadataFields is
 * created with the instance rather than per call. Both updateTitle overloads gather
 * UpdateFieldInfo entries keyed by field name and pass them to TitleUpdateUtil.updateSource,
 * returning null when that fails.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.QuickSearchStringBuilder;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.search.util.TitleUpdateUtil;
import com.ericsson.cms.search.util.UpdateFieldInfo;
import com.ericsson.cms.search.util.UpdateSiteStatusInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.TimeCodeType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 *
 * Helper class that builds index title JSON structure
 *
 */
public class ElasticSearchSiteTitleBuilder {
	
	private static Logger logger = Logger.getLogger(ElasticSearchSiteTitleBuilder.class);
	
	/**
	 * JSON output of the current createTitle call, replaced at its start and written to by every
	 * add helper.
	 */
	private XContentBuilder bld;

	/**
	 * Collects the title id and each parsable field value during createTitle; its combined string
	 * becomes the quickSearch field.
	 */
	private QuickSearchStringBuilder quickSearchBuilder;
		
	/**
	 * Holds key/value pairs collected during the asset walk until build writes them into bld in
	 * one step.
	 */
	private ESMetadataFields metadataFields = new ESMetadataFields();
	
	/**
	 * Creates Json object representing the title.
	 * @param title - title object that will be converted to json.
	 * @param statuses - distribution and tracking site statuses of the title. It can be null.
	 * @return Json object representing the title
	 * @throws Exception In case there is a problem with JSON structure, it will be thrown up.
	 */
	public XContentBuilder createTitle(
			Title title,
			SiteStatusCollection statuses) throws Exception {
		
		// Rejecting a null title here leaves the builders of any earlier call untouched.
		if(title == null) {
			throw new IllegalArgumentException("Title is null.");
		}
		
		// A new quick-search builder per call keeps values of earlier titles out of this title's
		// quickSearch.
		this.quickSearchBuilder = new QuickSearchStringBuilder();

		this.bld = XContentFactory.jsonBuilder();
		bld.prettyPrint();
		bld.startObject();
		
		// The order matters: addMetadataFields feeds quickSearchBuilder while walking assets, so
		// addQuickSearchField must come after it or quickSearch would hold only the title id.
		addNonMetadataFields(title, statuses);
		addMetadataFields(title);
		addQuickSearchField();
		
		// Closes the root object; the returned builder holds the complete document.
		bld.endObject();				
    	
		return this.bld;
	}
	
	/**
	 * A null statuses writes no site fields at all. The distribution site is written twice, once
	 * under fixed distribution* names and once under its per-site keys, so it can be searched both
	 * ways.
	 */
	private void addSiteInfo(SiteStatusCollection statuses) {
		if(statuses == null) {
			return;
		}
		
		SiteStatusCollection.DistributionSiteStatusEntry distStatus = statuses.getDistributionSiteStatus();
		if(distStatus != null) {
			ElasticSearchUtil.addField(bld, "distributionSiteId", distStatus.siteId);
			ElasticSearchUtil.addField(bld, "distributionStatus", distStatus.status);
			ElasticSearchUtil.addField(bld, "distributionStatusUpdatedTime", distStatus.statusUpdatedTime);
			ElasticSearchUtil.addField(bld, "distributionStatusDetail", distStatus.statusDetail);
			
			// Per-site keys come from the site id, so a distribution site and a tracking site with
			// the same id produce the same key.
			String key = ElasticSearchUtil.createSiteStatusKey(distStatus.siteId);
			ElasticSearchUtil.addField(bld, key, distStatus.status);
			
			String keyUpdateTime = ElasticSearchUtil.createSiteStatusUpdatedTimeKey(distStatus.siteId);
			ElasticSearchUtil.addField(bld, keyUpdateTime, distStatus.statusUpdatedTime);
		}
		
		// Tracking sites get only per-site status and time keys, with no fixed-name fields; a null
		// or empty list adds nothing.
		List<SiteStatusCollection.TrackingSiteStatusEntry> list = statuses.getTrackingSiteStatuses();
		if(list != null && !list.isEmpty()) {
			List<Integer> trackingSiteIds = new ArrayList<Integer>();
			
			for(SiteStatusCollection.TrackingSiteStatusEntry entry : list) {
				String key = ElasticSearchUtil.createSiteStatusKey(entry.siteId);
				ElasticSearchUtil.addField(bld, key, entry.status);
				
				String keyUpdateTime = ElasticSearchUtil.createSiteStatusUpdatedTimeKey(entry.siteId);
				ElasticSearchUtil.addField(bld, keyUpdateTime, entry.statusUpdatedTime);
				
				trackingSiteIds.add(entry.siteId);
			}
		}
	}
	
	/**
	 * Must run after processAsset has fed every parsable field into quickSearchBuilder.
	 */
	private void addQuickSearchField() throws Exception {			
		bld.field("quickSearch", quickSearchBuilder.getQuickSearchString());
	}
	
	/**
	 * The id is always written; every other plain field is written only when its getter returns
	 * non-null.
	 */
	private void addNonMetadataFields(Title title, SiteStatusCollection statuses) throws Exception {		
		ElasticSearchUtil.addField(bld, "id", title.getId());
		quickSearchBuilder.addTitleId(title.getId());
		
		if(title.getContentClassId() != null) {
			ElasticSearchUtil.addField(bld, "contentClassId", title.getContentClassId());
		}
		
		if(title.getPartnerId() != null) {
			ElasticSearchUtil.addField(bld, "partnerId", title.getPartnerId());
		}
		
		if(title.getStatus() != null) {
			// The status is stored as its toString text.
			ElasticSearchUtil.addField(bld, "status", title.getStatus().toString());
		}
		
		if(title.getOriginalId() != null) {
			ElasticSearchUtil.addField(bld, "originalId", title.getOriginalId());
		}
		
		if(title.getCreateDate() != null) {
			ElasticSearchUtil.addField(bld, "createDate", title.getCreateDate());
		}
		
		if(title.getLastModifiedTime() != null) {
			ElasticSearchUtil.addField(bld, "lastModifiedTime", title.getLastModifiedTime());
		}
		
		if(title.getRetirementDate() != null) {
			ElasticSearchUtil.addField(bld, "retirementDate", title.getRetirementDate());
		}							
		
		Asset rootAsset = title.getAsset();
		// referencedTitleIds is written only when the root asset is a Group and its list is
		// non-empty.
		if(rootAsset instanceof Group) {
			Group rootGroup = (Group)rootAsset;					
							
			if(rootGroup.getReferencedTitleIds() != null && !rootGroup.getReferencedTitleIds().isEmpty()) {
				ElasticSearchUtil.addArray(bld, "referencedTitleIds", rootGroup.getReferencedTitleIds());
			}
		}
		
		// Site statuses are written at the end of the plain fields, before any metadata.
		addSiteInfo(statuses);
	}
	
	private void addMetadataFields(Title title) throws Exception {
		if(title == null) {
			return;
		}
		
		Asset rootAsset = title.getAsset();
		if(rootAsset == null) {
			return;
		}				
		
		// A root asset with a null or empty field list writes a single "/PACKAGE": true flag and
		// its child assets are not walked; otherwise the whole tree is walked and the collected
		// pairs are written afterwards.
		if(rootAsset.getFields() == null || rootAsset.getFields().isEmpty()) {
			final String xpath = "/PACKAGE";
			ElasticSearchUtil.addField(bld, xpath, true);
		} else {
			processAsset(rootAsset);							
			// build runs only after the walk, so every collected pair is written together.
			this.metadataFields.build(bld);
		}		
	}
			
	/**
	 * Walks the asset tree depth-first through its relations. Fields that are not parsable are
	 * skipped here. getFields must not return null; a null getRelations has no children.
	 */
	private void processAsset(Asset asset) {
		if(asset == null) {
			return;
		}				
	
		String assetPath = asset.getPath();
		
		for(Field field : asset.getFields()) {									
			
			// The key joins the asset's path with the field's own xpath, so equal field xpaths
			// under different assets stay distinct.
			String key = ElasticSearchUtil.createElasticSearchKey(assetPath, field.getTtvXPath());				
			
			// Only parsable fields reach the metadata index and quickSearch; the rest are dropped.
			if(field.getParsable()) {
				processFieldForAdvancedSearch(key, field);				
				this.quickSearchBuilder.addField(field);
			} 
		}
		
		// Each child subtree is walked completely before the next relation, so fields are
		// collected in depth-first order.
		if(asset.getRelations() != null) {
			for(Relation r : asset.getRelations()) {								
				Asset childAsset = r.getTargetAsset();
				processAsset(childAsset);
			}
		}
	}			
		
	private void processFieldForAdvancedSearch(
			String key, 
			Field field) {
		
		// The typed value is stored under the key first; handleTimeCode may then add a companion
		// entry.
		Object typedValue = field.getTypedValue();		
		this.metadataFields.addField(key, typedValue);										
		handleTimeCode(key, typedValue);		
	}
	
	
	private void handleTimeCode(String key, Object typedValue) {
		// Any key containing "/TimeCode" must carry a TimeCodeType value, or the cast throws
		// ClassCastException.
		if(key.contains("/TimeCode")) {
			TimeCodeType timecode = (TimeCodeType)typedValue;	
			// The float form goes under the same key with "Float" appended, e.g.
			// "/PACKAGE/TITLE/TimeCode" also yields "/PACKAGE/TITLE/TimeCodeFloat".
			this.metadataFields.addField(key + "Float", timecode.getFloatValue());
		}
	}	
	
	 /**
     * Updates the status and status updated time of one distribution or tracking site.
     * For a distribution site the distribution status, statusUpdatedTime and statusDetail are updated as well.
     * @param oldSource - title source from Elasticsearch
     * @param siteInfo - site whose status is updated
     * @return updated title source, or null if it could not be updated
     */
    public String updateTitle(String oldSource, UpdateSiteStatusInfo siteInfo) {
    	// A missing site type leaves the source unchanged and is reported as null.
    	if(siteInfo.siteType == null) {
    		logger.error("Site type is null");
    		return null;
    	}
    	    	
    	//distribution site
    	if(siteInfo.siteType == UpdateSiteStatusInfo.SiteType.DISTRIBUTION) {
    		// The TreeMap keys entries by field key, so a later put with the same key replaces the
    		// earlier one.
    		Map<String, UpdateFieldInfo> newFields = new TreeMap<String, UpdateFieldInfo>();
            UpdateFieldInfo field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusKey(siteInfo.siteId), siteInfo.status, true);
            newFields.put(field.key, field);
            // processDate converts the update time, and its result is cast to String for storage.
            field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteInfo.siteId), (String) ElasticSearchUtil.processDate(siteInfo.statusUpdatedTime), true);
            newFields.put(field.key, field);            
            field = new UpdateFieldInfo("distributionStatus", siteInfo.status, true);
            newFields.put(field.key, field);
            field = new UpdateFieldInfo("distributionStatusUpdatedTime", (String) ElasticSearchUtil.processDate(siteInfo.statusUpdatedTime), true);
            newFields.put(field.key, field);
            // String concatenation turns a null statusDetail into the text "null".
            field = new UpdateFieldInfo("distributionStatusDetail", "" + siteInfo.statusDetail, false);
            newFields.put(field.key, field);
            
            // Any exception from updateSource is logged and returned as null, so callers cannot
            // tell it apart from an unsupported site type.
            try {
                return TitleUpdateUtil.updateSource(oldSource, newFields);
            } catch (Exception ex) {
                logger.error("Could not update title source", ex);
                return null;
            }    	        	        
    	}
    	    	
    	//tracking site
    	if(siteInfo.siteType == UpdateSiteStatusInfo.SiteType.TRACKING) {
    		// For a tracking site only its two per-site keys change; the fixed distribution*
    		// fields keep their stored values.
    		Map<String, UpdateFieldInfo> newFields = new TreeMap<String, UpdateFieldInfo>();
	    	UpdateFieldInfo field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusKey(siteInfo.siteId), siteInfo.status, true);
	        newFields.put(field.key, field);        
	        field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(siteInfo.siteId), (String) ElasticSearchUtil.processDate(siteInfo.statusUpdatedTime), true);
	        newFields.put(field.key, field);
	        
	        try {
	            return TitleUpdateUtil.updateSource(oldSource, newFields);
	        } catch (Exception ex) {
	            logger.error("Could not update title source", ex);
	            return null;
	        }    	        
    	}
    	
    	// Reached for any site type other than DISTRIBUTION or TRACKING.
    	logger.error("Unsupported site type: " + siteInfo.siteType);
    	return null;    	           
    }
        
    /**
     * Method update only distribution and tracking status, not other fields
    * @param oldSource - title source from Elasticsearch
    * @param statuses - distribution and tracking site statuses
    * @return updated title source, or null if it could not be updated
    */
    public String updateTitle(String oldSource, SiteStatusCollection statuses) {    
		Map<String, UpdateFieldInfo> newFields = new TreeMap<String, UpdateFieldInfo>();
    	
		// Unlike createTitle, this overload needs non-null statuses, a non-null distribution entry
		// and a non-null tracking list, or it throws NullPointerException.
		SiteStatusCollection.DistributionSiteStatusEntry distStatus = statuses.getDistributionSiteStatus(); 
    	
    	UpdateFieldInfo field = new UpdateFieldInfo("distributionStatus", distStatus.status, true);
        newFields.put(field.key, field);
        field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusKey(distStatus.siteId), distStatus.status, true);
        newFields.put(field.key, field);
        field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(distStatus.siteId), (String) ElasticSearchUtil.processDate(distStatus.statusUpdatedTime), true);
        newFields.put(field.key, field);
        
        field = new UpdateFieldInfo("distributionStatusUpdatedTime", (String) ElasticSearchUtil.processDate(distStatus.statusUpdatedTime), true);
        newFields.put(field.key, field);
        field = new UpdateFieldInfo("distributionStatusDetail", "" + distStatus.statusDetail , false);
        newFields.put(field.key, field);
        
        // A tracking site whose id equals the distribution site's id overwrites that site's
        // per-site entries: with both ids equal to 5, the tracking status is put later and wins.
        for(SiteStatusCollection.TrackingSiteStatusEntry site : statuses.getTrackingSiteStatuses()) {
        	field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusKey(site.siteId), site.status, true);
            newFields.put(field.key, field);
            field = new UpdateFieldInfo(ElasticSearchUtil.createSiteStatusUpdatedTimeKey(site.siteId), (String) ElasticSearchUtil.processDate(site.statusUpdatedTime), true);
            newFields.put(field.key, field);        	
        }                    
        
        // All distribution and tracking changes go to updateSource in one call.
        try {
            return TitleUpdateUtil.updateSource(oldSource, newFields);
        } catch (Exception ex) {
            logger.error("Could not update title source", ex);
            return null;
        }
    }    
}
