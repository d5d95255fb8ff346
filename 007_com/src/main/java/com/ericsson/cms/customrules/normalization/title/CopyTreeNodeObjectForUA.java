/*
 * Copies field subtrees from a linked child title into this title's TITLE asset tree, one subtree
 * for each configured xpath. runRule needs both a TITLE and a PACKAGE asset. It collects up to ten
 * NodeXPath parameters that start with /Fields and loads the child title named by the first
 * ChildTitleLinks custom field. For each xpath it walks the destination tree and the child subtree
 * down together, level by level. It clones the child node with its fields attached to this title's
 * assets, then replaces or appends the destination's children. The tree is written back once at
 * the end, and the result counts as modified whenever the child title was found, even if every
 * xpath was skipped.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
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
import org.apache.log4j.Logger;

/**
 * This rule will copy the specified FieldTreeNode object or objects from my child to me.
  *
 */
public class CopyTreeNodeObjectForUA implements CustomNormalizationRule {
    private static final Logger logger = Logger.getLogger(CopyTreeNodeObjectForUA.class);
    private static final String RULE_NAME    = "CopyTreeNodeObjectForUA";
    private static final String PARAM_NODE_XPATH = "NodeXPath";
    /**
     * Count of indexed parameters; runRule reads and getParameters exposes the same
     * NodeXPath1..NodeXPath10 range.
     */
    private static final int MAX_PARAM = 10;
    /**
     * Custom field whose first value holds the identifier of the child title to copy from.
     */
    private static final String CHILDASSETLINKS_XPATH = "/Fields/CustomFields/CustomField[@name=ChildTitleLinks]/@value";
	
	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: "+RULE_NAME+" for Title "+title.getId());
	  	RuleResults result = new RuleResults(title);

	  	//  retrieve assets for the title  
        Asset titleAsset = title.getAssets(AssetType.TITLE.name()).isEmpty() ? null : title.getAssets(AssetType.TITLE.name()).get(0);
        
        Asset pkgAsset = title.getAssets(AssetType.PACKAGE.name()).isEmpty() ? null : title.getAssets(AssetType.PACKAGE.name()).get(0);
        if (pkgAsset == null || titleAsset == null) {
    	  	return result;
        }
    	
        // fetch parameters
        int index = 0;
        List<String> xpaths = new ArrayList<String>();
        for (index = 1; index <= MAX_PARAM; index++) {
        	String param_xpath = getIndexedParameterName(PARAM_NODE_XPATH, index);
        	// ObjectUtils.toString turns a null (unset) parameter into "", which the blank check
        	// then skips.
        	String nodeXPath = ObjectUtils.toString(parameters.get(param_xpath));

        	if ("".equals(nodeXPath.trim())) {
        		continue;
        	}
        	
        	// The prefix test uses the untrimmed value, so an xpath with leading spaces is
        	// rejected, and accepted xpaths are stored untrimmed.
        	if (!nodeXPath.trim().isEmpty() && nodeXPath.startsWith("/Fields")) {
        		logger.debug("Accept a node XPath: " + nodeXPath);
        		xpaths.add(nodeXPath);
        	}
        	else {
        		logger.debug("Node XPath [" + nodeXPath + "] might not exist. Ignoring it...");
        	}	        		
        }	 
	        		
        // All edits below change this tree object in place, and setFieldTree stores it back after
        // the loop.
        FieldTree uaFieldTree = titleAsset.getFieldTree();  
        FieldTreeNode uaTreeNodeRoot = uaFieldTree.getRootElement();
             
