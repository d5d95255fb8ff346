/*
 * Builds the Elasticsearch JSON document for a title, adding distribution and series fields only
 * for MASTER titles, plus arrays of unparsable field keys, assets lacking an original file, and
 * content file mappings. createTitle first records required assets that have no original File with
 * a URL, then writes the plain fields and walks the asset tree recursively. During the walk it
 * fills instance collections with metadata values, duration seconds, time codes, non-empty path
 * flags and content mappings, then writes those collections and the quickSearch string. Only bld
 * and missingFilesMap are replaced per call; the other collections are created with the instance.
 * updateTitle rewrites just distributionStatus in a stored source.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.search.util.QuickSearchStringBuilder;
import com.ericsson.cms.search.util.TitleUpdateUtil;
import com.ericsson.cms.search.util.UpdateFieldInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.model.TimeCodeType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.elasticsearch.common.xcontent.XContentBuilder;
import org.elasticsearch.common.xcontent.XContentFactory;

/**
 *
 * Helper class that builds index title JSON structure
 *
 */
public class ElasticSearchTitleBuilder {
	
	private static Logger logger = Logger.getLogger(ElasticSearchTitleBuilder.class);
	
	private XContentBuilder bld;
	/**
	 * Keys have the form "path(fileName)" and are written as the missingContent array; createTitle
	 * stores null as every value.
	 */
	private Map<String, Boolean> missingFilesMap;
	
	/**
	 * Keys of fields whose getParsable is false, written as the "unparsable" array.
	 */
	private List<String> unparsableFields = new ArrayList<String>();
	
	/**
	 * Entries of the form "fileName;assetId", written as the "contentMapping" array.
	 */
	private List<String> contentMapping = new ArrayList<String>();
	
	private QuickSearchStringBuilder quickSearchBuilder = new QuickSearchStringBuilder();
	
	/**
	 * Path prefixes already written as true, so each prefix is emitted at most once per instance.
	 */
	private Set<String> notEmptyXpaths = new HashSet<String>();
	
	private ESMetadataFields metadataFields = new ESMetadataFields();	
	
	/**
	 * Creates Json object representing the title.
	 * @param titleType - index type of the title; master specific fields are added only for MASTER
	 * @param title - title object that will be converted to json.
	 * @param requiresFileAssets - list of asset paths for which we want to store status of file. It can be null.
	 * @return Json object representing the title
	 * @throws Exception In case there is a problem with JSON structure, it will be thrown up.
	 */
	public XContentBuilder createTitle(
			ElasticSearchIndexType titleType,
			Title title,
			List<String> requiresFileAssets) throws Exception {
		
		if(title == null) {
			throw new IllegalArgumentException("Title is null.");
		}
		
		this.missingFilesMap = new HashMap<String, Boolean>();
		
		//determine what assets are missing asset file
		for(Asset asset : title.getAllAssets(false)) {			
			// An asset counts only when a required list is given, it lacks an original file, and
			// its path is on that list.
			if(requiresFileAssets != null && isMissingOriginalFile(asset) && requiresFileAssets.contains(asset.getPath())) {
				this.missingFilesMap.put(getMissingContent(asset), null);
			}			
		}
		
		this.bld = XContentFactory.jsonBuilder();
		bld.prettyPrint();
		bld.startObject();
		
		// Metadata must be walked first because it fills unparsableFields, contentMapping and
		// quickSearchBuilder, which the following steps write out.
		addNonMetadataFields(titleType, title);
		addMetadataFields(title);
		addUnparsableField();
		addMissingContentField();
		addContentMapping();
		addQuickSearchField();
		
		bld.endObject();				
    	
		return this.bld;
	}
	
	/**
	 * With path "PACKAGE/TITLE" and no content file name this returns "PACKAGE/TITLE()".
	 */
	private String getMissingContent(Asset asset) {
		String assetPath = asset.getPath();
		String missingFile = asset.getContentFileName() != null ? asset.getContentFileName() : "";			
		logger.debug("Saving missing asset file to ElasticSearch: " + assetPath + "(" + missingFile + ")");
		return assetPath + "(" + missingFile + ")";
	}
	
	private void addQuickSearchField() throws Exception {			
		bld.field("quickSearch", this.quickSearchBuilder.getQuickSearchString());
	}
	
	private void addUnparsableField() throws Exception {
		if(unparsableFields == null || unparsableFields.isEmpty()) {
			return;
		}
		
		bld.startArray("unparsable");
        for(String unParse : unparsableFields) {
			bld.value(unParse);
        }
		
        bld.endArray();
	}
	
