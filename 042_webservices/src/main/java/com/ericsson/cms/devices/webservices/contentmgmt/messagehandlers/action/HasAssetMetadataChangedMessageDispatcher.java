/*
 * Answers whether one asset's metadata differs between two revisions of a title. performOperation
 * validates the ids and the field XPath list, loads the latest revision, rejects a deleted title
 * and checks that the asset exists. It then resolves the two revisions to compare from the
 * optional version1 and version2 inputs and passes them to the title compare service.
 * TitleCompareDiff narrows the report to the requested asset and fields, and the ack returns both
 * revisions plus the Boolean result. Revision resolution writes static fields, so it runs under a
 * lock on the class.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.TitleCompareDiff;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.title.ITitleCompareService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class is a handler that interacts with {@link ITitleCompareService}
 * and compares metadata of an asset in the given revisions of a title.
 * Returns metadataChanged as "true", if metadata changed. Otherwise "false".
 * </p>
 */
public class HasAssetMetadataChangedMessageDispatcher extends AbstractMessageHandler {

    private static final String ASSET_ID = "assetId";
    private static final String FIELD_XPATH_LIST = "fieldXpathList";

    private static final String VERSION1 = "version1";
    private static final String VERSION2 = "version2";

    private static final String METADATA_CHANGED = "metadataChanged";

    private static final String REVISION1 = "revision1";
    private static final String REVISION2 = "revision2";
    
    /**
     * These are shared by every instance and request. validateAndgetVersions writes them, and
     * performOperation copies them out while holding the class lock.
     */
    private static String version1;
    private static String version2;
    private static String latestVersionString;
    
    private ITitleCompareService titleCompareService;

    
	// default constructor
	public HasAssetMetadataChangedMessageDispatcher() {
		titleCompareService = ServiceRegistry.getDefault().lookup(
				ITitleCompareService.class);
	}

