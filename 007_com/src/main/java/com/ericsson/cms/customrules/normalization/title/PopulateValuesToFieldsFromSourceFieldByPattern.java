/*
 * Splits the value of each field at a configured source xpath by regular expression, and writes
 * each captured group into a new field of the title's first movie asset. getParameters advertises
 * two pattern/xpath pairs plus the source xpath. runRule reads the same names back from the
 * parameter map through getIndexedParameterName. runRule rebuilds the movie asset's field list: it
 * keeps the fields that no pattern targets, appends the newly populated fields, and replaces the
 * asset's list only at the end.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class PopulateValuesToFieldsFromSourceFieldByPattern implements CustomNormalizationRule {
    
    private static final Logger logger = Logger.getLogger(PopulateValuesToFieldsFromSourceFieldByPattern.class);

    private static final String SRC_FIELD = "Source_Field";
    private static final String POPULATE_VALUES_TO_FIELDS_FROM_SOURCE_FIELD_BY_PATTERN = "PopulateValuesToFieldsFromSourceFieldByPattern";
    /**
     * Number of indexed pattern/xpath pairs. getParameters and runRule both loop from 1 to this
     * value, giving Pattern1, Xpath1, Pattern2 and Xpath2.
     */
    private static final int MAX_PATTERN_NUMBER = 2;
    private static final String PATTERN = "Pattern";
    private static final String XPATH = "Xpath";
    private static final String BETWEEN_XPATH_DELIMITER = ",";
    private static final String XPATH_DELIMITER = "/";
    /**
     * Index used for every xpath level except the one that carries the source field's sequence.
     */
    private static final int INDICATOR = 1;
    /**
     * Parameter value, compared ignoring case, that marks a pattern, xpath or source parameter as
     * unset.
     */
    private static final String EMPTY = "empty";
	
	@Override
    public String getName(Locale locale) {
        return NameLookup.lookupValue(POPULATE_VALUES_TO_FIELDS_FROM_SOURCE_FIELD_BY_PATTERN, locale);
    }

    @Override
    public List<CustomRuleParameter> getParameters(Locale locale) {
        List<CustomRuleParameter> crp = new ArrayList<CustomRuleParameter>();
        for (int index = 1 ; index <= MAX_PATTERN_NUMBER ; index++) {
        	// add patternN parameter to the list
        	String patternParameter = getIndexedParameterName(PATTERN, index);
        	crp.add(new CustomRuleParameter(patternParameter, patternParameter,
        			CustomRuleParameter.ParameterDataType.STRING));
        	// add xpathN parameter to the list
        	String xpathParameter = getIndexedParameterName(XPATH, index);
        	crp.add(new CustomRuleParameter(xpathParameter, xpathParameter,
        			CustomRuleParameter.ParameterDataType.STRING));
        }
        crp.add(new CustomRuleParameter(SRC_FIELD, SRC_FIELD, CustomRuleParameter.ParameterDataType.STRING));
        return crp;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameterMap, Title title) {
        RuleResults result = new RuleResults(title);
        String sourceFieldXpath = (String) parameterMap.get(SRC_FIELD);
        if ((null == sourceFieldXpath) || (sourceFieldXpath.trim().isEmpty())
                || (sourceFieldXpath.trim().equalsIgnoreCase(EMPTY))) {
            logger.error("Parameter:" + SRC_FIELD + " is mandatory");
            return result;
        }
        
        Asset movieAsset = title.getAssets(AssetType.MOVIE.name()).get(0);
        List<Field> srcFields = movieAsset.getFields(sourceFieldXpath);
        
        if (srcFields.isEmpty()) {
            logger.warn("Parameter:" + SRC_FIELD + " is mandatory");
            return result;
        }
        
        // get all the patterns and related xpath
        Map<String, List<String>> patternXpathMap = new HashMap<String, List<String>>();
        // A pair is used only when both its pattern and its xpath are set. Patterns are map keys,
        // so if Pattern1 and Pattern2 are the same string, the Xpath2 list replaces the Xpath1
        // list.
        for (int index = 1 ; index <= MAX_PATTERN_NUMBER ; index++) {
        	String fieldNameParameter = getIndexedParameterName(PATTERN, index);
        	String pattern = (String) parameterMap.get(fieldNameParameter);
        	if (pattern == null || (pattern != null && pattern.equalsIgnoreCase(EMPTY))) {
        		continue; // no pattern at this index, skip it
        	}
        	
        	String xpathNameParameter = getIndexedParameterName(XPATH, index);
        	String xpathListStr = (String) parameterMap.get(xpathNameParameter);
        	if (xpathListStr == null || (xpathListStr != null && xpathListStr.equalsIgnoreCase(EMPTY))) {
        		continue;
        	}
        	// Xpaths are split on commas without trimming, so "/A/B, /A/C" yields the entry "
        	// /A/C", which matches no field xpath exactly.
        	List<String> xpathList = Arrays.asList(xpathListStr.split(BETWEEN_XPATH_DELIMITER));
        	patternXpathMap.put(pattern, xpathList);
        }
        
        if (patternXpathMap.isEmpty()) {
            logger.warn("Xpath and Pattern should not be empty.");
            return result;
        }
        
        // keep the fields in the source asset if their xpath's are not equal to
        // any of the target xpath's
        List<Field> fullFields = movieAsset.getFields();
        List<Field> newFields = new ArrayList<Field>();
        // Target fields are removed whether or not any value later matches, so they disappear even
        // when nothing new is written to them.
        for(Field f : fullFields){
        	boolean targeted = false;
        	for(String p : patternXpathMap.keySet()){
	        	if(patternXpathMap.get(p).contains(f.getTtvXPath())){
	        		targeted = true;
	        	}
        	}
        	if(!targeted){
        		newFields.add(f);
        	}
        }
        
        Pattern patternObj = null;
        Matcher match = null;
        // Sequence of the current source field. It starts at 1 and advances once per source field
        // whether or not a pattern matched, so the third source field always writes index 3.
        int indice = 1;
        for (Field field : srcFields) {
            String value = field.getValue();
            
        	try {
        		// HashMap order is unspecified, so when both patterns match one value, the order
        		// in which their fields are appended is not fixed.
        		for (String p : patternXpathMap.keySet()) {
	
					if (p != null && !p.isEmpty()) {
						patternObj = Pattern.compile(p);
						// A null field value makes matcher throw, and the catch below turns that
						// into an unmodified result.
						match = patternObj.matcher(value);
					} else {
						continue;
					}
	
					// matches() requires the whole value to match, not just a substring.
					if (!match.matches()) {
						continue;
					}
	
					// Values are written only when the count of capturing groups equals the count
					// of xpaths. Group 1 goes to the first xpath, group 2 to the second, and so
					// on.
					if (match.groupCount() == patternXpathMap.get(p).size()) {
	
						int matchGrp = 1;
						for (String xpath : patternXpathMap.get(p)) {
							List<Integer> indicators = new ArrayList<Integer>();
							String[] xpathParts = xpath.split(XPATH_DELIMITER);
							// The last part of the xpath gets no index
							List<String> xpathPartsList = new ArrayList<String>();
							// For "/Fields/Avails/Avail/Id", the split gives an empty first part
							// and five parts in all. Four indices are built, and position 2 takes
							// the sequence: [1, 1, indice, 1].
							int numberOfParts = xpathParts.length - 1;
	
							for (int i = 0; i < numberOfParts; i++) {
								// the part before the last one carries the sequence of the source field
								if (i == (numberOfParts - 2)) {
									indicators.add(indice);
								} else {
									indicators.add(INDICATOR);
								}
							}
	
								// populate a new field for each xpath of the matched pattern
	
								Field f = new Field();
								f.setTtvXPath(xpath);
								f.setIndices(indicators);
								f.setParentAsset(movieAsset);
	
								// use the root asset, or the movie asset itself if it has none
								Asset rootAsset = movieAsset.getRoot() == null ? movieAsset : movieAsset.getRoot();
	
								f.setValue(match.group(matchGrp));
								f.setRoot(rootAsset);
								newFields.add(f);
	
								matchGrp++;
	
						}
					}
				}
        		indice++;
			} catch (Exception e) {
				logger.error("Could not extract values from " + SRC_FIELD + " " + sourceFieldXpath
						+ "; title left unmodified", e);
				return result;
			}
            
        }
        
        movieAsset.setFields(newFields);

        // Modified is reported whenever this point is reached, even if no pattern matched and only
        // target fields were removed.
        result.setModified(true);
        
        return result;
    }
    
    /**
     * For example, ("Pattern", 2) gives "Pattern2". getParameters and runRule both call this, so
     * an override changes the advertised names and the names read back together.
     */
    protected String getIndexedParameterName(String parameterNamePrefix, int index) {
        return parameterNamePrefix + Integer.toString(index);
    }

}
