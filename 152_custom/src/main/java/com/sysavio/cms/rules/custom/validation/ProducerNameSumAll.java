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

/**
 * The intent of this rule is to validate that the sum of all producer names <= 1024 characters
 * 
 */
public class ProducerNameSumAll implements CustomValidationRule {

	@Override
	public boolean evalulteCriteria(Map<String, Object> parameters, Title title) {
		// Each FieldTree returned by the split is treated as one source contact and traversed on
		// its own.
		List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath("TITLE", FieldTreeHelper.SOURCE));

		int totalSize = 0;
		for (FieldTree source : fieldTrees) {
			List<Field> fields = source.depthFirstTraversal();

			String firstName = "";
			String lastName = ""; 
			int nameSize = 0;
			boolean producer = false;
			for (Field f : fields) {
				if (f.getTtvXPath().equals(FieldTreeHelper.FIRST_NAME)) {
					firstName = f.getValue();
					nameSize += firstName.length();
					if (producer) {
						totalSize += firstName.length();
					}
				}

				else if (f.getTtvXPath().equals(FieldTreeHelper.LAST_NAME)) {
					lastName = f.getValue();
					nameSize += lastName.length();
					if (producer) {
						totalSize += lastName.length();
					}
				}

				else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME)) {
					if (f.getValue().equals(FieldTreeHelper.PRODUCER)) {
						// Adds the name lengths seen so far in this tree; first and last names
						// placed after the producer role field are added as they are seen.
						totalSize += nameSize;
						producer = true;
					}
				}

				// Checked after every field, so the rule returns true, meaning the title fails, as
				// soon as the running total passes 1024.
				if (totalSize > 1024) {
					return true;
				}
			}
		}
		
		return false;
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue("producerNameSumAll", locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}
}
