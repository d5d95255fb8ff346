package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.UpdateProgramAction;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Handler action to update updatable program fields.
 * 
 * 
 */
@Component
@Lazy
public class UpdateProgramActionHandler
	extends ProgramGuideActionHandlerBase
	implements ActionHandler<UpdateProgramAction, BooleanResult> {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ericsson.cms.epgmgmt.server.ActionHandler#getActionType()
	 */
	@Override
	public Class<UpdateProgramAction> getActionType() {
		return UpdateProgramAction.class;
	}

	@Override
	public BooleanResult execute(UpdateProgramAction action) throws DispatchException {
		// first convert the ui program to program object
		Program program =
			ProgramGuideUtil.createProgramFromUIProgram(action.getUiProgram());
		// then update the updatable fields to DB
		getProgramManager().update(program);
		// TRUE is returned whenever the update call returns. Failures show up only as exceptions
		// from the conversion or the manager, never as FALSE.
		return BooleanResult.TRUE;
	}
}
