/*
 * Declares the text keys of the EPG management screens as GWT constants. Each no-argument method
 * names one key. GWT generates the implementation when the interface is passed to GWT.create, and
 * it reads the values from a properties file named after this interface in the same package, with
 * one file per locale and the default file as fallback. Callers read a text by calling its method,
 * or through ConstantsWithLookup by giving the method name as a string. Nothing is stored between
 * calls, and the calls need no order.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.ConstantsWithLookup;

/**
 * ConstantsWithLookup adds getString(String), which finds a value by method name at run time and
 * throws MissingResourceException when no method has that name. Renaming a method here therefore
 * breaks any lookup that still uses the old name, and the key must also be renamed in every
 * properties file.
 */
public interface EPGComponentConstants extends ConstantsWithLookup {

	/**
	 * Method names are the properties keys and are matched with case kept, so each entry in the
	 * properties files must be written exactly as the method is spelled here.
	 */
	String menuItemEPGManager();
	String componentDisplayName();
	String providerTreeLabel();
	String basicTab();
	String partnerCreateTab();
	String properties();
	String loadingError();
	String reason();
	String viewProvider();
	String provider();
	String programGuide();
	String configuration();
	String normalizationRules();

	/**
	 * Tip keys are entries of their own: changing the text of normalizationRules leaves this one
	 * as it is, and each locale file needs a value for both.
	 */
	String normalizationRulesTipTruncate();

	String validationRules();
	String activityLog();
	String publisher();
	String epgPluginMgmt();
	String jobManagement();
	String id();
	String providerExpiredDataDays();
	String failToRetriveConfigInfo();
	String specifiedProvider();
	String providerName();
	String receiverName();
	String partnerContact();
	String partnerEmail();
	String formatType();
	String frequency();
	String headendId();
	String channelId();
	String ingestionFileLocation();
	String exportFileLocation();
	String subscribers();
	String active();
	String enable();
	String associateRules();
	String publisherDetails();
	String dataFilters();
	/**
	 * Case separates keys: stationID here and pgStationId in the station group further down are
	 * two entries, and each needs its own value.
	 */
	String stationID();
	
	String providerTitleName();
	String providerDetails();
	String receiverDetails();
	String pluginJobStatusLabel();
	String publisherJobStatusTitle();
	String providerJobStatusTitle();
	String currentJobStepLabel();
	String nextExecutionTimeLable();
	String cancelJobButton();
	String partnersSubMenu();
	String doneFileCheck();
	String doneFileCount();
	String useAdditionalProviderData();
	String onlyQuickExportUpdateDataTips();
	String quickExportTitle();
	String chooseTables();
	String exportDirectTabName();
	String emailAlert();
	
	// file exchange types
	String locationTypeFile();
	/**
	 * The six location type keys from locationTypeFile to locationTypeCustomized are separate
	 * methods; building one of these names as a string for getString throws
	 * MissingResourceException for any type not declared here.
	 */
	String locationTypeSFTP();
	String locationTypeFTP();
	String locationTypeApiRequest();
	String locationTypeApiReceiver();
	String locationTypeCustomized();
	
	String providerDisabledConfirmed();
	String receiverDisabledConfirmed();
	
	// field labels
	String serverip();
	String port();
	String userid();
	String password();
	String folder();
	String filename();
	String fileNameTip();
	String doneFileTip();
	
	// tab labels
	String normalTabLabel();
	String basicAuthTabLabel();
	String authenticationTabLabel();
	
	// authentication types
	String authenticationListBasic();
	/**
	 * Only Basic and Bearer authentication entries are declared; a third choice needs a new method
	 * here and a value in each properties file.
	 */
	String authenticationListBearer();
	
	String tokenServerUrl();
	String certificationFilePath();
	String certificationPassword();
	String compressData();
	
	String apiReceiverUrl();
	String httpHeader();
	String removeHttpHeaderTip();
	String addMoreHttpHeaderTip();	
	
	// other labels
	String appendToExportFileName();
	String appendToExportFileNameTip();	
	
