/*
 * Wraps one program to update, with BooleanResult as its declared reply. It holds null until
 * setUiProgram, which returns this so calls can chain.
 */
package com.ericsson.cms.epgmgmt.shared;

import com.ericsson.cms.epgmgmt.client.model.UiProgram;

public class UpdateProgramAction implements Action<BooleanResult>
{
    private UiProgram uiProgram;

    public UpdateProgramAction()
    {
    }

    public UpdateProgramAction(UiProgram uiProgram)
    {
        this.uiProgram = uiProgram;
    }

    public UiProgram getUiProgram()
    {
        return uiProgram;
    }

    public UpdateProgramAction setUiProgram(UiProgram uiProgram)
    {
        this.uiProgram = uiProgram;
        return this;
    }
}
