/*
 * Holds the client's user-facing message texts as a GWT Messages interface. GWT.create on this
 * type builds an implementation at compile time that returns, for each method, the pattern stored
 * for the current locale. No method carries a key annotation, so each key is the method's own
 * name, and renaming a method means renaming its entry in every locale file. Parameters fill the
 * pattern by position: the first fills {0}, the second {1}, and so on. Methods without parameters
 * return fixed text; the rest build sentences from names, counts and ids supplied by callers.
 */
package com.ericsson.cms.epgmgmt.client.i18n;

import com.google.gwt.i18n.client.Messages;

/**
 * Extending Messages rather than Constants is what lets these methods take arguments that are
 * substituted into the stored pattern.
 */
public interface EPGComponentMessages extends Messages {

    /**
     * Even a method with no parameters goes through message-format parsing, so a literal
     * apostrophe or brace in its properties value must be escaped the way MessageFormat patterns
     * require.
     */
    public String failedLoadingHeadends();

    public String requiredField();

    public String pressEsc();

    public String providerExpiredDayTip();

    /**
     * expiredDay is declared as a String, so the caller formats the day value itself before it
     * reaches {0}.
     */
    public String invalidProviderExpiredDay(String expiredDay);

    public String invalidEmail();

    public String invalidMobileNumber();

    public String partnerSuccess(String partnerName);

    public String partnerSaveWarningMessage(String providerName);

    public String partnerWithExportTasksMessage(String providerName);

    /**
     * Order matters here: partnerName is {0} and providerName is {1}. A call site that swaps the
     * two still compiles but swaps the names in the displayed text.
     */
    public String subscriberTasksMessage(String partnerName, String providerName);

    public String cannotDisableProvider(String partnerName);

    public String providerDisabledWarnMessage(String partnerName);

    public String ingestionTaskDisabledWarnMessage(String partnerName);

    public String partnerUpdatedSuccess(String providerName);

    public String invalidFrequencyNumber();

    public String invalidFrequencyMaxNumber();

    public String partnerDeletedSuccess(String partnerName);

    public String invalidPortNumber();

    public String requiredFileName();

    public String defaultFrequency();

    /**
     * partnerTypeName fills {0}; the words around it come only from the properties file.
     */
    public String requiredPartnerName(String partnerTypeName);

    public String requiredFolderName();

    public String requiredIPAddress();

    public String ipAddressNotValid();

    public String folderNameNotValid();

    public String ingestFileNameNotValid();

    public String exportFileNameNotValid();

    public String fileCheckNotValid();

    public String invalidPassword();

    public String requiredTokenServerUrl();

    public String tokenServerUrlHttpProcotolSupported();

    public String requiredCertificationPassword();

    public String requiredCertificationFilePath();

    public String folderIsRootOrInvalid();

    public String requiredPortNumber();

    public String requiredUserName();

    public String invalidUserName();

    /**
     * partnerName fills {0} and partnerTypeName fills {1}; both are Strings, so a swapped call
     * compiles without complaint.
     */
    public String deletePartnerConfirmation(String partnerName, String partnerTypeName);

    public String providerCannotBeDeletedCauseJobIsRunning();

    public String receiverCannotBeDeletedCauseJobIsRunning();

    public String disablePartnerConfirmation(String partnerName, String partnerTypeName);

    public String disableProviderWarnMailSubject();

    /**
     * providerName fills {0} and partner fills {1}; the subject text above takes no arguments at
     * all.
     */
    public String disableProviderWarnMailBody(String providerName, String partner);

    public String deleteTaskConfirmation(String partnerName);

    public String disabledTaskTitile();

    public String providerCannotBeDisabledCauseJobIsRunning();

    public String receiverCannotBeDisabledCauseJobIsRunning();

    public String providerTaskWillBeDisabled();

    public String receiverTaskWillBeDisabled();

    public String cancelToStartNewTask(String partnerName);

    public String selectedTaskIsrunning();

