/*
 * Supplies the Resolution custom field value of the passed asset for auto-fill; the title is not
 * read.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

public class ResolutionAutoFillProvider implements IAutoFillVariableProvider {
	private static final String FIELD_RESOLUTION = "/Fields/CustomFields/CustomField[@name=Resolution]/@value";

	public String getValue(Title title, Asset asset) {
		Field field = null;

		// The field is looked up once. If none matches the path, the method returns an empty
		// string instead of null.
		String resolutionCustomFieldValue = ((field = asset
				.getFirstField(FIELD_RESOLUTION)) != null) ? field.getValue()
				: "";

		return resolutionCustomFieldValue;
	}
}
