/*
 * Decides whether an EPG plugin format is active. When the action carries a format id, the format
 * is read by that id; otherwise the latest active format matching the action's name and plugin
 * type is searched for through the base class's metadata helpers.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.IsPluginActiveAction;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class IsPluginActiveActionHandler extends PluginActionHandlerBase
        implements ActionHandler<IsPluginActiveAction, BooleanResult> {

    @Override
    public Class<IsPluginActiveAction> getActionType() {
        return IsPluginActiveAction.class;
    }

    @Override
    public BooleanResult execute(IsPluginActiveAction action)
            throws DispatchException {
        // A non-blank format id takes priority, and name and type are ignored in that case.
        if(StringUtils.isNotBlank(action.getFormatId())) {
            EpgFormat format = getMetadataManager().getEpgFormatDetailbyId(action.getFormatId());
            // An id that finds no format (null) is reported as active, not inactive.
            return new BooleanResult(format == null || format.isActive());
        }
        // INGEST jobs map to the Provider plugin type; every other job type, null included, maps
        // to Publisher.
        String type = action.getType() == JobType.INGEST? EPGPluginTypeEnum.Provider.toString()
                : EPGPluginTypeEnum.Publisher.toString();
        EpgFormat format = findLatestActiveEPGFormat(action.getName(), type);
        return new BooleanResult(format != null);
        
    }
}