	/**
	 * Each of these four options has a label key and a Tip key. Adding an option means adding
	 * both, and a key with no value in the default properties file makes the GWT compile fail.
	 */
	String isBinaryLabel();
	String isBinaryTip();
	String isPassiveModeLabel();
	String isPassiveModeTip();
	String isSslModeLabel();
	String isSslModeTip();
	String isCleanSourceFile();
	String isCleanSourceFileTip();
	String publisherTreeLabel();
	String publisherTitleName();
	String publisherBasicDisplayName();
	String publisherMsgLabel();
	String publisherName();
	String sitesSubMenu();
	String stationFiltersLabel();
	
	/**
	 * The four schedule window keys, by day, week, month and time range, have a single tip key
	 * between them, scheduleWindowTips.
	 */
	String scheduleWindowByDay();
	String scheduleWindowByWeek();
	String scheduleWindowByMonth();
	String scheduleWindowByTimeRange();
	String scheduleWindowTips();
	String chooseAdditionalsProvider();
	
	/**
	 * Most button texts use the buttonLabel prefix, including buttonLabelCreate and buttonLabelOK
	 * in later groups, but buttonLock, buttonModify, cancelJobButton and jobCancelButton do not,
	 * so a search by prefix alone misses some.
	 */
	String buttonLabelExport();
	String buttonLabelImport();
	String buttonLabelImportTip();
	String buttonLabelExportTip();
	String buttonLabelExportCSVTip();
	String buttonLabelSave();
	String buttonLabelActivate();
	String buttonLabelDeActivate();
	String buttonLabelDefault();
	String buttonLabelRefresh();
	String buttonLabelDelete();
	String buttonLabelAdd();
	String buttonLabelSearch();
	String buttonLabelStart();
	String buttonLabelClose();
	String buttonLabelPrevious();
	String buttonLabelNext();
	
	// plugins
	String pluginFieldName();
	/**
	 * pluginFieldValue and pluginDefaultFieldValue are separate keys, and neither reads the
	 * other's value, so each needs its own entry.
	 */
	String pluginFieldValue();
	String pluginDefaultFieldValue();
	String pluginPropertiesDisplayMsgTab();
	String pluginUseDefaultDisplayMsg();
	String pluginDefaultMsg();
	String pluginPropertyesEditTip();
	String logDisplayMsgTab();
	
	// program guide UI
	String programGuideProvider();
	String programGuideHeadend();
	String programGuideStation();
	String programGuideStartDate();
	/**
	 * Whatever dateFormat, activityLogDateFormat and activityLogTimeFormat hold is returned as a
	 * plain String. This interface neither parses nor checks it, so a bad value in a properties
	 * file shows up only where the caller uses it.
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
	String programguidescheduleview();
	String conflictIndicationMsg();
	String moreScheduleIndicate();
	String moreScheduleHintMsg();
	String confirmCreateDefaultEditableSetting();
	
	String expiredTimeTimezoneTip();
	
	// program editor UI
	String programLabel();
	String userDataLabel();
	/**
	 * Apart from userDataLabel, the numbered userData keys run from 1 to 13 with no zero. A name
	 * built from an index, such as userData14Label, has no method, so getString throws
	 * MissingResourceException.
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

	/**
	 * programGenericLabel and scheduleGenericLabel are different keys from programGeneric and
	 * scheduleGeneric further down; each pair needs separate values.
	 */
	String programGenericLabel();
	String scheduleGenericLabel();

