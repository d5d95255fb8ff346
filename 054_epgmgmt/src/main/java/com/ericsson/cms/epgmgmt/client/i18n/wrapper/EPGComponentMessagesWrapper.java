/*
 * Supplies the user-facing strings of the EPG management client: validation errors, confirmations,
 * tips, column headings, filter labels and export schedule phrases. A single static bundle made by
 * GWT.create holds the compiled texts, and each public method asks that bundle for its text,
 * filling in any parameters. It then passes three things to
 * GWTMessageBundleUtil.getLocalizedLable: a string key, that already formatted text and the same
 * parameters again. Whatever that call returns is the method's result. The methods keep no state
 * of their own, so they can be called in any order and from any number of instances.
 */
package com.ericsson.cms.epgmgmt.client.i18n.wrapper;

import com.ericsson.cms.epgmgmt.client.i18n.EPGComponentMessages;
import com.google.gwt.core.client.GWT;

/**
 * Callers must create an instance, because no method here is static. Every instance reads the one
 * shared static bundle, so creating several wrappers builds no extra bundle.
 */
public class EPGComponentMessagesWrapper {

    /**The message bundle.*/
    protected static final EPGComponentMessages messages = (EPGComponentMessages) GWT.create(EPGComponentMessages.class);
    
    /**
     * Shows the pattern that the methods below repeat. The key string is the name of the
     * EPGComponentMessages method being called, and the second argument is that method's text.
     * Keep both pointing at the same message when adding or renaming an entry.
     */
    public String requiredField()
    {
       // Java evaluates arguments first, so messages.requiredField() runs and yields its text
       // before getLocalizedLable is entered. The bundle is therefore consulted on every call.
       return GWTMessageBundleUtil.getLocalizedLable("requiredField",messages.requiredField());
    }
    
    /**
     * A no-argument entry, so only the key and the bundle text are passed, with no trailing
     * values.
     */
    public String pressEsc()
    {
       return GWTMessageBundleUtil.getLocalizedLable("pressEsc",messages.pressEsc());
    }
    
    /**
     * The braces here are indented differently from the neighbouring methods, but the call has the
     * same shape: key "providerExpiredDayTip" plus the bundle text.
     */
    public String providerExpiredDayTip()
   {
      return GWTMessageBundleUtil.getLocalizedLable("providerExpiredDayTip",messages.providerExpiredDayTip());
   }
    
    /**
     * dayNum is a String, not a number, so the caller decides how the day count is written. For
     * example, with "30" the bundle formats its text with "30" and the helper receives
     * ("invalidProviderExpiredDay", that text, "30").
     */
    public String invalidProviderExpiredDay(String dayNum)
    {
       // The parameter goes to the helper twice: once already merged into the bundle text and once
       // as a raw trailing value. A signature change must update both places.
       return GWTMessageBundleUtil.getLocalizedLable("invalidProviderExpiredDay",messages.invalidProviderExpiredDay(dayNum),dayNum);
    }
    
    /**
     * Like the other plain validation messages, this takes no input. The result depends only on
     * the compiled bundle and on what the helper does with the key.
     */
    public String invalidEmail()
    {
     return GWTMessageBundleUtil.getLocalizedLable("invalidEmail",messages.invalidEmail());
    }
    
    /**
     * Same two-argument form as invalidEmail just above, with key "invalidMobileNumber".
     */
    public String invalidMobileNumber()
    {
     return GWTMessageBundleUtil.getLocalizedLable("invalidMobileNumber",messages.invalidMobileNumber());
    }
    /**
     * With partnerName "Feed A", messages.partnerSuccess("Feed A") yields the formatted text, and
     * the helper gets ("partnerSuccess", text, "Feed A").
     */
    public String partnerSuccess(String partnerName){
	return GWTMessageBundleUtil.getLocalizedLable("partnerSuccess",messages.partnerSuccess(partnerName),partnerName);
    }
    /**
     * The call spans three lines, with the key, the bundle text and partnerType each on its own
     * line. It is still the one-parameter form.
     */
    public String partnerSaveWarningMessage(String partnerType){
        return GWTMessageBundleUtil.getLocalizedLable("partnerSaveWarningMessage",
                                                      messages.partnerSaveWarningMessage(partnerType),
                                                      partnerType);
    }
    /**
     * partnerType flows unchanged into both the bundle call and the trailing argument list.
     */
    public String partnerWithExportTasksMessage(String partnerType){
        return GWTMessageBundleUtil.getLocalizedLable("partnerWithExportTasksMessage",
                                                      messages.partnerWithExportTasksMessage(partnerType),
                                                      partnerType);
    }
    /**
     * Two parameters travel in the same order in both places: partnerType first, then
     * receiverAdaptKey. Swapping them in only one spot would leave the formatted text and the raw
     * values out of step.
     */
    public String subscriberTasksMessage(String partnerType,String receiverAdaptKey){
        return GWTMessageBundleUtil.getLocalizedLable("subscriberTasksMessage",
                                                      messages.subscriberTasksMessage(partnerType,receiverAdaptKey),
                                                      partnerType,
                                                      receiverAdaptKey);
    }
    /**
     * providerName is passed through untouched, and no check is made here on null or empty names.
     */
    public String cannotDisableProvider(String providerName){
        return GWTMessageBundleUtil.getLocalizedLable("cannotDisableProvider",
                                                      messages.cannotDisableProvider(providerName),
                                                providerName);
    }
    /**
     * subscriberImpacted is a single String. Any list of several subscribers has to be joined by
     * the caller before this call.
     */
    public String providerDisabledWarnMessage(String subscriberImpacted){
        return GWTMessageBundleUtil.getLocalizedLable("providerDisabledWarnMessage",
                                                      messages.providerDisabledWarnMessage(subscriberImpacted),
                                                subscriberImpacted);
    }
    /**
     * jobname is forwarded both into the bundle text and as the trailing value, with the key
     * matching the bundle method name.
     */
    public String ingestionTaskDisabledWarnMessage(String jobname){
        return GWTMessageBundleUtil.getLocalizedLable("ingestionTaskDisabledWarnMessage",
                                                      messages.ingestionTaskDisabledWarnMessage(jobname),
                                                      jobname);
    }
    /**
     * Same form as partnerSuccess, with key "partnerUpdatedSuccess".
     */
    public String partnerUpdatedSuccess(String partnerName){
        return GWTMessageBundleUtil.getLocalizedLable("partnerUpdatedSuccess",messages.partnerUpdatedSuccess(partnerName),partnerName);
    }      
    
    /**
     * invalidFrequencyNumber and invalidFrequencyMaxNumber below take no bounds as input, so any
     * limits appear only in the bundle text itself.
     */
    public String invalidFrequencyNumber()
    {
        return GWTMessageBundleUtil.getLocalizedLable("invalidFrequencyNumber",messages.invalidFrequencyNumber());
    }
    
    /**
     * No parameters; the key and the bundle method share the name "invalidFrequencyMaxNumber".
     */
    public String invalidFrequencyMaxNumber()
    {
        return GWTMessageBundleUtil.getLocalizedLable("invalidFrequencyMaxNumber",messages.invalidFrequencyMaxNumber());
    }
        
    /**
     * Uses the one-parameter form, with partnerName as both the format input and the trailing
     * value.
     */
    public String partnerDeletedSuccess(String partnerName){
    return GWTMessageBundleUtil.getLocalizedLable("partnerDeletedSuccess",messages.partnerDeletedSuccess(partnerName),partnerName);
    }
    
    /**
     * The port-number messages here and requiredPortNumber further down take no input. Validation
     * of the port itself happens in code that calls these methods.
     */
    public String invalidPortNumber()
    {
	return GWTMessageBundleUtil.getLocalizedLable("invalidPortNumber",messages.invalidPortNumber());
    }
    
    /**
     * No-argument form with key "requiredFileName".
     */
    public String requiredFileName()
    {
	return GWTMessageBundleUtil.getLocalizedLable("requiredFileName",messages.requiredFileName());
    }
    
    /**
     * Even a default label such as this goes through the helper with its key, like the validation
     * messages.
     */
    public String defaultFrequency()
    {
    return GWTMessageBundleUtil.getLocalizedLable("defaultFrequency",messages.defaultFrequency());
    }
    
