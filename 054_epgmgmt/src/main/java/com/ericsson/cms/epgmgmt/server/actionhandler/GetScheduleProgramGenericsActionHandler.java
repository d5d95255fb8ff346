/*
 * Collects the generic attributes of one schedule and of one program for a provider and returns
 * both lists together in a GenericsResult. The schedule and program managers come from
 * ProgramGuideActionHandlerBase; schedule generics are converted by UiScheduleHelper and program
 * generics by ProgramGuideUtil. The two lookups are independent, and nothing is caught here, so
 * any exception from a manager or converter propagates to the caller.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UIGeneric;
import com.ericsson.cms.epgmgmt.client.model.UiScheduleHelper;
import com.ericsson.cms.epgmgmt.entity.ProgramGeneric;
import com.ericsson.cms.epgmgmt.entity.ScheduleGeneric;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.ProgramGuideActionHandlerBase;
import com.ericsson.cms.epgmgmt.server.utils.ProgramGuideUtil;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GenericsResult;
import com.ericsson.cms.epgmgmt.shared.GetScheduleProgramGenericsAction;

import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetScheduleProgramGenericsActionHandler extends ProgramGuideActionHandlerBase implements ActionHandler<GetScheduleProgramGenericsAction, GenericsResult> {

    @Override
    public Class<GetScheduleProgramGenericsAction> getActionType() {
        return GetScheduleProgramGenericsAction.class;
    }

    @Override
    public GenericsResult execute(GetScheduleProgramGenericsAction action) throws DispatchException {
        String providerId = action.getProviderId();
        // The same provider id scopes both lookups, while the schedule id and program id are read
        // from the action separately and are not checked against each other.
        List<ScheduleGeneric> scheduleGenerics = this.getScheduleManager().getScheduleGenerics(providerId, action.getScheduleId());
        List<ProgramGeneric> programGenerics = this.getProgramManager().getProgramGenerics(providerId, action.getProgramId());
        List<UIGeneric> uiScheduleGenerics = UiScheduleHelper.covertScheduleGenericToUiGeneric(scheduleGenerics);
        List<UIGeneric> uiProgramGenerics = ProgramGuideUtil.convertProgramGenericToUiGeneric(programGenerics);
        return new GenericsResult(uiScheduleGenerics, uiProgramGenerics);
    }

}