	String videoLabel();
	String scheduleLanguage();
	String playMode();
	String seconds();
	String secondAbbr();
	String premiereFinale();
	String startTime();
	String endTime();
	String expiredTime();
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
	String scheduleGeneric();
	String buttonLock();
	String buttonUnlock();
	String buttonModify();
	String buttonDiscard();
	String copyScheduleTo();
	String toProvider();
	String includeChangesOn();
	String includeChildTables();
	String copySchedule();
	String copy();
	/**
	 * programID differs in case from the programId validation keys further down, and getString
	 * finds only the exact name.
	 */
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
	String lblDescription1();
	String lblDescription2();
	String lblAdvisory();
	String lblGenre();
	String lblMpaaRating();
	String lblStarRating();
	/**
	 * Numbered label sets start at 1: four reduced descriptions, six advisory descriptions, six
	 * genre descriptions and four reduced titles. A loop that builds these names for getString
	 * must stop at those counts; lblGenreDescription7, for example, throws
	 * MissingResourceException.
	 */
	String lblReducedDescription1();
	String lblReducedDescription2();
	String lblReducedDescription3();
	String lblReducedDescription4();
	String lblAdvisoryDescription1();
	String lblAdvisoryDescription2();
	String lblAdvisoryDescription3();
	String lblAdvisoryDescription4();
	String lblAdvisoryDescription5();
	String lblAdvisoryDescription6();
	String lblGenreDescription1();
	String lblGenreDescription2();
	String lblGenreDescription3();
	String lblGenreDescription4();
	String lblGenreDescription5();
	String lblGenreDescription6();
	String lblReducedTitle1();
	String lblReducedTitle2();
	String lblReducedTitle3();
	String lblReducedTitle4();
	
	/**
	 * The unprefixed reducedDescription, advisoryDescription, genreDescription and reducedTitle
	 * keys are separate from the lbl forms above, so changing one text leaves the others as they
	 * are.
	 */
	String reducedDescription();
	String advisoryDescription();
	String genreDescription();
	String reducedTitle();
	
	String errorMessage();

	String programGeneric();
	
	// Rules UI
	String ruleTabWhentoRun();
	String ruleTabDataModification();
	String ruleTabValidationCriteria();
	String ruleTabProperties();
	String ruleCreateHeading();
	String ruleViewEditHeading();
	String ruleListHeading();
	String ruleIdColumn();
	String ruleWhenToRunColumn();
	String ruleNameColumn();
	String ruleTypeColumn();
	String ruleUpdateDateColumn();
	String ruleEnabledColumn();
	String normalizationRuleListHeading();
	String buttonLabelCreate();
	String buttonLabelCreateCustomRule();
	String buttonLabelEnable();
	String buttonLabelDisable();
	String validationRuleListHeading();
	
	String buttonLabelOK();
	String buttonLabelCancel();
	String buttonLabelInstall();
	
	String global();
	String selectProviderTasks();
	String selectReceiverTasks();
	String normalizationPanelLabel1();
	String normalizationPanelLabel2();
	
	String validationActionLabel();
	String returnThis();
	String message();
	String ruleValidationBlankMessage();
	String ruleValidationTooLongMessage();
	String rulesMenuGroupName();
	String noRuleSelected();
	String onIngest();
	String onExport();
	String allPrograms();
	String ruleValidationRemoveActionBeforeChange();
	String ruleValidationBlankFieldAction();
	String ruleNormalizationBlankFieldAction();
	String ruleNormalizationUpdateByFormulaEmptyValue();
	String ruleValidationBlankAction();
	String validationRuleSetSaveFailure();
	String normalizationRuleSetSaveFailure();
	String enableReorder();
	String disableReorder();
	String ruleProviderSelectLabel();
	String ruleReceiverSelectLabel();
	String ruleNameTips();
	String rulePropertiesName();
	String rulePropertiesNamePlaceholder();
	String ruleUpdateOptionFixedDate();
	String ruleUpdateOptionIncreaseBy();
	String ruleUpdateOptionDecreaseBy();	
	String ruleProviderGlobalTips();
	String ruleReceiverGlobalTips();
	String ruleConfirmNoCustomizedField();
	String ruleNoCustomizedField();
	String allRulesAlreadyEnabled();
	String allRulesAlreadyDisabled();
	String allRulesSuccessfullyEnabled();
	String allRulesSuccessfullyDisabled();
	String runThisRule();
	String ruleParam();