    /**
     * The parameter is named type. It feeds both the bundle call and the trailing argument, so the
     * same message can be reused for different partner kinds.
     */
    public String requiredPartnerName(String type){
    return GWTMessageBundleUtil.getLocalizedLable("requiredPartnerName",messages.requiredPartnerName(type),type);
    }
    
    /**
     * The folder, IP address and file-name messages from here to invalidPassword are all the plain
     * key-plus-text form.
     */
    public String requiredFolderName()
    {
	return GWTMessageBundleUtil.getLocalizedLable("requiredFolderName",messages.requiredFolderName());
    }
    
    public String requiredIPAddress()
    {
	return GWTMessageBundleUtil.getLocalizedLable("requiredIPAddress",messages.requiredIPAddress());
    }
    
    /**
     * Key "ipAddressNotValid" matches the bundle method of the same name.
     */
    public String ipAddressNotValid()
    {
	return GWTMessageBundleUtil.getLocalizedLable("ipAddressNotValid",messages.ipAddressNotValid());
    }
    
    public String folderNameNotValid()
    {
	return GWTMessageBundleUtil.getLocalizedLable("folderNameNotValid",messages.folderNameNotValid());
    }
    
    /**
     * ingestFileNameNotValid and exportFileNameNotValid are separate keys, so their texts can
     * differ even though the calls look alike.
     */
    public String ingestFileNameNotValid()
    {
	return GWTMessageBundleUtil.getLocalizedLable("ingestFileNameNotValid",messages.ingestFileNameNotValid());
    }
    
    public String exportFileNameNotValid()
    {
	return GWTMessageBundleUtil.getLocalizedLable("exportFileNameNotValid",messages.exportFileNameNotValid());
    }
    
    public String fileCheckNotValid()
    {
	return GWTMessageBundleUtil.getLocalizedLable("fileCheckNotValid",messages.fileCheckNotValid());
    }
    
    /**
     * No-argument form with key "invalidPassword".
     */
    public String invalidPassword()
    {
	return GWTMessageBundleUtil.getLocalizedLable("invalidPassword",messages.invalidPassword());
    }
   
    /**
     * This is the one place where the wrapper name ends in "URL" while the key and the bundle
     * method end in "Url". Callers use requiredTokenServerURL, while the helper sees
     * "requiredTokenServerUrl".
     */
    public String requiredTokenServerURL(){
	return GWTMessageBundleUtil.getLocalizedLable("requiredTokenServerUrl",messages.requiredTokenServerUrl());
    }
    
    /**
     * The key repeats the bundle method name exactly, including its spelling "Procotol", so the
     * two must be changed together.
     */
    public String tokenServerUrlHttpProcotolSupported(){
	return GWTMessageBundleUtil.getLocalizedLable("tokenServerUrlHttpProcotolSupported",messages.tokenServerUrlHttpProcotolSupported());
    }
    
    /**
     * The certification password and file path messages below take no values.
     */
    public String requiredCertificationPassword(){
	return GWTMessageBundleUtil.getLocalizedLable("requiredCertificationPassword",messages.requiredCertificationPassword());
    }
    
    public String requiredCertificationFilePath(){
	return GWTMessageBundleUtil.getLocalizedLable("requiredCertificationFilePath",messages.requiredCertificationFilePath());
    }
    
    /**
     * No-argument form with key "folderIsRootOrInvalid".
     */
    public String folderIsRootOrInvalid()
    {
	return GWTMessageBundleUtil.getLocalizedLable("folderIsRootOrInvalid",messages.folderIsRootOrInvalid());
    }
    
    public String requiredPortNumber()
    {
	return GWTMessageBundleUtil.getLocalizedLable("requiredPortNumber",messages.requiredPortNumber());
    }
    
    public String requiredUserName()
    {
	return GWTMessageBundleUtil.getLocalizedLable("requiredUserName",messages.requiredUserName());
    }
    
    /**
     * Plain form; requiredUserName above and invalidUserName here are distinct keys.
     */
    public String invalidUserName()
    {
	return GWTMessageBundleUtil.getLocalizedLable("invalidUserName",messages.invalidUserName());
    }

    /**
     * With partnerType "Provider" and partnerAdaptKey "k1", the bundle formats both values, and
     * the helper receives the key, that text, then "Provider" and "k1" in that order.
     */
    public String deletePartnerConfirmation(String partnerType, String partnerAdaptKey)
    {
	return GWTMessageBundleUtil.getLocalizedLable("deletePartnerConfirmation",messages.deletePartnerConfirmation(partnerType, partnerAdaptKey),partnerType, partnerAdaptKey);	    
    }

    /**
     * The "CannotBeDeleted" and "CannotBeDisabled" entries for provider and receiver are four
     * separate keys that take no parameters.
     */
    public String providerCannotBeDeletedCauseJobIsRunning()
    {
        return GWTMessageBundleUtil.getLocalizedLable("providerCannotBeDeletedCauseJobIsRunning",messages.providerCannotBeDeletedCauseJobIsRunning());       
    }    
    
    public String receiverCannotBeDeletedCauseJobIsRunning()
    {
        return GWTMessageBundleUtil.getLocalizedLable("receiverCannotBeDeletedCauseJobIsRunning",messages.receiverCannotBeDeletedCauseJobIsRunning());       
    }    
    
    /**
     * Mirrors deletePartnerConfirmation in argument order: partnerType first, then
     * partnerAdaptKey.
     */
    public String disablePartnerConfirmation(String partnerType, String partnerAdaptKey)
    {
        return GWTMessageBundleUtil.getLocalizedLable("disablePartnerConfirmation",messages.disablePartnerConfirmation(partnerType, partnerAdaptKey),partnerType, partnerAdaptKey);        
    }

    /**
     * The mail subject takes no input, while the matching body below takes two values.
     */
    public String disableProviderWarnMailSubject()
    {
        return GWTMessageBundleUtil.getLocalizedLable("disableProviderWarnMailSubject",messages.disableProviderWarnMailSubject());        
    }         
    
    /**
     * providerType comes before providerName in the bundle call and in the trailing list alike.
     */
    public String disableProviderWarnMailBody(String providerType, String providerName)
    {
        return GWTMessageBundleUtil.getLocalizedLable("disableProviderWarnMailBody",messages.disableProviderWarnMailBody(providerType, providerName), providerType, providerName);        
    }    
    
    /**
     * taskName is passed as a String. Null or empty names are not screened here.
     */
    public String deleteTaskConfirmation(String taskName)
    {
        return GWTMessageBundleUtil.getLocalizedLable("deleteTaskConfirmation",messages.deleteTaskConfirmation(taskName),taskName);        
    }

    /**
     * The key keeps the bundle method's spelling "disabledTaskTitile".
     */
    public String disabledTaskTitile()
    {
        return GWTMessageBundleUtil.getLocalizedLable("disabledTaskTitile",messages.disabledTaskTitile());        
    }
    
    public String providerCannotBeDisabledCauseJobIsRunning()
    {
    	return GWTMessageBundleUtil.getLocalizedLable("providerCannotBeDisabledCauseJobIsRunning",messages.providerCannotBeDisabledCauseJobIsRunning());    	
    }
    
    public String receiverCannotBeDisabledCauseJobIsRunning()
    {
    	return GWTMessageBundleUtil.getLocalizedLable("receiverCannotBeDisabledCauseJobIsRunning",messages.receiverCannotBeDisabledCauseJobIsRunning());    	
    }  

    /**
     * The task-will-be-disabled texts for provider and receiver are two no-argument entries.
     */
    public String providerTaskWillBeDisabled()
    {
        return GWTMessageBundleUtil.getLocalizedLable("providerTaskWillBeDisabled",messages.providerTaskWillBeDisabled());        
    }

    public String receiverTaskWillBeDisabled()
    {
        return GWTMessageBundleUtil.getLocalizedLable("receiverTaskWillBeDisabled",messages.receiverTaskWillBeDisabled());        
    }

    /**
     * One-parameter form; the same taskName string is both merged into the text and sent raw.
     */
    public String cancelToStartNewTask(String taskName)
    {
        return GWTMessageBundleUtil.getLocalizedLable("cancelToStartNewTask",messages.cancelToStartNewTask(taskName),taskName);        
    }

