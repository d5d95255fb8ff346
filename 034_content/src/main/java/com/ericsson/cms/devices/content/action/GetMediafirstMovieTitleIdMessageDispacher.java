package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata.AssetUtils;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.util.List;

import org.apache.log4j.Logger;

public class GetMediafirstMovieTitleIdMessageDispacher extends ContentMessageDispatcher {
    private static final Logger logger = Logger
            .getLogger(GetMediafirstMovieTitleIdMessageDispacher.class);

    private static final String PROPERTY_NAME = "MF_TITLE_IDS";
    private static final String TITLE_ID = "cmsTitleId";
    public static final String ERROR_MESSAGE = "error-message";

    // property value delimiters
    private static final String ENTRY_DELIMITER_DEFAULT = ";";
    private static final String MAP_DELIMITER_DEFAULT = ":";

    // lookup values
    private static final String KEY = "MOVIE";
    private static final String ASSET_TYPE = "TITLE";
    private static final String X_PATH = "/Fields/Identifier/PublicId";

    // output fields
    private static final String MF_TITLE_ID = "mfTitleId";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request,
            WorkflowMessage response) throws Exception {
        this.validateRequired(request, new String[] { TITLE_ID });

        long titleId = Util.getLongValue(request, TITLE_ID);
        String mfMovieTitleIdString = EjbServicesProvider
                .getTitleManager().getProperty(titleId, PROPERTY_NAME);

        String mfMovieTitleId = "";
        // the first entry is read as "MOVIE:<id>" when present
        String[] mfMovieTitleIdStringArray = mfMovieTitleIdString == null ? new String[0]
                : mfMovieTitleIdString.split(ENTRY_DELIMITER_DEFAULT);
        // Only the first ';' entry is checked; it has to contain "MOVIE" somewhere and a value
        // after a ':'. A null property short-circuits here, so the empty array is never indexed.
        if (null != mfMovieTitleIdString && mfMovieTitleIdStringArray[0].contains(KEY)
                && mfMovieTitleIdStringArray[0].split(MAP_DELIMITER_DEFAULT).length > 1) {
            // The id is the trimmed text between the first and second ':', so the entry must
            // contain a ':'. Example: "MOVIE: 123;EPISODE:9" gives "123".
            mfMovieTitleId = mfMovieTitleIdStringArray[0].split(MAP_DELIMITER_DEFAULT)[1].trim();
            logger.debug("get mfMovieTitleId from mfMovieTitleIdString: " + mfMovieTitleId);
        } else {
            // This is the fallback when the property is absent or its first entry lacks "MOVIE"
            // or a value after a ':'.
            // The public id is then read from the title's first TITLE asset.
            Title title = EjbServicesProvider
                    .getTitleManager().get(Long.valueOf(titleId));
            
            List assetList = title.getAssets(ASSET_TYPE);
            // With no TITLE asset, null is passed on to the field lookup.
            Asset asset = assetList.isEmpty() ? null : (Asset) assetList.get(0);
            
            logger.debug("first asset in assetList: " + asset);
            mfMovieTitleId = AssetUtils.getFieldValue(asset, X_PATH);
            logger.debug("get mfMovieTitleId from asset: " + mfMovieTitleId);
        }

        WorkflowMessage newResponse = WorkflowMessageFactory
                .createAckMessage(request);
        newResponse.putValue(MF_TITLE_ID, mfMovieTitleId);

        return newResponse;
    }
}
