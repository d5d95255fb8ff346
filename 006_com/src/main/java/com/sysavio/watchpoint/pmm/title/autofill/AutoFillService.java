package com.sysavio.watchpoint.pmm.title.autofill;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.conf.IAutoFillVariableProvider;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;

import org.apache.log4j.Logger;

/**
 * Fills the autofillable fields of a title's assets, as its content class names them, from the
 * autofill providers of the UI specification.
 */
public class AutoFillService
{
	private static final Logger logger = Logger.getLogger(AutoFillService.class);

	private final UISpecification uiSpecification;
	private final ContentClass contentClass;
	private final Title title;

	public AutoFillService(UISpecification uiSpecification, ContentClass contentClass, Title title)
	{
		this.uiSpecification = uiSpecification;
		this.contentClass = contentClass;
		this.title = title;
	}

	/**
	 * Each autofillable field of each asset of the content class gets its provider's value; a
	 * provider that gives null leaves the field as it is.
	 */
	public void autoFill()
	{
		if (contentClass == null || contentClass.getMetadata() == null) {
			return;
		}
		for (ContentClassAsset ccAsset : contentClass.getMetadata().getAssetList()) {
			for (ContentClassField field : ccAsset.getFieldList()) {
				if (!field.isAutofillable() || field.getAutofillProvider() == null) {
					continue;
				}
				IAutoFillVariableProvider provider = uiSpecification == null ? null
						: uiSpecification.getAutofillProvider(field.getAutofillProvider());
				if (provider == null) {
					logger.warn("No autofill provider " + field.getAutofillProvider() + " for " + field.getPath());
					continue;
				}
				for (Asset asset : title.getAssets(ccAsset.getPath())) {
					String value = provider.getValue(title, asset);
					if (value != null) {
						asset.updateFieldValue(field.getPath(), value);
					}
				}
			}
		}
	}
}
