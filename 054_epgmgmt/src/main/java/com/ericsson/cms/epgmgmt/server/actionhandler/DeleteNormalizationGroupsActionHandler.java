/*
 * Deletes the normalization groups listed in the action through the inherited normalization group
 * manager, making one call per group with each group's key.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.client.model.UiRuleGroup;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.RuleActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.DeleteNormalizationGroupsAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.VoidResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class DeleteNormalizationGroupsActionHandler extends RuleActionHandlerBase implements
    ActionHandler<DeleteNormalizationGroupsAction, VoidResult> {

  @Override
  public Class<DeleteNormalizationGroupsAction> getActionType() {
    return DeleteNormalizationGroupsAction.class;
  }

  @Override
  public VoidResult execute(DeleteNormalizationGroupsAction action) throws DispatchException {
    // Groups are removed in list order; an empty list removes nothing and still returns a
    // VoidResult.
    for (UiRuleGroup group : action.getGroups()) {
      getNormalizationGroupManager().removeNormalizationGroupById(group.getKey());
    }
    return new VoidResult();
  }
}
