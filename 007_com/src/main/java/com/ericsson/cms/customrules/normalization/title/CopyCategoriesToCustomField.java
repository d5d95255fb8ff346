/*
 * Collects category names from a title's Categories field trees (read for the PACKAGE and TITLE
 * asset types) and writes them, comma-joined, into a custom field on the title's first TITLE
 * asset. runRule uses FieldTreeHelper.breakApartFieldTree to get one tree per Category. It takes
 * each tree's Text value and drops empty names. It then hands the list to join and stores the
 * string under the custom field named by the CategoriesCustomField parameter. The result is marked
 * modified only when at least one name was found.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This rule will copy the Category field values into a custom field present in Title/Asset
 *
 */
public class CopyCategoriesToCustomField implements CustomNormalizationRule{

	
    private static final String COPY_CATEGORIES="CopyCategoriesToCustomField";
    private static final Logger logger = Logger.getLogger(CustomNormalizationRule.class);
    private static final String CATEGORIES_CF="CategoriesCustomField";
    private static final String CATEGORIES_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_NAME = "/Fields/Categories/Category/Text";
	
	public CopyCategoriesToCustomField() {
		
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue(COPY_CATEGORIES, locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        crp.add(new CustomRuleParameter(CATEGORIES_CF, "Categories Custom Field", CustomRuleParameter.ParameterDataType.STRING));
        return crp;
	}

	/**
	 *  Run the rule by traversing through all the Categories and copying to a custom field
	 */
	@Override
	public RuleResults runRule(Map<String, Object> parameters, Title title) {
		logger.info("Running rule: "+COPY_CATEGORIES+" for Title "+title.getId());
	  	RuleResults result = new RuleResults(title);
	  	boolean modified=false;
	  	    
	    // Splitting yields one tree per Category, so each category's Text is read in isolation
	    // rather than mixed with its siblings.
	    List<FieldTree> categories = FieldTreeHelper.breakApartFieldTree(
	    title.getAsset().getFieldTreeForXpath(Arrays.asList(new String[]{"PACKAGE", "TITLE"}),CATEGORIES_XPATH),CATEGORIES_XPATH);
    	
	    List<String> categoriesList = new ArrayList<String>();
	      for(FieldTree category : categories)
	      {
	      	List<Field> fields = category.depthFirstTraversal();
	      	// Empty default means a category with no Text field is skipped below; if several Text
	      	// fields match, the last one wins.
	      	String categoryName = "";
	      	for(Field f : fields)
	      	{
	      		if(f.getTtvXPath().equals(CATEGORY_NAME))
	      		{
	      			categoryName = f.getValue();
	      		}
	      	}
	      	if(!categoryName.isEmpty())
	      	{
	      		categoriesList.add(categoryName);
	      	}	
	      }
	    
	     // Categories may come from the PACKAGE asset too, but only this first TITLE asset
	     // receives the joined value.
	     Asset titleAsset = title.getAssets("TITLE").get(0);
	     if(categoriesList.size()>0)
	     {
         // The parameter value is placed unquoted in the name predicate, e.g. "Genres" gives
         // /Fields/CustomFields/CustomField[@name=Genres]/@value.
         titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name="+parameters.get(CATEGORIES_CF)+"]/@value", join(categoriesList));
         modified=true;
	     }

	    if(modified)
	    {
        result.setModified(true);
	    }
	    logger.info("Ran Custom normalization rule: "+COPY_CATEGORIES);
        return result;
	}
	
    //Make string from list. Only used to convert one field values into single string format,does not handle such things as & character
    public String join (List<String> list) {
    	// Example: [Drama, Comedy] becomes "[Drama, Comedy]", then "Drama, Comedy", then
    	// "Drama,Comedy". Brackets inside a value are stripped too, and an empty list gives "".
    	return Arrays.toString(list.toArray()).replaceAll("\\[|\\]","").replace(", ", ",");
     }


}
