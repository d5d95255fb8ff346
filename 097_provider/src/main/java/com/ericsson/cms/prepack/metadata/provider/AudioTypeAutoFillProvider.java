/*
 * Returns the AudioType custom field value of the given asset for auto-fill; the title argument is
 * unused.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

public class AudioTypeAutoFillProvider implements IAutoFillVariableProvider {
	
	private static final String FIELD_AUDIO_TYPE = "/Fields/CustomFields/CustomField[@name=AudioType]/@value";

	public String getValue(Title title, Asset asset) {
		Field field = null;

		// A missing AudioType field yields an empty string, so this method never passes null back
		// to callers.
		String audioTypeCustomFieldValue = ((field = asset
				.getFirstField(FIELD_AUDIO_TYPE)) != null) ? field.getValue()
				: "";

		return audioTypeCustomFieldValue;
	}
}
