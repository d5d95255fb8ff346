/*
 * Reads the Evaluate_HDContent custom field from the given asset and ignores the title.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

public class HdContentAutoFillProvider implements IAutoFillVariableProvider {

	private static final String FIELD_HD_CONTENT = "/Fields/CustomFields/CustomField[@name=Evaluate_HDContent]/@value";

	@Override
	public String getValue(Title title, Asset asset) {

		Field field = null;

		// A missing field returns null here, not an empty string, so callers must allow for a null
		// result.
		String runTimeCustomFieldValue = ((field = asset
				.getFirstField(FIELD_HD_CONTENT)) != null) ? field.getValue()
				: null;

		return runTimeCustomFieldValue;
	}

}