	// Activity Log 
	String activityLogSeverityLabel();
	String activityLogComponentLabel();
	String activityLogStartDateLabel();
	String activityLogEndDateLabel();
	String activityLogDateFormat();
	String activityLogDateValidation();
	String activityLogStartDateRequired();
	String activityLogEndDateRequired();
	String activityLogValidationMessage();
	String activityLogCreateDate();
	String activityLogDescriptionLabel();
	String activityLogTimeFormat();
	String activityLogPartnerLabel();
	String activityLogSourceTypeLabel();
	String failToRetriveActivityLog();
	/**
	 * Unlike GWT Messages, these methods take no arguments and return the stored text without
	 * formatting. Placeholders such as {0} in a value stay literal, and any number shown with this
	 * text must be added by the caller or fixed in the value.
	 */
	String exportMaximumDayPeriod();
	String timeFrom();
	String timeTo();
	/**
	 * The required and format checks for the time range use separate keys for start and end, so
	 * each message is changed on its own.
	 */
	String timeFromRequired();
	String timeToRequired();
	String timeInvalidStartDateFormat();
	String timeInvalidEndDateFormat();
	String timeInvalidStartDate();
	String timeStartDateMustLaterThanPgFilter();
	String timeEndDateMustEarlierThanPgFilter();
	
	
	// plugin management
	String epgTypeLabel();
	String epgFormatLabel();
	String epgVersionLabel();
	String epgCreatedDateLabel();
	String epgUpdatedDateLabel();
	String epgInfoLabel();
	String epgFormatJarNameLabel();
	String epgFormatEnabledLabel();
	String uninstallLabel();
	String uninstalledLabel();
	String epgUploadFileLabel();
	String epgUploadFileTips();
	/**
	 * Plugin type keys are split: pluginTypeProvider and pluginTypePublisher are here, and
	 * pluginTypeEnhancer is in the last group.
	 */
	String pluginTypeProvider();
	String pluginTypePublisher();
	
	// job management
	String jobStatusLabel();
	String jobProgressLabel();
	String jobStepLabel();
	String jobCancelButton();
	String jobMgmtLabel();
	String jobJobNameLabel();
	String taskUpdateRunningJobWillBeCanceled();
	String cannotUpdateARunningTask();
	
	// partner tasks
	String providerTaskTab();
	String providerTaskNameLabel();
	String providerTaskOrderLabel();
	String providerTaskTriggerTypeLable();
	String providerTaskEnableLabel();
	String providerTaskStatusLable();
	String providerTaskNodeLabel();
	String providerTaskNextExecutionLable();
	String taskFormatNameLabel();
	String providerTaskLastExecutionLable();
	String providerTaskActivateLabel();
	String actionLabel();
	String providerDefaultTaskTitle();
	
	// task details
	String taskBasicTitle();
    String taskBasicTabTitle();
    String taskDisabledConfirm();

    // task action
    String retrieveChannel();
    String deliveryChannel();
    String triggerSetting();
    
    String taskEndpointTypeCustomizedTip();
    String taskEndpointTypeApiCallerTip();
    String taskEndpointTypeImportKeyTip();
    String endpointTypeInsidePluginTip();
    
    // task trigger
    String triggerScheduleType();
    String triggerScheduleTypeTip();
    String addScheduleItem();
    String maximumRunsPerDay();
    String maximumRunsPerDayTip();
    String removeScheduleItem();
    String manualStart();
    String onDemandTaskTriggerIconTip();
    String manualSubscriberLabel();
    String selectHourRange();
    String selectHourRangeTip();
    String selectiveHour();
    String fromHour();
    String toHour();
    String addSelectiveHourItem();
    String removeSelectiveHourItem();
    String editSelectiveHour();
    String defaultSelectiveHour();
    String updatedSince();
    String updatedHoursAgo();
    
    String receiverNameLabel();
    String subscribedLabel();
    // job execution 
    String jobIdLabel();
    String jobPartnerNameLable();
    String jobTaskNameLabel();
    String jobTaskLable();
    String jobTypeLabel();
    String jobStartDateLabel();
    String jobEndDateLabel();
    String jobExecutionTimeLable();
    String jobExecutionRunOnLabel();
    String jobExecutionCommentsLabel();
    String jobExecutionMessageLabel();
    String jobExecutionViewLabel();
    
