/*
 * Answers a request for the user data mappings of one table and provider by calling the sorting
 * helper in ProgramGuideActionHandlerBase and wrapping its list. Nothing is caught here, so errors
 * from the helper propagate unchanged.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetUserDataMappingsAction;
import com.ericsson.cms.epgmgmt.shared.UserDataMappingResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetUserDataMappingsActionHandler extends ProgramGuideActionHandlerBase implements ActionHandler<GetUserDataMappingsAction, UserDataMappingResult> {


    @Override
    public Class<GetUserDataMappingsAction> getActionType() {
        return GetUserDataMappingsAction.class;
    }


    @Override
    public UserDataMappingResult execute(GetUserDataMappingsAction action) throws DispatchException {
        UserDataMappingResult result = new UserDataMappingResult();

        // Both the lookup and the ordering happen in the base helper; this handler passes its list
        // on as is.
        result.setUserMappings(getSortedUserDataMappings(action.getTableName(), action.getProviderId()));

        return result;
    }


}
