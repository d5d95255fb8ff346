/*
 * Returns the VideoRate custom field value of the given asset for auto-fill; the title is not
 * consulted.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

public class VideoRateAutoFillProvider implements IAutoFillVariableProvider {
	
	private static final String FIELD_VIDEO_RATE = "/Fields/CustomFields/CustomField[@name=VideoRate]/@value";

	public String getValue(Title title, Asset asset) {
		Field field = null;

		// The field is fetched once through getFirstField; a missing field gives an empty string
		// rather than null.
		String videoRateCustomFieldValue = ((field = asset
				.getFirstField(FIELD_VIDEO_RATE)) != null) ? field.getValue()
				: "";

		return videoRateCustomFieldValue;
	}
}
