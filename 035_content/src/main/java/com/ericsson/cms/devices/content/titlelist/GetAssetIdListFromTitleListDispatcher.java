/*
 * Answers a workflow request for the asset ids in one title list. generateResponse requires
 * titleListId, loads the list through the asset list manager, and throws IllegalArgumentException
 * when no list has that id. It joins the asset id of each entry in the list's asset map into one
 * comma-separated string, which an ack returns under assetIdList. Entries are taken in the order
 * getAssetsMap yields them, and repeated asset ids are kept.
 */
package com.ericsson.cms.devices.content.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetAssetIdListFromTitleListDispatcher extends TitleListMessageDispatcher {

    private static final Logger logger = Logger
            .getLogger(GetTitleIdListFromTitleListDispatcher.class);


    private static final String TITLELIST_ID     	= "titleListId";
    private static final String ASSET_ID_LIST 		= "assetIdList";


    public GetAssetIdListFromTitleListDispatcher(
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

        logger.debug("Generating asset id list for title list id:" + titleListId);

       	StringBuilder assetIdBuilder = new StringBuilder();



       	// comma-separated asset ids
       	boolean appendComma = false;
       	// The flag puts a comma before every id but the first, so entries with asset ids 4, 9 and
       	// 4 give "4,9,4" with no trailing comma. An empty asset map gives an empty string.
       	for (AssetListAssetMap assetMap: assetList.getAssetsMap()){
       		if (appendComma){
       			assetIdBuilder.append(',');
       		}

       		assetIdBuilder.append(assetMap.getAssetId());
       		appendComma = true;
       	}

       	logger.debug("Asset id list:" + assetIdBuilder.toString());

        ack = WorkflowMessageFactory.createAckMessage(msg);

        ack.putValue(ASSET_ID_LIST, assetIdBuilder.toString());

        return ack;
    }

}