    public String additionalProviderRequired();

    public String additionalProviderDataRequired();

    public String copyDataExists();

    public String getProviderFailed();

    public String propertiesUpdatedSuccessfully();

    public String invalidFileCount();

    public String validateWhitespaceFileName();

    public String validateWhitespaceFolderName();

    public String validateWhitespaceCheckFileName();

    public String enableTaskWhilePartnerIsDisabled();

    public String cannotcreateTaskWhileProviderIsDisabled();

    public String cannotcreateTaskWhileReceiverIsDisabled();

    public String enableTaskWhilePluginIsDisabled();

    public String enableTaskWhilePrimaryProviderIsNotAvailable();

    /**
     * host, port and path fill {0} to {2} in that order; port is declared as a String, so the
     * caller passes it already converted.
     */
    public String duplicatedRemoteEndpoint(String host, String port, String path);

    public String duplicatedLocalEndpoint(String method, String path);

    /**
     * channelType reaches {0} as an int. Any mapping from that number to readable text has to
     * happen in the caller or in the pattern.
     */
    public String duplicatedDeliveryChannels(int channelType);

    public String taskNotFoundById(long taskId);

    public String disableTaskConfirm();

    public String disableRunningTaskConfirm();

    public String requiredFormatTypeName();

    public String requiredRetrievalProtocolName();

    public String disableRuleSetError();

    public String enableRuleSetError();

    public String deleteRuleSetError();

    public String deleteRuleSetConfirmation();

    public String deleteRuleSetSuccess();

    public String invalidUrl();

    public String ruleGroupNameRequired();

    public String ruleGroupValidationCriteriaFix();

    public String ruleGroupDataModificationFix();

    public String ruleGroupScopeRequired();

    public String ruleGroupRuleRequired();

    public String rulePredictRowLeftFieldRequired();

    public String rulePredictRowRightFieldRequired();

    public String rulePredictRowRightValueRequired();

    public String rulePredictRowUpdateActionRequired();

    /**
     * pluginName fills {0} and action fills {1}; the action text is inserted exactly as the caller
     * passes it.
     */
    public String confirmMgmtPlugin(String pluginName, String action);

    public String theFollowingTaskWillBeImpacted(String pluginName);

    public String alertRunningJob(String pluginName, String action);

    public String alertOtherVerActive();

    public String chooseOnePlugin();

    public String permissionDenied();

    public String requiredEmailForAlert();

    public String emailAlertTips(String action);

    public String emailAlertConfirmMsg(String pluginKey);

    public String headendPrimarySearchTip();

    public String headendSecondarySearchTip();

    public String stationPrimarySearchTip();

    public String stationSecondarySearchTip();

    public String programPrimarySearchTip();

    /**
     * The final modifier on an interface parameter has no effect on implementations or callers;
     * len simply fills {0}.
     */
    public String minAllowedSearchKeyLen(final int len);

    public String selectorTipInfo(final String separation);

    public String importFileDialogTitle();

    public String importFileDialogTip();

    /**
     * recordSize fills {0} and leftFooterName fills {1}; the size summary below takes the same
     * argument shape.
     */
    public String importFileRecordsSummary(int recordSize, String leftFooterName);

    public String importFileSizeSummary(int recordSize, String leftFooterName);

    public String importFileEmptyFileTip(String itemType);

    public String importFileInvalidFileType(String fileType);

    public String importFileOverWriteExistingData();

    public String importFileOnlyTextFile();

    public String importFileSuccessMessage(int totalRecord);

    public String importFileFailureMessage();

    public String importFileDialogFileSizeIsLimited(int limitSize);

    public String scheduleTimeDaysInFuture();

    public String scheduleTimeDaysInPast();

    public String publisherFilterSettingSearchNoResult();

    public String publisherFilterSettingSelectMaxSizeInfo();

    public String publisherFilterSettingClickTodoTip();

    public String publisherFilterNoValidProviderUUID();