    // execution log 
    String executionLogLabel();
    String executionLogStep();
    
    String cloneButtonLabel();
    
    String jobExecuteLogStatusInofProviderLabel();
    String jobExecuteLogStatusInofReceiverLabel(); 
    
    String followingIngestionTaskSetting();
    String followingExportTaskSetting();
    String followingTaskList();
    String followingTasksTips();
    String editFollowingTask();
    String removeFollowingTask();
    String noAvailableTaskLabel();
    String okLabel();
    
    String increasePriority();
    String decreasePriority();
    
    //rule engine
    String ruleEngine();
    
    // prompt dialog 
    String promptAcknowledgeButton();
    
    String days();
    String minutes();
    String hours();
    String dayUnit();
    String createNewProviderLabel();
    String createNewReceiverLabel();
    
    String fileNameMatcherLabel();
    String retryCountLabel();
    String retryDelayLabel();
    String serverTabLabel();
    String folderTabLabel();
    String backupFolderTabLabel();
    String fileNameMatcherTip();
    String userIdTip();
    String retryTabLabel();
    String searchResults();
    
    String enableAutoRefresh();
    String deletedTaskPostfix();
    
    String providerListLabel();
    String receiverListLabel();
    
    String buttonLabelInstallNewPlugin();
    
    String onlyCompareTheTimeOfDay();
    String onlyCompareTheTimeOfDayTip();
    
    String monthValueTips();
    
    /**
     * Both day sets are numbered 0 to 6, with seven keys each, so an index outside that range
     * turned into a name such as pickerDay7 makes getString throw MissingResourceException. The
     * picker and caption sets are independent, and each needs all seven values.
     */
    String pickerDay0();
    String pickerDay1();
    String pickerDay2();
    String pickerDay3();
    String pickerDay4();
    String pickerDay5();
    String pickerDay6();
    
    String captionDay0();
    String captionDay1();
    String captionDay2();
    String captionDay3();
    String captionDay4();
    String captionDay5();
    String captionDay6();
    
    String captionDayInMonth();
    String resetValue();
    
    // program guide
	String programSearchProvierFilterRequired();
	String programSearchStartdateFilterFormat();
	String programSearchStartdateFilterRequired();
	String programSearchEnddateFilterFormat();
	
	// monthly view
	String failToFetchPGInfo();
	String validateStartDate();
	String validateEndDate();
	
	// ingestion setting
	String ingestionSetting(); 
	/**
	 * Each ingestion option has a Help key beside its label key: overwriteWithEmpty with
	 * overwriteWithEmptyHelp, and truncateProduction with truncateProductionHelp.
	 */
	String overwriteWithEmpty();
	String truncateProduction();
	String overwriteWithEmptyHelp();
	String truncateProductionHelp();
	
	String editZoneTips();
	String abortEditTips();
	String abortEditAlert();
	
	/**
	 * The eight validation message keys, from validateMustBeDate to errorConflict, each return
	 * fixed text, and the caller chooses which one to show.
	 */
	String validateMustBeDate();
	String validateExpiredTime();
	String validateMustBePositive();
	String validateEndtimeMustBeLaterThanStart();
	String validateShouldNotContainSlash();
	String validteShouldNotEmpty();
	String validateMustLessThan2000();
	String errorConflict();
	
	String programIdCannotBeEmpty();
	String programIdCanOnlyBeNumeric();
	String programIdConflict();
	String programTitleIsMandatory();
	
	String authType();    // password or key
	String authByKey();
	String authKeyHelp(); // authorization file import help
	String byPassword();
	String byKey();
	String authkeyImportKeySucess();
	String authkeyImportKeyFailure();
	
	String createSchedule();
	String scheduleSetting();
	String station();
	String isMandatoryField();
	
