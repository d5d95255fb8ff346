/*
 * Reads the AspectRatio custom field value from the given asset and ignores the title.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

public class AspectRatioAutoFillProvider implements IAutoFillVariableProvider {
	
	private static final String FIELD_ASPECT_RATIO = "/Fields/CustomFields/CustomField[@name=AspectRatio]/@value";

	public String getValue(Title title, Asset asset) {
		Field field = null;

		// The field is fetched once, inside the condition. If no field matches the path, the
		// method returns an empty string rather than null.
		String aspectRatioCustomFieldValue = ((field = asset
				.getFirstField(FIELD_ASPECT_RATIO)) != null) ? field.getValue()
				: "";

		return aspectRatioCustomFieldValue;
	}
}
