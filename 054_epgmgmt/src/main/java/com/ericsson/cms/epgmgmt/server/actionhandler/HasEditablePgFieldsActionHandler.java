/*
 * Tells the client whether a provider has an editable program-guide fields setting stored. It asks
 * the injected setting manager for the setting of the action's provider id and answers TRUE when
 * one exists, FALSE otherwise.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.entity.EditablePgFieldsSetting;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.service.IEditablePgFieldsSettingManager;
import com.ericsson.cms.epgmgmt.shared.BooleanResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.HasEditablePgFieldsAction;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class HasEditablePgFieldsActionHandler implements
        ActionHandler<HasEditablePgFieldsAction, BooleanResult> {

    /**
     * Set by Spring through the setter below, and execute depends on it having been injected.
     */
    private IEditablePgFieldsSettingManager settingManager;

    @Override
    public Class<HasEditablePgFieldsAction> getActionType() {
        return HasEditablePgFieldsAction.class;
    }

    @Autowired
    public void setSettingManager(IEditablePgFieldsSettingManager settingManager) {
        this.settingManager = settingManager;
    }

    @Override
    public BooleanResult execute(HasEditablePgFieldsAction action)
            throws DispatchException {
        long providerId = action.getProviderId();
        EditablePgFieldsSetting setting = settingManager.getEditablePgFieldsSetting(providerId);

        // Only the presence of a setting counts; its contents are not inspected, and the shared
        // constant results are returned.
        return setting != null? BooleanResult.TRUE : BooleanResult.FALSE;
    }

}