    public String headendFilterSwitchHelpTip();

    public String selectiveHourFromToInvalid(int clockHour);

    public String selectiveHourOverlappedDuration();

    public String headendHelpIconTip();

    public String stationHelpIconTip();

    public String exportedSuccessfully();

    public String dataIntegrityIconTip();

    public String excludeMustSelectedRecordTip();

    /**
     * localZoneID fills {0}, providerZoneId fills {1} and delta fills {2}. delta is a String, so
     * its sign and units come already formatted from the caller.
     */
    public String timeZoneDifferenceTip(String localZoneID, String providerZoneId, String delta);

    public String programGuideStationHelpIconTip();

    public String deleteScheduleConfirmation(String scheduleName);

    public String maxStationCount(int maxCount);

    public String stationRequired();

    public String noAvailableStation();

    public String updateScheduleTitle(String stationName);

    public String updateScheduleTip(String stationName, String scheduleTime);

    public String cannotEditProgramTip();

    public String stationFilterSwitchHelpTip();

    public String stationFilterColumnId();

    public String stationFilterColumnStationName();

    public String stationFilterColumnCity();

    public String stationFilterColumnCallSign();

    public String stationFilterTitle();

    public String stationHeaderSelectedRecordInfo(String filterType);

    public String stationHeaderAvailableRecordInfo(String filterType);

    public String stationFilterImportSelectionTip();

    public String stationFilterExportSelectionTip();

    public String stationFilterExportCancelTip();

    /**
     * itemCount fills {0} and itemTotalCount fills {1}; the all-selected variant below takes only
     * the single count.
     */
    public String stationFilterSelectedItemsInfo(int itemCount, int itemTotalCount);

    public String stationFilterSelectedAllItemsInfo(int itemCount);

    public String stationFilterTypeSelectionLabel(final String item);

    public String stationFilterFailToGetStationList();

    public String headendFilterFailToGetHeadendList();

    public String moveRecordsToLeftBtnTip();

    public String movePageToLeftBtnTip();

    public String removeRecordsFromLeftBtnTip();

    public String removePageFromLeftBtnTip();

    public String publisherFilterSelectedFiltersHeader();

    public String publisherFilterByProviderName();

    public String publisherFilterByStationName();

    public String publisherFilterByHeadendName();

    public String publisherFilterTimeName();

    public String publisherFilterByFixationName();

    public String publisherFilterBySpecifyName();

    public String publisherFilterByLastDistributionName();

    public String publisherFilterByScheduleName();

    public String publisherFilterByUpdateName();

    public String publisherFilterByDataIntgerity();

    public String requiredTaskName();

    public String requiredTriggerTypeName();

    public String criticalStep(String criticalStep);

    public String cancelMessage();

    public String ingestTaskNeeded();

    public String updateNeededCauseFormatIsDisabled(String update);

    public String scheduleTimeIsRequired();

    public String updatedTimeIsRequired();

    public String requireScheduleTimeOrUpdateTime();

    public String notOndemandWithUpdatedTimeFileterTip();

    public String triggerTaskRequired();

    public String scheduleCountZero();

    public String scheduleDuplication();

    public String cannotEditTaskWhilePartnerIsDisabled(String partnerName);

    public String alertExportSubscriber();

    public String installPluginConfirm();

    public String choosePluginFile();

    public String uploadFileNoPluginFoud();

    public String uploadFileNoUploadFile();

    public String uploadFileCorruptedFile();

    public String uploadFileIoFaild();

    public String installPluginFailMsg();

    public String installPluginSameVersionExists();

    public String installPluginSameJarFileExists();

    public String notSupportPluginVersion();

    public String noPartnerExist(String itemType);

    /**
     * seconds fills {0} and millisconds fills {1}; the two values arrive as separate longs rather
     * than one duration.
     */
    public String triggerFrequency(long seconds, long millisconds);

    public String retryCountPositive();

    public String retryIntervalPositive();

