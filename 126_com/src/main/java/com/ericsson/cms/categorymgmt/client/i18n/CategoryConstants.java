package com.ericsson.cms.categorymgmt.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * Client side string messages interface for Category module.
 * 
 */
public interface CategoryConstants extends Messages
{
    /**
     * Returns the Display name of the Category Mgmt Component.
     * 
     * @return displayName
     */
    String componentDisplayName();

    /**
     * Returns the Display name of the the View submenu in the Category Mgmt Menu.
     * 
     * @return viewSubMenuDisplayName
     */
    String viewSubMenuDisplayName();

    /**
     * Returns the Display name of the Configuration submenu in the Category Mgmt Menu.
     * 
     * @return configurationSubMenuDisplayName
     */
    String configurationSubMenuDisplayName();

    /**
	 * The display name of the item in the tree's context menu.
	 */
    String contextMenuCreateCategory();
    
    /**
     * The display name of the item in the tree's context menu.
     */
    String contextMenuEditCategory();
    
    /**
	 * The display name of the item in the tree's context menu.
	 */
    String contextMenuDeleteCategory();

	/**
	 * The display name of the root node of the category tree.
	 */
    String labelCategoryTreeRoot();
    
    /**
     * @param categoryName the name of the category
     * @return the message to display when a category has been selected
     */
    String categorySelectionMessage(String categoryName);
    
    /**
     * @return the message to display when no category has yet been selected
     */
    String defaultDetailPanelMessage();
    
    /**
     * @return the message to display if the anchor does not point to a category that already exists
     */
    String defaultCategoryDoesNotExistMessage();
    

	/**
	 * @return the save button label
	 */
	String saveButton();
	
	/**
	 * @return the cancel button label
	 */
    String cancelButton();
    
    /**
     * @return the OK button label
     */
    String okButton();

	/**
	 * @return the createCategoryPackage button label
	 */
	String createCategoryPackageButton();
    
	/**
	 * @return the target button label
	 */
	String targetButton();
	
	/**
	 * @return the delete button label
	 */
	String deleteButton();

    /**
     * @return the label for the 'Name' field
     */	
	String categoryNameLabel();

	/**
	 * @return the label for the 'Internal Version' field
	 */
	String internalVersionLabel();


    /**
     * @return the heading for the detail panel
     */	
	String categoryTitleLable();

    /**
     * @return the title to use for new category
     */	
    String newCategoryTempName();
	
    /**
     * @return the confirmation message to display when saving a category
     */	
    String saveCategoryConfirmMessage();
	
    /**
     * @param categoryName the name of the category
     * @return the success message to display when a category has been saved
     */		
	String saveCategorySuccessMessage(String categoryName);
	
	/**
	 * @param categoryName the name of the category
	 * @return the delete confirmation message
	 */		
	String deleteCategoryConfirmMessage(String categoryName);
	
	/**
     * @return the delete success message
     */    
	String deleteCategorySuccessMessage();
	
	/**
     * @return the confirmation message to display when creating a package
     */	
	String createCategoryPackageConfirmMessage();
	
    /**
     * @return the confirmation message to display when targeting
     */	
	String targetConfirmMessage();
	
	/**
	 * @return the message to display when the name field is empty
	 */	
	String emptyNameValidationMessage();
	
	/**
	 * @return the message to display when the category name is duplicated
	 */	
	String duplicateNameValidationMessage();
	
	/**
	 * @return the message to display when the category name is invalid
	 */	
	String invalidCategoryNameMessage();
	
	/**
	 * @return the message to display when the version is invalid
	 */	
	String invalidInternalVersionMessage();
	
	/**
	 * @return the message to display when a field is missing
	 */	
    String requiredFieldMissingMessage();
    
    /**
     * @param field
     * @return the message to display when a field is invalid
     */
    String invalidValueMessage(String field);
    
    /**
     * @param field
     * @param format
     * @return the message to display when a field is formatted incorrectly
     */
    String invalidFormatMessage(String field, String format);
    
    /**
     * @param count
     * @return the message to display if a field has fewer then the minimum length
     */
    String minLengthMessage(long count);
    
    /**
     * @param count
     * @return the message to display if a field has more then the maximum length
     */
    String maxLengthMessage(long count);
    
    /**
     * @return the message to display if a field does not have a unique value
     */
    String uniqueMessage();
    
    /**
     * @return the label on the confirm data loss button
     */
    String datalossButtonTitle();
    
    /**
     * @return the label on the commit button
     */
    String commitButtonTitle();
    
    /**
     * @return the label to identify the category name field
     */
    String categoryName();
    
    /**
     * @return the label to identify the name field
     */
    String name();
    
    /**
     * @return a message to display if an unexpected exception occurs
     */
	String unanticipatedException();

    /**
     * @return message to display if a category cannot be saved
     */
	String unableToSaveCategory();
	
	/**
	 * @return message to display if a category is saved successfully
	 */
	String savedSuccessfully();
	
	/**
	 * @return a message to display if we encounter an unknown display type
	 */
    String unknownDisplayType();
    
    /**
	 * @return a message to display if we encounter an error adding a panel
	 */
    String errorDisplayingAddPanel();
    
    /**
	 * @return a message to display when removing a dynamic column
	 */
    String confirmRemoveField();

    /** @return the name of the start date field */
    String startDate();

    /** @return the name of the end date field */
    String endDate();

    /** @return the name of the provider version field */
    String providerVersion();

    /** @return the message when a start date is missing while an end date is set */
    String invalidStartDateMessage();

    /** @return the message when the end date is before the start date */
    String invalidEndDateMessage();

    /** @return the message when the provider version is below 1 */
    String invalidProviderVersionMessage();

    	
}