	private void addMissingContentField() throws Exception {
		if(this.missingFilesMap == null || this.missingFilesMap.isEmpty()) {
			return;
		} 
		
		List<String> missingXpaths = new ArrayList<String>();
		// Only the keys are written; the Boolean values have no effect on the output.
		for(Map.Entry<String, Boolean> missingFile : this.missingFilesMap.entrySet()) {
			missingXpaths.add(missingFile.getKey());
		}
		
		if(missingXpaths.isEmpty()) {
			return;
		}
		
        bld.startArray("missingContent");
		for(String path : missingXpaths) {
			bld.value(path);
		}
		
        bld.endArray();
	}
	
	private void addContentMapping() throws Exception {
		if(this.contentMapping == null || this.contentMapping.isEmpty()) {
			return;
		}
				
		bld.startArray("contentMapping");
		for(String value : this.contentMapping) {			
			bld.value(value);
		}
        bld.endArray();		
	}
	
	private void addNonMetadataFields(ElasticSearchIndexType titleType, Title title) throws Exception {		
		ElasticSearchUtil.addField(bld, "id", title.getId());
		this.quickSearchBuilder.addTitleId(title.getId());
		
		if(title.getContentClassId() != null) {
			ElasticSearchUtil.addField(bld, "contentClassId", title.getContentClassId());
		}
		
		if(title.getPartnerId() != null) {
			ElasticSearchUtil.addField(bld, "partnerId", title.getPartnerId());
		}
		
		if(title.getDocumentId() != null) {
			ElasticSearchUtil.addField(bld, "documentId", title.getDocumentId());
		}
		
		if(title.getStatus() != null) {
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
		
		if(title.getProcessingStatus() != null) {
			ElasticSearchUtil.addField(bld, "processingStatus", title.getProcessingStatus().toString());
		}									
		
		// Distribution and series fields are added only for MASTER; other index types get just the
		// common fields.
		if(titleType == ElasticSearchIndexType.MASTER) {
			if(title.getDistributionStatus() != null) {
				ElasticSearchUtil.addField(bld, "distributionStatus", title.getDistributionStatus());
			}
			
			if(title.getDistributionDate() != null) {
				ElasticSearchUtil.addField(bld, "distributionDate", title.getDistributionDate());
			}
			
			Asset rootAsset = title.getAsset();
			if(rootAsset instanceof Group) {
				Group rootGroup = (Group)rootAsset;
				
				if(rootGroup.getSeriesDocumentId() != null) {
					ElasticSearchUtil.addField(bld, "seriesDocumentId", rootGroup.getSeriesDocumentId());
				}
				
				if(rootGroup.getSeasonAssetId() != null) {
					ElasticSearchUtil.addField(bld, "seasonAssetId", rootGroup.getSeasonAssetId());
				}
				
				if(rootGroup.getReferencedTitleIds() != null && !rootGroup.getReferencedTitleIds().isEmpty()) {
					ElasticSearchUtil.addArray(bld, "referencedTitleIds", rootGroup.getReferencedTitleIds());
				}
			}
		}
	}
	
	private void addMetadataFields(Title title) throws Exception {
		if(title == null) {
			return;
		}
		
		Asset rootAsset = title.getAsset();
		// Unlike an empty root, a null root asset walks nothing, and build still writes whatever
		// has been collected.
		processAsset(rootAsset);							
		this.metadataFields.build(bld);
	}
		
	/**
	 * Only direct relations are checked: the asset has a file when one target is a File marked
	 * original with a non-blank URL. A null relation list counts as missing, and a null asset does
	 * not.
	 */
	private boolean isMissingOriginalFile(Asset asset) {
		if(asset == null) {
			return false;
		}
		
		if(asset.getRelations() != null) {
			for(Relation r : asset.getRelations()) {								
				Asset childAsset = r.getTargetAsset();
				if(childAsset instanceof File) {
					File fileAsset = (File)childAsset;
					if(fileAsset.isOriginal() && 
						fileAsset.getURL() != null &&
						fileAsset.getURL().trim().length() > 0) {
						return false;
					}
				}
			}
		} 
		
		//asset does not have any relation to a File that is marked as original and has non-empty URL
		return true;
	}
	
	private void processAsset(Asset asset) {
		if(asset == null) {
			return;
		}				
	
		String assetPath = asset.getPath();
		
		// The match ignores case but the key keeps the path's own case, e.g. "Series/Season" gives
		// "/Series/Season/assetId".
		if("SERIES/SEASON".equalsIgnoreCase(assetPath)) {
			ElasticSearchUtil.addField(bld, "/" + assetPath + "/assetId", asset.getId());
		}
		
		if(this.missingFilesMap.containsKey(assetPath)) {
			Boolean value = this.missingFilesMap.get(assetPath);					
			// The entry is recomputed only while it is still unset or false; once true it stays
			// true.
			if(value == null || !value) {					
				this.missingFilesMap.put(assetPath, isMissingOriginalFile(asset));
			}					
		}
		
		// getFields must not return null here, or the walk throws.
		for(Field field : asset.getFields()) {									
			
			String key = ElasticSearchUtil.createElasticSearchKey(assetPath, field.getTtvXPath());				
			
			if(field.getParsable()) {
				processFieldForAdvancedSearch(asset, key, field);
				this.quickSearchBuilder.addField(field);
			} else {
				// Unparsable fields are kept only as keys and get no value in the document.
				this.unparsableFields.add(key);
			}
		}
		
		if(asset.getRelations() != null) {
			for(Relation r : asset.getRelations()) {								
				Asset childAsset = r.getTargetAsset();
				processAsset(childAsset);
			}
		}
	}
			
	private void handleDuration(String key, Object typedValue) {
		// Only this exact key, compared without case, is converted, and its typed value must be a
		// Date.
		if("/PACKAGE/TITLE/Fields/Duration/Duration".equalsIgnoreCase(key)) {
			Date date = (Date)typedValue;	
			int hours = date.getHours();   
			int mins  = date.getMinutes();
			int secs  = date.getSeconds();
			// Date's hour, minute and second getters read the JVM default time zone; 01:30:15
			// gives 15 + 60*30 + 3600*1 = 5415 seconds.
			long durationSec = secs + 60*mins + 3600*hours;              
			ElasticSearchUtil.addField(bld, "/PACKAGE/TITLE/durationSec", durationSec);                            
		}		
	}
	
	private void handleTimeCode(String key, Object typedValue) {
		if(key.contains("/TimeCode")) {
			TimeCodeType timecode = (TimeCodeType)typedValue;	
			this.metadataFields.addField(key + "Float", timecode.getFloatValue());
		}
	}
	
	/**
	 * Marks each ancestor path of a populated field as non-empty. The key
	 * "/PACKAGE/TITLE/Fields/Name" splits into "", PACKAGE, TITLE, Fields and Name; the loop skips
	 * the leading empty part and the last segment, writing "/PACKAGE", "/PACKAGE/TITLE" and
	 * "/PACKAGE/TITLE/Fields" as true.
	 */
	private void handleIsEmpty(String key) {
		String[] paths = key.split("/");
		StringBuilder strBld = new StringBuilder();
		for(int i=1; i<paths.length-1; i++) {					
			strBld.append("/");					
			strBld.append(paths[i]);
			String partialXpath = strBld.toString();
			if(!notEmptyXpaths.contains(partialXpath)) {
				notEmptyXpaths.add(partialXpath);
				ElasticSearchUtil.addField(bld, partialXpath, true);
			}
		}
	}
	
	private void handleContentMapping(Asset asset, Field field) {
		try {
			// java.io.File is used only to take the last path segment: value "/media/a/movie.mxf"
			// with asset id 42 gives "movie.mxf;42".
			if("/Fields/Content/Locator/Uri".equals(field.getTtvXPath())) {
				java.io.File file = new java.io.File(field.getValue());
				String fileName = file.getName();
				String value = fileName + ";" + asset.getId();
				contentMapping.add(value);
			}
		} catch(Exception ex) {
			// A failure here is logged only; the field's metadata value is still indexed.
			logger.warn("Could not proccess file name for content mapping.", ex);
		}
	}
	
	private void processFieldForAdvancedSearch(
			Asset asset,
			String key, 
			Field field) {
		
		Object typedValue = field.getTypedValue();		
		// The raw value is stored before the derived duration, mapping, time-code and non-empty
		// entries.
		this.metadataFields.addField(key, typedValue);
										
		handleDuration(key, typedValue);
		handleContentMapping(asset, field);			
		handleTimeCode(key, typedValue);	
		handleIsEmpty(key);
	}	
	
	 /**
	  * Replaces only distributionStatus; any failure in updateSource is logged and returned as
	  * null.
	  */
	 public String updateTitle(String oldSource, String distributionStatus) {
	        Map<String, UpdateFieldInfo> newFields = new TreeMap<String, UpdateFieldInfo>();
	        UpdateFieldInfo field = new UpdateFieldInfo("distributionStatus", distributionStatus, true);
	        newFields.put(field.key, field);

	        try {
	            return TitleUpdateUtil.updateSource(oldSource, newFields);
	        } catch (Exception ex) {
	            logger.error("Could not update title source", ex);
	            return null;
	        }
	    }
}
