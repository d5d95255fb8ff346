/*
 * Builds the format list for the UI, but only when an activated Provider format named ETV-LITE
 * exists; otherwise the result is an empty list. When it exists, all enhancer formats are fetched,
 * deleted ones are dropped, ETV-LITE is added, and the whole list is converted to UI models.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.PluginUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetMEAction;
import com.ericsson.cms.epgmgmt.shared.PluginListResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetMEActionHandler extends PluginActionHandlerBase implements ActionHandler<GetMEAction, PluginListResult> {
    public static final String ETV_LITE_FORMAT_NAME = "ETV-LITE";

    private static Logger logger = LoggerFactory.getLogger(GetMEActionHandler.class);

    @Override
    public Class<GetMEAction> getActionType() {
        return GetMEAction.class;
    }

    @Override
    public PluginListResult execute(GetMEAction action) throws DispatchException {
        List<UIEpgFormat> resultList = new ArrayList<UIEpgFormat>();
        EpgFormat etvLite = getMetadataManager().getActivatedEpgFormatDetailbyName(ETV_LITE_FORMAT_NAME, EPGPluginTypeEnum.Provider);
        if (etvLite != null) {
            List<EpgFormat> formatList = getMetadataManager().getAllEnhancersEpgFormats();

            // Removing through the iterator avoids a ConcurrentModificationException. It edits the
            // list returned by the metadata manager in place, so that list must be mutable.
            for (Iterator<EpgFormat> iter = formatList.iterator(); iter.hasNext(); ) {
                EpgFormat format = iter.next();
                if (format.isDeleted()) {
                    iter.remove();
                }
            }

            // ETV-LITE is added after filtering, so the deleted check is never applied to it.
            formatList.add(etvLite);
            resultList = PluginUtil.getUIEPGFormatList(formatList);
        }
        return new PluginListResult(resultList);
    }
}
