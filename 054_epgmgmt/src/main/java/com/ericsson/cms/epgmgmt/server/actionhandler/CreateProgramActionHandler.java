/*
 * Creates a program from UI data unless a program with the same program id already exists for the
 * same provider; the boolean result tells the caller which of the two happened.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;
import com.ericsson.cms.epgmgmt.entity.Program;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CreateProgramAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CreateProgramActionHandler extends ProgramGuideActionHandlerBase implements
    ActionHandler<CreateProgramAction, BooleanResult> {

  @Override
  public BooleanResult execute(CreateProgramAction action) throws DispatchException {

    // Example: program id P1 already stored under provider A returns FALSE and writes nothing,
    // while the same id under provider B would still be created.
    if (isProgramIdExists(action.getUiProgram())) {
      return BooleanResult.FALSE;
    }

    // Converts without a CopyScheduleAction, unlike the copy handler, which passes its action
    // along to the same utility.
    Program program = ProgramGuideUtil.createProgramFromUIProgram(action.getUiProgram());
    getProgramManager().create(program);

    return BooleanResult.TRUE;
  }

  private boolean isProgramIdExists(UiProgram uiProgram) {

    Program existed = getProgramManager().getProgram(uiProgram.getProgramId(),
        uiProgram.getProviderId());
    if (existed != null) {
      return true;
    }
    return false;
  }

  @Override
  public Class<CreateProgramAction> getActionType() {
    return CreateProgramAction.class;
  }

}
