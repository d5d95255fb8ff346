/*
 * Flags a title when the display names of all writer contacts, summed across the title's source
 * trees, exceed 1024 characters. Every tree is walked before the total is compared.
 */
package com.sysavio.cms.rules.custom.validation;

import com.sysavio.cms.rules.custom.NameLookup;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.cms.rules.customrules.CustomValidationRule;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WriterNameValidation implements CustomValidationRule {

	private static final String WRITER = "WRITER";
	private static final String DISPLAY_NAME = "/tns:Fields/tns:Source/tns:Contact/tns:DisplayName";

	@Override
	public boolean evalulteCriteria(Map<String, Object> parameters, Title title) {
		List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath("TITLE", FieldTreeHelper.SOURCE));

		int totalLength = 0;
		for (FieldTree source : fieldTrees) {
			List<Field> fields = source.depthFirstTraversal();

			boolean isWriter = false;
			// Only the last display name in a tree is kept; a writer tree without one adds 0.
			String displayName = "";
			for (Field f : fields) {
				if (f.getTtvXPath().equals(DISPLAY_NAME)) {
					displayName = f.getValue();
				}

				else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME)) {
					if (f.getValue().equals(WRITER)) {
						isWriter = true;
					}
				}
			}
			
			if (isWriter) {
				// A tree's name counts once whether the writer role comes before or after it; e.g.
				// three writer trees of 400 characters total 1200 > 1024, so true.
				totalLength += displayName.length();
			} 
		}
		
		return totalLength > 1024;
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue("writerNameValidation", locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}

}