	// rules editor
	String ruleReplaceFind();
	String ruleReplaceWith();
	String ruleBySubstring();
	String ruleOriginalValue();
	/**
	 * ruleDayPattern, ruleDayPattern1 and ruleDayPattern2 are three keys, and ruleTime and
	 * ruleTime2 are two. There is no ruleTime1, so a name built with index 1 is not found.
	 */
	String ruleDayPattern();
	String ruleDayPattern1();
	String ruleDayPattern2();
	String ruleYear();
	String ruleHour();
	String ruleTime();
	String ruleTime2();
	String ruleApplyProvider();
	String ruleApplyProviderTip();
	
	// content setting of program guide
	String customFieldsSetting();
	String customFieldsSettingSaved();
	String editablePgFieldsSetting();
	String editablePgFieldsSettingSaved();
	String editable();
	String customFieldsNameColumn();
	String customFieldsAliasNameColumn();
	String customFieldsDataTypeColumn();
	String customFieldsMaxLengthColumn();
	String restoreCustomSetting();
	
	// station label in program guide UI
	String stationLabel();
	String selectStationLabel();
	String programGuideMonthlyView();
	String programGuideDailyView();
	
	// ingestion
	String removeFileTip();
	String addMoreFileTip();
	String expressionByValue();
	String expressionByField();
	String removeFieldTip();
	String addMoreFieldTip();
	
	// archive
	String archiveFileLocation();
	String archiveLabel();
	
	String previousImage();
	String nextImage();
	
	String timezoneWest();
	String timezoneEast();
	
	// only export the updated schedule
	String onlyUpdatedSchedule();
	String errorTolerantForExport();
	String errorTolerantForExportTips();
	String epgExternalExport();
	String epgInternalExport();
	String exportThroughInternalProcessor();
	
	/**
	 * These twelve keys begin with a capital letter, and key lookup keeps case. The properties
	 * entries and any getString call must use Append, CopyTo and the rest exactly; a lowercase
	 * name such as append is not found.
	 */
	String Append();
	String Prefix();
	String Replace();
	String LTrim();
	String RTrim();
	String UseExpression();
	String CopyTo();
	String DateAdd();
	String DateSub(); 
	String NumberAdd();
	String NumberSub(); 
	String Update();
	String createProgram();
	String epgAlertNote();
	String ruleGroupNoPartner(); // No Partner
	String stationFilterQuickExport();
	String defaultMultiBoxDisplayMsg();
	
	String addNewEnpoint();
    String removeTheEnpoint();
    
    /**
     * The three trigger type keys are separate from triggerScheduleType in the trigger group
     * above.
     */
    String triggerTypeOnDemand();
    String triggerTypeSchedule();
    String triggerTypeFrequency();
    
    String taskDetailsTitle();

	String scheduleTypeDaily();
	String scheduleTypeWeekly();
	String scheduleTypeMonthly();
	
	String epgRuleValidationTitle();
	String epgRuleNormalizationTitle();
	String epgRuleAddRowButton();
	String epgRuleAddGroupButton();
	String epgRuleEnabled();
	String epgRuleErrorInfo();
	String epgRuleErrorWarning();
	String epgRuleErrorAbort();
	
	
	/**
	 * The four alert level keys are epgAlertInformation, epgAlertWarning, epgAlertConfirmation and
	 * epgAlertError; epgAlertNote in the export group is a fifth, separate entry.
	 */
	String epgAlertInformation();
	String epgAlertWarning();
	String epgAlertConfirmation();
	String epgAlertError();
	
	/* epg job status */
	String epgJobQueuing();
	/**
	 * Counting epgJobQueuing, there are nine job status keys up to epgJobInvalid. A status with no
	 * method here has no text, and looking it up by name through getString throws
	 * MissingResourceException.
	 */
	String epgJobRunning();
	String epgJobCanceled();
	String epgJobFailed();
	String epgJobSuspended();
	String epgJobTransfer();
	String epgJobCompleted();
	String epgJobDeactive();
	String epgJobInvalid();
    
