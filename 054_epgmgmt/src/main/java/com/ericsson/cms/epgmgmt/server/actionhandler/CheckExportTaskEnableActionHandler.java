/*
 * Lazily created Spring handler that answers whether an export task may be enabled, by looking up
 * the primary and additional providers by UUID and requiring both of them to be active.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.Partner;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.server.actionhandler.base.PartnerActionHandlerBase;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.CheckExportTaskEnableAction;
import com.ericsson.cms.epgmgmt.shared.DispatchException;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class CheckExportTaskEnableActionHandler extends PartnerActionHandlerBase implements
    ActionHandler<CheckExportTaskEnableAction, BooleanResult> {

  @Override
  public Class<CheckExportTaskEnableAction> getActionType() {
    return CheckExportTaskEnableAction.class;
  }

  @Override
  public BooleanResult execute(CheckExportTaskEnableAction action) throws DispatchException {
    Partner primaryPrivider = getPartnerManager().getPartnerByUuid(action.getPrimaryProviderId());
    Partner additionalPrivider = getPartnerManager()
        .getPartnerByUuid(action.getAdditionalProviderId());
    // Both lookups always run; the null checks come before isActive() so a missing partner yields
    // false instead of a NullPointerException. Example: primary found and active, additional not
    // found, gives false.
    return new BooleanResult(primaryPrivider != null && primaryPrivider.isActive()
        && additionalPrivider != null && additionalPrivider.isActive());
  }
}
