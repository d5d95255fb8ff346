/*
 * Supplies the localized label, heading, button and message texts of the EPG management screens
 * through GWT's Constants mechanism. GWT.create on this interface yields a generated class in
 * which each no-argument method returns the text stored under the key equal to its name, in the
 * properties file for the current locale. The texts are bound when GWT compiles the client, so
 * renaming a method changes its key, and a key missing from the default properties file fails that
 * compile.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.Constants;

public interface EPGComponentConstants extends Constants {
    /**
     * Menu, tree, tab and provider form labels come first, followed by the retrieval settings from
     * serverip through filename.
     */
    String menuItemEPGManager();

    String componentDisplayName();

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

    String rules();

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

    String serverip();

    String port();

    String userid();

    String password();

    String folder();

    String filename();

    /**
     * Button captions for the provider form; a new button needs a new method here and a matching
     * key in each properties file.
     */
    String buttonLabelSave();

    String buttonLabelActivate();

    String buttonLabelDeActivate();

    String buttonLabelDelete();

    String pluginFieldName();

    String pluginFieldValue();

    String pluginDefaultFieldValue();

    String pluginPropertiesDisplayMsgTab();

    String pluginUseDefaultDisplayMsg();

    String pluginDisplayMsg();

    /**
     * Labels for the program guide search form: headend, start date and time, duration and sort
     * order.
     */
    String programGuideHeadend();

    String programGuideStartDate();

    String dateFormat();

    String programGuideStartTime();

    String programGuideDuration();

    String programGuideSortBy();

    String programGuideAscending();

    String programGuideDescending();

    String programGuideShowSchedules();

    String programGuideProgramResults();

    String programLabel();

    String userDataLabel();

    /**
     * Thirteen numbered user data labels, one method per slot, because Constants methods take no
     * arguments and so cannot pick a slot by number.
     */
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

    String userData12Label();

    String userData13Label();

    String scheduleLabel();

    String videoLabel();

    String audioLabel();

    String ratingLabel();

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

    String cc();

    String dvs();

    String enhanced();

    String hd();

    String joinedInProgress();

    String letterBox();

    String repeat();

    String requestRecord();

    String subtitled();

    /**
     * Rating labels for the program details; only the labels are here, not the rating values.
     */
    String tvRating();

    String dialogRating();

    String fvRating();

    String languageRating();

    String sexRating();

    String violenceRating();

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

    /**
     * Titles and descriptive field labels of a program, one key per field.
     */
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

    /**
     * Headings, table column titles and buttons for the rules screens, covering both the
     * normalization and the validation rule lists.
     */
    String ruleCreateHeading();

    String ruleViewEditHeading();

    String ruleListHeading();

    String ruleIdColumn();

    String ruleNameColumn();

    String ruleTypeColumn();

    String ruleUpdateDateColumn();

    String ruleEnabledColumn();

    String normalizationRules();

    String normalizationRuleListHeading();

    String buttonLabelCreate();

    String buttonLabelEnable();

    String buttonLabelDisable();

    String validationRuleListHeading();

    String buttonLabelCancel();

    String global();

    String selectProviders();

    String selectPublishers();

    String normalizationPanelLabel1();

    String normalizationPanelLabel2();

    String validationActionLabel();

    String returnThis();

    String message();

    /**
     * These rule validation texts are plain constants without placeholders, unlike the length
     * messages in EPGComponentMessages that take a maximum count.
     */
    String ruleValidationBlankMessage();

    String ruleValidationTooLongMessage();
}
