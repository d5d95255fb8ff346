/*
 * Validates a title in two layers: required-field checks driven by its content class, then
 * rules-engine messages mapped to TitleValidationMessage types. Only validate(title, draft)
 * throws, and it throws only when the title is not a draft and some message is an Error. The other
 * two entry points just return messages. The content class comes from the IContentClassService in
 * the service registry.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.marvin.udt.ValidationMessage;
import com.sysavio.marvin.udt.ValidationMessageType;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Checks a title before it is saved: the fields its content class requires, then the validation
 * rules of the rules engine.
 */
public class TitleValidator
{
	/**
	 * A draft is only checked, never refused; otherwise any error refuses the save.
	 */
	public List<TitleValidationMessage> validate(Title title, boolean draft) throws TitleValidationException
	{
		List<TitleValidationMessage> messages = validate(title);
		// Only Error messages stop a save, so warnings and infos never do; the exception still
		// carries the whole list.
		if (!draft && hasErrors(messages)) {
			throw new TitleValidationException(messages);
		}
		return messages;
	}

	/** The content-class checks and the rules' messages; refuses nothing. */
	public List<TitleValidationMessage> validate(Title title)
	{
		List<TitleValidationMessage> messages = validateWithoutRules(title);
		// The rules run even when the content-class checks already produced an error.
		for (ValidationMessage vm : RulesEngineFacade.validate(title)) {
			// Any type other than ERROR or WARNING, null included, becomes Info.
			TitleValidationMessage.Type type = vm.getMessageType() == ValidationMessageType.ERROR
					? TitleValidationMessage.Type.Error
					: vm.getMessageType() == ValidationMessageType.WARNING ? TitleValidationMessage.Type.Warning
							: TitleValidationMessage.Type.Info;
			// Rule messages carry no asset path, unlike the required-field errors below; the
			// rule's e-mail flag is copied over.
			TitleValidationMessage msg = TitleValidationMessage.createMessage(type, null, vm.getMessage());
			msg.setIsEmailNotify(vm.getIsEmailNotify());
			messages.add(msg);
		}
		return messages;
	}

	/**
	 * The title must have metadata, and each required field of its content class a value in
	 * each asset of that path.
	 */
	public List<TitleValidationMessage> validateWithoutRules(Title title)
	{
		List<TitleValidationMessage> messages = new ArrayList<TitleValidationMessage>();
		// Without a metadata asset nothing else can be checked, so this single error is the whole
		// result.
		if (title.getAsset() == null) {
			messages.add(TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error, null, "The title has no metadata."));
			return messages;
		}
		ContentClass cc;
		try {
			cc = getContentClass(title);
		} catch (IllegalStateException e) {
			messages.add(TitleValidationMessage.createMessage(TitleValidationMessage.Type.Error, null,
					"The content class of the title could not be loaded."));
			return messages;
		}
		// No content class, or one without metadata, means no required-field checks and no
		// messages.
		if (cc == null || cc.getMetadata() == null) {
			return messages;
		}
		for (ContentClassAsset ccAsset : cc.getMetadata().getAssetList()) {
			// A required field is checked in every title asset at the class asset's path. If no
			// asset exists there, it yields nothing; three assets all lacking the field yield
			// three errors.
			if (ccAsset.isDisabled()) {
				continue;
			}
			for (ContentClassField ccField : ccAsset.getFieldList()) {
				if (!ccField.isRequired() || ccField.isDisabled()) {
					continue;
				}
				for (Asset asset : title.getAssets(ccAsset.getPath())) {
					Field field = asset.getFirstField(ccField.getPath());
					// isBlank counts values that are only whitespace, such as "  ", as missing,
					// just like an absent field.
					if (field == null || StringUtils.isBlank(field.getValue())) {
						messages.add(TitleValidationMessage.createErrorAssetMessage(ccAsset.getPath(), ccField.getPath(),
								"A value is required."));
					}
				}
			}
		}
		return messages;
	}

	public static boolean hasErrors(List<TitleValidationMessage> messages)
	{
		// A null list counts as having no errors.
		if (messages != null) {
			for (TitleValidationMessage m : messages) {
				if (m.getType() == TitleValidationMessage.Type.Error) {
					return true;
				}
			}
		}
		return false;
	}

	private ContentClass getContentClass(Title title)
	{
		IContentClassService ccs = ServiceRegistry.getDefault().lookup(IContentClassService.class);
		// A missing service or a title with no content class id gives null, which skips the
		// content-class checks.
		if (ccs == null || title.getContentClassId() == null) {
			return null;
		}
		try {
			return ccs.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			throw new IllegalStateException("The content class could not be loaded.", e);
		}
	}
}
