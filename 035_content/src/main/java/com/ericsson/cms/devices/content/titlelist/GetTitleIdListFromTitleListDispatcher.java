/*
 * Answers a workflow request for the distinct title ids behind the assets of one title list.
 * generateResponse requires titleListId, loads the list through the asset list manager, and
 * rejects an unknown id with IllegalArgumentException. It then walks the list's asset map and
 * reads each entry's title. Each title id is written once, in the order it first appears, into a
 * comma-separated string that an ack returns under titleIdList.
 */
package com.ericsson.cms.devices.content.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetTitleIdListFromTitleListDispatcher extends TitleListMessageDispatcher {

    private static final Logger logger = Logger
            .getLogger(GetTitleIdListFromTitleListDispatcher.class);


    private static final String TITLELIST_ID     	= "titleListId";
    private static final String TITLE_ID_LIST 		= "titleIdList";


    public GetTitleIdListFromTitleListDispatcher(
            IDispatcherConfiguration dispatcherConf,
            IDestination hornetqDest) {
        super(dispatcherConf, hornetqDest);
    }

    @Override
    @Transactional
    protected WorkflowMessage generateResponse(WorkflowMessage msg) {

        WorkflowMessage ack = null;

        Util.validateRequired(msg, new String[]{TITLELIST_ID});

        long titleListId 		= Util.getLongValue(msg, TITLELIST_ID);


        IAssetListManager assetListManager = getAssetListManagerService();

        // A null from the manager means the id matched no title list, so the request stops here
        // before any ack is made.
        AssetList assetList = assetListManager.get(titleListId);
        if (assetList == null) {
            throw new IllegalArgumentException("Title list id:" + titleListId + " does not exist");
        }

        logger.debug("Generating title id list for title list id:" + titleListId);

       	// titles already added, so each title id is listed once
       	Set<Long> titleIdSet = new HashSet<Long>();

       	StringBuilder titleIdBuilder = new StringBuilder();

       	Title title;
       	Long titleId;
       	boolean appendComma = false;
       	// Entries whose titles have ids 5, 5 and 8 give "5,8". The comma flag is set only after an
       	// id is written, so a skipped duplicate adds no separator, and an empty asset map gives an
       	// empty string.
       	for (AssetListAssetMap assetMap: assetList.getAssetsMap()){
       		// Every entry is expected to have a title, because the result of getTitle is used
       		// directly.
       		title = assetMap.getTitle();
       		titleId = title.getId();
       		// The HashSet compares Long values with equals, so equal ids held in different Long
       		// objects still count as duplicates.
       		if (!titleIdSet.contains(titleId)){
       			titleIdSet.add(titleId);

       			if (appendComma){
       				titleIdBuilder.append(',');
       			}

       			titleIdBuilder.append(titleId);
       			appendComma = true;
       		}
       	}

       	logger.debug("Title id list:" + titleIdBuilder.toString());

        ack = WorkflowMessageFactory.createAckMessage(msg);

        ack.putValue(TITLE_ID_LIST, titleIdBuilder.toString());

        return ack;
    }

}
