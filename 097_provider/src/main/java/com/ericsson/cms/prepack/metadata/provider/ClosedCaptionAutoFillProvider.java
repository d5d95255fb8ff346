/*
 * Reads the ClosedCaptioning custom field from the first movie asset of the title; the asset
 * argument is not used.
 */
package com.ericsson.cms.prepack.metadata.provider;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;

import java.util.List;

public class ClosedCaptionAutoFillProvider implements IAutoFillVariableProvider {
	
	private static final String FIELD_CLOSED_CAPTIONING = "/Fields/CustomFields/CustomField[@name=ClosedCaptioning]/@value";

	public String getValue(Title title, Asset asset) {
		/*Retrieve all assets from title binder with type: Movie*/
		List<Asset> titleAssets = title.getAssets(AssetType.MOVIE.name());
		
		// A title with no movie asset yields an empty string.
		if (titleAssets.isEmpty()){
			return "";
		}
		
		Field field = null;

		// Only the first movie asset is read. A missing field there yields null, not an empty
		// string, so the two "no value" cases return different results.
		String closedCaptionCustomFieldValue = ((field = titleAssets.get(0)
				.getFirstField(FIELD_CLOSED_CAPTIONING)) != null) ? field.getValue()
				: null;

		return closedCaptionCustomFieldValue;
	}
}
