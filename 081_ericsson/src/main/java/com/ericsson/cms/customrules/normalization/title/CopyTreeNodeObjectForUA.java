package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This rule is used for figuring out the destination node in the target FieldTree,
 * 1) find on which level the target Node should be in
 * 2) copy data from the source node up to the pre-node (parent node)
 * 3) Set / replace all the data found in 2) on the target sub-tree
 */
public class CopyTreeNodeObjectForUA implements CustomNormalizationRule {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CopyTreeNodeObjectForUA.class));

	private static final String RULE_NAME = "CopyTreeNodeObjectForUA";// NOSONAR
	// parameter name prefix and the maximum number of node XPath parameters
	private static final String PARAM_NODE_XPATH = "NodeXPath";
	private static final int MAX_PARAM = 10;

	private static final String CHILDASSETLINKS_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";

	public RuleResults runRule(Map<String, Object> parameters, Title title) { // NOSONAR
		logger.info("Running rule: CopyTreeNodeObjectForUA for Title " + title.getId());
		RuleResults result = new RuleResults(title);

		// Only the first TITLE and PACKAGE assets are used; an empty list yields null, which the
		// null check below skips.
		Asset titleAsset = title.getAssets(AssetType.TITLE.name()).isEmpty() ? null : title.getAssets(AssetType.TITLE.name()).get(0);
		Asset pkgAsset = title.getAssets(AssetType.PACKAGE.name()).isEmpty() ? null : title.getAssets(AssetType.PACKAGE.name()).get(0);

		if (pkgAsset == null || titleAsset == null) {
			return result;
		}

		// Read and save all the node XPATH from parameter into a list
		List<String> xpaths=new ArrayList<String>();
		for (int index = 1; index <= MAX_PARAM; ++index) {
			String param_xpath = getIndexedParameterName(PARAM_NODE_XPATH, index);
			// ObjectUtils.toString turns a missing parameter into an empty string, so absent slots
			// fall into the empty check below.
			String nodeXPath = ObjectUtils.toString(parameters.get(param_xpath));
			//ok to ignore empty xpath
			if (StringUtils.EMPTY.equals(nodeXPath.trim())) {
				continue;
			}
			//ignore illegal XPATH
			if (!nodeXPath.trim().isEmpty() && nodeXPath.startsWith("/Fields")) {
				logger.debug("Accept a node XPath: "+nodeXPath);
				xpaths.add(nodeXPath);
			}else{
				//for the package type which doesn't contain the node to be copied, the XPATH may not exist on the source title
				logger.debug("Node XPath ["+nodeXPath+"] might not exist. Ignoring it...");
			}

		}

		//get "UA" node from the destination title(in metadata field tree)
		FieldTree uaFieldTree=titleAsset.getFieldTree();
		FieldTreeNode uaTreeNodeRoot = uaFieldTree.getRootElement();



		List<Field> list=titleAsset.getFields(CHILDASSETLINKS_XPATH);
		if(list == null || list.size()<=0){
			result.setModified(false);
			logger.info("Ran Custom normalization rule: CopyTreeNodeObjectForUA");
			return result;
		}

		//get the source title for copy
		Field childTitleField=list.get(0);
		String childPkgAssetId=childTitleField!=null?childTitleField.getValue():"";
		Title childTitle = TitleManagerHelper.getTitleByIdentifierId(childPkgAssetId);
		if(childTitle==null){
			logger.warn("Title not found for package asset id: "+childPkgAssetId);
			result.setModified(false);
			logger.info("Ran Custom normalization rule: CopyTreeNodeObjectForUA");
			return result;
		}


		for(String xpath : xpaths){
			//1) find on which level the target Node should be in
			int levels=xpath.split("/").length - 1;


			//get mediafirst type of field tree node to be cloned from source(child title)
			List<FieldTree> childTreeList=childTitle.getAsset().getFieldTreeForXpath(Arrays.asList(new String[]{"PACKAGE","TITLE"}),xpath);
			if(childTreeList==null || childTreeList.isEmpty()){
				logger.warn("Invalid XPath: "+xpath+", and ignore it!");
				continue;
			}

			FieldTreeNode childTreeNodeRoot=childTreeList.get(0).getRootElement();

			FieldTreeNode nodeToCopy=childTreeNodeRoot;
			FieldTreeNode uaDestNode=uaTreeNodeRoot;
			//2) copy data from the source node up to the pre-node (parent node)
			//NOTE: level should start from 1
			boolean noSuchLevel=false;
			// Walks source and destination in step, stopping at the first destination level that
			// does not exist; uaDestNode then stays at the deepest level found.
			for(int i=1;i<levels;i++){
				// Segment i+1 of the split is the name at depth i below the root; for
				// "/Fields/A/B" and i=1 this looks up "A".
				FieldTreeNode tmpNode = uaDestNode.getNode(extractSpecSectionOfXPath(xpath,i+1), 1);
				if(tmpNode==null){
					noSuchLevel=true;
					break;
				}
				uaDestNode=tmpNode;
				//the source path is a strict tree, so only the first child is followed
				nodeToCopy=nodeToCopy.getChildren().get(0);
			}

			//clone the node
			FieldTreeNode newNode=FieldTreeHelper.cloneFieldTreeNode(nodeToCopy,titleAsset,pkgAsset);

			//3) set / replace all the data found in 2) on the target sub-tree
			if(noSuchLevel){
				// When the destination path is incomplete, cloned children are appended under the
				// deepest existing node instead of replacing its children.
				for(FieldTreeNode cn : newNode.getChildren())
				uaDestNode.addChild(cn);
			}else{
				// With the full path present, the destination's children are replaced wholesale,
				// so any existing children there are dropped.
				uaDestNode.setChildren(newNode.getChildren());
			}

		}
		
		//save the field tree of target title asset
		titleAsset.setFieldTree(uaFieldTree);
		
		// Reported as modified even when every XPath was skipped.
		result.setModified(true);
		logger.info("Ran Custom normalization rule: CopyTreeNodeObjectForUA");
		return result;
	}
	
	private String extractSpecSectionOfXPath(String xpath,int index){
		if(xpath==null || xpath.isEmpty()){
			return StringUtils.EMPTY;
		}
		String sec=StringUtils.EMPTY;
		try{
		// An index past the last segment yields an empty string, which then fails the getNode
		// lookup and marks the level as missing.
		sec=xpath.split("/")[index];
		}catch(IndexOutOfBoundsException e){
			logger.error(e.getMessage());
			sec=StringUtils.EMPTY;
		}
		
		return sec;
	}

	public String getName(final Locale locale) {
		return NameLookup.lookupValue(RULE_NAME, locale);
	}

	public List<CustomRuleParameter> getParameters(final Locale locale) {
		ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
		for (int index = 1; index <= MAX_PARAM; ++index) {
			String param_xpath = getIndexedParameterName(PARAM_NODE_XPATH, index);
			crp.add(new CustomRuleParameter(param_xpath, param_xpath, CustomRuleParameter.ParameterDataType.STRING));
		}
		return crp;
	}

	protected String getIndexedParameterName(String parameterNamePrefix, int index) {
		StringBuilder sb = new StringBuilder();
		sb.append(parameterNamePrefix).append(Integer.toString(index));
		return sb.toString();
	}
}