        //  retrieve fields value of child links
    	List<Field> childLinkFields = titleAsset.getFields(CHILDASSETLINKS_XPATH);
    	 // get the first field value from child links
        if (childLinkFields != null && childLinkFields.size() > 0) {
            Field childTitleField = childLinkFields.get(0);
            String childPkgAssetId = childTitleField != null ? childTitleField.getValue() : "";
            // A missing child title ends the rule unmodified before any xpath is handled.
            Title childTitle = TitleManagerHelper.getTitleByIdentifierId(childPkgAssetId);

            if (childTitle == null) {
            	logger.warn("Title not found for package asset id: " + childPkgAssetId);
            	result.setModified(false);
                logger.info("Ran Custom normalization rule: "+RULE_NAME);
                return result;            	
            }

            // handle each xpath individually
            for (String xpath : xpaths) {
            	// Number of sections after the leading empty split piece, e.g.
            	// "/Fields/Categories/Category" splits into 4 pieces, giving 3.
            	int levels = xpath.split("/").length - 1;
                List<FieldTree> childTreeList = childTitle.getAsset().getFieldTreeForXpath(Arrays.asList(new String[]{"PACKAGE", "TITLE"}), xpath);	

                if (childTreeList == null || childTreeList.isEmpty()) {
            		logger.warn("Invalid XPath: " + xpath + ", and ignore it!");
            		continue;
    		    } 
            		    
	        	FieldTreeNode childTreeNodeRoot = childTreeList.get(0).getRootElement();
	        	FieldTreeNode nodeToCopy = childTreeNodeRoot;
	        	FieldTreeNode uaDestNode = uaTreeNodeRoot;

	    		boolean noSuchLevel = false;
	    		// Descends one level per section after Fields. For the example xpath, i=1 looks up
	    		// Categories and i=2 looks up Category under the destination, stopping at the
	    		// first missing level.
	    		for (int i = 1; i < levels; i++ ) {
	    			// xpath -> section -> specific node
	    			// note: index of section is starting from zero, so we have to increase it.
	    			FieldTreeNode tmpNode = uaDestNode.getNode(extractSpecSectionOfXPath(xpath, i + 1), 1);
	    			if (tmpNode == null) {
	    				noSuchLevel = true;
	    				break;
	    			}
	    			
	    			// The source side always follows its first child, so only the first branch of
	    			// the child subtree is used at each level.
	    			nodeToCopy = (FieldTreeNode) nodeToCopy.getChildren().get(0);
	    			uaDestNode = tmpNode;
	    		}
        		
	        	// The clone's fields are re-parented to this title's TITLE asset with the PACKAGE
	        	// asset as root, so they belong to this title rather than the child.
	        	FieldTreeNode newNode = FieldTreeHelper.cloneFieldTreeNode(nodeToCopy, titleAsset, pkgAsset);
	        	
	        	// If a level was missing, the clone's children are appended to the deepest
	        	// existing destination node. Otherwise the matched destination node's children are
	        	// replaced by the clone's children, e.g. Category's children are swapped, not
	        	// Category itself.
	        	if (noSuchLevel) {
	        		List<FieldTreeNode> fromList = newNode.getChildren();
	        		for (FieldTreeNode cn : fromList) {
	        			uaDestNode.addChild(cn);
	        		}
	        	}
	        	else {
	        		uaDestNode.setChildren(newNode.getChildren());
	        	}
            } // for (String xpath : xpaths)
            
            // save the field tree at the end
        	titleAsset.setFieldTree(uaFieldTree);
		    result.setModified(true);
            logger.info("Ran Custom normalization rule: "+RULE_NAME);
            return result;            	
        }
        
       	result.setModified(false);
        logger.info("Ran Custom normalization rule: "+RULE_NAME);
        return result;
	}
	
	/**
	 * Returns the slash-separated section at the index, e.g. index 2 of
	 * "/Fields/Categories/Category" is "Categories". An index past the end is logged and gives "".
	 */
	private String extractSpecSectionOfXPath(String xpath, int index) {
		if (xpath == null || xpath.isEmpty()) {
			return "";
		}
		
		// take the section at the given index of the slash-separated xpath
		String sec = "";
		try {
			sec = xpath.split("/")[index];
		} catch(IndexOutOfBoundsException e) {
			logger.error(e.getMessage());
			sec = "";
		}

		return sec;
	}
	
	@Override
	public String getName(Locale locale) {
        return NameLookup.lookupValue(RULE_NAME, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
        // Each indexed name is used as both parameter key and display label.
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        for (int index = 1; index <= MAX_PARAM; index++) {
        	String paramName = getIndexedParameterName(PARAM_NODE_XPATH, index);
            crp.add(new CustomRuleParameter(paramName, paramName, CustomRuleParameter.ParameterDataType.STRING));
        }
        return crp;
	}
	
    /**
     * E.g. ("NodeXPath", 3) gives "NodeXPath3".
     */
    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
    	return parameterNamePrefix + Integer.toString(index);
    }	
}
