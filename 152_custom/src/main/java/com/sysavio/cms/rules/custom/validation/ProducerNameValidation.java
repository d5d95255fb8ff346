/*
 * Flags a title when any source contact with the producer role has a first plus last name longer
 * than 91 characters. Each source tree split from the title's field tree is judged on its own, and
 * the first one over the limit returns true.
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

public class ProducerNameValidation implements CustomValidationRule {

	@Override
	public boolean evalulteCriteria(Map<String, Object> parameters, Title title) {
		List<FieldTree> fieldTrees = FieldTreeHelper.breakApartFieldTree(title.getAsset().getFieldTreeForXpath("TITLE", FieldTreeHelper.SOURCE));

		for (FieldTree source : fieldTrees) {
			List<Field> fields = source.depthFirstTraversal();

			// Reset per tree; a later name field overwrites an earlier one, so only the last names
			// seen are measured, and a missing one counts as 0.
			String firstName = "";
			String lastName = ""; 
			boolean isProducer = false;
			for (Field f : fields) {
				if (f.getTtvXPath().equals(FieldTreeHelper.FIRST_NAME)) {
					firstName = f.getValue();
				}

				else if (f.getTtvXPath().equals(FieldTreeHelper.LAST_NAME)) {
					lastName = f.getValue();
				}

				else if (f.getTtvXPath().equals(FieldTreeHelper.ROLE_NAME)) {
					if (f.getValue().equals(FieldTreeHelper.PRODUCER)) {
						isProducer = true;
					}
				}
			}
			
			// Tested after the whole tree is read, so the order of role and name fields does not
			// matter; e.g. 3 + 89 = 92 returns true.
			if (isProducer) {
				// check if this is big enough:
				if (lastName.length() + firstName.length() > 91) {
					return true;
				}
			} 
		}
		
		return false;
	}

	@Override
	public String getName(Locale locale) {
		return NameLookup.lookupValue("producerNameValidation", locale);
	}

	@Override
	public List<CustomRuleParameter> getParameters(Locale locale) {
		return new ArrayList<CustomRuleParameter>();
	}
}