    /**
     * The key "selectedTaskIsrunning" uses the bundle method's lowercase "r" and must match it
     * exactly.
     */
    public String selectedTaskIsrunning()
    {
        return GWTMessageBundleUtil.getLocalizedLable("selectedTaskIsrunning",messages.selectedTaskIsrunning());        
    } 
    public String additionalProviderRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("additionalProviderRequired",messages.additionalProviderRequired());
    }

	/**
	 * From here the formatting switches to tabs and wrapped lines, but the call still has the same
	 * two-argument structure.
	 */
	public String additionalProviderDataRequired() {
		return GWTMessageBundleUtil
				.getLocalizedLable("additionalProviderDataRequired",
						messages.additionalProviderDataRequired());
	}

	public String copyDataExists() {
		return GWTMessageBundleUtil.getLocalizedLable("copyDataExists",
				messages.copyDataExists());
	}

	public String getProviderFailed() {
		return GWTMessageBundleUtil.getLocalizedLable("getProviderFailed",
				messages.getProviderFailed());
	}

	public String propertiesUpdatedSuccessfully() {
		return GWTMessageBundleUtil.getLocalizedLable(
				"propertiesUpdatedSuccessfully",
				messages.propertiesUpdatedSuccessfully());
	}

    /**
     * invalidFileCount takes no count, so any number shown to the user must already be in the
     * bundle text.
     */
    public String invalidFileCount() {
        return GWTMessageBundleUtil.getLocalizedLable("invalidFileCount",
                messages.invalidFileCount());
    }

    /**
     * The three validateWhitespace entries are separate no-argument keys for file name, folder
     * name and check file name.
     */
    public String validateWhitespaceFileName() {
        return GWTMessageBundleUtil.getLocalizedLable("validateWhitespaceFileName",
                messages.validateWhitespaceFileName());
    }

    public String validateWhitespaceFolderName() {
        return GWTMessageBundleUtil.getLocalizedLable("validateWhitespaceFolderName",
                messages.validateWhitespaceFolderName());
    }

    public String validateWhitespaceCheckFileName() {
        return GWTMessageBundleUtil.getLocalizedLable("validateWhitespaceCheckFileName",
                messages.validateWhitespaceCheckFileName());
    }
    /**
     * These task-enabling and task-creation guards all take no parameters. The choice of which one
     * to show is made by their callers.
     */
    public String enableTaskWhilePartnerIsDisabled(){
        return GWTMessageBundleUtil.getLocalizedLable("enableTaskWhilePartnerIsDisabled",
                                                      messages.enableTaskWhilePartnerIsDisabled());
    }
    public String cannotcreateTaskWhileProviderIsDisabled(){
    return GWTMessageBundleUtil.getLocalizedLable("cannotcreateTaskWhileProviderIsDisabled",
                                                  messages.cannotcreateTaskWhileProviderIsDisabled());
    }
/**
 * This method has no leading indentation but is still an ordinary public member of the class.
 */
