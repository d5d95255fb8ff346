/*
 * Declares the localized texts of the metadata enhancement client as a GWT Messages interface,
 * whose implementation GWT generates at compile time. By default each method name is the key
 * looked up in the locale's properties file, so renaming a method requires renaming its properties
 * entry too. Methods taking a String fill that argument into their message's {0} placeholder,
 * which puts a profile name or field list inside the text. The component obtains an instance
 * through GWT.create and uses componentDisplayName and contentGroupName as its menu labels.
 */
package com.ericsson.cms.me.client.i18n;

import com.google.gwt.i18n.client.Messages;

public interface MEConstants extends Messages {

    /**
     * Label of the menu item that opens the subscription profile list panel.
     */
    public String componentDisplayName();

    public String subscriptionProfileSubMenuDisplayName();
    
    public String resolveConflictSubMenuDisplayName();

    /**
     * Label of the menu proxy that groups the enhancement menu items.
     */
    public String contentGroupName();
    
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
     * profileName replaces {0} in the success text.
     */
    public String saveProfileSuccessMessage(String profileName);
    
    /**
     * profileName replaces {0}, so the confirmation names the profile about to be deleted.
     */
    public String deleteProfileConfirmMessage(String profileName);
    
    public String deleteProfileSuccessMessage(); 
    
    public String cancelProfileConfirmMessage();
    
    public String cancelProfileSuccessMessage();
    
    public String assetType();
    
    public String thirdPartyId();
    
    public String thumbnail();
    
    public String name();
    
    public String year();
    
    public String type();
    
    public String actors();
    
    public String ranking();
    
    public String deConflictIgnoreButton();
    
    public String deConflictConfirmSelectionButton();
 
    public String deConflictPreviewEnhancementButton();
    
    /**
     * The method name, spelled as it is, is the lookup key; changing it breaks the match with its
     * properties entry.
     */
    public String deConflictDontEnahanceButton();
 
    public String deConflictCancelSaveButton();
    
    public String deConflictContinueButton();
    
    public String deConflictCancelButton();
    
    public String deConflictSaveSelectionButton();
    
    public String emptyFieldMessage();
    
    public String select();

    public String newProfileHeading();
    
    public String forceConflictResolution();
    
    public String paramPage();
    
    public String paramPageLimit();
    
    public String minRank();
    
    public String maxResults();
    
    /**
     * The caller formats the field list into one String before it replaces {0}.
     */
    String fieldsInUseByRuleMsg(String fields);

    /** @return the text above the conflicting results */
    String deConflictIntroduction();

    /** @return the text of the button that ignores a profile's results */
    String ignoreButton();
}
