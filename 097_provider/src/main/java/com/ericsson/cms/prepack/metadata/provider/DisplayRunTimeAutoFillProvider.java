/*
 * Reads the DisplayRunTime custom field from the first movie asset bound to the title; the asset
 * argument is ignored.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

import java.util.List;

public class DisplayRunTimeAutoFillProvider implements IAutoFillVariableProvider {

	private static final String FIELD_DISPLAY_RUN_TIME = "/Fields/CustomFields/CustomField[@name=DisplayRunTime]/@value";

	public String getValue(Title title, Asset asset) {

		/* Retrieve all assets from title binder with type: Movie */
		List<Asset> titleAssets = title.getAssets(AssetType.MOVIE.name());

		// Both this case and a missing field below return an empty string, never null.
		if (titleAssets.isEmpty()) {
			return "";
		}

		Field field = null;

		// Later movie assets are never checked, even when the first one lacks the field.
		String displayRunTimeCustomFieldValue = ((field = titleAssets.get(0)
				.getFirstField(FIELD_DISPLAY_RUN_TIME)) != null) ? field
				.getValue() : "";

		return displayRunTimeCustomFieldValue;
	}
}
