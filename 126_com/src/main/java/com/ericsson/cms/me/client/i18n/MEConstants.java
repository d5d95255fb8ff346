/*
 * Declares the localized display strings of the Metadata Enhancement screens; GWT.create builds an
 * implementation whose methods return the text for the current locale, as
 * MetadataEnhancementComponent does for its menu and group labels.
 */
package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * Extending Messages rather than Constants lets methods take arguments, which the generated code
 * substitutes into the message text.
 */
public interface MEConstants extends Messages {

	// Menu - Top Tab Header in ME
	public String componentDisplayName();
	
	// Sub Menu Entries of ME
	public String subscriptionProfileSubMenuDisplayName();
	public String resolveConflictSubMenuDisplayName();
	
	// Apply to all
	public String contentGroupName();
	
	// Subscription Profile portlet in List View
	public String subscriptionProfileTabHeader();
	public String profileId();
	public String profileName();
	public String pluginName();
	public String identifierCriteria();
	public String enhancementFields();
	public String profileParameters();
	public String providerField();
	public String cmsField();
	public String providerFieldName();
	public String connection();
	
	public String subscriptionProfileListViewHeader();
	public String saveButton();
	public String deleteButton();
	public String cancelButton();
	public String saveProfileConfirmMessage();
	/**
	 * The String argument is inserted into the localized pattern at its placeholder.
	 */
	public String saveProfileSuccessMessage(String s);
	public String deleteProfileConfirmMessage(String s);
	/**
	 * Unlike the two above, these take no arguments, so their text is fixed for each locale.
	 */
	public String deleteProfileSuccessMessage();
	public String cancelProfileConfirmMessage();
	public String cancelProfileSuccessMessage();
	public String assetType();
	public String thirdPartyId();
	public String thumbnail();
	public String select();
	public String name();
	public String year();
	public String type();
	public String actors();
	public String ranking();
	public String ignoreButton();
	public String confirmSelectionButton();
	public String previewEnhancementButton();
	public String dontEnahanceButton();
	public String cancelSaveButton();
	public String emptyFieldMessage();
	public String newProfileHeading();
	public String forceConflictResolution();
}