    public String retryCountTip(int retryCount);

    public String retryDelayTip(int retryDelay);

    public String fileNameMatcherNeeded();

    /**
     * Every exportScheduleDayStyle method receives duration as a String in {0}. Styles 11 to 14
     * add a second String in {1}, styles 21, 22, 31 and 32 take only the duration, and style 4
     * takes no arguments.
     */
    public String exportScheduleDayStyle11(String duration, String file);

    public String exportScheduleDayStyle12(String duration, String date);

    public String exportScheduleDayStyle13(String duration, String weekDay);

    public String exportScheduleDayStyle14(String duration, String monthDay);

    public String exportScheduleDayStyle21(String duration);

    public String exportScheduleDayStyle22(String duration);

    public String exportScheduleDayStyle31(String duration);

    public String exportScheduleDayStyle32(String duration);

    public String exportScheduleDayStyle4();

    public String exportNextMonth();

    public String exportThisMonth();

    public String exportLastMonth();

    public String exportNextWeek();

    public String exportThisWeek();

    public String exportLastWeek();

    public String exportThisNextWeek();

    public String ftpFileNameNotValid();

    public String cancelReqSent();

    public String deleteRunningTaskConfirm();

    public String overflowWarnning();

    public String requiredAuthKey();

    public String authKeyOutOfRange();

    public String ruleBySubstring(String field, String value);

    /**
     * hour, minute and second fill {0}, {1} and {2}; any padding or separators come from the
     * pattern, not from this signature.
     */
    public String timepickerValueFormat1(int hour, int minute, int second);

    public String customSettingSaveWarning(String customName);

    public String customSettingSaveError(String customName);

    /**
     * rowNum is a String, so the row number arrives already converted; errorContent fills {1}.
     */
    public String errorsInRow(String rowNum, String errorContent);

    public String fileNameSuffixRequired();

    public String duplicateFiles();

    public String rowPerPage(int pagingSize);

    public String noUpatedSchedules();

    public String failFetchUpdatedSchedules();

    public String updatedSchedule(String station, String scheduleTime);

    public String disableFilterPaging(int pageCount);

    public String cannotEnablePluginMissingEtvRecevier();

    public String confirmEtvReceiver(String taskFlag);

    public String requireHttpUrl();

    public String httpProcotolSupported();

    public String duplicateHttpHeaderFound(String headerKey);

    public String httpHeaderIsEmpty();

    public String httpHeaderValueIsEmpty();

    public String requireHttpHeaderOrValue();

    public String stationFilterShouldApply();

    public String selectedMultiBoxDisplayMsg(String rightFooterName);

    public String scheduleTimeZone(String timeZone);

    public String validUrlRequired();

    /**
     * The key is the method name exactly as written, capital G included, so the properties entry
     * must match that case.
     */
    public String GenericRecordNameNotEmpty();

    public String taskDeleted();

    public String taskActivated();

    public String taskDeactivated();

    public String ruleGroupErrorFixBullet();

    public String ruleCustomNotSelected();

    public String headendFilterColumnId();

    public String headendFilterColumnHeadendName();

    public String headendFilterColumnZipCode();

    public String headendFilterTitle();

    public String pgAvailDataRange();


	// metadata enhancement tasks
	String meAvailableRecordInfo(String filterName);
	/**
	 * These methods are declared without public, but interface methods are implicitly public and
	 * abstract, so they behave exactly like the ones above.
	 */
	String meFieldColumnFieldName();
	String meFieldFilterTitle();
	String meFieldPrimarySearchTip();
	String meFieldSecondarySearchTip();
	String meFilterFailToGetMeFieldList();
	String meSelectorTipInfo(String filterName);
	/**
	 * maxRow fills {0}; only the wording is defined here, and the limit itself comes from the
	 * caller.
	 */
	String metadataEnhancementMaxRowDisplay(int maxRow);
	String requiredMEFormatTypeName();
	String taskFixingConflictDataOutOfDate();
}
