package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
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
 * <h1>Copy category list to custom field</h1>
 * The rule can be used to set a list of comma separated categories to one custom field. 
 * The input parameter specifies custom field name which the categories will be set to.
 * 
 */
public class CopyCategoriesToCustomField implements CustomNormalizationRule {

	private static final String COPY_CATEGORIES = "CopyCategoriesToCustomField";	
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CopyCategoriesToCustomField.class));
	private static final String CATEGORIES_CF = "CategoriesCustomField";
    private static final String CATEGORIES_XPATH = "/Fields/Categories/Category";
    private static final String CATEGORY_NAME = "/Fields/Categories/Category/Text";
	
	/**
	 * This method returns user defined Rule name
	 * 
	 * @param locale  the preferred locale to return the rule name in
	 * @return User friendly name for this normalization rule
	 */
	public String getName(Locale locale) {
		return NameLookup.lookupValue(COPY_CATEGORIES, locale);
	}

	/**
	 * Contains the parameters for the current normalization rule.
	 * User can specify the custom field name where the categories value will be set
	 * 
	 * @param locale  the preferred locale to return the parameter in
	 * @return List of CustomRuleParameters containing the definition of parameters required by the rule
	 */
	public List<CustomRuleParameter> getParameters(Locale locale) {
			ArrayList<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
			crp.add(new CustomRuleParameter(CATEGORIES_CF, "Categories Custom Field", CustomRuleParameter.ParameterDataType.STRING));			
		return crp;
	}
	
	/**
	 * This method is implemented to create the core functionality of the rule.
	 * 
	 * @param parameters	pairs of name and value pairs containing the input parameters for the rule. 
	 * 
	 * @param title the title to normalize
	 * 
	 * @return A rule result object that contains the updated Title object. 
	 *  The RuleResult object is marked modified when the rule modifies an asset.
	 */
	public RuleResults runRule(Map<String, Object> parameters, Title title) {

		logger.info("Running rule: " + COPY_CATEGORIES + " for Title " + title.getId());
		RuleResults result = new RuleResults(title);

		boolean modified = false;
		
		// Each entry of the result holds one Category subtree, so its Text field can be read apart
		// from the other categories.
		List<FieldTree> categories = FieldTreeHelper.breakApartFieldTree(
                title.getAsset().getFieldTreeForXpath(Arrays.asList("PACKAGE", "TITLE"),
                        CATEGORIES_XPATH), CATEGORIES_XPATH);		
		
		List<String> categoriesList = new ArrayList<>();

        for (FieldTree category : categories) {
            List<Field> fields = category.depthFirstTraversal();
            // Starts empty so a category with no Text field is skipped below; if a category has
            // several Text fields, the last one wins.
            String categoryName = "";
            for (Field f : fields) {                
                if (f.getTtvXPath().equals(CATEGORY_NAME)) {    	
                	categoryName =  f.getValue();                	
                }            
            }
            if (!categoryName.isEmpty()) {
                categoriesList.add(categoryName);
            }
        }		
		
        // Takes the first TITLE asset; an empty asset list makes get(0) throw, so the rule expects
        // every title to carry a TITLE asset.
        Asset titleAsset = title.getAssets("TITLE").get(0);
		
		// With no named categories the custom field is left as it is and the result stays
		// unmodified, so an old value is not cleared.
		if (categoriesList.size() > 0){
			// The parameter value is put into the xpath as it is, for example a name of Genres
			// gives /Fields/CustomFields/CustomField[@name=Genres]/@value.
			titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=" + parameters.get(CATEGORIES_CF) + "]/@value",  join(categoriesList));
			modified = true;
		}

		if (modified) {
			result.setModified(true);
		}
				
		logger.info("Ran Custom normalization rule: " + COPY_CATEGORIES);
		return result;
	}

	/**
	 * Util method will join items in a list into a single comma separated string
	 * 
	 * @param list  items to be joined
	 * @return A string of items in a list separated by commas
	 */
    public String join(List<String> list) {
      // Arrays.toString gives "[a, b]"; removing the brackets and the ", " separators yields
      // "a,b". Any bracket inside a value is removed too, and a value that holds ", " loses its
      // space.
      return Arrays.toString(list.toArray()).replaceAll("\\[|\\]", "").replace(", ", ",");
    }

	
}
