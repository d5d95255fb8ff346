/*
 * Declares the localized strings of the EPG management client as methods of a GWT
 * ConstantsWithLookup interface. Passing the interface to GWT.create yields a generated
 * implementation in which each method returns the value stored, in the active locale's properties
 * file, under a key equal to the method's own name. Because the interface extends
 * ConstantsWithLookup, callers can also fetch any of these values at runtime by passing the method
 * name as a string to getString, and the compiler cannot check those strings. Adding a method
 * therefore needs a matching property entry, and renaming one breaks both the key and any string
 * lookups.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

public interface EPGComponentConstants extends ConstantsWithLookup {
/**
 * i18n resources bundle
 */
    String menuItemEPGManager();

    String componentDisplayName();

    /**
     * Keys are matched to method names exactly, including case, so a properties entry spelled
     * differently from the method is not found.
     */
    String providerTreeLabel();

    String createProvider();

    String providerBasicTab();

    String providerDisplayMsg(); 

    String properties(); 

    String loadingError(); 

    String reason(); 

    String viewProvider(); 

    String provider(); 

    String programGuide(); 

    String configuration(); 

    String normalizationRules(); 

    String validationRules(); 

    String activityLog(); 

    String publisher(); 

    String providerName(); 

    String providerContact(); 

    String providerEmail(); 

    String formatType(); 

    String frequency(); 

    String headendId(); 

    String channelId(); 

    String retrievalType(); 

    String active(); 

    String associateRules(); 

    String publisherDetails(); 

    String stations(); 

    String stationID(); 

    String providerTitleName(); 

    String providerDetails(); 

    String partnersSubMenu(); 

    /**
     * The next group of keys, from doneFileCheck through filename, takes no arguments. Any field
     * limits shown to the user must be written into the property text itself.
     */
    String doneFileCheck(); 

    String doneFileCount(); 

    String serverip(); 

    String port(); 

    String userid(); 

    String password(); 

    String folder(); 

    String filename(); 

    String publisherTreeLabel(); 

    String publisherTitleName(); 

    String publisherBasicDisplayName(); 

    String publisherMsgLabel(); 

    /**
     * This key starts with an upper-case P. Property lookup is case-sensitive, so the properties
     * entry and any getString call must use exactly PublisherName.
     */
    String PublisherName(); 

    String sitesSubMenu(); 

    String publishType(); 

    String publisherDisplayMsg(); 

    String buttonLabelSave(); 

    String buttonLabelActivate(); 

    String buttonLabelDeActivate(); 

    String buttonLabelDelete(); 

    String buttonLabelDefault(); 

    String pluginFieldName(); 

    String pluginFieldValue(); 

    String pluginDefaultFieldValue(); 

    String pluginPropertiesDisplayMsgTab(); 

    String pluginUseDefaultDisplayMsg(); 

    String pluginDisplayMsg(); 

    String pluginDefaultMsg(); 

    String programGuideHeadend(); 

    String programGuideStartDate(); 

    /**
     * The value is read from the properties file like any label. Any code that uses it as a date
     * pattern therefore gets a pattern that depends on the locale.
     */
    String dateFormat(); 

    String programGuideStartTime(); 

    String programGuideDuration(); 

    String programGuideSortBy(); 

    String programGuideAscending(); 

    String programGuideDescending(); 

    String programGuideShowSchedules(); 

    String programGuideProgramResults(); 

    String programGuideData(); 

    String searchProgramGuide(); 

    String stationTimesHeaderLabel(); 

    String scheduleWithProgLabel(); 

    String programLabel(); 

    /**
     * The numbered userData labels run from 1 to 11 here. userData12Label and userData13Label are
     * declared further down, so check both places before adding or renumbering one.
     */
    String userDataLabel(); 

    String userData1Label(); 

    String userData2Label(); 

    String userData3Label(); 

    String userData4Label(); 

    String userData5Label(); 

    String userData6Label(); 

    String userData7Label(); 

    String userData8Label(); 

    String userData9Label(); 

    String userData10Label(); 

    String userData11Label(); 

    String scheduleLabel(); 

    String videoLabel(); 

    String scheduleLanguage(); 

    String playMode(); 

    String seconds(); 

    String premiereFinale(); 

    String startTime(); 

    String numberOfParts(); 

    String partNumber(); 

    String threeD(); 

    String blackout(); 

    String cableInClassroom(); 

    /**
     * Short names such as cc, dvs, hd and sap are themselves the property keys, so the properties
     * file must use these exact spellings.
     */
    String cc(); 

    String dvs(); 

    String enhanced(); 

    String hd(); 

    String joinedInProgress(); 

    String letterBox(); 

    String repeat(); 

    String requestRecord(); 

    String subtitled(); 

    String ratingLabel(); 

    String tvRating(); 

    String dialogRating(); 

    String fvRating(); 

    String languageRating(); 

    String sexRating(); 

    String violenceRating(); 

    String audioLabel(); 

    String stereo(); 

    String dolby(); 

    String sap(); 

    String programID(); 

    String lblRunTime(); 

    String lblLanguage(); 

    String lblProgramLanguage(); 

    String lblColorCode(); 

    String lblYear(); 

    String lblCountryOfOrigin(); 

    String chckbxMadeForTv(); 

    String lblTitle(); 

    String lblAltTitle(); 

    String lblEpisodeTitle(); 

    String lblReducedTitle(); 

    String lblSourceType(); 

    String lblShowType(); 

    String lblHoliday(); 

    String lblSyndicateEpisodeNo(); 

    String lblAltSyndicateEpisode(); 

    String lblNetworkSyndicateType(); 

    String lblNetworkSyndicateSource(); 

    String lblOriginalStudio(); 

    String lblOriginalAirDate(); 

    String lblGameDate(); 

    String lblGameTimezone(); 

    String lblUniqueId(); 

    String lblReducedDescription(); 

    String lblDescription(); 

    String lblAdvisory(); 

    String lblGenre(); 

    String lblMpaaRating(); 

    String lblStarRating(); 

    String userData12Label(); 

    String userData13Label(); 

    /**
     * From here on, methods carry an explicit public modifier. Interface methods are public either
     * way, so this makes no difference to the generated implementation.
     */
    public String ruleCreateHeading();

    public String ruleViewEditHeading();

    public String ruleListHeading();

    public String ruleIdColumn();

    public String ruleNameColumn();

    public String ruleTypeColumn();

    public String ruleUpdateDateColumn();

    public String ruleEnabledColumn();

    public String normalizationRuleListHeading();

    public String buttonLabelCreate();

    public String buttonLabelEnable();

    public String buttonLabelDisable();

    public String validationRuleListHeading();

    public String buttonLabelCancel();

    public String global();

    public String selectProviders();

    public String selectPublishers();

    public String normalizationPanelLabel1();

    public String normalizationPanelLabel2();

    public String validationActionLabel();

    public String returnThis();

    public String message();

    /**
     * Constants methods cannot take arguments, so a length limit in this text cannot be filled in
     * at runtime. A message that needs a value belongs in EPGComponentMessages instead.
     */
    String ruleValidationBlankMessage();

    String ruleValidationTooLongMessage();

    public String rulesMenuGroupName();

    String noRuleSelected();

    public String onIngest();

    public String onExport();
    
    public String allPrograms();
    
    public String validationRuleSetSaveSuccess();
    
    public String ruleValidationRemoveActionBeforeChange();

    public String ruleValidationBlankFieldAction();

    public String ruleNormalizationBlankFieldAction();
    
    public String ruleValidationBlankAction();
    
    public String normalizationRuleSetSaveSuccess();
    
    public String validationRuleSetSaveFailure();
    
    public String normalizationRuleSetSaveFailure();

    public String enableReorder();

    public String disableReorder();

    
    public String activityLogSeverityLabel();
    
    public String activityLogComponentLabel();
    
    public String activityLogStartDateLabel();
   
    public String activityLogEndDateLabel();
    
    /**
     * activityLogDateFormat and activityLogTimeFormat return plain locale strings, like
     * dateFormat. Changing them in one locale file changes only that locale's format.
     */
    public String activityLogDateFormat();
    
    public String activityLogShowActivityLog();
    
    public String activityLogSearchTab();
    
    public String activityLogSearchResultsTab();
    
    
    public String activityLogDateValidation();
    
    public String activityLogValidationMessage();
    
    public String activityLogCreateDate();
    
    public String activityLogDescriptionLabel();
    
    public String activityLogTimeFormat();
}
