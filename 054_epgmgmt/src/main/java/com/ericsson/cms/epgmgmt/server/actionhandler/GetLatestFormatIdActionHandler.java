/*
 * Maps the action's job type to a plugin type: INGEST becomes Provider and any other value becomes
 * Publisher. It then returns the id of the latest active EPG format with the requested name and
 * that type, as found by the base class. When no format matches, the result holds an empty string
 * rather than null.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.enumeration.JobType;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PluginActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetLatestFormatIdAction;
import com.ericsson.cms.epgmgmt.shared.StringResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetLatestFormatIdActionHandler extends PluginActionHandlerBase
		implements
			ActionHandler<GetLatestFormatIdAction, StringResult> {

	@Override
	public Class<GetLatestFormatIdAction> getActionType() {
		return GetLatestFormatIdAction.class;
	}

	@Override
	public StringResult execute(GetLatestFormatIdAction action) throws DispatchException {
		// A null job type fails the == test and is treated as Publisher.
		String typeStr = (action.getType() == JobType.INGEST) ? EPGPluginTypeEnum.Provider.toString()
				: EPGPluginTypeEnum.Publisher.toString();
		EpgFormat format = findLatestActiveEPGFormat(action.getName(), typeStr);
		return new StringResult(format == null ? "" : format.getId());
	}
}
