/*
 * Searches the programs of a provider by a search key and converts each matching program entity to
 * a UI program. The manager's results are mapped one to one in their original order, so an empty
 * list from the manager gives an empty result.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetProgramsAction;
import com.ericsson.cms.epgmgmt.shared.ProgramsResult;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @see GetProgramsAction
 * 
 */
@Component
@Lazy
public class GetProgramsActionHandler extends ProgramGuideActionHandlerBase implements
        ActionHandler<GetProgramsAction, ProgramsResult>
{

    @Override
    public Class<GetProgramsAction> getActionType()
    {
        return GetProgramsAction.class;
    }

    @Override
    public ProgramsResult execute(final GetProgramsAction action) throws DispatchException
    {
        List<UiProgram> uiPrograms = new ArrayList<UiProgram>();
        List<Program> programList = getProgramManager().getPrograms(action.getProviderId(), action.getSearchKey());

        for (Program program : programList)
        {
            // Conversion is delegated to ProgramGuideUtil, and each entity yields exactly one UI
            // program.
            uiPrograms.add(ProgramGuideUtil.createUiProgram(program));
        }

        return new ProgramsResult(uiPrograms);
    }

}