    /**
     * Interacts with ITitleCompareService
     * to check for metadata changes in the provided revisions 
     * of a title. 
     * Returns "true" if metadata has changed.
     * Otherwise, "false".
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequiredInputs(message);
        long titleId = Util.getLongValue(message, "titleId");
        long assetId = Util.getLongValue(message, ASSET_ID);
                
        List<String> fieldXPathList = HandlerUtil.getListOfStringValueTrimmed(message, FIELD_XPATH_LIST);

        //Load the latest revision of the title
        Title title = getTitle(titleId);
        
        // Only DELETED is rejected; every other status, drafts included, goes on to the
        // comparison.
        if (title.getStatus().equals(TitleStatus.DELETED))
            throw (new RuntimeException("Title [" + titleId + "] is deleted"));
        
        
        
        //Verify that the given asset exists
        HandlerUtil.getAsset(title, assetId);
        
        String rev1;
        String rev2;
        // Resolution and the copy into locals share one lock, since another request could
        // otherwise overwrite the static versions between the two steps.
        synchronized (HasAssetMetadataChangedMessageDispatcher.class) {
            validateAndgetVersions(message,title);
            rev1 = version1;
            rev2 = version2;
        }

        ITitleCompareReport report = titleCompareService.compareTitleVersions(titleId, rev1, rev2);

        TitleCompareDiff titleCompareDiff = new TitleCompareDiff(assetId, fieldXPathList);
               
        // The report covers the whole title, and TitleCompareDiff, built with the asset id and
        // XPath list, reduces it to one Boolean.
        Boolean metadataChanged = titleCompareDiff.buildTitleDiffResult(report);
        

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();

        // A new ack carrying the request's UID and key; the response passed in is not used.
        response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        // The resolved revisions are echoed back, so the caller learns which pair was compared
        // when one or both were defaulted.
        response.putValue(REVISION1, rev1);
        response.putValue(REVISION2, rev2);
        response.putValue(METADATA_CHANGED, metadataChanged);

        return response;
    }

    private Title getTitle(long titleId) {
        try {
            return HandlerUtil.getLatestRevisionTitle(titleId,false);
        } catch (TitlePersistenceException e) {
            throw new RuntimeException("Failed to get last latest version of title[" + titleId + "], error: "
                    + e.getMessage(), e);
        }
    }

    /**
     * Both ids must be present and are checked by validateIfNegative, and fieldXpathList must be
     * supplied as a list parameter.
     */
    private void validateRequiredInputs(WorkflowMessage message) {
        validateRequired(message, "titleId",ASSET_ID);
        validateListParamRequired(message, FIELD_XPATH_LIST);
        validateIfNegative(message,"titleId",ASSET_ID);
    }
    
    
    /**
     * The keys of the asset status map are revision numbers held as strings, so a non-numeric key
     * makes parseInt throw and an empty map makes Collections.max throw. If both versions are
     * given, each is validated. If only version1 is given, it is paired with the latest revision,
     * and if only version2 is given, the latest is paired with it. If neither is given, the latest
     * is paired with the previous non-draft revision.
     */
    private  void validateAndgetVersions(WorkflowMessage message, Title title){
        Integer latestRevision = null;
        String prevNonDraftVersion = null;
        
        Map<String , TitleStatus> assetRevisionStatusMap = title.getAssetStatusMap();
        List<String> versionsString = new ArrayList<String>(assetRevisionStatusMap.keySet());
        List<TitleStatus> allTitleStatus = new ArrayList<TitleStatus>(assetRevisionStatusMap.values());
        Boolean hasAtleastOneNonDraftVersion = false;
        
        for(TitleStatus titleStatus :  allTitleStatus){
            if(!(titleStatus.equals(TitleStatus.DRAFT)))
                hasAtleastOneNonDraftVersion = true;
        }
        
        
        List<Integer> allVersions = new ArrayList<Integer>();
        for (String ver : versionsString){
               allVersions.add(Integer.parseInt(ver));
        }
        
        latestRevision = Collections.max(allVersions);
        latestVersionString = latestRevision.toString();
        
        version1 = Util.getStringValueTrimmed(message, VERSION1);
        version2 = Util.getStringValueTrimmed(message, VERSION2);
        
        // When no revision is non-draft, a request naming neither version is refused, while a
        // request naming at least one version still proceeds.
        if((version1 == null) && (version2 == null) && !hasAtleastOneNonDraftVersion){
        	throw new RuntimeException("Title does not have a committed or ready revision to compare with");
        }
        
        
        //If user provides both the versions, check both are not greater than the latest version.
        else if( (version1 != null) && (version2 != null)) {
                version1 = validateVersion(message,VERSION1, version1, latestRevision);
                version2 = validateVersion(message,VERSION2, version2, latestRevision);
        }
        
        else{
                prevNonDraftVersion = getPreviousNonDraftVersion(assetRevisionStatusMap,allVersions);
               
                if((version2 == null) && (version1 !=null)){
                    version1 = validateVersion(message,VERSION1, version1, latestRevision);
                    version2 = latestVersionString;
                }
                else if((version1 == null) && (version2 !=null)){
                    version1 = latestVersionString;
                    version2 = validateVersion(message,VERSION2, version2, latestRevision);
                }
                else if((version1 == null) && (version2 ==  null)){
                    // Example: revisions 3 and 2 are drafts and revision 1 is not, so version1
                    // becomes "3" and version2 becomes "1".
                    version2 = prevNonDraftVersion;
                    version1 = latestVersionString;
                }
        }   
    }
    
    /**
     * validateIfNegative on the message key and the upper bound are the only checks here. A number
     * at or below the latest revision passes even if that revision is absent from the map, and the
     * string is returned exactly as given.
     */
    private String validateVersion(WorkflowMessage message,String versionName, String version , int latestRevision){
        validateIfNegative(message,versionName);
        int ver = Integer.parseInt(version);
        if(ver > latestRevision) throw new RuntimeException("Version number cannot be greater than its latest revision :"+latestRevision);
        return version;
        
    }
    
    /**
     * Sorts the caller's list in place, newest first, and scans from the second entry so the
     * latest revision is never picked. If no older revision is non-draft, it falls back to
     * latestVersionString, which the caller has just set. For example, revision 2 (non-draft) and
     * revision 1 (draft) give "2", so the latest revision is compared with itself.
     */
    private String getPreviousNonDraftVersion(Map<String, TitleStatus> revisionsMap , List<Integer> revisionNumbers){
        String nonDraftVersion = latestVersionString;
        Integer nonDraft = null;
        Collections.sort(revisionNumbers, Collections.reverseOrder());
        
        for(int i=1; i< revisionNumbers.size();i++){
            if(!(revisionsMap.get(revisionNumbers.get(i).toString()).equals(TitleStatus.DRAFT))){
                nonDraft = revisionNumbers.get(i);
                break;
            }
        }
        
        if(nonDraft != null)
            nonDraftVersion = nonDraft.toString();
        
        return nonDraftVersion;
    }

}
