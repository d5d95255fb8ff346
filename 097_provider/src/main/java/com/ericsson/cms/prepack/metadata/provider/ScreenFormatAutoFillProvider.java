/*
 * Returns the ScreenFormat custom field value of the given asset for auto-fill, ignoring the
 * title.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

public class ScreenFormatAutoFillProvider implements IAutoFillVariableProvider {
	
	private static final String FIELD_SCREEN_FORMAT = "/Fields/CustomFields/CustomField[@name=ScreenFormat]/@value";

	public String getValue(Title title, Asset asset) {
		Field field = null;

		// A single getFirstField call feeds both the null test and the returned value; no match
		// gives an empty string.
		String screenFormatCustomFieldValue = ((field = asset
				.getFirstField(FIELD_SCREEN_FORMAT)) != null) ? field.getValue()
				: "";

		return screenFormatCustomFieldValue;
	}
}