public String cannotcreateTaskWhileReceiverIsDisabled(){
    return GWTMessageBundleUtil.getLocalizedLable("cannotcreateTaskWhileReceiverIsDisabled",
                                                  messages.cannotcreateTaskWhileReceiverIsDisabled());
}
    public String enableTaskWhilePluginIsDisabled(){
        return GWTMessageBundleUtil.getLocalizedLable("enableTaskWhilePluginIsDisabled",
                                                      messages.enableTaskWhilePluginIsDisabled());
    }
    public String enableTaskWhilePrimaryProviderIsNotAvailable(){
        return GWTMessageBundleUtil.getLocalizedLable("enableTaskWhilePrimaryProviderIsNotAvailable",
                                                      messages.enableTaskWhilePrimaryProviderIsNotAvailable());
    }
    
    /**
     * Three Strings pass through in fixed order. For example, ("a","b","c") reaches the bundle as
     * (a,b,c), and the helper as the key, the text, then a, b, c.
     */
    public String duplicatedRemoteEndpoint(String first, String second, String third)
    {
        return GWTMessageBundleUtil.getLocalizedLable("duplicatedRemoteEndpoint",
                                                      messages.duplicatedRemoteEndpoint(first,second,third),
                                                      first,
                                                      second,
                                                      third);
    }
    
    /**
     * Two-parameter variant of the endpoint duplicate message, with first before second in both
     * places.
     */
    public String duplicatedLocalEndpoint(String first, String second)
    {
        return GWTMessageBundleUtil.getLocalizedLable("duplicatedLocalEndpoint",
                                                      messages.duplicatedLocalEndpoint(first,second),
                                                      first,
                                                      second);
    }
    
    /**
     * number is an int, and the same int is handed to the bundle and then to the helper. For 3,
     * that is messages.duplicatedDeliveryChannels(3) followed by the trailing value 3.
     */
    public String duplicatedDeliveryChannels(int number)
    {
        return GWTMessageBundleUtil.getLocalizedLable("duplicatedDeliveryChannels",
                                                      messages.duplicatedDeliveryChannels(number),
                                                      number);
    }   

    /**
     * taskId is a long and is forwarded unchanged. An id too large for an int reaches the bundle
     * without being cut short.
     */
    public String taskNotFoundById(long taskId) {
        return GWTMessageBundleUtil.getLocalizedLable("taskNotFoundById",
                                                      messages.taskNotFoundById(taskId),
                                                      taskId);
    }  
    
    /**
     * Two confirmation texts follow, for a task and for a running task, both without parameters.
     */
    public String disableTaskConfirm() 
    {
    	return GWTMessageBundleUtil.getLocalizedLable("disableTaskConfirm",messages.disableTaskConfirm());
    }
    
    public String disableRunningTaskConfirm() 
    {
        return GWTMessageBundleUtil.getLocalizedLable("disableRunningTaskConfirm",
                                                      messages.disableRunningTaskConfirm());
    }      

	/**
	 * The required format-type and retrieval-protocol names use the plain form.
	 */
	public String requiredFormatTypeName() {
		return GWTMessageBundleUtil.getLocalizedLable("requiredFormatTypeName",
				messages.requiredFormatTypeName());
	}

	public String requiredRetrievalProtocolName() {
		return GWTMessageBundleUtil.getLocalizedLable("requiredRetrievalProtocolName",
				messages.requiredRetrievalProtocolName());
	}

	/**
	 * The rule-set error and confirmation messages up to deleteRuleSetSuccess all take no values.
	 */
	public String disableRuleSetError() {
		return GWTMessageBundleUtil.getLocalizedLable("disableRuleSetError",
				messages.disableRuleSetError());
	}
	public String enableRuleSetError() {
		return GWTMessageBundleUtil.getLocalizedLable("enableRuleSetError",
				messages.enableRuleSetError());
	}
	
	public String deleteRuleSetError() {
		return GWTMessageBundleUtil.getLocalizedLable("deleteRuleSetError",
				messages.deleteRuleSetError());
	}
	public String deleteRuleSetConfirmation() {
		return GWTMessageBundleUtil.getLocalizedLable("deleteRuleSetConfirmation",
				messages.deleteRuleSetConfirmation());
	}
	
	public String deleteRuleSetSuccess() {
		return GWTMessageBundleUtil.getLocalizedLable("deleteRuleSetSuccess",
				messages.deleteRuleSetSuccess());
	}
    /**
     * Generic URL check message, with key "invalidUrl".
     */
    public String invalidUrl()
    {
        return GWTMessageBundleUtil.getLocalizedLable("invalidUrl",messages.invalidUrl());
    }
    /**
     * The ruleGroup and rulePredictRow messages below are a block of no-argument validation texts.
     * Each has its own key.
     */
    public String ruleGroupNameRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("ruleGroupNameRequired",messages.ruleGroupNameRequired());
    }
    public String ruleGroupValidationCriteriaFix()
    {
        return GWTMessageBundleUtil.getLocalizedLable("ruleGroupValidationCriteriaFix",messages.ruleGroupValidationCriteriaFix());
    }
    public String ruleGroupDataModificationFix()
    {
        return GWTMessageBundleUtil.getLocalizedLable("ruleGroupDataModificationFix",messages.ruleGroupDataModificationFix());
    }
    public String ruleGroupScopeRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("ruleGroupScopeRequired",messages.ruleGroupScopeRequired()); 
    }
    public String ruleGroupRuleRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("ruleGroupRuleRequired",messages.ruleGroupRuleRequired()); 
    }
    /**
     * The left-field, right-field, right-value and update-action entries are four separate keys.
     */
    public String rulePredictRowLeftFieldRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("rulePredictRowLeftFieldRequired",messages.rulePredictRowLeftFieldRequired()); 
    }
    public String rulePredictRowRightFieldRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("rulePredictRowRightFieldRequired",messages.rulePredictRowRightFieldRequired()); 
    }
    public String rulePredictRowRightValueRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("rulePredictRowRightValueRequired",messages.rulePredictRowRightValueRequired()); 
    }
    public String rulePredictRowUpdateActionRequired()
    {
        return GWTMessageBundleUtil.getLocalizedLable("rulePredictRowUpdateActionRequired",messages.rulePredictRowUpdateActionRequired()); 
    }
    /**
     * The parameter names keep their underscores. mgmt_plugin_otherVer comes first and inst_plugin
     * second, both in the bundle call and in the trailing values.
     */
    public String confirmMgmtPlugin(String mgmt_plugin_otherVer, String inst_plugin) {
        return GWTMessageBundleUtil.getLocalizedLable("confirmMgmtPlugin",messages.confirmMgmtPlugin(mgmt_plugin_otherVer, inst_plugin),mgmt_plugin_otherVer, inst_plugin);
    }

    /**
     * tasks is a single String, so a list of impacted tasks must be joined by the caller.
     */
    public String theFollowingTaskWillBeImpacted(String tasks) {
        return GWTMessageBundleUtil.getLocalizedLable("theFollowingTaskWillBeImpacted",messages.theFollowingTaskWillBeImpacted(tasks),tasks);
    }

    /**
     * mgmt_plugin_runningVer precedes jobs everywhere it is passed.
     */
    public String alertRunningJob(String mgmt_plugin_runningVer, String jobs) {
        return GWTMessageBundleUtil.getLocalizedLable("alertRunningJob",messages.alertRunningJob(mgmt_plugin_runningVer, jobs),mgmt_plugin_runningVer, jobs);
    }
    
    /**
     * No-argument entries for the active-version alert and the one-plugin choice.
     */
    public String alertOtherVerActive() {
        return GWTMessageBundleUtil.getLocalizedLable("alertOtherVerActive",messages.alertOtherVerActive());
    }
    
    public String chooseOnePlugin() {
        return GWTMessageBundleUtil.getLocalizedLable("chooseOnePlugin",messages.chooseOnePlugin());
    }
    
    /**
     * Plain form with key "permissionDenied".
     */
    public String permissionDenied(){
        return GWTMessageBundleUtil.getLocalizedLable("permissionDenied",messages.permissionDenied());
    }
    
    /**
     * This line is indented with a tab and extra spaces but is the usual key-plus-text call.
     */
    public String requiredEmailForAlert(){
    	 return GWTMessageBundleUtil.getLocalizedLable("requiredEmailForAlert",messages.requiredEmailForAlert());
    }

    /**
     * The one parameter t is forwarded twice, as the format input and as the raw trailing value.
     */
    public String emailAlertTips(String t)
    {
    	return GWTMessageBundleUtil.getLocalizedLable("emailAlertTips",messages.emailAlertTips(t), t);
    }

    /**
     * Same shape as emailAlertTips, under key "emailAlertConfirmMsg".
     */
    public String emailAlertConfirmMsg(String t) {
    	return GWTMessageBundleUtil.getLocalizedLable("emailAlertConfirmMsg", messages.emailAlertConfirmMsg(t), t);
    }
    /**
     * The primary and secondary search tips for headend, station and program below take no input.
     */
    public String headendPrimarySearchTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("headendPrimarySearchTip", messages.headendPrimarySearchTip());
    }
    
    public String headendSecondarySearchTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("headendSecondarySearchTip", messages.headendSecondarySearchTip());
    }
    
    public String stationPrimarySearchTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationPrimarySearchTip", messages.stationPrimarySearchTip());
    }

    public String stationSecondarySearchTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationSecondarySearchTip", messages.stationSecondarySearchTip());
    }
    
    public String programPrimarySearchTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("programPrimarySearchTip", messages.programPrimarySearchTip());
    }
    
    /**
     * minLen is an int, so a caller passing 3 gets text built by
     * messages.minAllowedSearchKeyLen(3), with 3 also sent to the helper.
     */
    public String minAllowedSearchKeyLen(int minLen) {
    	return GWTMessageBundleUtil.getLocalizedLable("minAllowedSearchKeyLen", messages.minAllowedSearchKeyLen(minLen), minLen);
    }
    
    /**
     * t is the only parameter, used for both the bundle call and the trailing value.
     */
    public String selectorTipInfo(String t) {
    	return GWTMessageBundleUtil.getLocalizedLable("selectorTipInfo", messages.selectorTipInfo(t), t);
    }
    
    /**
     * The import-file dialog title and tip are static texts with no values.
     */
    public String importFileDialogTitle() {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileDialogTitle", messages.importFileDialogTitle());
    }

    public String importFileDialogTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileDialogTip", messages.importFileDialogTip());
    }

    /**
     * An int count comes before the object name. For example, with (120, "stations") the bundle
     * receives (120, "stations") and the helper receives the key, the text, 120 and "stations".
     */
    public String importFileRecordsSummary(int cnt, String objname) {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileRecordsSummary", messages.importFileRecordsSummary(cnt, objname), cnt, objname);
    }

    /**
     * Same argument order as importFileRecordsSummary: the int first, then the String.
     */
    public String importFileSizeSummary(int cnt, String objname) {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileSizeSummary", messages.importFileSizeSummary(cnt, objname), cnt, objname);
    }

    /**
     * f is a String that the caller provides and is passed through unchanged.
     */
    public String importFileEmptyFileTip(String f) {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileEmptyFileTip", messages.importFileEmptyFileTip(f), f);
    }

    public String importFileInvalidFileType(String f) {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileInvalidFileType", messages.importFileInvalidFileType(f), f);
    }
    
    /**
     * No-argument form for the overwrite warning and the text-only notice.
     */
    public String importFileOverWriteExistingData() {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileOverWriteExistingData", messages.importFileOverWriteExistingData());
    }
    public String importFileOnlyTextFile() {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileOnlyTextFile", messages.importFileOnlyTextFile());
    }
    /**
     * num is an int merged into the success text and also forwarded raw.
     */
    public String importFileSuccessMessage(int num) {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileSuccessMessage", messages.importFileSuccessMessage(num), num);
    }
    /**
     * The failure text takes no values, unlike the success message above.
     */
    public String importFileFailureMessage() {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileFailureMessage", messages.importFileFailureMessage());
    }
    /**
     * lrs is an int used as the single parameter in both places.
     */
    public String importFileDialogFileSizeIsLimited(int lrs) {
    	return GWTMessageBundleUtil.getLocalizedLable("importFileDialogFileSizeIsLimited", messages.importFileDialogFileSizeIsLimited(lrs), lrs);
    }

    /**
     * The future and past schedule texts are two separate keys with no values.
     */
    public String scheduleTimeDaysInFuture() {
    	return GWTMessageBundleUtil.getLocalizedLable("scheduleTimeDaysInFuture", messages.scheduleTimeDaysInFuture());
    }
    
    public String scheduleTimeDaysInPast() {
    	return GWTMessageBundleUtil.getLocalizedLable("scheduleTimeDaysInPast", messages.scheduleTimeDaysInPast());
    }

    /**
     * The publisher filter messages here take no parameters.
     */
    public String publisherFilterSettingSearchNoResult() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterSettingSearchNoResult", messages.publisherFilterSettingSearchNoResult());
    }
    
    public String publisherFilterSettingSelectMaxSizeInfo() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterSettingSelectMaxSizeInfo", messages.publisherFilterSettingSelectMaxSizeInfo());
    }

    public String publisherFilterSettingClickTodoTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterSettingClickTodoTip", messages.publisherFilterSettingClickTodoTip());
    }

    /**
     * The key includes "UUID" in capitals, exactly as in the bundle method name.
     */
    public String publisherFilterNoValidProviderUUID() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterNoValidProviderUUID", messages.publisherFilterNoValidProviderUUID());
    }

    public String headendFilterSwitchHelpTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("headendFilterSwitchHelpTip", messages.headendFilterSwitchHelpTip());
    }

    /**
     * minutes is an int. With 30, the bundle builds its text from 30 and the helper also receives
     * 30.
     */
    public String selectiveHourFromToInvalid(int minutes) {
    	return GWTMessageBundleUtil.getLocalizedLable("selectiveHourFromToInvalid", messages.selectiveHourFromToInvalid(minutes), minutes);
    }

    /**
     * No-argument entry for overlapping durations.
     */
    public String selectiveHourOverlappedDuration() {
    	return GWTMessageBundleUtil.getLocalizedLable("selectiveHourOverlappedDuration", messages.selectiveHourOverlappedDuration());
    }
    
    /**
     * The help-icon tips for headend, station and data integrity are all plain.
     */
    public String headendHelpIconTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("headendHelpIconTip", messages.headendHelpIconTip());
    }

    public String stationHelpIconTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationHelpIconTip", messages.stationHelpIconTip());
    }
    
    public String dataIntegrityIconTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("dataIntegrityIconTip", messages.dataIntegrityIconTip());
    }
    
    /**
     * Plain form with key "excludeMustSelectedRecordTip".
     */
    public String excludeMustSelectedRecordTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("excludeMustSelectedRecordTip", messages.excludeMustSelectedRecordTip());
    }

    /**
     * Three Strings in fixed order: edt_zone, sch_zone, then date. The date is already a String,
     * so its formatting is chosen by the caller.
     */
    public String timeZoneDifferenceTip(String edt_zone, String sch_zone, String date) {
    	return GWTMessageBundleUtil.getLocalizedLable("timeZoneDifferenceTip", messages.timeZoneDifferenceTip(edt_zone, sch_zone, date), edt_zone, sch_zone, date);
    }

    public String programGuideStationHelpIconTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("programGuideStationHelpIconTip", messages.programGuideStationHelpIconTip());
    }

    /**
     * tname is the single parameter, forwarded twice.
     */
    public String deleteScheduleConfirmation(String tname) {
    	return GWTMessageBundleUtil.getLocalizedLable("deleteScheduleConfirmation", messages.deleteScheduleConfirmation(tname), tname);
    }

    /**
     * The parameter has the same name as the method. An int such as 100 goes to
     * messages.maxStationCount(100) and then to the helper as the trailing value.
     */
    public String maxStationCount(int maxStationCount) {
    	return GWTMessageBundleUtil.getLocalizedLable("maxStationCount", messages.maxStationCount(maxStationCount), maxStationCount);
    }

    /**
     * stationRequired and noAvailableStation take no values.
     */
    public String stationRequired() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationRequired", messages.stationRequired());
    }

    public String noAvailableStation() {
    	return GWTMessageBundleUtil.getLocalizedLable("noAvailableStation", messages.noAvailableStation());
    }

    /**
     * s is a caller-supplied String used in both places.
     */
    public String updateScheduleTitle(String s) {
    	return GWTMessageBundleUtil.getLocalizedLable("updateScheduleTitle", messages.updateScheduleTitle(s), s);
    }

    /**
     * ad comes before us in the bundle call and in the trailing list.
     */
    public String updateScheduleTip(String ad, String us) {
    	return GWTMessageBundleUtil.getLocalizedLable("updateScheduleTip", messages.updateScheduleTip(ad, us), ad, us);
    }

    public String cannotEditProgramTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("cannotEditProgramTip", messages.cannotEditProgramTip());
    }

    /**
     * The station filter column headings from here on are no-argument labels passed through the
     * same helper as the messages.
     */
    public String stationFilterSwitchHelpTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterSwitchHelpTip", messages.stationFilterSwitchHelpTip());
    }
    
    public String stationFilterColumnId() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterColumnId", messages.stationFilterColumnId());
    }
    public String stationFilterColumnStationName() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterColumnStationName", messages.stationFilterColumnStationName());
    }
    public String stationFilterColumnCity() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterColumnCity", messages.stationFilterColumnCity());
    }
    /**
     * This failure text sits among the column labels but has the same plain form.
     */
    public String failedLoadingHeadends() {
    	return GWTMessageBundleUtil.getLocalizedLable("failedLoadingHeadends", messages.failedLoadingHeadends());
    }
    public String stationFilterColumnCallSign() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterColumnCallSign", messages.stationFilterColumnCallSign());
    }
    
    public String stationFilterTitle() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterTitle", messages.stationFilterTitle());
    }

    /**
     * type is used both to format the text and as the trailing value. The selected and available
     * variants share this shape.
     */
    public String stationHeaderSelectedRecordInfo(String type) {
    	return GWTMessageBundleUtil.getLocalizedLable("stationHeaderSelectedRecordInfo", messages.stationHeaderSelectedRecordInfo(type), type);
    }

    public String stationHeaderAvailableRecordInfo(String type) {
    	return GWTMessageBundleUtil.getLocalizedLable("stationHeaderAvailableRecordInfo", messages.stationHeaderAvailableRecordInfo(type), type);
    }

    /**
     * The import and export selection tips and the export-cancel tip take no values.
     */
    public String stationFilterImportSelectionTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterImportSelectionTip", messages.stationFilterImportSelectionTip());
    }

    public String stationFilterExportSelectionTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterExportSelectionTip", messages.stationFilterExportSelectionTip());
    }

    public String stationFilterExportCancelTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterExportCancelTip", messages.stationFilterExportCancelTip());
    }

    /**
     * Two ints in order num then total. For 5 of 20, the bundle gets (5, 20) and the helper gets
     * the key, the text, then 5 and 20. No check enforces num ≤ total.
     */
    public String stationFilterSelectedItemsInfo(int num, int total) {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterSelectedItemsInfo", messages.stationFilterSelectedItemsInfo(num, total), num, total);
    }
    
    /**
     * The all-selected variant needs only total, since no separate count is passed.
     */
    public String stationFilterSelectedAllItemsInfo(int total) {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterSelectedAllItemsInfo", messages.stationFilterSelectedAllItemsInfo(total), total);
    }
    
    /**
     * type is a String passed unchanged to both calls.
     */
    public String stationFilterTypeSelectionLabel(String type) {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterTypeSelectionLabel", messages.stationFilterTypeSelectionLabel(type), type);
    }
    
    /**
     * The station and headend list-loading failures are two separate no-argument keys.
     */
    public String stationFilterFailToGetStationList() {
    	return GWTMessageBundleUtil.getLocalizedLable("stationFilterFailToGetStationList", messages.stationFilterFailToGetStationList());
    }
    
    public String headendFilterFailToGetHeadendList() {
    	return GWTMessageBundleUtil.getLocalizedLable("headendFilterFailToGetHeadendList", messages.headendFilterFailToGetHeadendList());
    }

    /**
     * The four move and remove button tips take no values. Each has its own key.
     */
    public String moveRecordsToLeftBtnTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("moveRecordsToLeftBtnTip", messages.moveRecordsToLeftBtnTip());
    }

    public String movePageToLeftBtnTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("movePageToLeftBtnTip", messages.movePageToLeftBtnTip());
    }

    public String removeRecordsFromLeftBtnTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("removeRecordsFromLeftBtnTip", messages.removeRecordsFromLeftBtnTip());
    }

    public String removePageFromLeftBtnTip() {
    	return GWTMessageBundleUtil.getLocalizedLable("removePageFromLeftBtnTip", messages.removePageFromLeftBtnTip());
    }
    
    /**
     * The publisher filter labels below are plain no-argument entries.
     */
    public String publisherFilterSelectedFiltersHeader() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterSelectedFiltersHeader", messages.publisherFilterSelectedFiltersHeader());
    }
    
    public String publisherFilterByProviderName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByProviderName", messages.publisherFilterByProviderName());
    }
    
    public String publisherFilterByStationName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByStationName", messages.publisherFilterByStationName());
    }

    public String publisherFilterByHeadendName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByHeadendName", messages.publisherFilterByHeadendName());
    }
    
    public String publisherFilterTimeName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterTimeName", messages.publisherFilterTimeName());
    }
    
    public String publisherFilterByFixationName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByFixationName", messages.publisherFilterByFixationName());
    }
    
    public String publisherFilterBySpecifyName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterBySpecifyName", messages.publisherFilterBySpecifyName());
    }

    public String publisherFilterByLastDistributionName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByLastDistributionName", messages.publisherFilterByLastDistributionName());
    }
    
    public String publisherFilterByScheduleName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByScheduleName", messages.publisherFilterByScheduleName());
    }
    
    public String publisherFilterByUpdateName() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByUpdateName", messages.publisherFilterByUpdateName());
    }
    
    /**
     * The key copies the bundle method's spelling "Intgerity" exactly.
     */
    public String publisherFilterByDataIntgerity() {
    	return GWTMessageBundleUtil.getLocalizedLable("publisherFilterByDataIntgerity", messages.publisherFilterByDataIntgerity());
    }
    
    /**
     * requiredTaskName and requiredTriggerTypeName take no values.
     */
    public String requiredTaskName(){
        return GWTMessageBundleUtil.getLocalizedLable("requiredTaskName",messages.requiredTaskName());
    }
    
    public String requiredTriggerTypeName(){
        return GWTMessageBundleUtil.getLocalizedLable("requiredTriggerTypeName",messages.requiredTriggerTypeName());
    }    
    /**
     * step is forwarded both into the text and as the trailing value.
     */
    public String criticalStep(String step){
        return GWTMessageBundleUtil.getLocalizedLable("criticalStep",messages.criticalStep(step),step);
    }  
	/**
	 * The indentation changes to tabs here, but the call has the same two-argument form.
	 */
	public String cancelMessage() {
		return GWTMessageBundleUtil.getLocalizedLable("cancelMessage",
				messages.cancelMessage());
	}
	/**
	 * A blank line sits before the return, and the body is a single call.
	 */
	public String ingestTaskNeeded() {
		
		return GWTMessageBundleUtil.getLocalizedLable("ingestTaskNeeded",messages.ingestTaskNeeded());
	}

	/**
	 * formatName is the single parameter, used in both places.
	 */
	public String updateNeededCauseFormatIsDisabled(String formatName) {
		
		return GWTMessageBundleUtil.getLocalizedLable("updateNeededCauseFormatIsDisabled", messages.updateNeededCauseFormatIsDisabled(formatName), formatName);
	}
	
	/**
	 * The schedule-time and updated-time required messages are separate keys with no values.
	 */
	public String scheduleTimeIsRequired(){
		
		return GWTMessageBundleUtil.getLocalizedLable("scheduleTimeIsRequired", messages.scheduleTimeIsRequired());
	}
	
	public String updatedTimeIsRequired(){
		
		return GWTMessageBundleUtil.getLocalizedLable("updatedTimeIsRequired", messages.updatedTimeIsRequired());
	}
	
	/**
	 * No-argument form with key "requireScheduleTimeOrUpdateTime".
	 */
	public String requireScheduleTimeOrUpdateTime() {
		return GWTMessageBundleUtil.getLocalizedLable("requireScheduleTimeOrUpdateTime", messages.requireScheduleTimeOrUpdateTime());
	}
	
	/**
	 * The key keeps the bundle spelling "Fileter" and must match it exactly.
	 */
	public String notOndemandWithUpdatedTimeFileterTip() {
		return GWTMessageBundleUtil.getLocalizedLable("notOndemandWithUpdatedTimeFileterTip", messages.notOndemandWithUpdatedTimeFileterTip());
	}
	public String triggerTaskRequired() {
		return GWTMessageBundleUtil.getLocalizedLable("triggerTaskRequired", messages.triggerTaskRequired());
	}

	/**
	 * scheduleCountZero and scheduleDuplication take no values.
	 */
	public String scheduleCountZero() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleCountZero", messages.scheduleCountZero());
	}

	public String scheduleDuplication() {
		return GWTMessageBundleUtil.getLocalizedLable("scheduleDuplication", messages.scheduleDuplication());
	}
	
	/**
	 * partnerName is passed to the bundle and then again as the trailing value.
	 */
	public String cannotEditTaskWhilePartnerIsDisabled(String partnerName) {
	    return GWTMessageBundleUtil.getLocalizedLable("cannotEditTaskWhilePartnerIsDisabled", messages.cannotEditTaskWhilePartnerIsDisabled(partnerName), partnerName);
	}

	/**
	 * Plain form with key "alertExportSubscriber".
	 */
	public String alertExportSubscriber()
    {
        return GWTMessageBundleUtil.getLocalizedLable("alertExportSubscriber",messages.alertExportSubscriber()); 
    }

	/**
	 * The plugin install and upload texts through notSupportPluginVersion all take no parameters.
	 */
	public String installPluginConfirm() {
		return GWTMessageBundleUtil.getLocalizedLable("installPluginConfirm",
				messages.installPluginConfirm());
	}

	public String choosePluginFile() {
		return GWTMessageBundleUtil.getLocalizedLable("choosePluginFile",
				messages.choosePluginFile());
	}

	/**
	 * The keys "uploadFileNoPluginFoud" and "uploadFileIoFaild" follow the bundle method names
	 * letter for letter.
	 */
	public String uploadFileNoPluginFoud() {
		return GWTMessageBundleUtil.getLocalizedLable("uploadFileNoPluginFoud",
				messages.uploadFileNoPluginFoud());
	}

	public String uploadFileNoUploadFile() {
		return GWTMessageBundleUtil.getLocalizedLable("uploadFileNoUploadFile",
				messages.uploadFileNoUploadFile());
	}

	public String uploadFileCorruptedFile() {
		return GWTMessageBundleUtil.getLocalizedLable("uploadFileCorruptedFile",
				messages.uploadFileCorruptedFile());
	}

	public String uploadFileIoFaild() {
		return GWTMessageBundleUtil.getLocalizedLable("uploadFileIoFaild",
				messages.uploadFileIoFaild());
	}

	public String installPluginFailMsg() {
		return GWTMessageBundleUtil.getLocalizedLable("installPluginFailMsg",
				messages.installPluginFailMsg());
	}

	/**
	 * The same-version and same-jar-file conditions are two distinct keys.
	 */
	public String installPluginSameVersionExists() {
		return GWTMessageBundleUtil.getLocalizedLable("installPluginSameVersionExists",
				messages.installPluginSameVersionExists());
	}

	public String installPluginSameJarFileExists() {
		return GWTMessageBundleUtil.getLocalizedLable("installPluginSameJarFileExists",
				messages.installPluginSameJarFileExists());
	}

	public String notSupportPluginVersion() {
		return GWTMessageBundleUtil
				.getLocalizedLable("notSupportPluginVersion", messages.notSupportPluginVersion());
	}

    /**
     * partnerName is forwarded in both places, with the call wrapped across two lines.
     */
    public String noPartnerExist(String partnerName) {
        return GWTMessageBundleUtil
                .getLocalizedLable("noPartnerExist", messages.noPartnerExist(partnerName),partnerName);
    }

	/**
	 * min and max are longs, sent in that order. For (1, 60), the bundle gets (1, 60) and the
	 * helper gets the key, the text, 1 and 60. No check here ensures min ≤ max.
	 */
	public String triggerFrequency(long min, long max) {
		return GWTMessageBundleUtil.getLocalizedLable("triggerFrequency", messages.triggerFrequency(min,max), min,max);
	}

	/**
	 * The retry count and retry interval messages take no values.
	 */
	public String retryCountPositive() {
		return GWTMessageBundleUtil
				.getLocalizedLable("retryCountPositive", messages.retryCountPositive());
	}
	
	public String retryIntervalPositive() {
		return GWTMessageBundleUtil
				.getLocalizedLable("retryIntervalPositive", messages.retryIntervalPositive());
	}
	
	/**
	 * max is an int. With 5, messages.retryCountTip(5) builds the text and 5 is also forwarded.
	 */
	public String retryCountTip(int max) {
		return GWTMessageBundleUtil
				.getLocalizedLable("retryCountTip", messages.retryCountTip(max), max);
	}

	/**
	 * Same one-int shape as retryCountTip, under its own key.
	 */
	public String retryDelayTip(int max) {
		return GWTMessageBundleUtil
				.getLocalizedLable("retryDelayTip", messages.retryDelayTip(max), max);
	}

	/**
	 * Plain form with key "fileNameMatcherNeeded".
	 */
	public String fileNameMatcherNeeded() {
		return GWTMessageBundleUtil.getLocalizedLable("fileNameMatcherNeeded", messages.fileNameMatcherNeeded());
	}

	/**
	 * hour and minute are Strings, so any zero padding such as "07" is done by the caller. Styles
	 * 11 to 14 share this two-value shape.
	 */
	public String exportScheduleDayStyle11(String hour, String minute) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle11", messages.exportScheduleDayStyle11(hour, minute), hour, minute);
	}

	public String exportScheduleDayStyle12(String hour, String minute) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle12", messages.exportScheduleDayStyle12(hour, minute), hour, minute);
	}

	public String exportScheduleDayStyle13(String hour, String minute) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle13", messages.exportScheduleDayStyle13(hour, minute), hour, minute);
	}

	public String exportScheduleDayStyle14(String hour, String minute) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle14", messages.exportScheduleDayStyle14(hour, minute), hour, minute);
	}

	/**
	 * Styles 21 and 22 take only an hour String.
	 */
	public String exportScheduleDayStyle21(String hour) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle21", messages.exportScheduleDayStyle21(hour), hour);
	}

	public String exportScheduleDayStyle22(String hour) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle22", messages.exportScheduleDayStyle22(hour), hour);
	}

	/**
	 * Styles 31 and 32 take a single combined dayHour String.
	 */
	public String exportScheduleDayStyle31(String dayHour) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle31", messages.exportScheduleDayStyle31(dayHour),dayHour);
	}

	public String exportScheduleDayStyle32(String dayHour) {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle32", messages.exportScheduleDayStyle32(dayHour),dayHour);
	}

	/**
	 * Style 4 takes no values at all.
	 */
	public String exportScheduleDayStyle4() {
		return GWTMessageBundleUtil.getLocalizedLable("exportScheduleDayStyle4", messages.exportScheduleDayStyle4());
	}

	/**
	 * The relative month and week labels below are plain no-argument entries.
	 */
	public String exportNextMonth() {
		return GWTMessageBundleUtil.getLocalizedLable("exportNextMonth", messages.exportNextMonth());
	}

	public String exportThisMonth() {
		return GWTMessageBundleUtil.getLocalizedLable("exportThisMonth", messages.exportThisMonth());
	}

	public String exportLastMonth() {
		return GWTMessageBundleUtil.getLocalizedLable("exportLastMonth", messages.exportLastMonth());
	}

	public String exportNextWeek() {
		return GWTMessageBundleUtil.getLocalizedLable("exportNextWeek", messages.exportNextWeek());
	}

	public String exportThisWeek() {
		return GWTMessageBundleUtil.getLocalizedLable("exportThisWeek", messages.exportThisWeek());
	}

	public String exportLastWeek() {
		return GWTMessageBundleUtil.getLocalizedLable("exportLastWeek", messages.exportLastWeek());
	}

	public String exportThisNextWeek() {
		return GWTMessageBundleUtil.getLocalizedLable("exportThisNextWeek", messages.exportThisNextWeek());
	}

    /**
     * Plain form with key "ftpFileNameNotValid".
     */
    public String ftpFileNameNotValid()
    {
    return GWTMessageBundleUtil.getLocalizedLable("ftpFileNameNotValid",messages.ftpFileNameNotValid());
    }

    /**
     * The cancel-request and delete-running-task texts take no values.
     */
    public String cancelReqSent()
    {
        return GWTMessageBundleUtil
                .getLocalizedLable("cancelReqSent", messages.cancelReqSent());
    }

    public String deleteRunningTaskConfirm()
    {
        return GWTMessageBundleUtil
                .getLocalizedLable("deleteRunningTaskConfirm", messages.deleteRunningTaskConfirm());
    }

    /**
     * The key keeps the bundle spelling "Warnning".
     */
    public String overflowWarnning() {
		return GWTMessageBundleUtil.getLocalizedLable("overflowWarnning", messages.overflowWarnning());
	}

	/**
	 * The two auth key messages carry no range values, so any limits appear only in the bundle
	 * text.
	 */
	public String requiredAuthKey() {
		return GWTMessageBundleUtil.getLocalizedLable("requiredAuthKey", messages.requiredAuthKey());
	}

	public String authKeyOutOfRange() {
		return GWTMessageBundleUtil.getLocalizedLable("authKeyOutOfRange", messages.authKeyOutOfRange());
	}
	/**
	 * type comes before attr in both the bundle call and the trailing values.
	 */
	public String ruleBySubstring(String type,String attr){
		return GWTMessageBundleUtil.getLocalizedLable("ruleBySubstring", messages.ruleBySubstring(type,attr),type,attr);
	}
	
	/**
	 * Three ints in order minhour, hour, decade. For example, (0, 23, 10) reaches the bundle and
	 * the helper in that same order after the key and the text.
	 */
	public String timepickerValueFormat1(int minhour, int hour, int decade) {
		return GWTMessageBundleUtil.getLocalizedLable("timepickerValueFormat1", messages.timepickerValueFormat1(minhour, hour, decade), minhour, hour, decade);
	}

	/**
	 * failed is a single String, so several failures must be joined by the caller.
	 */
	public String customSettingSaveWarning(String failed) {
		return GWTMessageBundleUtil.getLocalizedLable("customSettingSaveWarning", messages.customSettingSaveWarning(failed), failed);
	}

	/**
	 * invalid is forwarded twice, like failed above.
	 */
	public String customSettingSaveError(String invalid) {
	    return GWTMessageBundleUtil.getLocalizedLable("customSettingSaveError", messages.customSettingSaveError(invalid), invalid);
	}

	/**
	 * start and end are Strings, not row indexes, and are passed as given.
	 */
	public String errorsInRow(String start, String end) {
	    return GWTMessageBundleUtil.getLocalizedLable("errorsInRow", messages.errorsInRow(start, end), start,end);
	}

	/**
	 * fileNameSuffixRequired and duplicateFiles take no values.
	 */
	public String fileNameSuffixRequired() {
	    return GWTMessageBundleUtil.getLocalizedLable("fileNameSuffixRequired", messages.fileNameSuffixRequired());
	}

	public String duplicateFiles() {
		 return GWTMessageBundleUtil.getLocalizedLable("duplicateFiles", messages.duplicateFiles());
	}

	/**
	 * l is an int. For 50, the bundle gets 50 and so does the helper.
	 */
	public String rowPerPage(int l) {
		  return GWTMessageBundleUtil.getLocalizedLable("rowPerPage", messages.rowPerPage(l), l);
	}

	/**
	 * The key keeps the bundle spelling "Upated".
	 */
	public String noUpatedSchedules() {
		return GWTMessageBundleUtil.getLocalizedLable("noUpatedSchedules", messages.noUpatedSchedules());
	}

    public String failFetchUpdatedSchedules() {
        return GWTMessageBundleUtil.getLocalizedLable("failFetchUpdatedSchedules", messages.failFetchUpdatedSchedules());
    }

    /**
     * cuccess precedes failures in the bundle call and in the trailing list. Both are Strings
     * chosen by the caller.
     */
    public String updatedSchedule(String cuccess,String failures){
    	return GWTMessageBundleUtil.getLocalizedLable("updatedSchedule", messages.updatedSchedule(cuccess, failures), cuccess, failures);
    }

    /**
     * rowNum is an int forwarded in both places.
     */
    public String disableFilterPaging(int rowNum)
    {
    	return GWTMessageBundleUtil
                .getLocalizedLable("disableFilterPaging", messages.disableFilterPaging(rowNum),rowNum);	
    }

    /**
     * The key copies the bundle spelling "Recevier".
     */
    public String cannotEnablePluginMissingEtvRecevier() {
        return GWTMessageBundleUtil
                .getLocalizedLable("cannotEnablePluginMissingEtvRecevier",messages.cannotEnablePluginMissingEtvRecevier());
    }
    
    /**
     * name is the single parameter, used twice.
     */
    public String confirmEtvReceiver(String name) {
        return GWTMessageBundleUtil
                .getLocalizedLable("confirmEtvReceiver",messages.confirmEtvReceiver(name),name);
    }

	/**
	 * The HTTP URL and protocol messages here take no values.
	 */
	public String requireHttpUrl() {
		return GWTMessageBundleUtil
                .getLocalizedLable("requireHttpUrl",messages.requireHttpUrl());
	}
	
	public String httpProcotolSupported() {
		return GWTMessageBundleUtil
                .getLocalizedLable("httpProcotolSupported",messages.httpProcotolSupported());
	}
	
	/**
	 * header is passed so that the offending header name can appear in the text and also reach the
	 * helper.
	 */
	public String duplicateHttpHeaderFound(String header) {
		return GWTMessageBundleUtil
                .getLocalizedLable("duplicateHttpHeaderFound",messages.duplicateHttpHeaderFound(header),header);
	}
	
	/**
	 * The empty header, empty value and header-or-value messages are three separate no-argument
	 * keys.
	 */
	public String httpHeaderIsEmpty() {
		return GWTMessageBundleUtil
                .getLocalizedLable("httpHeaderIsEmpty",messages.httpHeaderIsEmpty());
	}
	
	public String httpHeaderValueIsEmpty() {
		return GWTMessageBundleUtil
                .getLocalizedLable("httpHeaderValueIsEmpty",messages.httpHeaderValueIsEmpty());
	}
	
	public String requireHttpHeaderOrValue() {
		return GWTMessageBundleUtil
                .getLocalizedLable("requireHttpHeaderOrValue",messages.requireHttpHeaderOrValue());
	}

    /**
     * Plain form with key "stationFilterShouldApply".
     */
    public String stationFilterShouldApply() {
        return GWTMessageBundleUtil.getLocalizedLable("stationFilterShouldApply", messages.stationFilterShouldApply());
    }

    /**
     * num is a String rather than an int, so the caller formats the count before passing it.
     */
    public String selectedMultiBoxDisplayMsg(String num)
    {
    	return GWTMessageBundleUtil.getLocalizedLable("selectedMultiBoxDisplayMsg", messages.selectedMultiBoxDisplayMsg(num),num);	
    }
    /**
     * No-argument form with key "exportedSuccessfully".
     */
    public String exportedSuccessfully() {
        return GWTMessageBundleUtil
        .getLocalizedLable("exportedSuccessfully", messages.exportedSuccessfully());
    }
    /**
     * tz is a String forwarded in both places, and no time-zone parsing happens here.
     */
    public String scheduleTimeZone(String tz)
    {
    	return GWTMessageBundleUtil.getLocalizedLable("scheduleTimeZone",messages.scheduleTimeZone(tz), tz);
    }

    /**
     * Plain form with key "validUrlRequired".
     */
    public String validUrlRequired() {
        return GWTMessageBundleUtil.getLocalizedLable("validUrlRequired", messages.validUrlRequired());
    }
    /**
     * The wrapper name, the key and the bundle method all start with a capital G. Changing one
     * without the others breaks the match.
     */
    public String GenericRecordNameNotEmpty()
    {
        return GWTMessageBundleUtil.getLocalizedLable("GenericRecordNameNotEmpty", messages.GenericRecordNameNotEmpty());
    }

	/**
	 * The task deleted, activated and deactivated notices take no values.
	 */
	public String taskDeleted() {
		  return GWTMessageBundleUtil.getLocalizedLable("taskDeleted", messages.taskDeleted());
	}

	public String taskActivated() {
		  return GWTMessageBundleUtil.getLocalizedLable("taskActivated", messages.taskActivated());
	}

	public String taskDeactivated() {
		  return GWTMessageBundleUtil.getLocalizedLable("taskDeactivated", messages.taskDeactivated());
	}
	
	/**
	 * The rule group bullet and the custom-not-selected text are plain entries.
	 */
	public String ruleGroupErrorFixBullet() {
		  return GWTMessageBundleUtil.getLocalizedLable("ruleGroupErrorFixBullet", messages.ruleGroupErrorFixBullet());
	}
	
	public String ruleCustomNotSelected() {
		  return GWTMessageBundleUtil.getLocalizedLable("ruleCustomNotSelected", messages.ruleCustomNotSelected());
	}
	                       
	/**
	 * The headend filter column headings and title are no-argument labels.
	 */
	public String headendFilterColumnId() {
		return GWTMessageBundleUtil.getLocalizedLable("headendFilterColumnId",messages.headendFilterColumnId());
	}
	
	public String headendFilterColumnHeadendName() {
		return GWTMessageBundleUtil.getLocalizedLable("headendFilterColumnHeadendName",messages.headendFilterColumnHeadendName());
	}
	
	public String headendFilterColumnZipCode() {
		return GWTMessageBundleUtil.getLocalizedLable("headendFilterColumnZipCode",messages.headendFilterColumnZipCode());
	}
	
	public String headendFilterTitle()
	{
		 return GWTMessageBundleUtil.getLocalizedLable("headendFilterTitle",messages.headendFilterTitle());
	}

    /**
     * Plain form with key "pgAvailDataRange".
     */
    public String pgAvailDataRange()
    {
        return GWTMessageBundleUtil
                .getLocalizedLable("pgAvailDataRange",messages.pgAvailDataRange());
    }
    

    /**
     * filterName is forwarded into both the bundle call and the trailing values.
     */
    public String meAvailableRecordInfo(String filterName) {
        return GWTMessageBundleUtil.getLocalizedLable("meAvailableRecordInfo", messages.meAvailableRecordInfo(filterName), filterName);
    }

    /**
     * The me-field column, title and search tips take no values.
     */
    public String meFieldColumnFieldName() {
        return GWTMessageBundleUtil.getLocalizedLable("meFieldColumnFieldName", messages.meFieldColumnFieldName());
    }

    public String meFieldFilterTitle() {
        return GWTMessageBundleUtil.getLocalizedLable("meFieldFilterTitle", messages.meFieldFilterTitle());
    }

    public String meFieldPrimarySearchTip() {
        return GWTMessageBundleUtil.getLocalizedLable("meFieldPrimarySearchTip", messages.meFieldPrimarySearchTip());
    }

    public String meFieldSecondarySearchTip() {
        return GWTMessageBundleUtil.getLocalizedLable("meFieldSecondarySearchTip", messages.meFieldSecondarySearchTip());
    }

    /**
     * Plain form with key "meFilterFailToGetMeFieldList".
     */
    public String meFilterFailToGetMeFieldList() {
        return GWTMessageBundleUtil.getLocalizedLable("meFilterFailToGetMeFieldList", messages.meFilterFailToGetMeFieldList());
    }

    /**
     * Same shape as meAvailableRecordInfo, with filterName passed twice.
     */
    public String meSelectorTipInfo(String filterName) {
        return GWTMessageBundleUtil.getLocalizedLable("meSelectorTipInfo", messages.meSelectorTipInfo(filterName), filterName);
    }

    /**
     * maxRow is an int. With 500, the bundle text is built from 500 and 500 is also sent to the
     * helper.
     */
    public String metadataEnhancementMaxRowDisplay(int maxRow) {
        return GWTMessageBundleUtil.getLocalizedLable("metadataEnhancementMaxRowDisplay", messages.metadataEnhancementMaxRowDisplay(maxRow), maxRow);
    }

    /**
     * Plain form with key "requiredMEFormatTypeName".
     */
    public String requiredMEFormatTypeName() {
        return GWTMessageBundleUtil.getLocalizedLable("requiredMEFormatTypeName", messages.requiredMEFormatTypeName());
    }

    /**
     * Last entry, in the same two-argument form. A new message added after it needs a matching
     * EPGComponentMessages method and a key with the same name.
     */
    public String taskFixingConflictDataOutOfDate() {
        return GWTMessageBundleUtil.getLocalizedLable("taskFixingConflictDataOutOfDate", messages.taskFixingConflictDataOutOfDate());
    }
}