	/* epg generic rule's data field */
	String pgGenericTitleName();
	String pgGenericTitleValue();
	
	/* epg job scope */
	String epgProvider();
	String epgReceiver();
	
	/* epg job type */
	String epgJobIngest();
	String epgJobExport();
	
	/**
	 * The five log level keys run from epgPluginLogAll to epgPluginLogCritical. They share the
	 * epgPluginLog prefix with the module keys below, so the prefix alone does not tell a level
	 * from a module.
	 */
	String epgPluginLogAll();
	String epgPluginLogInfo();
	String epgPluginLogWarn();
	String epgPluginLogError();
	String epgPluginLogCritical();
	
	/* epg log view showing date of week */
	String Monday();
	/**
	 * The seven weekday keys, Monday to Sunday, begin with a capital and are separate from the
	 * numbered pickerDay and captionDay keys; each set needs its own values.
	 */
	String Tuesday();
	String Wednesday();
	String Thursday();
	String Friday();
	String Saturday();
	String Sunday();
	
	/* epg log view showing date of month */
	String Jan();
	/**
	 * Counting Jan, the twelve month keys are three-letter capitalized names up to Dec, and a
	 * lookup by name must use that exact case.
	 */
	String Feb();
	String Mar();
	String Apr();
	String May();
	String Jun();
	String Jul();
	String Aug();
	String Sep();
	String Oct();
	String Nov();
	String Dec();
	
	/* epg log module */
	String epgPluginLogFramework();
	/**
	 * Counting epgPluginLogFramework, thirteen module keys are declared up to epgPluginLogArchive;
	 * a module with no method here cannot be looked up.
	 */
	String epgPluginLogPlugin();
	String epgPluginLogUI();
	String epgPluginLogWorkflow();
	String epgPluginLogIngest();
	String epgPluginLogMerge();
	String epgPluginLogMergeForExport();
	String epgPluginLogExport();
	String epgPluginLogValidation();
	String epgPluginLogNormalization();
	String epgPluginLogPublish();
	String epgPluginLogSystem();
	String epgPluginLogArchive();
	
	/* epg duration 1 to 5 hours */
	String pgDuration1Hour();
	/**
	 * Each whole hour has its own key, so a name built for a sixth hour, pgDuration6Hour, has no
	 * method and getString throws MissingResourceException.
	 */
	String pgDuration2Hour();
	String pgDuration3Hour();
	String pgDuration4Hour();
	String pgDuration5Hour();
	
	/* epg available execution target */
	String targetProvider();
	String targetReceiver();
	String targetTask();
	
	/* actions on the plugin list */
	String actionUninstall();
	String actionDeactivate();
	String actionActivate();
	
	String pgCallSign();
	String pgStationId();
	String pgAffiliation();

	// metadata enhancement tasks, plug-in management, export options
	String archiveExportLabel();
	/**
	 * Keys from archiveExportLabel onward are sorted by name. meEnhancingProgramFields and
	 * meQueryByProgramFields each come with IsRequired, Limit and Tip keys, and pluginMgmt here is
	 * a different entry from epgPluginMgmt near the top.
	 */
	String buttonLabelFixConflict();
	String distributePerStationHelpInfo();
	String distributePerStationLabel();
	String meEnhancingProgramFields();
	String meEnhancingProgramFieldsIsRequired();
	String meEnhancingProgramFieldsLimit();
	String meEnhancingProgramFieldsTip();
	String meQueryByProgramFields();
	String meQueryByProgramFieldsIsRequired();
	String meQueryByProgramFieldsLimit();
	String meQueryByProgramFieldsTip();
	String metadataEnhancementConflictFix();
	String metadataEnhancementDataFilter();
	String metadataEnhancementDetailsTitle();
	String metadataEnhancementSetting();
	String pluginMgmt();
	String pluginTypeEnhancer();
	String publisherFilterByLastProviderName();
	String publisherFilterByLastReceivedNameInfo();
	String sinceLastDistributionCanNotBeChecked();
}
